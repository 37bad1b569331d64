package uk.obterel.qz;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class QZMain extends JPanel implements
WindowListener, ActionListener,
MouseListener, MouseMotionListener,
KeyListener, TableModelListener, ClipboardOwner, ChangeListener {

  public static ImageIcon hexIcon = imageIcon("icons/hex.gif");
  public static ImageIcon warningIcon = imageIcon("icons/warning.gif");
  public static ImageIcon infoIcon = imageIcon("icons/info.gif");
  public static ImageIcon blankIcon = imageIcon("icons/blank.gif");

  public static Cursor normal = new Cursor(Cursor.DEFAULT_CURSOR);
  public static Cursor wait = new Cursor(Cursor.WAIT_CURSOR);

  public static JEditorPane epData = new JEditorPane(); 
  public static JEditorPane epRfh2 = new JEditorPane(); 
  public static JEditorPane epMP = new JEditorPane(); 

  public static JLabel lMaxMsgs; 
  public static JLabel lMsgDisplayCount; 
  public static JLabel lMsgData; 
  public static JLabel lMsgRfh2; 
  public static JLabel lMsgMP; 
  public static JLabel lMsgComments; 
  
  private static JFrame frame = null;
  private static JScrollPane spData; 
  private static JScrollPane spHexData; 
  private static JPanel pDataMain = new JPanel(new BorderLayout()); 
  private static JMenuItem miMsgHexData;
  private static JButton bRefreshQ;
  private static JButton bRefreshMsgs;
  private static JButton bQDateSearch;
  private static JButton bQFullSearch;
  private static JButton bMsgAddComments;
  private static JComboBox cbMsgQuickSearch; 
  private static JComboBox cbMsgTypeCount;
  private static JComboBox cbSpMsgTypeCount;

  public static JTable lastSelectedQMTable = null;
  public static int    lastSelectedQMRow = 0;

  private static JTable lastSelectedQTable = null;
  private static int    lastSelectedQRow = 0;

  private static JTable lastSelectedMsgTable = null;
  private static int    lastSelectedMsgRow = 0;

  private QZMsg qzMsg = null;
  private QZConfig qzConfig = null;
  private QZUtil qzUtil = null;
  
  class QMTableModel extends DefaultTableModel {
    private static final long serialVersionUID = 1L;

    public QMTableModel() {
      for(int i = 0; i < QZConfig.qmTableColumns.length; i++) 
        addColumn(QZConfig.qmTableColumns[i]);
    }
  
    @SuppressWarnings("rawtypes")
    @Override
    public Class getColumnClass(int c) {
      // The column class is taken from row 0, so every cell in the first row must be non-null.
      // With no rows, the default class is used.
      if(getRowCount() > 0) 
        return getValueAt(0, c).getClass();
      else
        return super.getColumnClass(c);
    }
        
    @Override
    public boolean isCellEditable(int row, int col) {
      // Column 4 is never editable. Columns 0 and 1 are editable only on the last row, and all
      // other columns on any row.
      if(col == 4)
        return false;
      /* 
      The first two columns are editable only on the last row
      */
      if((col != 0 && col != 1) || row == (getRowCount() -1))
        return true;
      else
        return false;
    }
  }

  class SPTableModel extends DefaultTableModel {
    private static final long serialVersionUID = 1L;

    public SPTableModel() {
      for(int i = 0; i < QZConfig.spTableColumns.length; i++) 
        addColumn(QZConfig.spTableColumns[i]);
    }
  
    @SuppressWarnings("rawtypes")
    @Override
    public Class getColumnClass(int c) {
      if(getRowCount() > 0) 
        return getValueAt(0, c).getClass();
      else
        return super.getColumnClass(c);
    }
        
    /**
     * Every cell in this model is read-only.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
      return false;
    }

    public void removeAllRows() {
      // Any exception while clearing rows is ignored, and the table is repainted anyway.
      try {
        setRowCount(0);  
      }
      catch(Exception e) { }
      repaint();
    }
    

  }

  public void mouseDragged(MouseEvent e) {
  }
  public void mouseMoved(MouseEvent e) {
    
  }

  
  
  /**
   * Handles a row selection in a queue manager, queue, message or SP table. An empty table or no
   * selection does nothing. Exceptions are only written to the debug log.
   */
  private void processTableSelection(Object source, boolean selectFirstMsg) {
    String methodName = "processTableSelection";
    try {
      if(source instanceof JTable) {
        TableModel t = ((JTable)source).getModel();
        setCursor(wait);
        
        /**
         * Nothing to do for an empty table or when no row is selected
         */
        if(((JTable)source).getRowCount() == 0 ||
           ((JTable)source).getSelectedRow() == -1)
          return;
        
        if(t instanceof QMTableModel) {
          // Both refresh buttons are disabled here. refreshQueueList enables the queue refresh
          // again only for a connected queue manager.
          bRefreshQ.setEnabled(false);
          bRefreshMsgs.setEnabled(false);
          refreshQueueList(false);
        } 
                
        if(t instanceof QTableModel) {
          
          bRefreshQ.setEnabled(false);
          bRefreshMsgs.setEnabled(false);

          if(((JTable)source).getSelectedRow() != -1) {
            bRefreshQ.setEnabled(true);
            bRefreshMsgs.setEnabled(true);
            bQFullSearch.setEnabled(true);
            bQDateSearch.setEnabled(true);
          }
          
          /*
          * Get the underlying DefaultTableModel of the JTable - 
          * it may be sorted or filtered - the selected row is the
          * one displayed and so could need converting...
          */
          int row = ((JTable)source).convertRowIndexToModel(((JTable)source).getSelectedRow());
          QTableModel tm = (QTableModel)((JTable)source).getModel();

          // Queue name cells carry the qNameCellColour prefix, so that many leading characters are
          // cut off before trimming. With a 12-character prefix, a cell holding the prefix plus
          // "Q1 " gives "Q1".
          qzConfig.selectedQName = (String)tm.getValueAt(row, 0);
          qzConfig.selectedQName = qzConfig.selectedQName.
                                   substring(qzConfig.qNameCellColour.length()).
                                   trim();
          
          // The type cell has the qTypeCellColour prefix in the same way, so the prefix length is
          // stripped before trimming.
          qzConfig.selectedQType = (String)tm.getValueAt(row, 1);
          qzConfig.selectedQType = qzConfig.selectedQType.
                                   substring(qzConfig.qTypeCellColour.length()).
                                   trim();

          QZQueue q = qzUtil.getSelectedQ();
          // When the attributes update succeeds, all count columns are refreshed. Otherwise only
          // the advice column changes, so the old counts stay visible.
          if(q.updateMsgAttributes(true)) {
            // These column indexes must match the order in which refreshQueueList inserts queue
            // rows: 3 message count, 4 advice, 5 and 6 open input/output counts, 7 and 8
            // read/write inhibit, 13 max depth.
            tm.setValueAt(new Integer(q.msgCount), row, 3);
            tm.setValueAt(qzConfig.qAdviceCellColour + q.advice, row, 4);
            
            tm.setValueAt(new Integer(q.openInputCount), row, 5);
            tm.setValueAt(new Integer(q.openOutputCount), row, 6);
            tm.setValueAt(new Boolean(q.readInhibit), row, 7);
            tm.setValueAt(new Boolean(q.writeInhibit), row, 8);
            tm.setValueAt(new Integer(q.maxDepth), row, 13);
          }
          else
            tm.setValueAt(qzConfig.qAdviceCellColour + q.advice, row, 4);
          
          QZQueueManager qm = qzUtil.getSelectedQM();
        
          // Channels are looked up by queue name. At most one channel row is shown, and only when
          // getChannels succeeds for it.
          Hashtable h = (Hashtable)qm.channels.get(q.name);
          qzConfig.cTableModelRef.removeAllRows();

          if(h != null && qm.getChannels((String)h.get("name"))) {
            qzConfig.cTableModelRef.insertRow(qzConfig.cTableModelRef.getRowCount(), 
                                             new Object[] {
                                                          (String)h.get("name"), 
                                                          (String)h.get("connection"),
                                                          (String)h.get("status"),
                                                          (String)h.get("msgcount"),
                                                          (String)h.get("lastmsgtimestamp")
            });
          }
          // Counts and the channel row above are refreshed on every click, but the message list is
          // reloaded only when a different queue or row is selected.
          if((JTable)source == lastSelectedQTable &&
              row == lastSelectedQRow)
            return;
          
          lastSelectedQTable = (JTable)source;
          lastSelectedQRow = row;

          qzUtil.msgRefresh(frame, false, lMaxMsgs, cbMsgTypeCount, "", "", "");
          epData.setText("");
          lMsgData.setText("");
          lMsgData.setIcon(blankIcon);
          epRfh2.setText("");
          lMsgRfh2.setText("");
          lMsgRfh2.setIcon(blankIcon);
          epMP.setText("");
          lMsgMP.setText("");
          lMsgMP.setIcon(blankIcon);
          
          refreshXMITPanel(true);
          refreshDLHPanel(true);
          refreshMQMDPanel(true);

          if(lMsgDisplayCount != null)
            lMsgDisplayCount.setText("" + 
              ((JTable)qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder)).getRowCount());
          
          // The last-message memory is cleared so that selecting row 0 of the new queue's messages
          // is not skipped as a repeat of the previous selection.
          lastSelectedMsgTable = null;
          qzUtil.msgQuickSearch(cbMsgQuickSearch, true, lMsgDisplayCount);
          /*
           * OK - now select the first row of the table which will process the
           * table selection...
           */
          source = (JTable)qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder);
          // Selecting the first message sets selectFirstMsg, so the message block below also runs
          // for this queue selection even though the model is a QTableModel.
          if(((JTable)source).getRowCount() > 0) {
            ((JTable)source).changeSelection(0, 0, false, false);
            selectFirstMsg = true;
          }
          else
            ((JTable)source).repaint();
        }
        if(t instanceof MsgTableModel || selectFirstMsg) {         
                           
          /*
           * Get the underlying DefaultTableModel of the JTable - 
           * it may be sorted or filtered - the selected row is the
           * one displayed and so could need converting...
           */
          int row = ((JTable)source).convertRowIndexToModel(((JTable)source).getSelectedRow());
          // A repeat click on the same message row returns early, except when the first message
          // has just been selected for a newly chosen queue.
          if((JTable)source == lastSelectedMsgTable &&
              row == lastSelectedMsgRow &&
              selectFirstMsg == false)
            return;
          
          lastSelectedMsgTable = (JTable)source;
          lastSelectedMsgRow = row;
          
          if(bMsgAddComments != null)
            bMsgAddComments.setEnabled(true);
          
          QZMessage m = qzUtil.getSelectedMsg();
          
          if(qzConfig.msgComments.get(m.msgIdStr) != null) {
            lMsgComments.setToolTipText((String)qzConfig.msgComments.get(m.msgIdStr));
            lMsgComments.setEnabled(true);
          }
          else {
            lMsgComments.setToolTipText(null);
            lMsgComments.setEnabled(false);
          }
          
          // Each new message is shown as text. If the hex view was left on, the panels and the
          // menu item are switched back first.
          if(qzConfig.selectedShowHex) {
            pDataMain.remove(spHexData);
            pDataMain.add(spData, BorderLayout.CENTER);
            qzConfig.selectedShowHex = false;
            miMsgHexData.setText("Show as hexadecimal");
            miMsgHexData.setIcon(hexIcon);
          }

          if(qzConfig.msgFormatXml) 
            epData.setText(qzUtil.formatXmlStr(m.bodyStr));
          else
            epData.setText(m.bodyStr);
          epData.setCaretPosition(0);
          
          epRfh2.setText(qzUtil.formatXmlStr(m.allRfh2Folders));
          epRfh2.setCaretPosition(0);
          
          epMP.setText(m.mqmd.mpXmlStr);
          epMP.setCaretPosition(0);
      
          refreshXMITPanel(false);
          refreshDLHPanel(false);
          refreshMQMDPanel(false);
          
          // The position shown is the view row plus one, so the first row reads "1 of N".
          if(lMsgDisplayCount != null)
             lMsgDisplayCount.setText("" + (((JTable)source).getSelectedRow() + 1) + " of " + 
              ((JTable)qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder)).getRowCount());
          
          if(m.dataChanged == false) {
            lMsgData.setIcon(infoIcon);
            lMsgData.setText("<html>" + "(Data length - "+ m.body.length + " bytes)");  
          }
          else {
            lMsgData.setIcon(warningIcon);
            lMsgData.setText("<html>" + qzMsg.getMsg("msgDataChangeCache") + 
              " (Data length - " + m.body.length + " bytes)");
          }
  
          if(m.rfh2Changed == false) {
            lMsgRfh2.setIcon(infoIcon);
            lMsgRfh2.setText("<html>" + "[NVer: <font color=blue>" + m.rfh2NextVersion + "</font>" + 
              " Enc: <font color=blue>" + m.rfh2Encoding + "</font>" +
              " CSet: <font color=blue>" + m.rfh2CharacterSet + "</font>]" +
              " (RFH2 length - " + m.allRfh2Folders.length() + " bytes)");
          }
          else {
            lMsgRfh2.setIcon(warningIcon);
            lMsgRfh2.setText("<html>" + qzMsg.getMsg("msgRfh2ChangeCache") + 
              " [NVer: <font color=blue>" + m.rfh2NextVersion + "</font>" + 
              " Enc: <font color=blue>" + m.rfh2Encoding + "</font>" +
              " CSet: <font color=blue>" + m.rfh2CharacterSet + "</font>]" +
              " (RFH2 length - " + m.allRfh2Folders.length() + " bytes)");
          }
          
          if(m.mpChanged == false) {
            lMsgMP.setIcon(infoIcon);
            lMsgMP.setText("<html>" + " (Message Properties length - " + 
              m.mqmd.mpXmlStr.length() + " bytes)");          
          }
          else {
            lMsgMP.setIcon(warningIcon);
            lMsgMP.setText("<html>" + qzMsg.getMsg("msgMPChangeCache") + 
              " (Nessage Properties length - " + m.mqmd.mpXmlStr.length() + " bytes)");          
          }
        }
        
        if(t instanceof SPTableModel) {
          cbSpMsgTypeCount.removeAllItems();
        }
      }
    }
    catch(Exception ex) {
      qzMsg.debug(qzConfig.debug, "QZMain." + methodName + ": Caught exception: " + ex.getMessage(), ex);
    }
    finally {
      qzMsg.debug(qzConfig.debug, "<<[Out] QZMain." + methodName);
    }
  }

  @SuppressWarnings("unused")
  private void contextSensitiveHelp() {
    String methodName = "contextSensitiveHelp";
    try {
    }
    catch(Exception ex) {
      qzMsg.debug(qzConfig.debug, "QZMain." + methodName + ": Caught exception: " + ex.getMessage(), ex);
    }
    finally {
      qzMsg.debug(qzConfig.debug, "<<[Out] QZMain." + methodName);
    }
  }
  
  /**
   * 'Refresh' queue lists for the 'active' queue manager
   */
  public void refreshQueueList(boolean force) {
    String methodName = "refreshQueueList";
    qzMsg.debug(qzConfig.debug, "[In]>> QZMain." + methodName);

    // selectedFolder is overwritten for each folder in the loop. The finally block restores it,
    // including after an early return or an exception.
    String savedSelectedFolder = qzConfig.selectedFolder;

    try {
      JTable t = (JTable)qzConfig.qmTableRef.get(qzConfig.selectedGroup);
      // An empty queue manager table clears the queue folders. A table with rows but no selection
      // leaves them unchanged.
      if(t.getRowCount() == 0) {
        clearQFolders();
        return;
      }
      if(t.getSelectedRow() == -1)
        return;

      /*
       * Get the underlying DefaultTableModel of the JTable - 
       * it may be sorted or filtered - the selected row is the
       * one displayed and so could need converting...
       */
      int row = t.convertRowIndexToModel(t.getSelectedRow());

      // Re-selecting the same queue manager row does not rebuild the queue lists unless force is
      // true.
      if(t == lastSelectedQMTable &&
         row == lastSelectedQMRow &&
         force == false)
        return;

      lastSelectedQMTable = t;
      lastSelectedQMRow = row;

      clearQFolders();
      if(qzConfig.cTableModelRef != null)
        qzConfig.cTableModelRef.removeAllRows();

      QZQueueManager qm = qzUtil.getSelectedQM();
      // The queue manager key is recorded before the connection check, so it is set even for a
      // disconnected queue manager. The folders stay cleared in that case.
      if(qm != null)
        qzConfig.qmKeyToGo = qm.name + qm.host;

      if(qm == null || qm.isConnected == false)
        return;
      
      if(bRefreshQ != null) {
        bRefreshQ.setEnabled(true);
        bRefreshMsgs.setEnabled(false);
      }
        
      setCursor(wait);
          
      // Rows are appended to each folder's model in enumeration order and then sorted through that
      // table's row sorter.
      Enumeration ev = qm.folders.elements();
      while(ev.hasMoreElements()) {
        QZFolder f = (QZFolder)ev.nextElement();
        qzConfig.selectedFolder = f.name;
        JTable qT = (JTable)qzConfig.folderTableRef.get(f.name);
        QTableModel qTm  = (QTableModel)qzConfig.folderTableModelRef.get(f.name);
        Enumeration ev1 = f.queues.elements();
        while(ev1.hasMoreElements()) {
          QZQueue q = (QZQueue)ev1.nextElement();
          boolean inSp = false;
          // SP membership is keyed as queue name, "%", then queue manager id.
          if(qzConfig.spItems.containsKey(q.name + "%" + qm.id))
            inSp = true;
          // The name, type, definition and advice cells are stored with their colour prefixes,
          // which processTableSelection strips back off.
          qTm.insertRow(qTm.getRowCount(), new Object[] { 
                       qzConfig.qNameCellColour + q.name, 
                       qzConfig.qTypeCellColour + q.qType,
                       qzConfig.qTypeCellColour + q.qDef,
                       new Integer(q.msgCount),
                       qzConfig.qAdviceCellColour + q.advice,
                       new Integer(q.openInputCount),
                       new Integer(q.openOutputCount),
                       new Boolean(q.readInhibit),
                       new Boolean(q.writeInhibit),
                       new Boolean(inSp),                
                       new Integer(q.getMsgCount),
                       new Integer(q.putMsgCount),
                       new Integer(q.qDepthHigh),
                       new Integer(q.maxDepth),
                     });
          // No queue is selected after a rebuild, so the selected name and type are cleared.
          qzConfig.selectedQName = "";
          qzConfig.selectedQType = "";
        }
        // The table must have a TableRowSorter installed, or this cast fails and the error is only
        // logged.
        TableRowSorter sorter = (TableRowSorter)qT.getRowSorter(); 
        sorter.sort();
      }
    }
    catch(Exception ex) {
      qzMsg.debug(qzConfig.debug, "QZMain." + methodName + ": Caught exception: " + ex.getMessage(), ex);
    }
    finally {
      setCursor(normal);
      qzConfig.selectedFolder = savedSelectedFolder;
      qzMsg.debug(qzConfig.debug, "<<[Out] QZMain." + methodName);
    }
  }

}
