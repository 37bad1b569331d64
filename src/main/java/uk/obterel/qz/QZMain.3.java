package uk.obterel.qz;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelListener;
import javax.swing.text.DefaultHighlighter;

/**
 * Main panel and listener for most components. Menu commands, combo boxes and buttons all reach
 * actionPerformed. Widgets and selection state are static fields shared by every handler.
 */
public class QZMain extends JPanel implements WindowListener, ActionListener, MouseListener, MouseMotionListener, KeyListener, TableModelListener, ClipboardOwner, ChangeListener {

  public static String versionStr = "2.3";
  public static String versionDateStr = "16-06-2011";
  /**
   * Rebuilt with the same text when a full access key is accepted; keep the two in step.
   */
  private static String titleStr = "QueueZee - \u00a9 ExampleWorks (Version " + versionStr + " ~ " + versionDateStr + ") ~ Message Management (using " + "Websphere MQ classes for Java v7.0.1.0" + ")";
  /**
   * HTML header for the log screen. It is cleared by "_qz_:clear_log_view" and extended when a
   * browse-only key is accepted.
   */
  public static String logScreenMsg = "<font color=blue><b>QueueZee ~ </b></font>Copyright \u00a9 2008-2011, <b>ExampleWorks</b> - v" + QZMain.versionStr + " [" + QZMain.versionDateStr + "]";

  /**
   * Loaded once when the class is initialised and shared by menus and dialogs.
   */
  public static ImageIcon dataIcon = imageIcon("icons/data.gif");
  public static ImageIcon hexIcon = imageIcon("icons/hex.gif");
  public static ImageIcon sandpitIcon = imageIcon("icons/sandpit.gif");
  public static ImageIcon queueFolderIcon = imageIcon("icons/queueFolder.gif");
  public static ImageIcon vQueueIcon = imageIcon("icons/vQueue.gif");
  public static ImageIcon templateIcon = imageIcon("icons/template.gif");
  public static ImageIcon frameIcon = imageIcon("icons/frame.gif");
  public static ImageIcon addCommentsIcon = imageIcon("icons/addComments.gif");
  public static ImageIcon lockedIcon = imageIcon("icons/locked.gif");
  public static ImageIcon noEntryIcon = imageIcon("icons/noEntry.gif");
  public static ImageIcon errorIcon = imageIcon("icons/error.gif");
  public static ImageIcon stopIcon = imageIcon("icons/stop.jpg");
  public static ImageIcon infoIcon = imageIcon("icons/info.gif");
  public static ImageIcon questionIcon = imageIcon("icons/question.gif");
  public static ImageIcon tickIcon = imageIcon("icons/tick.gif");
  public static ImageIcon debugIcon = imageIcon("icons/debug.gif");
  public static ImageIcon titleIcon = imageIcon("icons/title.jpg");
  public static ImageIcon groupIcon = imageIcon("icons/group.gif");
  public static ImageIcon blankIcon = imageIcon("icons/blank.gif");
  public static Cursor normal = new Cursor(Cursor.DEFAULT_CURSOR);
  public static Cursor wait = new Cursor(Cursor.WAIT_CURSOR);
  public static JEditorPane epData = new JEditorPane();
  public static JEditorPane epRfh2 = new JEditorPane();
  public static JLabel lMsgDisplayCount;
  public static JLabel lMsgData;
  public static JLabel lMsgRfh2;
  public static JLabel lMsgMP;
  /**
   * Original label texts, saved while a label shows converted hex; null means there is nothing to
   * restore.
   */
  public static String lMsgDataStr = null;
  public static String lMsgRfh2Str = null;
  public static String lMsgMPStr = null;
  public static JTabbedPane topFoldTabbedPane = new JTabbedPane();
  public static JTabbedPane botFoldTabbedPane = new JTabbedPane();
  private static JFrame frame = null;
  private static JTabbedPane mainTabbedPane = new JTabbedPane();
  private static JTabbedPane msgTabbedPane = new JTabbedPane();
  private static JScrollPane spData;
  private static JScrollPane spHexData;
  private static JPanel pData = new JPanel(new BorderLayout());
  private static JPanel pDataMain = new JPanel(new BorderLayout());
  private static JPanel pDataTemplate;
  private static JPanel pDataTemplate2;
  private static JPanel pDataHex;
  private static JTextArea taDataHex;
  private static JMenuItem miDebugN;
  private static JMenuItem miDebugS;
  private static JMenuItem miDebugL;
  private static JMenuItem miDebugG;
  private static JMenuItem miDebugJ;
  private static JMenuItem miQCancelAllRedirect;
  private static JMenuItem miAccessKey;
  private static JMenuItem miMsgUpdateData;
  private static JMenuItem miMsgUpdateRfh2;
  private static JMenuItem miMsgUpdateMqmd;
  private static JMenuItem miMsgDeleteTemplate;
  private static JMenuItem miMsgImportTemplate;
  private static JMenuItem miMsgExportTemplate;
  private static JMenuItem miDeleteAllTemplates;
  private static JMenuItem miMsgDeleteFrame;
  private static JMenuItem miMsgDeleteComments;
  private static JMenuItem miMsgHighlightSearch;
  private static JMenuItem miMsgUpdateMP;
  private static JMenuItem miPerfLog;
  private static JMenuItem miMsgImportFrame;
  private static JMenuItem miMsgExportFrame;
  private static JMenuItem miMsgHexData;
  private static JButton bRefreshMsgs;
  private static JComboBox cbQmQuickSearch;
  private static JComboBox cbQQuickSearch;
  private static JComboBox cbMsgQuickSearch;
  private static JComboBox cbFullSearch;
  private static JComboBox cbMaxMessages;
  private static JComboBox cbMsgTypeCount;
  private static JComboBox cbSpMsgTypeCount;
  /**
   * null when no queue manager row counts as selected. The refresh actions return early on null.
   */
  public static JTable lastSelectedQMTable = null;
  private static JTable lastSelectedQTable = null;

  @Override
  public void actionPerformed(final ActionEvent e) {
    String methodName = "actionPerformed";
    qzMsg.debug(qzConfig.debug, "[In]>> QZMain." + methodName);
    Object source = e.getSource();
    String action = e.getActionCommand();
    String metaData = "";
    String startDateStr = "";
    String endDateStr = "";
    qzMsg.debug(qzConfig.debug, "QZMain." + methodName + ": action=" + action + "; source=" + source);

    try {

      // Every level icon is cleared, and the JustTheBad item gets its debug icon back, before the
      // chosen item is ticked. Exactly one item shows a tick. Levels: None 0, Skimpy 1, Lavish 2,
      // Gourmet 3, JustTheBad 4.
      if (action.startsWith("_debug")) {
        miDebugN.setIcon(null);
        miDebugS.setIcon(null);
        miDebugL.setIcon(null);
        miDebugG.setIcon(null);
        miDebugJ.setIcon(debugIcon);
        if (action.endsWith("None")) {
          miDebugN.setIcon(tickIcon);
          qzConfig.debug = 0;
        }
        if (action.endsWith("Skimpy")) {
          miDebugS.setIcon(tickIcon);
          qzConfig.debug = 1;
        }
        if (action.endsWith("Lavish")) {
          miDebugL.setIcon(tickIcon);
          qzConfig.debug = 2;
        }
        if (action.endsWith("Gourmet")) {
          miDebugG.setIcon(tickIcon);
          qzConfig.debug = 3;
        }
        if (action.endsWith("JustTheBad")) {
          miDebugJ.setIcon(tickIcon);
          qzConfig.debug = 4;
        }
      }

      // Toggles perf logging; the "Begin" line below already uses the new setting.
      if (action.equals("_qz_:perf_log")) {
        if (!qzConfig.perfLog) {
          miPerfLog.setText("Perfomance log - (turned on)");
          miPerfLog.setIcon(tickIcon);
          qzConfig.perfLog = true;
        } else {
          miPerfLog.setText("Perfomance log - (turned off)");
          miPerfLog.setIcon(blankIcon);
          qzConfig.perfLog = false;
        }
      }

      // System.exit does not return, so the finally block does not run for exit.
      if (action.startsWith("_qz_:exit")) {
        shutdown();
        System.exit(0);
      }

      // Context sensitive help
      if (action.startsWith("_qz_:context_help")) {
        contextSensitiveHelp();
        return;
      }

      // General help
      if (action.equals("_qz_:help")) {
        // Starts the external hh program on queuezee.chm in the working directory. The return
        // skips every later block.
        Runtime.getRuntime().exec("hh ./queuezee.chm");
        return;
      }

      // About
      if (action.equals("_qz_:about")) {
        String s = "";
        if (qzConfig.browseOnly) {
          s = "<br><br><font color=red>If you find QueueZee useful please help support<br>development - get an access key by donating at:<br><br><font color=blue>http://www.exampleworks.example</font>";
        }
        JOptionPane.showMessageDialog(frame, "<html><font color=blue size=4>QueueZee </font>" +
            "<font size=2> ~ (Copyright \u00a9 Jane Doe 2008-2011)<br>" +
            "Copyright \u00a9 2008-2011 ExampleWorks<br>" +
            "All rights reserved.</font><br><br>" +
            "Version: " + versionStr + " ~ " + versionDateStr + "<br><br>" +
            "<font color=gray size=2>Designed & written by " + "Jane Doe.</font>" +
            s, "QueueZee ~ Product information", JOptionPane.INFORMATION_MESSAGE, titleIcon);
        return;
      }

      // Exit, help, context help and About leave before this line, so they get no "Begin" entry.
      if (qzConfig.perfLog) {
        qzMsg.perfLog("Begin - [" + action + "]", qzConfig.log);
      }

      //=================================================================================
      // Debug buffer
      if (action.equals("_qz_:debug_buffer")) {
        new ConsoleDialog(frame, true);
      }

      //=================================================================================
      // Clear log screen
      if (action.equals("_qz_:clear_log_view")) {
        // Empties the log screen text, including the header set when the class loaded.
        logScreenMsg = "";
        qzMsg.log("logViewCleared", qzConfig.log);
      }

      //=================================================================================
      // Preferences
      if (action.equals("_qz_:preferences")) {
        new QZPreferences(frame, true, qzConfig, qzMsg);
        return;
      }

      //=================================================================================
      // Access key
      if (action.equals("_qz_:access_key")) {
        JLabel label = new JLabel("QueueZee ~ Access key:");
        JPasswordField jpf = new JPasswordField();
        // The shown information is accessId without its "_QZv2_" prefix, so accessId must be at
        // least that long.
        String keyInfoStr = "QueueZee v" + versionStr + " (" + versionDateStr + "), access key information: " +
            QZConfig.accessId.substring("_QZv2_".length());
        JTextField jtk = new JTextField("");
        jtk.setFont(QZConfig.smallBoldFontT);
        jtk.setForeground(Color.RED);
        jtk.setText(keyInfoStr);
        jtk.setEditable(false);
        // The dialog has no parent frame. Closing it is not treated as Cancel, so a typed key is
        // still checked.
        int i = JOptionPane.showConfirmDialog(null, new Object[] {label, jpf, jtk}, QZConfig.userId + " on " + QZConfig.hostName, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, lockedIcon);
        // Trimmed, so a key of only spaces counts as empty.
        String keyStr = new String(jpf.getPassword()).trim();
        if (i == JOptionPane.CANCEL_OPTION || keyStr.equals("")) {
          return;
        }

        // Full access key
        String s = qzSecurity.encrypt(keyStr);
        // A full key passes either by matching a fixed value in its encrypted form or by being the
        // encrypted accessId itself. On success the encrypted accessId is stored in user
        // preferences, so the key survives restarts.
        if (s.equals("DYkjSSpihabKcqhrzG0FQwyFodaang==".substring(8)) || keyStr.equals(qzSecurity.encrypt(QZConfig.accessId))) {
          qzConfig.qzak = qzSecurity.encrypt(QZConfig.accessId);
          Preferences prefs = Preferences.userRoot().node("/co/uk/obterel/queuezee");
          prefs.put("qzak", qzConfig.qzak);
          qzConfig.trial = false;
          miAccessKey.setEnabled(false);
          qzConfig.browseOnly = false;
          // Rebuilt from the version strings, which also drops a browse-only suffix added earlier.
          // It must match the initial titleStr.
          QZMain.titleStr = "QueueZee - \u00a9 ExampleWorks (Version " + versionStr + " ~ " + versionDateStr + ") ~ Message Management (using " + "Websphere MQ classes for Java v7.0.1.0" + ")";
          frame.setTitle(QZMain.titleStr);
        }
        else {
          // Browse only access key
          if (keyStr.equals(qzSecurity.encrypt("qz_bo" + ":" + "01" + QZConfig.accessId))) {
            Preferences prefs = Preferences.userRoot().node("/co/uk/obterel/queuezee");
            prefs.put("qzak", qzConfig.qzak);
            qzConfig.trial = false;
            miAccessKey.setEnabled(false);
            qzConfig.browseOnly = true;
            // The access key item is disabled just above, so the suffix is appended at most once
            // from the menu.
            QZMain.titleStr += " (Only BROWSE access allowed)";
            QZMain.logScreenMsg += " (Only BROWSE access allowed)";
            frame.setTitle(QZMain.titleStr);
          } 
          else {
            // Catches the pasted key information, or its accessId part, being entered instead of
            // the key.
            if (keyStr.equals(keyInfoStr) || keyStr.equals(QZConfig.accessId.substring("_QZv2_".length()))) {
              JOptionPane.showMessageDialog(frame, "<html>You appear to have entered the access key information as the access key!<br><br>Please make sure the access key itself is entered in the previous dialog <font color=red><i>not</i></font><br>the access key information.<br><br><font size=2>(Contact <font color=blue><i>ExampleWorks</i></font> if you are still unsure what to do)", QZConfig.userId + " on " + QZConfig.hostName, JOptionPane.ERROR_MESSAGE, noEntryIcon);
            } 
            else {
              JOptionPane.showMessageDialog(frame, "<html>Sorry, that's an invalid access key!<br><br><font size=2>(Key: <font color=blue>" + keyStr + "</font>)",
                  "QueueZee ~ Access key rejected", JOptionPane.ERROR_MESSAGE, noEntryIcon);
            }
          }
        }
      }

      //=================================================================================
      // Import SandPit
      if (action.equals("_qz_:sandpit_import")) {
        // Only an explicit No stops the import; closing the question dialog lets it continue.
        if (qzConfig.spItems.size() > 0) {
          int n = JOptionPane.showOptionDialog(this, qzMsg.getMsg("replaceSandpitQuestion"), qzMsg.getMsg("qzObjectExists"),
              JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, questionIcon, QZConfig.qOptions, QZConfig.qOptions[1]);
          if (n == JOptionPane.NO_OPTION) {
            return;
          }
        }
        setCursor(wait);
        qzUtil.importSandpit(this);
        // spItems keys are "queue%qmId", and every key gets a new row with the colour prefixes
        // that the other SandPit handlers strip by length. The hit count starts as "  0" because
        // the tracker reads it with substring(2).
        Enumeration ek = qzConfig.spItems.keys();
        while (ek.hasMoreElements()) {
          String[] s = ((String) ek.nextElement()).split("%");
          qzConfig.spTableModelRef.insertRow(qzConfig.spTableModelRef.getRowCount(),
              new Object[] {qzConfig.spQCellColour + s[0], qzConfig.spQmCellColour + s[1], "", "  0", ""});
        }
        mainTabbedPane.setSelectedIndex(0);

        // Save config
        if (qzConfig.configSaveAfterChange) {
          try {
            qzConfig.save();
          }
          catch (Exception ex) {
            qzMsg.consoleMsg("exception", ex.getMessage());
          }
        }
      }

      //=================================================================================
      // Export SandPit
      if (action.equals("_qz_:sandpit_export")) {
        String sName = (String) JOptionPane.showInputDialog(frame, qzMsg.getMsg("sandpitName"), qzMsg.getMsg("qzName", "SandPit"), JOptionPane.PLAIN_MESSAGE,
            QZMain.sandpitIcon, null, "");
        // null means cancelled. Names that are empty or start with a space are ignored.
        if (sName == null || sName.startsWith(" ") || sName.equals("")) {
          return;
        }
        sName = QZUtil.cleanString(sName);
        Properties config = new Properties();
        Enumeration ek = qzConfig.spItems.keys();
        int spCount = 0;
        while (ek.hasMoreElements()) {
          // Keys are numbered from SandPit_0 in the table's enumeration order. The values are the
          // raw "queue%qmId" keys.
          config.setProperty("SandPit_" + spCount, (String) ek.nextElement());
          spCount++;
        }
        String dir = qzUtil.getExportDir(this);
        if (dir == null) {
          return;
        }

        FileOutputStream os = null;
        // The time part uses hyphens instead of colons, so the name is valid on Windows. Because
        // seconds are in the name, an existing file is found only when two exports fall in the
        // same second.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd' 'HH-mm-ss");
        String timestampStr = sd.format(new Date());
        String sFileName = dir + File.separator + sName + "_SandPit_" + timestampStr + ".qz";
        File f = new File(sFileName);
        if (f.exists()) {
          int n = JOptionPane.showOptionDialog(this, qzMsg.getMsg("overwriteFileQuestion", sFileName), qzMsg.getMsg("qzObjectExists"),
              JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, questionIcon, QZConfig.qOptions, QZConfig.qOptions[1]);
          if (n == JOptionPane.NO_OPTION) {
            return;
          }
        }
        try {
          os = new FileOutputStream(sFileName);
          // Properties.store writes a timestamp comment line even with a null comment.
          config.store(os, null);
          os.close();
        }
        catch (Exception ex) {
          qzMsg.log("exportSandpitError", sName, ex.getMessage(), qzConfig.log);
          return;
        }
        qzMsg.log("exportSandpit", sName, qzConfig.log);
      }

      //=================================================================================
      // SandPit Message types
      if (action.startsWith("_qz_:sandpit_message_types")) {
        setCursor(wait);

        JTable t = qzConfig.spTableRef;
        int[] rows = t.getSelectedRows();
        // The SandPit table is sortable, so selected view rows are mapped to model rows before
        // reading.
        int[] mRows = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
          mRows[i] = t.convertRowIndexToModel(rows[i]);
        }
        SPTableModel tm = qzConfig.spTableModelRef;
        qzConfig.spTypeCount.clear();
        cbSpMsgTypeCount.removeAllItems();

        Arrays.sort(mRows);

        // Loop selected queue(s)
        for (int i = mRows.length - 1; i >= 0; i--) {
          String qName = (String) tm.getValueAt(mRows[i], 0);
          // Cells hold a colour prefix before the text. It is cut off by its length and the rest
          // trimmed, rebuilding the spItems key "queue%qmId".
          qName = qName.substring(qzConfig.spQCellColour.length()).trim();
          String qmId = (String) tm.getValueAt(mRows[i], 1);
          qmId = qmId.substring(qzConfig.spQmCellColour.length()).trim();
          // A row with no matching spItems entry leaves h null and ends the action through the
          // outer catch.
          Hashtable h = (Hashtable) qzConfig.spItems.get(qName + "%" + qmId);
          QZQueue q = (QZQueue) h.get("QRef");
          // Only queues whose queue manager is connected are read. spTypeCount was cleared above
          // and is read after this loop.
          if (q.qm.isConnected) {
            q.getMessages(frame, "", "", "", true);
          }
        }

        if (qzConfig.spTypeCount.size() > 0) {
          // Get hashtable keys
          Vector v = new Vector();
          Enumeration ek = qzConfig.spTypeCount.keys();
          Enumeration ev = qzConfig.spTypeCount.elements();
          while (ek.hasMoreElements()) {
            String s = (String) ek.nextElement();
            if (s.length() > 52) {
              s = s.substring(0, 52) + "...";
            }
            v.add("<html>" + (String) ev.nextElement() + "<font color=blue> - " + s);
          }

          // Sort vector and add to combo box
          Collections.sort(v);
          Collections.reverse(v);
          for (int i = 0; i < v.size(); i++) {
            cbSpMsgTypeCount.addItem(v.elementAt(i));
          }
        }
      }

      //=================================================================================
      // SandPit Queue depth monitor
      if (action.startsWith("_qz_:sandpit_queue_depth_monitor")) {
        setCursor(wait);

        JTable t = qzConfig.spTableRef;
        int[] rows = t.getSelectedRows();
        int[] mRows = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
          mRows[i] = t.convertRowIndexToModel(rows[i]);
        }
        SPTableModel tm = qzConfig.spTableModelRef;
        qzConfig.spTypeCount.clear();
        Vector v = new Vector();

        Arrays.sort(mRows);

        // Loop selected queue(s)
        for (int i = mRows.length - 1; i >= 0; i--) {
          String qName = (String) tm.getValueAt(mRows[i], 0);
          qName = qName.substring(qzConfig.spQCellColour.length()).trim();
          String qmId = (String) tm.getValueAt(mRows[i], 1);
          qmId = qmId.substring(qzConfig.spQmCellColour.length()).trim();
          Hashtable h = (Hashtable) qzConfig.spItems.get(qName + "%" + qmId);
          QZQueue q = (QZQueue) h.get("QRef");
          // Only queues on connected queue managers go to the monitor. With none, no monitor
          // window opens.
          if (q.qm.isConnected) {
            v.add(q);
          }
        }
        if (!v.isEmpty()) {
          new QZQueueMonitor(frame, false, v, qzConfig, qzMsg, qzUtil);
        }
      }

      //=================================================================================
      // Remove SandPit
      if (action.equals("_qz_:sandpit_remove")) {
        int n = JOptionPane.showOptionDialog(this, qzMsg.getMsg("sandpitRemoveQuestion"), qzMsg.getMsg("qzSandpitRemove"),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, questionIcon, QZConfig.qOptions, QZConfig.qOptions[1]);
        if (n == JOptionPane.NO_OPTION) {
          return;
        }
        setCursor(wait);
        JTable t = qzConfig.spTableRef;
        int[] rows = t.getSelectedRows();
        int[] mRows = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
          mRows[i] = t.convertRowIndexToModel(rows[i]);
        }
        SPTableModel tm = qzConfig.spTableModelRef;
        Arrays.sort(mRows);
        // Removing the highest model index first keeps lower indices valid while rows are deleted.
        for (int i = mRows.length - 1; i >= 0; i--) {
          String qName = (String) tm.getValueAt(mRows[i], 0);
          qName = qName.substring(qzConfig.spQCellColour.length()).trim();
          String qmId = (String) tm.getValueAt(mRows[i], 1);
          qmId = qmId.substring(qzConfig.spQmCellColour.length()).trim();
          qzConfig.spItems.remove(qName + "%" + qmId);
          tm.removeRow(mRows[i]);
        }
        mainTabbedPane.setSelectedIndex(0);

        // Save config
        if (qzConfig.configSaveAfterChange) {
          try {
            qzConfig.save();
          }
          catch (Exception ex) {
            qzMsg.consoleMsg("exception", ex.getMessage());
          }
        }
      }

      //=================================================================================
      // Export queue manager definition(s)
      if (action.equals("_qz_:group_export_qm_defs")) {
        setCursor(wait);

        String sourceGroup = qzConfig.selectedGroup;

        JTable st = (JTable) qzConfig.qmTableRef.get(sourceGroup);
        int[] rows = st.getSelectedRows();
        int[] mRows = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
          mRows[i] = st.convertRowIndexToModel(rows[i]);
        }

        QMTableModel tm = (QMTableModel) st.getModel();
        Properties config = new Properties();
        String qmFileName = "";
        int cnt = 0;
        for (int i = 0; i < mRows.length; i++) {
          // Skips the trailing entry row. Property keys use the loop index, so skipped rows leave
          // gaps, e.g. QueueManager_0 and QueueManager_2. Values are "name%host%port%channel".
          if (mRows[i] == st.getRowCount() - 1) {
            continue;
          }
          String name = (String) tm.getValueAt(mRows[i], 0);
          String host = (String) tm.getValueAt(mRows[i], 1);
          String port = (String) tm.getValueAt(mRows[i], 2);
          String channel = (String) tm.getValueAt(mRows[i], 3);
          config.setProperty("QueueManager_" + i, name + "%" + host + "%" + port + "%" + channel);
          cnt++;
          // Use name of first selected queue manager as export file name prefix
          if (cnt == 1) {
            qmFileName = name;
          }
        }
        String dir = qzUtil.getExportDir(this);
        if (dir == null) {
          return;
        }

        FileOutputStream os = null;
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd' 'HH-mm-ss");
        String timestampStr = sd.format(new Date());
        String fFileName = dir + File.separator + qmFileName + "_Queue_Manager_Definitions_" + timestampStr + ".qz";
        File f = new File(fFileName);
        if (f.exists()) {
          int n = JOptionPane.showOptionDialog(this, qzMsg.getMsg("overwriteFileQuestion", fFileName), qzMsg.getMsg("qzObjectExists"),
              JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, questionIcon, QZConfig.qOptions, QZConfig.qOptions[1]);
          if (n == JOptionPane.NO_OPTION) {
            return;
          }
        }
        try {
          os = new FileOutputStream(fFileName);
          config.store(os, null);
          os.close();
        }
        catch (Exception ex) {
          qzMsg.log("exportError", "queue manager(s)", "(" + cnt + " definition(s))", ex.getMessage(), qzConfig.log);
          return;
        }
        qzMsg.log("exportOk", "queue manager(s)", "(" + cnt + " definition(s))", qzConfig.log);
      }

      //=================================================================================
      // Import queue manager definition(s)
      if (action.equals("_qz_:group_import_qm_defs")) {
        Vector v = new Vector();
        setCursor(wait);
        // Imported entries arrive in v as "name%host%port%channel". A negative return means no log
        // entry at all.
        int ic = qzUtil.importQueueManagers(this, v);
        if (v.size() > 0) {
          // Moves off the first two tabs so the imports land in a group table.
          if (mainTabbedPane.getSelectedIndex() < 2) {
            mainTabbedPane.setSelectedIndex(2);
          }
          QMTableModel tm = (QMTableModel) ((JTable) qzConfig.qmTableRef.get(qzConfig.selectedGroup)).getModel();
          for (int i = 0; i < v.size(); i++) {
            String[] s = ((String) v.elementAt(i)).split("%");
            // Each entry fills the current trailing row; the row count is read again for the next
            // entry.
            int r = tm.getRowCount() - 1;
            tm.setValueAt(s[0], r, 0);
            tm.setValueAt(s[1], r, 1);
            tm.setValueAt(s[2], r, 2);
            tm.setValueAt(s[3], r, 3);
          }
          qzMsg.log("importQMDefs", "" + v.size(), qzConfig.selectedGroup, qzConfig.log);
        }
        else {
          if (ic > -1) {
            qzMsg.log("importQMDefsNone", qzConfig.log);
          }
        }

        // Save config
        if (qzConfig.configSaveAfterChange) {
          try {
            qzConfig.save();
          }
          catch (Exception ex) {
            qzMsg.consoleMsg("exception", ex.getMessage());
          }
        }
        return;
      }

      //=================================================================================
      // Discover and import queue manager definition(s)
      if (action.equals("_qz_:group_discover_import_qm_defs")) {
        setCursor(wait);

        String sourceGroup = qzConfig.selectedGroup;

        JTable st = (JTable) qzConfig.qmTableRef.get(sourceGroup);
        int[] rows = st.getSelectedRows();
        int[] mRows = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
          mRows[i] = st.convertRowIndexToModel(rows[i]);
        }

        QMTableModel tm = (QMTableModel) st.getModel();

        for (int i = 0; i < mRows.length; i++) {
          if (mRows[i] == st.getRowCount() - 1) {
            continue;
          }

          String qmKey = ((String) tm.getValueAt(mRows[i], 0)).trim() + ((String) tm.getValueAt(mRows[i], 1)).trim();
          QZGroup group = (QZGroup) qzConfig.groups.get(qzConfig.selectedGroup);
          QZQueueManager qm = (QZQueueManager) group.queueManagers.get(qmKey);

          Vector v = new Vector();
          // Discovery runs once per selected queue manager, and each result is logged separately.
          int ic = qzUtil.importDiscoveredQueueManagers(this, qm, v);
          if (v.size() > 0) {
            for (int j = 0; j < v.size(); j++) {
              String[] s = ((String) v.elementAt(j)).split("%");
              int r = tm.getRowCount() - 1;
              tm.setValueAt(s[0], r, 0);
              tm.setValueAt(s[1], r, 1);
              tm.setValueAt(s[2], r, 2);
              tm.setValueAt(s[3], r, 3);
            }
            qzMsg.log("importQMDefs", "" + v.size(), qzConfig.selectedGroup, qzConfig.log);
          }
          else {
            if (ic > -1) {
              qzMsg.log("importQMDefsNone", qzConfig.log);
            }
          }
        }

        // Save config
        if (qzConfig.configSaveAfterChange) {
          try {
            qzConfig.save();
          }
          catch (Exception ex) {
            qzMsg.consoleMsg("exception", ex.getMessage());
          }
        }
        return;
      }

      //=================================================================================
      // New queue manager group
      if (action.equals("_qz_:new_queue_manager_group")) {
        String newGroup = (String) JOptionPane.showInputDialog(frame, qzMsg.getMsg("newQMGroup"), qzMsg.getMsg("qzNew", "Queue Manager Group"), JOptionPane.PLAIN_MESSAGE,
            groupIcon, null, "");
        // Cancel returns null. Names that are empty or start with a space are ignored without a
        // message.
        if (newGroup == null || newGroup.startsWith(" ") || newGroup.equals("")) {
          return;
        }
        newGroup = QZUtil.cleanString(newGroup);

        // Check for duplicate group definitions
        int i;
        // Only tabs from index 2 onwards are groups, so the duplicate check ignores the first two
        // tabs.
        for (i = 2; i < mainTabbedPane.getTabCount(); i++) {
          if (mainTabbedPane.getTitleAt(i).equals(newGroup)) {
            break;
          }
        }
        if (i != mainTabbedPane.getTabCount()) {
          JOptionPane.showMessageDialog(frame, qzMsg.getMsg("noDupGroupDefs"), qzMsg.getMsg("qzDuplicateDef"), JOptionPane.ERROR_MESSAGE, stopIcon);
          return;
        }

        JTable qmT = new JTable(new QMTableModel());
        QMTableModel tm = (QMTableModel) qmT.getModel();
        JScrollPane sp = new JScrollPane(qmT);
        sp.setBorder(new BevelBorder(BevelBorder.RAISED));

        // Set display properties
        qmT.setGridColor(Color.lightGray);
        qmT.setFillsViewportHeight(true);
        // Sorting is on, so view and model row indices differ. Every handler converts selected
        // rows with convertRowIndexToModel before reading the model.
        qmT.setAutoCreateRowSorter(true);

        // Add listeners
        tm.addTableModelListener(this);
        qmT.addMouseListener(this);
        qmT.addKeyListener(this);

        mainTabbedPane.addTab(newGroup, null, sp, newGroup + " Queue Manager group");
        qzConfig.qmTableRef.put(newGroup, qmT);
        qzConfig.groupOrder.add(newGroup);

        // Add group to configuration
        QZGroup g = new QZGroup(newGroup);
        qzConfig.groups.put(newGroup, g);

        // Select the new group and add an empty row
        mainTabbedPane.setSelectedIndex(mainTabbedPane.getTabCount() - 1);
        // Group rows have eight columns: name, host, port, channel, queue count, connected, auto
        // connect and audit. These are the positions the move code writes.
        tm.insertRow(tm.getRowCount(), new Object[] {"", "", "", "", new Integer(0), new Boolean(false), new Boolean(false), new Boolean(false)});

        if (qzConfig.configSaveAfterChange) {
          try {
            qzConfig.save();
          }
          catch (Exception ex) {
            qzMsg.consoleMsg("exception", ex.getMessage());
          }
        }
      }

      //=================================================================================
      // Move queue manager(s) and groups
      if (action.startsWith("_qz_:queue_manager_move") || action.equals("_qz_:queue_manager_group_delete")) {
        setCursor(wait);

        String targetGroup = "";
        if (action.startsWith("_qz_:queue_manager_move")) {
          targetGroup = action.substring("_qz_:queue_manager_move".length());
        }
        String sourceGroup = qzConfig.selectedGroup;
        int sourceIndex = qzConfig.selectedGroupIndex;
        boolean deleteGroup = false;

        // Group deletion
        if (action.equals("_qz_:queue_manager_group_delete")) {
          int n = JOptionPane.showOptionDialog(this, qzMsg.getMsg("deleteGroupQuestion", sourceGroup), qzMsg.getMsg("qzDelete", "Group"),
              JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, questionIcon, QZConfig.qOptions, QZConfig.qOptions[1]);
          if (n == JOptionPane.NO_OPTION) {
            return;
          }
          // Deleting a group moves every queue manager in it to "QM Basecamp" before the tab is
          // removed.
          targetGroup = "QM Basecamp";
          deleteGroup = true;
        }

        JTable st = (JTable) qzConfig.qmTableRef.get(sourceGroup);
        int i;
        // Group tabs start at index 2 of mainTabbedPane. A name with no tab leaves i at the tab
        // count, and setSelectedIndex then throws, ending the action before anything moves.
        for (i = 2; i < mainTabbedPane.getTabCount(); i++) {
          if (mainTabbedPane.getTitleAt(i).equals(targetGroup)) {
            break;
          }
        }
        JTable tt = (JTable) qzConfig.qmTableRef.get(targetGroup);

        int[] rows = (int[]) null;
        mainTabbedPane.setSelectedIndex(i);

        // Check for group delete
        if (deleteGroup) {
          // Group delete works on every view row that has a name, not on the selection.
          rows = new int[st.getRowCount()];
          for (i = 0; i < st.getRowCount(); i++) {
            // Exclude empty rows from group delete
            if (!st.getValueAt(i, st.convertColumnIndexToView(0)).equals("")) {
              rows[i] = i;
            }
          }
        }
        else {
          rows = st.getSelectedRows();
        }

        int[] mRows = new int[rows.length];
        for (i = 0; i < rows.length; i++) {
          mRows[i] = st.convertRowIndexToModel(rows[i]);
        }

        // Rows are removed highest index first, so the indices still to be processed stay valid.
        Arrays.sort(mRows);
        for (i = mRows.length - 1; i >= 0; i--) {
          if (mRows[i] == st.getRowCount() - 1) {
            continue;
          }
          QMTableModel tm = (QMTableModel) st.getModel();
          // Queue manager keys are the trimmed name followed by the trimmed host, with no
          // separator; e.g. "QM1" and "hostA" give "QM1hostA".
          String qmKey = ((String) tm.getValueAt(mRows[i], 0)).trim() + ((String) tm.getValueAt(mRows[i], 1)).trim();
          tm.removeRow(mRows[i]);
          QZGroup group = (QZGroup) qzConfig.groups.get(sourceGroup);
          QZQueueManager qm = (QZQueueManager) group.queueManagers.get(qmKey);

          // Set only while the target table's cells are written; that model reports to this
          // class's tableChanged. The finally block clears it again if the loop throws.
          qzConfig.movedQueueManager = qm; // Indicator for queue manager move
          group.queueManagers.remove(qmKey);
          tm = (QMTableModel) tt.getModel();
          // Each group table keeps an empty entry row last. Moved and imported definitions are
          // written into that row, and the selection loops skip it for the same reason.
          int index = tm.getRowCount() - 1;
          tm.setValueAt(qm.name, index, 0);
          tm.setValueAt(qm.host, index, 1);
          tm.setValueAt(qm.port, index, 2);
          tm.setValueAt(qm.channel, index, 3);
          // Count and flags are written only when a name arrived, so an empty source row leaves
          // the entry row blank.
          if (!((String) tm.getValueAt(index, 0)).equals("")) {
            tm.setValueAt(new Integer(qm.queueCount), index, 4);
            if (qm.isConnected) {
              tm.setValueAt(Boolean.TRUE, index, 5);
            }
            if (qm.autoConnect) {
              tm.setValueAt(Boolean.TRUE, index, 6);
            }
            if (qm.audit) {
              tm.setValueAt(Boolean.TRUE, index, 7);
            }
          }
          qzConfig.movedQueueManager = null; // Indicator for queue manager move
        }
        clearQFolders();
        refreshQueueList(true);
        if (deleteGroup) {
          // sourceIndex was read before the target tab was selected. The group's tab,
          // configuration and order entry go only after all its rows have moved.
          mainTabbedPane.remove(sourceIndex);
          qzConfig.groups.remove(sourceGroup);
          qzConfig.groupOrder.remove(sourceGroup);
        }

        // Save config
        if (qzConfig.configSaveAfterChange) {
          try {
            qzConfig.save();
          }
          catch (Exception ex) {
            qzMsg.consoleMsg("exception", ex.getMessage());
          }
        }
      }

      //=================================================================================
      // Remove queue manager/group
      if (action.startsWith("_qz_:queue_manager_remove")) {
        String sourceGroup = qzConfig.selectedGroup;
        int n = JOptionPane.showOptionDialog(this, qzMsg.getMsg("removeQMQuestion", sourceGroup), qzMsg.getMsg("qzRemoveQMs"),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, questionIcon, QZConfig.qOptions, QZConfig.qOptions[1]);
        // Only an explicit No keeps the queue managers; closing the dialog removes them.
        if (n != JOptionPane.NO_OPTION) {
          setCursor(wait);
          JTable st = (JTable) qzConfig.qmTableRef.get(qzConfig.selectedGroup);

          int[] rows = st.getSelectedRows();

          int[] mRows = new int[rows.length];
          for (int i = 0; i < rows.length; i++) {
            mRows[i] = st.convertRowIndexToModel(rows[i]);
          }

          Arrays.sort(mRows);
          for (int i = mRows.length - 1; i >= 0; i--) {
            if (mRows[i] == st.getRowCount() - 1) {
              continue;
            }
            QMTableModel tm = (QMTableModel) st.getModel();
            String qmKey = ((String) tm.getValueAt(mRows[i], 0)).trim() + ((String) tm.getValueAt(mRows[i], 1)).trim();
            tm.removeRow(mRows[i]);
            QZGroup group = (QZGroup) qzConfig.groups.get(sourceGroup);
            group.queueManagers.remove(qmKey);
          }
          clearQFolders();
          // If nothing is selected afterwards, the first row is selected.
          if (st.getSelectedRow() == -1) {
            st.changeSelection(0, 0, false, false);
          }
          // Reset, so the refresh actions return early until a queue manager row is chosen again.
          lastSelectedQMTable = null;
        }

        // Save config
        if (qzConfig.configSaveAfterChange) {
          try {
            qzConfig.save();
          }
          catch (Exception ex) {
            qzMsg.consoleMsg("exception", ex.getMessage());
          }
        }
      }

      //=================================================================================
      // Copy queue manager definition(s) to clipboard
      if (action.equals("_qz_:queue_manager_clipboard")) {
        setCursor(wait);

        String sourceGroup = qzConfig.selectedGroup;

        JTable st = (JTable) qzConfig.qmTableRef.get(sourceGroup);
        int[] rows = st.getSelectedRows();
        int[] mRows = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
          mRows[i] = st.convertRowIndexToModel(rows[i]);
        }

        QMTableModel tm = (QMTableModel) st.getModel();
        String s = "";
        for (int i = 0; i < mRows.length; i++) {
          if (mRows[i] == st.getRowCount() - 1) {
            continue;
          }
          String name = (String) tm.getValueAt(mRows[i], 0);
          String host = (String) tm.getValueAt(mRows[i], 1);
          String port = (String) tm.getValueAt(mRows[i], 2);
          String channel = (String) tm.getValueAt(mRows[i], 3);
          s += "Name   : " + name + "\nHost   : " + host + "\n" + "Port   : " + port + "\nChannel: " + channel + "\n\n";
        }
        Clipboard cpb = this.getToolkit().getSystemClipboard();
        cpb.setContents(new StringSelection(s), this);
      }

      //=================================================================================
      // Queue manager(s) properties
      if (action.startsWith("_qz_:queue_manager_properties")) {
        QZQueueManager qm = qzUtil.getSelectedQM();
        JPanel p = new JPanel(new GridLayout(2, 2));
        JLabel l = new JLabel("Connection user id:");
        JTextField tf1 = new JTextField(qm.userID);
        p.add(l);
        p.add(tf1);
        l = new JLabel("Connection Password:");
        JTextField tf2 = new JTextField(qm.password);
        p.add(l);
        p.add(tf2);
        int i = JOptionPane.showConfirmDialog(null, new Object[] {p}, "Properties for " + qm.id, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, infoIcon);
        if (i == JOptionPane.OK_OPTION) {
          qm.userID = QZUtil.cleanString(tf1.getText().trim());
          qm.password = QZUtil.cleanString(tf2.getText().trim());
        }

        if (qzConfig.configSaveAfterChange) {
          try {
            qzConfig.save();
          }
          catch (Exception ex) {
            qzMsg.consoleMsg("exception", ex.getMessage());
          }
        }
      }

      //=================================================================================
      // New queue folder
      if (action.equals("_qz_:new_queue_folder")) {
        String newFolder = (String) JOptionPane.showInputDialog(frame, qzMsg.getMsg("newQFolder"), qzMsg.getMsg("qzNew", "Queue Folder"), JOptionPane.PLAIN_MESSAGE,
            queueFolderIcon, null, "");
        // Folder names are trimmed. The duplicate check covers every top folder tab.
        if (newFolder == null || newFolder.trim().equals("")) {
          return;
        }
        newFolder = QZUtil.cleanString(newFolder).trim();

        // Check for duplicate folder definitions
        int i;
        for (i = 0; i < topFoldTabbedPane.getTabCount(); i++) {
          if (topFoldTabbedPane.getTitleAt(i).equals(newFolder)) {
            break;
          }
        }
        if (i != topFoldTabbedPane.getTabCount()) {
          JOptionPane.showMessageDialog(frame, qzMsg.getMsg("noDupQFolderDefs"), qzMsg.getMsg("qzDuplicateDef"), JOptionPane.ERROR_MESSAGE, stopIcon);
          return;
        }
        createNewQFolder(newFolder, false);

        // Save config
        if (qzConfig.configSaveAfterChange) {
          try {
            qzConfig.save();
          }
          catch (Exception ex) {
            qzMsg.consoleMsg("exception", ex.getMessage());
          }
        }
      }

      //=================================================================================
      // Create new queue
      if (action.equals("_qz_:queue_manager_create_queue")) {
        JLabel l1 = new JLabel("Local Queue name:");
        JTextField t1 = new JTextField();
        JLabel l2 = new JLabel("Local Queue description:");
        JTextField t2 = new JTextField();
        String desc = "QueueZee created Queue";
        int i = JOptionPane.showConfirmDialog(null, new Object[] {l1, t1, l2, t2}, qzMsg.getMsg("qzNew", "Queue"), JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE, vQueueIcon);
        String newQ = QZUtil.cleanString(t1.getText().trim());
        String dStr = QZUtil.cleanString(t2.getText().trim());
        if (!dStr.equals("")) {
          desc = dStr;
        }

        // The fields are read before the cancel check, but a cancel or an empty name still returns
        // before any queue is created.
        if (i == JOptionPane.CANCEL_OPTION || newQ.equals("")) {
          return;
        }
        newQ = QZUtil.cleanString(newQ).trim();
        QZQueueManager qm = qzUtil.getSelectedQM();
        setCursor(wait);
        if (!qm.createQueue(newQ, desc)) {
          qzMsg.log("createQueueError", qm.errorMsg, newQ, qm.id, qzConfig.log);
        }
        else {
          qzMsg.log("queueCreated", newQ, qm.id, qzConfig.log);
          refreshQueueList(true);
        }
      }

      //=================================================================================
      // Queue delete
      if (action.startsWith("_qz_:queue_delete")) {

        QZQueue q = qzUtil.getSelectedQ();
        int n = JOptionPane.showOptionDialog(this, qzMsg.getMsg("deleteQQuestion", q.name), qzMsg.getMsg("qzDeleteQ"),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, questionIcon, QZConfig.qOptions, QZConfig.qOptions[1]);
        if (n == JOptionPane.NO_OPTION) {
          return;
        }
        QZQueueManager qm = qzUtil.getSelectedQM();

        if (q.qType.equals("Virtual")) {

          // Virtual queue messages are files in "Virtual Queues/<name>" under the working
          // directory. The queue can be deleted only when that directory is empty.
          File fi = new File("." + File.separator + "Virtual Queues" + File.separator + q.name);
          if (fi.list().length != 0) {
            JOptionPane.showMessageDialog(frame, "<html>You must clear all messages from Virtual Queue<br><i>" +
                q.name + "</i> before it can be removed!",
                "Remove Virtual Queue Error", JOptionPane.ERROR_MESSAGE, errorIcon);
            return;
          }

          setCursor(wait);
          // Removal updates vQueues, the folder's queue map (key "name%type") and the directory,
          // in that order.
          QZFolder sf = (QZFolder) qm.folders.get(qzConfig.selectedFolder);

          // Update configuration
          qzConfig.vQueues.remove(q.name);

          // Update QM object
          sf.queues.remove(q.name + "%" + q.qType);

          if (fi.exists()) {
            try {
              fi.delete();
            }
            catch (Exception ignore) {
            }
          }

          refreshQueueList(true);
          qzMsg.log("queueDeleted", q.name, qm.id, qzConfig.log);
        }
        else {
          setCursor(wait);
          if (!qm.deleteQueue(q.name)) {
            qzMsg.log("deleteQueueError", qm.errorMsg, q.name, qm.id, qzConfig.log);
          }
          else {

            // Remove queue from user folder
            String sourceFolder = qzConfig.selectedFolder;
            QZFolder sf;
            Vector v = null;
            // Reserved folders have no userFolderQueues entry. Both the "name%qmId" and
            // "name%qmId%type" forms are removed, since either may be stored.
            if (!qzConfig.reservedFoldersV.contains(sourceFolder)) {
              v = (Vector) qzConfig.userFolderQueues.get(sourceFolder);
              v.remove(q.name + "%" + qm.id);
              v.remove(q.name + "%" + qm.id + "%" + q.qType);
              qzConfig.userFolderQueues.put(sourceFolder, v);
            }

            sf = (QZFolder) qm.folders.get(sourceFolder);
            sf.queues.remove(q.name + "%" + q.qType);

            refreshQueueList(true);
            qzMsg.log("queueDeleted", q.name, qm.id, qzConfig.log);
          }
        }

        // Save config
        if (qzConfig.configSaveAfterChange) {
          try {
            qzConfig.save();
          }
          catch (Exception ex) {
            qzMsg.consoleMsg("exception", ex.getMessage());
          }
        }

      }

      //=================================================================================
      // Create new virtual queue
      if (action.equals("_qz_:queue_create_virtual")) {
        JLabel l1 = new JLabel("Virtual Queue name:");
        JTextField t1 = new JTextField();
        JLabel l2 = new JLabel("Virtual Queue description:");
        JTextField t2 = new JTextField();
        String newDesc = "QueueZee Virtual Queue";
        int i = JOptionPane.showConfirmDialog(null, new Object[] {l1, t1, l2, t2}, qzMsg.getMsg("qzNew", "Virtual Queue"), JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE, vQueueIcon);
        String newVQueue = QZUtil.cleanString(t1.getText().trim());
        newDesc = QZUtil.cleanString(t2.getText().trim());

        if (i == JOptionPane.CANCEL_OPTION || newVQueue.equals("")) {
          return;
        }
        if (qzConfig.vQueues.containsKey(newVQueue)) {
          JOptionPane.showMessageDialog(frame, qzMsg.getMsg("noDupVQueues"), qzMsg.getMsg("qzDuplicateDef"), JOptionPane.ERROR_MESSAGE, stopIcon);
          return;
        }

        File fi = new File("." + File.separator + "Virtual Queues" + File.separator + newVQueue);
        // Try creating repository directory for virtual queue
        if (!fi.exists() && !fi.mkdirs()) {
          qzMsg.consoleMsg("exception", "Failed to create repository directory for Virtual Queue: " + newVQueue);
          return;
        }

        QZQueueManager qm = qzUtil.getSelectedQM();
        QZFolder f = null;
        if (!qm.folders.containsKey(qzConfig.selectedFolder)) {
          f = new QZFolder(qzConfig.selectedFolder);
          qm.folders.put(qzConfig.selectedFolder, f);
        }
        else {
          f = (QZFolder) qm.folders.get(qzConfig.selectedFolder);
        }
        QZQueue q = new QZQueue(qzMsg, qzConfig, qzXml, qm, newVQueue);
        q.qType = "Virtual";
        q.qDef = "QueueZee";
        q.advice = newDesc;
        q.vQueue = true;
        // Virtual queues report a fixed max depth of 1,000,000.
        q.maxDepth = 1000000;
        f.queues.put(newVQueue + "%" + q.qType, q);

        QTableModel qTm = (QTableModel) qzConfig.folderTableModelRef.get(f.name);
        // Queue table rows have 14 columns: name, type, definition, depth, advice, open input,
        // open output, read inhibit, write inhibit, a flag, get count, put count, depth high and
        // max depth. Other handlers write columns 3 to 13 by these positions.
        qTm.insertRow(qTm.getRowCount(),
            new Object[] {qzConfig.qNameCellColour + q.name, qzConfig.qTypeCellColour + q.qType, qzConfig.qTypeCellColour + q.qDef,
                          new Integer(q.msgCount), qzConfig.qAdviceCellColour + q.advice, new Integer(q.openInputCount),
                          new Integer(q.openOutputCount), new Boolean(q.readInhibit), new Boolean(q.writeInhibit),
                          new Boolean(false), new Integer(q.getMsgCount), new Integer(q.putMsgCount),
                          new Integer(q.qDepthHigh), new Integer(q.maxDepth)});
        // vQueues values are "folder%description". A queue move rewrites the folder part, and
        // folder deletion checks it.
        qzConfig.vQueues.put(newVQueue, qzConfig.selectedFolder + "%" + newDesc);

        // Save config
        if (qzConfig.configSaveAfterChange) {
          try {
            qzConfig.save();
          }
          catch (Exception ex) {
            qzMsg.consoleMsg("exception", ex.getMessage());
          }
        }
      }

      //=================================================================================
      // New message template
      if (action.equals("_qz_:new_message_template")) {

        // At maxMsgTemplate templates the action does nothing, and import is disabled once the cap
        // is reached.
        if (qzConfig.msgTemplates.size() < qzConfig.maxMsgTemplate) {
          // Pop up template definition dialog
          TemplateDialog td = new TemplateDialog(frame, true);
          if (!td.goAhead) {
            return;
          }
          String tName = QZUtil.cleanString(td.getName());
          String tId = QZUtil.cleanString(td.getId());
          int index = td.index.getSelectedIndex();

          // Check for duplicate template(s)
          if (qzConfig.msgTemplates.containsKey(tName)) {
            // The replace question comes before the completeness check, so a confirmed replace can
            // still end in the incomplete error.
            int n = JOptionPane.showOptionDialog(this, qzMsg.getMsg("replaceTemplateQuestion", tName), qzMsg.getMsg("qzObjectExists"),
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, questionIcon, QZConfig.qOptions, QZConfig.qOptions[1]);
            if (n == JOptionPane.NO_OPTION) {
              return;
            }
          }
          if (tName.equals("") || tId.equals("") || td.elements.size() == 0) {
            JOptionPane.showMessageDialog(frame, qzMsg.getMsg("noTemplateName"), qzMsg.getMsg("qzIncompleteDef"), JOptionPane.ERROR_MESSAGE, stopIcon);
            return;
          }
          // Cloned, so later changes to the dialog's list do not reach the stored template.
          Vector v = (Vector) td.elements.clone();
          qzConfig.msgTemplates.put(tName, v);
          // The id is stored as "id%byteOffset", using the offset chosen in the dialog's list.
          qzConfig.msgTemplateIds.put(tName, tId + "%" + (String) td.byteOffset.elementAt(index));
          qzMsg.log("newTemplate", tName, qzConfig.log);
          miMsgExportTemplate.setEnabled(true);
          miMsgDeleteTemplate.setEnabled(true);
          miDeleteAllTemplates.setEnabled(true);
          if (qzConfig.msgTemplates.size() == qzConfig.maxMsgTemplate) {
            miMsgImportTemplate.setEnabled(false);
          }

          // Export template
          if (td.export) {
            // Reassigning action chains into the template export block further down. metaData
            // carries the name, so no chooser is shown there. That block must stay below this one.
            action = "_qz_:message_export_template";
            metaData = tName;
          }

          // Save config
          if (qzConfig.configSaveAfterChange) {
            try {
              qzConfig.save();
            }
            catch (Exception ex) {
              qzMsg.consoleMsg("exception", ex.getMessage());
            }
          }
        }
      }

      //=================================================================================
      // Delete message template
      if (action.equals("_qz_:message_delete_template")) {
        if (!qzConfig.selectedMsgTemplate.equals("")) {
          refreshMQMDPanel(false);
        }
        // With no templates, s[0] would throw; the delete items are disabled when the last
        // template goes.
        String[] s = new String[qzConfig.msgTemplates.size()];
        Enumeration ek = qzConfig.msgTemplates.keys();
        int i = 0;
        while (ek.hasMoreElements()) {
          s[i] = (String) ek.nextElement();
          i++;
        }
        String tName = (String) JOptionPane.showInputDialog(frame, qzMsg.getMsg("deleteMsgTemplate"), qzMsg.getMsg("qzDelete", "Message Template"),
            JOptionPane.PLAIN_MESSAGE, templateIcon, s, s[0]);
        if (tName == null) {
          return;
        }
        tName = QZUtil.cleanString(tName);
        if (qzConfig.msgTemplates.containsKey(tName)) {
          qzConfig.msgTemplates.remove(tName);
          qzConfig.msgTemplateIds.remove(tName);
          qzMsg.log("deleteTemplate", tName, qzConfig.log);
        }

        miMsgImportTemplate.setEnabled(true);
        if (qzConfig.msgTemplates.size() == 0) {
          miMsgExportTemplate.setEnabled(false);
          miMsgDeleteTemplate.setEnabled(false);
          miDeleteAllTemplates.setEnabled(false);
        }

        // Save config
        if (qzConfig.configSaveAfterChange) {
          try {
            qzConfig.save();
          }
          catch (Exception ex) {
            qzMsg.consoleMsg("exception", ex.getMessage());
          }
        }
      }

      //=================================================================================
      // Delete all message templates
      if (action.equals("_qz_:message_delete_all_templates") && qzConfig.selectedMsgTemplate.equals("")) {
        if (!qzConfig.selectedMsgTemplate.equals("")) {
          refreshMQMDPanel(false);
        }
        int n = JOptionPane.showOptionDialog(this, qzMsg.getMsg("delAllTemplatesQuestion"),
            qzMsg.getMsg("qzDelete", "Message Template(s)"), JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE, questionIcon, QZConfig.qOptions, QZConfig.qOptions[1]);
        if (n == JOptionPane.NO_OPTION) {
          return;
        }
        qzConfig.msgTemplates.clear();
        qzConfig.msgTemplateIds.clear();
        qzMsg.log("deleteAllTemplates", qzConfig.log);
        miMsgImportTemplate.setEnabled(true);
        if (qzConfig.msgTemplates.size() == 0) {
          miMsgExportTemplate.setEnabled(false);
          miMsgDeleteTemplate.setEnabled(false);
          miDeleteAllTemplates.setEnabled(false);
        }

        // Save config
        if (qzConfig.configSaveAfterChange) {
          try {
            qzConfig.save();
          }
          catch (Exception ex) {
            qzMsg.consoleMsg("exception", ex.getMessage());
          }
        }
      }

      //=================================================================================
      // Message template export
      if (action.equals("_qz_:message_export_template")) {
        String tName = "";

        // No metaData, query template to export
        if (metaData.equals("")) {
          String[] s = new String[qzConfig.msgTemplates.size()];
          Enumeration ek = qzConfig.msgTemplates.keys();
          int i = 0;
          while (ek.hasMoreElements()) {
            s[i] = (String) ek.nextElement();
            i++;
          }
          tName = (String) JOptionPane.showInputDialog(frame, qzMsg.getMsg("export", "message template"), qzMsg.getMsg("qzExport", "Message Template"),
              JOptionPane.PLAIN_MESSAGE, templateIcon, s, s[0]);
          if (tName == null) {
            return;
          }
        }
        else {
          tName = metaData;
        }
        if (qzConfig.msgTemplates.containsKey(tName)) {
          Properties config = new Properties();
          Vector v = (Vector) qzConfig.msgTemplates.get(tName);
          for (int i = 0; i < v.size(); i++) {
            String[] s = ((String) v.elementAt(i)).split("%");
            // Each exported line is "name%length%label%position". The id goes under
            // MessageTemplateId_<name>.
            config.setProperty("MessageTemplate_" + i, tName + "%" + s[0] + "%" + s[1] + "%" + i);
          }
          config.setProperty("MessageTemplateId_" + tName, (String) qzConfig.msgTemplateIds.get(tName));
          String dir = qzUtil.getExportDir(this);
          if (dir == null) {
            return;
          }
          FileOutputStream os = null;
          SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd' 'HH-mm-ss");
          String timestampStr = sd.format(new Date());
          String tFileName = dir + File.separator + tName + "_Message_Template_" + timestampStr + ".qz";
          File f = new File(tFileName);
          if (f.exists()) {
            int n = JOptionPane.showOptionDialog(this, qzMsg.getMsg("overwriteFileQuestion", tFileName), qzMsg.getMsg("qzObjectExists"),
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, questionIcon, QZConfig.qOptions, QZConfig.qOptions[1]);
            if (n == JOptionPane.NO_OPTION) {
              return;
            }
          }
          try {
            os = new FileOutputStream(tFileName);
            config.store(os, null);
            os.close();
          }
          catch (Exception ex) {
            qzMsg.log("exportError", "message template", tName, ex.getMessage(), qzConfig.log);
            return;
          }
          qzMsg.log("exportOk", "message template", tName, qzConfig.log);
        }
      }

      //=================================================================================
      // Message template import
      if (action.equals("_qz_:message_import_template")) {
        setCursor(wait);
        qzUtil.importMessageTemplate(this);
        if (qzConfig.msgTemplates.size() > 0) {
          miMsgExportTemplate.setEnabled(true);
          miMsgDeleteTemplate.setEnabled(true);
          miDeleteAllTemplates.setEnabled(true);
        }
        if (qzConfig.msgTemplates.size() == qzConfig.maxMsgTemplate) {
          miMsgImportTemplate.setEnabled(false);
        }

        // Save config
        if (qzConfig.configSaveAfterChange) {
          try {
            qzConfig.save();
          }
          catch (Exception ex) {
            qzMsg.consoleMsg("exception", ex.getMessage());
          }
        }
      }

      //=================================================================================
      // Make message frame
      if (action.equals("_qz_:message_make_frame")) {

        QZMessage m = qzUtil.getSelectedMsg();
        if (m == null) {
          return;
        }

        // Frames are capped at 20; at the cap the action silently does nothing.
        if (qzConfig.msgFrames.size() == 20) {
          return;
        }
        String newFrame = (String) JOptionPane.showInputDialog(frame, qzMsg.getMsg("newMsgFrame", "40"),
            qzMsg.getMsg("qzNew", "Message Frame"), JOptionPane.PLAIN_MESSAGE, frameIcon, null, "");
        if (newFrame == null || newFrame.startsWith(" ") || newFrame.equals("")) {
          return;
        }
        newFrame = QZUtil.cleanString(newFrame);
        // Frame names are cut to 40 characters, the limit shown in the prompt.
        if (newFrame.length() > 40) {
          newFrame = newFrame.substring(0, 40);
        }

        // Check for duplicate message frames
        if (qzConfig.msgFrames.containsKey(newFrame)) {
          int n = JOptionPane.showOptionDialog(this, qzMsg.getMsg("replaceFrameQuestion", newFrame), qzMsg.getMsg("qzObjectExists"),
              JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, questionIcon, QZConfig.qOptions, QZConfig.qOptions[1]);
          if (n == JOptionPane.NO_OPTION) {
            return;
          }
        }

        // A frame is the selected message's MQMD, plus its RFH2 if present, flattened into
        // properties.
        Properties p = new Properties();
        m.mqmd.addToProperties(p);
        if (m.rfh2 != null) {
          m.rfh2.addToProperties(p);
        }
        Hashtable h = new Hashtable(p);
        qzConfig.msgFrames.put(newFrame, h);
        miMsgDeleteFrame.setEnabled(true);
        miMsgExportFrame.setEnabled(true);
        if (qzConfig.msgFrames.size() < 20) {
          miMsgImportFrame.setEnabled(true);
        }
        else {
          miMsgImportFrame.setEnabled(false);
        }

        // Save config
        if (qzConfig.configSaveAfterChange) {
          try {
            qzConfig.save();
          }
          catch (Exception ex) {
            qzMsg.consoleMsg("exception", ex.getMessage());
          }
        }
      }

      //=================================================================================
      // Delete message frame
      if (action.equals("_qz_:message_delete_frame")) {

        String[] s = new String[qzConfig.msgFrames.size()];
        Enumeration ek = qzConfig.msgFrames.keys();
        int i = 0;
        while (ek.hasMoreElements()) {
          s[i] = (String) ek.nextElement();
          i++;
        }
        String fName = (String) JOptionPane.showInputDialog(frame, qzMsg.getMsg("deleteMsgFrame"), qzMsg.getMsg("qzDelete", "Message Frame"),
            JOptionPane.PLAIN_MESSAGE, frameIcon, s, s[0]);
        if (fName == null) {
          return;
        }
        qzConfig.msgFrames.remove(fName);
        qzMsg.log("deleteFrame", fName, qzConfig.log);
        miMsgImportTemplate.setEnabled(true);
        if (qzConfig.msgFrames.size() == 0) {
          miMsgDeleteFrame.setEnabled(false);
          miMsgExportFrame.setEnabled(false);
        }
        miMsgImportFrame.setEnabled(true);

        // Save config
        if (qzConfig.configSaveAfterChange) {
          try {
            qzConfig.save();
          }
          catch (Exception ex) {
            qzMsg.consoleMsg("exception", ex.getMessage());
          }
        }
      }

      //=================================================================================
      // Play back message frame
      if (action.equals("_qz_:queue_message_play_frame")) {
        // Put test message = false
        new QZMessageFrame(frame, true, false, qzConfig, qzMsg, qzUtil);
      }

      //=================================================================================
      // Put test message
      if (action.equals("_qz_:queue_message_put_test")) {
        // Put test message = true
        new QZMessageFrame(frame, true, true, qzConfig, qzMsg, qzUtil);
      }

      //=================================================================================
      // Apply message template
      if (action.startsWith("_qz_:message_apply_template")) {
        QZMessage m = qzUtil.getSelectedMsg();
        String tName = action.substring("_qz_:message_apply_template".length());
        // Template fields are cut from the body in order, each s[0] characters long. E.g. elements
        // of 5 and 3 over "ABCDEFGHIJ" give "ABCDE" and "FGH". An element that runs past the end
        // shows a notice instead, but len still advances, so every later field shows the notice
        // too.
        String data = m.bodyStr;
        qzConfig.appliedTemplateFields.clear();
        qzConfig.appliedTemplateLabels.clear();
        Vector v = (Vector) qzConfig.msgTemplates.get(tName);
        pData.removeAll();
        pDataTemplate = new JPanel();
        // One grid row per element: the label on the left and the editable field on the right.
        pDataTemplate.setLayout(new GridLayout(v.size(), 2));
        int len = 0;
        for (int i = 0; i < v.size(); i++) {
          // Each template element is "length%label". A non-numeric length throws
          // NumberFormatException, which the outer catch writes only to the debug log.
          String[] s = ((String) v.elementAt(i)).split("%");
          int elementLen = new Integer(s[0]).intValue();
          JLabel l = new JLabel();
          l.setFont(QZConfig.normalFontT);
          l.setIcon(infoIcon);
          l.setText("<html>" + s[1] + " - (<font color=blue>" + elementLen + "</font>)");
          l.setIconTextGap(10);
          pDataTemplate.add(l);
          JTextField tf = new JTextField(20);
          if (len + elementLen <= data.length()) {
            tf.setText(data.substring(len, len + elementLen));
          }
          else {
            tf.setText("(Data too short for this template!)");
          }
          tf.setEditable(true);
          tf.setCaretPosition(0);
          // Fields and labels are kept in element order. Both lists were cleared above, so they
          // only ever describe the template applied last.
          qzConfig.appliedTemplateFields.add(tf);
          qzConfig.appliedTemplateLabels.add(l);
          tf.setFont(QZConfig.normalFontT);
          pDataTemplate.add(tf);
          len += elementLen;
        }
        pDataTemplate2 = new JPanel(new BorderLayout());
        pDataTemplate2.add(pDataTemplate, BorderLayout.NORTH);
        JScrollPane sp = new JScrollPane(pDataTemplate2);
        pData.add(sp);
        pDataTemplate.addMouseListener(this);
        pDataTemplate2.addMouseListener(this);
        msgTabbedPane.setSelectedIndex(1);
        msgTabbedPane.setSelectedIndex(0);
        // A non-empty selectedMsgTemplate marks the data tab as showing a template. Show-as-hex
        // and template deletion test it.
        qzConfig.selectedMsgTemplate = tName;
      }

      //=================================================================================
      // Show as hex
      if (action.equals("_qz_:message_show_as_hex")) {

        // Restore converted hexadecimal data 
        if (lMsgData != null && lMsgDataStr != null) {
          lMsgData.setText(lMsgDataStr);
          lMsgDataStr = null;
        }
        if (lMsgRfh2 != null && lMsgRfh2Str != null) {
          lMsgRfh2.setText(lMsgRfh2Str);
          lMsgRfh2Str = null;
        }
        if (lMsgMP != null && lMsgMPStr != null) {
          lMsgMP.setText(lMsgMPStr);
          lMsgMPStr = null;
        }

        // A template view replaces pDataMain inside pData, so pDataMain is put back before either
        // view is shown. The template selection is then always cleared.
        if (!qzConfig.selectedMsgTemplate.equals("")) {
          pData.removeAll();
          pData.add(pDataMain);
        }
        qzConfig.selectedMsgTemplate = "";
        // Show-as-hex is a toggle. When the hex view is already on, this puts the ASCII pane back,
        // resets the menu item and returns without building a dump.
        if (qzConfig.selectedShowHex) {
          pDataMain.remove(spHexData);
          pDataMain.add(spData, BorderLayout.CENTER);
          // Selecting tab 1 and then tab 0 makes the message pane show the data tab again with the
          // swapped-in component.
          msgTabbedPane.setSelectedIndex(1);
          msgTabbedPane.setSelectedIndex(0);
          qzConfig.selectedShowHex = false;
          miMsgHexData.setText("Show as hexadecimal");
          miMsgHexData.setIcon(hexIcon);
          return;
        }
        QZMessage m = qzUtil.getSelectedMsg();
        // Hex dump layout: each line starts with an eight-digit offset, then 24 bytes in hex with
        // a '-' after the 8th and 16th, then " : " and the printable text in brackets. The offset
        // counts bytes in decimal, not hex, so the second line starts "00000024".
        String hData = "00000000 ";
        String cStr = "";
        String sData = "[";
        pDataMain.remove(spData);
        pDataHex = new JPanel();
        pDataHex.setLayout(new GridLayout(1, 1));
        taDataHex = new JTextArea();
        taDataHex.setFont(QZConfig.normalFontM);
        pDataHex.add(taDataHex);
        int i;
        // Each byte is converted on its own. sData takes the character at the same index of
        // bodyStr, so bodyStr must hold at least one character per body byte; otherwise substring
        // throws and the outer catch ends the action.
        for (i = 0; i < m.body.length; i++) {
          byte[] b = new byte[1];
          b[0] = m.body[i];
          String s = QZUtil.toHexString(b);
          hData += s;
          // Masking turns the signed byte into 0..255, so -1 becomes 255. Control codes below 32,
          // 127 and 255 are shown as '.'.
          int c = b[0] & 0xFF;
          if (c < 32 || c == 127 || c == 255) {
            sData += ".";
          }
          else {
            sData += m.bodyStr.substring(i, i + 1);
          }
          // The 24th byte closes the line and starts the next offset; e.g. i = 23 writes " :
          // [...]" and then "00000024 ". A body whose length is a multiple of 24 therefore ends
          // with a bare offset and gets no padding.
          if ((i + 1) % 24 == 0) {
            cStr = "" + (i + 1);
            while (cStr.length() < 8) {
              cStr = "0" + cStr;
            }
            // An offset longer than eight digits, i.e. past 99,999,999 bytes, is shown as
            // "--------" so the column keeps its width.
            if (cStr.length() > 8) {
              cStr = "--------";
            }
            hData = hData + " : " + sData + "]\n" + cStr + " ";
            sData = "[";
            continue;
          }
          // No dash is added after the 24th byte, because the continue above has already ended
          // that line.
          if ((i + 1) % 8 == 0) {
            hData += "-";
          }
        }
        // Pads the last partial line so its text column lines up: two spaces per missing hex byte,
        // one space per missing character, and dashes at the same 8 and 16 boundaries. E.g. a
        // 5-byte body gets 19 padded slots. An empty body leaves only "00000000 ".
        if (!sData.equals("[")) {
          while (true) {
            hData += "  ";
            sData += " ";
            if ((i + 1) % 24 == 0) {
              break;
            }
            if ((i + 1) % 8 == 0) {
              hData += "-";
            }
            i++;
          }
          hData = hData + " : " + sData + "]";
        }
        taDataHex.setText(hData);
        taDataHex.setEditable(false);
        pDataTemplate2 = new JPanel(new BorderLayout());
        pDataTemplate2.add(pDataHex, BorderLayout.NORTH);
        spHexData = new JScrollPane(pDataTemplate2);
        pDataMain.add(spHexData, BorderLayout.CENTER);
        taDataHex.addMouseListener(this);
        taDataHex.setCaretPosition(0);
        pDataTemplate2.addMouseListener(this);
        msgTabbedPane.setSelectedIndex(1);
        msgTabbedPane.setSelectedIndex(0);
        miMsgHexData.setText("Show as ASCII");
        miMsgHexData.setIcon(dataIcon);
        qzConfig.selectedShowHex = true;
      }

      //=================================================================================
      // Convert selected hex text to character
      if (action.equals("_qz_:message_convert_hex")) {
        if (epData.getSelectedText() != null) {
          String hexBit = epData.getSelectedText();
          // Puts the decoded text in place of the selected hex and selects it; new String uses the
          // platform default charset. Text that is not valid hex throws, and the exception is
          // ignored, leaving the pane unchanged.
          String firstBit = epData.getText().substring(0, epData.getSelectionStart());
          String lastBit = epData.getText().substring(epData.getSelectionEnd());
          try {
            byte[] b = QZUtil.toByteArray(hexBit);
            hexBit = new String(b);
            epData.setText(firstBit + hexBit + lastBit);
            epData.setCaretPosition(0);
            epData.setSelectionStart(firstBit.length());
            epData.setSelectionEnd(firstBit.length() + hexBit.length());
            // Body text is converted
            if (lMsgData != null) {
              if (lMsgDataStr != null) {
                lMsgData.setText(lMsgDataStr);
              }
              lMsgDataStr = null;
            }
          }
          catch (Exception ex) {
          }
        }
      }

      //=================================================================================
      // Highlight full search string
      if (action.equals("_qz_:message_highlight_search")) {
        QZMessage m = qzUtil.getSelectedMsg();
        // The menu text doubles as the on/off state of highlighting.
        if (!miMsgHighlightSearch.getText().equals("Don't highlight search")) {
          miMsgHighlightSearch.setText("Don't highlight search");
          String s = epData.getText();
          String s1 = (String) cbFullSearch.getEditor().getItem();
          // Every match is highlighted, overlapping ones too, since i moves by one: "aa" in "aaa"
          // marks 0-2 and 1-3.
          for (int i = 0; i <= s.length() - s1.length(); i++) {
            try {
              if (s.substring(i, i + s1.length()).equals(s1)) {
                epData.getHighlighter().addHighlight(i, i + s1.length(), DefaultHighlighter.DefaultPainter);
              }
            }
            catch (Exception x) {
            }
          }
        }
        else {
          miMsgHighlightSearch.setText("Highlight search");
          // Switching highlighting off reloads the body text, XML-formatted when that option is
          // on, and moves the caret to the start.
          if (qzConfig.msgFormatXml) {
            epData.setText(qzUtil.formatXmlStr(m.bodyStr));
          }
          else {
            epData.setText(m.bodyStr);
          }
          epData.setCaretPosition(0);
        }
      }

      //=================================================================================
      // Message frame export
      if (action.equals("_qz_:message_export_frame")) {
        String fName = "";
        String[] s = new String[qzConfig.msgFrames.size()];
        Enumeration ek = qzConfig.msgFrames.keys();
        int i = 0;
        while (ek.hasMoreElements()) {
          s[i] = (String) ek.nextElement();
          i++;
        }
        fName = (String) JOptionPane.showInputDialog(frame, qzMsg.getMsg("export", "message frame"), qzMsg.getMsg("qzExport", "Message Frame"),
            JOptionPane.PLAIN_MESSAGE,  frameIcon, s, s[0]);
        if (fName == null) {
          return;
        }
        if (qzConfig.msgFrames.containsKey(fName)) {
          Properties config = new Properties();
          Hashtable h = (Hashtable) qzConfig.msgFrames.get(fName);
          Enumeration ek1 = h.keys();
          Enumeration ev1 = h.elements();
          while (ek1.hasMoreElements()) {
            String keyStr1 = (String) ek1.nextElement();
            // Each frame field is exported as "MsgFrame_<frame>%<field>".
            config.setProperty("MsgFrame_" + fName + "%" + keyStr1, (String) ev1.nextElement());
          }
          String dir = qzUtil.getExportDir(this);
          if (dir == null) {
            return;
          }
          FileOutputStream os = null;
          SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd' 'HH-mm-ss");
          String timestampStr = sd.format(new Date());
          String fFileName = dir + File.separator + fName + "_Message_Frame_" + timestampStr + ".qz";
          File f = new File(fFileName);
          if (f.exists()) {
            int n = JOptionPane.showOptionDialog(this, qzMsg.getMsg("overwriteFileQuestion", fFileName), qzMsg.getMsg("qzObjectExists"),
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, questionIcon, QZConfig.qOptions, QZConfig.qOptions[1]);
            if (n == JOptionPane.NO_OPTION) {
              return;
            }
          }
          try {
            os = new FileOutputStream(fFileName);
            config.store(os, null);
            os.close();
          }
          catch (Exception ex) {
            qzMsg.log("exportError", "message frame", fName, ex.getMessage(), qzConfig.log);
            return;
          }
          qzMsg.log("exportOk", "message frame", fName, qzConfig.log);
        }
      }

      //=================================================================================
      // Message frame import
      if (action.equals("_qz_:message_import_frame")) {
        setCursor(wait);
        qzUtil.importMessageFrame(this);
        if (qzConfig.msgFrames.size() > 0) {
          miMsgExportFrame.setEnabled(true);
          miMsgDeleteFrame.setEnabled(true);
        }
        if (qzConfig.msgFrames.size() == 20) {
          miMsgImportFrame.setEnabled(false);
        }

        // Save config
        if (qzConfig.configSaveAfterChange) {
          try {
            qzConfig.save();
          }
          catch (Exception ex) {
            qzMsg.consoleMsg("exception", ex.getMessage());
          }
        }
      }

      //=================================================================================
      // Remove message template
      if (action.startsWith("_qz_:message_remove_template")) {
        refreshMQMDPanel(false);
      }

      //=================================================================================
      // Queue redirect
      if (action.equals("_qz_:queue_redirect")) {
        QRedirectDialog q = new QRedirectDialog(frame, true);
        // Only a confirmed redirect with a target is stored. The source key has the "qmId%queue"
        // form that cancel rebuilds from the selected queue manager and queue name. Spaces replace
        // '%' only in the log text.
        if (q.okPressed && !q.toQueue.equals("")) {
          qzConfig.qRedirect.put(q.fromQueue, q.toQueue);
          miQCancelAllRedirect.setEnabled(true);
          RedirectThread rt = new RedirectThread(q.fromQueue, q.toQueue, q.fromQm, q.toQm);
          rt.start();
          qzMsg.log("queueRedirected", q.fromQueue.replace('%', ' '), q.toQueue.replace('%', ' '), 1);
          // Update queue advice display
          qzUtil.getSelectedQ().advice = "</font><font color=blue>Redirected to " + q.toQueue.replace('%', ' ');
        }
      }

      //=================================================================================
      // Queue - cancel redirect
      if (action.equals("_qz_:queue_cancel_redirect")) {
        qzConfig.qRedirect.remove(qzUtil.getSelectedQM().id + "%" + qzConfig.selectedQName);
        if (qzConfig.qRedirect.isEmpty()) {
          miQCancelAllRedirect.setEnabled(false);
        }
        qzMsg.log("queueCancelRedirect", qzUtil.getSelectedQM().id + " " + qzConfig.selectedQName, 1);
      }

      //=================================================================================
      // Queue - cancel all redirect
      if (action.equals("_qz_:queue_cancel_all_redirect")) {
        qzConfig.qRedirect.clear();
        miQCancelAllRedirect.setEnabled(false);
        qzMsg.log("queueCancelAllRedirect", 1);
      }

      //=================================================================================
      // Move queue
      if (action.startsWith("_qz_:queue_move")) {
        setCursor(wait);
        // The target folder is whatever follows the "_qz_:queue_move" prefix in the command.
        String targetFolder = action.substring("_qz_:queue_move".length());
        String sourceFolder = qzConfig.selectedFolder;

        JTable st = (JTable) qzConfig.folderTableRef.get(qzConfig.selectedFolder);

        int i;
        // A target that is not among the tabs leaves i at the tab count. Selecting that index
        // throws before any queue is moved.
        for (i = 0; i < topFoldTabbedPane.getTabCount(); i++) {
          if (topFoldTabbedPane.getTitleAt(i).equals(targetFolder)) {
            break;
          }
        }

        int[] rows = st.getSelectedRows();
        topFoldTabbedPane.setSelectedIndex(i);
        int[] mRows = new int[rows.length];

        QZQueueManager qm = null;
        for (i = 0; i < rows.length; i++) {
          mRows[i] = st.convertRowIndexToModel(rows[i]);
        }

        QTableModel tm = (QTableModel) st.getModel();
        Arrays.sort(mRows);
        for (i = mRows.length - 1; i >= 0; i--) {
          String qName = (String) tm.getValueAt(mRows[i], 0);
          qName = qName.substring(qzConfig.qNameCellColour.length()).trim();
          String qType = (String) tm.getValueAt(mRows[i], 1);
          qType = qType.substring(qzConfig.qTypeCellColour.length()).trim();
          qm = qzUtil.getSelectedQM();
          QZFolder sf = (QZFolder) qm.folders.get(sourceFolder);
          QZFolder tf = (QZFolder) qm.folders.get(targetFolder);

          // Create folder if it does not exist
          if (tf == null) {
            tf = new QZFolder(targetFolder);
            qm.folders.put(targetFolder, tf);
          }

          QZQueue q = (QZQueue) sf.queues.get(qName + "%" + qType);

          // Remove queue from source folder
          Vector v = null;
          // Reserved folders keep no user list. The target list always gets the three-part
          // "name%qmId%type" form.
          if (!qzConfig.reservedFoldersV.contains(sourceFolder)) {
            v = (Vector) qzConfig.userFolderQueues.get(sourceFolder);
            v.remove(qName + "%" + qm.id);
            v.remove(qName + "%" + qm.id + "%" + q.qType);
            qzConfig.userFolderQueues.put(sourceFolder, v);
          }

          // Add queue to target folder
          v = (Vector) qzConfig.userFolderQueues.get(targetFolder);
          if (v == null) {
            v = new Vector();
          }
          v.add(qName + "%" + qm.id + "%" + q.qType);
          qzConfig.userFolderQueues.put(targetFolder, v);

          // Move queue in object model
          sf.queues.remove(qName + "%" + qType);
          tf.queues.put(qName + "%" + qType, q);

          // Move virtual queue configuration
          if (q.vQueue) {
            String[] s = ((String) qzConfig.vQueues.get(qName)).split("%");
            qzConfig.vQueues.put(qName, targetFolder + "%" + s[1]);
          }
        }
        // qm is set only inside the loop, so an empty selection skips the rebuild.
        if (qm != null) {
          setCursor(wait);
          refreshQueueList(true);
        }

        // Save config
        if (qzConfig.configSaveAfterChange) {
          try {
            qzConfig.save();
          }
          catch (Exception ex) {
            qzMsg.consoleMsg("exception", ex.getMessage());
          }
        }
      }

      //=================================================================================
      // Remove queue
      if (action.startsWith("_qz_:queue_remove")) {
        setCursor(wait);
        String sourceFolder = qzConfig.selectedFolder;
        QZFolder sf = null;
        JTable st = (JTable) qzConfig.folderTableRef.get(sourceFolder);
        int[] rows = st.getSelectedRows();

        int[] mRows = new int[rows.length];

        QZQueueManager qm = null;
        for (int i = 0; i < rows.length; i++) {
          mRows[i] = st.convertRowIndexToModel(rows[i]);
        }

        QTableModel tm = (QTableModel) st.getModel();
        Arrays.sort(mRows);
        for (int i = mRows.length - 1; i >= 0; i--) {
          String qName = (String) tm.getValueAt(mRows[i], 0);
          qName = qName.substring(qzConfig.qNameCellColour.length()).trim();
          qm = qzUtil.getSelectedQM();
          sf = (QZFolder) qm.folders.get(sourceFolder);
          String qType = (String) tm.getValueAt(mRows[i], 1);
          qType = qType.substring(qzConfig.qTypeCellColour.length()).trim();

          // A virtual queue goes only when its directory is empty. Otherwise an error is shown and
          // the loop carries on with the next row.
          if (qType.equals("Virtual")) {

            File fi = new File("." + File.separator + "Virtual Queues" + File.separator + qName);
            if (fi.list().length != 0) {
              JOptionPane.showMessageDialog(frame, "<html>You must clear all messages from Virtual Queue<br><i>" +
                  qName + "</i> before it can be removed!",
                  "Remove Virtual Queue Error", JOptionPane.ERROR_MESSAGE, errorIcon);
            }
            else {
              qzConfig.vQueues.remove(qName);

              // Update QM object
              sf.queues.remove(qName + "%" + qType);

              if (fi.exists()) {
                try {
                  fi.delete();
                }
                catch (Exception ignore) {
                }
              }
            }
          }
          else {
            // Remove queue from user folder
            Vector v = null;
            // In a reserved folder, a non-virtual queue stays where it is.
            if (!qzConfig.reservedFoldersV.contains(sourceFolder)) {
              QZQueue q = (QZQueue) sf.queues.get(qName + "%" + qType);
              v = (Vector) qzConfig.userFolderQueues.get(sourceFolder);
              v.remove(qName + "%" + qm.id);
              v.remove(qName + "%" + qm.id + "%" + q.qType);
              qzConfig.userFolderQueues.put(sourceFolder, v);

              // A non-virtual queue leaving a user folder goes back to a reserved folder: index 0
              // for Local, 1 for Remote, 3 for other types. A name starting "SYSTEM." goes to
              // index 2, which wins over the type.
              String folder = QZConfig.reservedFolders[3];
              if (q.qType.equals("Remote")) {
                folder = QZConfig.reservedFolders[1];
              }
              if (q.qType.equals("Local")) {
                folder = QZConfig.reservedFolders[0];
              }
              if (q.name.startsWith("SYSTEM.")) {
                folder = QZConfig.reservedFolders[2];
              }
              sf = (QZFolder) qm.folders.get(folder);
              sf.queues.put(q.name + "%" + q.qType, q);
              sf = (QZFolder) qm.folders.get(sourceFolder);
              sf.queues.remove(q.name + "%" + q.qType);
            }
          }
        }
        if (qm != null) {
          setCursor(wait);
          refreshQueueList(true);
        }

        // Save config
        if (qzConfig.configSaveAfterChange) {
          try {
            qzConfig.save();
          }
          catch (Exception ex) {
            qzMsg.consoleMsg("exception", ex.getMessage());
          }
        }
      }

      //=================================================================================
      // Delete queue folder
      if (action.startsWith("_qz_:queue_folder_delete")) {

        String sourceFolder = qzConfig.selectedFolder;
        // A folder that still holds a virtual queue cannot be deleted; vQueues values start with
        // the folder name.
        Enumeration ev = qzConfig.vQueues.elements();
        while (ev.hasMoreElements()) {
          String[] s = ((String) ev.nextElement()).split("%");
          if (s[0].equals(sourceFolder)) {
            JOptionPane.showMessageDialog(frame, "Folder contains a Virtual Queue - please move or remove\nall Virtual Queues in a Folder before deleting it!",
                "Folder deletion error", JOptionPane.ERROR_MESSAGE, stopIcon);
            return;
          }
        }

        int n = JOptionPane.showOptionDialog(this, qzMsg.getMsg("deleteFolderQuestion", sourceFolder), qzMsg.getMsg("qzDelete", "Folder"),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, questionIcon, QZConfig.qOptions, QZConfig.qOptions[1]);
        if (n != JOptionPane.NO_OPTION) {
          qzConfig.userFolders.remove(sourceFolder);
          qzConfig.userFolderQueues.remove(sourceFolder);
          qzConfig.folderOrder.remove(sourceFolder);
          // Both folder panes lose the tab at the same index, so top and bottom tabs stay paired.
          topFoldTabbedPane.setSelectedIndex(qzConfig.selectedFolderIndex - 1);
          topFoldTabbedPane.remove(qzConfig.selectedFolderIndex + 1);
          botFoldTabbedPane.remove(qzConfig.selectedFolderIndex + 1);
        }

        // Save config
        if (qzConfig.configSaveAfterChange) {
          try {
            qzConfig.save();
          }
          catch (Exception ex) {
            qzMsg.consoleMsg("exception", ex.getMessage());
          }
        }
      }

      //=================================================================================
      // Clear queue
      if (action.equals("_qz_:queue_clear")) {
        QZQueueManager qm = qzUtil.getSelectedQM();
        QZQueue q = qzUtil.getSelectedQ();
        int n = JOptionPane.showOptionDialog(this, qzMsg.getMsg("queueClearQuestion", q.name), qzMsg.getMsg("qzQueueClear"),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, questionIcon, QZConfig.qOptions, QZConfig.qOptions[1]);
        if (n == JOptionPane.NO_OPTION) {
          return;
        }
        setCursor(wait);
        boolean qClear = true;
        // Clearing a virtual queue deletes its message files one by one. A failure is recorded,
        // but the remaining files are still tried.
        if (q.vQueue) {
          File fi = new File("." + File.separator + "Virtual Queues" + File.separator + q.name);
          File[] f = fi.listFiles();
          for (int i = 0; i < f.length; i++) {
            if (!f[i].delete()) {
              qm.errorMsg = "Failed to delete all messages from Virtual Queue!";
              qClear = false;
            }
          }
        }
        else {
          qClear = qm.clearQueue(q.name);
        }
        if (!qClear) {
          qzMsg.log("queueClearError", qm.errorMsg, q.name, qzConfig.log);
        }
        else {
          if (qzConfig.msgClearCacheOnDelete) {
            refreshMsgs("_qz_:message_refresh", "", "");
          }
          qzMsg.log("queueClear", q.name, qm.id, qzConfig.log);
        }
      }

      //=================================================================================
      // Clear queue by message
      if (action.equals("_qz_:queue_clear_by_message")) {
        QZQueueManager qm = qzUtil.getSelectedQM();
        QZQueue q = qzUtil.getSelectedQ();
        int n = JOptionPane.showOptionDialog(this, qzMsg.getMsg("queueClearQuestion", q.name), qzMsg.getMsg("qzQueueClear"),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, questionIcon, QZConfig.qOptions, QZConfig.qOptions[1]);
        if (n == JOptionPane.NO_OPTION) {
          return;
        }
        setCursor(wait);
        ClearMsgsDialog cm = new ClearMsgsDialog(frame, true, qm, q);
        // A cancel, a background run or an empty result are all reported as a clear. Only a
        // non-empty result from a finished dialog is an error.
        if (cm.cancelled || cm.running || cm.result.equals("")) {
          if (cm.running) {
            qzMsg.log("backgroundProcess", "Message deletion", qzConfig.log);
          }
          else {
            if (qzConfig.msgClearCacheOnDelete) {
              refreshMsgs("_qz_:message_refresh", "", "");
            }
            qzMsg.log("queueClear", q.name, qm.id, qzConfig.log);
          }
        }
        else {
          qzMsg.log("messageDeleteError", "" + cm.result, "0x" + cm.msgIdStr, qzConfig.log);
        }
        // A dialog still running in the background is left open.
        if (!cm.running) {
          cm.dispose();
          cm = null;
        }
      }

      //=================================================================================
      // Queue refresh
      if (action.equals("_qz_:queue_refresh")) {

        // Tabs 0 and 1 are not queue manager groups, so there is nothing to refresh there.
        if (mainTabbedPane.getSelectedIndex() < 2) {
          return;
        }
        if (lastSelectedQMTable == null || lastSelectedQMTable.getSelectedRow() == -1) {
          return;
        }
        QZQueueManager qm = qzUtil.getSelectedQM();
        setCursor(wait);
        if (qm != null) {
          // After the queue list is read, the queue manager counts as unreachable if it has no
          // handle, is not connected or reports one of these three codes. In that case the
          // connected column is unticked and the folders emptied.
          qm.getQueueList(null);
          // Failed to connect
          if (qm.qm == null || !qm.qm.isConnected() ||
              qm.errorCode == 2009 ||
              qm.errorCode == 2059 ||
              qm.errorCode == 2162) {
            qzMsg.log("failed", qm.errorMsg, qzConfig.log);
            JTable qmt = (JTable) qzConfig.qmTableRef.get(qzConfig.selectedGroup);
            // Model column 5 is the connected flag; converting it to a view index keeps the write
            // correct if columns were reordered.
            qmt.setValueAt(Boolean.FALSE, qmt.getSelectedRow(), qmt.convertColumnIndexToView(5));
            clearQFolders();
          }
          // Connect success
          else {
            qm.getQueues(null);
            refreshQueueList(true);
          }
        }
      }

      //=================================================================================
      // Refresh channels
      if (action.equals("_qz_:queue_refresh_channels")) {
        if (mainTabbedPane.getSelectedIndex() < 2) {
          return;
        }
        if (lastSelectedQMTable == null || lastSelectedQMTable.getSelectedRow() == -1) {
          return;
        }
        QZQueueManager qm = qzUtil.getSelectedQM();
        setCursor(wait);
        if (qm != null) {
          qm.getChannels(null);
        }
      }

      //=================================================================================
      // Reset queue statistics
      if (action.equals("_qz_:queue_reset_stats")) {
        if (mainTabbedPane.getSelectedIndex() < 2) {
          return;
        }
        if (lastSelectedQMTable == null || lastSelectedQMTable.getSelectedRow() == -1) {
          return;
        }
        QZQueue q = qzUtil.getSelectedQ();
        setCursor(wait);
        if (q.resetQStats()) {
          QTableModel tm = (QTableModel) qzConfig.folderTableModelRef.get(qzConfig.selectedFolder);
          // Columns 10 to 12 are the get count, put count and depth high of the queue table
          // layout. lastSelectedQRow picks the row.
          tm.setValueAt(new Integer(q.getMsgCount), lastSelectedQRow, 10);
          tm.setValueAt(new Integer(q.putMsgCount), lastSelectedQRow, 11);
          tm.setValueAt(new Integer(q.qDepthHigh), lastSelectedQRow, 12);
        }
      }

      //=================================================================================
      // Clear copy messages
      if (action.equals("_qz_:queue_message_copy_clear")) {
        qzConfig.copiedMessages.clear();
      }

      //=================================================================================
      // Paste or move messages
      if (action.equals("_qz_:queue_message_paste") || action.equals("_qz_:queue_message_move") || action.equals("_qz_:queue_message_paste_track")) {
        setCursor(wait);
        boolean trackMsg = false;
        if (action.equals("_qz_:queue_message_paste_track")) {
          trackMsg = true;
          qzConfig.trackIds.clear();
          qzConfig.trackNames.clear();
        }
        QZQueueManager qm = qzUtil.getSelectedQM();
        QZQueue q = qzUtil.getSelectedQ();

        int totalToWrite = qzConfig.copiedMessages.size();
        String result = "";

        PasteMsgsDialog pm = new PasteMsgsDialog(frame, true, totalToWrite, q, trackMsg, action);
        // The dialog is modal. On return, pastedMsgs, result, cancelled and running describe the
        // outcome.
        int i = pm.pastedMsgs;
        result = pm.result;
        // A full count, a user cancel and a paste still running in the background all count as
        // success. Only a short count with neither flag is logged as an error.
        if (i == totalToWrite || pm.cancelled || pm.running) {
          // Multiple puts in background
          if (pm.running) {
            // A running dialog keeps working after this handler returns, so it is not disposed.
            if (action.equals("_qz_:queue_message_move")) {
              qzMsg.log("backgroundProcess", "Message move", qzConfig.log);
            }
            else {
              qzMsg.log("backgroundProcess", "Message paste", qzConfig.log);
            }
          }
          else { // Paste/move success
            if (action.equals("_qz_:queue_message_move")) {
              qzMsg.log("messageMove", "" + i, q.name, qm.id, qzConfig.log);
            }
            else {
              qzMsg.log("messagePaste", "" + i, q.name, qm.id, qzConfig.log);
            }

            // Update queue panel
            if (q.updateMsgAttributes(false)) {
              QTableModel tm = (QTableModel) qzConfig.folderTableModelRef.get(qzConfig.selectedFolder);
              JTable t = (JTable) qzConfig.folderTableRef.get(qzConfig.selectedFolder);
              int row = t.convertRowIndexToModel(t.getSelectedRow());
              tm.setValueAt(new Integer(q.msgCount), row, 3);
              tm.setValueAt(qzConfig.qAdviceCellColour + q.advice, row, 4);
              tm.setValueAt(new Integer(q.openInputCount), row, 5);
              tm.setValueAt(new Integer(q.openOutputCount), row, 6);
              tm.setValueAt(new Boolean(q.readInhibit), row, 7);
              tm.setValueAt(new Boolean(q.writeInhibit), row, 8);
              tm.setValueAt(new Integer(q.maxDepth), row, 13);
            }

            // Pop down paste dialog
            if (!pm.running) {
              pm.dispose();
              pm = null;
            }

            // Update message tracker
            if (trackMsg) {
              // Tracker columns 2 to 4 (message name, hit count, time) are reset on every SandPit
              // row before polling. The count is kept as text with two leading spaces, "  0", and
              // is read back with substring(2).
              SPTableModel sptm = qzConfig.spTableModelRef;
              for (i = 0; i < sptm.getRowCount(); i++) {
                sptm.setValueAt("", i, 2);
                sptm.setValueAt("  0", i, 3);
                sptm.setValueAt("", i, 4);
              }

              boolean trackedMsg = false;
              // Polls every connected SandPit queue for each tracked id once per second,
              // trackMsgWaitTime times. All of this runs inside this handler, so it returns only
              // after about trackMsgWaitTime seconds.
              for (i = 0; i < qzConfig.trackMsgWaitTime; i++) {

                Enumeration ek = qzConfig.spItems.keys();
                Enumeration ev = qzConfig.spItems.elements();
                while (ek.hasMoreElements()) {
                  // SandPit keys are "queue%qmId", so s[0] is the queue name and s[1] the queue
                  // manager id. keys() and elements() are read in step and rely on the table not
                  // changing meanwhile.
                  String[] s = ((String) ek.nextElement()).split("%");
                  Hashtable h = (Hashtable) ev.nextElement();
                  QZQueue tq = (QZQueue) h.get("QRef");
                  // Entries with no queue reference, or whose queue manager is not connected, are
                  // skipped.
                  if (tq == null || !tq.qm.isConnected) {
                    continue;
                  }
                  for (int ii = 0; ii < qzConfig.trackIds.size(); ii++) {
                    String tid = (String) qzConfig.trackIds.elementAt(ii);
                    String mName = (String) qzConfig.trackNames.elementAt(ii);
                    int iii,
                    hitCount = 0;
                    // Each pass that finds the message adds one to the matching row's count. A
                    // message that stays on a queue for three passes shows "  3".
                    if (tq.findMessage(tid)) {
                      for (iii = 0; iii < sptm.getRowCount(); iii++) {
                        String qName = String.valueOf(sptm.getValueAt(iii, 0)).substring(qzConfig.spQCellColour.length());
                        String qmId = String.valueOf(sptm.getValueAt(iii, 1)).substring(qzConfig.spQmCellColour.length());
                        if (qName.equals(s[0]) && qmId.equals(s[1])) {
                          String count = ((String) sptm.getValueAt(iii, 3)).substring(2);
                          hitCount = new Integer(count).intValue() + 1;
                          break;
                        }
                      }
                      // iii equals the row count when no SandPit row matches the key; nothing is
                      // written then.
                      if (iii < sptm.getRowCount()) {
                        sptm.setValueAt(mName, iii, 2);
                        sptm.setValueAt("  " + hitCount, iii, 3);
                        sptm.setValueAt(DateFormat.getDateTimeInstance().format(new Date()), iii, 4);
                        trackedMsg = true;
                      }
                    }
                    setCursor(wait);
                  }
                }
                Thread.sleep(1000);
              }
              // The SandPit tab (index 0) is brought forward only when at least one tracked
              // message was found.
              if (trackedMsg) {
                mainTabbedPane.setSelectedIndex(0);
              }
            }
          }
        }
        else {
          // Display error
          qzMsg.log("messagePasteError", "" + result, pm.msgIdStr, qzConfig.log);
          if (!pm.running) {
            pm.dispose();
            pm = null;
          }
        }
      }

      //=================================================================================
      // Clear SandPit
      if (action.equals("_qz_:sandpit_clear")) {
        int n = JOptionPane.showOptionDialog(this, qzMsg.getMsg("sandpitClearQuestion"), qzMsg.getMsg("qzSandpitClear"),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, questionIcon, QZConfig.qOptions, QZConfig.qOptions[1]);
        if (n == JOptionPane.NO_OPTION) {
          return;
        }
        // Rows and spItems are cleared together, so table rows and SandPit entries stay one to
        // one.
        qzConfig.spTableModelRef.removeAllRows();
        qzConfig.spItems.clear();
        mainTabbedPane.setSelectedIndex(0);

        // Save config
        if (qzConfig.configSaveAfterChange) {
          try {
            qzConfig.save();
          }
          catch (Exception ex) {
            qzMsg.consoleMsg("exception", ex.getMessage());
          }
        }
      }

      //=================================================================================
      // Delete message(s)
      if (action.equals("_qz_:message_delete")) {
        // The prompt counts the selected view rows, while the dialog receives model row indices.
        setCursor(wait);
        JTable t = (JTable) qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder);

        int[] rows = t.getSelectedRows();
        String result = "";
        if (qzConfig.msgPromptForDelete) {
          int n = JOptionPane.showOptionDialog(this, qzMsg.getMsg("msgDeleteQuestion", "" + rows.length), qzMsg.getMsg("qzDelete", "message(s)"),
              JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, questionIcon, QZConfig.qOptions, QZConfig.qOptions[1]);
          if (n == JOptionPane.NO_OPTION) {
            return;
          }
        }
        int[] mRows = new int[rows.length];

        QZQueueManager qm = qzUtil.getSelectedQM();
        for (int i = 0; i < rows.length; i++) {
          mRows[i] = t.convertRowIndexToModel(rows[i]);
        }

        QZQueue q = qzUtil.getSelectedQ();
        DeleteMsgsDialog dm = new DeleteMsgsDialog(frame, true, mRows, qm, q);
        int i = dm.deletedMsgs;
        result = dm.result;
        // As with paste: a full count, a cancel or a background run count as success.
        if (i == mRows.length || dm.cancelled || dm.running) {
          if (dm.running) {
            qzMsg.log("backgroundProcess", "Message deletion", qzConfig.log);
          }
          else {
            if (qzConfig.msgClearCacheOnDelete) {
              refreshMsgs("_qz_:message_refresh", "", "");
            }
            qzMsg.log("messageDelete", "" + i, q.name, qm.id, qzConfig.log);
          }
        }
        else {
          qzMsg.log("messageDeleteError", "" + result, "0x" + dm.msgIdStr, qzConfig.log);
        }
        if (!dm.running) {
          dm.dispose();
          dm = null;
        }
      }

      //=================================================================================
      // Search using a start date (calendar)
      if (action.equals("_qz_:message_calendar_search")) {
        QZQueueManager qm = qzUtil.getSelectedQM();
        QZQueue q = qzUtil.getSelectedQ();
        if (qm == null || q == null) {
          return;
        }

        JCalendar jc = new JCalendar(frame, "Select start date for search", true, true);
        jc.setVisible(true);

        // Start date selected
        if (jc.okPressed || jc.endDatePressed) {
          Date sd = jc.getDate();
          Date ed = null;
          Date sdd = null;
          Date edd = null;
          startDateStr = jc.dTime.getText();
          SimpleDateFormat d1 = new SimpleDateFormat("yyyy-MM-dd");
          SimpleDateFormat d2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          d1.setLenient(false);
          d2.setLenient(false);
          try {
            // The start is the picked day as yyyy-MM-dd plus the time typed in dTime, parsed as
            // "yyyy-MM-dd HH:mm:ss". Non-lenient parsing rejects a time without seconds or with an
            // hour of 25 instead of rolling it over.
            startDateStr = d1.format(sd);
            startDateStr += " " + jc.dTime.getText();
            sdd = d2.parse(startDateStr);
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(frame, qzMsg.getMsg("invalidSearchTime", startDateStr), qzMsg.getMsg("qzInvalidDate"), JOptionPane.ERROR_MESSAGE, stopIcon);
            return;
          }

          // Wants end date
          if (jc.endDatePressed) {
            jc = new JCalendar(frame, "Select end date for search", false, true);
            jc.setVisible(true);
            if (!jc.okPressed) {
              return;
            }
            ed = jc.getDate();
            try {
              endDateStr = d1.format(ed);
              endDateStr += " " + jc.dTime.getText();
              edd = d2.parse(endDateStr);
            }
            catch (Exception ex) {
              JOptionPane.showMessageDialog(frame, qzMsg.getMsg("invalidSearchTime", endDateStr), qzMsg.getMsg("qzInvalidDate"), JOptionPane.ERROR_MESSAGE, stopIcon);
              return;
            }
          }

          // Start date must be before end date!
          if (edd != null && edd.before(sdd)) {
            JOptionPane.showMessageDialog(frame, qzMsg.getMsg("endDateBeforeStart", endDateStr), qzMsg.getMsg("qzInvalidDate"), JOptionPane.ERROR_MESSAGE, stopIcon);
            return;
          }

          // Rewriting action hands over to the full-search block below, which passes startDateStr
          // and endDateStr to refreshMsgs. That block must stay after this one.
          action = "_qz_:message_full_search";
        }
      }

      //=================================================================================
      // Message refresh; Full Search
      if (action.equals("_qz_:message_refresh") || action.equals("_qz_:message_full_search")) {
        refreshMsgs(action, startDateStr, endDateStr);
      }

      //=================================================================================
      // Queue Shark
      if (action.equals("_qz_:queue_shark")) {
        // Set queue shark flag
        qzConfig.queueShark = true;
        // queueShark is set for this call only; the finally block clears it.
        refreshMsgs(action, startDateStr, endDateStr);
      }

      //=================================================================================
      // Copy message(s)
      if (action.equals("_qz_:message_copy") || action.equals("_qz_:message_copy_add")) {
        setCursor(wait);
        // A plain copy replaces the list, while copy_add appends. The stored entries are the same
        // objects held in q.messages.
        if (action.equals("_qz_:message_copy")) {
          qzConfig.copiedMessages.clear();
        }
        JTable t = (JTable) qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder);
        int[] rows = t.getSelectedRows();
        int[] mRows = new int[rows.length];
        QZQueueManager qm = qzUtil.getSelectedQM();

        for (int i = 0; i < rows.length; i++) {
          mRows[i] = t.convertRowIndexToModel(rows[i]);
        }

        QZQueue q = qzUtil.getSelectedQ();
        for (int i = 0; i < mRows.length; i++) {
          qzConfig.copiedMessages.add(q.messages.elementAt(mRows[i]));
        }
        qzMsg.log("messageCopy", "" + mRows.length, q.name, qm.id, qzConfig.log);
      }

      //=================================================================================
      // Queue manager quick search
      if (action.equals("_qz_:queue_manager_quick_search") ||
          (action.equals("comboBoxEdited") && source == cbQmQuickSearch && ((String) cbQmQuickSearch.getEditor().getItem()).trim().equals(""))) {

        // The queue manager search applies only on group tabs.
        if (mainTabbedPane.getSelectedIndex() < 2) {
          return;
        }
        qzUtil.qmQuickSearch((JComboBox) source, true);
        bRefreshMsgs.setEnabled(false);
        lastSelectedQMTable = null;
      }

      //=================================================================================
      // Queue quick search
      if (action.equals("_qz_:queue_quick_search") ||
          (action.equals("comboBoxEdited") && (source == cbQQuickSearch) && ((String) cbQQuickSearch.getEditor().getItem()).trim().equals(""))) {

        qzUtil.qQuickSearch((JComboBox) source, true);
        // The refresh-messages button is enabled only when the current folder has a queue row
        // selected.
        if (((JTable) qzConfig.folderTableRef.get(qzConfig.selectedFolder)).getSelectedRow() == -1 ||
            ((JTable) qzConfig.folderTableRef.get(qzConfig.selectedFolder)).getRowCount() == 0) {
          bRefreshMsgs.setEnabled(false);
        }
        else {
          bRefreshMsgs.setEnabled(true);
        }
        lastSelectedQTable = null;
      }

      //=================================================================================
      // Message quick search - apply
      if (action.equals("_qz_:message_quick_search") ||
          (action.equals("comboBoxEdited") && (source == cbMsgQuickSearch) && ((String) cbMsgQuickSearch.getEditor().getItem()).trim().equals(""))) {

        qzUtil.msgQuickSearch((JComboBox) source, true, lMsgDisplayCount);
        if (!((String) cbMsgQuickSearch.getEditor().getItem()).trim().equals("")) {
          botFoldTabbedPane.setTitleAt(qzConfig.selectedFolderIndex, "<html>Messages <font color=red>(filtered)");
        }
        else {
          botFoldTabbedPane.setTitleAt(qzConfig.selectedFolderIndex, "Messages");
        }
      }

      //=================================================================================
      // Select message type filter from message type graph (combo box)
      if (action.equals("_qz_:message_type_filter") && !qzConfig.msgRefreshFlag) {
        String s = (String) cbMsgTypeCount.getSelectedItem();
        if (s != null) {
          // The message type follows the first "</font>" (7 characters), and a "..." ending left
          // by truncation is dropped. The filter becomes "(text in brackets).+(type)", shaped as a
          // regular expression.
          String sType = s.substring(s.indexOf("</font>") + 7);
          if (sType.endsWith("...")) {
            sType = sType.substring(0, sType.length() - 3);
          }
          s = "(" + s.substring(s.indexOf("[") + 1, s.indexOf("]")) + ").+" + "(" + sType + ")";
          cbMsgQuickSearch.getEditor().setItem(s);
          qzUtil.msgQuickSearch(cbMsgQuickSearch, false, lMsgDisplayCount);
          botFoldTabbedPane.setTitleAt(qzConfig.selectedFolderIndex, "<html>Messages <font color=red>(filtered)");
        }
      }

      //=================================================================================
      // Update message data
      if (action.equals("_qz_:message_update_data")) {
        // After the prompt count, updateMessage takes these flags in order: data, RFH2, message
        // properties, MQMD, remove RFH2, remove DLH, remove XMIT. Exactly one is set here.
        if (qzUtil.updateMessage(this, null, qzConfig.msgPromptForQUpdate, 0, true, false, false, false, false, false, false)) {
          if (qzConfig.updateMsgOnQueue) {
            refreshMsgs("_qz_:message_refresh", "", "");
          }
        }
      }

      //=================================================================================
      // Update message RFH2
      if (action.equals("_qz_:message_update_rfh2")) {
        if (qzUtil.updateMessage(this, null, qzConfig.msgPromptForQUpdate, 0, false, true, false, false, false, false, false)) {
          if (qzConfig.updateMsgOnQueue) {
            refreshMsgs("_qz_:message_refresh", "", "");
          }
        }
      }

      //=================================================================================
      // Update message MP
      if (action.equals("_qz_:message_update_mp")) {
        if (qzUtil.updateMessage(this, null, qzConfig.msgPromptForQUpdate, 0, false, false, true, false, false, false, false)) {
          if (qzConfig.updateMsgOnQueue) {
            refreshMsgs("_qz_:message_refresh", "", "");
          }
        }
      }

      //=================================================================================
      // Update message MQMD
      if (action.equals("_qz_:message_update_mqmd")) {
        if (qzUtil.updateMessage(this, null, qzConfig.msgPromptForQUpdate, 0, false, false, false, true, false, false, false)) {
          if (qzConfig.updateMsgOnQueue) {
            refreshMsgs("_qz_:message_refresh", "", "");
          }
        }
      }

      //=================================================================================
      // Update all
      if (action.equals("_qz_:message_update_all")) {
        boolean data = false;
        boolean rfh2 = false;
        boolean mqmd = false;
        boolean mp = false;
        // Update all sends each part whose own update menu item is enabled.
        if (miMsgUpdateData.isEnabled()) {
          data = true;
        }
        if (miMsgUpdateRfh2.isEnabled()) {
          rfh2 = true;
        }
        if (miMsgUpdateMqmd.isEnabled()) {
          mqmd = true;
        }
        if (miMsgUpdateMP.isEnabled()) {
          mp = true;
        }
        if (qzUtil.updateMessage(this, null, qzConfig.msgPromptForQUpdate, 0, data, rfh2, mp, mqmd, false, false, false)) {
          if (qzConfig.updateMsgOnQueue) {
            refreshMsgs("_qz_:message_refresh", "", "");
          }
        }
      }

      //=================================================================================
      // Remove all RFH2s / DL Headers / XMIT Headers
      if (action.equals("_qz_:message_remove_rfh2") || action.equals("_qz_:message_remove_dlh") || action.equals("_qz_:message_remove_xmit")) {
        setCursor(wait);
        boolean msgsUpdated = false;
        boolean b = qzConfig.msgPromptForQUpdate;
        JTable t = (JTable) qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder);
        int[] rows = t.getSelectedRows();

        int[] mRows = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
          mRows[i] = t.convertRowIndexToModel(rows[i]);
        }

        QZQueue q = qzUtil.getSelectedQ();
        // Only the first message gets the prompt setting and the selection count; later calls pass
        // false and 0.
        qzConfig.multipleMsgOnQUpdate = true;
        int promptIndicator = mRows.length;

        for (int i = 0; i < mRows.length; i++) {
          QZMessage m = (QZMessage) q.messages.elementAt(mRows[i]);
          if (action.equals("_qz_:message_remove_rfh2")) {
            if (qzUtil.updateMessage(this, m, b, promptIndicator, false, false, false, false, true, false, false)) {
              msgsUpdated = true;
            }
          }
          if (action.equals("_qz_:message_remove_dlh")) {
            if (qzUtil.updateMessage(this, m, b, promptIndicator, false, false, false, false, false, true, false)) {
              msgsUpdated = true;
            }
          }
          if (action.equals("_qz_:message_remove_xmit")) {
            if (qzUtil.updateMessage(this, m, b, promptIndicator, false, false, false, false, false, false, true)) {
              msgsUpdated = true;
            }
          }
          // Only the first update is prompted for
          b = false;
          promptIndicator = 0;

          // Stop if the first message was not updated
          if (!msgsUpdated && i == 0) {
            break;
          }
        }

        // Refresh messages
        if (msgsUpdated) {
          if (qzConfig.updateMsgOnQueue) {
            refreshMsgs("_qz_:message_refresh", "", "");
          }
        }
      }

      //=================================================================================
      // Add new QueueZee UUID
      if (action.equals("_qz_:message_rfh2_add_uuid")) {
        // Appends a new element with a fresh id in hex to the end of the RFH2 text.
        epRfh2.setText(epRfh2.getText().trim() + "\n<QueueZeeUuid>" + QZUtil.toHexString(QZUtil.getNewMsgId()) + "</QueueZeeUuid>");
      }

      //=================================================================================
      // Export message(s)
      if (action.equals("_qz_:message_export")) {
        QZQueueManager qm = qzUtil.getSelectedQM();
        QZQueue q = qzUtil.getSelectedQ();
        setCursor(wait);
        int exportedCount = qzUtil.exportMessages(this);
        qzMsg.log("messageExport", "" + exportedCount, q.name, qm.id, qzConfig.log);
      }

      //=================================================================================
      // Import message(s)
      if (action.equals("_qz_:queue_import_messages")) {
        QZQueueManager qm = qzUtil.getSelectedQM();
        QZQueue q = qzUtil.getSelectedQ();
        setCursor(wait);
        int importedCount = qzUtil.importMessages(this);
        // importMessages returns -1 on failure.
        if (importedCount > -1) {
          qzMsg.log("messageImport", "" + importedCount, q.name, qm.id, qzConfig.log);
        }
        else {
          qzMsg.log("messageImportError", q.name, qm.id, qzConfig.log);
        }
      }

      //=================================================================================
      // Clear queue manager quick search filter
      if (action.equals("_qz_:clear_qm_search_filter")) {
        cbQmQuickSearch.getEditor().setItem("");
        cbQmQuickSearch.setSelectedIndex(-1);
        bRefreshMsgs.setEnabled(false);
      }

      //=================================================================================
      // Clear search filters
      if (action.equals("_qz_:clear_search_filters")) {
        cbQQuickSearch.getEditor().setItem("");
        cbMsgQuickSearch.getEditor().setItem("");
        cbFullSearch.getEditor().setItem("");
        cbQQuickSearch.setSelectedIndex(-1);
        cbMsgQuickSearch.setSelectedIndex(-1);
        cbFullSearch.setSelectedIndex(-1);
        if (((JTable) qzConfig.folderTableRef.get(qzConfig.selectedFolder)).getSelectedRow() == -1 ||
            ((JTable) qzConfig.folderTableRef.get(qzConfig.selectedFolder)).getRowCount() == 0) {
          bRefreshMsgs.setEnabled(false);
        }
        else {
          bRefreshMsgs.setEnabled(true);
        }
        botFoldTabbedPane.setTitleAt(qzConfig.selectedFolderIndex, "Messages");
        if (qzConfig.msgRefreshOnFullSearchClear) {
          refreshMsgs("_qz_:message_refresh", "", "");
        }
      }

      //=================================================================================
      // Copy messages to clipboard
      if (action.equals("_qz_:message_clipboard")) {
        setCursor(wait);
        StringBuffer copyStr = new StringBuffer("");
        for (int i = 0; i < qzConfig.copiedMessages.size(); i++) {
          String s = "";
          QZMessage m = (QZMessage) qzConfig.copiedMessages.elementAt(i);
          if (qzConfig.clipboardAddSeparators) {
            s += "\n== [" + i + "]-Message Id: 0x" + m.msgIdStr + " (" + m.exportName + ") ====================\n\n";
          }
          // clipboardInfo decides the sections. XMIT and DLH appear only for "Complete message".
          // The MQMD appears for that or "Message Properties". The RFH2 appears for any choice
          // naming RFH2, when present. The body appears for any choice naming Body.
          if (qzConfig.clipboardInfo.equals("Complete message") && m.xmit != null) {
            if (qzConfig.clipboardAddSeparators) {
              s += "[XMIT Header]\n";
            }
            s += m.xmit.toString() + "\n";
          }
          if (qzConfig.clipboardInfo.equals("Complete message") && m.dlh != null) {
            if (qzConfig.clipboardAddSeparators) {
              s += "[DLH Header]\n";
            }
            s += m.dlh.toString() + "\n";
          }
          if (qzConfig.clipboardInfo.equals("Complete message") || qzConfig.clipboardInfo.equals("Message Properties")) {
            if (qzConfig.clipboardAddSeparators) {
              s += "[MQMD Header]\n";
            }
            s += m.mqmd.toString() + "\n";
          }
          if ((qzConfig.clipboardInfo.equals("Complete message") || qzConfig.clipboardInfo.equals("RFH2") ||
              qzConfig.clipboardInfo.equals("Body & RFH2") || qzConfig.clipboardInfo.equals("Body, MP & RFH2")) && m.rfh2 != null) {
            if (qzConfig.clipboardAddSeparators) {
              s += "[RFH2]\n";
            }
            s += qzUtil.formatXmlStr(m.allRfh2Folders) + "\n";
          }
          if (qzConfig.clipboardInfo.equals("Complete message") || qzConfig.clipboardInfo.equals("Body") ||
              qzConfig.clipboardInfo.equals("Body & RFH2") || qzConfig.clipboardInfo.equals("Body, MP & RFH2")) {
            if (qzConfig.clipboardAddSeparators) {
              s += "[Body]\n";
            }
            s += qzUtil.formatXmlStr(m.bodyStr) + "\n";
          }
          copyStr.append(s);
        }
        try {
          Clipboard cb = this.getToolkit().getSystemClipboard();
          cb.setContents(new StringSelection(copyStr.toString()), this);
        }
        catch (Exception ex) {
          qzMsg.log("clipboardCopyError", "" + ex.getMessage(), qzConfig.log);
          return;
        }
        qzMsg.log("clipboardCopy", "" + qzConfig.copiedMessages.size(), qzConfig.log);
      }

      //=================================================================================
      // Compare message fields - message body, RFH2s, message properties, MQMD
      if (action.equals("_qz_:message_compare")) {
        setCursor(wait);
        String bodyStr = "<html><font size=2>Message bodies are identical,";
        String rfh2Str = "RFH2s are identical,<br>";
        String mpStr = "Message Properties are identical and";
        String mqmdStr = "MQMDs are identical.";
        String infoStr = "";
        if (qzConfig.mqmdLooseCompare) {
          infoStr = "<br><br><font color=blue>NOTE: MQMD message id<br>and correlation id were not compared.";
        }

        QZMessage m = null;
        QZMessage m1;
        // Messages are compared in sequence, each against the one before it, so "identical" means
        // every adjacent pair matched. With fewer than two copied messages, every line reports
        // identical.
        for (int i = 0; i < qzConfig.copiedMessages.size(); i++) {
          if (m == null) {
            m = ((QZMessage) qzConfig.copiedMessages.elementAt(i));
            continue;
          }
          m1 = (QZMessage) qzConfig.copiedMessages.elementAt(i);
          if (!m1.bodyStr.equals(m.bodyStr)) {
            bodyStr = "<html><font size=2>Message bodies are <font color=red>NOT</font> identical,";
          }
          // A later message without an RFH2 empties the RFH2 line. A following pair with differing
          // RFH2s can set it to NOT identical again.
          if (!m1.allRfh2Folders.equals(m.allRfh2Folders) && m1.rfh2 != null) {
            rfh2Str = "RFH2s are <font color=red>NOT</font> identical,<br>";
          }
          else if (m1.rfh2 == null) {
            rfh2Str = "";
          }
          if (!m1.mqmd.mpXmlStr.equals(m.mqmd.mpXmlStr)) {
            mpStr = "Message Properties are <font color=red>NOT</font> identical and";
          }
          // The same mqmdLooseCompare flag selects the MQMD text form compared here and adds the
          // note in infoStr.
          if (!m1.mqmd.toString(qzConfig.mqmdLooseCompare).equals(m.mqmd.toString(qzConfig.mqmdLooseCompare))) {
            mqmdStr = "MQMDs are <font color=red>NOT</font> identical.";
          }
          m = m1;
        }

        JOptionPane.showMessageDialog(frame, bodyStr + "<br>" + rfh2Str + mpStr + "<br>" + mqmdStr + infoStr,
            "QueueZee ~ Message Compare", JOptionPane.INFORMATION_MESSAGE, infoIcon);
      }

      //=================================================================================
      // Message Comment
      if (action.equals("_qz_:message_add_comments")) {
        QZMessage m = qzUtil.getSelectedMsg();
        if (m == null) {
          return;
        }
        String c = (String) JOptionPane.showInputDialog(frame, qzMsg.getMsg("msgAddComments"), qzMsg.getMsg("qzComment", "Message"), JOptionPane.PLAIN_MESSAGE,
            addCommentsIcon, null, "");
        if (c == null || c.startsWith(" ") || c.equals("")) {
          return;
        }
        c = QZUtil.cleanString(c);
        // Comments are cut to 100 characters, and every selected message gets the same text.
        if (c.length() > 100) {
          c = c.substring(0, 100);
        }

        // Get selected message JTable and store comment
        JTable t = (JTable) qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder);
        int[] rows = t.getSelectedRows();
        int[] mRows = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
          mRows[i] = t.convertRowIndexToModel(rows[i]);
        }

        QZQueue q = qzUtil.getSelectedQ();
        for (int i = 0; i < mRows.length; i++) {
          m = (QZMessage) q.messages.elementAt(mRows[i]);
          // Keyed by message id, so a new comment on the same message replaces the old one.
          qzConfig.msgComments.put(m.msgIdStr, c);
        }

        miMsgDeleteComments.setEnabled(true);

        // Save config
        if (qzConfig.configSaveAfterChange) {
          try {
            qzConfig.save();
          }
          catch (Exception ex) {
            qzMsg.consoleMsg("exception", ex.getMessage());
          }
        }
      }

      //=================================================================================
      // Delete message comments
      if (action.equals("_qz_:message_delete_comments")) {

        // With no comments, s[0] would throw. The menu item is disabled once the last comment is
        // removed.
        String[] s = new String[qzConfig.msgComments.size()];
        String[] k = new String[qzConfig.msgComments.size()];
        Enumeration ek = qzConfig.msgComments.keys();
        Enumeration ev = qzConfig.msgComments.elements();
        // Values and keys are enumerated together, so s[i] and k[i] describe the same comment. The
        // bracketed index is the only link from the chosen text back to its key.
        int i = 0;
        while (ek.hasMoreElements()) {
          s[i] = (String) ev.nextElement() + " [" + i + "]";
          k[i] = (String) ek.nextElement();
          i++;
        }
        String comments = (String) JOptionPane.showInputDialog(frame, qzMsg.getMsg("deleteMsgComment"), qzMsg.getMsg("qzDelete", "Message comments"),
            JOptionPane.PLAIN_MESSAGE, addCommentsIcon, s, s[0]);
        if (comments == null) {
          return;
        }
        // Choices read "comment [i]". Using lastIndexOf means a comment that itself contains '['
        // still yields the index; e.g. "retry [x] [3]" gives "3", which selects k[3].
        int index = comments.lastIndexOf("[");
        comments = comments.substring(index + 1, comments.length() - 1);
        qzConfig.msgComments.remove(k[new Integer(comments).intValue()]);
        if (qzConfig.msgComments.size() == 0) {
          miMsgDeleteComments.setEnabled(false);
        }

        // Save config
        if (qzConfig.configSaveAfterChange) {
          try {
            qzConfig.save();
          }
          catch (Exception ex) {
            qzMsg.consoleMsg("exception", ex.getMessage());
          }
        }
      }

      //=================================================================================
      // Set all folder column sizes to size of folder currently displayed
      if (action.equals("_qz_:set_folder_size")) {
        // Copies the current folder's column widths to every other folder's queue and message
        // tables, so all folder tables must have the same column count.
        JTable qT = (JTable) qzConfig.folderTableRef.get(qzConfig.selectedFolder);
        JTable msgT = (JTable) qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder);
        for (int i = 0; i < topFoldTabbedPane.getTabCount(); i++) {
          if (i == topFoldTabbedPane.getSelectedIndex()) {
            continue;
          }
          String fName = topFoldTabbedPane.getTitleAt(i);
          JTable t = (JTable) qzConfig.folderTableRef.get(fName);
          for (int ii = 0; ii < t.getColumnCount(); ii++) {
            t.getColumnModel().getColumn(ii).setPreferredWidth(qT.getColumnModel().getColumn(ii).getWidth());
          }
          t = (JTable) qzConfig.msgFolderTableRef.get(fName);
          for (int ii = 0; ii < t.getColumnCount(); ii++) {
            t.getColumnModel().getColumn(ii).setPreferredWidth(msgT.getColumnModel().getColumn(ii).getWidth());
          }
        }
      }

      //=================================================================================
      // Maximum number of messages displayed - combo box
      if (action.equals("_qz_:max_messages")) {
        qzConfig.maxMessages = (String) cbMaxMessages.getSelectedItem();
      }

      //=================================================================================
      // Channel(s) - start, stop, reset
      if (action.equals("_qz_:channel_start") || action.equals("_qz_:channel_stop") || action.equals("_qz_:channel_reset")) {
        String cAction = "starting";
        if (action.equals("_qz_:channel_stop")) {
          cAction = "stopping";
        }
        if (action.equals("_qz_:channel_reset")) {
          cAction = "resetting";
        }

        // Column 0 is the channel name, converted to its view position. A channel row must be
        // selected, since the row index comes straight from getSelectedRow.
        int col = qzConfig.cTableRef.convertColumnIndexToView(0); // Name
        String cName = ((String) qzConfig.cTableRef.getValueAt(qzConfig.cTableRef.getSelectedRow(), col)).trim();
        int n = JOptionPane.showOptionDialog(this, qzMsg.getMsg("channelActionQuestion", cAction, cName), qzMsg.getMsg("qzChannelAction", cAction),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, questionIcon, QZConfig.qOptions, QZConfig.qOptions[1]);
        if (n == JOptionPane.NO_OPTION) {
          return;
        }
        QZQueueManager qm = qzUtil.getSelectedQM();
        if (qm != null) {
          setCursor(wait);
          String s = "No valid QueueZee action found!";
          if (action.equals("_qz_:channel_start")) {
            // QZChannel returns "ok" on success and an error text otherwise.
            s = QZChannel.startChannel(cName, qm.host, qm.port, qm.channel);
          }
          if (action.equals("_qz_:channel_stop")) {
            s = QZChannel.stopChannel(cName, qm.host, qm.port, qm.channel);
          }
          if (action.equals("_qz_:channel_reset")) {
            s = QZChannel.resetChannel(cName, qm.host, qm.port, qm.channel);
          }
          if (s.equals("ok")) {
            qzMsg.log("channelActionOk", cAction, cName, qzConfig.log);
          }
          else {
            qzMsg.log("channelActionError", cAction, cName, s, qzConfig.log);
            return;
          }
        }
      }
    }
    catch (Throwable tex) {
      // Every failure in this method ends here. It is wrapped as an Exception and written only to
      // the debug log; nothing is shown to the user.
      Exception ex = new Exception(tex);
      qzMsg.debug(qzConfig.debug, "QZMain." + methodName + ": Caught exception: " + ex.getMessage(), ex);
    }
    finally {
      setCursor(normal);
      qzConfig.movedQueueManager = null; // Indicator for queue manager move
      qzConfig.queueShark = false;
      if (qzConfig.perfLog) {
        qzMsg.perfLog("End - [" + action + "]", qzConfig.log);
      }
      qzMsg.debug(qzConfig.debug, "<<[Out] QZMain." + methodName);
    }
  }
}
