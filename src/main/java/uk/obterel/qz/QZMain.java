package uk.obterel.qz;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.constants.CMQC;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.DefaultHighlighter;

/**
 * Main panel of the application. Holds the action command constants, icons,
 * shared Swing components and menu items used by the main window.
 */
public class QZMain
      extends JPanel
      implements WindowListener, ActionListener, MouseListener, MouseMotionListener, KeyListener, TableModelListener, ClipboardOwner, ChangeListener {

   /**
    * JPanel is Serializable, so the class declares a fixed stream version. Keep it unless older
    * serialized forms should stop being readable.
    */
   private static final long serialVersionUID = 1L;

   /**
    * This is a literal, not taken from getClass(), so it must be changed by hand if the class is
    * renamed.
    */
   public static final String  className = "QZMain";
   /**
    * The trailing slash is required because file names are appended directly, so "icons/" +
    * "data.gif" gives "icons/data.gif".
    */
   public static final String  ICON_PATH = "icons/";


   /**
    * This is fetched once, when the class is loaded, and shared by all instances.
    */
   private static Toolkit   toolkit = Toolkit.getDefaultToolkit();
   /**
    * These two fields are public and not final, but titleStr and logScreenMsg copy their values
    * once during class initialisation. Assigning them later leaves both strings unchanged. Both
    * fields must stay above those two strings, because static initialisers run in textual order.
    */
   public static String     versionStr = "2.3";
   public static String     versionDateStr = "16-06-2011";
   /**
    * This is built once from the version fields and takes the form "... (Version " + versionStr +
    * " ~ " + versionDateStr + ") ~ ...".
    */
   private static String    titleStr =
       "QueueZee - "+
       "\u00A9 Blueridge Works " +
       "(Version "    +
       versionStr     +
       " ~ " +
       versionDateStr +
       ") ~ " +
       "Message Management (using " +
       "Websphere MQ classes for Java v7.0.1.0" +
       ")" ;

   private static SplashScreen ss = null;

   /**
    * These are action command strings for the shared ActionListener. Every value must stay
    * distinct, or two menu actions become indistinguishable. The common "_qz_:" prefix keeps them
    * apart from commands that Swing components set by default, such as button text.
    */
   private static final String EXIT                         = "_qz_:exit";
   private static final String HELP                         = "_qz_:help";
   private static final String ACCESS_KEY                   = "_qz_:access_key";
   private static final String CONTEXT_HELP                 = "_qz_:context_help";
   private static final String DEBUG_BUFFER                 = "_qz_:debug_buffer";
   private static final String ABOUT                        = "_qz_:about";
   private static final String PREFERENCES                  = "_qz_:preferences";
   private static final String CLEAR_SEARCH_FILTERS         = "_qz_:clear_search_filters";
   private static final String CLEAR_QM_SEARCH_FILTER       = "_qz_:clear_qm_search_filter";
   private static final String CLEAR_LOG_VIEW               = "_qz_:clear_log_view";
   private static final String PERF_LOG                     = "_qz_:perf_log";
   private static final String MAX_MESSAGES                 = "_qz_:max_messages";
   private static final String SET_FOLDER_SIZE              = "_qz_:set_folder_size";
   private static final String SANDPIT_REFRESH              = "_qz_:sandpit_refresh";
   private static final String SANDPIT_CLEAR                = "_qz_:sandpit_clear";
   private static final String SANDPIT_REMOVE               = "_qz_:sandpit_remove";
   private static final String SANDPIT_IMPORT               = "_qz_:sandpit_import";
   private static final String SANDPIT_EXPORT               = "_qz_:sandpit_export";
   private static final String SANDPIT_MESSAGE_TYPES        = "_qz_:sandpit_message_types";
   private static final String SANDPIT_QUEUE_DEPTH_MONITOR  = "_qz_:sandpit_queue_depth_monitor";
   private static final String TEST_PACKAGE_IMPORT  = "_qz_:test_package_import";
   private static final String TEST_PACKAGE_EXPORT  = "_qz_:test_package_export";
   private static final String STUB_CREATE                  = "_qz_:stub_create";
   private static final String STUB_DELETE                  = "_qz_:stub_delete";
   private static final String STUB_ADMIN                   = "_qz_:stub_admin";
   private static final String NEW_QUEUE_MANAGER_GROUP      = "_qz_:new_queue_manager_group";
   private static final String GROUP_IMPORT_QM_DEFS         = "_qz_:group_import_qm_defs";
   private static final String GROUP_EXPORT_QM_DEFS         = "_qz_:group_export_qm_defs";
   private static final String QUEUE_MANAGER_GROUP_DELETE   = "_qz_:queue_manager_group_delete";
   private static final String QUEUE_MANAGER_QUICK_SEARCH   = "_qz_:queue_manager_quick_search";
   private static final String QUEUE_MANAGER_MOVE           = "_qz_:queue_manager_move";
   private static final String QUEUE_MANAGER_REMOVE         = "_qz_:queue_manager_remove";
   private static final String QUEUE_MANAGER_CREATE_QUEUE   = "_qz_:queue_manager_create_queue";
   private static final String QUEUE_MANAGER_PROPERTIES     = "_qz_:queue_manager_properties";
   private static final String QUEUE_MANAGER_CLIPBOARD      = "_qz_:queue_manager_clipboard";
   private static final String GROUP_DISCOVER_IMPORT_QM_DEFS = "_qz_:group_discover_import_qm_defs";
   private static final String NEW_QUEUE_FOLDER             = "_qz_:new_queue_folder";
   private static final String QUEUE_REFRESH                = "_qz_:queue_refresh";
   private static final String QUEUE_REFRESH_CHANNELS       = "_qz_:queue_refresh_channels";
   private static final String QUEUE_RESET_STATS            = "_qz_:queue_reset_stats";
   private static final String QUEUE_QUICK_SEARCH           = "_qz_:queue_quick_search";
   private static final String QUEUE_MOVE                   = "_qz_:queue_move";
   private static final String QUEUE_REMOVE                 = "_qz_:queue_remove";
   private static final String QUEUE_MESSAGE_PASTE          = "_qz_:queue_message_paste";
   private static final String QUEUE_MESSAGE_MOVE           = "_qz_:queue_message_move";
   private static final String QUEUE_MESSAGE_PASTE_TRACK    = "_qz_:queue_message_paste_track";
   private static final String QUEUE_MESSAGE_PUT_TEST       = "_qz_:queue_message_put_test";
   private static final String QUEUE_MESSAGE_COPY_CLEAR     = "_qz_:queue_message_copy_clear";
   private static final String QUEUE_MESSAGE_PLAY_FRAME     = "_qz_:queue_message_play_frame";
   private static final String QUEUE_FOLDER_DELETE          = "_qz_:queue_folder_delete";
   private static final String QUEUE_CLEAR                  = "_qz_:queue_clear";
   private static final String QUEUE_DELETE                 = "_qz_:queue_delete";
   private static final String QUEUE_CLEAR_BY_MESSAGE       = "_qz_:queue_clear_by_message";
   private static final String QUEUE_IMPORT_MESSAGES        = "_qz_:queue_import_messages";
   private static final String QUEUE_REDIRECT               = "_qz_:queue_redirect";
   private static final String QUEUE_CANCEL_REDIRECT        = "_qz_:queue_cancel_redirect";
   private static final String QUEUE_CANCEL_ALL_REDIRECT    = "_qz_:queue_cancel_all_redirect";
   private static final String QUEUE_CREATE_VIRTUAL         = "_qz_:queue_create_virtual";
   private static final String QUEUE_SHARK                  = "_qz_:queue_shark";
   private static final String NEW_MESSAGE_TEMPLATE         = "_qz_:new_message_template";
   private static final String MESSAGE_REFRESH              = "_qz_:message_refresh";
   private static final String MESSAGE_QUICK_SEARCH         = "_qz_:message_quick_search";
   private static final String MESSAGE_FULL_SEARCH          = "_qz_:message_full_search";
   private static final String MESSAGE_CALENDAR_SEARCH      = "_qz_:message_calendar_search";
   private static final String MESSAGE_COPY                 = "_qz_:message_copy";
   private static final String MESSAGE_COPY_ADD             = "_qz_:message_copy_add";
   private static final String MESSAGE_CLIPBOARD            = "_qz_:message_clipboard";
   private static final String MESSAGE_ADD_COMMENTS         = "_qz_:message_add_comments";
   private static final String MESSAGE_DELETE               = "_qz_:message_delete";
   private static final String MESSAGE_DELETE_COMMENTS      = "_qz_:message_delete_comments";
   private static final String MESSAGE_MAKE_FRAME           = "_qz_:message_make_frame";
   private static final String MESSAGE_UPDATE_DATA          = "_qz_:message_update_data";
   private static final String MESSAGE_UPDATE_MQMD          = "_qz_:message_update_mqmd";
   private static final String MESSAGE_UPDATE_RFH2          = "_qz_:message_update_rfh2";
   private static final String MESSAGE_UPDATE_MP            = "_qz_:message_update_mp";
   private static final String MESSAGE_UPDATE_ALL           = "_qz_:message_update_all";
   private static final String MESSAGE_RFH2_ADD_UUID        = "_qz_:message_rfh2_add_uuid";
   private static final String MESSAGE_REMOVE_RFH2          = "_qz_:message_remove_rfh2";
   private static final String MESSAGE_REMOVE_DLH           = "_qz_:message_remove_dlh";
   private static final String MESSAGE_REMOVE_XMIT          = "_qz_:message_remove_xmit";
   private static final String MESSAGE_EXPORT               = "_qz_:message_export";
   private static final String MESSAGE_SHOW_AS_HEX          = "_qz_:message_show_as_hex";
   private static final String MESSAGE_APPLY_TEMPLATE       = "_qz_:message_apply_template";
   private static final String MESSAGE_DELETE_TEMPLATE      = "_qz_:message_delete_template";
   private static final String MESSAGE_DELETE_FRAME         = "_qz_:message_delete_frame";
   private static final String MESSAGE_IMPORT_TEMPLATE      = "_qz_:message_import_template";
   private static final String MESSAGE_EXPORT_TEMPLATE      = "_qz_:message_export_template";
   private static final String MESSAGE_IMPORT_FRAME         = "_qz_:message_import_frame";
   private static final String MESSAGE_EXPORT_FRAME         = "_qz_:message_export_frame";
   private static final String MESSAGE_REMOVE_TEMPLATE      = "_qz_:message_remove_template";
   private static final String MESSAGE_DELETE_ALL_TEMPLATES = "_qz_:message_delete_all_templates";
   private static final String MESSAGE_TYPE_FILTER          = "_qz_:message_type_filter";
   private static final String MESSAGE_COMPARE              = "_qz_:message_compare";
   private static final String MESSAGE_HIGHLIGHT_SEARCH     = "_qz_:message_highlight_search";
   private static final String MESSAGE_CONVERT_HEX          = "_qz_:message_convert_hex";
   private static final String CHANNEL_START                = "_qz_:channel_start";
   private static final String CHANNEL_STOP                 = "_qz_:channel_stop";
   private static final String CHANNEL_RESET                = "_qz_:channel_reset";

   /**
    * This is HTML markup meant for logPane, whose content type is text/html. The qualified
    * QZMain.versionStr reference avoids the compile-time forward-reference check. If this line
    * moved above the version fields, it would silently read null and show "null".
    */
   public static String logScreenMsg   = "<font color=blue><b>QueueZee ~ </b></font>Copyright \u00A9 2008-2011, <b>Blueridge Works</b> - v" +
                                          QZMain.versionStr +
                                          " [" +
                                          QZMain.versionDateStr +
                                          "]"
                                          ;

   /**
    * Every icon is loaded during class initialisation, before any instance exists. Each path is
    * ICON_PATH plus a file name, and the extension must match the real file, because some files
    * use .jpg rather than .gif.
    */
   public static ImageIcon dataIcon = imageIcon(ICON_PATH + "data.gif");
   public static ImageIcon rfh2Icon = imageIcon(ICON_PATH + "rfh2.gif");
   public static ImageIcon mqmdIcon = imageIcon(ICON_PATH + "mqmd.gif");
   public static ImageIcon dlhIcon = imageIcon(ICON_PATH + "dlh.gif");
   public static ImageIcon hexIcon = imageIcon(ICON_PATH + "hex.gif");
   public static ImageIcon messagesIcon = imageIcon(ICON_PATH + "messages.gif");
   public static ImageIcon sandpitIcon = imageIcon(ICON_PATH + "sandpit.gif");
   public static ImageIcon trackIcon = imageIcon(ICON_PATH + "track.gif");
   public static ImageIcon queueFolderIcon = imageIcon(ICON_PATH + "queueFolder.gif");
   public static ImageIcon vQueueIcon = imageIcon(ICON_PATH + "vQueue.gif");
   public static ImageIcon openFolderIcon = imageIcon(ICON_PATH + "openFolder.gif");
   public static ImageIcon dormantIcon = imageIcon(ICON_PATH + "dormant.gif");
   public static ImageIcon refreshIcon = imageIcon(ICON_PATH + "refresh.gif");
   public static ImageIcon refreshMsgsIcon = imageIcon(ICON_PATH + "refreshMsgs.gif");
   public static ImageIcon refreshSandpitIcon = imageIcon(ICON_PATH + "refreshSandpit.gif");
   public static ImageIcon chainIcon = imageIcon(ICON_PATH + "chain.gif");
   public static ImageIcon clearIcon = imageIcon(ICON_PATH + "clear.gif");
   public static ImageIcon closeIcon = imageIcon(ICON_PATH + "close.gif");
   public static ImageIcon closeDullIcon = imageIcon(ICON_PATH + "closeDull.gif");
   public static ImageIcon removeIcon = imageIcon(ICON_PATH + "remove.gif");
   public static ImageIcon searchIcon = imageIcon(ICON_PATH + "search.gif");
   public static ImageIcon filterIcon = imageIcon(ICON_PATH + "filter.gif");
   public static ImageIcon findIcon = imageIcon(ICON_PATH + "find.gif");
   public static ImageIcon deleteIcon = imageIcon(ICON_PATH + "delete.gif");
   public static ImageIcon copyIcon = imageIcon(ICON_PATH + "copy.gif");
   public static ImageIcon updateIcon = imageIcon(ICON_PATH + "update.gif");
   public static ImageIcon updateAllIcon = imageIcon(ICON_PATH + "updateAll.gif");
   public static ImageIcon pasteIcon = imageIcon(ICON_PATH + "paste.gif");
   public static ImageIcon channelsIcon = imageIcon(ICON_PATH + "channels.gif");
   public static ImageIcon calendarIcon = imageIcon(ICON_PATH + "calendar.jpg");
   public static ImageIcon moveSelectedIcon = imageIcon(ICON_PATH + "moveSelected.gif");
   public static ImageIcon exportIcon = imageIcon(ICON_PATH + "export.gif");
   public static ImageIcon importIcon = imageIcon(ICON_PATH + "import.gif");
   public static ImageIcon templateIcon = imageIcon(ICON_PATH + "template.gif");
   public static ImageIcon frameIcon = imageIcon(ICON_PATH + "frame.gif");
   public static ImageIcon framePlayIcon = imageIcon(ICON_PATH + "framePlay.gif");
   public static ImageIcon setFolderIcon = imageIcon(ICON_PATH + "setFolder.gif");
   public static ImageIcon addCommentsIcon = imageIcon(ICON_PATH + "addComments.gif");
   public static ImageIcon lockedIcon = imageIcon(ICON_PATH + "locked.gif");
   public static ImageIcon noEntryIcon = imageIcon(ICON_PATH + "noEntry.gif");
   public static ImageIcon errorWarningIcon = imageIcon(ICON_PATH + "errorWarning.gif");
   public static ImageIcon errorIcon = imageIcon(ICON_PATH + "error.gif");
   public static ImageIcon warningIcon = imageIcon(ICON_PATH + "warning.gif");
   public static ImageIcon stopIcon = imageIcon(ICON_PATH + "stop.jpg");
   public static ImageIcon infoIcon = imageIcon(ICON_PATH + "info.gif");
   public static ImageIcon questionIcon = imageIcon(ICON_PATH + "question.gif");
   public static ImageIcon tickIcon = imageIcon(ICON_PATH + "tick.gif");
   public static ImageIcon debugIcon = imageIcon(ICON_PATH + "debug.gif");
   public static ImageIcon consoleIcon = imageIcon(ICON_PATH + "console.gif");
   public static ImageIcon helpIcon = imageIcon(ICON_PATH + "help.gif");
   public static ImageIcon clipboardIcon = imageIcon(ICON_PATH + "clipboard.gif");
   public static ImageIcon greenIcon = imageIcon(ICON_PATH + "green.gif");
   public static ImageIcon redIcon = imageIcon(ICON_PATH + "red.gif");
   public static ImageIcon debugSelectorIcon = imageIcon(ICON_PATH + "debugSelector.gif");
   public static ImageIcon sleepIcon = imageIcon(ICON_PATH + "sleeping.gif");
   public static ImageIcon titleIcon = imageIcon(ICON_PATH + "title.jpg");
   public static ImageIcon groupIcon = imageIcon(ICON_PATH + "group.gif");
   public static ImageIcon selectedIcon = imageIcon(ICON_PATH + "selected.gif");
   public static ImageIcon unselectedIcon = imageIcon(ICON_PATH + "unselected.gif");
   public static ImageIcon upIcon = imageIcon(ICON_PATH + "up.gif");
   public static ImageIcon downIcon = imageIcon(ICON_PATH + "down.gif");
   public static ImageIcon saveIcon = imageIcon(ICON_PATH + "save.gif");
   public static ImageIcon blankIcon = imageIcon(ICON_PATH + "blank.gif");


   /**
    * The three predefined cursor types are created once and shared. refresh and help start as
    * null, unlike these three.
    */
   public static Cursor normal = new Cursor(Cursor.DEFAULT_CURSOR);
   public static Cursor wait = new Cursor(Cursor.WAIT_CURSOR);
   public static Cursor hand = new Cursor(Cursor.HAND_CURSOR);
   public static Cursor refresh = null;
   public static Cursor help = null;

   /**
    * The text/html content type lets the markup in logScreenMsg render as formatted text. This
    * field must be declared before topScrollPane, which wraps it during static initialisation.
    */
   public static JEditorPane logPane    = new JEditorPane("text/html", "");
   /**
    * These editor panes use the default content type, so they show their text without HTML
    * interpretation.
    */
   public static JEditorPane epData      = new JEditorPane();
   public static JEditorPane epRfh2      = new JEditorPane();
   public static JEditorPane epMP       = new JEditorPane();
   /**
    * These labels are not created here and stay null until assigned. Code that reads them must run
    * after they are built.
    */
   public static JLabel lMaxMsgs;
   public static JLabel lMsgDisplayCount;
   public static JLabel lMsgData;
   public static JLabel lMsgRfh2;
   public static JLabel lMsgMP;
   public static JLabel lMsgComments;
   public static JLabel lDebug;
   public static JLabel dupDlh1;
   public static JLabel dupDlh2;
   /**
    * These start as null, so callers must allow for null until they are set.
    */
   public static String lMsgDataStr = null;
   public static String lMsgRfh2Str = null;
   public static String lMsgMPStr = null;
   /**
    * These are public static, so one pair of tabbed panes is shared by every instance.
    */
   public static JTabbedPane topFoldTabbedPane = new JTabbedPane();
   public static JTabbedPane botFoldTabbedPane = new JTabbedPane();

   /**
    * This stays null until a frame is created and assigned. Anything that needs the window owner
    * must run after that.
    */
   private static JFrame frame                  = null;
   /**
    * Every Swing component here is static. Because a component can have only one parent container,
    * adding it to a second QZMain instance removes it from the first.
    */
   private static JTabbedPane mainTabbedPane    = new JTabbedPane();
   private static JTabbedPane msgTabbedPane     = new JTabbedPane();
   private static JScrollPane spData;
   private static JScrollPane spHexData;
   private static JPanel pData                  = new JPanel(new BorderLayout());
   private static JPanel pDataMain              = new JPanel(new BorderLayout());
   private static JPanel pDataTemplate;
   private static JPanel pDataTemplate2;
   private static JPanel pDataHex;
   private static JTextArea taDataHex;
   /**
    * The qualified QZMain.logPane reference bypasses the forward-reference check. If logPane were
    * declared below this line, the scroll pane would be built around null.
    */
   private static JScrollPane topScrollPane     = new JScrollPane(QZMain.logPane);
   private static JScrollPane spMqmd;
   /**
    * splitPane1 divides left from right, and the other three divide top from bottom. Their nesting
    * is set where they are assembled.
    */
   private static JSplitPane splitPane1         = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
   private static JSplitPane splitPane2         = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
   private static JSplitPane splitPane3         = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
   private static JSplitPane splitPane4         = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
   /**
    * There is one menu bar for the whole class, created at class load.
    */
   private static JMenuBar mainMenuBar          = new JMenuBar();
   /**
    * These menus are not created here and stay null until assigned.
    */
   private static JMenu mQmGPMove;
   private static JMenu mQMove;

   private static JMenu mMTemplate;

   /**
    * These items are kept as static fields, so they can be reached after the menus are built. They
    * stay null until then.
    */
   private static JMenuItem miDebugN;
   private static JMenuItem miDebugS;
   private static JMenuItem miDebugL;
   private static JMenuItem miDebugG;
   private static JMenuItem miDebugJ;

   /**
    * These are null until the menus are built. Code that enables or disables them must run only
    * after that point.
    */
   private static JMenuItem miQmRemove;
   private static JMenuItem miQmGDelete;
   private static JMenuItem miQmProperties;
   private static JMenuItem miQmClipboard;
   private static JMenuItem miQFDelete;
   private static JMenuItem miQRemove;
   private static JMenuItem miQRefresh;
   private static JMenuItem miQMsgRefresh;
   private static JMenuItem miQPutTest;
   private static JMenuItem miQPaste;
   private static JMenuItem miQMove;
   private static JMenuItem miQCopyClear;
   private static JMenuItem miQMsgSearch;
   private static JMenuItem miQClear;
   private static JMenuItem miQImport;
   private static JMenuItem miQPasteTrack;
   private static JMenuItem miQPlayFrame;
   private static JMenuItem miQChRefresh;
   private static JMenuItem miQResetStats;
   private static JMenuItem miQClearByMsg;
   private static JMenuItem miQRedirect;
   private static JMenuItem miQCancelRedirect;
   private static JMenuItem miQCancelAllRedirect;

   private static JMenuItem miVQueue;

   private static JMenuItem miAccessKey;
   private static JMenuItem miSmCreate;
   private static JMenuItem miSmDelete;
   private static JMenuItem miSmAdmin;
   private static JMenuItem miImportTestPackage;
   private static JMenuItem miExportTestPackage;
   private static JMenuItem miRfh2Uuid;
   private static JMenuItem miImportSandpit;
   private static JMenuItem miImportQMDefs;
   private static JMenuItem miImportQMDefs2;

   private static JButton bRefreshSandpit;
   private static JButton bHelp;

   private static JToolBar mainToolBar          = new JToolBar();
   private static JToolBar qToolBar             = new JToolBar();
   private static JToolBar msgDataToolBar       = new JToolBar();
   private static JToolBar msgRfh2ToolBar       = new JToolBar();
   private static JToolBar msgMPToolBar         = new JToolBar();

   private static JMenuItem miMsgCopy;
   private static JMenuItem miMsgCopyAdd;
   private static JMenuItem miMsgDelete;
   private static JMenuItem miMsgUpdateData;
   private static JMenuItem miMsgUpdateRfh2;
   private static JMenuItem miMsgExport;
   private static JMenuItem miMsgUpdateMqmd;
   private static JMenuItem miMsgUpdateAll;
   private static JMenuItem miMsgDelDlh;
   private static JMenuItem miMsgDelXmit;
   private static JMenuItem miMsgDelRfh2;
   private static JMenuItem miMsgCompare;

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

      if ((QZConfig.clArgs != null) && ((QZConfig.clArgs[0].equals("?")) || (QZConfig.clArgs[0].equals("-?")))) {
        qzMsg.consoleMsg("cmdlineHelp");
        System.out.println(qzMsg.getMsg("cmdlineHelp"));
        System.exit(0);
      }
      // A clean startup must be known before the definitions load; the commands run once the
      // window is built (createAndShowGUI).
      this.qzConfig.cleanStartup = (QZConfig.clArgs != null) && Arrays.asList(QZConfig.clArgs).contains("-x");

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
      this.topFoldTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
      this.topFoldTabbedPane.setFont(QZConfig.normalFont);
      this.topFoldTabbedPane.addChangeListener(this);

      this.botFoldTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
      this.botFoldTabbedPane.setFont(QZConfig.normalFont);
      this.botFoldTabbedPane.addChangeListener(this);

      JTable spT = new JTable(new SPTableModel());
      SPTableModel sptm = (SPTableModel)spT.getModel();
      JScrollPane sp = new JScrollPane(spT);
      sp.setBorder(new BevelBorder(BevelBorder.RAISED));
      spT.getColumnModel().getColumn(1).setCellRenderer(new NonWrappedCellRenderer());
      spT.setGridColor(Color.lightGray);
      spT.setShowVerticalLines(false);
      spT.setFillsViewportHeight(true);
      spT.setAutoCreateRowSorter(true);
      sptm.addTableModelListener(this);
      spT.addMouseListener(this);
      spT.addKeyListener(this);
      this.mainTabbedPane.addTab("SandPit", sandpitIcon, sp, "SandPit");
      this.mainTabbedPane.setMnemonicAt(0, KeyEvent.VK_S);
      this.mainTabbedPane.addChangeListener(this);
      this.mainTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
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
      this.mainTabbedPane.setMnemonicAt(1, KeyEvent.VK_P);
      ep1.setText("[This feature is not available in this version]");

      QMTableModel tm = new QMTableModel();
      JTable qmT = new JTable(tm);
      sp = new JScrollPane(qmT);
      sp.setBorder(new BevelBorder(BevelBorder.RAISED));
      qmT.setGridColor(Color.lightGray);
      qmT.setFillsViewportHeight(true);
      qmT.setAutoCreateRowSorter(true);
      tm.addTableModelListener(this);
      qmT.addMouseListener(this);
      qmT.addKeyListener(this);
      this.mainTabbedPane.addTab("QM Basecamp", groupIcon, sp, "Basecamp Queue Manager group");
      this.mainTabbedPane.setMnemonicAt(2, KeyEvent.VK_B);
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
                gv.add(ek.nextElement());
          }
          else {
              gv = (Vector)this.qzConfig.groupOrder.clone();
              gv.insertElementAt("QM Basecamp", 0);
          }
          for (cnt = 0; cnt < gv.size(); cnt++) {
              QZGroup g = (QZGroup)this.qzConfig.groups.get(gv.elementAt(cnt));

              int i;
              for (i = 2; (i < this.mainTabbedPane.getTabCount()) &&
                      (!this.mainTabbedPane.getTitleAt(i).equals(g.name)); ++i);
              if (i == this.mainTabbedPane.getTabCount()) {
                  tm = new QMTableModel();
                  qmT = new JTable(tm);
                  sp = new JScrollPane(qmT);
                  sp.setBorder(new BevelBorder(BevelBorder.RAISED));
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
                  qmT = (JTable)this.qzConfig.qmTableRef.get(this.mainTabbedPane.getTitleAt(i));
                  tm = (QMTableModel)qmT.getModel();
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
      this.msgDataToolBar.setBorder(new BevelBorder(BevelBorder.LOWERED));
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
      this.msgTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
      this.msgTabbedPane.setMnemonicAt(0, KeyEvent.VK_D);
      this.msgTabbedPane.setFont(QZConfig.normalFont);

      JPanel pRfh2 = new JPanel(new BorderLayout());
      this.epRfh2.setBorder(new EtchedBorder());
      this.epRfh2.addMouseListener(this);
      this.epRfh2.setForeground(Color.BLUE);
      sp = new JScrollPane(this.epRfh2);
      sp.setFont(this.qzConfig.msgDetailsFont);
      this.msgRfh2ToolBar.setFloatable(false);
      this.msgRfh2ToolBar.setRollover(true);
      this.msgRfh2ToolBar.setBorder(new BevelBorder(BevelBorder.LOWERED));
      this.lMsgRfh2 = new JLabel("");
      this.lMsgRfh2.setIcon(blankIcon);
      this.lMsgRfh2.setIconTextGap(8);
      this.lMsgRfh2.setFont(QZConfig.mediumFont);
      this.msgRfh2ToolBar.add(this.lMsgRfh2);

      pRfh2.add(sp, "Center");
      pRfh2.add(this.msgRfh2ToolBar, "North");
      this.msgTabbedPane.addTab(QZConfig.msgDetails[1], rfh2Icon, pRfh2, "RFH2 Header");
      this.msgTabbedPane.setMnemonicAt(1, KeyEvent.VK_R);

      JPanel pMP = new JPanel(new BorderLayout());
      this.epMP.setBorder(new EtchedBorder());
      this.epMP.addMouseListener(this);
      this.epMP.setForeground(Color.BLUE);
      sp = new JScrollPane(this.epMP);
      sp.setFont(this.qzConfig.msgDetailsFont);
      this.msgMPToolBar.setFloatable(false);
      this.msgMPToolBar.setRollover(true);
      this.msgMPToolBar.setBorder(new BevelBorder(BevelBorder.LOWERED));
      this.lMsgMP = new JLabel("");
      this.lMsgMP.setIcon(blankIcon);
      this.lMsgMP.setIconTextGap(8);
      this.lMsgMP.setFont(QZConfig.mediumFont);
      this.msgMPToolBar.add(this.lMsgMP);

      pMP.add(sp, "Center");
      pMP.add(this.msgMPToolBar, "North");
      this.msgTabbedPane.addTab(QZConfig.msgDetails[2], mqmdIcon, pMP, "Message Properties");
      this.msgTabbedPane.setMnemonicAt(2, KeyEvent.VK_N);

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
        this.qzConfig.mqmdText[i].setBorder(new BevelBorder(BevelBorder.LOWERED));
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
      this.msgTabbedPane.setMnemonicAt(3, KeyEvent.VK_M);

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
        this.qzConfig.dlhText[i].setBorder(new BevelBorder(BevelBorder.LOWERED));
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
      this.msgTabbedPane.setMnemonicAt(4, KeyEvent.VK_L);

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
        this.qzConfig.xmitText[i].setBorder(new BevelBorder(BevelBorder.LOWERED));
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
      this.msgTabbedPane.setMnemonicAt(5, KeyEvent.VK_X);

      JTable cT = new JTable(new CTableModel());
      CTableModel ctm = (CTableModel)cT.getModel();
      sp = new JScrollPane(cT);
      sp.setBorder(new BevelBorder(BevelBorder.RAISED));
      cT.setGridColor(Color.lightGray);
      cT.setShowGrid(false);
      cT.setFillsViewportHeight(true);
      cT.setAutoCreateRowSorter(true);
      ctm.addTableModelListener(this);
      cT.addMouseListener(this);
      cT.addKeyListener(this);
      this.msgTabbedPane.addTab(QZConfig.msgDetails[6], channelsIcon, sp, "Associated Channels");
      this.msgTabbedPane.setMnemonicAt(6, KeyEvent.VK_C);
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
      cb.setBorder(new BevelBorder(BevelBorder.LOWERED));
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
      cb.setBorder(new BevelBorder(BevelBorder.LOWERED));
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
      cb.setBorder(new BevelBorder(BevelBorder.LOWERED));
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
      cb.setBorder(new BevelBorder(BevelBorder.LOWERED));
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
      cb.setBorder(new BevelBorder(BevelBorder.LOWERED));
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

      this.mainMenuBar.setBorder(new BevelBorder(BevelBorder.RAISED));

      JMenu menu = new JMenu("File");
      menu.setMnemonic(KeyEvent.VK_F);
      menu.getAccessibleContext().setAccessibleDescription("File menu");
      JMenu subMenu = new JMenu("New");
      subMenu.setFont(this.qzConfig.menuItemFont);
      subMenu.setBackground(Color.WHITE);
      subMenu.setOpaque(true);
      menu.add(subMenu);
      JMenuItem mi = new JMenuItem("Queue Manager Group", groupIcon);
      mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, ActionEvent.ALT_MASK));
      mi.setBackground(Color.WHITE);
      mi.setFont(this.qzConfig.menuItemFont);
      mi.setActionCommand("_qz_:new_queue_manager_group");
      mi.addActionListener(this);
      subMenu.add(mi);
      mi = new JMenuItem("Queue Folder", queueFolderIcon);
      mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.ALT_MASK));
      mi.setBackground(Color.WHITE);
      mi.setFont(this.qzConfig.menuItemFont);
      mi.setActionCommand("_qz_:new_queue_folder");
      mi.addActionListener(this);
      subMenu.add(mi);
      mi = new JMenuItem("Message Template", templateIcon);
      mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.ALT_MASK));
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
      menu.setMnemonic(KeyEvent.VK_E);
      menu.getAccessibleContext().setAccessibleDescription("Edit menu");
      this.mainMenuBar.add(menu);
      mi = new JMenuItem("Edit message template", templateIcon);
      mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.ALT_MASK));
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
      menu.setMnemonic(KeyEvent.VK_T);
      menu.getAccessibleContext().setAccessibleDescription("Tools menu");
      this.mainMenuBar.add(menu);
      mi = new JMenuItem("Test package ...", debugIcon);
      mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.ALT_MASK));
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
      mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.ALT_MASK));
      mi.setBackground(Color.WHITE);
      mi.setFont(this.qzConfig.menuItemFont);
      mi.addActionListener(this);
      mi.setActionCommand("_qz_:debug_buffer");
      menu.add(mi);

      this.mainMenuBar.add(menu);

      menu = new JMenu("Help");
      menu.setMnemonic(KeyEvent.VK_H);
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
      cb.setBorder(new BevelBorder(BevelBorder.LOWERED));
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
      cb.setBorder(new BevelBorder(BevelBorder.LOWERED));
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

      this.mpPopup = new JPopupMenu("MP");
      this.miMsgUpdateMP2 = new JMenuItem("Update selected message MP (cache)", updateIcon);
      this.miMsgUpdateMP2.setFont(this.qzConfig.menuItemFont);
      this.miMsgUpdateMP2.setBackground(Color.white);
      this.miMsgUpdateMP2.setActionCommand("_qz_:message_update_mp");
      this.miMsgUpdateMP2.addActionListener(this);
      this.mpPopup.add(this.miMsgUpdateMP2);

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
      if (qzMsg != null) // not yet made when the local host name lookup fails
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
        // spItems keys are "queue%qmId", and every key gets a new row with the colour prefixes
        // that the other SandPit handlers strip by length. The hit count starts as "  0" because
        // the tracker reads it with substring(2). Rows are added only after a completed import.
        if (qzUtil.importSandpit(this)) {
          Enumeration ek = qzConfig.spItems.keys();
          while (ek.hasMoreElements()) {
            String[] s = ((String) ek.nextElement()).split("%");
            qzConfig.spTableModelRef.insertRow(qzConfig.spTableModelRef.getRowCount(),
                new Object[] {qzConfig.spQCellColour + s[0], qzConfig.spQmCellColour + s[1], "", "  0", ""});
            // An item of a connected queue manager gets its queue now, as getQueues gives it. The
            // id "QM1 (host)" gives the group key "QM1host".
            QZQueueManager qm = QZUtil.getQm(s[1].replaceFirst(" \\((.*)\\)$", "$1"));
            if (qm != null && qm.isConnected) {
              Enumeration ef = qm.folders.elements();
              while (ef.hasMoreElements()) {
                Enumeration eq = ((QZFolder) ef.nextElement()).queues.elements();
                while (eq.hasMoreElements()) {
                  QZQueue q = (QZQueue) eq.nextElement();
                  if (q.name.equals(s[0])) {
                    q.inSandpit = true;
                    ((Hashtable) qzConfig.spItems.get(s[0] + "%" + s[1])).put("QRef", q);
                  }
                }
              }
            }
          }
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
            v.add("<html>" + ev.nextElement() + "<font color=blue> - " + s);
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

        int[] rows = null;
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
          qzConfig.msgTemplateIds.put(tName, tId + "%" + td.byteOffset.elementAt(index));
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
      if (action.equals("_qz_:message_delete_all_templates")) {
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
        miMsgImportTemplate.setEnabled(qzConfig.msgTemplates.size() < qzConfig.maxMsgTemplate);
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
        // Each byte is converted on its own, and sData takes the character of the byte itself.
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
            sData += (char) c;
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
              qm.errorCode == CMQC.MQRC_CONNECTION_BROKEN ||
              qm.errorCode == CMQC.MQRC_Q_MGR_NOT_AVAILABLE ||
              qm.errorCode == CMQC.MQRC_Q_MGR_STOPPING) {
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
          QZQueue q = qzUtil.getSelectedQ();
          if (q != null) showChannel(qm, q);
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

          // Stop if the first message was cancelled or failed; a cache-only answer clears
          // multipleMsgOnQUpdate and carries on with the rest of the batch
          if (!msgsUpdated && i == 0 && qzConfig.multipleMsgOnQUpdate) {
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
          // naming RFH2, when present. The properties alone appear for "Body, MP & RFH2". The
          // body appears for any choice naming Body.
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
          if (qzConfig.clipboardInfo.equals("Body, MP & RFH2")) {
            if (qzConfig.clipboardAddSeparators) {
              s += "[Message Properties]\n";
            }
            s += m.mqmd.mpXmlStr + "\n";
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
          s[i] = ev.nextElement() + " [" + i + "]";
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

  private QZMsg qzMsg = null;
  private QZConfig qzConfig = null;
  private QZXml qzXml = null;
  private QZUtil qzUtil = null;

  /**
   * Refresh messages on Q
   */
  private void refreshMsgs (final String action, final String startDateStr,
                            final String endDateStr) throws Exception {
    try {
      // only refresh messages when tab index 2 or later is selected
      if (mainTabbedPane.getSelectedIndex() < 2)
        return;

      QZQueueManager qm = qzUtil.getSelectedQM();

      QZQueue q = qzUtil.getSelectedQ();

      // nothing to refresh without a selected queue manager and queue
      if (qm == null || q == null)
        return;

      // The wait cursor is set only after the early returns, so those returns never leave it busy.
      // This method does not reset it.
      setCursor(wait);

      // get the current full search string + save it for logging
      String searchStr = "";
      if (action.equals("_qz_:message_full_search")) {
        searchStr = (String) cbFullSearch.getEditor().getItem();

        // is this search term unique?
        int i;
        for (i = 0; i < cbFullSearch.getItemCount(); i++) {
          if (((String) cbFullSearch.getItemAt(i)).equals(searchStr)) {
            break;
          }
        }

        // if we can't find it, but the user hit search, we need to add it to the searchbox drop down.
        // Only add it if there are fewer than 40 entries
        if (i == cbFullSearch.getItemCount() && i < 40 && !searchStr.equals("")) {
          // After the scan, i equals the item count only when no entry matched. A new term is
          // added only if it is non-empty and the list holds fewer than 40 entries, so once there
          // are 40 entries nothing more is added.
          cbFullSearch.addItem(searchStr);
        }
      }

      // searchStr stays "" for every action except a full search, so only full searches are logged
      // here.
      if (!searchStr.equals(""))
        qzMsg.log("messageFullSearch", searchStr, q.name, qm.id, qzConfig.log);

      // log if the user searched for a date
      if (!startDateStr.equals("")) {
        qzMsg.log("messageDateSearch", startDateStr, endDateStr, qzConfig.log);
      }

      // refresh the messages on the selected Q with the search conditions
      qzUtil.msgRefresh(frame, true, lMaxMsgs, cbMsgTypeCount, searchStr, startDateStr, endDateStr);

      // clear message data fields
      epData.setText("");
      // Clear the detail fields and panels after the refresh so no data from the previous
      // selection remains. The first row is reselected below if the table has any rows.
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

      // update the msg display count
      if (lMsgDisplayCount != null ) {
        // This expects msgFolderTableRef to hold a JTable for the selected folder. The table is
        // fetched again below and read without a null check.
        lMsgDisplayCount.setText("" + ((JTable) qzConfig.msgFolderTableRef
                .get(qzConfig.selectedFolder)).getRowCount());
      }

      // highlight first row
      JTable source = (JTable) qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder);
      // changeSelection with both flags false selects only row 0, dropping any other selected
      // rows, before that row is processed.
      if (source.getRowCount() > 0) {
        source.changeSelection(0,0,false,false);
        processTableSelection(source, true);
      }

      // put the quick search back + refresh msg count for highlighting
      qzUtil.msgQuickSearch(cbMsgQuickSearch, true, lMsgDisplayCount);
    } catch (Exception ex) {
      throw(ex);
    }
  }

  /**
   * ************************************************
   * KeyListener methods
   * ************************************************
   */

  public void keyPressed (KeyEvent e) {  }

  public void keyReleased (KeyEvent e) {
    String methodName = "keyReleaed";

    qzMsg.debug(qzConfig.debug, "[In]>> QZMain." + methodName);

    Object source = e.getSource();

    try {
      // If there are (Selected text) in the message properties,
      // restore original message properties + clear
      if (lMsgData != null && lMsgDataStr != null) {
        // Restore the labels that mouseReleased overwrote with selection stats. Each saved string
        // is nulled so the restore happens once per selection.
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
      processTableSelection(source, false);
    } catch (Exception ex) {
      qzMsg.debug(qzConfig.debug, "QZMain." + methodName + ": Caught exception: " + ex.getMessage(), ex);
    } finally {
      // The cursor is reset even when processing the selection throws.
      setCursor(normal);
      qzMsg.debug(qzConfig.debug, "<<[Out] QZMain." + methodName);
    }
  }

  public void keyTyped (KeyEvent e) {  }

  /**
   * ************************************************
   * MouseListener + MouseMotionListener methods
   * ************************************************
   */

  public void mouseExited (MouseEvent e) {  }

  public void mouseEntered (MouseEvent e) {  }

  public void mouseClicked (MouseEvent e) {
    String methodName = "mouseClicked";

    qzMsg.debug(qzConfig.debug, "[In]>> QZMain." + methodName);

    Object source = e.getSource();

    try {
      // Only a double-click opens a viewer dialog. Single clicks are ignored.
      if (e.getClickCount() != 2)
        return;

      // show the message data in a larger viewer dialog
      if (source == epData) {
        BigViewerDialog b =
                new BigViewerDialog(this.frame, true,
                true, "Message Data",
                epData.getText());

        // The panes are updated only when okPressed is set. Otherwise the edited text is
        // discarded.
        if (b.okPressed) {
          epData.setText(b.newTxtStr);
          epData.setCaretPosition(0);

          // highlight search string (if required)
          if (!((String) cbFullSearch.getEditor().getItem()).equals("") &&
            miMsgHighlightSearch.getText().equals("Don't highlight search")
          ) {

            String s = epData.getText(),
                   s1 = (String) cbFullSearch.getEditor().getItem();

            // Every start offset is tried, so overlapping matches are all highlighted: "aaa"
            // searched for "aa" highlights offsets 0 and 1. If the search term is longer than the
            // text, the bound is negative and the loop never runs.
            for (int i = 0; i <= s.length() - s1.length(); i++) {
              try {
                if (s.substring(i, i + s1.length()).equals(s1)) {
                  epData.getHighlighter().addHighlight(i, i + s1.length(),
                          DefaultHighlighter.DefaultPainter);
                } } catch (Exception ex) {  }
            }

            // restore the original data label text
            if (lMsgData != null && lMsgDataStr != null) {
              // The saved label text is restored only inside the highlight branch.
              lMsgData.setText(lMsgDataStr);
              lMsgDataStr = null;
            }
          }
        }
      }

      // show the RFH2 data in a larger viewer dialog
      if (source == epRfh2) {
        BigViewerDialog b =
                new BigViewerDialog(this.frame, true,
                true, "RFH2 Data", epRfh2.getText());

        if (b.okPressed) {
          epRfh2.setText(b.newTxtStr);
        }
      }

      // show the message properties in a larger viewer dialog
      if (source == epMP) {
        BigViewerDialog b =
                new BigViewerDialog(this.frame, true,
                true, "Message Properties", epMP.getText());

        if (b.okPressed) {
          epMP.setText(b.newTxtStr);
        }
      }
    } catch (Exception ex) {
      qzMsg.debug(qzConfig.debug, "QZMain." + methodName + ": Caught exception: " + ex.getMessage(), ex);
    } finally {
      qzMsg.debug(qzConfig.debug, "<<[Out] QZMain." + methodName);
    }
  }

  public void mouseReleased (MouseEvent e) {
    String methodName = "mousePressed";

    qzMsg.debug(qzConfig.debug, "[In]>> QZMain." + methodName);

    Object source = e.getSource();

    try {
      // Update the label with the size and type of the selected text
      if (source == epData || source == taDataHex || source == epRfh2 || source == epMP) {
        String s = "", newMsg = "";

        if (source == epData) s = epData.getSelectedText();
        else if (source == epRfh2) s = epRfh2.getSelectedText();
        else if (source == epMP ) s = epMP.getSelectedText();
        else s = taDataHex.getSelectedText();

        // Because we override the selected text with stats we save the original so we can restore them
        lMsgDataStr = lMsgData.getText();
        // All three label texts are saved whichever pane raised the event, and keyReleased later
        // restores all three.
        lMsgRfh2Str = lMsgRfh2.getText();
        lMsgMPStr = lMsgMP.getText();

        // A null selection still overwrites the saved label texts, but no label is changed.
        if (s != null) {
          // Prefix with (Selected text) when the label was empty
          if ((lMsgDataStr.equals("") && source == epData) ||
              (lMsgMPStr.equals("") && source == epMP) ||
              (lMsgRfh2Str.equals("") && source == epRfh2)
          ) {
            // The "(Selected text)" prefix is added only when the matching label was empty.
            // Otherwise the stats are appended to the existing label text.
            newMsg = "<html>(Selected text)";
          }

          if (source == epRfh2) {
            // The count shown is s.length(), the number of characters selected.
            newMsg += lMsgRfh2Str + " - (" + s.length() + " bytes ";
          } else if (source == epMP) {
            newMsg += lMsgMPStr + " - (" + s.length() + " bytes ";
          } else {
            newMsg += lMsgDataStr + " - (" + s.length() + " bytes ";
          }

          // Replace whitespace control characters with spaces before checking the data type
          String s1 = s.replaceAll("[\t\n\f\r]", " ");

          // Work out the type of the selected data
          if (QZUtil.isCoreAscii(s1).equals("")) {
            s1 = QZConfig.BINARY_DATA;
          } else if (!qzXml.isXml(s1).equals("")) {
            s1 = QZConfig.XML_DATA;
          } else {
            s1 = QZConfig.TEXT_DATA;
          }

          // The error lookup below uses the raw selection s, not the whitespace-normalised copy.
          newMsg += "of <font color=blue>" + s1 + "</font> data selected)";

          // if the message is an MQ error code then get the error message stem and post it
          if (!QZMsg.getMQErrorString(s).equals("Not an MQ error number"))
            newMsg += " [<font color=blue>" + QZMsg.getMQErrorString(s) + "</font>]";

          // Show the selection stats on the matching label
          if (source == epRfh2) {
            lMsgRfh2.setText(newMsg);
          } else if (source == epMP) {
            lMsgMP.setText(newMsg);
          } else {
            lMsgData.setText(newMsg);
          }
        }
      }
    } catch (Exception ex) {
      qzMsg.debug(qzConfig.debug, "QZMain." + methodName + ": Caught exception: " + ex.getMessage(), ex);
    } finally {
      qzMsg.debug(qzConfig.debug, "<<[Out] QZMain." + methodName);
    } }
	private static JMenuItem miMsgRemoveTemplate, miMsgClipboard, miMsgMakeFrame, miQDelete, miMsgConvertHex, miMsgUpdateData2, miLogMQError, miMsgUpdateRfh22, miMsgUpdateMP2, miQmCreateQ, miExportQMDefs, miImportQMDefs3, miCStart, miCStop, miCReset, miSpMsgTypes, miSpQDepth, miSpRemove, miQShark;
	private static JButton bRefreshQ;
	private static JPopupMenu qmGroupPopup, qPopup, msgPopup, msgDataPopup, cPopup, spPopup, logPopup, rfh2Popup, mpPopup;

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		String methodName = "mousePressed";
		qzMsg.debug(qzConfig.debug, "[In]>> QZMain."+methodName);
		Object source = e.getSource();
		// Pending label texts are applied before any popup logic runs. Clearing each one stops it
		// being set again on later presses.
		try{
			/* Re populate the Labels text !*/
			if(lMsgData!=null){
				if(lMsgDataStr!=null){
					lMsgData.setText(lMsgDataStr);
					lMsgDataStr=null;
				}
			}
			if(lMsgRfh2!=null){
				if(lMsgRfh2Str!=null){
					lMsgRfh2.setText(lMsgRfh2Str);
					lMsgRfh2Str=null;
				}
			}
			if(lMsgMP!=null){
				if(lMsgMPStr!=null){
					lMsgMP.setText(lMsgMPStr);
					lMsgMPStr=null;
				}
			}
			// Middle or right button opens a context menu that depends on the clicked component.
			if ( e.getButton() == MouseEvent.BUTTON2 || e.getButton() == MouseEvent.BUTTON3){
				// Tabs 0 and 1 of the main pane are never matched against queue manager tables;
				// the search starts at tab 2. If no tab matches, the loop leaves i equal to the
				// tab count.
				int i = 2;
				for(;i<mainTabbedPane.getTabCount();i++){
					if(source==qzConfig.qmTableRef.get(mainTabbedPane.getTitleAt(i))){
						break;
					}
				}
				// A matched tab means a queue manager table was clicked.
				if(i!=mainTabbedPane.getTabCount()){ // QM table clicked
					// Move targets are tabs 2 to count-1, read as i+2. For example, 5 tabs give
					// maxIndex 3, so tabs 2, 3 and 4 are checked and the selected one is skipped.
					int maxIndex = mainTabbedPane.getTabCount()-2;
					// The selection is read from the table of qzConfig.selectedGroup, not from the
					// clicked source.
					JTable t = (JTable)qzConfig.qmTableRef.get(qzConfig.selectedGroup);
					miQmRemove.setText("Remove selected"); miQmRemove.setEnabled(false);
					mQmGPMove.setText("Move selected to ..."); mQmGPMove.setEnabled(false);
					mQmGPMove.removeAll();
					miExportQMDefs.setText("Export selected"); miExportQMDefs.setEnabled(false);
					miImportQMDefs3.setText("Import discovered definitions"); miImportQMDefs3.setEnabled(false);
					miQmProperties.setText("Properties"); miQmProperties.setEnabled(false); miQmCreateQ.setText("Create local Queue"); miQmCreateQ.setEnabled(false);
					miQmClipboard.setText("Copy to clipboard"); miQmClipboard.setEnabled(false);
					// Waits 200 ms before the selection is read. This handler runs on the
					// event-dispatch thread, so the UI does not respond during the wait.
					Thread.sleep(200);
					if(t.getSelectedRow()!=-1){
						int[] ii = t.getSelectedRows();
						int gCount = 0;
						// Rows whose model index equals getRowCount()-1 are not counted. For
						// example, 3 selected rows that include that row give gCount 2.
						for(i=0;i<ii.length;i++) if(t.convertRowIndexToModel(ii[i])!=t.getRowCount()-1) gCount++;
						if(gCount > 0){
							String s;
							boolean moreGroups = false;
							JMenuItem mi;
							for(i=0;i<maxIndex;i++){
								if(i+2!=mainTabbedPane.getSelectedIndex()){
									s = mainTabbedPane.getTitleAt(i+2);
									mi = new JMenuItem(s);
									mi.setBackground(Color.WHITE);
									mi.setFont(qzConfig.menuItemFont);
									mi.addActionListener(this);
									// The target group title follows the fixed
									// "_qz_:queue_manager_move" prefix, so the action handler must
									// strip exactly that prefix.
									mi.setActionCommand("_qz_:queue_manager_move"+s);
									moreGroups = true;
									mQmGPMove.add(mi);
								}
							}
							// Properties, import and create are offered only when exactly one
							// counted row is selected. Import and create also need a connected
							// queue manager, and create is blocked in browse-only mode.
							if(gCount==1){
								QZQueueManager qm = qzUtil.getSelectedQM();
								miQmProperties.setText("<html>Properties (<i>"+qm.name+"</i>)"); miQmProperties.setEnabled(true);
								if(qm.isConnected){
									miImportQMDefs3.setText("<html>Import discovered definitions (<i>"+qm.name+"</i>)"); miImportQMDefs3.setEnabled(true);
									if(!qzConfig.browseOnly){
										miQmCreateQ.setText("<html>Create local Queue (<i>"+qm.name+"</i>)"); miQmCreateQ.setEnabled(true);
									}
								}
							}
							miQmRemove.setText("Remove selected ("+gCount+")"); miQmRemove.setEnabled(true);
							miQmClipboard.setText("Copy selected to clipboard ("+gCount+")"); miQmClipboard.setEnabled(true);
							miExportQMDefs.setText("Export selected ("+gCount+")"); miExportQMDefs.setEnabled(true);
							if(moreGroups){
								mQmGPMove.setText("Move selected ("+gCount+") to ..."); mQmGPMove.setEnabled(true);
							}
						}
					}
					// The popup is shown even with no selection; the items then keep the disabled
					// defaults set above.
					qmGroupPopup.show(e.getComponent(), e.getX(), e.getY());
				}else{
					for( i = 0;i<topFoldTabbedPane.getTabCount(); i++){
						if(source==qzConfig.folderTableRef.get(topFoldTabbedPane.getTitleAt(i))){
							break;
						}
					}
					// Reaching this branch means a queue table was clicked.
					if(i!=topFoldTabbedPane.getTabCount()){ // Queue table clicked
						int maxIndex = topFoldTabbedPane.getTabCount();
						JTable t = (JTable)qzConfig.folderTableRef.get(qzConfig.selectedFolder);
						mQMove.setText("Move selected to ..."); mQMove.setEnabled(false); mQMove.removeAll();
						miQMsgRefresh.setText("Refresh messages from selected"); miQMsgRefresh.setEnabled(false);
						miQMsgSearch.setText("Refresh messages from selected (full search)"); miQMsgSearch.setEnabled(false);
						miQRemove.setText("Remove selected"); miQRemove.setEnabled(false);
						miQRedirect.setText("Redirect"); miQRedirect.setEnabled(false);
						miQShark.setText("Shark"); miQShark.setEnabled(false);
						miQCancelRedirect.setText("Cancel redirection"); miQCancelRedirect.setEnabled(false);
						miQPlayFrame.setText("Play message frame"); miQPlayFrame.setEnabled(false);
						miQPaste.setText("Paste copied messages"); miQPaste.setEnabled(false);
						miQMove.setText("Move copied messages"); miQMove.setEnabled(false);
						miQPasteTrack.setText("Paste & track copied messages"); miQPasteTrack.setEnabled(false);
						miQPutTest.setText("Put a test message"); miQPutTest.setEnabled(false);
						miQResetStats.setText("Reset & Get statistics"); miQResetStats.setEnabled(false);
						miQClear.setText("Clear all messages (exclusive)"); miQClear.setEnabled(false);
						miQClearByMsg.setText("Clear all messages (get message)"); miQClearByMsg.setEnabled(false);
						miQDelete.setText("Delete Queue"); miQDelete.setEnabled(false);
						miQImport.setText("Import messages"); miQImport.setEnabled(false);
						miQChRefresh.setEnabled(false);
						miQCopyClear.setEnabled(false); miQRefresh.setEnabled(false); miVQueue.setEnabled(false);
						Thread.sleep(200);
						// Both checks are needed: there must be a selected row and the table must
						// not be empty before any item is enabled.
						if(t.getSelectedRow()!=-1 && t.getRowCount()!=0){
							int[] ii = t.getSelectedRows();
							int gCount = 0;
							// Only selected rows with a non-empty first column count towards
							// gCount.
							for(i=0;i<ii.length;i++) if(!t.getValueAt(ii[i], t.convertColumnIndexToView(0)).equals("")) gCount++;
							// Everything below depends on the lead selected row having a non-empty
							// first column. Otherwise every item stays disabled, whatever gCount
							// is.
							if(!t.getValueAt(t.getSelectedRow(), t.convertColumnIndexToView(0)).equals("")){
								String s;
								boolean moreFolders = false;
								JMenuItem mi;
								// Only folder tabs from index 4 up are offered as move targets,
								// and the selected tab is excluded.
								for(i=4;i<maxIndex;i++){
									if(i!=topFoldTabbedPane.getSelectedIndex()){
										s = topFoldTabbedPane.getTitleAt(i);
										mi = new JMenuItem(s);
										mi.setBackground(Color.WHITE);
										mi.setFont(qzConfig.menuItemFont);
										mi.addActionListener(this);
										mi.setActionCommand("_qz_:queue_move"+s);
										moreFolders = true;
										mQMove.add(mi);
									}
								}
								QZQueue q = qzUtil.getSelectedQ();
								miQMsgRefresh.setText("<html>Refresh messages on <i>"+qzConfig.selectedQName);
								if(!qzConfig.browseOnly){
									miQImport.setText("<html>Import messages to <i>"+qzConfig.selectedQName);
									miQImport.setEnabled(true);
									miQClear.setText("<html>Clear all messages (exclusive) on <i>"+qzConfig.selectedQName);
									// Clear by get, statistics reset and redirection are offered
									// only for queues that are not vQueue.
									if(!q.vQueue){
										miQClearByMsg.setText("<html>Clear all messages (get message) on <i>"+qzConfig.selectedQName);
										miQResetStats.setText("<html>Reset & Get statistics on <i>"+qzConfig.selectedQName);
										miQResetStats.setEnabled(true);
										miQClearByMsg.setEnabled(true);
										// The redirect key is the queue manager id, "%" and the
										// queue name. Cancel is offered when the key exists;
										// redirect is offered only for a Local queue that is not
										// yet redirected.
										if(qzConfig.qRedirect.containsKey(qzUtil.getSelectedQM().id+"%"+qzConfig.selectedQName)){
											miQCancelRedirect.setText("<html>Cancel redirection for <i>"+qzConfig.selectedQName);
											miQCancelRedirect.setEnabled(true);
										}else if(q.qType.equals("Local")){
											miQRedirect.setText("<html>Redirect <i>"+qzConfig.selectedQName);
											miQRedirect.setEnabled(true);
										}
									}
									miQClear.setEnabled(true);
								}
								if(q.qType.equals("Local")){
									miQShark.setText("<html>Shark <i>"+qzConfig.selectedQName);
									miQShark.setEnabled(true);
								}
								miQMsgRefresh.setEnabled(true); miQChRefresh.setEnabled(true);
								if(qzConfig.msgFrames.size()>0 && !qzConfig.browseOnly){
									miQPlayFrame.setText("<html>Play message frame on <i>"+qzConfig.selectedQName);
									miQPlayFrame.setEnabled(true);
								}
								// Full search is offered only when the search combo editor holds
								// non-empty text.
								if(!((String)cbFullSearch.getEditor().getItem()).equals("")){
									miQMsgSearch.setText("<html>Refresh messages on <i>"+qzConfig.selectedQName+"</i> (full search)");
									miQMsgSearch.setEnabled(true);
								}
								// Remove is offered only on folder tabs above index 3, matching
								// the move-target range.
								if(topFoldTabbedPane.getSelectedIndex()>3){
									miQRemove.setText("Remove selected ("+gCount+")"); miQRemove.setEnabled(true);
								}
								if(moreFolders){
									mQMove.setText("Move selected ("+gCount+") to ..."); mQMove.setEnabled(true);
								}
								if(!qzConfig.browseOnly){
									miQPutTest.setText("<html>Put a test message to <i>"+qzConfig.selectedQName+"</i>"); miQPutTest.setEnabled(true);
								}
								if(!qzConfig.copiedMessages.isEmpty()){
									if(!qzConfig.browseOnly){
										miQPaste.setText("<html>Paste copied messages ("+qzConfig.copiedMessages.size()+" to <i>"+qzConfig.selectedQName+"</i>)");
										miQMove.setText("<html>Move copied messages ("+qzConfig.copiedMessages.size()+" to <i>"+qzConfig.selectedQName+"</i>)");
										miQPaste.setEnabled(true);
										miQMove.setEnabled(true);
										// Paste & track needs at least one spItems entry and a
										// queue that is not vQueue.
										if(qzConfig.spItems.size()!=0 && !q.vQueue){
											miQPasteTrack.setText("<html>Paste & track copied messages ("+qzConfig.copiedMessages.size()+" to <i>"+qzConfig.selectedQName+"</i>)");
											miQPasteTrack.setEnabled(true);
										}
									}
									// Clearing the copied list is allowed in browse-only mode too.
									miQCopyClear.setEnabled(true);
								}
								// Delete is offered only when exactly one counted queue is
								// selected.
								if(gCount==1 && !qzConfig.browseOnly){
									miQDelete.setText("<html>Delete Queue <i>"+qzConfig.selectedQName+"</i>");
									miQDelete.setEnabled(true);
								}
							}
						}
						// These two items are set outside the selection checks, so they can be
						// enabled with no queue selected.
						if(topFoldTabbedPane.getSelectedIndex()>3 && !qzConfig.browseOnly)miVQueue.setEnabled(true);
						if(bRefreshQ!=null && bRefreshQ.isEnabled())miQRefresh.setEnabled(true);
						qPopup.show(e.getComponent(), e.getX(), e.getY());
					}else{
						for( i = 0;i<botFoldTabbedPane.getTabCount(); i++){
							if(source==qzConfig.msgFolderTableRef.get(topFoldTabbedPane.getTitleAt(i))){
								break;
							}
						}	
						if(i!=botFoldTabbedPane.getTabCount()){ // Message table clicked
							JTable t = (JTable)qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder);
							miMsgCopy.setText("Copy selected messages"); miMsgCopy.setEnabled(false);
							miMsgClipboard.setText("Add copied messages to clipboard"); miMsgClipboard.setEnabled(false);
							miMsgCompare.setText("Compare copied messages"); miMsgCompare.setEnabled(false);
							miMsgCopyAdd.setText("Add selected messages to copied"); miMsgCopyAdd.setEnabled(false);
							miMsgDelete.setText("Delete selected messages"); miMsgDelete.setEnabled(false);
							miMsgExport.setText("Export selected messages"); miMsgExport.setEnabled(false);
							// The suffix shows whether an update changes only the cache or the
							// queued message as well.
							String s = "(cache & msg)";
							if(!qzConfig.updateMsgOnQueue)s="(cache)";
							miMsgUpdateMqmd.setText("Update selected MQMD "+s);
							miMsgUpdateData.setText("Update selected message data "+s);
							miMsgUpdateRfh2.setText("Update selected message RFH2 "+s);
							miMsgUpdateMP.setText("Update selected message MP "+s);
							miMsgUpdateAll.setText("Update complete message "+s);
							miMsgDelRfh2.setText("Remove RFH2 "+s); miMsgDelDlh.setText("Remove Dead Letter Header "+s); miMsgDelXmit.setText("Remove Transmission Header "+s);
							miMsgUpdateData.setEnabled(false); miMsgUpdateRfh2.setEnabled(false); miMsgUpdateMqmd.setEnabled(false); miMsgUpdateAll.setEnabled(false);
							miMsgDelRfh2.setEnabled(false); miMsgUpdateMP.setEnabled(false); miMsgDelDlh.setEnabled(false); miMsgDelXmit.setEnabled(false);
							miMsgMakeFrame.setEnabled(false);
							Thread.sleep(200);
							if(t.getSelectedRow()!=-1 && t.getRowCount()!=0){
								int[] ii = t.getSelectedRows();
								int gCount = 0;
								//count selected rows with a non-empty second column
								for(i=0;i<ii.length;i++) if(!t.getValueAt(ii[i], t.convertColumnIndexToView(1)).equals("")) gCount++;
								// This uses the same rule as the queue table, but on the second
								// column.
								if(!t.getValueAt(t.getSelectedRow(), t.convertColumnIndexToView(1)).equals("")){
									miMsgCopy.setText("Copy selected messages ("+gCount+")"); miMsgCopy.setEnabled(true);
									if(qzConfig.copiedMessages.size()>0){
										miMsgCopyAdd.setText("Add selected messages ("+gCount+") to copied ("+qzConfig.copiedMessages.size()+")"); miMsgCopyAdd.setEnabled(true);
										miMsgClipboard.setText("Add copied messages ("+qzConfig.copiedMessages.size()+") to clipboard");
										miMsgCompare.setText("Compare copied messages ("+qzConfig.copiedMessages.size()+")");
										miMsgClipboard.setEnabled(true);
										miMsgCompare.setEnabled(true);
									}
									//modifying items are only offered outside browse-only mode
									if(!qzConfig.browseOnly){
										miMsgDelRfh2.setEnabled(true); miMsgDelRfh2.setText("Remove RFH2 from selected ("+gCount+")");
										miMsgDelDlh.setEnabled(true); miMsgDelDlh.setText("Remove DLH from selected ("+gCount+")");
										miMsgDelXmit.setEnabled(true); miMsgDelXmit.setText("Remove XMIT from selected ("+gCount+")");
										miMsgDelete.setText("Delete selected messages ("+gCount+")"); miMsgDelete.setEnabled(true);
									}
									miMsgExport.setText("Export selected messages ("+gCount+")"); miMsgExport.setEnabled(true);
									// Update items need exactly one selected row and must not be
									// in browse-only mode. Update All is enabled as soon as any
									// one part differs from the cached message.
									if(ii.length==1 && !qzConfig.browseOnly){
										QZMessage m = qzUtil.getSelectedMsg();
										// With XML formatting on, the editor is compared with the
										// formatted body; with it off, with the raw body. Using
										// the wrong form would flag every message as changed.
										if(qzConfig.msgFormatXml && !epData.getText().equals(qzUtil.formatXmlStr(m.bodyStr))) {
											miMsgUpdateData.setEnabled(true); miMsgUpdateAll.setEnabled(true);
										}else if(!epData.getText().equals(m.bodyStr) && !qzConfig.msgFormatXml){
											miMsgUpdateData.setEnabled(true); miMsgUpdateAll.setEnabled(true);
										}
										if(!epRfh2.getText().equals(qzUtil.formatXmlStr(m.allRfh2Folders))){
											miMsgUpdateRfh2.setEnabled(true); miMsgUpdateAll.setEnabled(true);
										}
										if(!epMP.getText().equals(m.mqmd.mpXmlStr)){
											miMsgUpdateMP.setEnabled(true); miMsgUpdateAll.setEnabled(true);
										}
										if(qzUtil.mqmdDataChanged(m.mqmd)){
											miMsgUpdateMqmd.setEnabled(true); miMsgUpdateAll.setEnabled(true);
										}
										if(!qzConfig.selectedMsgTemplate.equals("")){
											if(qzUtil.templateDataChanged(m.bodyStr)){
												miMsgUpdateData.setEnabled(true); miMsgUpdateAll.setEnabled(true);
											}
										}
										// Frames are capped at 20. At 19 frames the item is
										// enabled; at 20 it is not.
										if(qzConfig.msgFrames.size()<20)miMsgMakeFrame.setEnabled(true);
									}
								}
							}
							msgPopup.show(e.getComponent(), e.getX(), e.getY());
						}else{	// Other components clicked
							if(source == qzConfig.spTableRef){
								JTable t = qzConfig.spTableRef;
								miSpMsgTypes.setText("Message types"); miSpMsgTypes.setEnabled(false);
								miSpQDepth.setText("Queue depth monitor"); miSpQDepth.setEnabled(false);
								miSpRemove.setText("Remove selected"); miSpRemove.setEnabled(false);
								if(t.getSelectedRow()!=-1){
									int[] ii = t.getSelectedRows();
									int gCount = 0;
									for(i=0;i<ii.length;i++) if(!t.getValueAt(ii[i], t.convertColumnIndexToView(0)).equals("")) gCount++;
									if(gCount > 0){
										miSpMsgTypes.setText("Message types from selected ("+gCount+")"); miSpMsgTypes.setEnabled(true);
										miSpQDepth.setText("Queue depth monitor on selected ("+gCount+")");
										miSpQDepth.setEnabled(true);
										miSpRemove.setText("Remove selected ("+gCount+")"); miSpRemove.setEnabled(true);
									}
								}
								spPopup.show(e.getComponent(), e.getX(), e.getY());
							}else if ((source == epData || source == pDataTemplate || source == pDataTemplate2 || source == taDataHex || source == pData)&&((JTable)qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder)).getSelectedRow()!=-1 && ((JTable)qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder)).getRowCount()!=0){
								mMTemplate.setText("Apply template ..."); mMTemplate.setEnabled(false);
								mMTemplate.removeAll();
								miMsgRemoveTemplate.setText("Remove template"); miMsgRemoveTemplate.setEnabled(false);
								String s = "(cache & msg)";
								if(!qzConfig.updateMsgOnQueue)s="(cache)";
								miMsgUpdateData2.setText("Update selected message data "+s); miMsgUpdateData2.setEnabled(false);
								if(!qzConfig.browseOnly){ 
									QZMessage m = qzUtil.getSelectedMsg();
									if(qzConfig.msgFormatXml && !epData.getText().equals(qzUtil.formatXmlStr(m.bodyStr))) {
										miMsgUpdateData2.setEnabled(true);
									}else if(!epData.getText().equals(m.bodyStr) && !qzConfig.msgFormatXml){
										miMsgUpdateData2.setEnabled(true);
									}
								}
								// The highlight label is reset only when disabled; when enabled it
								// keeps its current text.
								if(source == epData && !((String)cbFullSearch.getEditor().getItem()).equals("")){
									if(epData.getText().indexOf((String)cbFullSearch.getEditor().getItem())>-1)miMsgHighlightSearch.setEnabled(true);
									else {miMsgHighlightSearch.setText("Highlight search"); miMsgHighlightSearch.setEnabled(false);}
								}
								else {miMsgHighlightSearch.setText("Highlight search"); miMsgHighlightSearch.setEnabled(false);} 
								if(source == epData && epData.getSelectedText()!=null) miMsgConvertHex.setEnabled(true);
								else{ miMsgConvertHex.setEnabled(false);}
								//List available templates
								Enumeration ek = qzConfig.msgTemplates.keys();
								JMenuItem mi;
								i = 0;
								while(ek.hasMoreElements()){
									s = (String)ek.nextElement();
									i++;
									mi = new JMenuItem(s);
									mi.setBackground(Color.WHITE);
									mi.setFont(qzConfig.menuItemFont);
									mi.addActionListener(this);
									mi.setActionCommand("_qz_:message_apply_template"+s);
									mMTemplate.add(mi);
								}
								if(i > 0) {mMTemplate.setText("Apply template"); mMTemplate.setEnabled(true);}
								if(!qzConfig.selectedMsgTemplate.equals("")){
									miMsgRemoveTemplate.setText("Remove template ("+qzConfig.selectedMsgTemplate+")"); miMsgRemoveTemplate.setEnabled(true);
								}
								msgDataPopup.show(e.getComponent(), e.getX(), e.getY());
							}else if(source == epRfh2 && ((JTable)qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder)).getSelectedRow()!=-1 && ((JTable)qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder)).getRowCount()!=0){
								String s = "(cache & msg)";
								if(!qzConfig.updateMsgOnQueue)s="(cache)";
								miMsgUpdateRfh22.setText("Update selected message RFH2 "+s); miMsgUpdateRfh22.setEnabled(false);
								if(!qzConfig.browseOnly){
									QZMessage m = qzUtil.getSelectedMsg();
									if(!epRfh2.getText().equals(qzUtil.formatXmlStr(m.allRfh2Folders))){
										miMsgUpdateRfh22.setEnabled(true);
									}
								}
								rfh2Popup.show(e.getComponent(), e.getX(), e.getY());
							}else if(source == epMP && ((JTable)qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder)).getSelectedRow()!=-1 && ((JTable)qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder)).getRowCount()!=0){
								String s = "(cache & msg)";
								if(!qzConfig.updateMsgOnQueue)s="(cache)";
								miMsgUpdateMP2.setText("Update selected message MP "+s); miMsgUpdateMP2.setEnabled(false);
								if(!qzConfig.browseOnly){
									QZMessage m = qzUtil.getSelectedMsg();
									if(!epMP.getText().equals(m.mqmd.mpXmlStr)){
										miMsgUpdateMP2.setEnabled(true);
									}
								}
								mpPopup.show(e.getComponent(), e.getX(), e.getY());
							}else if(source == logPane){
								miLogMQError.setText("(Not an MQ error number)"); miLogMQError.setEnabled(false);
								String s = logPane.getSelectedText();
								// getMQErrorString returns the text "Not an MQ error number" for
								// input it does not recognise. That text is what keeps the item
								// disabled.
								if(s!=null && !QZMsg.getMQErrorString(s).equals("Not an MQ error number")){
									miLogMQError.setText("<html>(<font color=blue>"+QZMsg.getMQErrorString(s)+"</font>)"); miLogMQError.setEnabled(true);;
								}
								logPopup.show(e.getComponent(), e.getX(), e.getY());
							}else if(source == qzConfig.cTableRef){
								// With no selected row or an empty channel table, no popup is
								// shown at all.
								if(!(qzConfig.cTableRef.getRowCount()==0) && !(qzConfig.cTableRef.getSelectedRow()==-1)){
									JTable t = (JTable)source;
									// The channel name is taken from column 0 and the status from
									// column 2, both trimmed. Start is disabled for a status
									// ending in "Running" and Stop for one ending in "Stopped".
									String cName = ((String)t.getValueAt(t.getSelectedRow(), t.convertColumnIndexToView(0))).trim();
									String status = ((String)t.getValueAt(t.getSelectedRow(), t.convertColumnIndexToView(2))).trim();
									if(!qzConfig.browseOnly){
										miCStart.setText("<html>Start channel <i>"+cName);
										miCStop.setText("<html>Stop channel <i>"+cName);
										miCReset.setText("<html>Reset channel <i>"+cName);
										if(status.endsWith("Running")){
											miCStart.setText("Start channel"); miCStart.setEnabled(false);
										}else{
											miCStart.setEnabled(true);
										}
										if(status.endsWith("Stopped")){
											miCStop.setText("Stop channel"); miCStop.setEnabled(false);
										}else{
											miCStop.setEnabled(true);
										}
									}else{
										miCReset.setEnabled(false); 
										miCStop.setEnabled(false); 
										miCStart.setEnabled(false);
									}
									cPopup.show(e.getComponent(), e.getX(), e.getY());
								}
							}
						}
					}
				}
			}else{
				// Any button other than 2 or 3 is treated as a selection, not a popup request.
				processTableSelection(source, false);
			}
		}catch(Exception ex){
			qzMsg.debug(qzConfig.debug, "QZMain."+methodName+": Caught exception: "+ex.getMessage(), ex);
		}finally{
			// The cursor is reset to normal on every exit, including after an exception.
			setCursor(normal);
			qzMsg.debug(qzConfig.debug, "<<[Out] QZMain."+methodName);
		}
	}
  private static JButton bQDateSearch;
  private static JButton bQFullSearch;
  private static JButton bMsgAddComments;
  public static int    lastSelectedQMRow = 0;
  private static int    lastSelectedQRow = 0;

  private static JTable lastSelectedMsgTable = null;
  private static int    lastSelectedMsgRow = 0;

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
        
          // Channels are looked up by queue name. The channel's status is refreshed first; a
          // failed refresh drops the entry.
          Hashtable h = (Hashtable)qm.channels.get(q.name);
          if(h != null) qm.getChannels((String)h.get("name"));
          showChannel(qm, q);
          // Counts and the channel row above are refreshed on every click, but the message list is
          // reloaded only when a different queue or row is selected.
          if(source == lastSelectedQTable &&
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
          source = qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder);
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
          if(source == lastSelectedMsgTable &&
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

  /**********************************************************/
  /* Handle user selecting a Tab in one of the JTabbedPanes */
  /**********************************************************/
  @Override
  public void stateChanged(ChangeEvent e) {
    final String methodName = "stateChanged";
    qzMsg.debug(qzConfig.debug, "[In]>> QZMain." + methodName);

    java.lang.Object source = e.getSource();
    JTabbedPane tp = null;
    qzMsg.debug(qzConfig.debug, "QZMain." + methodName
        + ": source=" + source);

    try {
      /* Only handle if its a JTabbedPane */
      if (source instanceof JTabbedPane) {
        tp = (JTabbedPane) source;

        if (tp == mainTabbedPane) {
          // Group tab
          // Need to refresh Q Lists for just this QM
          int previousIndex = qzConfig.selectedGroupIndex;

          qzConfig.selectedGroup = tp.getTitleAt(tp.getSelectedIndex());
          qzConfig.selectedGroupIndex = tp.getSelectedIndex();

          // Assign group & clear old icon
          if (previousIndex >= 2)
            mainTabbedPane.setIconAt(previousIndex, null);

          // Set the new selected icon
          if (qzConfig.selectedGroupIndex >= 2) {
            mainTabbedPane.setIconAt(qzConfig.selectedGroupIndex, groupIcon);

            // The table is looked up by tab title. A missing entry gives a null table, which fails
            // on the next line and ends in the outer catch.
            JTable t = (JTable) qzConfig.qmTableRef.get(qzConfig.selectedGroup);

            // Let's make sure a row is selected
            if (t.getSelectedRow() == -1)
              t.changeSelection(0, 0, false, false);

            // miQmGDelete is assumed to exist whenever bRefreshQ does.
            if (bRefreshQ != null) {
              bRefreshQ.setEnabled(false);
              // Only groups after index 2 may be deleted, so the group at index 2 keeps delete
              // disabled.
              if (qzConfig.selectedGroupIndex > 2)
                miQmGDelete.setEnabled(true);
              else
                miQmGDelete.setEnabled(false);
            }

            refreshQueueList(true);
            lastSelectedQMTable = t;
          } else {
            if (qzConfig.cTableModelRef != null) qzConfig.cTableModelRef.removeAllRows();
            clearQFolders();

            if (bRefreshQ != null) {
              bRefreshQ.setEnabled(false);
              miQmGDelete.setEnabled(false);
            }
            lastSelectedQMTable = null;
          }

          if (cbQmQuickSearch != null && qzConfig.selectedGroupIndex >= 2)
            qzUtil.qmQuickSearch(cbQmQuickSearch, true);

          qzMsg.debug(qzConfig.debug, "QZMain." + methodName + ": mainTabbedPane="
              + qzConfig.selectedGroup);
        } else if (tp == this.topFoldTabbedPane || tp == this.botFoldTabbedPane) {
          // Does the clicked tab name match the selected tab name
          String newTitle = this.topFoldTabbedPane.getTitleAt(tp.getSelectedIndex());

          // The title always comes from the top pane, even when the bottom pane is the source,
          // because bottom titles are only "" or "Messages". Both panes must keep their tabs in
          // the same order.
          if (!newTitle.equals(qzConfig.selectedFolder)) {
            // Set bottom tab messages icon for previously assigned tab (dormant)
            this.botFoldTabbedPane.setIconAt(qzConfig.selectedFolderIndex, dormantIcon);

            // Set bottom tab messages icon for the one we selected (open)
            this.botFoldTabbedPane.setIconAt(tp.getSelectedIndex(), messagesIcon);

            // Move the Messages title from the previous tab to the selected one
            this.botFoldTabbedPane.setTitleAt(qzConfig.selectedFolderIndex, "");
            this.botFoldTabbedPane.setTitleAt(tp.getSelectedIndex(), "Messages");
            // Any non-blank message filter text marks the new Messages tab as filtered.
            if (!((String) this.cbMsgQuickSearch.getEditor().getItem()).trim().equals(""))
              this.botFoldTabbedPane.setTitleAt(tp.getSelectedIndex(),
                  "<html>Messages <font color=red>(filtered)");

            // Keep the bottom tabs in step with the top tabs
            if (tp == topFoldTabbedPane) {
              // Selecting the matching bottom tab fires stateChanged again for the bottom pane
              // before selectedFolder is updated below, so the nested call also runs this block.
              // It goes no deeper because the bottom pane is then already on this index, and
              // JTabbedPane fires only when the index changes.
              this.botFoldTabbedPane.setSelectedIndex(tp.getSelectedIndex());
            }

            // Set top tab messages icon for previously assigned tab (nothing)
            this.topFoldTabbedPane.setIconAt(qzConfig.selectedFolderIndex, null);

            // Set the top tab Queue status icon for the one we selected (open or queue)
            QTableModel folderTm = (QTableModel) qzConfig.folderTableModelRef.get(newTitle);
            // An empty folder shows the plain queue icon. A folder with rows shows the open icon.
            if (folderTm.getRowCount() == 0)
              this.topFoldTabbedPane.setIconAt(tp.getSelectedIndex(), queueFolderIcon);
            else
              this.topFoldTabbedPane.setIconAt(tp.getSelectedIndex(), openFolderIcon);

            // Keep the top tabs in step with the bottom tabs
            if (tp == botFoldTabbedPane) {
              // Same as above in reverse: the top pane fires a nested stateChanged, which stops
              // once the bottom pane already matches.
              this.topFoldTabbedPane.setSelectedIndex(tp.getSelectedIndex());
            }

            // Assign new folder
            qzConfig.selectedFolderIndex = tp.getSelectedIndex();
            qzConfig.selectedFolder = newTitle;

            // Clear down the message type counts
            cbMsgTypeCount.removeAllItems();

            // Disable all queue folder options if no selected folder (table row) or deal with setting the Q name & type
            JTable t = (JTable) qzConfig.folderTableRef.get(newTitle);
            // If no row is selected, refresh is disabled. The selected Q name and type are then
            // left from the previous folder.
            if (t.getSelectedRow() == -1) {
              bRefreshMsgs.setEnabled(false);
            } // set the selected Q name & type if we have a selected table with more than 0 rows
            else if (t.getRowCount() > 0) {
              // Get the Q name & type using model column indices, NOT view indices (as columns can move!)
              int row = t.convertRowIndexToModel(t.getSelectedRow());
              QTableModel tm = (QTableModel) t.getModel();
              qzConfig.selectedQName = ((String) tm.getValueAt(row, 0)); // ABSOLUTE COLUMN NUMBER
              // Model cells begin with a colour prefix, which is stripped by its length. For
              // example, qNameCellColour + " APP.Q1" becomes "APP.Q1". A cell shorter than the
              // prefix throws, and the outer catch handles it.
              qzConfig.selectedQName = qzConfig.selectedQName.substring(qzConfig.qNameCellColour
                  .length()).trim();
              qzConfig.selectedQType = ((String) tm.getValueAt(row, 1));
              qzConfig.selectedQType = qzConfig.selectedQType.substring(qzConfig.qTypeCellColour
                  .length()).trim();

              // enable queue folder options if selected row !
              bRefreshMsgs.setEnabled(true);
            }

            // Manage msgTable selectedRow - clearing it
            t = (JTable) qzConfig.msgFolderTableRef.get(newTitle);
            // Any message selection belongs to the previous folder, so it is cleared.
            if (t.getSelectedRow() != -1)
              t.clearSelection();

            // Disable folder delete for reserved folders
            if (qzConfig.reservedFoldersV.contains(newTitle)) {
              miQFDelete.setEnabled(false);
            } else { // can delete
              miQFDelete.setEnabled(true);
            }

            // Clear the JEditor panes and header panel JLabels
            if (lMsgData != null && lMsgRfh2 != null && lMsgMP != null) {
              // Clear down the current displayed message
              qzConfig.cTableModelRef.removeAllRows();

              epData.setText("");
              lMsgData.setText("");
              lMsgData.setIcon(QZMain.blankIcon);
              epRfh2.setText("");
              lMsgRfh2.setText("");
              lMsgRfh2.setIcon(QZMain.blankIcon);
              epMP.setText("");
              lMsgMP.setText("");
              lMsgMP.setIcon(QZMain.blankIcon);

              // Clear the right-hand header panels; failures are ignored
              try {
                // Each panel refresh has its own try so that one failure does not stop the others.
                refreshDLHPanel(true);
              } catch (Exception ex) {
              }
              try {
                refreshMQMDPanel(true);
              } catch (Exception ex) {
              }
              try {
                refreshXMITPanel(true);
              } catch (Exception ex) {
              }
            }

            // Forget the previous folder's tables so later actions do not act on them.
            lastSelectedQTable = null;
            lastSelectedMsgTable = null;

            // Re-apply the queue and message quick searches to the new folder.
            this.qzUtil.qQuickSearch(this.cbQQuickSearch, true);
            this.qzUtil.msgQuickSearch(this.cbMsgQuickSearch, true, QZMain.lMsgDisplayCount);

            qzMsg.debug(qzConfig.debug, "QZMain." + methodName + ": topTabbedPane="
                + qzConfig.selectedFolder);
          } // test if new selected tab = previously selected tab
        } // test if top tab or bottom tab
      } // test if JTabbedPane
    } // end try
    catch (Exception ex) {
      qzMsg.debug(qzConfig.debug, "QZMain." + methodName + ": Caught exception: "
          + ex.getMessage(), ex);
      // Any failure is only logged at debug level. The finally block still runs.
      return;
    } // end catch
    finally {
      // The cursor is reset to the default on every exit, including after an exception.
      setCursor(normal);
      qzMsg.debug(qzConfig.debug, "<<[Out] QZMain." + methodName);
    } // end finally
  }

	private static JMenuItem miExportSandpit;
	private static JButton bClearSandpit;

	// TableModelListener methods
	public void tableChanged(TableModelEvent e)
	{
		// Every setValueAt on a DefaultTableModel fires this method again. So each branch that
		// corrects a cell returns at once, and the re-fired event then handles the corrected
		// value.
		String methodName = "tableChanged";
		qzMsg.debug(qzConfig.debug, "[In]>> QZMain." + methodName);

		Object source = e.getSource();
		Object value = null;
		int firstRow = e.getFirstRow();
		int lastRow = e.getLastRow();
		int column = e.getColumn();
		int event = e.getType();

		QMTableModel qmT = null;
		QTableModel qT = null;

		qzMsg.debug(qzConfig.debug, "QZMain." + methodName + ": " + "firstRow=" + firstRow + "; lastRow=" + lastRow + "; column=" + column + "; event=" + event + "; source=" + source);

		// Filling the folder tables overwrites these selections for each queue. The finally block
		// restores them on every exit.
		String savedSelectedFolder = qzConfig.selectedFolder;
		String savedSelectedQName = qzConfig.selectedQName;
		String savedSelectedQType = qzConfig.selectedQType;

		if (column != -1) // in other words, this call is not the result of a deletion
		{
			// Get the value of the changed cell
		    value = ((TableModel) source).getValueAt(lastRow, column);
			qzMsg.debug(qzConfig.debug, "QZMain." + methodName + ": " + "value=" + value);
		}

		try
		{
			if (source instanceof QMTableModel)
			{
				qmT = (QMTableModel) source;

				// The key is the trimmed name joined to the trimmed host. For example, "QM1" and
				// "hostA" give "QM1hostA".
				String qmKey = ((String) qmT.getValueAt(lastRow, 0)).trim() + ((String) qmT.getValueAt(lastRow, 1)).trim();
				
				QZGroup group = (QZGroup) qzConfig.groups.get(qzConfig.selectedGroup);
				
				if (column == 4 && lastRow == qmT.getRowCount() - 1)
				    qmT.setValueAt(Boolean.FALSE, lastRow, column);

				if (column == -1 || column == 4) // deletion, or the queue count column
				    return;

				if (value instanceof String)
				{
					value = ((String) value).trim();

					if (!QZUtil.cleanString((String) value).equals(value))
					{
					    qmT.setValueAt(QZUtil.cleanString((String) value), lastRow, column);

					    return;
					}
				}

				// Writing the default host fires a column 1 event, which then fills the port if it
				// is still blank.
				if (column == 0 && qmT.getValueAt(lastRow, 1).equals(""))
				{
					// New queue manager entered and no host entered - use the default host
					qmT.setValueAt(qzConfig.defaultQMHost, lastRow, 1);
					qmT.setValueAt(qzConfig.defaultQMPort, lastRow, 2);

					return;
				}

				else if (column == 1 && !value.equals("") && qmT.getValueAt(lastRow, 2).equals("") && !qmT.getValueAt(lastRow, 0).equals(""))
				{
					// New host entered and no port specified - use the default
					qmT.setValueAt(qzConfig.defaultQMPort, lastRow, 2);

					return;
				}

				// If the host is blank but the queue manager name has been set, put in the default host name
				else if (column == 1 && value.equals("") && !qmT.getValueAt(lastRow, 0).equals(""))
				{
					qmT.setValueAt(qzConfig.defaultQMHost, lastRow, 1);
					qmT.setValueAt(qzConfig.defaultQMPort, lastRow, 2);

					return;
				}

				else if (column == 2 && value.equals("") && !qmT.getValueAt(lastRow, 0).equals(""))
				{
					// Blank port entered - use the default
					qmT.setValueAt(qzConfig.defaultQMPort, lastRow, 2);

					return;
				}

				else if (column == 2 && !value.equals("") && !(QZUtil.isNumber(value+"")))
				{
					// non-numeric port entered - use the default
					qmT.setValueAt(qzConfig.defaultQMPort, lastRow, 2);

					return;
				}

				else if (column == 3 && value.equals("") && !qmT.getValueAt(lastRow, 0).equals(""))
				{
					// Blank channel entered - use the default
					qmT.setValueAt(qzConfig.defaultQMConnChannel, lastRow, 3);

					return;
				}

				else if (!qmT.getValueAt(lastRow, 0).equals("") && !qmT.getValueAt(lastRow, 1).equals("") && !qmT.getValueAt(lastRow, 2).equals("") && !qmT.getValueAt(lastRow, 3).equals("") && column < 4) // column 4 is the queue count - can't set that
				{
					// Got a description. Make sure it isn't a duplicate
					Enumeration ev = qzConfig.groups.elements();
					boolean duplicate = false;

					while (ev.hasMoreElements())
					{
						QZGroup g = (QZGroup) ev.nextElement();
						Enumeration ek = g.queueManagers.keys();

						while (ek.hasMoreElements())
						{
							String keyStr = (String) ek.nextElement();

							if (keyStr.equals(qmKey) && lastRow == qmT.getRowCount() - 1)
							{
								duplicate = true;

								break;
							}
						}

						if (duplicate)
						    break;
					}

					if (duplicate)
					{
						JOptionPane.showMessageDialog(frame, qzMsg.getMsg("noDupQMDefs"), qzMsg.getMsg("qzDuplicateDef"), JOptionPane.ERROR_MESSAGE, stopIcon);
						
						// Got a duplicate - delete the lot and let the user type it in again
						qmT.setValueAt("", lastRow, 0);
						qmT.setValueAt("", lastRow, 3);
						qmT.setValueAt("", lastRow, 2);
						qmT.setValueAt("", lastRow, 1);

						return;
					}
					
					else if (lastRow != qmT.getRowCount() -1)
					{
					    // On existing rows only the port and channel can change, so these are
					    // compared with the stored definition.
					    QZQueueManager qm = qzUtil.getSelectedQM();
						
						// Check if they've really changed anything
						if (((String) qmT.getValueAt(lastRow, 2)).trim().equals(qm.port) && 
							((String) qmT.getValueAt(lastRow, 3)).trim().equals(qm.channel))
						{
							return;
						}
						
						// Disconnect before changing the definition
						if (qm.isConnected)
						{
							// The re-fired column 5 event does the disconnect. It runs before the
							// new port and channel are stored.
							qmT.setValueAt(Boolean.FALSE, lastRow, 5);
						}
						qm.port = (String) qmT.getValueAt(lastRow, 2);
						qm.port = qm.port.trim();
						qm.channel = (String) qmT.getValueAt(lastRow, 3);
						qm.channel = qm.channel.trim();
						if (qmT.getValueAt(lastRow, 6).equals(Boolean.TRUE))
						{
							// If the auto-connect box is ticked, ticking start again reconnects
							// with the new settings.
							qmT.setValueAt(Boolean.TRUE, lastRow, 5);
						}
					}

					else
					{
						// Create a new queue manager
						QZQueueManager qm = null;

						// A moved queue manager is used only once and then cleared, so the next
						// new row builds a fresh one.
						if (qzConfig.movedQueueManager == null)
						    qm = new QZQueueManager(qzMsg, qzConfig, qzXml, (String) qmT.getValueAt(lastRow, 0), (String) qmT.getValueAt(lastRow, 1),
						                            (String) qmT.getValueAt(lastRow, 2), (String) qmT.getValueAt(lastRow, 3));
						
						else
						{
							qm = qzConfig.movedQueueManager;
							qzConfig.movedQueueManager = null;
						}
						
						group.queueManagers.put(qmKey, qm);
						// A new blank entry row goes on the end, so the last row is still the
						// entry row.
						qmT.insertRow(qmT.getRowCount(), new Object[] { "", "", "", "", new Integer(0), new Boolean(false), new Boolean(false), new Boolean(false) });

						if (miExportQMDefs != null)
						    miExportQMDefs.setEnabled(true);
					}
				}
				
				else if (column == 5 || column == 6)
				{
					// Start, auto-connect and audit cannot be ticked on the entry row, since there
					// is no definition yet.
					if (lastRow == qmT.getRowCount() - 1 && value.equals(Boolean.TRUE))
					{
						qmT.setValueAt(Boolean.FALSE, lastRow, column);

						return;
					}
					
					else if (lastRow != qmT.getRowCount() - 1)
					{
						 QZQueueManager qm = (QZQueueManager) group.queueManagers.get(qmKey);

						if (column == 6)
						    qm.autoConnect = (Boolean) value;
						
						// 0 means stop, 1 means start and 2 means leave as is. Unticking
						// auto-connect leaves the connection alone.
						int connect = 0; // stop

						if (column == 5 && value.equals(Boolean.TRUE))
							connect = 1; // start

						else if (column == 6 && qmT.getValueAt(lastRow, 5).equals(Boolean.FALSE) && value.equals(Boolean.TRUE))
							connect = 1; // start

						else if (column == 6)
							connect = 2; // leave as is

						// No connections during a clean startup
						if ((qzConfig.cleanStartup && qzConfig.inStartup))
							connect = 0;

						if (connect == 1 && !qm.isConnected)
						{
							qzMsg.log("queueManagerConnect", qm.id, qzConfig.log);

							if (qzConfig.inStartup)
							    qzMsg.consoleMsg("startupConnectMessage", DateFormat.getDateTimeInstance().format(new Date()), qm.id);

							// The wait cursor is put back to normal on both the success and the
							// failure path before returning.
							setCursor(wait);

							// Show the dialog box to indicate what we are doing
							QMConnectDialog qmc = new QMConnectDialog(frame, true, qm);

							if (qmc.result)
							{
								// This re-fired column 4 event returns straight away.
								qmT.setValueAt(new Integer(qm.queueCount), lastRow, 4);

								qzMsg.log("ok", qzConfig.log);

								// If its not auto-starting, need to change the start/stop column in QM table
								if (qmT.getValueAt(lastRow, 5).equals(Boolean.FALSE))
								    qmT.setValueAt(Boolean.TRUE, lastRow, 5);
																
								clearQFolders(); // get rid of existing folders

								// Put in a folder for each queue found
								Enumeration ev = qm.folders.elements();

								while (ev.hasMoreElements())
								{
									QZFolder f = (QZFolder) ev.nextElement();

									qzConfig.selectedFolder = f.name;

									Enumeration ev1 = f.queues.elements();

									while (ev1.hasMoreElements())
									{
										QZQueue q = (QZQueue) ev1.nextElement();

										for (int i = 0; i < topFoldTabbedPane.getTabCount(); i++)
										{
											if (topFoldTabbedPane.getTitleAt(i).equals(f.name))
											    break;
										}

										qT = (QTableModel) qzConfig.folderTableModelRef.get(f.name);

										// The queue being inserted is set as the selection while
										// its row is added, then the saved selection is put back.
										qzConfig.selectedQName = q.name;
										qzConfig.selectedQType = q.qType;

										// Insert it into the table
										qT.insertRow(qT.getRowCount(), new Object[] { 
										    // add colour to the text cells
										    qzConfig.qNameCellColour + q.name, 
										    qzConfig.qTypeCellColour + q.qType,
										    qzConfig.qTypeCellColour + q.qDef, 
										    new Integer(q.msgCount),
												qzConfig.qAdviceCellColour + q.advice, 
												new Integer(q.openInputCount),
												new Integer(q.openOutputCount),
												new Boolean(q.readInhibit),
												new Boolean(q.writeInhibit),
												new Boolean(false), 
												new Integer(q.getMsgCount), new Integer(q.putMsgCount), new Integer(q.qDepthHigh), new Integer(q.maxDepth) });

										// Sandpit keys are the queue name and the queue manager id
										// joined by "%". For example, "APP.Q" on "QM1" gives
										// "APP.Q%QM1".
										if (q.inSandpit && qzConfig.spItems.containsKey(q.name + "%" + qm.id))
										    qT.setValueAt(Boolean.TRUE, qT.getRowCount() - 1, 9);

										qzConfig.selectedQName = savedSelectedQName;
										qzConfig.selectedQType = savedSelectedQType;
									}

									qzConfig.selectedFolder = savedSelectedFolder;
								}
							}

							else
							{
								qzMsg.log("failed", qm.errorMsg, qzConfig.log);
								
								// Problem connecting - change checkbox to false
								qmT.setValueAt(Boolean.FALSE, lastRow, 5);
							}

							setCursor(normal);
							
							return;
						}

						else if (connect == 0 && qm.isConnected)
						{
							qzMsg.log("queueManagerDisconnect", qm.id, qzConfig.log);

							// Disconnect from this queue manager
							setCursor(wait);

							if (qm.disconnect())
							{
								qzMsg.log("ok", qzConfig.log);
							
								clearQFolders();
							}

							else
							{
								qzMsg.log("failed", qm.errorMsg, qzConfig.log);
								
								// The disconnect failed, so the start box is ticked again to match
								// the live connection.
								qmT.setValueAt(Boolean.TRUE, lastRow, 5);
							}

							setCursor(normal);

							return;
						}

						else if (connect == 0)
						    clearQFolders();
					}
				}

				else if (column == 7)
				{
					if (lastRow == qmT.getRowCount() - 1 && value.equals(Boolean.TRUE))
					{
						qmT.setValueAt(Boolean.FALSE, lastRow, column);

						return;
					}
					
					else if (lastRow != qmT.getRowCount() - 1)
					{
						QZQueueManager qm = (QZQueueManager) group.queueManagers.get(qmKey);

						// Each audited definition keeps one open stream under its key until
						// auditing is unticked, and then the stream is closed and removed.
						if (qzConfig.qmAuditList.containsKey(qmKey) && value.equals(Boolean.FALSE))
						{
							// Disable auditing
							FileOutputStream fos;

							fos = (FileOutputStream) qzConfig.qmAuditList.get(qmKey);
							fos.close();
							qzConfig.qmAuditList.remove(qmKey);
							qm.audit = false;

							qzMsg.log("auditing", "disabled", qm.name, qm.host, qzConfig.log);

							return;
						}
						
						else if (!qzConfig.qmAuditList.containsKey(qmKey) && value.equals(Boolean.TRUE))
						{
							// The time uses hyphens rather than colons, so it is valid inside a
							// file name. The file goes in the working directory.
							SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd' 'HH-mm-ss");
							String timestampStr = sd.format(new Date());
							
							FileOutputStream fos = new FileOutputStream("." + File.separator + qm.name + "_[" + qm.host + "]" + "_AuditLog_" + timestampStr + ".qz");
							qzConfig.qmAuditList.put(qmKey, fos);
							qm.audit = true;

							qzMsg.log("auditing", "enabled", qm.name, qm.host, qzConfig.log);
						}
					}
				}
			}

			else if (source instanceof QTableModel)
			{
				// Only columns 7 (read inhibit), 8 (write inhibit) and 9 (sandpit) act here. Row
				// inserts and deletes report column -1.
				if (column == -1 || column < 7)
				    return;

				qT = (QTableModel) source;

				QZQueueManager qm = qzUtil.getSelectedQM();
				QZQueue q = qzUtil.getSelectedQ();

				if (qm == null || q == null)
				    return;

				// Virtual queues cannot be changed, so a tick is undone. The re-fired event for
				// that undo reaches the checks below with FALSE.
				if (q.vQueue && value.equals(Boolean.TRUE))
				    qT.setValueAt(Boolean.FALSE, lastRow, column);

				// In browse-only mode only the sandpit column may be ticked.
				if (qzConfig.browseOnly && column != 9 && value.equals(Boolean.TRUE))
				    qT.setValueAt(Boolean.FALSE, lastRow, column);

				if (column == 7 && !q.vQueue && !qzConfig.browseOnly)
				{
					String state = "on";

					if (value.equals(Boolean.FALSE))
					    state = "off";

					// When the cell already matches the queue, nothing is asked. That way the undo
					// writes below fire again without prompting again.
					if (state.equals("on") && q.readInhibit)
					    return;
					
					else if (state.equals("off") && !q.readInhibit)
					    return;

					// Any answer other than No, including closing the dialog, goes ahead with the
					// change.
					int n = JOptionPane.showOptionDialog(this, qzMsg.getMsg("readInhibitQuestion", state, q.name), qzMsg.getMsg("qzQueueChange"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, questionIcon, QZConfig.qOptions, QZConfig.qOptions[1]);

					if (n != JOptionPane.NO_OPTION)
					{
						if (state.equals("on"))
						{
							if (q.setReadInhibit(true))
							    q.readInhibit = true;

							else
							    qT.setValueAt(Boolean.FALSE, lastRow, column);
						}
						
						else
						{
							if (q.setReadInhibit(false))
							    q.readInhibit = false;

							else
							    qT.setValueAt(Boolean.TRUE, lastRow, column);
						}
					}

					else
					{
						if (state.equals("on"))
						    qT.setValueAt(Boolean.FALSE, lastRow, column);

						else
						    qT.setValueAt(Boolean.TRUE, lastRow, column);
					}
				}

				if (column == 8 && !q.vQueue && !qzConfig.browseOnly)
				{
					String state = "on";

					if (value.equals(Boolean.FALSE))
					    state = "off";

					if (state.equals("on") && q.writeInhibit)
					    return;
					
					else if (state.equals("off") && !q.writeInhibit)
					    return;

					int n = JOptionPane.showOptionDialog(this, qzMsg.getMsg("writeInhibitQuestion", state, q.name), qzMsg.getMsg("qzQueueChange"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, questionIcon, QZConfig.qOptions, QZConfig.qOptions[1]);

					if (n != JOptionPane.NO_OPTION)
					{
						if (state.equals("on"))
						{
							if (q.setWriteInhibit(true))
							    q.writeInhibit = true;

							else
							    qT.setValueAt(Boolean.FALSE, lastRow, column);
						}
						
						else
						{
							if (q.setWriteInhibit(false))
							    q.writeInhibit = false;

							else
							    qT.setValueAt(Boolean.TRUE, lastRow, column);
						}
					}
					
					else
					{
						if (state.equals("on"))
						    qT.setValueAt(Boolean.FALSE, lastRow, column);
						
						else
						    qT.setValueAt(Boolean.TRUE, lastRow, column);
					}
				}

				if (column == 9 && !q.vQueue)
				{
					String spId = q.name + "%" + qm.id;
					boolean inSandpit = false;

					if (qzConfig.spItems.containsKey(spId))
					    inSandpit = true;

					int i;
					boolean inTable = false;
					
					for (i=0; i < qzConfig.spTableModelRef.getRowCount(); i++)
					{
						// Sandpit cells start with a colour prefix, which is cut off by its length
						// to get the plain name and id.
						String qName = String.valueOf(qzConfig.spTableModelRef.getValueAt(i, 0)).substring(qzConfig.spQCellColour.length()); // the q name
						String qmId = String.valueOf(qzConfig.spTableModelRef.getValueAt(i, 1)).substring(qzConfig.spQmCellColour.length()); // the qmgr id
						
						if (spId.equals(qName + "%" + qmId))
						{
							inTable = true;
							break;
						}
					}
					
					// A tick adds the queue to the sandpit map, and adds a row only if the table
					// lacks one.
					if (qT.getValueAt(lastRow, column).equals(Boolean.TRUE))
					{
						if (!inTable)
						    qzConfig.spTableModelRef.insertRow(qzConfig.spTableModelRef.getRowCount(), new Object[] { qzConfig.spQCellColour + q.name, qzConfig.spQmCellColour + qm.id, "", "  0", "" });

						Hashtable h = new Hashtable();
						h.put("QRef", q);

						qzConfig.spItems.put(spId, h);
						q.inSandpit = true;

						if (bClearSandpit != null)
						{
						    bClearSandpit.setEnabled(true);
						    miExportSandpit.setEnabled(true);
						}
					}
					
					else if (qT.getValueAt(lastRow, column).equals(Boolean.FALSE) && inSandpit)
					{
						for (i=0; i < qzConfig.spTableModelRef.getRowCount(); i++)
						{
							String qName = String.valueOf(qzConfig.spTableModelRef.getValueAt(i, 0)).substring(qzConfig.spQCellColour.length()); // the q name
							String qmId = String.valueOf(qzConfig.spTableModelRef.getValueAt(i, 1)).substring(qzConfig.spQmCellColour.length()); // the qmgr id
							
							if (spId.equals(qName + "%" +  qmId))
							{
								qzConfig.spTableModelRef.removeRow(i);
								
								break;
							}
						}

						qzConfig.spItems.remove(spId);
						q.inSandpit = false;

						// Clear and export are turned off only once the sandpit is empty.
						if (qzConfig.spItems.size() == 0 && bClearSandpit != null)
						{
							bClearSandpit.setEnabled(false);
							miExportSandpit.setEnabled(false);
						}
					}
				}

				return;
			}
		}
		
		catch (Exception ex)
		{
			// Errors are only written to the debug log, and the edit is left as it stands; the
			// cursor is put back to normal.
			qzMsg.debug(qzConfig.debug, "QZMain." + methodName + ": Caught exception: " + ex.getMessage(), ex);
			setCursor(normal);
		}
		
		finally
		{
			qzConfig.selectedFolder = savedSelectedFolder;
			qzConfig.selectedQName = savedSelectedQName;
			qzConfig.selectedQType = savedSelectedQType;

			qzMsg.debug(qzConfig.debug, "<<[Out] QZMain." + methodName);
		}
	}	

	public void refreshMQMDPanel(boolean clearPanel) throws Exception {
		try {				
			SimpleDateFormat d1;							
			String s,mt,pd;
			Object o;
			QZMessage m;
			int i,mtIndex;
			
			d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			d1.setLenient(false);						
			
			// Set MQMD header panel			
			if (pData.getComponentCount() == 0 || pData.getComponent(0) != pDataMain) { 	// only change if necessary
				pData.removeAll();						
				pData.add(pDataMain);					
				// force a redraw of the panel 
				mtIndex = msgTabbedPane.getSelectedIndex();
				msgTabbedPane.setSelectedIndex(1);
				msgTabbedPane.setSelectedIndex(mtIndex);
				qzConfig.selectedMsgTemplate = ""; // message template selected is no longer valid			
			}			
			if (clearPanel == true) {
				for (i = 0 ; i < QZMQMDHeader.fieldNames.length ; i++) {
					qzConfig.mqmdText[i].setText("");
					qzConfig.mqmdLabel[i].setIcon(infoIcon);					
				}
			} else {
				// show MQMD header		
				m = qzUtil.getSelectedMsg();
				mt = "";
				for (i = 0 ; i < QZMQMDHeader.fieldNames.length ; i++) {
					o = m.mqmd.values.get(QZMQMDHeader.fieldRefs[i]);
					if (QZMQMDHeader.fieldRefs[i].equals("MsgType") ) {
						mt = (String)qzConfig.msgTypes.get(""+o);
						if (mt != null) {
							qzConfig.mqmdText[i].setText("  "+o+"  ("+mt+")");
						} else {  
							qzConfig.mqmdText[i].setText("  "+o);
						}
						qzConfig.mqmdText[i].setEditable(true);						
					} else if (QZMQMDHeader.fieldRefs[i].equals("Encoding")   ||
					QZMQMDHeader.fieldRefs[i].equals("CharacterSet")) {
						qzConfig.mqmdText[i].setText("  "+""+o);
						qzConfig.mqmdText[i].setEditable(true);				
					} else if (QZMQMDHeader.fieldRefs[i].equals("Expiry") ) {
						// The unboxing casts here and for Feedback and Persistence need o to be a
						// non-null Integer, or an exception is thrown.
						if ( (Integer)o == CMQC.MQEI_UNLIMITED) {
							qzConfig.mqmdText[i].setText("  "+o+"  (Never expires)");
						} else {
							qzConfig.mqmdText[i].setText("  "+o);
						}
						qzConfig.mqmdText[i].setEditable(true);
					} else if (QZMQMDHeader.fieldRefs[i].equals("Feedback")) {
						if ( (Integer)o == CMQC.MQFB_NONE) {
							qzConfig.mqmdText[i].setText("  "+o+"  (None)"); 	
						} else {
							qzConfig.mqmdText[i].setText("  "+o);
						}
					} else if (QZMQMDHeader.fieldRefs[i].equals("Persistence")) {
							if ( (Integer)o == CMQC.MQPER_NOT_PERSISTENT) {
								qzConfig.mqmdText[i].setText("  "+o+"  (Not persistent)");
							} else {
								qzConfig.mqmdText[i].setText("  "+o+"  (Persistent)");
							}
					 } else if (QZMQMDHeader.fieldRefs[i].equals("Report")) {
						// The Report bits are decoded only when the MsgType label found earlier in
						// this loop is Report, Reply or Request. This relies on MsgType coming
						// before Report in fieldRefs; otherwise mt is still "" and the text reads
						// "(none)", as it does for a MsgType with no label (mt null).
						if ( ("Report".equals(mt) == true) || ("Reply".equals(mt) == true) || ("Request".equals(mt) == true) ) {
							s = "";
							int v = (Integer)o;
							// Each flag is tested as a bit mask. For example, v = 192 (128 + 64)
							// shows "[PassMsgId][PassCorrelId][DeadLetterQ]".
							if ((v & CMQC.MQRO_PASS_MSG_ID) == CMQC.MQRO_PASS_MSG_ID) {
								s = s+"[PassMsgId]";
							} else {
								s = s+"[NewMsgId]";
							}
							if ((v & CMQC.MQRO_PASS_CORREL_ID) == CMQC.MQRO_PASS_CORREL_ID) {
								s = s+"[PassCorrelId]";
							} else {
								s = s+"[CopyMsgIdToCorrelId]";
							}
							// Only one disposal label is shown. 16384 takes precedence over
							// 134217728, and [DeadLetterQ] is shown when neither bit is set.
							if ((v & CMQC.MQRO_PASS_DISCARD_AND_EXPIRY) == CMQC.MQRO_PASS_DISCARD_AND_EXPIRY) {
								s = s+"[PassDiscardAndExpiry]";
							} else if ((v & CMQC.MQRO_DISCARD_MSG) == CMQC.MQRO_DISCARD_MSG) {
								s = s+"[DiscardMsg]";
							} else {
								s = s+"[DeadLetterQ]";
							}
							qzConfig.mqmdText[i].setText("  "+o+" "+s);
						} else {
							qzConfig.mqmdText[i].setText("  "+o+"  (none)");
						}
					} else if (QZMQMDHeader.fieldRefs[i].equals("MessageId")   ||
					QZMQMDHeader.fieldRefs[i].equals("CorrelId")    ||
					QZMQMDHeader.fieldRefs[i].equals("AccountingToken") ||
					QZMQMDHeader.fieldRefs[i].equals("Groupid") ) {
						if (qzConfig.showMsgIdAsString == true) {
							// The bytes are decoded with the platform default charset.
							qzConfig.mqmdText[i].setText("  "+new String( (byte[])o) ); 							
						} else {
						    qzConfig.mqmdText[i].setText("  0x"+QZUtil.toHexString((byte[])o) ); 							
					    }
						qzConfig.mqmdText[i].setEditable(true);
					} else if (QZMQMDHeader.fieldRefs[i].equals("PutApplType")) {
						String pt2 = (String)qzConfig.putApplType.get(""+o);
						if (pt2 != null) {
							qzConfig.mqmdText[i].setText("  "+o+"  ("+pt2+")");			
						} else {
							qzConfig.mqmdText[i].setText("  "+o);	
						} 
					} else if (QZMQMDHeader.fieldRefs[i].equals("PutDate")) {
						// When PutDate is null, the current time is shown, and the line that
						// copies the text into fieldValues then records it as the field's value.
						pd = d1.format(new Date()); // default to current date if not set								 
						if (o != null) {
							pd = d1.format(((GregorianCalendar) o).getTime());
						}
						qzConfig.mqmdText[i].setText("  "+pd);
					} else if ( o == null) {
						qzConfig.mqmdText[i].setText("  ");
					} else {
						qzConfig.mqmdText[i].setText("  "+o.toString().trim()); // make sure datetimes get trimmed
					}
					if (QZMQMDHeader.fieldRefs[i].equals("ReplyToQMgr")     ||
						QZMQMDHeader.fieldRefs[i].equals("ReplyToQ")        ||
						QZMQMDHeader.fieldRefs[i].equals("ApplIdentityData")||
						QZMQMDHeader.fieldRefs[i].equals("PutApplName")     ||
						QZMQMDHeader.fieldRefs[i].equals("Report")        	||
						QZMQMDHeader.fieldRefs[i].equals("Encoding")        ||
						QZMQMDHeader.fieldRefs[i].equals("CharacterSet")    ||
						QZMQMDHeader.fieldRefs[i].equals("Persistence") || 			
						QZMQMDHeader.fieldRefs[i].equals("Priority")) {
						qzConfig.mqmdText[i].setEditable(true); // make editable 
					}
					if ( m.mqmd.fieldChanged[i] == true) {
						qzConfig.mqmdLabel[i].setIcon(warningIcon);
					} else {
						qzConfig.mqmdLabel[i].setIcon(infoIcon);
					}
					// Moving the caret back to the start keeps a long value showing its beginning
					// rather than its end.
					qzConfig.mqmdText[i].setCaretPosition(0); // stop scrolling for long fields 
					// The stored value is the displayed text, including the leading spaces and any
					// annotation in brackets. For example, Feedback 0 is stored as "  0  (None)".
					m.mqmd.fieldValues[i] = qzConfig.mqmdText[i].getText(); // update
				} // for
			}	
			return; 
		} catch (Exception ex) {
            throw ex;
		}
	} // refreshMQMDPanel

	public void refreshDLHPanel(boolean clearPanel) throws Exception {
		try {				
			String r,pd,pt2;
			Object o;
			QZMessage m;
			int i;							
			
			m = qzUtil.getSelectedMsg();
			// The panel is cleared when no message is selected, when the message has no DLH, or
			// when asked. This includes the duplicate-header warning.
			if ( (m == null) || (m.dlh == null) || (clearPanel == true) ) {
				for (i = 0 ; i < QZDLHHeader.fieldNames.length ; i++) {
					qzConfig.dlhText[i].setText("");					
				}
				dupDlh1.setIcon(blankIcon);
				dupDlh1.setText("");
				dupDlh2.setText("");
			} else {
				// show DLH header 								
				for (i = 0 ; i < QZDLHHeader.fieldNames.length ; i++) {
					o = m.dlh.values.get(QZDLHHeader.fieldRefs[i]);
					// Every DLH field value must be non-null, because toString() is called before
					// any field-specific formatting.
					qzConfig.dlhText[i].setText("  "+o.toString().trim()); // make sure date/times get trimmed 
					// expand Date as YYYY-MM-DD
					if (QZDLHHeader.fieldRefs[i].equals("PutDate") ) {
						pd = ""+ m.dlh.values.get("PutDate");
						// PutDate must have at least 8 characters, or substring throws. For
						// example, "12345678" becomes "1234-56-78".
						pd = pd.substring(0,4)+"-"+pd.substring(4,6)+"-"+pd.substring(6,8);		
						qzConfig.dlhText[i].setText("  "+pd);
					}
					// expand PutTime as HH:MM followed by the remaining digits
					if (QZDLHHeader.fieldRefs[i].equals("PutTime") ) {
						pt2 = ""+ m.dlh.values.get("PutTime");
						// PutTime also needs at least 8 characters. For example, "12345678"
						// becomes "12:34 5678", and any characters after the eighth are dropped.
						pt2 = pt2.substring(0,2)+":"+pt2.substring(2,4)+" "+pt2.substring(4,8);
						qzConfig.dlhText[i].setText("  "+pt2);
					} 
					if (QZDLHHeader.fieldRefs[i].equals("PutApplType") ) {
						pt2 = (String)qzConfig.putApplType.get(""+o);
						if (pt2 != null) {
							qzConfig.dlhText[i].setText("  "+o+"  ("+pt2+")");						
						}
					} 
					if (QZDLHHeader.fieldRefs[i].equals("Reason") ) {
						r = (String)qzConfig.dlhReason.get(""+o);
						if (r != null) {
							qzConfig.dlhText[i].setText("  "+o+"  ("+r+")");
						} else { 
							// Reason codes not found in dlhReason fall back to the MQ error text
							// for that code.
							qzConfig.dlhText[i].setText("  "+o+"  ("+QZMsg.getMQErrorString(""+o)+")");
						}
					}
				}
				if (m.dupDlh == true) {
					dupDlh1.setFont(QZConfig.normalFontT);
					dupDlh1.setIcon(warningIcon);
					dupDlh1.setText("<html><font color=red>Warning!!");
					dupDlh1.setIconTextGap(10);
					dupDlh2.setFont(QZConfig.normalFontT);
					dupDlh2.setText("<html><font color=red>Multiple headers found!");					
				} else {
					dupDlh1.setIcon(blankIcon);
					dupDlh1.setText("");
					dupDlh2.setText("");															
				}				
			}			
			return;             
		} catch (Exception ex) {
            throw ex;
		}		
	}
	
	public void refreshXMITPanel(boolean clearPanel) throws Exception {
		try {				
			QZMessage m;
			int i;							
			
			m = qzUtil.getSelectedMsg();
			// When no message is selected or it has no XMIT header, all fields are blanked.
			if ( (m == null) || (m.xmit == null) || (clearPanel == true) ) {
				for (i = 0 ; i < QZXMITHeader.fieldNames.length ; i++) {
					qzConfig.xmitText[i].setText("");
				}			
			} else {
				// show XMIT header 								
				for (i = 0 ; i < QZXMITHeader.fieldNames.length ; i++) {
					qzConfig.xmitText[i].setText("  "+m.xmit.values.get(QZXMITHeader.fieldRefs[i]) );					
				}						
			}	
			return; 
		} catch (Exception ex) {
			throw ex;
		}
	}

	public void createNewQFolder(String folderName,boolean drawIcon) throws Exception {
		try {				
			JScrollPane sp0;			
			TableColumn col;			
			JTable t;
			QTableModel tm;		
			MsgTableModel tmm;
			ImageIcon im;			
			int i;
			String s;
						
			t = new JTable(new QTableModel());
			t.getColumnModel().getColumn(2).setCellRenderer(new NonWrappedCellRenderer());
			t.getColumnModel().getColumn(4).setCellRenderer(new NonWrappedCellRenderer());
			tm = (QTableModel)t.getModel();					
			sp0 = new JScrollPane(t);
			sp0.setBorder(new BevelBorder(BevelBorder.RAISED));
			t.setFillsViewportHeight(true);
			// Add sorting of columns
			t.setAutoCreateRowSorter(true);
			t.setFont(qzConfig.qTableFont);
			t.setForeground(Color.BLUE);
			t.setShowVerticalLines(false);
			t.setGridColor(Color.lightGray);			
			// The listeners are added before the first row is selected and the sort is set, so
			// events from those calls reach this panel.
			tm.addTableModelListener(this);
			t.addMouseListener(this);
			t.addKeyListener(this);
			t.changeSelection(0,0,true,false); // select first row
			// Enforce first column as sort default and trigger redraw
			t.getRowSorter().toggleSortOrder(0);

			im = null;
			if (drawIcon == true) {
				im = openFolderIcon;
			}

			// Each call adds one tab here and one to botFoldTabbedPane, so both panes grow by one
			// tab per folder.
			topFoldTabbedPane.addTab(folderName,im,sp0,folderName+" Queue folder"); 
			// The maps are keyed by folder name. Calling this again with the same name replaces
			// the map entries, but it still adds another pair of tabs.
			qzConfig.folderTableModelRef.put(folderName,tm);
			qzConfig.folderTableRef.put(folderName,t);		
			
			t = new JTable(new MsgTableModel());
			t.getColumnModel().getColumn(0).setCellRenderer(new NonWrappedCellRenderer());
			t.getColumnModel().getColumn(2).setCellRenderer(new NonWrappedCellRenderer());		
			tmm = (MsgTableModel)t.getModel();
			sp0 = new JScrollPane(t);
			sp0.setBorder(new BevelBorder(BevelBorder.RAISED));
			t.setFillsViewportHeight(true);
			// Add sorting of columns
			t.setAutoCreateRowSorter(true);
			t.setFont(qzConfig.msgTableFont);
			t.setShowGrid(false);
			t.setForeground(Color.darkGray);
		    t.changeSelection(0,0,true,false); // select first row
			tmm.addTableModelListener(this);
			t.addMouseListener(this);
			s = "";			
			t.addKeyListener(this);
			// Folders created without an icon get an empty tab title and the dormant icon in the
			// messages pane.
			if (drawIcon == true) {
				im = messagesIcon;
				s = "Messages";			
			} else {
				im = dormantIcon;								
			}
			botFoldTabbedPane.addTab(s,im,sp0,"Messages (Queue folder "+folderName+")"); 		
			qzConfig.msgFolderTableModelRef.put(folderName,tmm);
			qzConfig.msgFolderTableRef.put(folderName,t);		
			col = t.getColumnModel().getColumn(2);
			col.setPreferredWidth(152);
			col = t.getColumnModel().getColumn(3);
			col.setPreferredWidth(42);	

			// i reaches 4 only when no entry in the first four reservedFolders matches, so
			// reserved folders are never added to userFolders.
			for (i = 0 ; i < 4 ; i++) {
				if (folderName.equals( QZConfig.reservedFolders[i] ) == true) {
					break;
				}
			}
			// The contains check stops a repeated name from being added to userFolders or
			// folderOrder twice.
			if ( (i == 4) && (qzConfig.userFolders.contains(folderName) == false) ) {
				qzConfig.userFolders.add( folderName );
				qzConfig.folderOrder.add( folderName );
			}
			
			return; 
		} catch (Exception ex) {
            throw ex;
		}		
	} // createNewQFolder
    
    /** Required by WindowListener interface */ 
    @Override
    public void windowClosed(WindowEvent e) {}

    /** Required by WindowListener interface */
    @Override
    public void windowActivated(WindowEvent e) {}

    /** Required by WindowListener interface */
    @Override
    public void windowIconified(WindowEvent e) {}

    /** Required by WindowListener interface */
    @Override
    public void windowDeactivated(WindowEvent e) {}
    
    /** Required by WindowListener interface */
    @Override
    public void windowOpened(WindowEvent e) {}
    
    /** Required by WindowListener interface */
    @Override
    public void windowDeiconified(WindowEvent e) {}
    
    @Override
    public void windowClosing(WindowEvent e) {
		String methodName = "windowClosing";
    	qzMsg.debug(qzConfig.debug,"[In]>> QZMain."+methodName);
    	
        // Only closing the main frame triggers shutdown; other windows reporting to this listener
        // are ignored.
        if (e.getSource() == frame) {
        	shutdown();
        }
    	qzMsg.debug(qzConfig.debug,"<<[Out] QZMain."+methodName);
    } 
    
    // Clipboard Lost ownership required by ClipboardOwner	    
	@Override
	public void lostOwnership(Clipboard aClipboard, Transferable aContents) {
	}
	private QZSecurity qzSecurity = null;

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
            // Command-line commands run with the definitions loaded; rc 0 ends after a shutdown,
            // below 0 ends at once, 1 carries on starting.
            if ((QZConfig.clArgs != null) && (!QZConfig.clArgs[0].equals("-xXx"))) {
              int rc = newContentPane.qzUtil.executeCommands(QZConfig.clArgs);
              if (rc == 0)
                newContentPane.shutdown();
              if (rc < 1) {
                System.exit(rc);
              }
            }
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
    
    /**
     * Shows the channel serving queue q (channels are keyed by transmission queue), at most one row.
     */
    private void showChannel(QZQueueManager qm, QZQueue q) {
      Hashtable h = (Hashtable)qm.channels.get(q.name);
      qzConfig.cTableModelRef.removeAllRows();
      if (h != null) {
        qzConfig.cTableModelRef.insertRow(qzConfig.cTableModelRef.getRowCount(), 
                                         new Object[] {
                                                      h.get("name"), 
                                                      h.get("connection"),
                                                      h.get("status"),
                                                      h.get("msgcount"),
                                                      h.get("lastmsgtimestamp")
        });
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
			sp.setBorder(new BevelBorder(BevelBorder.RAISED));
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
					int openOptionsIPQ = CMQC.MQOO_INPUT_SHARED | CMQC.MQOO_FAIL_IF_QUIESCING;
					try {
						if (!q.vQueue) {
							rq = tmpQm.accessQueue(q.name, openOptionsIPQ);
						}
					} catch (com.ibm.mq.MQException ex) {
						// Handle qmgr shutdowns by reconnecting (2009 connection broken, 2059 qmgr not available, 2162 qmgr stopping).
						if (QZMain.this.qzConfig.alwaysReconnect && (ex.reasonCode == CMQC.MQRC_CONNECTION_BROKEN || ex.reasonCode == CMQC.MQRC_Q_MGR_NOT_AVAILABLE
								|| ex.reasonCode == CMQC.MQRC_Q_MGR_STOPPING || tmpQm == null || !tmpQm.isConnected())) {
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
							result = e.toString();
							break;
						}
						result = q.deleteMessage(rq, m);
						// The loop leaves only after row i's delete has run, or when row i cannot be
						// looked up, so i counts the rows removed before the one that failed or
						// stopped it. When Stop was pressed, row i was itself deleted, which is why
						// the count below is raised by one.
						if (!result.equals("") || cancelled || interrupted()) {
							break;
						}
						pmBar.setValue(i + 1);
						// Kept current, so a failure that ends the run in the catch below leaves
						// the count of rows already removed.
						deletedMsgs = i + 1;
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
					result = ex.getMessage();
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
			  	int openOptionsIPQ = CMQC.MQOO_INPUT_SHARED | CMQC.MQOO_FAIL_IF_QUIESCING; // input shared + fail if quiescing
			  	try { rq = tmpQm.accessQueue(q.name, openOptionsIPQ); } catch(MQException ex) {
			  		// With alwaysReconnect, the listed reason codes or a lost connection get
			  		// exactly one reconnect and reopen. A failure on that retry propagates to the
			  		// catch-all.
			  		if(qzConfig.alwaysReconnect && 
			  				(ex.reasonCode == CMQC.MQRC_CONNECTION_BROKEN ||
			  			   ex.reasonCode == CMQC.MQRC_Q_MGR_NOT_AVAILABLE ||	
			  		     ex.reasonCode == CMQC.MQRC_Q_MGR_STOPPING ||
			  			   tmpQm == null || // trying to access a null object throws NPE 
			  			   !tmpQm.isConnected())) {
			  			tmpQm = new MQQueueManager(qm.name);
			  			if(tmpQm == null) throw ex;
			  			rq = tmpQm.accessQueue(q.name, openOptionsIPQ);
			  		} else throw ex;
				  }
		  		MQGetMessageOptions gmo = new MQGetMessageOptions(); 
		  		gmo.options = CMQC.MQGMO_NO_SYNCPOINT | CMQC.MQGMO_FAIL_IF_QUIESCING; // no syncpoint + fail if quiescing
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
		  			if(ex.reasonCode != CMQC.MQRC_NO_MSG_AVAILABLE) {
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

		public PasteMsgsDialog(JFrame frm, boolean modal, int _totalToWrite, QZQueue _q, boolean _trackMsg, String action) {
			super(frm, modal);
			String methodName = "constructor";
			try {
			  addWindowListener(this);
	  		totalToWrite = _totalToWrite;
	  		q = _q;
	  		trackMsg = _trackMsg;
	  		_action = action;
	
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
					int openOptionsIPQ = CMQC.MQOO_OUTPUT | CMQC.MQOO_SET_ALL_CONTEXT | CMQC.MQOO_FAIL_IF_QUIESCING; // output + set all context + fail if quiescing
			  	try { if(!q.vQueue) wq = tmpQm.accessQueue(q.name, openOptionsIPQ); } catch(MQException ex) {
			  		if(qzConfig.alwaysReconnect && 
			  				(ex.reasonCode == CMQC.MQRC_CONNECTION_BROKEN ||
			  			   ex.reasonCode == CMQC.MQRC_Q_MGR_NOT_AVAILABLE ||	
			  		     ex.reasonCode == CMQC.MQRC_Q_MGR_STOPPING ||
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
	  				if(q.errorCode == CMQC.MQRC_RFH_ERROR || q.errorCode == CMQC.MQRC_XQH_ERROR || q.errorCode == CMQC.MQRC_DLH_ERROR) {
	  					// The encoding change is made on the copied message itself, so it stays in
	  					// copiedMessages for later writes.
	  					m.mqmd.values.put("Encoding", CMQC.MQENC_NATIVE);
	  					result = q.writeMessage(wq, m, null, msgId);
	  				}
	  				// A non-empty result from writeMessage is an error message and stops the loop.
	  				if(!result.equals("")) break;
	    			if(_action.equals("_qz_:queue_message_move")) { // after each succesful write (against the target queue) delete the message from the original queue
	    				openOptionsIPQ = CMQC.MQOO_INPUT_SHARED | CMQC.MQOO_FAIL_IF_QUIESCING; // input shared + fail if quiescing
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
	    			// Stop is checked only once a written message was also deleted from its source
	    			// on move, so no message is left on both queues.
	    			if(cancelled || this.interrupted()) break;
	    			pmBar.setValue(i+1);
					}
					pastedMsgs = i;
					// A cancel breaks only after a successful write (and its delete on move),
					// before i is incremented, so the message at index i was written and is
					// counted here. After a failed write, i is the failed index and already
					// equals the number written.
					if(cancelled) pastedMsgs++;
			  } catch(Throwable tex) { // catch-all for the method
			  	Exception ex = new Exception(tex);
					qzMsg.debug(qzConfig.debug, "PasteMsgsDialog."+methodName+": Caught exception: "+ex.getMessage(), ex);
					result = ex.getMessage();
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
				int openOptionsIPQ = CMQC.MQOO_INPUT_SHARED | CMQC.MQOO_INQUIRE | CMQC.MQOO_FAIL_IF_QUIESCING;
				queue = qmFrom.accessQueue(fromQName, openOptionsIPQ);
				MQGetMessageOptions gmo = new MQGetMessageOptions();
				// wait, syncpoint, fail if quiescing: a message got leaves the source queue only
				// at the commit after its put to the target queue
				gmo.options = CMQC.MQGMO_WAIT | CMQC.MQGMO_SYNCPOINT | CMQC.MQGMO_FAIL_IF_QUIESCING;
				// Each get waits at most 2000 ms, so removing the qRedirect entry is noticed
				// within about two seconds even on an idle queue.
				gmo.waitInterval = 2000;
				// output, set all context, fail if quiescing
				int openOptionsIPQ2 = CMQC.MQOO_OUTPUT | CMQC.MQOO_SET_ALL_CONTEXT | CMQC.MQOO_FAIL_IF_QUIESCING;
				MQPutMessageOptions opts = new MQPutMessageOptions();
				// no syncpoint, set all context, fail if quiescing
				opts.options = CMQC.MQPMO_NO_SYNCPOINT | CMQC.MQPMO_SET_ALL_CONTEXT | CMQC.MQPMO_FAIL_IF_QUIESCING;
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
							qmFrom.commit();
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
						if (ex.reasonCode != CMQC.MQRC_NO_MSG_AVAILABLE) {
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
						// A message got but not put to the target goes back on the source queue.
						qmFrom.backout();
					}
					catch (Exception e) { }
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
