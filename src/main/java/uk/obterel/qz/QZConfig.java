package uk.obterel.qz;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

/*
 * This class holds static strings and variables that can be accessed from anywhere in the program
 * using QZConfig.<var-name>. Most of them are true constants but not insisting that they are
 * final allows the option of allowing the user to change them.
 *
 * It also reads the configuration file in, populates the associated variables and class members
 * and writes the configuration back to file.
 *
*/
public class QZConfig { 
	/**
	 * Used as the prefix on warnings added to debugStr.
	 */
	private static final String className = "QZConfig";
	
	// Debugging levels:
	//
	// 0 = No debug [default]
	// 1 = Skimpy debugging
	// 2 = Plentiful debugging
	// 3 = Gourmet debugging
	// 4 = Just the bad debugging
	//
	public static final int NO_DEBUG = 0;
	public static final int SKIMPY_DEBUG = 1; 
	public static final int LAVISH_DEBUG = 2;
	public static final int GOURMET_DEBUG = 3;
	public static final int JUST_THE_BAD_DEBUG = 4;
	
	// Various per-line debug markers
	public static final String DEBUG_ENTRY_TAG = "[In]>> ";
	public static final String DEBUG_EXIT_TAG = "<<[Out] ";
	
	// Operating mode
	public boolean browseOnly = false; // Are we in Browse Only mode
	
	// Major Item definitions per operating mode
	// 1 - Browse Only
	
	// Constants for various resources in the Browse Only mode 
	public static final int BROWSE_ONLY = 1;
	public static final String _BROWSE_ONLY = "qz_bo:01";
	
	// Logging mechanism
	public static final int SCREEN_LOG = 1;
	public static final int CONSOLE_LOG = 2;
	public static final int FILE_LOG = 3;
	
	// Maximum size of debug string buffer before clean out
	public static final int MAX_DEBUG_BUFFER_SIZE = 20000;
	
	// XML definitions 
	public static final String XML_PREFIX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	
	// Tabs on QM AD popup menu
	public static final int QUEUE_MANAGER_ATTRIBUTES = 6;

	// Message detail tabs
	public static final int MSG_DATA_INDEX = 0;
	public static final int MSG_RFH2_INDEX = 1; 
	public static final int MSG_MP_INDEX = 2;
	public static final int MSG_MQMD_INDEX = 3;
	public static final int MSG_DLH_INDEX = 4;
	public static final int MSG_XMIT_INDEX = 5;
	public static final int MSG_CHANNELS_INDEX = 6;
	/**
	 * The order must match MSG_DATA_INDEX..MSG_CHANNELS_INDEX (0..6).
	 */
	public static String[] msgDetails = {"Data","RFH2","MP","MQMD","DLH","XMIT","Channels"};
	
	// Maximum number of messages values
	public static String[] maxMessagesValues = {"10","50", "100", "500", "1000", "2000", "5000", "10000", "50000", "100000", "200000"};
	
	// Holds the list of command line args
	public static String[] clArgs = null;
	
	// Pre-defined folders
	public static final int LOCAL_INDEX = 0; 
	public static final int REMOTE_INDEX = 1;
	public static final int SYSTEM_INDEX = 2;
	public static final int OTHER_INDEX = 3;

	/**
	 * The order must match LOCAL_INDEX..OTHER_INDEX (0..3).
	 */
	public static String[] reservedFolders = {"Local Queues","Remote Queues","System Queues", "Other Queues"};

	public static Object[] qOptions = {"Yes","No"};
	
	// Reserved QM names
	public static final int QM_BASECAMP_INDEX = 2;

	// Defaults for varoius lists and UI components
	public static final int SEARCH_LIST_MAX = 40;

	// RFH2 and Message Frame somethings!
	public static final int MAX_RFH2_MSG_ID = 10;
	public static final int MAX_QM_AD_TRIM = 10;
	public static final int MAX_MSG_FRAME = 20;
	public static final int MAX_MSG_FRAME_DESC_LEN = 40;
	public static final int MAX_MSG_COMMENTS_LEN = 100;
	public static final int MAX_MSG_PREVIEW_LEN = 52;

	// Other stuff
	public static final String QM_BASECAMP = "QM Basecamp";
	public static final String BETA_CLOSE_DATE = "";

	// Configuration values
	public boolean configurationOK = false;
	public boolean configFileLoadError = false;
	public boolean cleanStartup = false; // Flag that indicated a 'reset to factory settings' at start-up
	public boolean inStartup = false;
	public boolean msgRefreshFlag = false;
	
	// User ID
	public static String userId = "";
	public static String hostName = "";
	public static String accessId = ""; // access key
	
	// Access key
	public static final String ACCESS_KEY_PREFIX = "_QZv2_";
	public final String qzsk = "653134373033666630386662353731636662663762366162";
	public final String qzmp = "DYkjSSpihabKcqhrzG0FQwyFodaang==";
	public String qzak = "";
	
	// Trial key/point
	public String tdak = "";
	public boolean trial = false; // Trial validated 'mode;
	public boolean trialDone = false;
	public boolean betaDone = false;
	
	
	// MQ Explorer XMK file path
	public String mqQmXmlFile = "";
	
	// Debug level
	public int debug = 0;
	
	// Level on which to log debug
	public int log = 1;
	
	// Performance logging
	public boolean perfLog = false;
	
	// Accumulated debug text
	public static String debugStr = "";
	
	// Debugging tag
	public String debugTag = "none";
	
	// Some colours and fonts!

	// Default font stuff
	public static Font normalFont = Font.decode("Ariel-PLAIN-12");
	public static Font boldFont = Font.decode("Ariel-BOLD-12");
	public static Font mediumBoldFont = Font.decode("Ariel-BOLD-10");
	public static Font mediumFont = Font.decode("Ariel-PLAIN-10");
	public static Font smallFont = Font.decode("Ariel-PLAIN-8");
	
	public static Font normalFontS = Font.decode("SansSerif-PLAIN-12");
	public static Font boldFontS = Font.decode("SansSerif-BOLD-12");
	
	// Tahoma variants
	public static Font normalFontT = Font.decode("Tahoma-PLAIN-12");
	public static Font boldFontT = Font.decode("Tahoma-BOLD-12");
	public static Font smallFontT = Font.decode("Tahoma-PLAIN-9");
	public static Font smallBoldFontT = Font.decode("Tahoma-BOLD-9");
	
	// Same but 'Roman'
	public static Font normalFontR = Font.decode("TimesRoman-PLAIN-12");
	public static Font boldFontR = Font.decode("TimesRoman-BOLD-12");
	
	// Mono stuff
	public static Font normalFontM = Font.decode("MonoSpaced-PLAIN-12");
	
	// Menus, tables and message details
	public static Font menuItemFont = Font.decode("Tahoma-PLAIN-11");
	public static Font boldMenuItemFont = Font.decode("Tahoma-BOLD-11");
	public static Font qTableFont = Font.decode("Tahoma-PLAIN-11");
	public static Font msgTableFont = Font.decode("Tahoma-PLAIN-11");
	public static Font msgDetailsFont = Font.decode("MonoSpaced-PLAIN-12");
	
	// MQMD Field Names. So many it's best done figuratively rather than one each. Expecially used
	// when this stuff is displayed.
	public final static String STRUC_ID = "StrucId";
	public final static String STRUC_ID_VER = "StrucIdVersion";
    public final static String NEXT_VERSION = "Version";
	public final static String ENCODING = "Encoding";
	public final static String CHARACTER_SET = "CharacterSet";
	public final static String PUT_APPL_NAME = "PutApplName";
	public final static String PUT_DATE = "PutDate";
    public final static String PUT_TIME = "PutTime";
    public final static String MSG_FLAGS = "MsgFlags";
    public final static String ACCOUNTING_TOKEN = "AccountingToken";
    public final static String APPL_ID_DATA = "ApplIdentityData";
    public final static String APPL_ORIG_DATA = "ApplOriginData";
    public final static String CORREL_ID = "CorrelId";
    public final static String GROUP_ID = "Groupid";
    public final static String MESSAGE_ID = "MessageId";
    public final static String PERSISTENCE = "Persistence";
    public final static String MESSAGE_TYPE = "MsgType";
    public final static String EXPIRY = "Expiry";
    public final static String FEEDBACK = "Feedback";
    public final static String PRIORITY = "Priority";
    public final static String BACKOUT_COUNT = "BackoutCount";
    public final static String REPLY_TO_Q = "ReplyToQ";
    public final static String REPLY_TO_QM = "ReplyToQMgr";
    public final static String USER_ID = "UserIdentifier";
    public final static String PUT_APPL_TYPE = "PutApplType";
    public final static String MSG_SEQUENCE_NUM = "MsgSeqNumber";
    public final static String OFFSET = "Offset";
    public final static String ORIG_LENGTH = "OriginalLength";
    
    // RFH2 field names
    public final static String REPORT = "Report";
    public final static String NAME_VALUE_LEN = "NameValueLength";
    public final static String NAME_VALUE_CCSID = "NameValueCCSID";
    
    // Transmission Header (XMITQ) fields
    public final static String REASON = "Reason";
    public final static String ORIG_DEST_Q = "OriginalDestinationQ";
    public final static String ORIG_DEST_QM = "OriginalDestinationQM";
    public final static String ORIG_DESCRIPTION = "OriginalDescription";
    public final static String FILLER_1 = "Filler_1";
    public final static String FILLER_2 = "Filler_2";
    
    // Type of message data for SandPit
    public static String BINARY_DATA = "Binary";
    public static String TEXT_DATA = "Text";
    public static String XML_DATA = "XML";
    
    // Possible values of MQMD PutApplType to describe the application that put the message
    public static String[][] _putApplType = {
    	{"-1","Unknown"},
    	{"0","No context"},
    	{"1","CICS"},
    	{"2","MVS"},
    	{"3","IMS"},
    	{"4","OS2"},
    	{"5","DOS"},
    	{"6","Unix"},
    	{"7","Queue Manager"},
    	{"8","OS400"},
    	{"9","Windows"},
    	{"10","CICS VSE"},
    	{"11","Windows NT"},
    	{"12","VMS"},
    	{"13","Guardian"},
    	{"14","VOS"},
    	{"19","IMS Bridge"},
    	{"20","XCF"},
    	{"21","CICS Bridge"},
    	{"22","Notes Agent"},
    	{"28","Java"}};
    
    // Possible values for the Dead Letter Header 'Reason' field
    public static String[][] _dlhReason = {
    		{"65535","System last"},
    		{"65536","Application first"},
    		{"999999999","Application last"}};
    
    // Initial colours
    public String qNameCellColour = "<html><font color=black>";
    public String qTypeCellColour = "<html><font color=gray>";
    public String spQCellColour = "<html><font color=blue>";
    public String spQmCellColour = "<html><font color=gray>";
    public String spQTrackCellColour = "<html><font color=blue>";
    public String qAdviceCellColour = "<html><font color=gray><b>";
    public String msgMsgIdCellColour = "<html><font color=gray>";
    public String msgTypeCellColour = "<html><font color=gray><b>";
    public String msgTimestampCellColour = "<html><font color=blue>";
    
	// Define some master Hashtable objects that we can use for references across the GUI

	public Hashtable folderTableModelRef = new Hashtable(); // Key is folder ID; 'Local Queues', etc
	public Hashtable folderTableRef = new Hashtable(); // Hashtable of folder tables keyed on id
	public Hashtable msgFolderTableModelRef = new Hashtable(); // Key is folder ID; 'Local Queues', etc
	public Hashtable msgFolderTableRef = new Hashtable(); // Hashtable of folder message tables keyed on id
	public Hashtable qmTableRef = new Hashtable(); // Key is QM reference
	public Hashtable qRedirect = new Hashtable(); // Hashtble, VectoR (of msgs), JLabel (message count)
		
	// Note that spItems is a list of all unique queue names in the sandpit. However it looks like spTypeCount
	// (which is a hashtable, key = qName, keyValue = hashtable with 'type' key and hit count value) is where
	// the real data is now kept. At some point we could clean up code and total obselete spItems
	public Hashtable spItems = new Hashtable(); // Keyed on sand pit item name, value is dummy
	/**
	 * trackIds and trackNames are parallel, so element i of each refers to the same message, and
	 * they must be added to and removed from together.
	 */
	public Vector trackIds = new Vector(); // Tracked message IDs, same index as trackNames
	public Vector trackNames = new Vector(); // Tracked message names, same index as trackIds
	public JTable spTableRef = null;
	public QZMain.SPTableModel spTableModelRef = null;
	public Hashtable spTypeCount = new Hashtable(); // For each msg type (key) we hold hit counts
	
	public int trackMsgWaitTime = 2;
	public int qMonRefreshInterval = 4;

	public JTable cTableRef = null;
	public QZMain.CTableModel cTableModelRef = null;
	
	public Vector copiedMessages = new Vector(); // Vector of QZEvent - set of Copy messages
	
	public Vector appliedTemplateFields = new Vector(); // Vector of String - list of template file names
	public Vector appliedTemplateLabels = new Vector(); // Vector of String - list of isApplied fields
									 					// in applied template (Yes = applied, No = ignored)
	
	public Hashtable msgFrames = new Hashtable(); // Hashtable of strings [Key=frameDescription,KeyValue=frameContents]
	public Hashtable vQueues = new Hashtable(); // Hashtable, virtual queues [Key=qName, Value=qDescription]
	public Vector groupOrder = new Vector();
	public Vector folderOrder = new Vector();
	public String lastSelectedFilePath = ".";
	public boolean mqWriteCurrentDate = true;
	public boolean autoMatchMsgTemplates = false; // Default of no auto-apply of templates
	public boolean refreshMsgsOnStartup = false; // By default don't refresh msgs on StartUp
	public boolean msgPromptForDelete = true; // By default ask before delete
	public boolean qHideTemporaryQueues = false; // Default is to show temporary queues
	public boolean msgPromptForQUpdate = true; // Default is to ask Yes/No for update on queue if read-inhibit
	public boolean updateMsgOnQueue = false; // Allow update of queue if target is read-inhibited
	public boolean msgClearCacheOnDelete = true; // Delete is clearing caches or updating from store
	public boolean msgRefreshOnFullSearchClear = false; // Refresh messages when a full search is cleared
	public boolean msgNewMsgId = true; // When creating new message we regenerate MID
	public boolean msgFormatXml = true; // Display messages in XML-Canonical ('pretty') format
	public boolean mqmdLooseCompare = true; // Compare MQMD fields like UserId, PuttingApplName
	public int maxMsgTemplate = MAX_MSG_FRAME;
	public int msgFrameIndex = 0;
	public int msgFrameDelimiterIndex = 0;
	public int msgFrameDelay = 0;
	public Vector msgRfh2Type = new Vector(); // List of up to 'maxRfh2Types' for UI
	public Vector msgMpType = new Vector(); // List of up to 'maxMpTypes' for UI
	public Vector qmPrefix = new Vector(); // List of up to 'maxQmADPrefix' for UI
	public Vector qmSuffix = new Vector(); // List of up to 'maxQmADSuffix' for UI
	public Hashtable qmAuditList = new Hashtable(); // List of QM's for audit trail. Key = qmName
	public Hashtable msgComments = new Hashtable(); // List of comments for SandPit messages
	/**
	 * This is filled from _putApplType in the constructor, keyed on the numeric code as a string.
	 */
	public Hashtable putApplType = new Hashtable(); // Dynamically loaded with _putApplType above
	public Hashtable dlhReason = new Hashtable(); // Dynamically loaded with _dlhReason above
	public int guiWidth = -1;
	public int guiHeight = -1;
	public int guiQmDivider = -1;
	public int guiTopDivider = -1;
	public int guiMidDivider = -1;
	public int guiBotDivider = -1;
	public int preferencesTab = 0;
	
	// More inits
	public String storedGroup = "";
	public String qmKeyToGo = "";
	public String storedQMKey = "";
	public String storedFolder = "";
	public String storedQName = "";
	public String clipboardInfo = "Body & RFH2";
	public String msgExportFormat = "QueueZee";
	
	// Preferences
	public String defaultQMHost = "localhost";
	public String defaultQMPort = "1414";
	public String defaultQMConnChannel = "SYSTEM.DEF.SVRCONN";
	public boolean clipboardAddSeparators = true;
	public boolean configSaveAfterChange = false;
	public boolean showMsgIdAsString = false; // Default is to show MID (and CID) Hex
	public boolean alwaysReconnect = false; // Always reconnect, even if already connected
	public boolean queueShark = false; // Queueshark trial
	
	// Table column widths
	public Hashtable qmTableColWidths = new Hashtable();
	public Hashtable qTableColWidths = new Hashtable();
	public Hashtable msgTableColWidths = new Hashtable();
	
	// Array to hold MQMD, XMIT and DLH details tab controls
	public JTextField[] mqmdText = new JTextField[QZMQMDHeader.fieldNames.length];
	public JLabel[] mqmdLabel = new JLabel[QZMQMDHeader.fieldNames.length];
	public JTextField[] dlhText = new JTextField[QZDLHHeader.fieldNames.length];
	public JTextField[] xmitText = new JTextField[QZXMITHeader.fieldNames.length];
	
	// Below variables are re-used by the preferences interface
	public Hashtable groups = new Hashtable();
	public Vector userFolders = new Vector(); // User folder names
	public Hashtable userFolderQueues = new Hashtable(); // Key folder name, value Vector of moved queues.
	public Hashtable msgTypes = new Hashtable();
	public Hashtable msgTemplates = new Hashtable(); // Message template names and Vector of paths
	public Hashtable msgTemplateIds = new Hashtable(); // Message template IDs. Each name maps to a template path and an element name
	public String selectedGroup = "SandPit";
	public String selectedFolder = "Local Queues";
	public String selectedQName = "";
	public String selectedQType = "";
	public String selectedMsgTemplate = "";
	public boolean selectedShowHex = false;
	public boolean multipleMsgOnQUpdate = true;
	public String maxMessages = "100";
	public int maxMsgTemplateElementLen = 100000;
	public int selectedGroupIndex = 0;
	public int selectedFolderIndex = 0;
	public Vector reservedFoldersV = new Vector();
	public QZQueueManager selectedQueueManager = null;
	public QZQueueManager movedQueueManager = null;
	public Hashtable qmInitialLoad = new Hashtable();
	public Vector qmInitialList = new Vector();
	
	// Define main GUI item key data
	public static String[] qmTableColumns = {"Name","Host","Port","Connection Channel","Queue Count", "Connect", "Auto-connect", "Audit"};
	/**
	 * Saved column-width strings must have at least this many %-separated entries, or they are
	 * discarded on load.
	 */
	public static String[] qTableColumns = {"Name","Type","Definition", "Messages", "Description & Advice", "Input Connections", "Output Connections", "Read Inhibit", "Write Inhibit", "SandPit", "Get Count", "Put Count", "Peak", "Max Depth"}; 
	public static String[] msgTableColumns = {"Type","Message Identifier", "Timestamp", "Data", "Correlation Identifier", "Data Preview"};
	public static String[] cTableColumns = {"Name","Connection","Status","Message Count", "Last Message"};
	public static String[] spTableColumns = {"Queue","Queue Manager","Tracked Message","Hits", "Tracked Timestamp"};
	
	// Main configuration file
	private static String CONFIG_FILE = "config.qz";
	/**
	 * Holding arrays for loaded indexes 0..MAX_RFH2_MSG_ID-1. They are compacted into the Vectors
	 * after the load.
	 */
	private String rfh2Types[] = new String[MAX_RFH2_MSG_ID];
	private String mpTypes[] = new String[MAX_RFH2_MSG_ID];
	private String qmPrefixList[] = new String[MAX_QM_AD_TRIM];
	private String qmSuffixList[] = new String[MAX_QM_AD_TRIM];
	
	// Properties list thingy
	private Properties config = new Properties();
	
	/**
	 * Rebuilds the whole properties set from the current fields and writes it to
	 * config.qz.<userId>, keeping the previous file as .bak when a load has completed. Failures
	 * are rethrown with the cause's message.
	 */
	public void save()
		throws Exception {
		
		try 
		{
			// Blindly remove all properties without a jot of finger-crossing!
			config.clear();
										
			// Save the character configuration values
			config.setProperty("log",(new Integer(log)).toString());
			config.setProperty("debug",(new Integer(debug)).toString());
			config.setProperty("debugTag",debugTag);
			config.setProperty("perfLog",(new Boolean(perfLog)).toString());
			config.setProperty("guiWidth",new Integer(guiWidth).toString());
			config.setProperty("guiHeight",new Integer(guiHeight).toString());
			config.setProperty("guiQmDivider",new Integer(guiQmDivider).toString());
			config.setProperty("guiTopDivider",new Integer(guiTopDivider).toString());
			config.setProperty("guiMidDivider",new Integer(guiMidDivider).toString());
			config.setProperty("guiBotDivider",new Integer(guiBotDivider).toString());
			config.setProperty("preferencesTab",new Integer(preferencesTab).toString());
			config.setProperty("msgFrameIndex",(new Integer(msgFrameIndex)).toString());
			config.setProperty("msgFrameDelimiterIndex",(new Integer(msgFrameDelimiterIndex)).toString());
			config.setProperty("msgFrameDelay",(new Integer(msgFrameDelay)).toString());
			config.setProperty("qMonRefreshInterval",(new Integer(qMonRefreshInterval)).toString());
			config.setProperty("trackMsgWaitTime",(new Integer(trackMsgWaitTime)).toString());
			config.setProperty("lastSelectedFilePath",lastSelectedFilePath);
			config.setProperty("storedGroup",storedGroup);
			config.setProperty("storedQMKey",storedQMKey);
			config.setProperty("storedFolder",storedFolder);
			config.setProperty("storedQName",storedQName);
			config.setProperty("maxMessages",maxMessages);
			config.setProperty("clipboardInfo",clipboardInfo);
			config.setProperty("msgExportFormat",msgExportFormat);
			config.setProperty("defaultQMHost",defaultQMHost);
			config.setProperty("defaultQMPort",defaultQMPort);
			config.setProperty("defaultQMConnChannel",defaultQMConnChannel);
			config.setProperty("clipboardAddSeparators",(new Boolean(clipboardAddSeparators)).toString());
			config.setProperty("refreshMsgsOnStartup",(new Boolean(refreshMsgsOnStartup)).toString());
			config.setProperty("msgPromptForDelete",(new Boolean(msgPromptForDelete)).toString());
			config.setProperty("qHideTemporaryQueues",(new Boolean(qHideTemporaryQueues)).toString());
			config.setProperty("updateMsgOnQueue",(new Boolean(updateMsgOnQueue)).toString());
			config.setProperty("msgPromptForQUpdate",(new Boolean(msgPromptForQUpdate)).toString());
			config.setProperty("msgClearCacheOnDelete",(new Boolean(msgClearCacheOnDelete)).toString());
			config.setProperty("msgNewMsgId",(new Boolean(msgNewMsgId)).toString());
			config.setProperty("msgRefreshOnFullSearchClear",(new Boolean(msgRefreshOnFullSearchClear)).toString());
			config.setProperty("msgFormatXml",(new Boolean(msgFormatXml)).toString());
			config.setProperty("configSaveAfterChange",(new Boolean(configSaveAfterChange)).toString());
			config.setProperty("showMsgIdAsString",(new Boolean(showMsgIdAsString)).toString());
			config.setProperty("alwaysReconnect",(new Boolean(alwaysReconnect)).toString());
			config.setProperty("mqmdLooseCompare",(new Boolean(mqmdLooseCompare)).toString());
			config.setProperty("mqWriteCurrentDate",(new Boolean(mqWriteCurrentDate)).toString());
			config.setProperty("maxMsgTemplate",(new Integer(maxMsgTemplate)).toString());
			
			// Save RFH2 types
			for (int i=0;i<msgRfh2Type.size();i++) {
				config.setProperty("MsgRfh2TypeId_" + i,(String)msgRfh2Type.elementAt(i));
			}

			// Save MsgMpType types
			for (int i=0;i<msgMpType.size();i++) {
				config.setProperty("MsgMpTypeId_" + i,(String)msgMpType.elementAt(i));
			}

			// Save QM AD prefix and suffix
			for (int i=0;i<qmPrefix.size();i++) {
				config.setProperty("QmADPrefix_" + i,(String)qmPrefix.elementAt(i));
			}

			for (int i=0;i<qmSuffix.size();i++) {
				config.setProperty("QmADSuffix_" + i,(String)qmSuffix.elementAt(i));
			}
			
			// Save table column widths
			Enumeration ek = qmTableColWidths.keys();
			Enumeration ev = qmTableColWidths.elements();
			while (ek.hasMoreElements()) {
				config.setProperty("QMTableColWidth_" + (String)ek.nextElement(),(String)ev.nextElement());
			}

			ek = qTableColWidths.keys();
			ev = qTableColWidths.elements();
			while (ek.hasMoreElements()) {
				config.setProperty("QTableColWidth_" + (String)ek.nextElement(),(String)ev.nextElement());
			}
			
			ek = msgTableColWidths.keys();
			ev = msgTableColWidths.elements();
			while (ek.hasMoreElements()) {
				config.setProperty("MsgTableColWidth_" + (String)ek.nextElement(),(String)ev.nextElement());
			}
		
			// Save user folders and queues
			for (int i=0;i<userFolders.size();i++) {
				String folderName = (String)userFolders.elementAt(i);
				config.setProperty("Folder_" + i,folderName);
				Vector v = (Vector)userFolderQueues.get(folderName);
				if (v != null) {
					for (int ii=0;ii<v.size();ii++) {
						// The value is folder%queue-key. The loader needs at least three parts, so
						// a queue key must itself contain a "%".
						config.setProperty("FolderQueue_" + i + "_" + ii,folderName + "%" + (String)v.elementAt(ii));
					}
				}
			}
			
			// Save QM details
			Enumeration qmEnum = groups.elements();
			int qmCount = 0;
			int qmGCount = 0;
			while (qmEnum.hasMoreElements()) {
				QZGroup g = (QZGroup)qmEnum.nextElement();
				
				// Save the group
				config.setProperty("QueueManagerGroup_" + qmGCount,g.id);
				qmGCount++;
				
				Enumeration qmEnum1 = g.queueManagers.elements();
				while (qmEnum1.hasMoreElements()) {
					QZQueueManager qm = (QZQueueManager)qmEnum1.nextElement();
					// The value format is
					// group%name%host%port%channel%autoConnect%audit%userID%password, which is the
					// layout the loader expects.
					config.setProperty("QueueManager_" + qmCount,g.id + "%" + qm.name + "%" +
							  qm.host + "%" + qm.port + "%" + qm.channel + "%" +
							  qm.autoConnect + "%" + qm.audit + "%" + qm.userID + "%" + qm.password);
					qmCount++;
				}
			}
			
			// Save OH YES.. message templates
			ek = msgTemplates.keys();
			ev = msgTemplates.elements();
			int templateCount = 0;
			while (ek.hasMoreElements()) {
				// The value is taken before the key. Both enumerations advance once per pass, so
				// they stay paired.
				Vector v = (Vector)ev.nextElement();
				String tName = (String)ek.nextElement();
				for (int i=0;i<v.size();i++) {
					String[] s = ((String)v.elementAt(i)).split("%");
					
					// The value is name%path%element%position. The loader accepts only values that
					// split into exactly four parts.
					config.setProperty("MessageTemplate_" + templateCount,
						tName + "%" + s[0] + "%" + s[1] + "%" + i);
						
					templateCount++;
				}
			}
			
			// Message template IDs
			ek = msgTemplateIds.keys();
			ev = msgTemplateIds.elements();

			while (ek.hasMoreElements()) {
				config.setProperty("MessageTemplateId_" + (String)ek.nextElement(),(String)ev.nextElement());
			}
			
			
			// SandPit
			ek = spItems.keys();
			int spCount = 0;
			while (ek.hasMoreElements()) {
				config.setProperty("SandPit_" + spCount,(String)ek.nextElement());
				spCount++;
			}
			
			ek = msgComments.keys();
			ev = msgComments.elements();
			while (ek.hasMoreElements()) {
				config.setProperty("MsgComment_" + (String)ek.nextElement(),(String)ev.nextElement());
			}
			
			ek = vQueues.keys();
			ev = vQueues.elements();
			while (ek.hasMoreElements()) {
				config.setProperty("VirtualQueue_" + (String)ek.nextElement(),(String)ev.nextElement());
			}

			ek = msgFrames.keys();
			ev = msgFrames.elements();
			while (ek.hasMoreElements()) {
				String keyStr = (String)ek.nextElement(); // frame name

				Hashtable h = (Hashtable)ev.nextElement(); // hashtable of frame elements
				
					Enumeration ek1 = h.keys();
					Enumeration ev1 = h.elements();
					
					while (ek1.hasMoreElements()) {
						String keyStr1 = (String)ek1.nextElement();
						config.setProperty("MsgFrame_" + keyStr + "%" + keyStr1,(String)ev1.nextElement());
					}
			}
			
			for (int i=0;i<groupOrder.size();i++) {
				config.setProperty("GroupIndex_" + i,(String)groupOrder.elementAt(i));
			}

			for (int i=0;i<folderOrder.size();i++) {
				config.setProperty("FolderIndex_" + i,(String)folderOrder.elementAt(i));
			}
			
			// Store it.
			if (!inStartup) {
				// The current file is rotated to .bak only after a load has completed. Otherwise
				// the existing file is overwritten directly and the previous back-up stays as it
				// was.
				if (configurationOK) {
					File f = new File(CONFIG_FILE + ".bak." + userId);
					if (f.exists()) {
						if (f.exists()) {
							// The old back-up must be removed first because renameTo may fail when
							// the target exists. In that case nothing is written.
							if (!f.delete()) {
								throw new Exception("Failed to delete back-up configuration file before writing a new one. Any configuration changes have not been saved!");
							}
						}
					}
					
					f = new File(CONFIG_FILE + "." + userId);
					if (f.exists()) {
						// If the rename fails, the method throws before opening the output, so the
						// current file is left unchanged.
						if (!f.renameTo(new File(CONFIG_FILE + ".bak." + userId))) {
							throw new Exception("Failed to back-up original configuration file before writing a new one. Any configuration changes have not been saved!");
						}
					}
				}
				
				// The output is per user: config.qz.<userId>. The static userId must therefore be
				// set before save() or the constructor runs.
				FileOutputStream os 
					= new FileOutputStream(CONFIG_FILE + "." + userId);
				// The file and its back-up hold queue manager passwords, so only the owner may read
				// them. The new file is made so before anything is written to it.
				ownerOnly(new File(CONFIG_FILE + "." + userId));
				ownerOnly(new File(CONFIG_FILE + ".bak." + userId));
				
				if (os != null) {
					try {
						config.store(os,null);
					} finally {
						os.close();
					}
				} else {
					throw new Exception("Failed to get a file handle for new configuration file. A back-up copy may need to be restored as current!");
				}
			}
			
		} catch (Throwable tex) {
			Exception ex = new Exception(tex);
			// Stack traces are printed only for debug levels above LAVISH_DEBUG, which means
			// levels 3 and 4.
			if (debug > QZConfig.LAVISH_DEBUG)
				ex.printStackTrace();
			
			throw new Exception("Caught exception saving configuration file \"" + CONFIG_FILE + "\": " + 
					ex.getMessage());
		}

	} // save
	
	/**
	 * Lets only the owner read and write the file. Used for the configuration file and its back-up,
	 * which hold queue manager passwords.
	 */
	private static void ownerOnly(File f) {
		f.setReadable(false, false);
		f.setWritable(false, false);
		f.setReadable(true, true);
		f.setWritable(true, true);
	}
	
	/**
	 * Fills the built-in lookup tables, reads licence state from Preferences and the home folder,
	 * then loads config.qz.<userId> or the shared config.qz. Any failure leaves the defaults for
	 * unread keys and configurationOK false.
	 */
	public QZConfig() {
		FileInputStream ifs = null;
		
		try {
			//////////////////////////////
			// Some sandshoes and study //
			//////////////////////////////
			
			// MsgTypes
			msgTypes.put("2","Reply");
			msgTypes.put("1","Request");
			msgTypes.put("8","Datagram");
			msgTypes.put("4","Report");
			
			// Reserved folders
			for (int i=0;i<reservedFolders.length;i++) {
				reservedFoldersV.add(reservedFolders[i]);
			}
			
			// Put application types
			for (int i=0;i<_putApplType.length;i++) {
				putApplType.put(_putApplType[i][0],_putApplType[i][1]);
			}
			
			// DLH reason codes
			for (int i=0;i<_dlhReason.length;i++) {
				dlhReason.put(_dlhReason[i][0],_dlhReason[i][1]);
			}
			
			// Test system OS and set MQ explorer hadles file accordingly
			if (System.getProperty("os.name").equals("Windows Vista") || System.getProperty("os.name").equals("Windows 7")) {
				mqQmXmlFile = System.getProperty("user.home") + "\\" + 
					 "AppData\\Roaming\\IBM\\MQ Explorer\\.metadata\\.plugins\\com.ibm.mq.explorer.ui\\WMQ_Handles.xml";
			} else {
				mqQmXmlFile = System.getProperty("user.home") + "\\" + 
					 "Application Data\\IBM\\MQ Explorer\\.metadata\\.plugins\\com.ibm.mq.explorer.ui\\WMQ_Handles.xml";
			}
			
			// Get the access key from the Registry
			Preferences prefs = Preferences.userRoot().node("/co/uk/obterel/queuezee");
			qzak = prefs.get("qzak",""); // final access key
			tdak = prefs.get("tdak",""); // temporary date key

			trialDone = prefs.getBoolean("tatc", false); // trial done flag
			
			// Test again, in a place that doesn't rely on registry or config file
			File f = new File(System.getProperty("user.home") + File.separator + "sysexpls012009.dat");
			if (f != null) {
				if (f.exists()) {
					trialDone = true;
				}
			}

			// Date-check, if required
			if (!"".equals(BETA_CLOSE_DATE)) {
				SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
				Date d = new Date();
				Date d1 = sd.parse(BETA_CLOSE_DATE);
				GregorianCalendar c = new GregorianCalendar();
				GregorianCalendar c1 = new GregorianCalendar();
				c.setTime(d);
				c1.setTime(d1);

				// The comparison is against the current time. Any moment after midnight at the
				// start of the close date counts as past it.
				if (c.after(c1)) {
					qzak = ""; // force trial mode
					betaDone = true;
				}
			}
			
			/////////////////////////
			// Feed that config.in //
			/////////////////////////
			
			// Use the user-specific configuration file, falling back to the shared one
			// when only that exists
			f = new File(CONFIG_FILE + "." + userId);
			File f1 = new File(CONFIG_FILE);
			// The shared config.qz is read only when no user-specific file exists. When neither
			// exists, opening the user file throws FileNotFoundException, which is handled below
			// as a first run.
			if (!f.exists() && f1.exists()) {
				ifs = new FileInputStream(CONFIG_FILE);
			} else {
				ifs = new FileInputStream(CONFIG_FILE + "." + userId);
			}
										
			config.load(ifs);
			ifs.close();
			
			// Read ahead of the key loop, which caps message templates with it
			maxMsgTemplate = (new Integer(config.getProperty("maxMsgTemplate",(new Integer(maxMsgTemplate)).toString()))).intValue();
			
			// Keys and values come from parallel enumerations of the same Properties table and are
			// consumed one pair per pass.
			Enumeration ck = config.keys();
			Enumeration cv = config.elements();
			
			while (ck.hasMoreElements()) {
				String keyStr = (String)ck.nextElement();
				String valueStr = (String)cv.nextElement();
				if (keyStr.equals("log")) {
					// A non-numeric value throws NumberFormatException and ends the load. Keys
					// reached earlier in hash order keep their new values, while later keys keep
					// their defaults.
					log = (new Integer(valueStr)).intValue(); 
				}
				
				if (keyStr.equals("debug")) {
					debug = (new Integer(valueStr)).intValue();
				}
				
				if (keyStr.equals("debugTag")) {
					debugTag = valueStr;
				}

				if (keyStr.equals("perfLog")) {
					perfLog = (new Boolean(valueStr)).booleanValue();
				}
				
				if (keyStr.equals("guiWidth")) {
					guiWidth = (new Integer(valueStr)).intValue();
				}
				
				if (keyStr.equals("guiHeight")) {
					guiHeight = (new Integer(valueStr)).intValue();
				}
				
				if (keyStr.equals("guiQmDivider")) {
					guiQmDivider = (new Integer(valueStr)).intValue();
				}

				if (keyStr.equals("guiTopDivider")) {
					guiTopDivider = (new Integer(valueStr)).intValue();
				}
				
				if (keyStr.equals("guiMidDivider")) {
					guiMidDivider = (new Integer(valueStr)).intValue();
				}
				
				if (keyStr.equals("guiBotDivider")) {
					guiBotDivider = (new Integer(valueStr)).intValue();
				}
				
				if (keyStr.equals("preferencesTab")) {
					preferencesTab = (new Integer(valueStr)).intValue();
				}
				
				if (keyStr.equals("msgFrameIndex")) {
					msgFrameIndex = (new Integer(valueStr)).intValue();
				}

				if (keyStr.equals("msgFrameDelimiterIndex")) {
					msgFrameDelimiterIndex = (new Integer(valueStr)).intValue();
				}

				if (keyStr.equals("msgFrameDelay")) {
					msgFrameDelay = (new Integer(valueStr)).intValue();
				}
				
				if (keyStr.equals("qMonRefreshInterval")) {
					qMonRefreshInterval = (new Integer(valueStr)).intValue();
				}
				
				if (keyStr.equals("trackMsgWaitTime")) {
					trackMsgWaitTime = (new Integer(valueStr)).intValue();
				}
				
				if (keyStr.equals("lastSelectedFilePath")) {
					lastSelectedFilePath = valueStr;
				}
				
				if (keyStr.equals("storedGroup")) { 
					storedGroup = valueStr;
				}
				
				if (keyStr.equals("storedQMKey")) { 
					storedQMKey = valueStr;
				}

				if (keyStr.equals("storedFolder")) {
					storedFolder = valueStr;
				}
				
				if (keyStr.equals("storedQName")) { 
					storedQName = valueStr;
				}
				
				if (keyStr.equals("maxMessages")) { 
					maxMessages = valueStr;
				}

				if (keyStr.equals("clipboardInfo")) {
					clipboardInfo = valueStr;
				}
				
				if (keyStr.equals("msgExportFormat")) {
					msgExportFormat = valueStr;
				}
				
				if (keyStr.equals("defaultQMHost")) { 
					defaultQMHost = valueStr;
				}
				
				if (keyStr.equals("defaultQMPort")) { 
					defaultQMPort = valueStr;
				}
				
				// This runs for every key, not just defaultQMPort, so a non-numeric port falls
				// back to 1414 whatever order the keys arrive in.
				if (!QZUtil.isNumber(defaultQMPort)) {
					defaultQMPort = "1414";
				}
				
				if (keyStr.equals("defaultQMConnChannel")) { 
					defaultQMConnChannel = valueStr;
				}
				
				if (keyStr.equals("clipboardAddSeparators")) {
					clipboardAddSeparators = (new Boolean(valueStr)).booleanValue(); 
				}
				
				if (keyStr.equals("refreshMsgsOnStartup")) {
					refreshMsgsOnStartup = (new Boolean(valueStr)).booleanValue();
				}

				if (keyStr.equals("msgPromptForDelete")) {
					msgPromptForDelete = (new Boolean(valueStr)).booleanValue();
				}
				
				if (keyStr.equals("qHideTemporaryQueues")) {
					qHideTemporaryQueues = (new Boolean(valueStr)).booleanValue();
				}

				if (keyStr.equals("updateMsgOnQueue")) {
					updateMsgOnQueue = (new Boolean(valueStr)).booleanValue();
				}
				
				if (keyStr.equals("msgPromptForQUpdate")) {
					msgPromptForQUpdate = (new Boolean(valueStr)).booleanValue();
				}
				
				if (keyStr.equals("msgClearCacheOnDelete")) {
					msgClearCacheOnDelete = (new Boolean(valueStr)).booleanValue();
				}

				if (keyStr.equals("msgNewMsgId")) {
					msgNewMsgId = (new Boolean(valueStr)).booleanValue();
				}
				
				if (keyStr.equals("showMsgIdAsString")) {
					showMsgIdAsString = (new Boolean(valueStr)).booleanValue();
				}

				if (keyStr.equals("msgRefreshOnFullSearchClear")) {
					msgRefreshOnFullSearchClear = (new Boolean(valueStr)).booleanValue();
				}

				if (keyStr.equals("msgFormatXml")) {
					msgFormatXml = (new Boolean(valueStr)).booleanValue();
				}
				
				if (keyStr.equals("configSaveAfterChange")) {
					configSaveAfterChange = (new Boolean(valueStr)).booleanValue();
				}
				
				if (keyStr.equals("alwaysReconnect")) {
					alwaysReconnect = (new Boolean(valueStr)).booleanValue();
				}
				
				if (keyStr.equals("mqmdLooseCompare")) {
					mqmdLooseCompare = (new Boolean(valueStr)).booleanValue();
				}
				
				if (keyStr.equals("mqWriteCurrentDate")) {
					mqWriteCurrentDate = (new Boolean(valueStr)).booleanValue();
				}
				
				if (keyStr.startsWith("MsgComment_")) {
					msgComments.put(keyStr.substring("MsgComment_".length()),valueStr);
				}

				if (keyStr.startsWith("VirtualQueue_")) {
					vQueues.put(keyStr.substring("VirtualQueue_".length()),valueStr);
				}

				if (keyStr.startsWith("MsgRfh2TypeId_")) {
					// The key suffix is used as an array index and must be 0..MAX_RFH2_MSG_ID-1.
					// Anything else throws, which ends the whole load and sets
					// configFileLoadError.
					rfh2Types[(new Integer(keyStr.substring("MsgRfh2TypeId_".length()))).intValue()] = valueStr;
				}

				if (keyStr.startsWith("MsgMpTypeId_")) {
					mpTypes[(new Integer(keyStr.substring("MsgMpTypeId_".length()))).intValue()] = valueStr;
				}
				
				if (keyStr.startsWith("QmADPrefix_")) {
					// Prefix and suffix indexes must be 0..MAX_QM_AD_TRIM-1, under the same rule
					// as above.
					qmPrefixList[(new Integer(keyStr.substring("QmADPrefix_".length()))).intValue()] = valueStr;
				}
				
				if (keyStr.startsWith("QmADSuffix_")) {
					qmSuffixList[(new Integer(keyStr.substring("QmADSuffix_".length()))).intValue()] = valueStr;
				}
				
				if (keyStr.startsWith("QMTableColWidth_")) {
					String s[] = valueStr.split("%");
					// This skips width strings that have fewer %-separated widths than there are
					// current columns. continue is safe here because no other prefix can match
					// this key.
					if (s.length < QZConfig.qmTableColumns.length) { // Version upgrade defence. Insufficient 
						continue;					  				 // entries for the current colum set
					}

					qmTableColWidths.put(keyStr.substring("QMTableColWidth_".length()),valueStr);
				}
				
				if (keyStr.startsWith("QTableColWidth_")) {
					String s[] = valueStr.split("%");
					if (s.length < QZConfig.qTableColumns.length) { // Version upgrade defence. Insufficient 
						continue;					  				 // entries for the current colum set
					}
					
					qTableColWidths.put(keyStr.substring("QTableColWidth_".length()),valueStr);
				}
				
				if (keyStr.startsWith("MsgTableColWidth_")) {
					String s[] = valueStr.split("%");
					if (s.length < QZConfig.msgTableColumns.length) { // Version upgrade defence. Insufficient 
						continue;					  				 // entries for the current colum set
					}

					msgTableColWidths.put(keyStr.substring("MsgTableColWidth_".length()),valueStr);
				}

				if (keyStr.startsWith("SandPit_")) {
					// Only the name matters. The value is an empty placeholder, and save() writes
					// only the keys, renumbered from 0.
					spItems.put(valueStr,new Hashtable());
				}

				// First 'do' the group
				if (keyStr.startsWith("QueueManagerGroup_")) {
					if (!groups.containsKey(valueStr)) {
						QZGroup g = new QZGroup(valueStr);
						groups.put(g.id,g);
						Vector v = new Vector();
						qmInitialLoad.put(g.id,v);
					}
				}
				
				// Then the queue managers in the group
				if (keyStr.startsWith("QueueManager_")) {
					String s[] = valueStr.split("%",-1); // -1 keeps an empty trailing password
					// Values with fewer than seven %-separated fields are ignored. A field
					// containing "%" shifts every later field.
					if (s.length >= 7) {
						if (!groups.containsKey(s[0])) {
							QZGroup g = new QZGroup(s[0]);
							groups.put(g.id,g);
							Vector v = new Vector();
							qmInitialLoad.put(s[0],v);
						}
						
						String[] s1 = new String[6];
						
						for (int i=0;i<6;i++) {
							s1[i] = s[i+1]; // Skip [0]. element is group, not QM data
						}
						
						Vector v = (Vector)qmInitialLoad.get(s[0]);
						// Queue managers are de-duplicated on name plus host. Because keys are
						// walked in hash order, which duplicate survives is not defined by file
						// order.
						String qmKey = s1[0] + s1[1];
						if (!qmInitialList.contains(qmKey)) {
							// Nine fields means user ID and password were present, and save()
							// always writes nine. Older seven- or eight-field entries keep only
							// the six connection fields.
							if (s.length == 9) {
								String[] s2 = new String[8];
								for (int i=0;i<6;i++)
									s2[i] = s1[i];
								s2[6] = s[7];
								s2[7] = s[8];
								v.add(s2);
							} else {
								v.add(s1);
							}
							
							qmInitialLoad.put(s[0],v);
							qmInitialList.add(qmKey);
						}
					}
				}
				
				// Message templates are identified by path. Value is name, path, element and index
				if (keyStr.startsWith("MessageTemplate_")) {
					// The cap counts distinct template names, not entries, so one name can carry
					// any number of path/element entries.
					if (msgTemplates.size() < maxMsgTemplate || msgTemplates.containsKey(valueStr.split("%")[0])) {
						String[] s = valueStr.split("%");
						if (s.length == 4) {
							Vector v = (Vector)msgTemplates.get(s[0]);
							if (v == null) { // Is a new 
								v = new Vector();
							}
							
							// Identical path/element/index entries under one name are stored once.
							if (!v.contains(s[1] + "%" + s[2] + "%" + s[3])) {
								v.add(s[1] + "%" + s[2] + "%" + s[3]);
							}
							
							msgTemplates.put(s[0],v);
						}
					}
				}

				// For message templates, key is name, value is path and element name
				if (keyStr.startsWith("MessageTemplateId_")) {
					String[] s = valueStr.split("%");
					if (s.length == 2) {
						String tName = keyStr.substring("MessageTemplateId_".length());							
						msgTemplateIds.put(tName,valueStr);
					}
				}
				
				// Folders
				if (keyStr.startsWith("Folder_")) {
					// Reserved folder names and repeats are never accepted as user folders.
					if (!userFolders.contains(valueStr) && !reservedFoldersV.contains(valueStr)) {
						userFolders.add(valueStr);
					}
				}
				
				if (keyStr.startsWith("FolderQueue_")) {
					String[] s = valueStr.split("%");
					
					if (s.length >= 3) {
						
						// Maintain segregation of user and reserved
						if (!reservedFoldersV.contains(s[0])) { 
							// Get queue and ref to Vector
							Vector v = null;
							
							if (userFolderQueues.get(s[0]) == null) {
								v = new Vector();
							} else {
								v = (Vector)userFolderQueues.get(s[0]);
							}
							
							// Add the queue key
							if (s.length == 3) { // Already keyed user
								v.add(s[1] + "%" + s[2]);
							} else { // Not yet keyed user
								v.add(s[1] + "%" + s[2] + "%" + s[3]);
							}
							
							userFolderQueues.put(s[0],v);
						}
					}
				}
							
				// Message frames, up to MAX_MSG_FRAME of them; the cap counts new frame names only.
				// Key format is MsgFrame_<frame-name>%<frame-element>; entries without an element are
				// skipped.
				if (keyStr.startsWith("MsgFrame_") && (msgFrames.size() < MAX_MSG_FRAME ||
						msgFrames.containsKey(keyStr.substring("MsgFrame_".length()).split("%")[0]))) {
					String keyStr1 = keyStr.substring("MsgFrame_".length());
					String[] s = keyStr1.split("%");
					
					// Is this a frame-name, frame-element mix?
					if (s.length == 2) {
						keyStr1 = s[0]; // frame-name
						String keyStr2 = s[1]; // frame-element
						
						// Fetch or create
						Hashtable h = (Hashtable)msgFrames.get(keyStr1);
						if (h == null)
							h = new Hashtable();
						
						h.put(keyStr2,valueStr); // frame element key and value
						msgFrames.put(keyStr1,h); // put the hashtables of elements into the frame,
												  // as key (still frame, not element)
					}
				}
				
				if (keyStr.startsWith("GroupIndex_")) {
					// keyStr is overwritten with the bare number, so the prefix tests further down
					// see only digits and never match.
					keyStr = keyStr.substring("GroupIndex_".length());
					groupOrder.add(new String(keyStr + "%" + valueStr));
				}

				if (keyStr.startsWith("FolderIndex_")) {
					keyStr = keyStr.substring("FolderIndex_".length());
					folderOrder.add(new String(keyStr + "%" + valueStr));
				}

			}

			// Collect the RFH2 and MP types
			for (int i=0;i<MAX_RFH2_MSG_ID;i++) {
				// Gaps and empty values are dropped, so saved indexes are renumbered from 0 on the
				// next save.
				if (rfh2Types[i] != null && !rfh2Types[i].equals("")) {
					msgRfh2Type.add(rfh2Types[i]);
				}
			}

			for (int i=0;i<MAX_RFH2_MSG_ID;i++) {
				if (mpTypes[i] != null && !mpTypes[i].equals("")) {
					msgMpType.add(mpTypes[i]);
				}
			}

			for (int i=0;i<MAX_QM_AD_TRIM;i++) {
				if (qmPrefixList[i] != null && !qmPrefixList[i].equals("")) {
					qmPrefix.add(qmPrefixList[i]);
				}
				
				if (qmSuffixList[i] != null && !qmSuffixList[i].equals("")) {
					qmSuffix.add(qmSuffixList[i]);
				}
			}
				
			// Order the message templates
			Enumeration ev = msgTemplates.elements();
			while (ev.hasMoreElements()) {
				Vector v = (Vector)ev.nextElement();
				// Each template entry is loaded as "path%element%index"; the index picks its slot,
				// so indexes for one name must run 0..n-1 with each used once. For example,
				// "a%x%1" and "b%y%0" become ["b%y", "a%x"].
				String[] s = new String[v.size()]; // orig, new, index
				for (int i=0;i<v.size();i++) {
					String[] ss = ((String)v.elementAt(i)).split("%");
					// After this pass, entries hold only "path%element". save() relies on that,
					// because it writes s[0] and s[1] and then appends the position again.
					s[(new Integer(ss[2])).intValue()] = ss[0] + "%" + ss[1]; 
				}

				v.clear();
				for (int i=0;i<s.length;i++) {
					v.add(s[i]);
				}
			}
			
			// Properties enumerate in hash order, not file order, so GroupIndex_<n> entries were
			// collected as "n%name" and are slotted back here. For example, "2%Foo" goes to s[2].
			// The numbers must run 0..size-1 with no gaps.
			String[] s = new String[groupOrder.size()];
			for (int i=0;i<s.length;i++) {
				String[] ss = ((String)groupOrder.elementAt(i)).split("%");
				s[(new Integer(ss[0])).intValue()] = ss[1];
			}
			
			groupOrder.clear();
			for (int i=0;i<s.length;i++) {
				groupOrder.add(s[i]);
			}
			
			// Same reordering for FolderIndex_<n>, with the same 0..size-1 rule.
			s = new String[folderOrder.size()];
			for (int i=0;i<s.length;i++) {
				String[] ss = ((String)folderOrder.elementAt(i)).split("%");
				s[(new Integer(ss[0])).intValue()] = ss[1];
			}
			
			folderOrder.clear();
			for (int i=0;i<s.length;i++) {
				folderOrder.add(s[i]);
			}
			
			// That's it for loaded config file. Done.
			configurationOK = true;
			
		} catch (Exception ex) {
			if (ifs != null) {
				try { ifs.close(); } catch (Exception e) { /* Eat the e! */ };
			}
			
			// A missing file is not treated as an error, so configurationOK stays false and no
			// warning is queued.
			if (ex instanceof FileNotFoundException) {
				// This exception may be OK if running for the first time, or if the user has
				// deliberately removed the configuration file.
				configFileLoadError = false;
			} else {
				configFileLoadError = true;
				// The warning is appended to the static debugStr buffer rather than shown at once.
				debugStr+=className + ": " + "WARNING: Exception caught loading configuration file " +
					"\"" + CONFIG_FILE + "(." + userId + ")\": " + ex.getMessage() + "\n";
			}
		}
	} // QZConfig
}
