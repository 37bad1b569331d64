package uk.obterel.qz;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class QZMain extends JPanel implements WindowListener, ActionListener, MouseListener, MouseMotionListener, KeyListener, TableModelListener, ClipboardOwner, ChangeListener {

	// Icons
	public static ImageIcon dataIcon = imageIcon("icons/data.gif");
	public static ImageIcon deleteIcon = imageIcon("icons/delete.gif");
	public static ImageIcon exportIcon = imageIcon("icons/export.gif");
	public static ImageIcon templateIcon = imageIcon("icons/template.gif");
	public static ImageIcon infoIcon = imageIcon("icons/info.gif");
	// Fields
	private static JFrame frame = null;
	// Utilities
	private QZMsg qzMsg = null;
	private QZConfig qzConfig = null;
	private QZUtil qzUtil = null;

	/* =============================================================== */
	class TTableModel extends DefaultTableModel {

		private static final long serialVersionUID = 1L;

		public TTableModel() {
			addColumn("Start byte");
			addColumn("Length");
			addColumn("Description");
		}

		@Override
		public Class getColumnClass(int c) {
			// The column class comes from row 0, and every cell here holds a String.
			if (getRowCount() > 0) {
				return getValueAt(0, c).getClass();
			}
			return super.getColumnClass(c);
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Only the last row can be edited, and never its start byte, because that value is the
			// running total of the accepted lengths.
			if (row != getRowCount() - 1) {
				return false;
			}
			if (col != 0) {
				return true;
			}
			return false;
		}

		public void removeAllRows() {
			try {
				setRowCount(0);
			} catch (Exception e) {
			}
			repaint();
		}

	}

	/* =============================================================== */
	public class TemplateDialog extends JDialog implements ActionListener, TableModelListener {

		private static final long serialVersionUID = 1L;
		private static final String className = "TemplateDialog";

		@Override
		public String getName() {
			return name.getText();
		}

		// Fields
		private JTextField name = null;
		private JTextField id = null;
		private JComboBox index = null;
		private JTable t = null;
		private JCheckBox cb = new JCheckBox();
		private JButton ok = null;
		private JButton cancel = null;
		private int startByte = 0;
		private Vector descriptions = new Vector();
		// public results
		public Vector elements = new Vector();
		public Vector byteOffset = new Vector();
		public int idIndex = -1;
		public boolean cancelled = false;
		public boolean goAhead = false;
		public boolean export = false;
		public String getId() {
			return id.getText();
		}

		public TemplateDialog(JFrame frame, boolean modal) {
			super(frame, modal);
			t = new JTable(new TTableModel());
			TTableModel tm = (TTableModel) t.getModel();
			JScrollPane sp = new JScrollPane(t);
			t.setFont(QZConfig.boldFontT);
			t.setForeground(Color.blue);
			sp.setBorder(new javax.swing.border.BevelBorder(0));
			t.setShowVerticalLines(false);
			t.setFillsViewportHeight(true);
			tm.addTableModelListener(this);
			t.getTableHeader().setReorderingAllowed(false);

			// set the column preferred widths
			TableColumn col = t.getColumnModel().getColumn(0);
			col.setMinWidth(60);
			col.setMaxWidth(60);
			col.setPreferredWidth(60);
			col = t.getColumnModel().getColumn(1);
			col.setMinWidth(60);
			col.setMaxWidth(60);
			col.setPreferredWidth(60);
			tm.insertRow(tm.getRowCount(), new Object[] { "0", "", "" });
			JPanel p = new JPanel(new BorderLayout());
			JPanel top = new JPanel(new GridLayout(4, 2));
			JLabel l = new JLabel("Template name:");
			l.setIcon(templateIcon);
			l.setIconTextGap(10);
			name = new JTextField(20);
			top.add(l);
			top.add(name);
			l = new JLabel("Template identifier:");
			l.setIcon(infoIcon);
			l.setIconTextGap(10);
			id = new JTextField(20);
			top.add(l);
			top.add(id);
			l = new JLabel("Identifier description:");
			l.setIcon(dataIcon);
			l.setIconTextGap(10);
			index = new JComboBox();
			top.add(l);
			top.add(index);
			// Export option
			l = new JLabel("Export Template:");
			l.setIcon(exportIcon);
			l.setIconTextGap(10);
			top.add(l);
			top.add(cb);
			JPanel bot = new JPanel(new GridLayout(1, 2));
			ok = new JButton("Ok");
			cancel = new JButton("Cancel");
			ok.addActionListener(this);
			cancel.addActionListener(this);
			bot.add(ok);
			bot.add(cancel);
			p.add(top, "North");
			p.add(sp, "Center");
			p.add(bot, "South");
			p.setPreferredSize(new Dimension(350, 400));
			getContentPane().add(p);
			setTitle("Message template definition");
			pack();
			setLocationRelativeTo(frame);
			setResizable(false);
			// When modal, this call blocks until Ok or Cancel hides the dialog, so callers read
			// goAhead, cancelled, export and the result vectors after the constructor returns.
			setVisible(true);
		}

		@Override
		public void tableChanged(TableModelEvent e) {
			String methodName = "tableChanged";

			Object source = e.getSource();
			int lastRow = e.getLastRow();
			int column = e.getColumn();
			try {
				// Ignore column -1 which we seem to get when either inserting or deleting
				// rows.
				if (column == -1) {
					return;
				}
				TTableModel tm = (TTableModel) source;
				// Only the last row is validated, and only once both length and description are
				// filled in. Edits to any earlier row, or a half-filled last row, change nothing.
				if (lastRow != tm.getRowCount() - 1 || tm.getValueAt(lastRow, 1).equals("") || tm.getValueAt(lastRow, 2).equals("")) {
					return;
				}
				// If we can't validate it it gets cleared the user can try again.
				int byteLen = -1;
				try {
					byteLen = new Integer("" + tm.getValueAt(lastRow, 1)).intValue();
				} catch (Exception e1) {
				}
				// Lengths must be whole numbers from 1 to maxMsgTemplateElementLen. Anything that
				// does not parse stays at -1 and is rejected, and clearing both cells lets the
				// user type the row again.
				if (byteLen < 1 || byteLen > QZMain.this.qzConfig.maxMsgTemplateElementLen) {
					tm.setValueAt("", lastRow, 1);
					tm.setValueAt("", lastRow, 2);
					return;
				}
				// Disallow duplicates among the names
				String d = QZUtil.cleanString((String) tm.getValueAt(lastRow, 2));
				// Duplicates are checked on the cleaned description, so two entries that differ
				// only in what cleanString removes count as the same name.
				if (!descriptions.contains(d)) {
					descriptions.add(d);
				} else {
					tm.setValueAt("", lastRow, 2);
					return;
				}
				// Otherwise record the new element in the result vectors and add the next row
				String s = tm.getValueAt(lastRow, 1) + "%" + tm.getValueAt(lastRow, 2);
				// elements holds "length%description" and byteOffset holds the matching start byte
				// at the same index. For example, lengths 4 then 10 record offsets "0" and "4",
				// and the next row starts at "14".
				elements.add(s);
				index.addItem(tm.getValueAt(lastRow, 2));
				byteOffset.add("" + startByte);
				startByte += byteLen;
				// The new row becomes the only editable one, which locks the row just accepted.
				// Its insert event arrives with column -1 and is ignored above.
				tm.insertRow(tm.getRowCount(), new Object[] { "" + startByte, "", "" });
			} catch (Exception ex) {
				QZMain.this.qzMsg.debug(QZMain.this.qzConfig.debug, className + "." + methodName + ": Caught exception: " + ex.getMessage(), ex);
			}
		}

		public void actionPerformed(ActionEvent e) {
			if (ok == e.getSource()) {
				if (cb.isSelected()) {
					// Flag to export the template
					export = true;
				}
				goAhead = true;
				setVisible(false);
			} else if (cancel == e.getSource()) {
				cancelled = true;
				setVisible(false);
			}
		}

		// End class TemplateDialog
	}

	/* =============================================================== */
	public class NonWrappedCellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Default ToolTip to null.
			setToolTipText(null);
			// Get the current width of the table column.
			int availableWidth = table.getColumnModel().getColumn(column).getWidth();
			// Adjust for table intercell spacing
			availableWidth -= (int) table.getIntercellSpacing().getWidth();
			// Include size of cell border
			Insets borderInsets = getBorder().getBorderInsets(this);
			availableWidth -= borderInsets.left + borderInsets.right;
			String cellText = getText().trim();
			FontMetrics fm = getFontMetrics(getFont());
			// The width of "..." is counted first, so the kept characters plus the dots fit the
			// cell. If every character fits, the text is shown whole without dots.
			if (fm.stringWidth(cellText) > availableWidth) {
				String dots = "...";
				int textWidth = fm.stringWidth(dots);
				int pos = nextTextPos(0);
				boolean truncated = false;
				while (pos < cellText.length() && !truncated) {
					textWidth += fm.charWidth(cellText.charAt(pos));
					if (textWidth > availableWidth) {
						truncated = true;
					} else {
						pos = nextTextPos(pos + 1);
					}
				}
				String visibleText = cellText.substring(0, pos);
				if (truncated) {
					visibleText = visibleText + dots;
					// Use standard Swing ToolTip processing to show the contents of the text field.
					setToolTipText(getText());
				}
				setText(visibleText);
			}
			return this;
		}

		// Skips over any markup tags starting at pos
		private int nextTextPos(int pos) {
			// Skips back-to-back '<...>' tags. A '<' with no closing '>' stops the skip and is
			// treated as text.
			int result = pos;
			while (result < getText().length() && getText().charAt(result) == '<') {
				int close = getText().indexOf('>', result);
				if (close < 0) {
					break;
				}
				result = close + 1;
			}
			return result;
		}

	}

	/* =============================================================== */
	public class DeleteMsgsDialog extends JDialog implements ActionListener, WindowListener {

		private static final long serialVersionUID = 1L;
		private static final String className = "DeleteMsgsDialog";
		public boolean running = true;
		public boolean background = false;
		private JProgressBar pmBar = new JProgressBar();
		JButton cancel = null;
		public boolean cancelled = false;
		private int[] mRows;
		public int deletedMsgs = 0;
		public String result = "";
		public String msgIdStr = "()";
		// Threads
		private volatile ProcessThread pt = null;

		public void windowActivated(WindowEvent e) {
		}

		public void windowIconified(WindowEvent e) {
		}

		public void windowDeactivated(WindowEvent e) {
		}

		public void windowOpened(WindowEvent e) {
		}

		public void windowDeiconified(WindowEvent e) {
		}

		public void windowClosing(WindowEvent e) {
			// Closing the window does not stop the thread. It only marks the run as background, so
			// later failures and the end of the run are logged instead of shown.
			background = true;
			setVisible(false);
		}

		public void windowClosed(WindowEvent e) {
			background = true;
			setVisible(false);
		}

		public DeleteMsgsDialog(JFrame frm, boolean modal, int[] _mRows, QZQueueManager _qm, QZQueue _q) {
			super(frm, modal);
			QZQueue q = null;
			String methodName = "constructor";
			try {
				addWindowListener(this);
				mRows = _mRows;
				q = _q;
				JPanel p = new JPanel(new BorderLayout());
				JLabel l = new JLabel("<html>Deleting " + mRows.length + " messages from Queue <font color=blue>" + q.name + "...");
				l.setIconTextGap(5);
				l.setIcon(deleteIcon);
				// pmBar
				pmBar.setMinimum(0);
				pmBar.setMaximum(mRows.length);
				pmBar.setBorderPainted(true);
				pmBar.setStringPainted(true);
				pmBar.setValue(0);
				l.setFont(QZConfig.mediumFont);
				cancel = new JButton("Stop deleting");
				cancel.addActionListener(this);
				p.add(l, "North");
				p.add(pmBar, "Center");
				p.add(cancel, "South");
				pmBar.setPreferredSize(new Dimension(pmBar.getWidth(), 12));
				pmBar.setMinimumSize(new Dimension(pmBar.getWidth(), 12));
				pmBar.setMaximumSize(new Dimension(pmBar.getWidth(), 12));
				getContentPane().add(p);
				setTitle("Deleting messages...");
				pack();
				// Centre the dialog on the main frame
				setLocationRelativeTo(QZMain.frame);
				setResizable(false);
				// The thread must start before setVisible, because for a modal dialog setVisible
				// blocks until the thread hides it.
				pt = new ProcessThread();
				pt.start();
				setVisible(true);
			} catch (Exception ex) {
				QZMain.this.qzMsg.debug(QZMain.this.qzConfig.debug, className + "." + methodName + ": Caught exception: " + ex.getMessage(), ex);
			}
		}

		public void actionPerformed(ActionEvent e) {
			if (cancel == e.getSource()) {
				cancelled = true;
				// The flag is what the loop checks after each delete, while the interrupt also
				// ends the short startup sleep.
				pt.interrupt();
			}
		}

		/* ---------------------------------------------------------------- */
		class ProcessThread extends java.lang.Thread {

			public void run() {
				String methodName = "run";

				com.ibm.mq.MQQueueManager tmpQm = null;
				com.ibm.mq.MQQueue rq = null;
				// Short delay before connecting
				try {
					Thread.sleep(200);
				} catch (Exception e) {
				}
				try {
					QZQueueManager qm = QZMain.this.qzUtil.getSelectedQM();
					QZQueue q = QZMain.this.qzUtil.getSelectedQ();
					// Set up the MQ connection environment
					com.ibm.mq.MQEnvironment.hostname = qm.host;
					// MQEnvironment fields are static, so these settings apply to every queue
					// manager connection made afterwards anywhere in the JVM.
					com.ibm.mq.MQEnvironment.port = new Integer(qm.port);
					com.ibm.mq.MQEnvironment.channel = qm.channel;
					com.ibm.mq.MQEnvironment.userID = qm.userID;
					com.ibm.mq.MQEnvironment.password = qm.password;
					com.ibm.mq.MQEnvironment.disableTracing();
					com.ibm.mq.MQException.log = null;
					// Connect to the queue manager
					if (!q.vQueue) {
						// For a virtual queue no connection is made, and tmpQm and rq stay null
						// through the delete loop and the cleanup below.
						tmpQm = new MQQueueManager(qm.name);
					}
					// Connect to the queue - input shared, fail if quiescing
					int openOptionsIPQ = 8194;
					try {
						if (!q.vQueue) {
							rq = tmpQm.accessQueue(q.name, openOptionsIPQ);
						}
					} catch (com.ibm.mq.MQException ex) {
						// Handle qmgr shutdowns by reconnecting (2009 connection broken, 2059 qmgr not available, 2162 qmgr stopping).
						if (QZMain.this.qzConfig.alwaysReconnect && (ex.reasonCode == 2009 || ex.reasonCode == 2059
								|| ex.reasonCode == 2162 || tmpQm == null || !tmpQm.isConnected())) {
							// Got qmgr stopped error - retry connect
							tmpQm = new MQQueueManager(qm.name);
							// Reconnection is tried only when alwaysReconnect is set, and only
							// once. A second failure propagates to the outer catch.
							if (tmpQm != null) {
								rq = tmpQm.accessQueue(q.name, openOptionsIPQ);
							} else {
								throw ex;
							}
						} else {
							throw ex;
						}
					}
					QZMessage m = null;
					int i = 0;
					for (; i < mRows.length; i++) {
						try {
							m = (QZMessage) q.messages.elementAt(mRows[i]);
							msgIdStr = m.msgIdStr;
						} catch (Exception e) {
						}
						result = q.deleteMessage(rq, m);
						// The loop leaves only after row i's delete has run, so i counts the rows
						// removed before the one that failed or stopped it. When Stop was pressed,
						// row i was itself deleted, which is why the count below is raised by one.
						if (!result.equals("") || cancelled || interrupted()) {
							break;
						}
						pmBar.setValue(i + 1);
					}
					deletedMsgs = i;
					if (cancelled) {
						deletedMsgs++;
					}
				}
				catch (Throwable tex) {
					// Throwable is caught so that Errors from the MQ classes are also logged, and
					// the cleanup and the closing of the dialog still run.
					Exception ex = new Exception(tex);
					QZMain.this.qzMsg.debug(QZMain.this.qzConfig.debug, className + "." + methodName + ": Caught exception: " + ex.getMessage(), ex);
					// If running from background log an error
					if (background) {
						QZMain.this.qzMsg.log("messageDeleteError", "(background process!)" + result, "0x" + msgIdStr, QZMain.this.qzConfig.log);
					}
				} finally {
					try {
						// Either handle may be null here, or the close may fail. Both cases are
						// swallowed so the disconnect and the dialog close still happen.
						rq.close();
					} catch (Exception e) {
					}
					try {
						tmpQm.disconnect();
					} catch (Exception e) {
					}
				}
				running = false;
				// A hidden dialog means the user closed it and the delete ran on in the
				// background, so only a log entry marks the end. Otherwise hiding it releases the
				// modal constructor.
				if (!isVisible()) {
					QZMain.this.qzMsg.log("backgroundProcessEnd", "Message deletion", QZMain.this.qzConfig.log);
				} else {
					setVisible(false);
				}
			}

		}
		/* ---------------------------------------------------------------- */
		// End class DeleteMsgsDialog
	}

// End class QZMain
}
