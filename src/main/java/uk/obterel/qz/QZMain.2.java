package uk.obterel.qz;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

public class QZMain extends JPanel
  implements WindowListener, ActionListener, MouseListener, MouseMotionListener, KeyListener,
  TableModelListener, ClipboardOwner, ChangeListener {

  private static Toolkit toolkit = Toolkit.getDefaultToolkit();
  public static String versionStr = "2.3";
  public static String versionDateStr = "16-06-2011";
  private static String titleStr = "QueueZee - © Kestrel Labs (Version " + versionStr + " ~ " + versionDateStr + ") ~ " +
                                   "Message Management (using " + "Websphere MQ classes for Java v7.0.1.0" + ")";
  private static SplashScreen ss = null;
  public static String logScreenMsg = "<font color=blue><b>QueueZee ~ </b></font>Copyright © 2008-2011, <b>Kestrel Labs</b> - v" +
                                      versionStr + " [" + versionDateStr + "]";

  public static ImageIcon dataIcon = QZMain.imageIcon("icons/data.gif");
  public static ImageIcon rfh2Icon = QZMain.imageIcon("icons/rfh2.gif");
  public static ImageIcon mqmdIcon = QZMain.imageIcon("icons/mqmd.gif");
  public static ImageIcon dlhIcon = QZMain.imageIcon("icons/dlh.gif");
  public static ImageIcon hexIcon = QZMain.imageIcon("icons/hex.gif");
  public static ImageIcon messagesIcon = QZMain.imageIcon("icons/messages.gif");
  public static ImageIcon sandpitIcon = QZMain.imageIcon("icons/sandpit.gif");
  public static ImageIcon trackIcon = QZMain.imageIcon("icons/track.gif");
  public static ImageIcon queueFolderIcon = QZMain.imageIcon("icons/queueFolder.gif");
  public static ImageIcon vQueueIcon = QZMain.imageIcon("icons/vQueue.gif");
  public static ImageIcon dormantIcon = QZMain.imageIcon("icons/dormant.gif");
  public static ImageIcon refreshIcon = QZMain.imageIcon("icons/refresh.gif");
  public static ImageIcon refreshMsgsIcon = QZMain.imageIcon("icons/refreshMsgs.gif");
  public static ImageIcon refreshSandpitIcon = QZMain.imageIcon("icons/refreshSandpit.gif");
  public static ImageIcon chainIcon = QZMain.imageIcon("icons/chain.gif");
  public static ImageIcon clearIcon = QZMain.imageIcon("icons/clear.gif");
  public static ImageIcon closeIcon = QZMain.imageIcon("icons/close.gif");
  public static ImageIcon removeIcon = QZMain.imageIcon("icons/remove.gif");
  public static ImageIcon searchIcon = QZMain.imageIcon("icons/search.gif");
  public static ImageIcon filterIcon = QZMain.imageIcon("icons/filter.gif");
  public static ImageIcon findIcon = QZMain.imageIcon("icons/find.gif");
  public static ImageIcon deleteIcon = QZMain.imageIcon("icons/delete.gif");
  public static ImageIcon copyIcon = QZMain.imageIcon("icons/copy.gif");
  public static ImageIcon updateIcon = QZMain.imageIcon("icons/update.gif");
  public static ImageIcon updateAllIcon = QZMain.imageIcon("icons/updateAll.gif");
  public static ImageIcon pasteIcon = QZMain.imageIcon("icons/paste.gif");
  public static ImageIcon channelsIcon = QZMain.imageIcon("icons/channels.gif");
  public static ImageIcon calendarIcon = QZMain.imageIcon("icons/calendar.jpg");
  public static ImageIcon moveSelectedIcon = QZMain.imageIcon("icons/moveSelected.gif");
  public static ImageIcon exportIcon = QZMain.imageIcon("icons/export.gif");
  public static ImageIcon importIcon = QZMain.imageIcon("icons/import.gif");
  public static ImageIcon templateIcon = QZMain.imageIcon("icons/template.gif");
  public static ImageIcon frameIcon = QZMain.imageIcon("icons/frame.gif");
  public static ImageIcon framePlayIcon = QZMain.imageIcon("icons/framePlay.gif");
  public static ImageIcon setFolderIcon = QZMain.imageIcon("icons/setFolder.gif");
  public static ImageIcon addCommentsIcon = QZMain.imageIcon("icons/addComments.gif");
  public static ImageIcon lockedIcon = QZMain.imageIcon("icons/locked.gif");
  public static ImageIcon noEntryIcon = QZMain.imageIcon("icons/noEntry.gif");
  public static ImageIcon errorIcon = QZMain.imageIcon("icons/error.gif");
  public static ImageIcon warningIcon = QZMain.imageIcon("icons/warning.gif");
  public static ImageIcon infoIcon = QZMain.imageIcon("icons/info.gif");
  public static ImageIcon questionIcon = QZMain.imageIcon("icons/question.gif");
  public static ImageIcon tickIcon = QZMain.imageIcon("icons/tick.gif");
  public static ImageIcon debugIcon = QZMain.imageIcon("icons/debug.gif");
  public static ImageIcon consoleIcon = QZMain.imageIcon("icons/console.gif");
  public static ImageIcon helpIcon = QZMain.imageIcon("icons/help.gif");
  public static ImageIcon clipboardIcon = QZMain.imageIcon("icons/clipboard.gif");
  public static ImageIcon greenIcon = QZMain.imageIcon("icons/green.gif");
  public static ImageIcon redIcon = QZMain.imageIcon("icons/red.gif");
  public static ImageIcon debugSelectorIcon = QZMain.imageIcon("icons/debugSelector.gif");
  public static ImageIcon titleIcon = QZMain.imageIcon("icons/title.jpg");

  public static Cursor help = null;

  public QZMain() {
    super(new BorderLayout());
    String methodName = "Constructor";
    boolean firstTime = false;
    String keyInfoStr = "";
    try {
      this.frame.addWindowListener(this);

      QZConfig.userId = System.getProperty("user.name").toLowerCase();
      QZConfig.hostName = InetAddress.getLocalHost().getHostName().toLowerCase();
      QZConfig.accessId = "_QZv2_" + QZUtil.toHexString(QZConfig.hostName.getBytes());

      this.qzConfig = new QZConfig();
      this.qzMsg = new QZMsg(this.qzConfig);
      this.qzXml = new QZXml(this.qzConfig, this.qzMsg);
      this.qzUtil = new QZUtil(this.qzConfig, this.qzMsg, this.qzXml);
      this.qzConfig.inStartup = true;

      qzMsg.debug(qzConfig.debug, "[In]>> QZMain.".concat(methodName));

      this.qzSecurity = new QZSecurity(this.qzConfig);

      if (this.qzConfig.configFileLoadError)
        throw new Exception("Corrupt or incomplete configuration file detected.");

      if (!this.qzConfig.configurationOK)
        firstTime = true;

      if ((QZConfig.clArgs != null) && (QZConfig.clArgs[0].equals("-xXx"))) {
        Preferences prefs = Preferences.userRoot().node("/co/uk/obterel/queuezee");
        prefs.put("qzak", "");
        prefs.put("tdak", "");
        this.qzConfig.qzak = "";
        this.qzConfig.tdak = "";
      }

      if ("Websphere MQ classes for Java v7.0.1.0".indexOf("Java v7") < 0) {
        JOptionPane.showMessageDialog(null,
                                      "<html>This version of QueueZee requires <font color=blue>Websphere MQ classes for Java v7</font>.<br><br>These could not be found - please retry with them in place or contact <font color=blue><i>Kestrel Labs</i></font>.",
                                      "QueueZee found: ".concat("Websphere MQ classes for Java v7.0.1.0"),
                                      JOptionPane.PLAIN_MESSAGE, warningIcon);
        System.exit(0);
      }

      if (this.qzConfig.qzak.equals(""))
        if (this.qzConfig.betaDone) {
          JOptionPane.showMessageDialog(null,
                                        "<html>The beta program is closed for this <font color=blue>QueueZee</font> release.<font size=2><br><br>(Please upgrade to a final release or contact <font color=blue><i>Kestrel Labs</i></font>)",
                                        QZConfig.userId + " on " + QZConfig.hostName, JOptionPane.PLAIN_MESSAGE, lockedIcon);
          System.exit(0);
      } else {
        JLabel label = new JLabel("QueueZee ~ Access key required:");
        JPasswordField jpf = new JPasswordField();
        JCheckBox cb = null;
        cb = new JCheckBox("<html>use QueueZee in <font color=red>browse only</font> mode");
        keyInfoStr = "QueueZee v".concat(versionStr).concat(" (").concat(versionDateStr).concat(") , access key information: ").concat(QZConfig.accessId.substring("_QZv2_".length()));
        JTextField jtk = new JTextField("");
        jtk.setFont(this.qzConfig.smallBoldFontT);
        jtk.setForeground(Color.RED);
        jtk.setText(keyInfoStr);
        jtk.setEditable(false);

        int i = JOptionPane.showConfirmDialog(null,
                                              new Object[] { label, jpf, jtk, cb },
                                              QZConfig.userId + " on " + QZConfig.hostName, JOptionPane.OK_CANCEL_OPTION,
                                              JOptionPane.PLAIN_MESSAGE, lockedIcon);

        String keyStr = "";
        if (jpf.getPassword() != null) {
          keyStr = new String(jpf.getPassword()).trim();
        }
        if (cb == null)
          cb = new JCheckBox();
        if ((i == 2) || ((keyStr.equals("")) && (!cb.isSelected())))
          System.exit(0);
        if ((cb != null) && (cb.isSelected()) && (keyStr.equals("")))
          keyStr = this.qzSecurity.encrypt("qz_bo:01".concat(QZConfig.accessId));
        boolean badKey = true;
        String keyErr = "BadKey";
        try {
          String s = this.qzSecurity.encrypt(keyStr);
          if ((s.equals("DYkjSSpihabKcqhrzG0FQwyFodaang==".substring(8))) || (keyStr.equals(this.qzSecurity.encrypt(QZConfig.accessId)))) {
            badKey = false;
          } else if (keyStr.equals(this.qzSecurity.encrypt("qz_bo:01".concat(QZConfig.accessId)))) {
            badKey = false;
            this.qzConfig.browseOnly = true;
            titleStr += " (Only BROWSE access allowed)";
            logScreenMsg += " (Only BROWSE access allowed)";
            this.frame.setTitle(titleStr);
          }

        }
        catch (Exception ex)
        {
          keyErr = ex.getMessage();
        }

        if (!badKey) {
          if (this.qzConfig.browseOnly)
            this.qzConfig.qzak = this.qzSecurity.encrypt("qz_bo:01".concat(QZConfig.accessId));
          else {
            this.qzConfig.qzak = this.qzSecurity.encrypt(QZConfig.accessId);
          }
          Preferences prefs = Preferences.userRoot().node("/co/uk/obterel/queuezee");
          prefs.put("qzak", this.qzConfig.qzak);
          badKey = false;
          this.qzConfig.trial = false;

        }
        else {
          try {
              String rk = "";
              try {
                  rk = this.qzSecurity.decrypt(keyStr);
              }
              catch (Exception ex)
              {
                keyErr = ex.getMessage();
                throw new Exception("BadKey");
              }
            this.qzConfig.qzak = keyStr;
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");

            if (rk.substring(10).equals(QZConfig.accessId)) {
              Date d1 = sd.parse(rk.substring(0, 10));
              Date d = new Date();
              String nd = sd.format(d);
              GregorianCalendar c = new GregorianCalendar();
              GregorianCalendar c1 = new GregorianCalendar();

              c.setTime(d1);
              c1.setTime(d);
              c.add(5, 30);

              if (c.after(c1)) {
                JOptionPane.showMessageDialog(this.frame,
                                              "<html>This version of QueueZee is a 30 day free trial!<br><font color=gray size=2>(This trial period was started on: </font><font color=blue size=2>" +
                                              rk.substring(0, 10) + "</font><font color=gray size=2>)",
                                              "QueueZee ~ Trial Version",
                                              JOptionPane.INFORMATION_MESSAGE, titleIcon);
                this.qzConfig.tdak = this.qzSecurity.encrypt(nd.concat(QZConfig.accessId));
                Preferences prefs = Preferences.userRoot().node("/co/uk/obterel/queuezee");
                prefs.put("tdak", this.qzConfig.tdak);
                prefs.put("qzak", this.qzConfig.qzak);
                badKey = false;
                this.qzConfig.trial = true;
                this.qzConfig.browseOnly = true;
                titleStr += " (30 Day Trial Version)";
                logScreenMsg += " (30 Day Trial Version)";
                this.frame.setTitle(titleStr);
              }
              else {
                JOptionPane.showMessageDialog(this.frame,
                                              "Your 30 day free trial period has expired!",
                                              "QueueZee ~ Trial Version",
                                              JOptionPane.ERROR_MESSAGE, noEntryIcon);
                Preferences prefs = Preferences.userRoot().node("/co/uk/obterel/queuezee");
                prefs.put("qzak", "");
                System.exit(-1);
              }
            }
            else {
              throw new Exception("BadKey");
            }
          } catch (Throwable tex) {
            if (!tex.getMessage().equals("BadKey")) {
              QZConfig.debugStr += "[QueueZee: STACK-TRACE: " + DateFormat.getDateTimeInstance().format(new Date()) + ": ";
              StringWriter sw = new StringWriter();
              PrintWriter pw = new PrintWriter(sw);
              tex.printStackTrace(pw);
              QZConfig.debugStr += sw.toString();
              JOptionPane.showMessageDialog(this.frame, "<html><font color=red>FATAL ERROR!</font> An exception was caught while validating your access key, (" + keyStr + ")<br><br>" +
                                            "The most likely causes are a corrupt configuration or your computer may<br>" +
                                            "be running low on resources (ie. memory!).<br> " +
                                            "Exception details will be shown next...",
                                            "QueueZee ~ Startup Error", JOptionPane.ERROR_MESSAGE, errorIcon);
              new ConsoleDialog(this.frame, true);
              System.exit(-1);

            }

          }

        }

        if (badKey) {
          if ((this.qzConfig.debug < 1) || (keyErr.indexOf("IllegalBlockException") <= 0))
            keyErr = "";
          else {
            keyErr = "[" + keyErr + "]";
          }

          if ((!keyStr.equals(keyInfoStr)) && (!keyStr.equals(QZConfig.accessId.substring("_QZv2_".length()))))
            JOptionPane.showMessageDialog(this.frame,
                                          "<html>Sorry, that's an invalid access key!<br><br><font size=2>(Key: <font color=blue>" +
                                          keyStr + "</font>) " + keyErr, "QueueZee ~ Access denied",
                                          JOptionPane.ERROR_MESSAGE, noEntryIcon);
          else {
            JOptionPane.showMessageDialog(this.frame,
                                          "<html>You appear to have entered the access key information as the access key!<br><br>Please make sure the access key itself is entered in the previous dialog <font color=red><i>not</i></font><br>the access key information.<br><br><font size=2>(Contact <font color=blue><i>Kestrel Labs</i></font> if you are still unsure what to do)",
                                          QZConfig.userId + " on " + QZConfig.hostName,
                                          JOptionPane.ERROR_MESSAGE, noEntryIcon);
          }
          System.exit(-1);
        }
      }
      else if ((!this.qzSecurity.encrypt(QZConfig.accessId).equals(this.qzConfig.qzak)) &&
      		(!this.qzSecurity.encrypt("qz_bo:01".concat(QZConfig.accessId)).equals(this.qzConfig.qzak))) {
        boolean badKey = true;
        try {
          String rk = this.qzSecurity.decrypt(this.qzConfig.qzak);
          String tk = this.qzSecurity.decrypt(this.qzConfig.tdak);
          SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");

          if (!rk.substring(10).equals(QZConfig.accessId)) {
            throw new Exception("BadKey");
          }
          if (!tk.substring(10).equals(QZConfig.accessId)) {
            throw new Exception("BadKey");
          }
          Date d = new Date();
          String nd = sd.format(d);

          Date d1 = sd.parse(rk.substring(0, 10));
          sd.parse(tk.substring(0, 10));
          GregorianCalendar c = new GregorianCalendar();
          GregorianCalendar c1 = new GregorianCalendar();

          c.setTime(d1);
          c1.setTime(d);
          c.add(5, 30);

          if (c.after(c1)) {
            JOptionPane.showMessageDialog(this.frame,
                                          "<html>This version of QueueZee is a 30 day free trial!<br><font color=gray size=2>(This trial period was started on: </font><font color=blue size=2>" +
                                          rk.substring(0, 10) + "</font><font color=gray size=2>)",
                                          "QueueZee ~ Trial Version",
                                          JOptionPane.INFORMATION_MESSAGE, titleIcon);
            this.qzConfig.tdak = this.qzSecurity.encrypt(nd.concat(QZConfig.accessId));
            Preferences prefs = Preferences.userRoot().node("/co/uk/obterel/queuezee");
            prefs.put("tdak", this.qzConfig.tdak);
            badKey = false;
            this.qzConfig.trial = true;
            this.qzConfig.browseOnly = true;
            titleStr += " (30 Day Trial Version)";
            logScreenMsg += " (30 Day Trial Version)";
            this.frame.setTitle(titleStr);
          }
          else {
            JOptionPane.showMessageDialog(this.frame,
                                          "Your 30 day free trial period has expired!",
                                          "QueueZee ~ Trial Version",
                                          JOptionPane.ERROR_MESSAGE, noEntryIcon);
            Preferences prefs = Preferences.userRoot().node("/co/uk/obterel/queuezee");
            prefs.put("qzak", "");
            System.exit(-1);
          }
        } catch (Throwable tex) {
          if (this.qzConfig.debug > 0) {
            qzMsg.debug(qzConfig.debug, "QZMain.".concat(methodName).concat(": Caught exception: ") + new Exception(tex).getMessage(),
                         new Exception(tex));
          }

        }

        if (badKey) {
          JOptionPane.showMessageDialog(this.frame,
                                        "<html>Sorry, a valid access key couldn't be found!<br><br><font size=2>(Please restart QueueZee to enter a valid key)",
                                        "QueueZee ~ Access denied",
                                        JOptionPane.ERROR_MESSAGE, noEntryIcon);

          Preferences prefs = Preferences.userRoot().node("/co/uk/obterel/queuezee");
          prefs.put("qzak", "");

          System.exit(-1);
        }
      }
      else {
        if (this.qzSecurity.encrypt("qz_bo:01".concat(QZConfig.accessId)).equals(this.qzConfig.qzak)) {
          this.qzConfig.browseOnly = true;
          titleStr += " (Only BROWSE access allowed)";
          logScreenMsg += " (Only BROWSE access allowed)";
          this.frame.setTitle(titleStr);
        }
        this.qzConfig.trial = false;
      }

      if ((QZConfig.clArgs != null) && (!QZConfig.clArgs[0].equals("-xXx"))) {
        int rc = 0;
        if ((QZConfig.clArgs[0].equals("?")) || (QZConfig.clArgs[0].equals("-?"))) {
          qzMsg.consoleMsg("cmdlineHelp");
        } else {
          rc = this.qzUtil.executeCommands(QZConfig.clArgs);
          if (rc == 0)
            shutdown();
        }
        if (rc < 1) {
          System.exit(rc);
        }
      }

      refresh = toolkit.createCustomCursor(refreshIcon.getImage(), new Point(0, 0), "Refresh");
      help = toolkit.createCustomCursor(helpIcon.getImage(), new Point(0, 0), "Help");
      setCursor(wait);
      this.lDebug = new JLabel(greenIcon);

      ss = new SplashScreen("pictures/qztitle.jpg");
      ss.open(0);

      if (!this.qzConfig.cleanStartup)
        qzMsg.consoleMsg("startupMessage", DateFormat.getDateTimeInstance().format(new Date()));
      else
        qzMsg.consoleMsg("startupCleanMessage", DateFormat.getDateTimeInstance().format(new Date()));
      ToolTipManager.sharedInstance().registerComponent(this);

      this.topScrollPane.setPreferredSize(new Dimension(400, 50));
      this.topFoldTabbedPane.setPreferredSize(new Dimension(400, 120));
      this.botFoldTabbedPane.setPreferredSize(new Dimension(400, 120));

      this.logPane.setText(logScreenMsg);
      this.logPane.setEditable(false);
      this.logPane.addMouseListener(this);

      boolean drawIcon = false;
      for (int i = 0; i < QZConfig.reservedFolders.length; ++i) { if (i == 0)
          drawIcon = true;
        else {
          drawIcon = false;
        }

        createNewQFolder(QZConfig.reservedFolders[i], drawIcon);
      }

      if (this.qzConfig.folderOrder.size() > 0) {
        this.qzConfig.userFolders = ((Vector)this.qzConfig.folderOrder.clone());
      }
      for (int i = 0; i < this.qzConfig.userFolders.size(); ++i) {
        createNewQFolder((String)this.qzConfig.userFolders.elementAt(i), false);
      }
      this.topFoldTabbedPane.setTabLayoutPolicy(1);
      this.topFoldTabbedPane.setFont(QZConfig.normalFont);
      this.topFoldTabbedPane.addChangeListener(this);

      this.botFoldTabbedPane.setTabLayoutPolicy(1);
      this.botFoldTabbedPane.setFont(QZConfig.normalFont);
      this.botFoldTabbedPane.addChangeListener(this);

      JTable spT = new JTable(new SPTableModel());
      SPTableModel sptm = (SPTableModel)spT.getModel();
      JScrollPane sp = new JScrollPane(spT);
      sp.setBorder(new BevelBorder(0));
      spT.getColumnModel().getColumn(1).setCellRenderer(new NonWrappedCellRenderer());
      spT.setGridColor(Color.lightGray);
      spT.setShowVerticalLines(false);
      spT.setFillsViewportHeight(true);
      spT.setAutoCreateRowSorter(true);
      sptm.addTableModelListener(this);
      spT.addMouseListener(this);
      spT.addKeyListener(this);
      this.mainTabbedPane.addTab("SandPit", sandpitIcon, sp, "SandPit");
      this.mainTabbedPane.setMnemonicAt(0, 83);
      this.mainTabbedPane.addChangeListener(this);
      this.mainTabbedPane.setTabLayoutPolicy(1);
      this.mainTabbedPane.setFont(QZConfig.normalFont);
      this.qzConfig.spTableRef = spT;
      this.qzConfig.spTableModelRef = sptm;

      TableColumn col = spT.getColumnModel().getColumn(3);
      col.setMaxWidth(40);
      col.setMinWidth(40);
      col.setPreferredWidth(40);
      col = spT.getColumnModel().getColumn(4);
      col.setMaxWidth(130);
      col.setMinWidth(130);
      col.setPreferredWidth(130);

      JEditorPane ep1 = new JEditorPane();
      sp = new JScrollPane(ep1);
      ep1.setEditable(false);
      ep1.setFont(QZConfig.normalFont);
      ep1.setForeground(Color.BLUE);
      this.mainTabbedPane.addTab("TestPad", debugIcon, sp, "TestPad");
      this.mainTabbedPane.setMnemonicAt(1, 80);
      ep1.setText("[This feature is not available in this version]");

      QMTableModel tm = new QMTableModel();
      JTable qmT = new JTable(tm);
      sp = new JScrollPane(qmT);
      sp.setBorder(new BevelBorder(0));
      qmT.setGridColor(Color.lightGray);
      qmT.setFillsViewportHeight(true);
      qmT.setAutoCreateRowSorter(true);
      tm.addTableModelListener(this);
      qmT.addMouseListener(this);
      qmT.addKeyListener(this);
      this.mainTabbedPane.addTab("QM Basecamp", groupIcon, sp, "Basecamp Queue Manager group");
      this.mainTabbedPane.setMnemonicAt(2, 66);
      this.qzConfig.qmTableRef.put("QM Basecamp", qmT);
      if (this.qzConfig.groups.size() == 0) {
        QZGroup g = new QZGroup("QM Basecamp");
        this.qzConfig.groups.put("QM Basecamp", g);
      }
      tm.insertRow(tm.getRowCount(), new Object[] { "", "", "", "", new Integer(0), new Boolean(false), new Boolean(false), new Boolean(false) });

      TableRowSorter trs = (TableRowSorter)qmT.getRowSorter();
      trs.toggleSortOrder(0);

      int cnt;
      if (!firstTime) {
          Vector gv = new Vector();
          if (this.qzConfig.groupOrder.size() <= 0) {
              Enumeration ek = this.qzConfig.groups.keys();
              while (ek.hasMoreElements())
                gv.add((String)ek.nextElement());
          }
          else {
              gv = (Vector)this.qzConfig.groupOrder.clone();
              gv.insertElementAt("QM Basecamp", 0);
          }
          for (cnt = 0; cnt < gv.size(); cnt++) {
              QZGroup g = (QZGroup)this.qzConfig.groups.get((String)gv.elementAt(cnt));

              int i;
              for (i = 2; (i < this.mainTabbedPane.getTabCount()) &&
                      (!this.mainTabbedPane.getTitleAt(i).equals(g.name)); ++i);
              if (i == this.mainTabbedPane.getTabCount()) {
                  tm = new QMTableModel();
                  qmT = new JTable(tm);
                  sp = new JScrollPane(qmT);
                  sp.setBorder(new BevelBorder(0));
                  qmT.setGridColor(Color.lightGray);
                  qmT.setFillsViewportHeight(true);
                  qmT.setAutoCreateRowSorter(true);
                  tm.addTableModelListener(this);
                  qmT.addMouseListener(this);
                  qmT.addKeyListener(this);
                  this.mainTabbedPane.addTab(g.name, null, sp, g.name + " Queue Manager group");
                  this.qzConfig.qmTableRef.put(g.name, qmT);
                  tm.insertRow(tm.getRowCount(), new Object[] { "", "", "", "", new Integer(0), new Boolean(false), new Boolean(false), new Boolean(false) });

                  trs = (TableRowSorter)qmT.getRowSorter();
                  trs.toggleSortOrder(0);

              } else {
                  tm = (QMTableModel)((JTable)this.qzConfig.qmTableRef.get(this.mainTabbedPane.getTitleAt(i))).getModel();
              }
              this.mainTabbedPane.setSelectedIndex(i);
              Vector v = (Vector)this.qzConfig.qmInitialLoad.get(g.name);
              if (v != null)
                  for (i = 0; i < v.size(); ++i) {
                      String[] s = (String[])v.elementAt(i);
                      tm.setValueAt(s[0], i, 0);
                      tm.setValueAt(s[1], i, 1);
                      tm.setValueAt(s[2], i, 2);
                      tm.setValueAt(s[3], i, 3);
                      qmT.changeSelection(qmT.convertRowIndexToView(i), 0, false, false);
                      if (s[4].equals("true")) {
                          tm.setValueAt(new Boolean(true), i, 6);
                      }
                      if (s[5].equals("true")) {
                          tm.setValueAt(new Boolean(true), i, 7);
                      }
                      if (s.length > 7) {
                          QZQueueManager qm = this.qzUtil.getSelectedQM();
                          qm.userID = s[6];
                          qm.password = s[7];
                      }
                  }
          }
      }
      else {
          Vector v = this.qzXml.qmInitialSearch();
          if (v.size() > 0) {
              int n = JOptionPane.showOptionDialog(this,
                                                   "MQ Explorer Queue Manager definitions were found for user " +
                                                   QZConfig.userId + ".\nWould you like these loaded?",
                                                   "Load Queue Manager definitions", JOptionPane.YES_NO_OPTION,
                                                   JOptionPane.QUESTION_MESSAGE, questionIcon, QZConfig.qOptions, this.qzConfig.qOptions[1]);
              if (n != 1) {
                  this.mainTabbedPane.setSelectedIndex(2);
                  for (int i = 0; i < v.size(); ++i) {
                      String[] s = (String[])v.elementAt(i);
                      tm.setValueAt(s[0], i, 0);
                      tm.setValueAt(s[1], i, 1);
                      tm.setValueAt(s[2], i, 2);
                      tm.setValueAt(s[3], i, 3);
                  }
              }
          }
      }
      int i;
      for (i = 2; (i < this.mainTabbedPane.getTabCount()) &&
              (!this.mainTabbedPane.getTitleAt(i).equals(this.qzConfig.storedGroup)); ++i);

      if (i >= this.mainTabbedPane.getTabCount()) {
          for (i = 0; (i < this.mainTabbedPane.getTabCount()) &&
                  (!this.mainTabbedPane.getTitleAt(i).equals(this.qzConfig.storedGroup)); ++i);

          if (i < this.mainTabbedPane.getTabCount()) {
              this.mainTabbedPane.setSelectedIndex(i);
          }
      } else {
          this.mainTabbedPane.setSelectedIndex(i);
      }
      this.epData.setBorder(new EtchedBorder());
      this.epData.addMouseListener(this);
      this.epData.setFont(this.qzConfig.msgDetailsFont);
      this.spData = new JScrollPane(this.epData);

      this.msgDataToolBar.setFloatable(false);
      this.msgDataToolBar.setRollover(true);
      this.msgDataToolBar.setBorder(new BevelBorder(1));
      this.lMsgData = new JLabel("");
      this.lMsgData.setIcon(blankIcon);
      this.lMsgData.setIconTextGap(8);
      this.lMsgData.setFont(QZConfig.mediumFont);
      this.msgDataToolBar.add(this.lMsgData);

      this.pDataMain = new JPanel(new BorderLayout());
      this.pDataMain.add(this.spData, "Center");
      this.pDataMain.add(this.msgDataToolBar, "North");
      this.pData.add(this.pDataMain);
      this.pData.addMouseListener(this);
      this.msgTabbedPane.addTab(QZConfig.msgDetails[0], dataIcon, this.pData, "Message Data");
      this.msgTabbedPane.setTabLayoutPolicy(1);
      this.msgTabbedPane.setMnemonicAt(0, 68);
      this.msgTabbedPane.setFont(QZConfig.normalFont);

      JPanel pRfh2 = new JPanel(new BorderLayout());
      this.epRfh2.setBorder(new EtchedBorder());
      this.epRfh2.addMouseListener(this);
      this.epRfh2.setForeground(Color.BLUE);
      sp = new JScrollPane(this.epRfh2);
      sp.setFont(this.qzConfig.msgDetailsFont);
      this.msgRfh2ToolBar.setFloatable(false);
      this.msgRfh2ToolBar.setRollover(true);
      this.msgRfh2ToolBar.setBorder(new BevelBorder(1));
      this.lMsgRfh2 = new JLabel("");
      this.lMsgRfh2.setIcon(blankIcon);
      this.lMsgRfh2.setIconTextGap(8);
      this.lMsgRfh2.setFont(QZConfig.mediumFont);
      this.msgRfh2ToolBar.add(this.lMsgRfh2);

      pRfh2.add(sp, "Center");
      pRfh2.add(this.msgRfh2ToolBar, "North");
      this.msgTabbedPane.addTab(QZConfig.msgDetails[1], rfh2Icon, pRfh2, "RFH2 Header");
      this.msgTabbedPane.setMnemonicAt(1, 82);

      JPanel pMP = new JPanel(new BorderLayout());
      this.epMP.setBorder(new EtchedBorder());
      this.epMP.addMouseListener(this);
      this.epMP.setForeground(Color.BLUE);
      sp = new JScrollPane(this.epMP);
      sp.setFont(this.qzConfig.msgDetailsFont);
      this.msgMPToolBar.setFloatable(false);
      this.msgMPToolBar.setRollover(true);
      this.msgMPToolBar.setBorder(new BevelBorder(1));
      this.lMsgMP = new JLabel("");
      this.lMsgMP.setIcon(blankIcon);
      this.lMsgMP.setIconTextGap(8);
      this.lMsgMP.setFont(QZConfig.mediumFont);
      this.msgMPToolBar.add(this.lMsgMP);

      pMP.add(sp, "Center");
      pMP.add(this.msgMPToolBar, "North");
      this.msgTabbedPane.addTab(QZConfig.msgDetails[2], mqmdIcon, pMP, "Message Properties");
      this.msgTabbedPane.setMnemonicAt(2, 78);

      JPanel p = new JPanel();
      JPanel p2 = new JPanel();
      JPanel pp = new JPanel(new BorderLayout());
      JPanel pp2 = new JPanel(new BorderLayout());
      p.setLayout(new GridLayout(QZMQMDHeader.fieldNames.length, 1));
      p2.setLayout(new GridLayout(QZMQMDHeader.fieldNames.length, 1));
      JLabel l = null;
      for (i = 0; i < QZMQMDHeader.fieldNames.length; ++i) {
        this.qzConfig.mqmdText[i] = new JTextField(20);
        this.qzConfig.mqmdText[i].setFont(QZConfig.normalFontT);
        this.qzConfig.mqmdText[i].setEditable(false);
        this.qzConfig.mqmdLabel[i] = new JLabel();
        this.qzConfig.mqmdText[i].setBorder(new BevelBorder(1));
        this.qzConfig.mqmdLabel[i].setFont(QZConfig.normalFontT);
        this.qzConfig.mqmdLabel[i].setIcon(infoIcon);
        this.qzConfig.mqmdLabel[i].setText(QZMQMDHeader.fieldNames[i]);
        this.qzConfig.mqmdLabel[i].setIconTextGap(10);
        p.add(this.qzConfig.mqmdLabel[i]);
        p2.add(this.qzConfig.mqmdText[i]);
      }

      pp2.add(p, "West");
      pp2.add(p2, "Center");
      pp.add(pp2, "North");
      this.spMqmd = new JScrollPane(pp);
      this.msgTabbedPane.addTab(QZConfig.msgDetails[3], mqmdIcon, this.spMqmd, "MQMD Settings");
      this.msgTabbedPane.setMnemonicAt(3, 77);

      p = new JPanel();
      p2 = new JPanel();
      l = null;
      pp = new JPanel(new BorderLayout());
      pp2 = new JPanel(new BorderLayout());
      p.setLayout(new GridLayout(QZDLHHeader.fieldNames.length + 2, 1));
      p2.setLayout(new GridLayout(QZDLHHeader.fieldNames.length + 2, 1));
      for (i = 0; i < QZDLHHeader.fieldNames.length; ++i) {
        this.qzConfig.dlhText[i] = new JTextField(20);
        this.qzConfig.dlhText[i].setEditable(false);
        this.qzConfig.dlhText[i].setFont(QZConfig.normalFontT);
        l = new JLabel();
        this.qzConfig.dlhText[i].setBorder(new BevelBorder(1));
        l.setFont(QZConfig.normalFontT);
        l.setIcon(infoIcon);
        l.setText(QZDLHHeader.fieldNames[i]);
        l.setIconTextGap(10);
        p.add(l);
        p2.add(this.qzConfig.dlhText[i]);
      }
      this.dupDlh1 = new JLabel("");
      this.dupDlh2 = new JLabel("");
      p.add(this.dupDlh1);
      p2.add(this.dupDlh2);

      pp2.add(p, "West");
      pp2.add(p2, "Center");
      pp.add(pp2, "North");
      sp = new JScrollPane(pp);
      this.msgTabbedPane.addTab(QZConfig.msgDetails[4], dlhIcon, sp, "Dead Letter Header");
      this.msgTabbedPane.setMnemonicAt(4, 76);

      p = new JPanel();
      p2 = new JPanel();
      pp = new JPanel(new BorderLayout());
      pp2 = new JPanel(new BorderLayout());
      p.setLayout(new GridLayout(QZXMITHeader.fieldNames.length, 1));
      p2.setLayout(new GridLayout(QZXMITHeader.fieldNames.length, 1));
      for (i = 0; i < QZXMITHeader.fieldNames.length; ++i) {
        this.qzConfig.xmitText[i] = new JTextField(20);
        this.qzConfig.xmitText[i].setEditable(false);
        this.qzConfig.xmitText[i].setFont(QZConfig.normalFontT);
        l = new JLabel();
        this.qzConfig.xmitText[i].setBorder(new BevelBorder(1));
        l.setFont(QZConfig.normalFontT);
        l.setIcon(infoIcon);
        l.setText(QZXMITHeader.fieldNames[i]);
        l.setIconTextGap(10);
        l.setPreferredSize(new Dimension(l.getMaximumSize()));
        p.add(l);
        p2.add(this.qzConfig.xmitText[i]);
      }
      pp2.add(p, "West");
      pp2.add(p2, "Center");
      pp.add(pp2, "North");
      sp = new JScrollPane(pp);
      this.msgTabbedPane.addTab(QZConfig.msgDetails[5], messagesIcon, sp, "Transmission Header");
      this.msgTabbedPane.setMnemonicAt(5, 88);

      JTable cT = new JTable(new CTableModel());
      CTableModel ctm = (CTableModel)cT.getModel();
      sp = new JScrollPane(cT);
      sp.setBorder(new BevelBorder(0));
      cT.setGridColor(Color.lightGray);
      cT.setShowGrid(false);
      cT.setFillsViewportHeight(true);
      cT.setAutoCreateRowSorter(true);
      ctm.addTableModelListener(this);
      cT.addMouseListener(this);
      cT.addKeyListener(this);
      this.msgTabbedPane.addTab(QZConfig.msgDetails[6], channelsIcon, sp, "Associated Channels");
      this.msgTabbedPane.setMnemonicAt(6, 67);
      this.qzConfig.cTableRef = cT;
      this.qzConfig.cTableModelRef = ctm;

      this.bRefreshQ = new JButton("", refreshIcon);
      this.bRefreshQ.setActionCommand("_qz_:queue_refresh");
      this.bRefreshQ.setToolTipText("Refresh queues");
      this.bRefreshQ.setBorderPainted(false);
      this.bRefreshQ.setEnabled(false);
      this.bRefreshQ.addActionListener(this);
      this.qToolBar.add(this.bRefreshQ);

      this.bRefreshMsgs = new JButton("", refreshMsgsIcon);
      this.bRefreshMsgs.setActionCommand("_qz_:message_refresh");
      this.bRefreshMsgs.setToolTipText("Refresh messages");
      this.bRefreshMsgs.setBorderPainted(false);
      this.bRefreshMsgs.setEnabled(false);
      this.bRefreshMsgs.addActionListener(this);
      this.qToolBar.add(this.bRefreshMsgs);

      l = new JLabel(filterIcon);
      l.setText(":");
      l.setToolTipText("Queue & message table filter");
      this.qToolBar.add(l);

      JComboBox cb = new JComboBox();
      cb.setBorder(new BevelBorder(1));
      cb.setEditable(true);
      cb.setMaximumRowCount(10);
      cb.setFont(QZConfig.normalFont);
      cb.setMaximumSize(new Dimension(100, 24));
      cb.setPreferredSize(new Dimension(100, 24));
      cb.setMinimumSize(new Dimension(100, 24));
      cb.addActionListener(this);
      ((JTextField)cb.getEditor().getEditorComponent()).setBackground(Color.white);
      ((JTextField)cb.getEditor().getEditorComponent()).setForeground(Color.blue);
      cb.setActionCommand("_qz_:queue_quick_search");
      this.qToolBar.add(cb);
      this.cbQQuickSearch = cb;

      cb = new JComboBox();
      cb.setBorder(new BevelBorder(1));
      cb.setEditable(true);
      cb.setMaximumRowCount(10);
      cb.setFont(QZConfig.normalFont);
      ((JTextField)cb.getEditor().getEditorComponent()).setBackground(Color.white);
      ((JTextField)cb.getEditor().getEditorComponent()).setForeground(Color.blue);
      cb.setMaximumSize(new Dimension(100, 24));
      cb.setPreferredSize(new Dimension(100, 24));
      cb.addActionListener(this);
      cb.setActionCommand("_qz_:message_quick_search");
      this.qToolBar.add(cb);
      cb.setMinimumSize(new Dimension(100, 24));
      this.cbMsgQuickSearch = cb;

      this.bQFullSearch = new JButton(findIcon);
      this.bQFullSearch.setActionCommand("_qz_:message_full_search");
      this.bQFullSearch.setBorderPainted(false);
      this.bQFullSearch.addActionListener(this);
      this.bQFullSearch.setToolTipText("Full message search");
      this.qToolBar.add(this.bQFullSearch);
      this.bQFullSearch.setEnabled(false);

      cb = new JComboBox();
      cb.setBorder(new BevelBorder(1));
      cb.setEditable(true);
      cb.setMaximumRowCount(10);
      cb.setFont(QZConfig.normalFont);
      ((JTextField)cb.getEditor().getEditorComponent()).setBackground(Color.white);
      ((JTextField)cb.getEditor().getEditorComponent()).setForeground(Color.blue);
      cb.setMaximumSize(new Dimension(100, 24));
      cb.setPreferredSize(new Dimension(100, 24));
      cb.setMinimumSize(new Dimension(100, 24));
      this.qToolBar.add(cb);
      this.cbFullSearch = cb;

      this.bQDateSearch = new JButton(calendarIcon);
      this.bQDateSearch.setActionCommand("_qz_:message_calendar_search");
      this.bQDateSearch.setBorderPainted(false);
      this.bQDateSearch.addActionListener(this);
      this.bQDateSearch.setToolTipText("Calendar message search");
      this.qToolBar.add(this.bQDateSearch);
      this.bQDateSearch.setEnabled(false);

      JButton b = new JButton(clearIcon);
      b.setActionCommand("_qz_:clear_search_filters");
      b.setBorderPainted(false);
      b.addActionListener(this);
      b.setToolTipText("Clear search filters");
      this.qToolBar.add(b);

      l = new JLabel("   ");
      this.qToolBar.add(l);

      l = new JLabel("");
      l.setIcon(chainIcon);
      l.setToolTipText("Maximum displayed messages per Queue");
      this.qToolBar.add(l);
      l = new JLabel(" ");
      this.qToolBar.add(l);

      cb = new JComboBox(QZConfig.maxMessagesValues);
      cb.setEditable(false);
      cb.setFont(QZConfig.normalFont);
      cb.setForeground(Color.blue);
      cb.setBackground(Color.lightGray);
      cb.setBorder(new BevelBorder(1));
      cb.setMaximumSize(new Dimension(80, 24));
      cb.setPreferredSize(new Dimension(80, 24));
      cb.setMinimumSize(new Dimension(80, 24));
      cb.addActionListener(this);
      cb.setActionCommand("_qz_:max_messages");
      this.qToolBar.add(cb);
      this.cbMaxMessages = cb;
      for (i = 0; i < QZConfig.maxMessagesValues.length; ++i) {
        if (this.qzConfig.maxMessages.equals(QZConfig.maxMessagesValues[i])) {
          this.cbMaxMessages.setSelectedIndex(i);
          break;
        }
      }

      this.lMaxMsgs = new JLabel("");
      this.lMaxMsgs.setIcon(blankIcon);
      this.qToolBar.add(this.lMaxMsgs);

      this.lMsgDisplayCount = new JLabel("0");
      this.lMsgDisplayCount.setToolTipText("Current displayed message count");
      this.lMsgDisplayCount.setIcon(consoleIcon);
      this.lMsgDisplayCount.setFont(QZConfig.smallBoldFontT);
      this.lMsgDisplayCount.setForeground(Color.blue);
      this.qToolBar.add(this.lMsgDisplayCount);

      b = new JButton(setFolderIcon);
      b.setActionCommand("_qz_:set_folder_size");
      b.setBorderPainted(false);
      b.addActionListener(this);
      b.setToolTipText("Make all folders like this");
      this.qToolBar.add(b);

      this.bMsgAddComments = new JButton(addCommentsIcon);
      this.bMsgAddComments.setActionCommand("_qz_:message_add_comments");
      this.bMsgAddComments.setBorderPainted(false);
      this.bMsgAddComments.addActionListener(this);
      this.bMsgAddComments.setToolTipText("Add comments to selected message(s)");
      this.bMsgAddComments.setEnabled(false);
      this.qToolBar.add(this.bMsgAddComments);

      this.lMsgComments = new JLabel("");
      this.lMsgComments.setIcon(infoIcon);
      this.lMsgComments.setToolTipText("");
      this.lMsgComments.setFont(QZConfig.boldFontT);
      this.lMsgComments.setForeground(Color.blue);
      this.qToolBar.add(this.lMsgComments);
      this.lMsgComments.setEnabled(false);

      l = new JLabel(":");
      l.setIcon(messagesIcon);
      l.setToolTipText("Message type distribution for displayed messages");
      this.qToolBar.add(l);
      cb = new JComboBox();
      cb.setBorder(new BevelBorder(1));
      cb.setMaximumRowCount(15);
      cb.setFont(QZConfig.normalFont);
      cb.setMaximumSize(new Dimension(380, 24));
      cb.setMinimumSize(new Dimension(380, 24));
      cb.setPreferredSize(new Dimension(380, 24));
      cb.setActionCommand("_qz_:message_type_filter");
      cb.addActionListener(this);
      this.qToolBar.add(cb);
      this.cbMsgTypeCount = cb;

      this.qToolBar.setFloatable(false);
      this.qToolBar.setRollover(true);
      this.qToolBar.setBorder(new EtchedBorder());

      JPanel qPanel = new JPanel(new BorderLayout());
      qPanel.add(this.qToolBar, "North");
      qPanel.add(this.topFoldTabbedPane, "Center");

      this.splitPane1.setLeftComponent(this.mainTabbedPane);
      this.splitPane1.setRightComponent(this.msgTabbedPane);
      this.splitPane1.setPreferredSize(new Dimension(1100, 300));
      this.splitPane1.setDividerSize(4);
      this.splitPane1.setDividerLocation(550);

      this.splitPane2.setTopComponent(this.topScrollPane);
      this.splitPane2.setBottomComponent(this.splitPane1);
      this.splitPane2.setDividerSize(4);

      this.splitPane3.setTopComponent(qPanel);
      this.splitPane3.setBottomComponent(this.botFoldTabbedPane);
      this.splitPane3.setDividerSize(4);

      this.splitPane4.setTopComponent(this.splitPane2);
      this.splitPane4.setBottomComponent(this.splitPane3);
      this.splitPane4.setDividerSize(4);

      this.mainMenuBar.setBorder(new BevelBorder(0));

      JMenu menu = new JMenu("File");
      menu.setMnemonic(70);
      menu.getAccessibleContext().setAccessibleDescription("File menu");
      JMenu subMenu = new JMenu("New");
      subMenu.setFont(this.qzConfig.menuItemFont);
      subMenu.setBackground(Color.WHITE);
      subMenu.setOpaque(true);
      menu.add(subMenu);
      JMenuItem mi = new JMenuItem("Queue Manager Group", groupIcon);
      mi.setAccelerator(KeyStroke.getKeyStroke(71, 8));
      mi.setBackground(Color.WHITE);
      mi.setFont(this.qzConfig.menuItemFont);
      mi.setActionCommand("_qz_:new_queue_manager_group");
      mi.addActionListener(this);
      subMenu.add(mi);
      mi = new JMenuItem("Queue Folder", queueFolderIcon);
      mi.setAccelerator(KeyStroke.getKeyStroke(79, 8));
      mi.setBackground(Color.WHITE);
      mi.setFont(this.qzConfig.menuItemFont);
      mi.setActionCommand("_qz_:new_queue_folder");
      mi.addActionListener(this);
      subMenu.add(mi);
      mi = new JMenuItem("Message Template", templateIcon);
      mi.setAccelerator(KeyStroke.getKeyStroke(84, 8));
      mi.setBackground(Color.WHITE);
      mi.setFont(this.qzConfig.menuItemFont);
      mi.setActionCommand("_qz_:new_message_template");
      mi.addActionListener(this);
      subMenu.add(mi);
      menu.addSeparator();

      subMenu = new JMenu("Import");
      subMenu.setIcon(importIcon);
      subMenu.setFont(this.qzConfig.menuItemFont);
      subMenu.setBackground(Color.WHITE);
      subMenu.setOpaque(true);
      menu.add(subMenu);
      this.miMsgImportTemplate = new JMenuItem("Message Template", templateIcon);
      this.miMsgImportTemplate.setActionCommand("_qz_:message_import_template");
      this.miMsgImportTemplate.setBackground(Color.WHITE);
      this.miMsgImportTemplate.setFont(this.qzConfig.menuItemFont);
      this.miMsgImportTemplate.addActionListener(this);
      subMenu.add(this.miMsgImportTemplate);
      if (this.qzConfig.msgTemplates.size() == this.qzConfig.maxMsgTemplate)
        this.miMsgImportTemplate.setEnabled(false);
      this.miMsgImportFrame = new JMenuItem("Message Frame", frameIcon);
      this.miMsgImportFrame.setActionCommand("_qz_:message_import_frame");
      this.miMsgImportFrame.setBackground(Color.WHITE);
      this.miMsgImportFrame.setFont(this.qzConfig.menuItemFont);
      this.miMsgImportFrame.addActionListener(this);
      subMenu.add(this.miMsgImportFrame);
      if (this.qzConfig.msgFrames.size() == 20)
        this.miMsgImportFrame.setEnabled(false);
      this.miImportSandpit = new JMenuItem("SandPit", sandpitIcon);
      this.miImportSandpit.setActionCommand("_qz_:sandpit_import");
      this.miImportSandpit.setBackground(Color.WHITE);
      this.miImportSandpit.setFont(this.qzConfig.menuItemFont);
      this.miImportSandpit.addActionListener(this);
      subMenu.add(this.miImportSandpit);
      this.miImportTestPackage = new JMenuItem("Test package", debugIcon);
      this.miImportTestPackage.setActionCommand("_qz_:test_package_import");
      this.miImportTestPackage.setBackground(Color.WHITE);
      this.miImportTestPackage.setFont(this.qzConfig.menuItemFont);
      this.miImportTestPackage.addActionListener(this);
      subMenu.add(this.miImportTestPackage);
      this.miImportTestPackage.setEnabled(false);
      this.miImportQMDefs = new JMenuItem("Queue Manager definitions", groupIcon);
      this.miImportQMDefs.setActionCommand("_qz_:group_import_qm_defs");
      this.miImportQMDefs.setBackground(Color.WHITE);
      this.miImportQMDefs.setFont(this.qzConfig.menuItemFont);
      this.miImportQMDefs.addActionListener(this);
      subMenu.add(this.miImportQMDefs);

      subMenu = new JMenu("Export");
      subMenu.setIcon(exportIcon);
      subMenu.setFont(this.qzConfig.menuItemFont);
      subMenu.setBackground(Color.WHITE);
      subMenu.setOpaque(true);
      menu.add(subMenu);
      this.miMsgExportTemplate = new JMenuItem("Message Template", templateIcon);
      this.miMsgExportTemplate.setActionCommand("_qz_:message_export_template");
      this.miMsgExportTemplate.setBackground(Color.WHITE);
      this.miMsgExportTemplate.setFont(this.qzConfig.menuItemFont);
      this.miMsgExportTemplate.addActionListener(this);
      subMenu.add(this.miMsgExportTemplate);
      if (this.qzConfig.msgTemplates.size() == 0)
        this.miMsgExportTemplate.setEnabled(false);
      this.miMsgExportFrame = new JMenuItem("Message Frame", frameIcon);
      this.miMsgExportFrame.setActionCommand("_qz_:message_export_frame");
      this.miMsgExportFrame.setBackground(Color.WHITE);
      this.miMsgExportFrame.setFont(this.qzConfig.menuItemFont);
      this.miMsgExportFrame.addActionListener(this);
      subMenu.add(this.miMsgExportFrame);
      if (this.qzConfig.msgFrames.size() == 0)
        this.miMsgExportFrame.setEnabled(false);
      this.miExportSandpit = new JMenuItem("SandPit", sandpitIcon);
      this.miExportSandpit.setActionCommand("_qz_:sandpit_export");
      this.miExportSandpit.setBackground(Color.WHITE);
      this.miExportSandpit.setFont(this.qzConfig.menuItemFont);
      this.miExportSandpit.addActionListener(this);
      subMenu.add(this.miExportSandpit);
      if (this.qzConfig.spItems.size() == 0)
        this.miExportSandpit.setEnabled(false);
      this.miExportTestPackage = new JMenuItem("Test package", debugIcon);
      this.miExportTestPackage.setActionCommand("_qz_:test_package_export");
      this.miExportTestPackage.setBackground(Color.WHITE);
      this.miExportTestPackage.setFont(this.qzConfig.menuItemFont);
      this.miExportTestPackage.addActionListener(this);
      subMenu.add(this.miExportTestPackage);
      this.miExportTestPackage.setEnabled(false);
      menu.addSeparator();

      subMenu = new JMenu("Delete");
      subMenu.setIcon(closeIcon);
      subMenu.setFont(this.qzConfig.menuItemFont);
      subMenu.setBackground(Color.WHITE);
      subMenu.setOpaque(true);
      menu.add(subMenu);
      this.miQmGDelete = new JMenuItem("Queue Manager Group", groupIcon);
      this.miQmGDelete.setActionCommand("_qz_:queue_manager_group_delete");
      this.miQmGDelete.setBackground(Color.WHITE);
      this.miQmGDelete.setFont(this.qzConfig.menuItemFont);
      this.miQmGDelete.addActionListener(this);
      subMenu.add(this.miQmGDelete);
      this.miQmGDelete.setEnabled(false);
      this.miQFDelete = new JMenuItem("Queue Folder", queueFolderIcon);
      this.miQFDelete.setActionCommand("_qz_:queue_folder_delete");
      this.miQFDelete.setBackground(Color.WHITE);
      this.miQFDelete.setFont(this.qzConfig.menuItemFont);
      this.miQFDelete.addActionListener(this);
      subMenu.add(this.miQFDelete);
      this.miQFDelete.setEnabled(false);
      this.miMsgDeleteTemplate = new JMenuItem("Message Template", templateIcon);
      this.miMsgDeleteTemplate.setActionCommand("_qz_:message_delete_template");
      this.miMsgDeleteTemplate.setBackground(Color.WHITE);
      this.miMsgDeleteTemplate.setFont(this.qzConfig.menuItemFont);
      this.miMsgDeleteTemplate.addActionListener(this);
      subMenu.add(this.miMsgDeleteTemplate);
      if (this.qzConfig.msgTemplates.size() == 0)
        this.miMsgDeleteTemplate.setEnabled(false);
      this.miMsgDeleteFrame = new JMenuItem("Message Frame", frameIcon);
      this.miMsgDeleteFrame.setActionCommand("_qz_:message_delete_frame");
      this.miMsgDeleteFrame.setBackground(Color.WHITE);
      this.miMsgDeleteFrame.setFont(this.qzConfig.menuItemFont);
      this.miMsgDeleteFrame.addActionListener(this);
      subMenu.add(this.miMsgDeleteFrame);
      if (this.qzConfig.msgFrames.size() == 0)
        this.miMsgDeleteFrame.setEnabled(false);
      this.miMsgDeleteComments = new JMenuItem("Message comments", addCommentsIcon);
      this.miMsgDeleteComments.setActionCommand("_qz_:message_delete_comments");
      this.miMsgDeleteComments.setBackground(Color.WHITE);
      this.miMsgDeleteComments.setFont(this.qzConfig.menuItemFont);
      this.miMsgDeleteComments.addActionListener(this);
      subMenu.add(this.miMsgDeleteComments);
      if (this.qzConfig.msgComments.size() == 0)
        this.miMsgDeleteComments.setEnabled(false);
      menu.addSeparator();
      this.miDeleteAllTemplates = new JMenuItem("Delete All Message Templates", removeIcon);
      this.miDeleteAllTemplates.setActionCommand("_qz_:message_delete_all_templates");
      this.miDeleteAllTemplates.setBackground(Color.WHITE);
      this.miDeleteAllTemplates.setFont(this.qzConfig.menuItemFont);
      this.miDeleteAllTemplates.addActionListener(this);
      menu.add(this.miDeleteAllTemplates);
      if (this.qzConfig.msgTemplates.size() == 0)
        this.miDeleteAllTemplates.setEnabled(false);
      this.miQCancelAllRedirect = new JMenuItem("Cancel All Queue Redirections");
      this.miQCancelAllRedirect.setActionCommand("_qz_:queue_cancel_all_redirect");
      this.miQCancelAllRedirect.setBackground(Color.WHITE);
      this.miQCancelAllRedirect.setFont(this.qzConfig.menuItemFont);
      this.miQCancelAllRedirect.addActionListener(this);
      menu.add(this.miQCancelAllRedirect);
      this.miQCancelAllRedirect.setEnabled(false);
      menu.addSeparator();
      mi = new JMenuItem("Clear log view");
      mi.setActionCommand("_qz_:clear_log_view");
      mi.setBackground(Color.WHITE);
      mi.setFont(this.qzConfig.menuItemFont);
      mi.addActionListener(this);
      menu.add(mi);
      this.miPerfLog = new JMenuItem("Performance log");
      this.miPerfLog.setActionCommand("_qz_:perf_log");
      this.miPerfLog.setBackground(Color.WHITE);
      this.miPerfLog.setFont(this.qzConfig.menuItemFont);
      if (this.qzConfig.perfLog) {
        this.miPerfLog.setText("Perfomance log - (turned on)");
        this.miPerfLog.setIcon(tickIcon);
      }
      else {
        this.miPerfLog.setText("Perfomance log - (turned off)");
        this.miPerfLog.setIcon(blankIcon);
      }
      this.miPerfLog.addActionListener(this);
      menu.add(this.miPerfLog);
      menu.addSeparator();

      subMenu = new JMenu("Debug");
      subMenu.setFont(this.qzConfig.menuItemFont);
      subMenu.setIcon(debugSelectorIcon);
      subMenu.setBackground(Color.WHITE);
      subMenu.setOpaque(true);
      menu.add(subMenu);
      this.miDebugN = new JMenuItem("None");
      this.miDebugN.setBackground(Color.WHITE);
      this.miDebugN.setFont(this.qzConfig.menuItemFont);
      if (this.qzConfig.debug == 0)
        this.miDebugN.setIcon(tickIcon);
      this.miDebugN.addActionListener(this);
      this.miDebugN.setActionCommand("_debugNone");
      this.miDebugS = new JMenuItem("Skimpy");
      this.miDebugS.setBackground(Color.WHITE);
      this.miDebugS.setFont(this.qzConfig.menuItemFont);
      if (this.qzConfig.debug == 1)
        this.miDebugS.setIcon(tickIcon);
      this.miDebugS.addActionListener(this);
      this.miDebugS.setActionCommand("_debugSkimpy");
      this.miDebugL = new JMenuItem("Lavish");
      this.miDebugL.setBackground(Color.WHITE);
      this.miDebugL.setFont(this.qzConfig.menuItemFont);
      if (this.qzConfig.debug == 2)
        this.miDebugL.setIcon(tickIcon);
      this.miDebugL.addActionListener(this);
      this.miDebugL.setActionCommand("_debugLavish");
      this.miDebugG = new JMenuItem("Gourmet");
      this.miDebugG.setBackground(Color.WHITE);
      this.miDebugG.setFont(this.qzConfig.menuItemFont);
      if (this.qzConfig.debug == 3)
        this.miDebugG.setIcon(tickIcon);
      this.miDebugG.addActionListener(this);
      this.miDebugG.setActionCommand("_debugGourmet");
      this.miDebugJ = new JMenuItem("Just the bad");
      this.miDebugJ.setBackground(Color.WHITE);
      this.miDebugJ.setFont(this.qzConfig.menuItemFont);
      this.miDebugJ.setIcon(debugIcon);
      if (this.qzConfig.debug == 4)
        this.miDebugJ.setIcon(tickIcon);
      this.miDebugJ.addActionListener(this);
      this.miDebugJ.setActionCommand("_debugJustTheBad");
      subMenu.add(this.miDebugN);
      subMenu.add(this.miDebugS);
      subMenu.add(this.miDebugL);
      subMenu.add(this.miDebugG);
      subMenu.addSeparator();
      subMenu.add(this.miDebugJ);
      subMenu.setBackground(Color.WHITE);
      menu.addSeparator();

      mi = new JMenuItem("Preferences");
      mi.setActionCommand("_qz_:preferences");
      mi.setBackground(Color.WHITE);
      mi.setFont(this.qzConfig.menuItemFont);
      mi.addActionListener(this);
      menu.add(mi);
      menu.addSeparator();

      this.miAccessKey = new JMenuItem("Enter access key", lockedIcon);
      this.miAccessKey.setActionCommand("_qz_:access_key");
      this.miAccessKey.setBackground(Color.WHITE);
      this.miAccessKey.setFont(this.qzConfig.menuItemFont);
      this.miAccessKey.addActionListener(this);
      menu.add(this.miAccessKey);
      if ((!this.qzConfig.trial) && (!this.qzConfig.browseOnly))
        this.miAccessKey.setEnabled(false);
      mi = new JMenuItem("Exit");
      mi.setActionCommand("_qz_:exit");
      mi.setBackground(Color.WHITE);
      mi.setFont(this.qzConfig.boldMenuItemFont);
      mi.addActionListener(this);
      menu.add(mi);

      this.mainMenuBar.add(menu);

      menu = new JMenu("Edit");
      menu.setMnemonic(69);
      menu.getAccessibleContext().setAccessibleDescription("Edit menu");
      this.mainMenuBar.add(menu);
      mi = new JMenuItem("Edit message template", templateIcon);
      mi.setAccelerator(KeyStroke.getKeyStroke(77, 8));
      mi.setBackground(Color.WHITE);
      mi.setFont(this.qzConfig.menuItemFont);
      menu.add(mi);
      mi.setEnabled(false);
      mi = new JMenuItem("Edit test package", updateIcon);
      mi.setBackground(Color.WHITE);
      mi.setFont(this.qzConfig.menuItemFont);
      menu.add(mi);
      mi.setEnabled(false);

      this.mainMenuBar.add(menu);

      menu = new JMenu("Tools");
      menu.setMnemonic(84);
      menu.getAccessibleContext().setAccessibleDescription("Tools menu");
      this.mainMenuBar.add(menu);
      mi = new JMenuItem("Test package ...", debugIcon);
      mi.setAccelerator(KeyStroke.getKeyStroke(80, 8));
      mi.setBackground(Color.WHITE);
      mi.setFont(this.qzConfig.menuItemFont);
      menu.add(mi);
      mi.setEnabled(false);

      subMenu = new JMenu("Stub manager");
      subMenu.setIcon(dataIcon);
      subMenu.setFont(this.qzConfig.menuItemFont);
      subMenu.setBackground(Color.WHITE);
      subMenu.setOpaque(true);
      menu.add(subMenu);
      this.miSmCreate = new JMenuItem("Create stub", templateIcon);
      this.miSmCreate.setActionCommand("_qz_:stub_create");
      this.miSmCreate.setBackground(Color.WHITE);
      this.miSmCreate.setFont(this.qzConfig.menuItemFont);
      this.miSmCreate.addActionListener(this);
      subMenu.add(this.miSmCreate);
      this.miSmDelete = new JMenuItem("Delete stub", closeIcon);
      this.miSmDelete.setActionCommand("_qz_:stub_delete");
      this.miSmDelete.setBackground(Color.WHITE);
      this.miSmDelete.setFont(this.qzConfig.menuItemFont);
      this.miSmDelete.addActionListener(this);
      subMenu.add(this.miSmDelete);
      this.miSmDelete.setEnabled(false);
      this.miSmAdmin = new JMenuItem("Stub Administration", groupIcon);
      this.miSmAdmin.setActionCommand("_qz_:stub_admin");
      this.miSmAdmin.setBackground(Color.WHITE);
      this.miSmAdmin.setFont(this.qzConfig.menuItemFont);
      this.miSmAdmin.addActionListener(this);
      subMenu.add(this.miSmAdmin);
      this.miSmAdmin.setEnabled(false);
      menu.addSeparator();
      mi = new JMenuItem("Debug console", hexIcon);
      mi.setAccelerator(KeyStroke.getKeyStroke(85, 8));
      mi.setBackground(Color.WHITE);
      mi.setFont(this.qzConfig.menuItemFont);
      mi.addActionListener(this);
      mi.setActionCommand("_qz_:debug_buffer");
      menu.add(mi);

      this.mainMenuBar.add(menu);

      menu = new JMenu("Help");
      menu.setMnemonic(72);
      menu.getAccessibleContext().setAccessibleDescription("Help menu");
      this.mainMenuBar.add(menu);
      mi = new JMenuItem("Help contents", helpIcon);
      mi.setActionCommand("_qz_:help");
      mi.setBackground(Color.WHITE);
      mi.setFont(this.qzConfig.menuItemFont);
      mi.addActionListener(this);
      menu.add(mi);
      menu.addSeparator();
      mi = new JMenuItem("About QueueZee");
      mi.setActionCommand("_qz_:about");
      mi.setBackground(Color.WHITE);
      mi.setFont(this.qzConfig.menuItemFont);
      mi.addActionListener(this);
      menu.add(mi);

      this.mainMenuBar.add(menu);

      this.mainToolBar.add(this.lDebug);
      this.lDebug.setToolTipText("Debug console status");

      this.bRefreshSandpit = new JButton("", refreshSandpitIcon);
      this.bRefreshSandpit.setActionCommand("_qz_:sandpit_refresh");
      this.bRefreshSandpit.setToolTipText("Refresh sandpit");
      this.bRefreshSandpit.setBorderPainted(false);
      this.bRefreshSandpit.addActionListener(this);
      this.mainToolBar.add(this.bRefreshSandpit);
      this.bRefreshSandpit.setEnabled(false);

      this.bClearSandpit = new JButton("", clearIcon);
      this.bClearSandpit.setActionCommand("_qz_:sandpit_clear");
      this.bClearSandpit.setToolTipText("Clear sandpit");
      this.bClearSandpit.setBorderPainted(false);
      this.bClearSandpit.addActionListener(this);
      this.mainToolBar.add(this.bClearSandpit);
      if (this.qzConfig.spItems.size() == 0)
        this.bClearSandpit.setEnabled(false);
      this.bHelp = new JButton("", helpIcon);
      this.bHelp.setActionCommand("_qz_:context_help");
      this.bHelp.setToolTipText("Context sensitive help");
      this.bHelp.setBorderPainted(false);
      this.bHelp.addActionListener(this);
      this.mainToolBar.add(this.bHelp);
      this.bHelp.setEnabled(false);

      l = new JLabel(filterIcon);
      l.setText(":");
      l.setToolTipText("Queue Manager table filter");
      this.mainToolBar.add(l);

      cb = new JComboBox();
      cb.setBorder(new BevelBorder(1));
      cb.setEditable(true);
      cb.setMaximumRowCount(10);
      cb.setFont(QZConfig.normalFont);
      cb.setMaximumSize(new Dimension(100, 24));
      cb.setPreferredSize(new Dimension(100, 24));
      cb.setMinimumSize(new Dimension(100, 24));
      cb.addActionListener(this);
      ((JTextField)cb.getEditor().getEditorComponent()).setBackground(Color.white);
      ((JTextField)cb.getEditor().getEditorComponent()).setForeground(Color.blue);
      cb.setActionCommand("_qz_:queue_manager_quick_search");
      this.mainToolBar.add(cb);
      this.cbQmQuickSearch = cb;
      b = new JButton(clearIcon);
      b.setActionCommand("_qz_:clear_qm_search_filter");
      b.setBorderPainted(false);
      b.addActionListener(this);
      b.setToolTipText("Clear Queue Manager search filter");
      this.mainToolBar.add(b);

      l = new JLabel(":");
      l.setIcon(messagesIcon);
      l.setToolTipText("Total message type distribution for selected SandPit Queues");
      this.mainToolBar.add(l);
      cb = new JComboBox();
      cb.setBorder(new BevelBorder(1));
      cb.setMaximumRowCount(15);
      cb.setFont(QZConfig.normalFont);
      cb.setMaximumSize(new Dimension(380, 24));
      cb.setMinimumSize(new Dimension(380, 24));
      cb.setPreferredSize(new Dimension(380, 24));
      this.mainToolBar.add(cb);
      this.cbSpMsgTypeCount = cb;

      this.mainToolBar.setFloatable(false);
      this.mainToolBar.setRollover(true);
      this.mainToolBar.setBorder(new EtchedBorder());

      this.qmGroupPopup = new JPopupMenu("Queue Manager Groups");
      this.miQmRemove = new JMenuItem("Remove selected", removeIcon);
      this.miQmRemove.setFont(this.qzConfig.menuItemFont);
      this.miQmRemove.setBackground(Color.white);
      this.miQmRemove.setActionCommand("_qz_:queue_manager_remove");
      this.miQmRemove.addActionListener(this);
      this.qmGroupPopup.add(this.miQmRemove);
      this.miQmRemove.setEnabled(false);

      this.mQmGPMove = new JMenu("Move selected to ...");
      this.mQmGPMove.setIcon(moveSelectedIcon);
      this.mQmGPMove.setFont(this.qzConfig.menuItemFont);
      this.mQmGPMove.setBackground(Color.white);
      this.qmGroupPopup.add(this.mQmGPMove);
      this.mQmGPMove.setEnabled(false);

      this.qmGroupPopup.addSeparator();

      this.miQmClipboard = new JMenuItem("Copy to clipboard", clipboardIcon);
      this.miQmClipboard.setFont(this.qzConfig.menuItemFont);
      this.miQmClipboard.setBackground(Color.white);
      this.miQmClipboard.setActionCommand("_qz_:queue_manager_clipboard");
      this.miQmClipboard.addActionListener(this);
      this.qmGroupPopup.add(this.miQmClipboard);
      this.miQmClipboard.setEnabled(false);

      this.qmGroupPopup.addSeparator();

      this.miQmProperties = new JMenuItem("Properties", infoIcon);
      this.miQmProperties.setFont(this.qzConfig.menuItemFont);
      this.miQmProperties.setBackground(Color.white);
      this.miQmProperties.setActionCommand("_qz_:queue_manager_properties");
      this.miQmProperties.addActionListener(this);
      this.qmGroupPopup.add(this.miQmProperties);
      this.miQmProperties.setEnabled(false);

      this.qmGroupPopup.addSeparator();

      this.miQmCreateQ = new JMenuItem("Create local Queue", vQueueIcon);
      this.miQmCreateQ.setFont(this.qzConfig.menuItemFont);
      this.miQmCreateQ.setBackground(Color.white);
      this.miQmCreateQ.setActionCommand("_qz_:queue_manager_create_queue");
      this.miQmCreateQ.addActionListener(this);
      this.qmGroupPopup.add(this.miQmCreateQ);
      this.miQmCreateQ.setEnabled(false);

      this.miExportQMDefs = new JMenuItem("Export selected", exportIcon);
      this.miExportQMDefs.setFont(this.qzConfig.menuItemFont);
      this.miExportQMDefs.setBackground(Color.white);
      this.miExportQMDefs.setActionCommand("_qz_:group_export_qm_defs");
      this.miExportQMDefs.addActionListener(this);
      this.qmGroupPopup.add(this.miExportQMDefs);
      this.miExportQMDefs.setEnabled(false);

      this.miImportQMDefs2 = new JMenuItem("Import Queue Manager definitions", importIcon);
      this.miImportQMDefs2.setActionCommand("_qz_:group_import_qm_defs");
      this.miImportQMDefs2.setBackground(Color.WHITE);
      this.miImportQMDefs2.setFont(this.qzConfig.menuItemFont);
      this.miImportQMDefs2.addActionListener(this);
      this.qmGroupPopup.add(this.miImportQMDefs2);
      this.miImportQMDefs3 = new JMenuItem("Import discovered definitions");
      this.miImportQMDefs3.setActionCommand("_qz_:group_discover_import_qm_defs");
      this.miImportQMDefs3.setBackground(Color.WHITE);
      this.miImportQMDefs3.setFont(this.qzConfig.menuItemFont);
      this.miImportQMDefs3.addActionListener(this);
      this.qmGroupPopup.add(this.miImportQMDefs3);

      this.qPopup = new JPopupMenu("Queue Folders");
      this.miQRefresh = new JMenuItem("Refresh Queues", refreshIcon);
      this.miQRefresh.setFont(this.qzConfig.menuItemFont);
      this.miQRefresh.setBackground(Color.white);
      this.miQRefresh.setActionCommand("_qz_:queue_refresh");
      this.miQRefresh.addActionListener(this);
      this.qPopup.add(this.miQRefresh);

      this.miQMsgRefresh = new JMenuItem("Refresh messages from selected", refreshMsgsIcon);
      this.miQMsgRefresh.setFont(this.qzConfig.menuItemFont);
      this.miQMsgRefresh.setBackground(Color.white);
      this.miQMsgRefresh.setActionCommand("_qz_:message_refresh");
      this.miQMsgRefresh.addActionListener(this);
      this.qPopup.add(this.miQMsgRefresh);
      this.miQMsgRefresh.setEnabled(false);

      this.miQMsgSearch = new JMenuItem("Refresh messages from selected (full search)", findIcon);
      this.miQMsgSearch.setFont(this.qzConfig.menuItemFont);
      this.miQMsgSearch.setBackground(Color.white);
      this.miQMsgSearch.setActionCommand("_qz_:message_full_search");
      this.miQMsgSearch.addActionListener(this);
      this.qPopup.add(this.miQMsgSearch);
      this.miQMsgSearch.setEnabled(false);
      this.qPopup.addSeparator();

      this.miQChRefresh = new JMenuItem("Refresh active Channel list", refreshIcon);
      this.miQChRefresh.setFont(this.qzConfig.menuItemFont);
      this.miQChRefresh.setBackground(Color.white);
      this.miQChRefresh.setActionCommand("_qz_:queue_refresh_channels");
      this.miQChRefresh.addActionListener(this);
      this.qPopup.add(this.miQChRefresh);
      this.miQChRefresh.setEnabled(false);
      this.miQResetStats = new JMenuItem("Reset & Get statistics", searchIcon);
      this.miQResetStats.setFont(this.qzConfig.menuItemFont);
      this.miQResetStats.setBackground(Color.white);
      this.miQResetStats.setActionCommand("_qz_:queue_reset_stats");
      this.miQResetStats.addActionListener(this);
      this.qPopup.add(this.miQResetStats);
      this.miQResetStats.setEnabled(false);
      this.qPopup.addSeparator();
      this.mQMove = new JMenu("Move selected to ...");
      this.mQMove.setIcon(moveSelectedIcon);
      this.mQMove.setFont(this.qzConfig.menuItemFont);
      this.mQMove.setBackground(Color.white);
      this.qPopup.add(this.mQMove);
      this.mQMove.setEnabled(false);

      this.miQRemove = new JMenuItem("Remove selected", removeIcon);
      this.miQRemove.setFont(this.qzConfig.menuItemFont);
      this.miQRemove.setBackground(Color.white);
      this.miQRemove.setActionCommand("_qz_:queue_remove");
      this.miQRemove.addActionListener(this);
      this.qPopup.add(this.miQRemove);
      this.miQRemove.setEnabled(false);

      this.miVQueue = new JMenuItem("Create Virtual Queue", vQueueIcon);
      this.miVQueue.setFont(this.qzConfig.menuItemFont);
      this.miVQueue.setBackground(Color.white);
      this.miVQueue.setActionCommand("_qz_:queue_create_virtual");
      this.miVQueue.addActionListener(this);
      this.qPopup.add(this.miVQueue);
      this.miVQueue.setEnabled(false);

      this.miQRedirect = new JMenuItem("Redirect");
      this.miQRedirect.setFont(this.qzConfig.menuItemFont);
      this.miQRedirect.setBackground(Color.white);
      this.miQRedirect.setActionCommand("_qz_:queue_redirect");
      this.miQRedirect.addActionListener(this);
      this.qPopup.add(this.miQRedirect);
      this.miQRedirect.setEnabled(false);
      this.miQShark = new JMenuItem("Shark");
      this.miQShark.setFont(this.qzConfig.menuItemFont);
      this.miQShark.setBackground(Color.white);
      this.miQShark.setActionCommand("_qz_:queue_shark");
      this.miQShark.addActionListener(this);
      this.qPopup.add(this.miQShark);
      this.miQShark.setEnabled(false);
      this.miQCancelRedirect = new JMenuItem("Cancel redirection", closeIcon);
      this.miQCancelRedirect.setFont(this.qzConfig.menuItemFont);
      this.miQCancelRedirect.setBackground(Color.white);
      this.miQCancelRedirect.setActionCommand("_qz_:queue_cancel_redirect");
      this.miQCancelRedirect.addActionListener(this);
      this.qPopup.add(this.miQCancelRedirect);
      this.miQCancelRedirect.setEnabled(false);
      this.qPopup.addSeparator();
      this.miQPaste = new JMenuItem("Paste copied messages", pasteIcon);
      this.miQPaste.setFont(this.qzConfig.menuItemFont);
      this.miQPaste.setBackground(Color.white);
      this.miQPaste.setActionCommand("_qz_:queue_message_paste");
      this.miQPaste.addActionListener(this);
      this.qPopup.add(this.miQPaste);
      this.miQPaste.setEnabled(false);
      this.miQMove = new JMenuItem("Move copied messages");
      this.miQMove.setFont(this.qzConfig.menuItemFont);
      this.miQMove.setBackground(Color.white);
      this.miQMove.setActionCommand("_qz_:queue_message_move");
      this.miQMove.addActionListener(this);
      this.qPopup.add(this.miQMove);
      this.miQMove.setEnabled(false);
      this.miQPasteTrack = new JMenuItem("Paste & track copied messages", trackIcon);
      this.miQPasteTrack.setFont(this.qzConfig.menuItemFont);
      this.miQPasteTrack.setBackground(Color.white);
      this.miQPasteTrack.setActionCommand("_qz_:queue_message_paste_track");
      this.miQPasteTrack.addActionListener(this);
      this.qPopup.add(this.miQPasteTrack);
      this.miQPasteTrack.setEnabled(false);
      this.miQPutTest = new JMenuItem("Put a test message");
      this.miQPutTest.setFont(this.qzConfig.menuItemFont);
      this.miQPutTest.setBackground(Color.white);
      this.miQPutTest.setActionCommand("_qz_:queue_message_put_test");
      this.miQPutTest.addActionListener(this);
      this.qPopup.add(this.miQPutTest);
      this.miQPutTest.setEnabled(false);
      this.miQCopyClear = new JMenuItem("Clear copied messages");
      this.miQCopyClear.setFont(this.qzConfig.menuItemFont);
      this.miQCopyClear.setBackground(Color.white);
      this.miQCopyClear.setActionCommand("_qz_:queue_message_copy_clear");
      this.miQCopyClear.addActionListener(this);
      this.qPopup.add(this.miQCopyClear);
      this.miQCopyClear.setEnabled(false);
      this.qPopup.addSeparator();
      this.miQPlayFrame = new JMenuItem("Play message frame", framePlayIcon);
      this.miQPlayFrame.setFont(this.qzConfig.menuItemFont);
      this.miQPlayFrame.setBackground(Color.white);
      this.miQPlayFrame.setActionCommand("_qz_:queue_message_play_frame");
      this.miQPlayFrame.addActionListener(this);
      this.qPopup.add(this.miQPlayFrame);
      this.miQPlayFrame.setEnabled(false);
      this.qPopup.addSeparator();
      this.miQImport = new JMenuItem("Import messages", importIcon);
      this.miQImport.setFont(this.qzConfig.menuItemFont);
      this.miQImport.setBackground(Color.white);
      this.miQImport.setActionCommand("_qz_:queue_import_messages");
      this.miQImport.addActionListener(this);
      this.qPopup.add(this.miQImport);
      this.miQImport.setEnabled(false);
      this.qPopup.addSeparator();
      this.miQClear = new JMenuItem("Clear all messages (exclusive)", clearIcon);
      this.miQClear.setFont(this.qzConfig.menuItemFont);
      this.miQClear.setBackground(Color.white);
      this.miQClear.setActionCommand("_qz_:queue_clear");
      this.miQClear.addActionListener(this);
      this.qPopup.add(this.miQClear);
      this.miQClear.setEnabled(false);
      this.miQClearByMsg = new JMenuItem("Clear all messages (get message)");
      this.miQClearByMsg.setFont(this.qzConfig.menuItemFont);
      this.miQClearByMsg.setBackground(Color.white);
      this.miQClearByMsg.setActionCommand("_qz_:queue_clear_by_message");
      this.miQClearByMsg.addActionListener(this);
      this.qPopup.add(this.miQClearByMsg);
      this.miQClearByMsg.setEnabled(false);
      this.qPopup.addSeparator();
      this.miQDelete = new JMenuItem("Delete Queue", closeIcon);
      this.miQDelete.setFont(this.qzConfig.menuItemFont);
      this.miQDelete.setBackground(Color.white);
      this.miQDelete.setActionCommand("_qz_:queue_delete");
      this.miQDelete.addActionListener(this);
      this.qPopup.add(this.miQDelete);
      this.miQDelete.setEnabled(false);

      this.msgPopup = new JPopupMenu("Messages");
      this.miMsgCopy = new JMenuItem("Copy selected messages", copyIcon);
      this.miMsgCopy.setFont(this.qzConfig.menuItemFont);
      this.miMsgCopy.setBackground(Color.white);
      this.miMsgCopy.setActionCommand("_qz_:message_copy");
      this.miMsgCopy.addActionListener(this);
      this.msgPopup.add(this.miMsgCopy);
      this.miMsgCopyAdd = new JMenuItem("Add selected messages to copied");
      this.miMsgCopyAdd.setFont(this.qzConfig.menuItemFont);
      this.miMsgCopyAdd.setBackground(Color.white);
      this.miMsgCopyAdd.setActionCommand("_qz_:message_copy_add");
      this.miMsgCopyAdd.addActionListener(this);
      this.msgPopup.add(this.miMsgCopyAdd);
      this.miMsgClipboard = new JMenuItem("Copy selected messages to clipboard", clipboardIcon);
      this.miMsgClipboard.setFont(this.qzConfig.menuItemFont);
      this.miMsgClipboard.setBackground(Color.white);
      this.miMsgClipboard.setActionCommand("_qz_:message_clipboard");
      this.miMsgClipboard.addActionListener(this);
      this.msgPopup.add(this.miMsgClipboard);
      this.miMsgCompare = new JMenuItem("Compare copied messages ...", sandpitIcon);
      this.miMsgCompare.setFont(this.qzConfig.menuItemFont);
      this.miMsgCompare.setBackground(Color.white);
      this.miMsgCompare.setActionCommand("_qz_:message_compare");
      this.miMsgCompare.addActionListener(this);
      this.msgPopup.add(this.miMsgCompare);
      this.msgPopup.addSeparator();

      this.miMsgUpdateData = new JMenuItem("Update selected message data (cache)", updateIcon);
      this.miMsgUpdateData.setFont(this.qzConfig.menuItemFont);
      this.miMsgUpdateData.setBackground(Color.white);
      this.miMsgUpdateData.setActionCommand("_qz_:message_update_data");
      this.miMsgUpdateData.addActionListener(this);
      this.msgPopup.add(this.miMsgUpdateData);
      this.miMsgUpdateRfh2 = new JMenuItem("Update selected message RFH2 (cache)");
      this.miMsgUpdateRfh2.setFont(this.qzConfig.menuItemFont);
      this.miMsgUpdateRfh2.setBackground(Color.white);
      this.miMsgUpdateRfh2.setActionCommand("_qz_:message_update_rfh2");
      this.miMsgUpdateRfh2.addActionListener(this);
      this.msgPopup.add(this.miMsgUpdateRfh2);
      this.miMsgUpdateMP = new JMenuItem("Update selected message MP (cache)");
      this.miMsgUpdateMP.setFont(this.qzConfig.menuItemFont);
      this.miMsgUpdateMP.setBackground(Color.white);
      this.miMsgUpdateMP.setActionCommand("_qz_:message_update_mp");
      this.miMsgUpdateMP.addActionListener(this);
      this.msgPopup.add(this.miMsgUpdateMP);
      this.miMsgUpdateMqmd = new JMenuItem("Update selected message MQMD (cache)");
      this.miMsgUpdateMqmd.setFont(this.qzConfig.menuItemFont);
      this.miMsgUpdateMqmd.setBackground(Color.white);
      this.miMsgUpdateMqmd.setActionCommand("_qz_:message_update_mqmd");
      this.miMsgUpdateMqmd.addActionListener(this);
      this.msgPopup.add(this.miMsgUpdateMqmd);
      this.miMsgUpdateAll = new JMenuItem("Update complete message (cache)", updateAllIcon);
      this.miMsgUpdateAll.setFont(this.qzConfig.menuItemFont);
      this.miMsgUpdateAll.setBackground(Color.white);
      this.miMsgUpdateAll.setActionCommand("_qz_:message_update_all");
      this.miMsgUpdateAll.addActionListener(this);
      this.msgPopup.add(this.miMsgUpdateAll);
      this.msgPopup.addSeparator();
      this.miMsgDelRfh2 = new JMenuItem("Remove RFH2 (cache)", deleteIcon);
      this.miMsgDelRfh2.setFont(this.qzConfig.menuItemFont);
      this.miMsgDelRfh2.setBackground(Color.white);
      this.miMsgDelRfh2.setActionCommand("_qz_:message_remove_rfh2");
      this.miMsgDelRfh2.addActionListener(this);
      this.msgPopup.add(this.miMsgDelRfh2);
      this.miMsgDelDlh = new JMenuItem("Remove Dead Letter Header (cache)");
      this.miMsgDelDlh.setFont(this.qzConfig.menuItemFont);
      this.miMsgDelDlh.setBackground(Color.white);
      this.miMsgDelDlh.setActionCommand("_qz_:message_remove_dlh");
      this.miMsgDelDlh.addActionListener(this);
      this.msgPopup.add(this.miMsgDelDlh);
      this.miMsgDelXmit = new JMenuItem("Remove Transmission Header (cache)");
      this.miMsgDelXmit.setFont(this.qzConfig.menuItemFont);
      this.miMsgDelXmit.setBackground(Color.white);
      this.miMsgDelXmit.setActionCommand("_qz_:message_remove_xmit");
      this.miMsgDelXmit.addActionListener(this);
      this.msgPopup.add(this.miMsgDelXmit);
      this.msgPopup.addSeparator();
      this.miMsgMakeFrame = new JMenuItem("Make frame from message", frameIcon);
      this.miMsgMakeFrame.setFont(this.qzConfig.menuItemFont);
      this.miMsgMakeFrame.setBackground(Color.white);
      this.miMsgMakeFrame.setActionCommand("_qz_:message_make_frame");
      this.miMsgMakeFrame.addActionListener(this);
      this.msgPopup.add(this.miMsgMakeFrame);
      this.msgPopup.addSeparator();
      this.miMsgExport = new JMenuItem("Export selected messages", exportIcon);
      this.miMsgExport.setFont(this.qzConfig.menuItemFont);
      this.miMsgExport.setBackground(Color.white);
      this.miMsgExport.setActionCommand("_qz_:message_export");
      this.miMsgExport.addActionListener(this);
      this.msgPopup.add(this.miMsgExport);
      this.msgPopup.addSeparator();
      this.miMsgDelete = new JMenuItem("Delete selected messages", deleteIcon);
      this.miMsgDelete.setFont(this.qzConfig.menuItemFont);
      this.miMsgDelete.setBackground(Color.white);
      this.miMsgDelete.setActionCommand("_qz_:message_delete");
      this.miMsgDelete.addActionListener(this);
      this.msgPopup.add(this.miMsgDelete);

      this.msgDataPopup = new JPopupMenu("Message Data");
      this.mMTemplate = new JMenu("Apply template ...");
      this.mMTemplate.setIcon(templateIcon);
      this.mMTemplate.setFont(this.qzConfig.menuItemFont);
      this.mMTemplate.setBackground(Color.white);
      this.msgDataPopup.add(this.mMTemplate);
      this.mMTemplate.setEnabled(false);
      this.miMsgRemoveTemplate = new JMenuItem("Remove template", dormantIcon);
      this.miMsgRemoveTemplate.setFont(this.qzConfig.menuItemFont);
      this.miMsgRemoveTemplate.setBackground(Color.white);
      this.miMsgRemoveTemplate.setActionCommand("_qz_:message_remove_template");
      this.miMsgRemoveTemplate.addActionListener(this);
      this.msgDataPopup.add(this.miMsgRemoveTemplate);
      this.msgDataPopup.addSeparator();
      this.miMsgHexData = new JMenuItem("Show as hexadecimal", hexIcon);
      this.miMsgHexData.setFont(this.qzConfig.menuItemFont);
      this.miMsgHexData.setBackground(Color.white);
      this.miMsgHexData.setActionCommand("_qz_:message_show_as_hex");
      this.miMsgHexData.addActionListener(this);
      this.msgDataPopup.add(this.miMsgHexData);
      this.miMsgConvertHex = new JMenuItem("Convert hexadecimal");
      this.miMsgConvertHex.setFont(this.qzConfig.menuItemFont);
      this.miMsgConvertHex.setBackground(Color.white);
      this.miMsgConvertHex.setActionCommand("_qz_:message_convert_hex");
      this.miMsgConvertHex.addActionListener(this);
      this.msgDataPopup.add(this.miMsgConvertHex);
      this.miMsgUpdateData2 = new JMenuItem("Update selected message data (cache)", updateIcon);
      this.miMsgUpdateData2.setFont(this.qzConfig.menuItemFont);
      this.miMsgUpdateData2.setBackground(Color.white);
      this.miMsgUpdateData2.setActionCommand("_qz_:message_update_data");
      this.miMsgUpdateData2.addActionListener(this);
      this.msgDataPopup.add(this.miMsgUpdateData2);
      this.msgDataPopup.addSeparator();
      this.miMsgHighlightSearch = new JMenuItem("Highlight search", findIcon);
      this.miMsgHighlightSearch.setFont(this.qzConfig.menuItemFont);
      this.miMsgHighlightSearch.setBackground(Color.white);
      this.miMsgHighlightSearch.setActionCommand("_qz_:message_highlight_search");
      this.miMsgHighlightSearch.addActionListener(this);
      this.msgDataPopup.add(this.miMsgHighlightSearch);
      this.miMsgHighlightSearch.setEnabled(false);

      this.rfh2Popup = new JPopupMenu("RFH2");
      this.miRfh2Uuid = new JMenuItem("Add unique identifier", addCommentsIcon);
      this.miRfh2Uuid.setFont(this.qzConfig.menuItemFont);
      this.miRfh2Uuid.setBackground(Color.white);
      this.miRfh2Uuid.setActionCommand("_qz_:message_rfh2_add_uuid");
      this.miRfh2Uuid.addActionListener(this);
      this.rfh2Popup.add(this.miRfh2Uuid);
      this.miMsgUpdateRfh22 = new JMenuItem("Update selected message RFH2 (cache)", updateIcon);
      this.miMsgUpdateRfh22.setFont(this.qzConfig.menuItemFont);
      this.miMsgUpdateRfh22.setBackground(Color.white);
      this.miMsgUpdateRfh22.setActionCommand("_qz_:message_update_rfh2");
      this.miMsgUpdateRfh22.addActionListener(this);
      this.rfh2Popup.add(this.miMsgUpdateRfh22);

      this.npPopup = new JPopupMenu("MP");
      this.miMsgUpdateMP2 = new JMenuItem("Update selected message MP (cache)", updateIcon);
      this.miMsgUpdateMP2.setFont(this.qzConfig.menuItemFont);
      this.miMsgUpdateMP2.setBackground(Color.white);
      this.miMsgUpdateMP2.setActionCommand("_qz_:message_update_mp");
      this.miMsgUpdateMP2.addActionListener(this);
      this.npPopup.add(this.miMsgUpdateMP2);

      this.logPopup = new JPopupMenu("Log");
      this.miLogMQError = new JMenuItem("(Not an MQ Error)");
      this.miLogMQError.setFont(this.qzConfig.menuItemFont);
      this.miLogMQError.setBackground(Color.white);
      this.logPopup.add(this.miLogMQError);

      this.cPopup = new JPopupMenu("Channels");
      this.miCStart = new JMenuItem("Start channel", greenIcon);
      this.miCStart.setFont(this.qzConfig.menuItemFont);
      this.miCStart.setBackground(Color.white);
      this.miCStart.setActionCommand("_qz_:channel_start");
      this.miCStart.addActionListener(this);
      this.cPopup.add(this.miCStart);

      this.miCStop = new JMenuItem("Stop channel", redIcon);
      this.miCStop.setFont(this.qzConfig.menuItemFont);
      this.miCStop.setBackground(Color.white);
      this.miCStop.setActionCommand("_qz_:channel_stop");
      this.miCStop.addActionListener(this);
      this.cPopup.add(this.miCStop);

      this.miCReset = new JMenuItem("Reset channel", refreshIcon);
      this.miCReset.setFont(this.qzConfig.menuItemFont);
      this.miCReset.setBackground(Color.white);
      this.miCReset.setActionCommand("_qz_:channel_reset");
      this.miCReset.addActionListener(this);
      this.cPopup.add(this.miCReset);

      this.spPopup = new JPopupMenu("SandPit");
      this.miSpMsgTypes = new JMenuItem("Message types", messagesIcon);
      this.miSpMsgTypes.setFont(this.qzConfig.menuItemFont);
      this.miSpMsgTypes.setBackground(Color.white);
      this.miSpMsgTypes.setActionCommand("_qz_:sandpit_message_types");
      this.miSpMsgTypes.addActionListener(this);
      this.spPopup.add(this.miSpMsgTypes);

      this.miSpQDepth = new JMenuItem("Message depth monitor", searchIcon);
      this.miSpQDepth.setFont(this.qzConfig.menuItemFont);
      this.miSpQDepth.setBackground(Color.white);
      this.miSpQDepth.setActionCommand("_qz_:sandpit_queue_depth_monitor");
      this.miSpQDepth.addActionListener(this);
      this.spPopup.add(this.miSpQDepth);

      this.spPopup.addSeparator();

      this.miSpRemove = new JMenuItem("Remove selected", removeIcon);
      this.miSpRemove.setFont(this.qzConfig.menuItemFont);
      this.miSpRemove.setBackground(Color.white);
      this.miSpRemove.setActionCommand("_qz_:sandpit_remove");
      this.miSpRemove.addActionListener(this);
      this.spPopup.add(this.miSpRemove);

      add(this.mainToolBar, "North");
      add(this.splitPane4, "Center");
      if (this.qzConfig.selectedGroupIndex >= 2) {
        qmT = (JTable)this.qzConfig.qmTableRef.get(this.qzConfig.selectedGroup);
        for (i = 0; i < qmT.getRowCount(); ++i) {
          if (this.qzConfig.storedQMKey.equals((String)qmT.getValueAt(i, 0) + (String)qmT.getValueAt(i, 1))) {
            qmT.changeSelection(i, 0, false, false);
            refreshQueueList(true);
            break;
          }

        }

        for (i = 0; i < this.topFoldTabbedPane.getTabCount(); ++i) {
          if (this.qzConfig.storedFolder.equals(this.topFoldTabbedPane.getTitleAt(i))) {
            this.topFoldTabbedPane.setSelectedIndex(i);
          }
        }
        qmT = (JTable)this.qzConfig.folderTableRef.get(this.qzConfig.selectedFolder);
        for (i = 0; i < qmT.getRowCount(); ++i) {
          String qName = (String)qmT.getValueAt(i, 0);
          String qType = (String)qmT.getValueAt(i, 1);
          if (this.qzConfig.storedQName.equals(qName.substring(this.qzConfig.qNameCellColour.length()))) {
            qmT.changeSelection(i, 0, false, false);
            this.qzConfig.selectedQName = this.qzConfig.storedQName;
            this.qzConfig.selectedQType = qType.substring(this.qzConfig.qTypeCellColour.length());
            if (this.qzConfig.refreshMsgsOnStartup) {
              setCursor(wait);
              this.qzUtil.msgRefresh(this.frame, true, this.lMaxMsgs, this.cbMsgTypeCount, "", "", "");
              JTable source = (JTable)this.qzConfig.msgFolderTableRef.get(this.qzConfig.selectedFolder);
              if (source.getRowCount() > 0) {
                source.changeSelection(0, 0, false, false);
                processTableSelection(source, true);
              }
            }
          }
        }
      }
      if (this.qzConfig.guiWidth != -1) {
        this.frame.setPreferredSize(new Dimension(this.qzConfig.guiWidth, this.qzConfig.guiHeight));
      }
      if (this.qzConfig.guiQmDivider != -1)
        this.splitPane1.setDividerLocation(this.qzConfig.guiQmDivider);
      if (this.qzConfig.guiTopDivider != -1)
        this.splitPane2.setDividerLocation(this.qzConfig.guiTopDivider);
      if (this.qzConfig.guiMidDivider != -1)
        this.splitPane4.setDividerLocation(this.qzConfig.guiMidDivider);
      if (this.qzConfig.guiBotDivider != -1) {
        this.splitPane3.setDividerLocation(this.qzConfig.guiBotDivider);
      }
      if (this.qzConfig.selectedGroupIndex > 2) {
        this.miQmGDelete.setEnabled(true);
      }
      for (i = 2; i < this.mainTabbedPane.getTabCount(); ++i) {
        String gName = this.mainTabbedPane.getTitleAt(i);
        if (this.qzConfig.qmTableColWidths.get(gName) != null) {
          String[] s = ((String)this.qzConfig.qmTableColWidths.get(gName)).split("%");
          if (s.length != QZConfig.qmTableColumns.length)
            continue;
          qmT = (JTable)this.qzConfig.qmTableRef.get(gName);
          for (int ii = 0; ii < s.length; ++ii) {
            qmT.getColumnModel().getColumn(ii).setPreferredWidth(new Integer(s[ii]).intValue());
          }
        }
      }

      for (i = 0; i < this.topFoldTabbedPane.getTabCount(); ++i) {
        String fName = this.topFoldTabbedPane.getTitleAt(i);
        if (this.qzConfig.qTableColWidths.get(fName) != null) {
          String[] s = ((String)this.qzConfig.qTableColWidths.get(fName)).split("%");
          if (s.length == QZConfig.qTableColumns.length) {
            qmT = (JTable)this.qzConfig.folderTableRef.get(fName);
            for (int ii = 0; ii < s.length; ++ii) {
              qmT.getColumnModel().getColumn(ii).setPreferredWidth(new Integer(s[ii]).intValue());
            }
          }
        }
        if (this.qzConfig.msgTableColWidths.get(fName) != null) {
          String[] s = ((String)this.qzConfig.msgTableColWidths.get(fName)).split("%");
          if (s.length == QZConfig.msgTableColumns.length) {
            qmT = (JTable)this.qzConfig.msgFolderTableRef.get(fName);
            for (int ii = 0; ii < s.length; ++ii)
              qmT.getColumnModel().getColumn(ii).setPreferredWidth(new Integer(s[ii]).intValue());
          }
        }
      }
    } catch (Throwable ex) {
      if (ss != null) {
        ss.close();
      }
      qzMsg.consoleMsg("startupError", ex.getMessage());
      QZConfig.debugStr += "[QueueZee: STACK-TRACE: " + DateFormat.getDateTimeInstance().format(new Date()) + ": ";
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      ex.printStackTrace(pw);
      QZConfig.debugStr += sw.toString();
      JOptionPane.showMessageDialog(this.frame, "<html><font color=red>FATAL ERROR!</font> An exception was caught while starting QueueZee.<br><br>The most likely causes are a corrupt configuration or your computer may<br>be running low on resources (ie. memory!).<br>Exception details will be shown next...",
                                    "QueueZee ~ Startup Error", JOptionPane.ERROR_MESSAGE, errorIcon);
      new ConsoleDialog(this.frame, true);
      System.exit(-1);
    } finally {
      qzMsg.debug(qzConfig.debug, "<<[Out] QZMain.".concat(methodName));
      this.qzConfig.inStartup = false;
      setCursor(normal);
    }
  }
}
