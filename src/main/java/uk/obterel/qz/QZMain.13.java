package uk.obterel.qz;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelListener;
import javax.swing.text.DefaultHighlighter;

public class QZMain extends JPanel implements WindowListener, ActionListener, MouseListener, MouseMotionListener, KeyListener, TableModelListener, ClipboardOwner, ChangeListener {
	public static ImageIcon chainIcon = imageIcon("icons/chain.gif");
	public static ImageIcon groupIcon = imageIcon("icons/group.gif");

	private QZMsg qzMsg = null;
	public static JEditorPane epData = new JEditorPane();
	private QZConfig qzConfig = null;
	private QZUtil qzUtil = null;
	private static JFrame frame = null;
	
	private static JMenuItem miQCancelAllRedirect;
	private static JMenuItem miMsgHighlightSearch;
	private static JComboBox cbFullSearch;

	public class BigViewerDialog extends JDialog implements ActionListener {
		private static final long serialVersionUID = 1L;

		public String newTxtStr = "";
		public boolean okPressed = false;
		private JEditorPane ep = null;
		JButton ok = null;

		public BigViewerDialog(JFrame frame, boolean modal, boolean editAllowed, String msgStr, String txtStr) {
			super(frame, modal);
			JPanel p = new JPanel(new BorderLayout());
			ep = new JEditorPane();
			JScrollPane sp = new JScrollPane(ep);
			if (editAllowed) {
				ep.setEditable(true);
			}
			else {
				ep.setEditable(false);
			}
			ep.setFont(QZConfig.normalFont);
			ep.setText(txtStr);
			// Highlighting runs only for the "Message Data" viewer with a non-empty search, and
			// only while the menu item reads "Don't highlight search". Offsets come from epData's
			// text, so they line up only when txtStr is that same text.
			if (msgStr.equals("Message Data") && !((String) cbFullSearch.getEditor().getItem()).equals("") && miMsgHighlightSearch.getText().equals("Don't highlight search")) {
				String s = epData.getText();
				String s1 = (String) cbFullSearch.getEditor().getItem();
				// Every start position is checked, so overlapping matches are each highlighted.
				// With "aa" in "aaa", both 0-2 and 1-3 are highlighted.
				for (int i = 0; i <= s.length() - s1.length(); i++) {
					try {
						if (s.substring(i, i + s1.length()).equals(s1)) {
							ep.getHighlighter().addHighlight(i, i + s1.length(), DefaultHighlighter.DefaultPainter);
						}
					}
					catch (Exception e) { }
				}
			}
			// Starts the view at the top rather than at the end of the inserted text.
			ep.setCaretPosition(0);
			ok = new JButton("Ok");
			ok.addActionListener(this);
			p.add(sp, BorderLayout.CENTER);
			p.add(ok, BorderLayout.SOUTH);
			p.setPreferredSize(new Dimension(850, 500));
			getContentPane().add(p);
			setTitle(msgStr);
			pack();
			setLocationRelativeTo(frame);
			// For a modal dialog this blocks until Ok hides it, after which the caller reads
			// okPressed and newTxtStr. Closing the window leaves okPressed false.
			setVisible(true);
		}

		public void actionPerformed(ActionEvent e) {
			if (ok == e.getSource()) {
				okPressed = true;
				newTxtStr = ep.getText();
				setVisible(false);
			}
		}
	}

	public class QRedirectDialog extends JDialog implements ActionListener {
		private static final long serialVersionUID = 1L;

		public String newTxtStr = "";
		public boolean okPressed = false;
		public String toQueue = "";
		public String fromQueue = "";
		public QZQueueManager toQm = null;
		public QZQueueManager fromQm = null;
		JComboBox cbQmList = new JComboBox();
		JComboBox cbQList = new JComboBox();
		Vector qmList = new Vector();
		Vector qList = new Vector();
		JButton ok = null;
		JButton cancel = null;

		public QRedirectDialog(JFrame frame, boolean modal) {
			super(frame, modal);
			// The source queue key uses the same "id%name" format as toQueue, and RedirectThread
			// splits on it.
			fromQueue = new StringBuilder().append(qzUtil.getSelectedQM().id).append("%").append(qzUtil.getSelectedQ().name).toString();
			fromQm = qzUtil.getSelectedQM();
			JPanel p = new JPanel(new BorderLayout());
			cbQmList.setFont(qzConfig.menuItemFont);
			cbQmList.addItem("<Select Queue Manager>");
			Enumeration ev = qzConfig.groups.elements();
			while (ev.hasMoreElements()) {
				QZGroup g = (QZGroup) ev.nextElement();
				Enumeration ek = g.queueManagers.keys();
				Enumeration ev1 = g.queueManagers.elements();
				// The keys enumeration is advanced in step with the values only to drive the loop.
				// Only connected queue managers are listed.
				while (ek.hasMoreElements()) {
					ek.nextElement();
					QZQueueManager qm = (QZQueueManager) ev1.nextElement();
					if (qm.isConnected) {
						cbQmList.addItem(qm.id);
						// qmList holds no placeholder, so combo index N maps to qmList element
						// N-1.
						qmList.addElement(qm);
					}
				}
			}
			cbQmList.addActionListener(this);
			cbQList.setFont(qzConfig.menuItemFont);
			cbQList.addItem("<Select Queue>");
			cbQList.setEnabled(false);
			cbQList.addActionListener(this);
			JPanel bot = new JPanel(new GridLayout(1, 2));
			ok = new JButton("Ok");
			cancel = new JButton("Cancel");
			ok.addActionListener(this);
			cancel.addActionListener(this);
			bot.add(ok);
			bot.add(cancel);
			p.add(cbQmList, BorderLayout.NORTH);
			p.add(cbQList, BorderLayout.CENTER);
			p.add(bot, BorderLayout.SOUTH);
			p.setPreferredSize(new Dimension(500, 75));
			getContentPane().add(p);
			setTitle("Redirect Queue - "+qzUtil.getSelectedQ().name);
			setIconImage(chainIcon.getImage());
			pack();
			setResizable(false);
			setLocationRelativeTo(frame);
			setVisible(true);
		}

		public void actionPerformed(ActionEvent e) {
			if (ok == e.getSource()) {
				String qmName = (String) cbQmList.getSelectedItem();
				String qName = (String) cbQList.getSelectedItem();
				// With either placeholder still selected, toQueue stays "" and toQm stays null,
				// but okPressed is still set. Callers must check toQueue, not just okPressed.
				if (!qmName.equals("<Select Queue Manager>") && !qName.equals("<Select Queue>")) {
					toQueue = new StringBuilder().append(qmName).append("%").append(qName).toString();
					toQm = (QZQueueManager) qmList.elementAt(cbQmList.getSelectedIndex()-1);
				}
				okPressed = true;
				setVisible(false);
			}
			else if (cancel == e.getSource()) {
				setVisible(false);
			}
			else if (cbQmList == e.getSource()) {
				String s = (String) cbQmList.getSelectedItem();
				if (!s.equals("<Select Queue Manager>")) {
					cbQList.removeAllItems();
					cbQList.addItem("<Select Queue>");
					QZQueueManager qm = (QZQueueManager) qmList.elementAt(cbQmList.getSelectedIndex()-1);
					Enumeration ev = qm.folders.elements();
					Vector v = new Vector();
					while (ev.hasMoreElements()) {
						QZFolder f = (QZFolder) ev.nextElement();
						Enumeration ev1 = f.queues.elements();
						while (ev1.hasMoreElements()) {
							QZQueue q = (QZQueue) ev1.nextElement();
							String qName = q.name;
							// Only Local and Remote queues are offered as targets, and the queue
							// being redirected is left out so it cannot point at itself.
							if (q.qType.equals("Local") || q.qType.equals("Remote")) {
								if (qm != qzUtil.getSelectedQM() || !qName.equals(qzUtil.getSelectedQ().name)) {
									v.addElement(qName);
								}
							}
						}
					}
					if (v.size() > 0) {
						String s1[] = new String[v.size()];
						for (int i=0; i<v.size(); i++) {
							s1[i] = (String) v.elementAt(i);
						}
						// Names are sorted so the list does not depend on the order of the folder
						// and queue tables.
						Arrays.sort(s1);
						for (int i=0; i<s1.length; i++) {
							cbQList.addItem(s1[i]);
						}
					}
					cbQList.setEnabled(true);
				} else {
					// Choosing the placeholder again resets and disables the queue list.
					cbQList.setSelectedIndex(0);
					cbQList.setEnabled(false);
				}
			}
		}
	}

	class RedirectThread extends Thread {
		QZQueueManager fromQm = null;
		QZQueueManager toQm = null;
		MQQueueManager qmFrom = null;
		MQQueueManager qmTo = null;
		MQQueue queue = null;
		MQQueue queueReply = null;
		private String fromQ = "";
		private String toQ = "";

		RedirectThread(String fQ, String tQ, QZQueueManager fQm, QZQueueManager tQm) {
			fromQ = fQ;
			toQ = tQ;
			fromQm = fQm;
			toQm = tQm;
		}

		/**
		 * Runs one redirect: moves each message from fromQ to toQ until fromQ is no longer a key
		 * in qzConfig.qRedirect. Both names are "queueManagerId%queueName", and the part after the
		 * first % is the queue name.
		 */
		public void run() {
			String methodName = "run";
			String fromQName = "";
			String toQName = "";
			try {
				String[] s = toQ.split("%");
				toQName = s[1];
				s = fromQ.split("%");
				fromQName = s[1];
				// MQEnvironment fields are static and shared. Each MQQueueManager constructor
				// takes whatever they hold at that moment, so the target fields must be set and
				// its connection made before they are overwritten for the source.
				MQEnvironment.hostname = toQm.host;
				// An empty port falls back to 1414. A non-numeric port throws here and ends the
				// redirect through the outer catch.
				if (!toQm.port.equals("")) {
					MQEnvironment.port = new Integer(toQm.port);
				} else {
					MQEnvironment.port = 1414;
				}
				if (!toQm.channel.equals("")) {
					MQEnvironment.channel = toQm.channel;
				} else {
					MQEnvironment.channel = "SYSTEM.DEF.SVRCONN";
				}
				MQEnvironment.userID = toQm.userID;
				MQEnvironment.password = toQm.password;
				MQEnvironment.disableTracing();
				MQException.log = null;
				qmTo = new MQQueueManager(toQm.name);
				MQEnvironment.hostname = fromQm.host;
				if (!fromQm.port.equals("")) {
					MQEnvironment.port = new Integer(fromQm.port);
				} else {
					MQEnvironment.port = 1414;
				}
				if (!fromQm.channel.equals("")) {
					MQEnvironment.channel = fromQm.channel;
				} else {
					MQEnvironment.channel = "SYSTEM.DEF.SVRCONN";
				}
				MQEnvironment.userID = fromQm.userID;
				MQEnvironment.password = fromQm.password;
				qmFrom = new MQQueueManager(fromQm.name);
				// shared input, inquire, fail if quiescing
				int openOptionsIPQ = 8226;
				queue = qmFrom.accessQueue(fromQName, openOptionsIPQ);
				MQGetMessageOptions gmo = new MQGetMessageOptions();
				// wait, no syncpoint, fail if quiescing
				gmo.options = 8197;
				// Each get waits at most 2000 ms, so removing the qRedirect entry is noticed
				// within about two seconds even on an idle queue.
				gmo.waitInterval = 2000;
				// output, set all context, fail if quiescing
				int openOptionsIPQ2 = 10256;
				MQPutMessageOptions opts = new MQPutMessageOptions();
				// no syncpoint, set all context, fail if quiescing
				opts.options = 10244;
				queueReply = qmTo.accessQueue(toQName, openOptionsIPQ2);
				// The outer loop restarts the inner one after a 2033 timeout, so an empty source
				// queue keeps the redirect running rather than ending it.
				do {
					try {
						do {
							MQMessage mqMsg = new MQMessage();
							queue.get(mqMsg, gmo);
							queueReply.put(mqMsg, opts);
							qmTo.commit();
							// The messageId logged here is the one filled in by the get.
							qzMsg.audit("Redirected message (id 0x"+QZUtil.toHexString(mqMsg.messageId)+") to Queue "+toQName, toQm, qzConfig);
							qzMsg.audit("Redirected message (id 0x"+QZUtil.toHexString(mqMsg.messageId)+") from Queue "+fromQName, fromQm, qzConfig);
						} while (qzConfig.qRedirect.containsKey(fromQ));
						if (queueReply != null) {
							if (queueReply.isOpen()) {
								try {
									queueReply.close();
								}
								catch (Exception e) { }
							}
						}
					}
					catch (MQException ex) {
						// 2033: no message available within the wait interval
						if (ex.reasonCode != 2033) {
							throw new Exception(ex);
						}
					}
					catch (Throwable ex) {
						throw new Exception(ex);
					}
				} while (qzConfig.qRedirect.containsKey(fromQ));
				if (queue != null) {
					if (queue.isOpen()) {
						try {
							queue.close();
						}
						catch (Exception e) { }
					}
				}
				if (queueReply != null) {
					if (queueReply.isOpen()) {
						try {
							queueReply.close();
						}
						catch (Exception e) { }
					}
				}
				if (qmTo != null) {
					try {
						qmTo.disconnect();
					}
					catch (Exception e) { }
				}
				if (qmFrom != null) {
					try {
						qmFrom.disconnect();
					}
					catch (Exception e) { }
				}
			}
			catch (Throwable tex) {
				Exception ex = new Exception(tex);
				if (queue != null) {
					if (queue.isOpen()) {
						try {
							queue.close();
						}
						catch (Exception e) { }
					}
				}
				if (queueReply != null) {
					if (queueReply.isOpen()) {
						try {
							queueReply.close();
						}
						catch (Exception e) { }
					}
				}
				if (qmTo != null) {
					try {
						qmTo.disconnect();
					}
					catch (Exception e) { }
				}
				if (qmFrom != null) {
					try {
						qmFrom.disconnect();
					}
					catch (Exception e) { }
				}
				// Only this failure path removes the qRedirect entry. Once no redirects remain,
				// the cancel-all menu item is disabled.
				qzConfig.qRedirect.remove(fromQ);
				if (qzConfig.qRedirect.isEmpty()) {
					miQCancelAllRedirect.setEnabled(false);
				}
				qzMsg.log("queueEndRedirect", fromQ, toQ, ex.getMessage(), 1);
				qzMsg.debug(qzConfig.debug, "QZMain." + methodName + ": Caught exception: " + ex.getMessage(), ex);
			}
		}
	}
	
	public class QMConnectDialog extends JDialog implements ActionListener, WindowListener {
		private static final long serialVersionUID = 1L;
		private static final String className = "QMConnectDialog";
		private JProgressBar pmBar = new JProgressBar();
		JButton cancel = null;
		JLabel l = null;
		public boolean result = true;
		public String errorMsg = "";
		private QZQueueManager qm;
		private volatile ProcessThread pt = null;
		
		public QMConnectDialog(JFrame frm, boolean modal, QZQueueManager _qm) {
			super(frm, modal);
			String methodName = "constructor";
			try {
				addWindowListener(this);
				qm = _qm;
				qm.cancelQmConnect = false;
				JPanel p = new JPanel(new BorderLayout());
				l = new JLabel("<html>"+"Connecting to Queue Manager <font color=blue>"+qm.id+"....."+"<br>"+"(Requesting connection...)"+"<br>...");
				l.setIconTextGap(5);
				l.setIcon(groupIcon);
				l.setFont(QZConfig.mediumFont);
				pmBar.setBorderPainted(true);
				pmBar.setStringPainted(false);
				cancel = new JButton("Cancel connecting");
				cancel.addActionListener(this);
				p.add(l,BorderLayout.NORTH);
				p.add(pmBar,BorderLayout.CENTER);
				p.add(cancel,BorderLayout.SOUTH);
				pmBar.setPreferredSize(new Dimension(pmBar.getWidth(),12));
				pmBar.setMinimumSize(new Dimension(pmBar.getWidth(),12));
				pmBar.setMaximumSize(new Dimension(pmBar.getWidth(),12));
				pmBar.setIndeterminate(true);
				getContentPane().add(p);
				setTitle("Connecting to Queue Manager...");
				pack();
				setLocationRelativeTo(frame);
				// Closing the window must not dispose it directly. windowClosing runs the same
				// cancel steps as the button, and the worker thread hides the dialog.
				setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
				setResizable(false);
				// The worker starts before the modal setVisible(true) blocks. Its own
				// setVisible(false) is what releases this constructor.
				pt = new ProcessThread();
				pt.start();
				setVisible(true);
			}
			catch (Exception ex) {
				qzMsg.debug(qzConfig.debug, className+"."+methodName + ": Caught exception: " + ex.getMessage(), ex);
			}
		}
		public void windowActivated(WindowEvent e) {}
		public void windowIconified(WindowEvent e) {}
		public void windowDeactivated(WindowEvent e) {}
		public void windowOpened(WindowEvent e) {}
		public void windowDeiconified(WindowEvent e) {}
		public void windowClosing(WindowEvent e) {
			// Marks the queue manager as cancelled and disconnected, then interrupts the worker.
			// The worker checks that interrupt before it retrieves queues.
			qm.cancelQmConnect = true;
			cancel.setText("... Please Wait ...");
			cancel.setEnabled(false);
			setTitle("Cancelling connection...");
			l.setText("<html>"+"Connecting to Queue Manager <font color=blue>"+qm.id+"..."+"<br>"+"..."+"<br>"+"(Cancelling connection request...)");
			result = false;
			qm.errorMsg = "Connection cancelled by user!";
			qm.qm = null;
			qm.isConnected = false;
			pt.interrupt();
		}
		public void windowClosed(WindowEvent e) {}
		public void actionPerformed(ActionEvent e) {
			if (cancel == e.getSource()) {
				qm.cancelQmConnect = true;
				cancel.setText("... Please Wait ...");
				cancel.setEnabled(false);
				setTitle("Cancelling connection...");
				l.setText("<html>"+"Connecting to Queue Manager <font color=blue>"+qm.id+"..."+"<br>"+"..."+"<br>"+"(Cancelling connection request...)");
				result = false;
				qm.errorMsg = "Connection cancelled by user!";
				qm.qm = null;
				qm.isConnected = false;
				pt.interrupt();
			}
		}

		class ProcessThread extends Thread
		{
			public void run() {
				String methodName = "run";
				try {
					// Brief pause before starting the connection.
					Thread.sleep(200); 
				}
				catch(Exception e) {}
				try {
					result = qm.connect(l);
					errorMsg = qm.errorMsg;
					// Queues are fetched only after a successful connect that was not cancelled.
					// Otherwise result and errorMsg describe the connect step.
					if (result && !interrupted()) {
						qzMsg.log("getQueues", qm.id, qzConfig.log);
						l.setText("<html>"+"Connecting to Queue Manager <font color=blue>"+qm.id+"..."+"<br>"+"(Retrieving Queue & Channel information...)"+"<br>...");
						result = qm.getQueues(l);
						errorMsg = qm.errorMsg;
					}
				}
				catch (Throwable tex) {
					Exception ex = new Exception(tex);
					qzMsg.debug(qzConfig.debug, className+"."+methodName + ": Caught exception: " + ex.getMessage(), ex);
				}
				// Runs on every path, including failures, so the modal dialog never stays open.
				setVisible(false);
			}
		}
		
	}

	
}
