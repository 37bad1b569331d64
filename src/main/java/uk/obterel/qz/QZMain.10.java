package uk.obterel.qz;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public class QZMain extends JPanel
    implements 	WindowListener, ActionListener,
    			MouseListener, MouseMotionListener, KeyListener,
    			TableModelListener, ClipboardOwner, ChangeListener
{
    private static String titleStr = "QueueZee - \u00a9 ExampleSoft (Version "+versionStr+" ~ "+versionDateStr
            +") ~ Message Management (using "+"Websphere MQ classes for Java v7.0.1.0"+")";
    private static SplashScreen ss = null;
    private static JFrame frame = null;
    private static JTabbedPane mainTabbedPane = new JTabbedPane();
    private static JSplitPane splitPane1 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    private static JSplitPane splitPane2 = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    private static JSplitPane splitPane3 = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    private static JSplitPane splitPane4 = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    private static JMenuBar mainMenuBar = new JMenuBar();
	private QZMsg qzMsg = null;
	private QZConfig qzConfig = null;
	private QZSecurity qzSecurity = null;
    public static ImageIcon warningIcon = imageIcon("icons/warning.gif");
    public static ImageIcon titleIcon = imageIcon("icons/title.jpg");
    public static ImageIcon blankIcon = imageIcon("icons/blank.gif");
    public static JEditorPane epData = new JEditorPane();
    public static JEditorPane epRfh2 = new JEditorPane();
    public static JEditorPane epMP = new JEditorPane();
    public static JLabel lMsgDisplayCount;
    public static JLabel lMsgData;
    public static JLabel lMsgRfh2;
    public static JLabel lMsgMP;
    public static JLabel lMsgComments;
    public static JTabbedPane topFoldTabbedPane = new JTabbedPane();
    private static JButton bRefreshMsgs;
    private static JButton bQDateSearch;
    private static JButton bQFullSearch;
    private static JButton bMsgAddComments;
	private static JComboBox cbMsgTypeCount;
    private static JTable lastSelectedQTable = null;
    private static JTable lastSelectedMsgTable = null;

    public void shutdown()
    {
        String methodName = "shutdown";

        qzMsg.debug(qzConfig.debug, "[In]>> QZMain."+methodName);
        // Any exception in this block skips every later step, including saving the config and
        // disconnecting queue managers. The catch records the stack trace in debugStr and opens
        // the console dialog.
        try {
            qzConfig.qRedirect.clear();
            qzConfig.guiWidth = frame.getWidth();
            qzConfig.guiHeight = frame.getHeight();
            qzConfig.guiQmDivider = splitPane1.getDividerLocation();
            qzConfig.guiTopDivider = splitPane2.getDividerLocation();
            qzConfig.guiMidDivider = splitPane4.getDividerLocation();
            qzConfig.guiBotDivider = splitPane3.getDividerLocation();
            // Remember last selections
            qzConfig.storedGroup = qzConfig.selectedGroup;
            qzConfig.storedQMKey = qzConfig.qmKeyToGo;
            qzConfig.storedFolder = qzConfig.selectedFolder;
            qzConfig.storedQName = qzConfig.selectedQName;

            // Grab QM & Queue tab table column widths
            for (int i=2; i < mainTabbedPane.getTabCount(); i++) {
                String gName = mainTabbedPane.getTitleAt(i);
                JTable t = (JTable)qzConfig.qmTableRef.get(gName);
                TableColumnModel cm = t.getColumnModel();
                String colDetail = "";
                for (int ii=0; ii<cm.getColumnCount(); ii++) {
                    if (ii != 0) {
                        colDetail += "%";
                    }
                    // Column widths are joined with "%", so widths 120, 80 and 200 are stored as
                    // "120%80%200".
                    colDetail += cm.getColumn(ii).getWidth();
                }
                qzConfig.qmTableColWidths.put(gName, colDetail);
            }
            for (int i=0; i < topFoldTabbedPane.getTabCount(); i++) {
                String fName = topFoldTabbedPane.getTitleAt(i);
                JTable t = (JTable)qzConfig.folderTableRef.get(fName);
                TableColumnModel cm = t.getColumnModel();
                String colDetail = "";
                for (int ii=0; ii<cm.getColumnCount(); ii++) {
                    if (ii != 0) {
                        colDetail += "%";
                    }
                    colDetail += cm.getColumn(ii).getWidth();
                }
                qzConfig.qTableColWidths.put(fName, colDetail);
                t = (JTable)qzConfig.msgFolderTableRef.get(fName);
                cm = t.getColumnModel();
                colDetail = "";
                for (int ii=0; ii<cm.getColumnCount(); ii++) {
                    if (ii != 0) {
                        colDetail += "%";
                    }
                    colDetail += cm.getColumn(ii).getWidth();
                }
                qzConfig.msgTableColWidths.put(fName, colDetail);
            }

            if (qzConfig.groupOrder.size() == 0) {
                // The group order is only rebuilt when it is empty, so a saved order is kept. Only
                // tabs from index 3 on are added.
                for (int i=3; i < mainTabbedPane.getTabCount(); i++) {
                    qzConfig.groupOrder.add(mainTabbedPane.getTitleAt(i));
                }
            }

            if (qzConfig.folderOrder.size() == 0) {
                // Reserved folder tabs come first and are never added to the folder order.
                for (int i=QZConfig.reservedFolders.length; i < topFoldTabbedPane.getTabCount(); i++) {
                    qzConfig.folderOrder.add(topFoldTabbedPane.getTitleAt(i));
                }
            }

            // Each audit stream is closed here. If a close fails, the remaining streams, the
            // preferences, the save and the disconnect are all skipped.
            Enumeration ev = qzConfig.qmAuditList.elements();
            while (ev.hasMoreElements()) {
                FileOutputStream fos = (FileOutputStream)ev.nextElement();
                fos.close();
            }
            // Store today's encrypted access key
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
            Date d = new Date();
            String nd = sd.format(d);
            // The plaintext is the local date in yyyy-MM-dd form followed directly by accessId
            // with no separator, so the stored value changes each calendar day.
            qzConfig.tdak = qzSecurity.encrypt(nd+QZConfig.accessId);
            // This is an absolute node under the user root, so the values are kept per OS user.
            Preferences prefs = Preferences.userRoot().node("/co/uk/obterel/queuezee");
            prefs.put("tdak", qzConfig.tdak); 
            prefs.putBoolean("tatc", true); 
            try {
            	File f = new File(System.getProperty("user.home")+File.separator+"sysexpls012009.dat");
            	FileOutputStream ofs = new FileOutputStream(System.getProperty("user.home")+File.separator+"sysexpls012009.dat");
                ofs.write("__427__".getBytes());
                ofs.close();
            } catch (Exception e) {
            	;
            }
            qzConfig.save();
            // Queue managers are disconnected only after the config has been saved.
            disconnectQueueManagers();
        } catch (Exception ex) {
            qzMsg.consoleMsg("shutdownError", ex.getMessage());
            QZConfig.debugStr += "[QueueZee: STACK-TRACE: "+DateFormat.getDateTimeInstance().format(new Date())+": ";
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            QZConfig.debugStr += sw.toString();
            JOptionPane.showMessageDialog(frame, "<html><font color=red>WARNING!</font> An exception was caught while shutting down QueueZee.<br><br>Exception details will be shown next...",
            		"QueueZee ~ Shutdown Error", JOptionPane.WARNING_MESSAGE, warningIcon);
            new ConsoleDialog(frame, true);
        } finally {
            qzMsg.debug(qzConfig.debug, "<<[Out] QZMain."+methodName);
        }
    }

    public void disconnectQueueManagers() throws Exception
    {
        String methodName = "disconnectQueueManagers";
        qzMsg.debug(qzConfig.debug, "[In]>> QZMain."+methodName);
        try {
        	Enumeration ev = qzConfig.groups.elements();
        	while (ev.hasMoreElements()) {
                QZGroup g = (QZGroup)ev.nextElement();
                Enumeration ev1 = g.queueManagers.elements();
                while (ev1.hasMoreElements()) {
                    QZQueueManager qm = (QZQueueManager)ev1.nextElement();
                    // Only connected queue managers are disconnected. A failed disconnect only
                    // logs a console warning and the loop carries on.
                    if (qm.isConnected) {
                    	// Disconnect the queue manager
                        if (!qm.disconnect()) {
                        	qzMsg.consoleMsg("qmShutdownWarning", qm.name, qm.errorMsg);
                        }
                        // This debug line is written whether or not disconnect() succeeded.
                        qzMsg.debug(qzConfig.debug, "QZMain."+methodName+": disconnected "+qm.id);
                    }
                }
            }
        } catch (Exception ex) {
            // The exception is rethrown unchanged, and any queue managers not yet reached stay
            // connected.
            throw ex;
        } finally {
            qzMsg.debug(qzConfig.debug, "<<[Out] QZMain."+methodName);
        }
    }

    /**
     * The path resolves relative to this class's package. A missing file returns null, so callers
     * must cope with a null icon.
     */
    protected static ImageIcon imageIcon(String path)
    {
        URL imgURL = QZMain.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            QZConfig.debugStr += "QZMain: LOAD-ERROR: Couldn't find icon file: \"" + path + "\" (defaulting to null)\n";
            return null;
        }
    }

    // Class for Queue Manager table model
    class QMTableModel extends DefaultTableModel
    {
        private static final long serialVersionUID = 1L;

        public QMTableModel()
        {
            for (int i=0; i < QZConfig.qmTableColumns.length; i++) {
                addColumn(QZConfig.qmTableColumns[i]);
            }
        }

        /**
         * The column class comes from row 0, so renderers and editors follow the actual value
         * type. A null in row 0 throws here.
         */
        public Class getColumnClass(int c)
        {
            if (getRowCount() > 0) {
                return getValueAt(0, c).getClass();
            } else {
                return super.getColumnClass(c);
            }
        }

        /**
         * Column 4 is never editable. Columns 0 and 1 can only be edited on the last row, and
         * every other column is always editable.
         */
        public boolean isCellEditable(int row, int col)
        {
            if (col == 4) {
                return false;
            } else if (col ==0 || col == 1) {
                if (row == getRowCount()-1) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
    }

    // Class for Queue Manager tab Queue table model
    class QTableModel extends DefaultTableModel
    {
        private static final long serialVersionUID = 1L;
        
        public QTableModel()
        {
            for (int i=0; i < QZConfig.qTableColumns.length; i++) {
                addColumn(QZConfig.qTableColumns[i]);
            }
        }

        public Class getColumnClass(int c)
        {
            if (getRowCount() > 0) {
                return getValueAt(0, c).getClass();
            } else {
                return super.getColumnClass(c);
            }
        }

        public boolean isCellEditable(int row, int col)
        {
        	// Column 1 must hold a non-null type string, otherwise this cast or endsWith call
        	// throws.
        	String qType = (String)getValueAt(row, 1);
            // Column 7 is read-only for Remote and Cluster types. Columns 8 and 9 are editable for
            // every row, and all others are read-only.
            if (col == 7 && (qType.endsWith("Remote") || qType.endsWith("Cluster"))) {
                return false;
            } else if (col == 7 || col == 8 || col == 9) {
                return true;
            } else {
                return false;
            }
        }
        
        public void removeAllRows()
        {
			try {
				// Failures while clearing are ignored so the buttons and selection below are still
				// reset.
				this.setRowCount(0);
			} catch (Exception ignored) {}
			repaint();
			// Only bRefreshMsgs is null-checked. The two search buttons are assumed to be created
			// along with it.
			if (bRefreshMsgs != null) {
		        bRefreshMsgs.setEnabled(false);
		        bQFullSearch.setEnabled(false);
		        bQDateSearch.setEnabled(false);
			}
			// Clearing the queue rows also drops the remembered queue table selection.
			lastSelectedQTable = null;
        }
    }

    // Class for message table model
    class MsgTableModel extends DefaultTableModel
    {
        private static final long serialVersionUID = 1L;

        public MsgTableModel()
        {
            for (int i=0; i < QZConfig.msgTableColumns.length; i++) {
                addColumn(QZConfig.msgTableColumns[i]);
            }
        }

        /**
         * Like the other models, the column type is taken from row 0 when any rows exist.
         */
        public Class getColumnClass(int c)
        {
            if (getRowCount() > 0) {
                return getValueAt(0, c).getClass();
            } else {
                return super.getColumnClass(c);
            }
        }

        /**
         * Message rows are display-only.
         */
        public boolean isCellEditable(int row, int col)
        {
        	return false;
        }
        
        public void removeAllRows()
        {
			try {
				this.setRowCount(0);
			} catch (Exception ignored) {}
			repaint();
			if (lMsgDisplayCount != null) {
            	lMsgDisplayCount.setText("0");
			}
			// The panels are only reset once all three labels exist.
			if (lMsgData != null && lMsgRfh2 != null && lMsgMP != null) {
				epData.setText("");
				lMsgData.setText("");
				lMsgData.setIcon(blankIcon);
				epRfh2.setText("");
				lMsgRfh2.setText("");
				lMsgRfh2.setIcon(blankIcon);
				epMP.setText("");
				lMsgMP.setText("");
				lMsgMP.setIcon(blankIcon);
				// Each panel refresh has its own try so that one failure does not stop the others.
				try {
					refreshDLHPanel(true);
				} catch (Exception ignored) {}
				try {
					refreshMQMDPanel(true);
				} catch (Exception ignored) {}
				try {
					refreshXMITPanel(true);
				} catch (Exception ignored) {}
			}
			if (bMsgAddComments != null) {
				bMsgAddComments.setEnabled(false);
				lMsgComments.setEnabled(false);
			}
			if (cbMsgTypeCount != null) {
				cbMsgTypeCount.removeAllItems();
			}
            // Clearing the message rows also drops the remembered message table selection.
            lastSelectedMsgTable = null;
        }
    }

    // Read-only table model with the configured C table columns
    class CTableModel extends DefaultTableModel
    {
        private static final long serialVersionUID = 1L;

        public CTableModel()
        {
            for (int i=0; i < QZConfig.cTableColumns.length; i++) {
                addColumn(QZConfig.cTableColumns[i]);
            }
        }

        public Class getColumnClass(int c)
        {
            if (getRowCount() > 0) {
                return getValueAt(0, c).getClass();
            } else {
                return super.getColumnClass(c);
            }
        }

        public boolean isCellEditable(int row, int col)
        {
        	return false;
        }
        
        public void removeAllRows()
        {
			try {
				this.setRowCount(0);
			} catch (Exception ignored) {}
			repaint();
        }
    }

    // Read-only table model with the configured SP table columns
    class SPTableModel extends DefaultTableModel
    {
        private static final long serialVersionUID = 1L;

        public SPTableModel()
        {
            for (int i=0; i < QZConfig.spTableColumns.length; i++) {
                addColumn(QZConfig.spTableColumns[i]);
            }
        }

        public Class getColumnClass(int c)
        {
            if (getRowCount() > 0) {
                return getValueAt(0, c).getClass();
            } else {
                return super.getColumnClass(c);
            }
        }

        public boolean isCellEditable(int row, int col)
        {
        	return false;
        }
        
        public void removeAllRows()
        {
			try {
				this.setRowCount(0);
			} catch (Exception ignored) {}
			repaint();
        }
    }

    // Class for byte layout (start byte / length / description) table model
    class TTableModel extends DefaultTableModel
    {
        private static final long serialVersionUID = 1L;

        public TTableModel()
        {
            addColumn("Start byte");
            addColumn("Length");
            addColumn("Description");
        }

        public Class getColumnClass(int c)
        {
            if (getRowCount() > 0) {
                return getValueAt(0, c).getClass();
            } else {
                return super.getColumnClass(c);
            }
        }

        /**
         * Only the last row can be edited, and its start byte never can, so only length and
         * description are editable.
         */
        public boolean isCellEditable(int row, int col)
        {
            if (row != getRowCount()-1) {
                return false;
            }
            if (col != 0) {
            	return true;
            } else {
            	return false;
            }
        }
        
        public void removeAllRows()
        {
			try {
				this.setRowCount(0);
			} catch (Exception ignored) {}
			repaint();
        }
    }

    /**
     * Every folder tab title must have entries in both folderTableModelRef and
     * msgFolderTableModelRef, or this throws.
     */
    private void clearQFolders()
    {
		for (int i=0; i < topFoldTabbedPane.getTabCount(); i++) {
			String tName = topFoldTabbedPane.getTitleAt(i);
		    QTableModel qtm = (QTableModel)qzConfig.folderTableModelRef.get(tName);
		    qtm.removeAllRows();
		    MsgTableModel mtm = (MsgTableModel)qzConfig.msgFolderTableModelRef.get(tName);
		    mtm.removeAllRows();
		}
    }
    
    // Create and show GUI
    private static void createAndShowGUI()
    {
        try {
            // Create and set up the window.
            JFrame.setDefaultLookAndFeelDecorated(false);
            frame = new JFrame(titleStr);
            // If the title icon failed to load, this throws, and the Throwable catch below handles
            // it.
            frame.setIconImage(titleIcon.getImage());
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            // Create and set up the content pane.
            QZMain newContentPane = new QZMain();
            newContentPane.setOpaque(true);
            frame.setContentPane(newContentPane);
            // Create and set up the menu bar.
            frame.setJMenuBar(mainMenuBar);
            // Allow screen to be placed
            frame.pack();
            // Pause before showing the window
            try {Thread.sleep(3000);} catch (Exception ignored) {;}
            // Display the window centralised.
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // The window is centred on the screen. With a 1920-wide screen and a 1000-wide frame,
            // x is (1920-1000)/2 = 460. A frame larger than the screen gives a negative offset.
            int x_ = (screenSize.width - frame.getWidth())/2;
            int y_ = (screenSize.height - frame.getHeight())/2;
            frame.setBounds(x_, y_, frame.getWidth(), frame.getHeight()); 
            frame.setVisible(true);
            
        } catch (Throwable ex) {
        	System.out.println("QZMain: FATAL-ERROR: Exception caught displaying GUI: "+ex.getMessage());
        	ex.printStackTrace();
        } finally {
	        // The splash screen is closed even if building the GUI failed.
	        if (ss != null) {
	            ss.close();
	        }
        }
    }
    
    // Main entry point
    public static void main(String[] args)
    {
        // With no arguments, clArgs keeps its existing value.
        if (args.length > 0) {
        	QZConfig.clArgs = args;
        }
        // Schedule a job for the event dispatch thread:
        //     creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI();
            }
        });
    }
    
}
