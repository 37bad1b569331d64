/*
 * Sends text to the selected MQ queue, either wrapped in a saved message frame or as a plain test
 * message, from a dialog that builds its controls from QZConfig and then shows itself. A frame is
 * a table of header properties. frameMessage turns it into an MQMD, and into an RFH2 as well when
 * the table has an RFH2 structure id. putMessage opens the queue, writes the message and commits.
 * actionPerformed builds and puts one message from the editor text, or imports files and writes
 * each line or each whole file through one open queue, pausing between writes. The chosen frame,
 * delimiter, delay and last folder are stored back into the shared QZConfig.
 */
package uk.obterel.qz;

import com.ibm.mq.MQQueue;
import com.ibm.mq.constants.CMQC;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;

@SuppressWarnings("serial")
public class QZMessageFrame extends JDialog implements ActionListener
{
	static final long		serialVersionUID	= 1L;
	public static final String	className			= "QZMessageFrame";

	/**
	 * The import path compares these entries by their text: only "End of file" sends a whole file
	 * as one message, and any other choice splits the file into lines.
	 */
	private static String[]	msgDelimiter		=
												{ "New line", "End of file" };
	private JComboBox cobMsgFrame		= new JComboBox();
	private JComboBox	cobMsgDelimiter		= new JComboBox(msgDelimiter);
	private JEditorPane	ep					= new JEditorPane();
	private JTextField	tf1					= new JTextField(5);

	private QZConfig	qzConfig			= null;
	private QZMsg qzMsg				= null;
	private QZUtil qzUtil				= null;
	private JButton		play				= null;
	private JButton		close				= null;
	private JButton fileImport;
	JFrame f = null;
	private JLabel		infoMsg;

	/**
	 * Counts successful Play or Put presses for as long as the dialog lives; file import keeps its
	 * own local count.
	 */
	private int			msgCount			= 0;

	/**
	 * When true, the dialog sends plain test messages: the button reads "Put", the frame,
	 * delimiter, import and delay controls are disabled, and no frame table is used.
	 */
	private boolean		putMsg				= false;

	public QZMessageFrame(JFrame frame, boolean modal, boolean pm,
			QZConfig c, QZMsg m, QZUtil u)
	{

		super(frame, modal);
		qzConfig = c;
		qzMsg = m;
		qzUtil = u;
		f = frame;
		putMsg = pm;

		// Initialize.
		msgCount = 0;
		// Combo items follow the Hashtable's enumeration order, so the stored msgFrameIndex is a
		// position in that order and not a frame name.
		Enumeration ek = qzConfig.msgFrames.keys();
		while (ek.hasMoreElements())
		{
			String keyStr = (String) ek.nextElement();
			cobMsgFrame.addItem(keyStr);
		}
		
		// The guard skips a stale saved index, for example 3 when only two frames exist, so the
		// combo keeps its default selection instead of throwing.
		if (qzConfig.msgFrameIndex<cobMsgFrame.getItemCount())
		{
			cobMsgFrame.setSelectedIndex(qzConfig.msgFrameIndex);
		}
		
		if (qzConfig.msgFrameDelimiterIndex<cobMsgDelimiter.getItemCount())
		{
			cobMsgDelimiter.setSelectedIndex(qzConfig.msgFrameDelimiterIndex);
		}

		JPanel p = new JPanel(new BorderLayout());
		// Selection panel (top).
		JPanel sp = new JPanel(new GridLayout(5, 1));
		JLabel l = new JLabel("Select frame");
		l.setIcon(QZMain.infoIcon);
		l.setIconTextGap(10);

		l.setFont(QZConfig.normalFontT);

		cobMsgFrame.setBorder(new BevelBorder(BevelBorder.RAISED));
		// The combos share this listener, so changing a selection also runs actionPerformed; that
		// re-reads the delay field but matches none of the button branches.
		cobMsgFrame.addActionListener(this);

		JPanel pt = new JPanel(new BorderLayout());
		pt.add(l, BorderLayout.WEST);
		pt.add(cobMsgFrame, BorderLayout.EAST);

		sp.add(pt);
		l = new JLabel("Message delimiter (import from file only)");
		l.setIcon(QZMain.infoIcon);
		l.setIconTextGap(10);

		l.setFont(QZConfig.normalFontT);

		cobMsgDelimiter.setBorder(new BevelBorder(BevelBorder.RAISED));
		cobMsgDelimiter.addActionListener(this);

		pt = new JPanel(new BorderLayout());
		pt.add(l, BorderLayout.WEST);
		pt.add(cobMsgDelimiter, BorderLayout.EAST);

		sp.add(pt);

		l = new JLabel("Enter message data below or import from file:");
		l.setIcon(QZMain.dataIcon);
		l.setIconTextGap(10);

		l.setFont(QZConfig.normalFontT);

		fileImport = new JButton(QZMain.importIcon);
		fileImport.addActionListener(this);

		pt = new JPanel(new BorderLayout());
		pt.add(l, BorderLayout.WEST);
		pt.add(fileImport, BorderLayout.EAST);

		sp.add(pt);

		l = new JLabel("Delay interval between messages (milliseconds):");
		l.setIcon(QZMain.infoIcon);

		tf1.setBorder(new BevelBorder(BevelBorder.RAISED));
		tf1.setText(qzConfig.msgFrameDelay + "");
		tf1.setFont(QZConfig.normalFontT);

		l.setIconTextGap(10);

		l.setFont(QZConfig.normalFontT);

		pt = new JPanel(new BorderLayout());
		pt.add(l, BorderLayout.WEST);
		pt.add(tf1, BorderLayout.EAST);

		sp.add(pt);

		infoMsg = new JLabel("");
		infoMsg.setIcon(QZMain.pasteIcon);
		infoMsg.setIconTextGap(10);

		infoMsg.setFont(QZConfig.normalFontT);

		pt = new JPanel(new BorderLayout());
		pt.add(infoMsg, BorderLayout.WEST);

		sp.add(pt);

		// Text panel (centre).
		ep.setBorder(new BevelBorder(BevelBorder.RAISED));
		JScrollPane sp1 = new JScrollPane(ep);

		// Bottom panel.
		JPanel bot = new JPanel(new GridLayout(1, 2));

		// Both modes use the same button object; actionPerformed checks putMsg to decide how the
		// message is built.
		if (!putMsg)
		{
			play = new JButton("Play");
		}
		else
		{
			play = new JButton("Put");
		}

		close = new JButton("Close");

		play.addActionListener(this);
		close.addActionListener(this);

		bot.add(play);
		bot.add(close);

		p.add(sp, BorderLayout.NORTH);
		p.add(sp1, BorderLayout.CENTER);
		p.add(bot, BorderLayout.SOUTH);

		if (putMsg)
		{
			cobMsgFrame.setEnabled(false);
			cobMsgDelimiter.setEnabled(false);
			fileImport.setEnabled(false);
			tf1.setEnabled(false);
		}

		p.setPreferredSize(new Dimension(380, 400));
		this.getContentPane().add(p);

		if (!putMsg)
			setTitle("Play Message Frame");
		else
			setTitle("Put test message");

		pack();
		setLocationRelativeTo(frame);
		setResizable(false);
		// With modal true this call blocks the caller until the dialog is hidden by Close.
		setVisible(true);
	}

	/**
	 * A message built from the saved message frame h, with body s. The RFH2 header is attached
	 * only when the frame defines rfh2_StrucId; otherwise only the MQMD is sent.
	 */
	public static QZMessage frameMessage(QZMsg qzMsg, QZConfig qzConfig, Hashtable h, String s) throws Exception
	{
		// Copies the frame table into Properties so both headers can read it. Two enumerations
		// over the same unmodified Hashtable advance in step, which pairs each key with its value.
		// The casts require String keys and values.
		Properties p = new Properties();
		Enumeration ek = h.keys();
		Enumeration ev = h.elements();
		while (ek.hasMoreElements())
		{
			p.setProperty((String) ek.nextElement(),
					(String) ev.nextElement());
		}

		QZMessage m = new QZMessage(qzMsg, qzConfig, "0", null, null);
		QZMQMDHeader mqmd = new QZMQMDHeader(qzMsg, qzConfig, null);

		QZRFH2Header rfh2 = new QZRFH2Header(qzMsg, qzConfig,
				null);
		mqmd.setFromProperties(p);
		// Takes the id from the frame's MQMD; the check below replaces it when msgNewMsgId is set.
		m.msgId = (byte[]) mqmd.values.get("MessageId");
		// Encodes with the platform default charset, unlike the line-mode import, which uses
		// UTF-8.
		m.body = s.getBytes();
		m.bodyStr = s;
		m.mqmd = mqmd;

		// Only the presence of this key matters; its value is not inspected.
		String rfh2Str = (String) h.get("rfh2_StrucId");
		if (rfh2Str != null)
		{
			rfh2.setFromProperties(p);
			m.rfh2 = rfh2;
		}

		// Generate new message id?
		if (qzConfig.msgNewMsgId)
		{
			m.msgId = QZUtil.getNewMsgId();
		}
		return m;
	}

	/**
	 * Puts m onto queue q of qm and commits; returns "" on success, else the error text.
	 */
	public static String putMessage(QZQueueManager qm, QZQueue q, QZMessage m) throws Exception
	{
		// MQOO_SET_ALL_CONTEXT is needed so the context fields taken from the frame's MQMD can be
		// written with the message.
		int openOptionsIPQ = CMQC.MQOO_OUTPUT | CMQC.MQOO_SET_ALL_CONTEXT | CMQC.MQOO_FAIL_IF_QUIESCING;

		MQQueue wq = null;
		// For a queue with vQueue set, no MQ queue is opened, wq stays null and is passed as null,
		// and close and commit are skipped below.
		if (!q.vQueue)
		{
			wq = qm.qm.accessQueue(
					q.name,
					openOptionsIPQ);
		}
		String result = q.writeMessage(wq, m, null, null);
		
		// On one of these three codes the write is retried once with Encoding 273. The
		// change stays in m's MQMD.
		if (q.errorCode == CMQC.MQRC_RFH_ERROR || q.errorCode == CMQC.MQRC_XQH_ERROR || q.errorCode == CMQC.MQRC_DLH_ERROR)
		{
			m.mqmd.values.put("Encoding", new Integer(CMQC.MQENC_NATIVE));
			// Retry using new Encoding (273).
			result = q.writeMessage(wq, m, null, null);
		}
		
		// Close and commit run only after the writes return; if writeMessage throws, the exception
		// reaches the caller before this point.
		if (!q.vQueue)
		{
			wq.close();
			qm.qm.commit();
		}
		return result;
	}

	/**
	 * Waits ms milliseconds on the event thread, which meanwhile goes on dispatching events, so the
	 * dialog repaints its progress and answers the user between played messages.
	 */
	private static void pause(int ms)
	{
		// A secondary loop keeps the event thread pumping events while this method waits, unlike
		// Thread.sleep, which would freeze the dialog.
		SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
		// The Timer fires on the event thread, and its exit call makes loop.enter() return.
		Timer timer = new Timer(ms, e -> loop.exit());
		timer.setRepeats(false);
		timer.start();
		loop.enter();
	}

	public void actionPerformed(ActionEvent e)
	{
		String methodName = "actionPerformed";

		// Runs for every event, including combo changes. Non-numeric text is reverted to the
		// stored delay, so "abc" becomes, say, "500" again.
		if (QZUtil.isNumber(tf1.getText()))
		{
			qzConfig.msgFrameDelay = new Integer(tf1.getText());
		}
		else
		{
			tf1.setText(qzConfig.msgFrameDelay + "");
		}

		if (play == e.getSource())
		{
			String result = "";

			QZQueue q = qzUtil.getSelectedQ();

			try
			{
				setCursor(QZMain.wait);
				ep.setCursor(QZMain.wait);

				String s = ep.getText();
				QZMessage m = null;

				if (!putMsg)
				{
					// Get selected frame.
					String key = (String) cobMsgFrame.getSelectedItem();
					m = frameMessage(qzMsg, qzConfig, (Hashtable) qzConfig.msgFrames.get(key), s);
				}
				else
				{
					// Put mode builds a bare MQMD from default values with no RFH2, so the frame
					// table is never read.
					m = new QZMessage(qzMsg, qzConfig, "0", null, null);
					QZMQMDHeader mqmd = new QZMQMDHeader(qzMsg, qzConfig, null);
					mqmd.setDefaultValues();
					m.msgId = (byte[]) mqmd.values.get("MessageId");
					m.body = s.getBytes();
					m.bodyStr = s;
					m.mqmd = mqmd;
				}

				result = putMessage(qzUtil.getSelectedQM(), q, m);

				// putMessage signals success with an empty string; any other text is the error.
				if (!result.equals(""))
				{
					qzMsg.log("msgFrameError", q.name, result, qzConfig.log);
				}
				else
				{
					msgCount++;

					if (!putMsg)
						infoMsg.setText("<html><b><font size=2>Played <font color=red>"
							+ msgCount
							+ "</font> message(s) - (delay "
							+ qzConfig.msgFrameDelay + " milliseconds)");
					else
						infoMsg.setText("<html><b><font size=2>Put <font color=red>"
								+ msgCount
								+ "</font> test message(s) to " + q.name);

					if (!putMsg)
					{
						qzMsg.log("msgFrame", "1", q.name, qzConfig.log);
					}
				}

			}
			catch (Throwable tex)
			{
				// Wrapping the Throwable gives a non-null message even when the cause has none,
				// because this constructor uses the cause's toString as its detail.
				Exception ex = new Exception(tex);
				qzMsg.log("msgFrameError", q.name, ex.getMessage(),
						qzConfig.log);
				qzMsg.debug(qzConfig.debug, className + "." + methodName
						+ ": Caught exception: " + ex.getMessage(), ex);
			}
			finally
			{
				setCursor(QZMain.normal);
				ep.setCursor(QZMain.normal);
				// Stores the selections back so the next dialog can restore them through the
				// constructor's range checks.
				qzConfig.msgFrameIndex = cobMsgFrame.getSelectedIndex();
				qzConfig.msgFrameDelimiterIndex = cobMsgDelimiter.getSelectedIndex();
			}
		}
		else
		if (close == e.getSource())
		{
			this.setVisible(false);
		}
		else
		if (fileImport == e.getSource())
		{
			// Import from File.
			String result = "";
			// Counts messages written in this import across all selected files.
			int writeCount = 0;

			QZQueue q = qzUtil.getSelectedQ();

			FileInputStream ifs = null;
			MQQueue wq = null;

			try
			{
				File[] files = null;

				JFileChooser chooser = new JFileChooser();
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				chooser.setDialogTitle("Select message data to play through the message frame");
				chooser.setMultiSelectionEnabled(true);
				chooser.setDialogType(JFileChooser.OPEN_DIALOG);
				chooser.setCurrentDirectory(new File(qzConfig.lastSelectedFilePath));

				int response = chooser.showDialog(this, "Select files");
				files = chooser.getSelectedFiles();

				// On cancel or an empty selection the method returns at once; the finally block
				// still runs and commits on the selected queue manager.
				if (response != JFileChooser.APPROVE_OPTION || files == null
						|| files.length == 0)
				{
					return;
				}
				else
				{
					qzConfig.lastSelectedFilePath = chooser.getCurrentDirectory()
							.getAbsolutePath();
				}

				setCursor(QZMain.wait);
				ep.setCursor(QZMain.wait);

				// Get selected frame.
				String key = (String) cobMsgFrame.getSelectedItem();
				String fMode = (String) cobMsgDelimiter.getSelectedItem();
				// One message is built once, with an empty body, and reused for every line and
				// file. Each write replaces only the body, bodyStr and possibly msgId, so a
				// retry's Encoding change stays for the writes after it.
				QZMessage m = frameMessage(qzMsg, qzConfig, (Hashtable) qzConfig.msgFrames.get(key), "");

				int openOptionsIPQ = CMQC.MQOO_OUTPUT | CMQC.MQOO_SET_ALL_CONTEXT | CMQC.MQOO_FAIL_IF_QUIESCING;

				// The queue is opened once for the whole import instead of once per message.
				if (!q.vQueue)
				{
					wq = qzUtil.getSelectedQM().qm.accessQueue(
							q.name,
							openOptionsIPQ);
				}

				for (int i = 0; i < files.length; i++)
				{
					File currentFile = files[i];

					// Null entries and directories are skipped and not counted.
					if ((currentFile == null) || currentFile.isDirectory())
					{
						continue;
					}
					else
					{
						// The buffer is sized from the file length and used only in "End of file"
						// mode.
						byte b[] = new byte[(int) currentFile.length()];
						ifs = new FileInputStream(currentFile);

						if (ifs != null)
						{
							// Line mode: each line, decoded as UTF-8, becomes one message without
							// its line terminator, and empty lines are sent as empty messages. For
							// example, a file "a\n\nb" gives three messages: "a", "" and "b".
							if (!fMode.equals("End of file"))
							{
								String s = null;
								BufferedReader br = new BufferedReader(
										new InputStreamReader(ifs, "UTF8"));
								while ((s = br.readLine()) != null)
								{
									m.body = s.getBytes("UTF8");
									m.bodyStr = s;

									// Generate new message id?
									if (qzConfig.msgNewMsgId)
									{
										m.msgId = QZUtil.getNewMsgId();
									}

									result = q.writeMessage(wq, m, null, null);
									
									if (q.errorCode == CMQC.MQRC_RFH_ERROR || q.errorCode == CMQC.MQRC_XQH_ERROR || q.errorCode == CMQC.MQRC_DLH_ERROR)
									{
										m.mqmd.values.put("Encoding", new Integer(CMQC.MQENC_NATIVE));
										// Retry using new Encoding (273).
										result = q.writeMessage(wq, m, null, null);
									}

									// The first failed write stops the whole import. The finally
									// block still commits, so messages already written in this
									// import are committed.
									if (!result.equals(""))
									{
										throw new Exception(result);
									}
									else
									{
										writeCount++;

										// The pause follows every successful write, including the
										// last one; a delay of 0 sends without waiting.
										if (qzConfig.msgFrameDelay != 0)
											pause(qzConfig.msgFrameDelay);

										infoMsg.setText("<html><b>Played <font color=red>"
												+ writeCount
												+ "</font> message(s) - (delay "
												+ qzConfig.msgFrameDelay + " milliseconds)");
									}
								}
								ifs.close();
							}
							else
							{
								// The whole file becomes one message body; bodyStr decodes it with
								// the platform default charset.
								ifs.read(b);
								ifs.close();

								m.body = b;
								// Provide message body as String.
								m.bodyStr = new String(b);

								// Generate new message id?
								if (qzConfig.msgNewMsgId)
								{
									m.msgId = QZUtil.getNewMsgId();
								}

								result = q.writeMessage(wq, m, null, null);
								
								if (q.errorCode == CMQC.MQRC_RFH_ERROR || q.errorCode == CMQC.MQRC_XQH_ERROR || q.errorCode == CMQC.MQRC_DLH_ERROR)
								{
									m.mqmd.values.put("Encoding", new Integer(CMQC.MQENC_NATIVE));
									// Retry using new Encoding (273).
									result = q.writeMessage(wq, m, null, null);
								}

								if (!result.equals(""))
								{
									throw new Exception(result);
								}
								else
								{
									writeCount++;

									if (qzConfig.msgFrameDelay != 0)
										pause(qzConfig.msgFrameDelay);

									infoMsg.setText("<html><b>Played <font color=red>"
											+ writeCount
											+ "</font> message(s) - (delay "
											+ qzConfig.msgFrameDelay + " milliseconds)");
								}
							}
						}
					}
				} // All files.
				if (!q.vQueue)
				{
					wq.close();
					qzUtil.getSelectedQM().qm.commit();
				}
				// Logs the total number of messages written across all files.
				qzMsg.log("msgFrame", writeCount + "", q.name, qzConfig.log);
			}
			catch (Throwable tex)
			{
				Exception ex = new Exception(tex);

				if (ifs != null)
				{
					try
					{
						ifs.close();
					}
					catch (Exception ioe) {}
				}

				qzMsg.log("msgFrameError", q.name, ex.getMessage(),
						qzConfig.log);
				qzMsg.debug(qzConfig.debug, className + "." + methodName
						+ ": Caught exception: " + ex.getMessage(), ex);
			}
			finally
			{
				// Runs after success, failure or cancel; any error while closing or committing
				// here is ignored.
				try
				{
					if (wq != null)
						wq.close();
					qzUtil.getSelectedQM().qm.commit();
				}
				catch (Exception ioe) {}
				setCursor(QZMain.normal);
				ep.setCursor(QZMain.normal);
				qzConfig.msgFrameIndex = cobMsgFrame.getSelectedIndex();
				qzConfig.msgFrameDelimiterIndex = cobMsgDelimiter.getSelectedIndex();
			}
		}
	}

}
