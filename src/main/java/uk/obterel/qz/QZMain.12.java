package uk.obterel.qz;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelListener;

public class QZMain extends JPanel implements WindowListener, ActionListener, MouseListener, MouseMotionListener, KeyListener, TableModelListener, ClipboardOwner, ChangeListener {

	public static ImageIcon deleteIcon = imageIcon("icons/delete.gif");
	public static ImageIcon pasteIcon = imageIcon("icons/paste.gif");
	public static ImageIcon greenIcon = imageIcon("icons/green.gif");
	public static JLabel lDebug;
	private static JFrame frame = null;
	private QZMsg qzMsg = null;
	private QZConfig qzConfig = null;
	private QZUtil qzUtil = null;

	/**
	 * Modal progress dialog that removes every message from a queue on a worker thread.
	 */
	public class ClearMsgsDialog extends JDialog implements ActionListener, WindowListener {
	  private static final long serialVersionUID = 1L;
		private static final String className = "ClearMsgsDialog";
		private JProgressBar pmBar = new JProgressBar();
		JButton cancel = null;
		public boolean cancelled = false;
		public boolean running = true;
		public boolean background = false;
		public String result = "";
	  public String msgIdStr = "()";
	  private volatile ProcessThread pt = null;
	
		public ClearMsgsDialog(JFrame frm, boolean modal, QZQueueManager _qm, QZQueue _q) {
			super(frm, modal);
			String methodName = "constructor";
			QZQueue q = null;
			try {
			  addWindowListener(this);
	  		q = _q;
	  		q.updateMsgAttributes(false);
	
	  		JPanel p = new JPanel(new BorderLayout());
	
	  		JLabel l = new JLabel("<html>Clearing all messages from Queue <font color=blue>"+q.name+"...");
	  		l.setIconTextGap(5);
	  		l.setIcon(deleteIcon);
	  		pmBar.setMinimum(0);
	  		// The maximum is the count read just above. The model clamps values past it if more
	  		// messages arrive during the clear.
	  		pmBar.setMaximum(q.msgCount);
	  		pmBar.setBorderPainted(true);
	  		pmBar.setStringPainted(true);
	  		pmBar.setValue(0);
	  		l.setFont(QZConfig.mediumFont);
	
	  		cancel = new JButton("Stop clearing Queue");
	  		cancel.addActionListener(this);
	
	  		p.add(l, BorderLayout.NORTH);
	  		p.add(pmBar, BorderLayout.CENTER);
	  		p.add(cancel, BorderLayout.SOUTH);
				// The width is still 0 before pack(). Only the 12-pixel height matters, since
				// BorderLayout.CENTER stretches the width.
				pmBar.setPreferredSize(new Dimension(pmBar.getWidth(), 12));
				pmBar.setMinimumSize(new Dimension(pmBar.getWidth(), 12));
				pmBar.setMaximumSize(new Dimension(pmBar.getWidth(), 12));
	  		getContentPane().add(p);
	  		setTitle("Clearing messages...");
	  		pack();
	  		setLocationRelativeTo(frame);
	  		setResizable(false);
	
	  		// launch a background thread...
	  		pt = new ProcessThread();
	  		pt.start();
	  		setVisible(true);
			} catch(Exception ex) {
				// Failures while building the dialog are only logged.
				qzMsg.debug(qzConfig.debug, "ClearMsgsDialog."+methodName+": Caught exception: "+ex.getMessage(), ex);
			}
		}

	  @Override public void windowActivated(WindowEvent e) { }
	  @Override public void windowIconified(WindowEvent e) { }
	  @Override public void windowDeactivated(WindowEvent e) { }
	  @Override public void windowOpened(WindowEvent e) { }
	  @Override public void windowDeiconified(WindowEvent e) { }
	  /**
	   * Closing the window does not stop the worker. It only marks the run as background, so
	   * errors and the end of the run are logged.
	   */
	  @Override public void windowClosing(WindowEvent e) { background = true; setVisible(false); }
	  @Override public void windowClosed(WindowEvent e) { background = true; setVisible(false); }

		/**
		 * The flag and interrupt are checked only between messages, so the message in progress is
		 * finished first.
		 */
		public void actionPerformed(ActionEvent e) {
			if(cancel == e.getSource()) {
				this.cancelled = true;
				pt.interrupt();
			}
		}
		
		class ProcessThread extends Thread {
			public void run() {
				String methodName = "run";
				MQQueueManager tmpQm = null;
				MQQueue rq = null;
				// Delay so the modal dialog is usually showing before the run ends. If the run
				// ends first, isVisible() is false, the end is logged as a background run and this
				// thread never hides the dialog.
				try { Thread.sleep(200); } catch(Exception e) { }
			  try {
			  	// The worker connects to whatever queue manager and queue are selected when it
			  	// runs, not to the _qm and _q given to the constructor.
			  	QZQueueManager qm = qzUtil.getSelectedQM();
			  	QZQueue q = qzUtil.getSelectedQ();
			  	// MQEnvironment fields are static and shared by every connection in the JVM, so
			  	// they are set right before each MQQueueManager is built.
			  	MQEnvironment.hostname = qm.host;
			  	MQEnvironment.port = new Integer(qm.port);
			  	MQEnvironment.channel = qm.channel;
			  	MQEnvironment.userID = qm.userID;
			  	MQEnvironment.password = qm.password;
			  	MQEnvironment.disableTracing();
			  	MQException.log = null;
			  	tmpQm = new MQQueueManager(qm.name);
			  	int openOptionsIPQ = 8194; // input shared + fail if quiescing
			  	try { rq = tmpQm.accessQueue(q.name, openOptionsIPQ); } catch(MQException ex) {
			  		// With alwaysReconnect, the listed reason codes or a lost connection get
			  		// exactly one reconnect and reopen. A failure on that retry propagates to the
			  		// catch-all.
			  		if(qzConfig.alwaysReconnect && 
			  				(ex.reasonCode == 2009 ||
			  			   ex.reasonCode == 2059 ||	
			  		     ex.reasonCode == 2162 ||
			  			   tmpQm == null || // trying to access a null object throws NPE 
			  			   !tmpQm.isConnected())) {
			  			tmpQm = new MQQueueManager(qm.name);
			  			if(tmpQm == null) throw ex;
			  			rq = tmpQm.accessQueue(q.name, openOptionsIPQ);
			  		} else throw ex;
				  }
		  		MQGetMessageOptions gmo = new MQGetMessageOptions(); 
		  		gmo.options = 8196; // no syncpoint + fail if quiescing
					try {
						int deletedCount = 0;
						// The loop ends only on cancel or on an MQException. Reason 2033 is the
						// normal end.
						while(true) {
			    		MQMessage mqMsg = new MQMessage();  
			    		rq.get(mqMsg, gmo);
			    		// Kept so a background error can be logged with the last message read.
			    		try { msgIdStr = QZUtil.toHexString(mqMsg.messageId); } catch(Exception e) { }
			    		// The get has already removed the message before this check, so a
			    		// cancelled clear removes one message more than deletedCount shows.
			    		if(cancelled || this.interrupted()) break;
			    		deletedCount++;
			    		pmBar.setValue(deletedCount);
						}
					} catch(MQException ex) {
		  			// 2033: no more messages on the queue
		  			if(ex.reasonCode != 2033) {
		  				throw new Exception(ex);
		  			}
					} catch(Throwable ex) {
						throw new Exception(ex);
					}
			  } catch(Throwable tex) { // catch-all for the method
			  	Exception ex = new Exception(tex);
					qzMsg.debug(qzConfig.debug, "ClearMsgsDialog."+methodName+": Caught exception: "+ex.getMessage(), ex);
					if(background) qzMsg.log("messageDeleteError", "(background process!)"+ex.getMessage(), "0x"+msgIdStr, qzConfig.log);
					result = ex.getMessage();
			  } finally {
			  	// rq or tmpQm may still be null here. Close errors are ignored.
			  	try { rq.close(); } catch(Exception e) { }
			  	try { tmpQm.disconnect(); } catch(Exception e) { }
			  }		
				running = false;
				// A hidden dialog means the user closed it. Otherwise hiding it here returns
				// control to the modal constructor.
				if(!isVisible()) {
					qzMsg.log("backgroundProcessEnd", "Message deletion", qzConfig.log);
				} else {
					setVisible(false);
				}
			}
		}
	}

	/**
	 * Modal progress dialog that writes copiedMessages to a queue on a worker thread. On move it
	 * also deletes each written message from its source queue.
	 */
	public class PasteMsgsDialog extends JDialog implements ActionListener, WindowListener {
  	private static final long serialVersionUID = 1L;
		private static final String className = "PasteMsgsDialog";
		private JProgressBar pmBar = new JProgressBar();
		JButton cancel = null;
		public boolean cancelled = false;
		public boolean running = true;
		public boolean background = false;
		public int pastedMsgs = 0;
		public String result = "";
	  public String msgIdStr = "()";
	  private int totalToWrite; // local copy
	  private boolean trackMsg;
	  private QZQueue q;
	  private String _action = "";
	  private volatile ProcessThread pt = null;

		public PasteMsgsDialog(JFrame frm, boolean modal, int _totalToWrite, QZQueue _q, boolean _trackMsg, String a) {
			super(frm, modal);
			String methodName = "constructor";
			try {
			  addWindowListener(this);
	  		totalToWrite = _totalToWrite;
	  		q = _q;
	  		trackMsg = _trackMsg;
	  		_action = a;
	
	  		JPanel p = new JPanel(new BorderLayout());
	
	  		JLabel l = null;
	  		// This action string selects move behaviour. Any other value means paste.
	  		if(_action.equals("_qz_:queue_message_move")) {
	  			l = new JLabel("<html>Moving "+totalToWrite+" messages to Queue <font color=blue>"+q.name+"... ");
	    		cancel = new JButton("Stop moving");
	    		cancel.addActionListener(this);
	  		} else {
	  			l = new JLabel("<html>Pasting "+totalToWrite+" messages to Queue <font color=blue>"+q.name+"... ");
	    		cancel = new JButton("Stop pasting");
	    		cancel.addActionListener(this);
	  		}
	  		l.setIconTextGap(5);
	  		l.setIcon(pasteIcon);
	  		pmBar.setMinimum(0);
	  		l.setFont(QZConfig.mediumFont);

	  		pmBar.setMaximum(totalToWrite);
	  		pmBar.setBorderPainted(true);
	  		pmBar.setStringPainted(true);
	  		pmBar.setValue(0);
	  		
	  		p.add(l, BorderLayout.NORTH);
	  		p.add(pmBar, BorderLayout.CENTER);
	  		p.add(cancel, BorderLayout.SOUTH);
				pmBar.setPreferredSize(new Dimension(pmBar.getWidth(), 12));
				pmBar.setMinimumSize(new Dimension(pmBar.getWidth(), 12));
				pmBar.setMaximumSize(new Dimension(pmBar.getWidth(), 12));
	  		getContentPane().add(p);
	
	  		if(_action.equals("_qz_:queue_message_move")) {
	  			setTitle("Moving messages...");
	  		} else {
	  			setTitle("Pasting messages...");
	  		}
	  		pack();
	  		setLocationRelativeTo(frame);
	  		setResizable(false);
	
	  		// launch a background thread...
	  		pt = new ProcessThread();
	  		pt.start();
	  		setVisible(true);
			} catch(Exception ex) {
				qzMsg.debug(qzConfig.debug, "PasteMsgsDialog."+methodName+": Caught exception: "+ex.getMessage(), ex);
			}
		}

	  @Override public void windowActivated(WindowEvent e) { }
	  @Override public void windowIconified(WindowEvent e) { }
	  @Override public void windowDeactivated(WindowEvent e) { }
	  @Override public void windowOpened(WindowEvent e) { }
	  @Override public void windowDeiconified(WindowEvent e) { }
	  @Override public void windowClosing(WindowEvent e) { background = true; }
	  @Override public void windowClosed(WindowEvent e) { background = true; }
		
		public void actionPerformed(ActionEvent e) {
			if(cancel == e.getSource()) {
				this.cancelled = true;
				pt.interrupt();
			}
		}
		
		class ProcessThread extends Thread {
			public void run() {
				String methodName = "run";
				MQQueueManager tmpQm = null;
				MQQueue wq = null;
				MQQueue rq = null;
				try { Thread.sleep(200); } catch(Exception e) { }
			  try {
			  	QZQueueManager qm = qzUtil.getSelectedQM();
			  	MQEnvironment.hostname = qm.host;
			  	MQEnvironment.port = new Integer(qm.port);
			  	MQEnvironment.channel = qm.channel;
			  	MQEnvironment.userID = qm.userID;
			  	MQEnvironment.password = qm.password;
			  	MQEnvironment.disableTracing();
			  	MQException.log = null;

			  	// For a vQueue no connection is opened and wq stays null.
			  	if(!q.vQueue) tmpQm = new MQQueueManager(qm.name);
					int openOptionsIPQ = 10256; // output + set all context + fail if quiescing
			  	try { if(!q.vQueue) wq = tmpQm.accessQueue(q.name, openOptionsIPQ); } catch(MQException ex) {
			  		if(qzConfig.alwaysReconnect && 
			  				(ex.reasonCode == 2009 ||
			  			   ex.reasonCode == 2059 ||	
			  		     ex.reasonCode == 2162 ||
			  			   tmpQm == null || // trying to access a null object throws NPE 
			  			   !tmpQm.isConnected())) {
			  			tmpQm = new MQQueueManager(qm.name);
			  			if(tmpQm == null) throw ex;
			  			wq = tmpQm.accessQueue(q.name, openOptionsIPQ);
			  		} else throw ex;
				  }
			  	
					QZQueueManager prevQM = null;
					QZQueue prevQ = null;
					QZMessage m = null;
					int i;
					// copiedMessages must hold at least totalToWrite entries. A shorter list ends
					// the run in the catch-all.
					for(i=0; i<totalToWrite; i++) { // and write
						m = (QZMessage)qzConfig.copiedMessages.elementAt(i);
	  				byte[] msgId = null;
	  				// Tracking ids are only generated for a foreground run. Otherwise msgId stays
	  				// null.
	  				if(trackMsg && !background) {
	  					msgId = QZUtil.getNewMsgId();
	  					qzConfig.trackIds.add(QZUtil.toHexString(msgId));
	  					qzConfig.trackNames.add(m.name);
	  				}
	  				result = q.writeMessage(wq, m, null, msgId);
	  				
	  				// on these errors retry the write with the native encoding
	  				if(q.errorCode == 2334 || q.errorCode == 2260 || q.errorCode == 2141) {
	  					// The encoding change is made on the copied message itself, so it stays in
	  					// copiedMessages for later writes.
	  					m.mqmd.values.put("Encoding", 273);
	  					result = q.writeMessage(wq, m, null, msgId);
	  				}
	  				// A non-empty result from writeMessage is an error message and stops the loop.
	  				if(!result.equals("")) break;
	    			if(cancelled || this.interrupted()) break;
	    			if(_action.equals("_qz_:queue_message_move")) { // after each succesful write (against the target queue) delete the message from the original queue
	    				openOptionsIPQ = 8194; // input shared + fail if quiescing
	    				// The source queue is reopened only when the source queue or queue manager
	    				// differs from the previous message's. It is opened on the source
	    				// message's own connection, not on tmpQm.
	    				if(!m.q.vQueue && (prevQ != m.q || prevQM != m.qm)) {
	    					if(rq != null) rq.close();
	    					rq = m.qm.qm.accessQueue(m.q.name, openOptionsIPQ);
	    					prevQ = m.q;
	    					prevQM = m.qm;
	    				}
	    				String delResult = m.q.deleteMessage(rq, m);
	    				if(!delResult.equals("")) qzMsg.log("moveDeleteFailed", delResult, qzConfig.log);
	    			}
	    			pmBar.setValue(i+1);
					}
					pastedMsgs = i;
					// A cancel breaks only after a successful write, before i is incremented, so
					// the message at index i was written and is counted here. After a failed
					// write, i is the failed index and already equals the number written.
					if(cancelled) pastedMsgs++;
			  } catch(Throwable tex) { // catch-all for the method
			  	Exception ex = new Exception(tex);
					qzMsg.debug(qzConfig.debug, "PasteMsgsDialog."+methodName+": Caught exception: "+ex.getMessage(), ex);
					// Logs the last writeMessage result rather than the exception text.
					if(background) qzMsg.log("messagePasteError", "(background process!)"+result, msgIdStr, qzConfig.log);
			  } finally {
			  	try { wq.close(); } catch(Exception e) { }
			  	try { rq.close(); } catch(Exception e) { }
			  	try { tmpQm.disconnect(); } catch(Exception e) { }
			  }
				running = false;
				if(!isVisible()) {
					if(_action.equals("_qz_:queue_message_move")) {
						qzMsg.log("backgroundProcessEnd", "Message move", qzConfig.log);
					} else {
						qzMsg.log("backgroundProcessEnd", "Message paste", qzConfig.log);
					}
				} else {
					setVisible(false);
				}
			}
		}
	}

	public class ConsoleDialog extends JDialog implements ActionListener {
	  private static final long serialVersionUID = 1L;
		JButton ok = null;
		public ConsoleDialog(JFrame frame, boolean modal) {
			super(frame, modal);
			// Opening the console resets the debug indicator to green.
			if(lDebug != null) lDebug.setIcon(greenIcon);
			JPanel p = new JPanel(new BorderLayout());
			JEditorPane ep = new JEditorPane();
			JScrollPane sp = new JScrollPane(ep);
			ep.setEditable(false);
			ep.setFont(QZConfig.normalFont);
			ep.setForeground(Color.BLUE);
			ep.setText(QZConfig.debugStr);
			ok = new JButton("Ok");
			ok.addActionListener(this);
			p.add(sp, BorderLayout.CENTER);
			p.add(ok, BorderLayout.SOUTH);
			p.setPreferredSize(new Dimension(850, 500));
			getContentPane().add(p);
			setTitle("Debug console");
			pack();
			setLocationRelativeTo(frame);
			setVisible(true);
		}

		public void actionPerformed(ActionEvent e) {
			if(ok == e.getSource()) {
				setVisible(false);
			}
		}
	}
}
