/*
 * Builds a date-picker dialog whose only date state is one GregorianCalendar. The constructor
 * zeroes its time fields, then lays out a month header, a seven-column day grid and a row of
 * buttons. The month arrows and the day buttons change that calendar and call fillDays, which
 * rebuilds the grid and repacks. OK and "End date ..." set their public flag and dispose. The
 * caller reads the flags, getDate and the text of dTime after the dialog closes; getDate does not
 * merge in dTime.
 */
package uk.obterel.qz;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * JCalendar Class - date picker dialog. Shows a month of days to pick from and
 * a time field (HH:mm:ss). OK accepts the picked date; with the end date button
 * shown, "End date ..." accepts it as the start of a range whose end is picked
 * next. Cancel or closing the window leaves both flags false.
 */
public class JCalendar extends JDialog {
	private static final long serialVersionUID = 1L;

	public boolean okPressed = false;
	public boolean endDatePressed = false;
	public JTextField dTime = new JTextField("00:00:00", 8);

	/**
	 * Shared by the month buttons, the day buttons and getDate; its time fields stay zero because
	 * add(MONTH) and set(DAY_OF_MONTH) leave them alone.
	 */
	private GregorianCalendar calendar = new GregorianCalendar();
	private JLabel lMonth = new JLabel("", SwingConstants.CENTER);
	/**
	 * Zero rows means any number of rows at seven columns, so the weekday names fill the first row
	 * and days wrap weekly.
	 */
	private JPanel pDays = new JPanel(new GridLayout(0, 7));

	public JCalendar(Frame owner, String title, boolean endDateButton, boolean modal) {
		super(owner, title, modal);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		JButton bPrev = new JButton("<");
		// Calendar.add clamps the day of month, so 31 March minus one month gives the last day of
		// February.
		bPrev.addActionListener(e -> { calendar.add(Calendar.MONTH, -1); fillDays(); });
		JButton bNext = new JButton(">");
		bNext.addActionListener(e -> { calendar.add(Calendar.MONTH, 1); fillDays(); });
		JPanel pMonth = new JPanel(new BorderLayout());
		pMonth.add(bPrev, BorderLayout.WEST);
		pMonth.add(lMonth, BorderLayout.CENTER);
		pMonth.add(bNext, BorderLayout.EAST);

		JPanel pButtons = new JPanel(new FlowLayout());
		pButtons.add(new JLabel("Time:"));
		pButtons.add(dTime);
		JButton bOk = new JButton("OK");
		// The flag is set before dispose, so a modal caller returning from setVisible already sees
		// it.
		bOk.addActionListener(e -> { okPressed = true; dispose(); });
		pButtons.add(bOk);
		if (endDateButton) {
			JButton bEnd = new JButton("End date ...");
			bEnd.addActionListener(e -> { endDatePressed = true; dispose(); });
			pButtons.add(bEnd);
		}
		JButton bCancel = new JButton("Cancel");
		// Cancel leaves okPressed and endDatePressed false.
		bCancel.addActionListener(e -> dispose());
		pButtons.add(bCancel);

		getContentPane().add(pMonth, BorderLayout.NORTH);
		getContentPane().add(pDays, BorderLayout.CENTER);
		getContentPane().add(pButtons, BorderLayout.SOUTH);
		fillDays();
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * The picked day, at midnight.
	 */
	public Date getDate() {
		return calendar.getTime();
	}

	private void fillDays() {
		// fillDays runs on every change, so the old cells must go or the grid would grow.
		pDays.removeAll();
		lMonth.setText(new SimpleDateFormat("MMMM yyyy").format(calendar.getTime()));
		// This array is indexed by the Calendar constants 1 to 7 and its slot 0 is unused, so the
		// loop runs from SUNDAY to SATURDAY.
		String[] dayNames = new DateFormatSymbols().getShortWeekdays();
		for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) {
			pDays.add(new JLabel(dayNames[d], SwingConstants.CENTER));
		}
		// A clone, so that moving to the 1st does not change the picked day.
		GregorianCalendar first = (GregorianCalendar)calendar.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Weeks always start on Sunday; a month whose 1st is a Wednesday (4) gets 4 - 1 = 3
		// blanks.
		for (int i = Calendar.SUNDAY; i < first.get(Calendar.DAY_OF_WEEK); i++) {
			pDays.add(new JLabel(""));
		}
		int picked = calendar.get(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			final int dayOfMonth = day;
			JButton b = new JButton(String.valueOf(day));
			if (day == picked) b.setForeground(Color.RED);
			b.addActionListener(e -> { calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth); fillDays(); });
			pDays.add(b);
		}
		pDays.revalidate();
		pDays.repaint();
		// Repacked because a month can take four to six rows.
		pack();
	}
}
