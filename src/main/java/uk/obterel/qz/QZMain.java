package uk.obterel.qz;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelListener;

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

}
