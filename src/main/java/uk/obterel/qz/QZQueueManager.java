/*
 * Holds the connection details and discovered state of one MQ queue manager, and drives it through
 * the MQ Java classes and PCF administration commands. connect writes the static MQEnvironment
 * settings, opens an MQQueueManager, fills the parallel qNameList/qTypeList arrays through
 * getQueueList, then fills the channels table through getChannels. getQueues walks those arrays,
 * so it needs a prior getQueueList. It opens each queue to read its attributes and files a QZQueue
 * into a QZFolder in folders. Each PCF method opens its own PCFMessageAgent. errorMsg, errorCode
 * and isConnected record outcomes across methods, and loops poll cancelQmConnect so a caller can
 * stop discovery early.
 */
package uk.obterel.qz;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.constants.CMQC;
import com.ibm.mq.constants.CMQCFC;
import com.ibm.mq.pcf.MQCFH;
import com.ibm.mq.pcf.MQCFST;
import com.ibm.mq.pcf.PCFAgent;
import com.ibm.mq.pcf.PCFException;
import com.ibm.mq.pcf.PCFMessage;
import com.ibm.mq.pcf.PCFMessageAgent;
import com.ibm.mq.pcf.PCFParameter;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;

/**
 * MQEnvironment fields are static, so the host, port, channel and credentials written here apply
 * to every MQQueueManager built afterwards in the process, including those built by other
 * instances or by getChannelQMDefs.
 */
public class QZQueueManager {
  
  /**
   * Used only to label the entry, exit and exception trace lines sent to qzMsg.debug.
   */
  public String className = "QZQueueManager";

  public String name;
  public String host;
  public String port;
  /**
   * Built as "name (host)", e.g. "QM1 (localhost)"; joined with "%" it forms the lookup keys for
   * user folders, redirects and sandpit items in getQueues.
   */
  public String id;
  public String channel;
  /**
   * Holds the message of the last failure; getQueueList, getQueues, createQueue and deleteQueue
   * clear it on entry, connect does not.
   */
  public String errorMsg = "";
  public String userID = "";
  public String password = "";
  /**
   * MQ or PCF reason code of the last failure, reset to 0 by the same methods that clear errorMsg.
   */
  public int errorCode = 0;
  public boolean autoConnect = false;
  /**
   * Gate checked by every operation: when false, getQueues returns false with a message, while the
   * other PCF methods skip their work and keep their default result.
   */
  public boolean isConnected = false;
  public boolean audit = false;
  /**
   * The live connection, replaced by connect and by the reconnect branches in getQueueList and
   * getChannelQMDefs.
   */
  public MQQueueManager qm = null;
  /**
   * Set from qNameList.length at the end of a successful getQueueList.
   */
  public int queueCount = 0;
  public int channelCount = 0;
  /**
   * Folder name to QZFolder; getQueues clears and rebuilds it, createQueue adds to the Local
   * folder.
   */
  public Hashtable folders = new Hashtable();
  /**
   * Transmission queue name to a Hashtable with keys name, connection, xmitq, lastmsgtimestamp,
   * msgcount and status; channels with no transmission queue are never stored, and two channels
   * sharing one queue keep only the last one written.
   */
  public Hashtable channels = new Hashtable();
  /**
   * Parallel to qTypeList: index i of both describes the same queue; both are replaced as a pair
   * by getQueueList.
   */
  private String[] qNameList = null;
  private int[] qTypeList = null;
  
  /**
   * Polled inside the discovery loops; setting it makes connect, getQueues and the channel loops
   * stop early and report cancellation.
   */
  public boolean cancelQmConnect = false;
  
  QZMsg qzMsg = null;
  QZConfig qzConfig = null;
  QZXml qzXml = null;
  
  /**
   * Each string argument is trimmed, so a null one throws NullPointerException; id is formed from
   * the trimmed name and host.
   */
  public QZQueueManager(QZMsg qzMsg, QZConfig qzConfig, QZXml qzXml, String name, String host, String port, String channel) {
    this.name = name.trim();
    this.host = host.trim();
    this.port = port.trim();
    this.channel = channel.trim();
    this.id = this.name + " (" + this.host + ")";
    this.qzMsg = qzMsg;
    this.qzConfig = qzConfig;
    this.qzXml = qzXml;
  }
  
  /**
   * The port as a number: an empty port falls back to 1414, as in connect.
   */
  public int portNumber() {
    // Integer.parseInt throws NumberFormatException for a non-numeric port such as "14x4", which
    // reaches the caller's catch block.
    return port.equals("") ? 1414 : Integer.parseInt(port);
  }

  /**
   * Returns true only when the connection opens, the queue list is fetched and no cancellation was
   * seen; connLbl may be null and only receives progress text.
   */
  public boolean connect(JLabel connLbl) {
    String methodName = "connect";
    
    qzMsg.debug(qzConfig.debug, "[In]>> "+className+"."+methodName);
    
    boolean result = true;
    
    try {
      
      // These static settings must be in place before the MQQueueManager constructor below, which
      // reads them to build the client connection.
      MQEnvironment.hostname = host;

      // An empty port becomes 1414 and an empty channel SYSTEM.DEF.SVRCONN; a non-numeric port
      // throws into the catch below and leaves result false.
      if (!port.equals("")) 
        MQEnvironment.port = new Integer(port).intValue();
      else 
        MQEnvironment.port = 1414;

      if (!channel.equals("")) 
        MQEnvironment.channel = channel;
      else
        MQEnvironment.channel = "SYSTEM.DEF.SVRCONN";

      MQEnvironment.userID = userID;
      MQEnvironment.password = password;
      
      // Any earlier connection is dropped first, ignoring errors, so a reconnect always starts
      // from a fresh MQQueueManager.
      if (qm != null) {
        try { 
          qm.disconnect();
        }
        catch (Exception e) { /* ignore this */ }
        qm = null;
      }
      
      // Switches off MQ client tracing and the library's exception log output before connecting.
      MQEnvironment.disableTracing();
      MQException.log = null;
      
      // The constructor connects by name and throws MQException on failure; the catch stores that
      // message in errorMsg.
      qm = new MQQueueManager(name);
      // Must be set before getQueueList, which does nothing while isConnected is false.
      isConnected = true;
      
      // A failed queue list marks the instance disconnected, so the finally block closes qm again.
      if (!getQueueList(connLbl)) {
        result = false;
        errorMsg = "Failed to get Queue list!";
        isConnected = false;
      }
      
      // Checked both before and after getChannels because the flag may be set while channel
      // discovery runs.
      if (cancelQmConnect) {
        result = false;
        errorMsg = "Connection cancelled by user!";
        isConnected = false; 
      }
      else {
        // A null name asks for every channel; the boolean result is ignored, so channel discovery
        // failures do not make connect fail.
        getChannels(null);
      }
      
      if (cancelQmConnect) {
        result = false;
        errorMsg = "Connection cancelled by user!";
        isConnected = false; 
      }

    }
    catch (Exception ex) {
      errorMsg = ex.getMessage();
      result = false;
      
      qzMsg.debug(qzConfig.debug, className+"."+methodName+": Caught exception: "+ex.getMessage(), ex);
    }
    finally {
      // Closes qm on any path that ended unconnected: exception, failed queue list or
      // cancellation.
      if (!isConnected) {
        try {
          qm.disconnect();
        }
        catch (Exception e) { /* ignore this */ }
      }
      
      qzMsg.debug(qzConfig.debug, "<<[Out] "+className+"."+methodName);
    }

    return result;
  } 
  
  /**
   * Rebuilds folders from qNameList/qTypeList and then adds virtual queues from configuration.
   * Local and alias queues are opened for set and inquire; remote, cluster and model queues are
   * opened for inquire only, resolving to a local queue. Each queue opened is closed again before
   * the next one. Returns false when not connected, cancelled or on an unexpected exception.
   */
  public boolean getQueues(JLabel connLbl) {
    String methodName = "getQueues";
    
    qzMsg.debug(qzConfig.debug, "[In]>> "+className+"."+methodName);
    
    boolean result = true;
    
    try { 
      
      if (isConnected) {

        int openOptionsIPQ;
        String qName;
        String qType;
        String qDef;
        String desc;
        String dQName;
        String errMsg;
        String folder;
        int qt;
        int qd;
        int mc;
        int oic;
        int ooc;
        int md;
        int qri;
        int qwi;
        boolean ri;
        boolean wi;

        MQQueue queue;

        errorMsg = "";
        errorCode = 0;

        // Every call starts from empty folders, so entries from a previous run disappear unless
        // rediscovered.
        folders.clear();

        for (int i=0; i<qNameList.length; i++) {

          // first in the outer loop get the name and type of queue
          qName = qNameList[i];
          qt = qTypeList[i];

          // Progress text such as "(3 of 40) MY.QUEUE" shows the one-based position in the list.
          if (connLbl != null) 
            connLbl.setText("<html>Connecting to Queue Manager <font color=blue>" + id + "...<br>" + "(Retrieving Queue & Channel information...)<br>" + "(" + (i+1) + " of " + qNameList.length + ") </font>" + qName);

          // if its not a Model, Cluster or Remote queue
          if (qt != CMQC.MQQT_REMOTE && qt != CMQC.MQQT_CLUSTER && qt != CMQC.MQQT_MODEL)
            openOptionsIPQ = CMQC.MQOO_SET | CMQC.MQOO_INQUIRE | CMQC.MQOO_FAIL_IF_QUIESCING;
          else
            openOptionsIPQ = CMQC.MQOO_INQUIRE | CMQC.MQOO_FAIL_IF_QUIESCING | CMQC.MQOO_RESOLVE_LOCAL_Q;

          // set up local variables to possible defaults
          queue = null;
          // These defaults remain for attributes the queue type does not report and for queues
          // whose open or inquiry fails.
          mc = 0;
          oic = 0;
          ooc = 0;
          md = 0;
          qri = 0;
          qwi = 0;
          errMsg = "";
          qType = "Unrecognised!";
          // Queues of unmatched type fall into the Other folder unless a later rule reassigns
          // them.
          folder = QZConfig.reservedFolders[QZConfig.OTHER_INDEX];
          qDef = "";
          desc = "";
          dQName = "";
          ri = false;
          wi = false;

          try {

            // filter out the queue type
            if (qt == CMQC.MQQT_MODEL) qType = "Model";
            if (qt == CMQC.MQQT_REMOTE) { qType = "Remote"; qDef = ""; folder = QZConfig.reservedFolders[QZConfig.REMOTE_INDEX]; }
            if (qt == CMQC.MQQT_ALIAS) qType = "Alias"; 
            if (qt == CMQC.MQQT_CLUSTER) qType = "Cluster";
            if (qt == CMQC.MQQT_LOCAL) { qType = "Local"; folder = QZConfig.reservedFolders[QZConfig.LOCAL_INDEX]; }

            // The SYSTEM. prefix overrides the type-based folder, e.g. a local queue named
            // SYSTEM.ADMIN.X lands in System, not Local.
            if (qName.startsWith("SYSTEM.")) { folder = QZConfig.reservedFolders[QZConfig.SYSTEM_INDEX]; }

            // Opening a model queue with this name creates a dynamic queue from the model, so a
            // fresh unique name avoids clashing with an existing queue; it is deleted after the
            // inquiry.
            dQName = "QZ." + QZUtil.getUuidStr();

            if (qType.equals("Model")) 
              queue = qm.accessQueue(qName, openOptionsIPQ, null, dQName, null);
            else 
              queue = qm.accessQueue(qName, openOptionsIPQ);

            // get queue description
            desc = queue.getDescription().trim();

            // set the definition type (for Local and Model)
            if (qType.equals("Local") || qType.equals("Model")) {

              // Definition type is read only for local and model queues; an unmatched value leaves
              // qDef empty.
              qd = queue.getDefinitionType();
              if (qd == CMQC.MQQDT_PERMANENT_DYNAMIC) qDef = "Permanent dynamic";
              else if (qd == CMQC.MQQDT_PREDEFINED) qDef = "Predefined";
              else if (qd == CMQC.MQQDT_TEMPORARY_DYNAMIC) qDef = "Temporary dynamic";

            }

            // get maximum depth (Local and Model only)
            if (qType.equals("Local") || qType.equals("Model")) md = queue.getMaximumDepth();

            // get the current depth and in/out counts
            if (qType.equals("Local")) {

              // Depth and open counts are read for local queues only; other types keep 0.
              mc = queue.getCurrentDepth(); 
              oic = queue.getOpenInputCount();
              ooc = queue.getOpenOutputCount();
            }

            // set up read/write inhibit values
            if (qType.equals("Local") || qType.equals("Alias") || qType.equals("Model")) {

              qri = queue.getInhibitGet(); // any non-zero value means gets are inhibited
              if (qri != 0) ri = true;
            }
            if (qType.equals("Local") || qType.equals("Remote") || qType.equals("Cluster") || qType.equals("Alias") || qType.equals("Model")) {

              qwi = queue.getInhibitPut(); // any non-zero value means puts are inhibited
              if (qwi != 0) wi = true;
            }

            // close the queue
            queue.close();

            // attempt to delete the dynamic queue
            if (qType.equals("Model")) deleteQueue(dQName);
          }
          catch (Exception ex) {
            // On failure the open queue is closed and the dynamic copy of a model queue is
            // dropped, ignoring any further error.
            if (queue != null) 
              try {
                queue.close();
                if (qType.equals("Model")) deleteQueue(dQName);
              }
            catch (Exception e) { /* ignore this */ }

            // Kept to be shown in the queue's advice text below.
            errMsg = ex.getMessage();

            if (ex instanceof MQException) {
              MQException mex = (MQException) ex;
              // On a connection-level reason, connect(null) reopens and refetches qNameList; the
              // loop reads the field on each pass, so it carries on over the new list at the same
              // index.
              if (mex.reasonCode == MQException.MQRC_CONNECTION_BROKEN ||
                  mex.reasonCode == MQException.MQRC_Q_MGR_NOT_AVAILABLE ||
                  mex.reasonCode == MQException.MQRC_Q_MGR_STOPPING ||
                  qm == null ||
                  !qm.isConnected()) {
                isConnected = false; 
                connect(null);
              }
              // A queue that vanished since the list was fetched is skipped entirely; other
              // failures still produce an entry with defaults and the error text.
              if (mex.reasonCode == MQException.MQRC_UNKNOWN_OBJECT_NAME) 
                continue;
            }
          }

          // skip Temporary dyanmic queues if requested
          if (qzConfig.qHideTemporaryQueues && qDef.startsWith("Temporary")) {
            // Temporary dynamic queues are hidden only when configured; qDef begins with
            // "Temporary" only for that definition type.
            continue;
          }

          // userFolderQueues maps a folder name to a Vector of queue references; both enumerations
          // are advanced together to pair each name with its Vector.
          Enumeration ek = qzConfig.userFolderQueues.keys();
          Enumeration ev = qzConfig.userFolderQueues.elements();

          while (ev.hasMoreElements()) {
            String folderStr = (String)ek.nextElement();
            Vector v = (Vector)ev.nextElement();
            // A reference matches as "qName%id", e.g. "Q1%QM1 (localhost)", or with the type
            // appended, e.g. "Q1%QM1 (localhost)%Local"; the first folder found wins.
            if (v.contains(qName + "%" + id)) {
              folder = folderStr;
              break;
            }
            if (v.contains(qName + "%" + id + "%" + qType)) {
              folder = folderStr;
              break;
            }
          }

          // Folders are created on first use, so only folders holding at least one queue exist.
          QZFolder f = null;

          if (!folders.containsKey(folder)) {
            f = new QZFolder(folder);
            folders.put(folder, f);
          }
          else
            f = (QZFolder)folders.get(folder);

          QZQueue q = new QZQueue(qzMsg, qzConfig, qzXml, this, qName);

          // The error is wrapped in HTML for display; remote and cluster queues always get a fixed
          // note instead, since they report no depth.
          if (!errMsg.equals("")) errMsg = "</font> <font size=2 color=red><tt>(" + errMsg + ")";
          if (qt == CMQC.MQQT_REMOTE || qt == CMQC.MQQT_CLUSTER) errMsg = "</font> <font size=2 color=red><tt>(Cluster & Remote Queues have no depth!)";

          q.msgCount = mc;
          q.openInputCount = oic;
          q.openOutputCount = ooc;
          q.advice = desc + errMsg;
          q.maxDepth = md;
          
          // A redirect entry keyed "id%queue" replaces the advice text shown for the queue.
          if (qzConfig.qRedirect.containsKey(id + "%" + q.name)) {
            q.advice = "</font><font color=blue>Redirected to " + qzConfig.qRedirect.get(id + "%" + q.name);
          }
          
          q.readInhibit = ri;
          q.writeInhibit = wi;
          q.qType = qType;
          q.qDef = qDef;
          
          // The sandpit entry receives a back-reference to the new QZQueue under "QRef".
          if (qzConfig.spItems.containsKey(qName + "%" + id)) {
            q.inSandpit = true;
            ((Hashtable)qzConfig.spItems.get(qName + "%" + id)).put("QRef", q);
          }

          // Keyed by name plus type, so a local and a cluster queue with the same name are both
          // kept.
          f.queues.put(qName + "%" + q.qType, q);
          
          if (cancelQmConnect) break;
        }
        
        // vQueues maps a virtual queue name to "folder%description"; e.g. "Tests%Sample" gives
        // folder Tests and description Sample, while "Tests" alone gets the default description.
        Enumeration ek = qzConfig.vQueues.keys();
        Enumeration ev = qzConfig.vQueues.elements();
        
        while (ek.hasMoreElements()) {
          qName = (String)ek.nextElement();
          String fName = (String)ev.nextElement();
          
          String[] tmp = fName.split("%");
          fName = tmp[0];
          desc = "";
          
          if (tmp.length > 1) 
            desc = tmp[1];
          else
            desc = "QueueZee Virtual Queue";
          
          // A virtual queue needs a file of its name under ./Virtual Queues; entries without one
          // are removed from the configuration and not shown.
          java.io.File fi = new java.io.File("." + File.separator + "Virtual Queues" + File.separator + qName);
          
          if (!fi.exists()) { 
            qzConfig.vQueues.remove(qName);
            continue;
          }
          
          QZFolder f = null;
          
          if (!folders.containsKey(fName)) {
            f = new QZFolder(fName);
            folders.put(fName, f);
          }
          else
            f = (QZFolder)folders.get(fName);
          
          QZQueue q = new QZQueue(qzMsg, qzConfig, qzXml, this, qName);
          q.qType = "Virtual";
          q.qDef = "QueueZee"; 
          q.advice = desc;
          q.vQueue = true;
          // Virtual queues get a fixed capacity of 1,000,000 instead of a queried one.
          q.maxDepth = 1000000;
          q.updateMsgAttributes(false);
          
          f.queues.put(qName + "%" + q.qType, q);
        }

      }
      else {
        // Without a connection nothing is rebuilt and folders stays cleared.
        errorMsg = "No connection found for this Queue Manager!";
        result = false;
      }

      if (cancelQmConnect) {
        result = false;
        errorMsg = "Connection cancelled by user!";
        isConnected = false;
      }

    }
    catch (Exception ex) {
      errorMsg = ex.getMessage();
      result = false;

      // Only MQ exceptions supply a reason code; other exceptions leave errorCode at 0.
      if (ex instanceof MQException) 
        errorCode = ((MQException)ex).reasonCode;

      qzMsg.debug(qzConfig.debug, className+"."+methodName+": Caught exception: "+ex.getMessage(), ex);
    }
    finally {
      // Reached with isConnected false after a failed reconnect or cancellation, so qm is closed
      // here.
      if (!isConnected) {
        try {
          qm.disconnect();
        }
        catch (Exception e) { /* ignore this */ }
      }

      qzMsg.debug(qzConfig.debug, "<<[Out] "+className+"."+methodName);
    }

    return result;
  }
  
  /**
   * Sends two PCF inquire-queue requests, first for all queue types and then for cluster queues,
   * and stores the name and type from each successful response into qNameList/qTypeList. A
   * connection-level failure on either send rebuilds qm once and resends on the same agent.
   * Returns false on any exception, with errorMsg and errorCode set.
   */
  public boolean getQueueList(JLabel connLbl) {
    String methodName = "getQueueList";
    
    qzMsg.debug(qzConfig.debug, "[In]>> "+className+"."+methodName);
    
    boolean result = true;
    PCFMessageAgent agent = null;

    try {
      
      errorMsg = "";
      errorCode = 0;

      if (isConnected) {

        // The agent uses host and channel exactly as stored; an empty port falls back to 1414 as
        // in connect, while the default channel fallback does not apply here.
        agent = new PCFMessageAgent(host, portNumber(), channel);

        // Asks only for name and type to keep the responses small; the other attributes are read
        // per queue in getQueues.
        PCFMessage request = new PCFMessage(CMQCFC.MQCMD_INQUIRE_Q);

        request.addParameter(CMQC.MQCA_Q_NAME, "*");
        request.addParameter(CMQC.MQIA_Q_TYPE, CMQC.MQQT_ALL);
        request.addParameter(CMQCFC.MQIACF_Q_ATTRS, new int[] { CMQC.MQCA_Q_NAME, CMQC.MQIA_Q_TYPE });
        
        PCFMessage[] responses = null;
        
        // Reset to empty before sending, so a failed or empty inquiry leaves empty lists rather
        // than the previous ones.
        qNameList = new String[0];
        qTypeList = new int[0];
        
        if (connLbl != null) 
          connLbl.setText("<html>Connecting to Queue Manager <font color=blue>" + id + "...<br>" + "(Retrieving Queue & Channel information...)<br>" + "(Discovering all available Queue names...)");

        // Only connection-level reasons trigger the reconnect; unknown object name is tolerated
        // and any other reason is rethrown to the outer catch.
        try { responses = agent.send(request); }
        catch (MQException ex) {
          if (ex.reasonCode == MQException.MQRC_CONNECTION_BROKEN ||
              ex.reasonCode == MQException.MQRC_Q_MGR_NOT_AVAILABLE ||
              ex.reasonCode == MQException.MQRC_Q_MGR_STOPPING ||
              qm == null || 
              !qm.isConnected()) {
            isConnected = false; 

            MQEnvironment.hostname = host;

            if (!port.equals("")) 
              MQEnvironment.port = new Integer(port).intValue();
            else 
              MQEnvironment.port = 1414;

            if (!channel.equals("")) 
              MQEnvironment.channel = channel;
            else
              MQEnvironment.channel = "SYSTEM.DEF.SVRCONN";

            MQEnvironment.userID = userID;
            MQEnvironment.password = password;

            MQEnvironment.disableTracing();
            MQException.log = null;

            // Rebuilds qm from the same settings that connect uses, then resends the unchanged
            // request.
            qm = new MQQueueManager(name);
            isConnected = true;

            if (qm != null) 
              responses = agent.send(request);                          
            else
              throw ex;
          }
          else {
            if (ex.reasonCode != MQException.MQRC_UNKNOWN_OBJECT_NAME) throw ex;
          }
        }
        
        Vector _qNameList = new Vector();
        Vector _qTypeList = new Vector();
        
        for (int i=0; i<responses.length; i++) {
          // Failed responses are logged with their reason and left out of the lists.
          if (responses[i].getCompCode() != CMQC.MQCC_FAILED) {
            // When debugging is on and debugTag is "getQueueList", each response is printed to the
            // console with a timestamp.
            if (qzConfig.debug != QZConfig.NO_DEBUG && qzConfig.debugTag.equals(methodName)) {
              qzMsg.consoleMsg("debugTagMessage", DateFormat.getDateTimeInstance().format(new Date()), qzConfig.debugTag, "" + responses[i]);
            }
            _qNameList.add(responses[i].getStringParameterValue(CMQC.MQCA_Q_NAME).trim());
            _qTypeList.add(new Integer(responses[i].getIntParameterValue(CMQC.MQIA_Q_TYPE)));
          }
          else {
            qzMsg.log("queueAccessError", id, responses[i].getReason() + "", "(not known!)", 1);
          }
          
          if (cancelQmConnect) break;
        }
        
        //
        // end of get all queues
        // start of get cluster queues
        //
        
        request = new PCFMessage(CMQCFC.MQCMD_INQUIRE_Q);
        request.addParameter(CMQC.MQCA_Q_NAME, "*");
        // The second request lists cluster queues, which are appended after those from the first
        // request.
        request.addParameter(CMQC.MQIA_Q_TYPE, CMQC.MQQT_CLUSTER);
        request.addParameter(CMQCFC.MQIACF_Q_ATTRS, new int[] { CMQC.MQCA_Q_NAME, CMQC.MQIA_Q_TYPE });

        PCFMessage[] cResponses = null;
        
        try { cResponses = agent.send(request); }
        catch (MQException ex) {
          if (ex.reasonCode == MQException.MQRC_CONNECTION_BROKEN ||
              ex.reasonCode == MQException.MQRC_Q_MGR_NOT_AVAILABLE ||
              ex.reasonCode == MQException.MQRC_Q_MGR_STOPPING ||
              qm == null || 
              !qm.isConnected()) {
            isConnected = false; 

            MQEnvironment.hostname = host;

            if (!port.equals("")) 
              MQEnvironment.port = new Integer(port).intValue();
            else 
              MQEnvironment.port = 1414;

            if (!channel.equals("")) 
              MQEnvironment.channel = channel;
            else
              MQEnvironment.channel = "SYSTEM.DEF.SVRCONN";

            MQEnvironment.userID = userID;
            MQEnvironment.password = password;

            MQEnvironment.disableTracing();
            MQException.log = null;

            qm = new MQQueueManager(name);
            isConnected = true;

            if (qm != null) 
              cResponses = agent.send(request);                          
            else
              throw ex;
          }
          else {
            if (ex.reasonCode != MQException.MQRC_UNKNOWN_OBJECT_NAME) throw ex;
          }
        }
        
        // Stays null when the cluster inquiry returned unknown object name, in which case only the
        // first list is used.
        if (cResponses != null) {
          for (int i=0; i<cResponses.length; i++) {
            if (cResponses[i].getCompCode() != CMQC.MQCC_FAILED) {
              _qNameList.add(cResponses[i].getStringParameterValue(CMQC.MQCA_Q_NAME).trim());
              _qTypeList.add(new Integer(cResponses[i].getIntParameterValue(CMQC.MQIA_Q_TYPE)));
            }
            else {
              qzMsg.log("queueAccessError", id, cResponses[i].getReason() + "", "(not known!)", 1);
            }
            
            if (cancelQmConnect) break;
          }
        }
        
        // Lists are copied into the arrays only when something was found; otherwise the empty
        // arrays from the reset remain.
        if (_qNameList.size() > 0) {
          qNameList = new String[_qNameList.size()];
          qTypeList = new int[_qTypeList.size()];

          for (int i=0; i<_qNameList.size(); i++) {
            qNameList[i] = (String)_qNameList.elementAt(i);
            qTypeList[i] = ((Integer)_qTypeList.elementAt(i)).intValue();

            if (cancelQmConnect) break;
          }
        }

        agent.disconnect();
        // queueCount is updated only on this successful path.
        queueCount = qNameList.length;

      }
    }
    catch (Exception ex) {

      // The agent is closed before recording the error so a failure does not leave its connection
      // open.
      if (agent != null) 
        try {
          agent.disconnect();
        }
      catch (Exception e) { /* ignore this */ }

      errorMsg = ex.getMessage();
      result = false;

      if (ex instanceof MQException) 
        errorCode = ((MQException)ex).reasonCode;

      if (ex instanceof PCFException) 
        errorCode = ((PCFException)ex).reasonCode;

      qzMsg.debug(qzConfig.debug, className+"."+methodName+": Caught exception: "+ex.getMessage(), ex);
    }
    finally {
      qzMsg.debug(qzConfig.debug, "<<[Out] "+className+"."+methodName);
    }

    return result;
  }
  
  /**
   * Creates a local queue through PCF with the given description and a maximum depth of 1,000,000,
   * then adds a matching QZQueue to the Local folder without re-reading the queue. Failed
   * responses are only logged; the folder entry and audit line are still added. Does nothing and
   * returns true while not connected.
   */
  public boolean createQueue(String qName, String desc) {
    String methodName = "createQueue";
    
    qzMsg.debug(qzConfig.debug, "[In]>> "+className+"."+methodName);
    
    boolean result = true;
    PCFMessageAgent agent = null;

    try {

      errorMsg = "";
      errorCode = 0;

      if (isConnected) {

        agent = new PCFMessageAgent(host, portNumber(), channel);

        PCFMessage request = new PCFMessage(CMQCFC.MQCMD_CREATE_Q);

        request.addParameter(CMQC.MQCA_Q_NAME, qName);
        request.addParameter(CMQC.MQIA_Q_TYPE, CMQC.MQQT_LOCAL);
        request.addParameter(CMQC.MQCA_Q_DESC, desc);
        request.addParameter(CMQC.MQIA_MAX_Q_DEPTH, 1000000);
        
        PCFMessage[] responses = null;
        responses = agent.send(request);
        
        for (int i=0; i<responses.length; i++) {
          if (responses[i].getCompCode() == CMQC.MQCC_FAILED) {
            qzMsg.log("queueCreateError", id, responses[i].getReason() + "", qName, 1);
          }
        }
        
        // Uses the reserved Local folder and creates it when absent, as getQueues does.
        String folder = QZConfig.reservedFolders[QZConfig.LOCAL_INDEX];
          QZFolder f = null;
          
          if (!folders.containsKey(folder)) {
            f = new QZFolder(folder);
            folders.put(folder, f);
          }
          else
            f = (QZFolder)folders.get(folder);
          
          QZQueue q = new QZQueue(qzMsg, qzConfig, qzXml, this, qName);
          
          q.msgCount = 0;
          q.openInputCount = 0;
          q.openOutputCount = 0;
          q.advice = desc;
          q.maxDepth = 1000000;
          q.readInhibit = false;
          q.writeInhibit = false;
          q.qType = "Local";
          q.qDef = "Predefined";
          
          // Same "name%type" key that getQueues uses, so a later refresh replaces this entry
          // rather than duplicating it.
          f.queues.put(qName + "%" + q.qType, q);
        
        // The audit line is written before the agent is closed.
        qzMsg.audit("Created Local Queue \"" + qName + "\"", this, qzConfig);

        agent.disconnect();
      }
    }
    catch (Exception ex) {

      if (agent != null) 
        try {
          agent.disconnect();
        }
      catch (Exception e) { /* ignore this */ }

      errorMsg = ex.getMessage();
      result = false;

      if (ex instanceof MQException) 
        errorCode = ((MQException)ex).reasonCode;

      if (ex instanceof PCFException) 
        errorCode = ((PCFException)ex).reasonCode;

      qzMsg.debug(qzConfig.debug, className+"."+methodName+": Caught exception: "+ex.getMessage(), ex);
    }
    finally {
      qzMsg.debug(qzConfig.debug, "<<[Out] "+className+"."+methodName);
    }

    return result;
  }
  
  /**
   * Deletes a queue through PCF; unknown object name counts as success. This lets getQueues delete
   * the dynamic queue made from a model without failing when the queue is already gone, as a
   * temporary dynamic queue is after close.
   */
  public boolean deleteQueue(String qName) {
    String methodName = "deleteQueue";
    
    qzMsg.debug(qzConfig.debug, "[In]>> "+className+"."+methodName);
    
    boolean result = true;
    PCFMessageAgent agent = null;
    
    try {

      errorMsg = "";
      errorCode = 0;

      if (isConnected) {

        agent = new PCFMessageAgent(host, portNumber(), channel);

        PCFMessage request = new PCFMessage(CMQCFC.MQCMD_DELETE_Q);

        request.addParameter(CMQC.MQCA_Q_NAME, qName);
        
        PCFMessage[] responses = null;
        responses = agent.send(request);
        
        // Failed responses are logged but do not change the result.
        for (int i=0; i<responses.length; i++) {
          if (responses[i].getCompCode() == CMQC.MQCC_FAILED) {
            qzMsg.log("queueDeleteError", id, responses[i].getReason() + "", qName, 1);
          }
        }
        
        qzMsg.audit("Deleted Queue \"" + qName + "\"", this, qzConfig);
        
        agent.disconnect();
      }
    }
    catch (Exception ex) {

      if (agent != null) 
        try {
          agent.disconnect();
        }
      catch (Exception e) { /* ignore this */ }

      errorMsg = ex.getMessage();
      result = false;

      if (ex instanceof MQException) 
        errorCode = ((MQException)ex).reasonCode;
      
      if (ex instanceof PCFException) 
        errorCode = ((PCFException)ex).reasonCode;
      
      // PCFException extends MQException, so this also covers a PCF failure with that reason code.
      if (ex instanceof MQException && errorCode == MQException.MQRC_UNKNOWN_OBJECT_NAME) {
        result = true;
      }
      else {
        qzMsg.debug(qzConfig.debug, className+"."+methodName+": Caught exception: "+ex.getMessage(), ex);
      }
    }
    finally {
      qzMsg.debug(qzConfig.debug, "<<[Out] "+className+"."+methodName);
    }

    return result;
  }
  
  /**
   * With a null name, clears channels and queries the status of every running channel, then adds
   * the defined but inactive ones through getInactiveChannels. With a name, refreshes only that
   * channel's entry. Status entries are stored keyed by transmission queue name.
   */
  public boolean getChannels(String cName)
  { 
    String methodName = "getChannels";
    
    qzMsg.debug(qzConfig.debug, "[In]>> "+className+"."+methodName);
    
    boolean result = true;
    PCFMessageAgent agent = null;

    try { 
      if (isConnected) {

        String name;
        String connection;
        String lastMsgTimestamp;
        String msgCount;
        String xmitQ;
        String status;
        
        // "*" marks the full refresh; later checks on cName rely on this substitution.
        if (cName == null) {
          cName = "*";
          channels.clear();
        }
        
        agent = new PCFMessageAgent(host, portNumber(), channel);

        PCFMessage request = new PCFMessage(CMQCFC.MQCMD_INQUIRE_CHANNEL_STATUS);

        request.addParameter(CMQCFC.MQCACH_CHANNEL_NAME, cName);
        // Current instances only, so channels that are not running return no status.
        request.addParameter(CMQCFC.MQIACH_CHANNEL_INSTANCE_TYPE, CMQC.MQOT_CURRENT_CHANNEL);
        
        int[] attrs = { CMQCFC.MQCACH_CHANNEL_NAME, 
                        CMQCFC.MQCACH_CONNECTION_NAME, 
                        CMQCFC.MQCACH_XMIT_Q_NAME, 
                        CMQCFC.MQIACH_MSGS, 
                        CMQCFC.MQCACH_LAST_MSG_DATE, 
                        CMQCFC.MQCACH_LAST_MSG_TIME,
                        CMQCFC.MQIACH_CHANNEL_STATUS };
        
        request.addParameter(CMQCFC.MQIACH_CHANNEL_INSTANCE_ATTRS, attrs); 

        PCFMessage[] responses = agent.send(request);

        for (int i=0; i<responses.length && !cancelQmConnect; i++) {
         
          Hashtable h = null;
          // For a single channel the existing Hashtable is updated in place, so any holder of that
          // object sees the new values.
          if (!cName.equals("*")) h = getChannel(cName);
          if (h == null) h = new Hashtable();
          
          name = responses[i].getStringParameterValue(CMQCFC.MQCACH_CHANNEL_NAME).trim();
          connection = responses[i].getStringParameterValue(CMQCFC.MQCACH_CONNECTION_NAME).trim();
          xmitQ = "";
          lastMsgTimestamp = "";
          msgCount = "";
          status = "";
          
          // Responses without a transmission queue parameter are skipped and never stored.
          try {
            xmitQ = responses[i].getStringParameterValue(CMQCFC.MQCACH_XMIT_Q_NAME).trim();
          }
          catch (Exception e) {
            continue;
          }
          // Builds "date time" from the two last-message fields; if either field or the count is
          // missing, the rest stay empty strings.
          try {
            lastMsgTimestamp = responses[i].getStringParameterValue(CMQCFC.MQCACH_LAST_MSG_DATE).trim();
            lastMsgTimestamp = lastMsgTimestamp + " " + responses[i].getStringParameterValue(CMQCFC.MQCACH_LAST_MSG_TIME).trim();
            msgCount = new Integer(responses[i].getIntParameterValue(CMQCFC.MQIACH_MSGS)).toString();
          }
          catch (Exception e) {
            /* just in case of error */
          }
          
          int cStatus = responses[i].getIntParameterValue(CMQCFC.MQIACH_CHANNEL_STATUS);
          // Any status value not matched below shows as Unknown.
          status = "<html><font color=red>Unknown!";
          
          if (cStatus == CMQCFC.MQCHS_INITIALIZING) status = "<html><font color=blue>Initialising...";
          if (cStatus == CMQCFC.MQCHS_PAUSED) status = "<html><font color=blue>Paused";
          if (cStatus == CMQCFC.MQCHS_RUNNING) status = "<html><font color=blue>Running";
          if (cStatus == CMQCFC.MQCHS_STARTING) status = "<html><font color=blue>Starting...";
          if (cStatus == CMQCFC.MQCHS_REQUESTING) status = "<html><font color=blue>Requesting...";
          if (cStatus == CMQCFC.MQCHS_STOPPED) status = "<html><font color=red>Stopped";
          if (cStatus == CMQCFC.MQCHS_STOPPING) status = "<html><font color=red>Stopping...";
          if (cStatus == CMQCFC.MQCHS_BINDING) status = "<html><font color=red>Binding...";
          if (cStatus == CMQCFC.MQCHS_RETRYING) status = "<html><font color=red>Retrying...";
          
          h.put("name", name);
          h.put("connection", connection);
          h.put("xmitq", xmitQ);
          h.put("lastmsgtimestamp", lastMsgTimestamp);
          h.put("msgcount", msgCount);
          h.put("status", status);

          // Key is the transmission queue name; an entry with an empty one is built but never
          // stored.
          if (!xmitQ.equals("")) {
            channels.put(xmitQ, h);
          }
        }
        
        agent.disconnect();
        
        // Only the full refresh adds inactive channels, after running ones are in place so they
        // are not replaced.
        if (cName.equals("*")) getInactiveChannels();
      }
    }
    catch (Exception ex) {

      if (agent != null) 
        try {
          agent.disconnect();
        }
      catch (Exception e) { /* ignore this */ }

      errorMsg = ex.getMessage();
      result = false;
      
      PCFException pex = null;
      int rc = 0;
      
      if (ex instanceof PCFException) {
        pex = (PCFException)ex;
        rc = pex.reasonCode;
      }
        
      
      // For a single name, PCF reason 3065 with an existing entry marks that entry Inactive and
      // counts as success; anything else drops the entry. In the "*" case 3065 means no channel
      // is running, so every defined channel is added as Inactive; another failure leaves
      // channels cleared or partly filled.
      if (!cName.equals("*")) {
        Hashtable h = getChannel(cName);
        if (rc == CMQCFC.MQRCCF_CHL_STATUS_NOT_FOUND && h != null) {
          h.put("status", "<html><font color=blue>Inactive");
          result = true;
        }
        else {
          if (h != null) channels.remove(h.get("xmitq"));
          qzMsg.debug(qzConfig.debug, className+"."+methodName+": Caught exception: "+ex.getMessage(), ex);
        }
      }
      else if (rc == CMQCFC.MQRCCF_CHL_STATUS_NOT_FOUND) {
        getInactiveChannels();
        result = true;
      }
    }
    finally {
      qzMsg.debug(qzConfig.debug, "<<[Out] "+className+"."+methodName);
    }

    return result;
  }
  
  /**
   * The channels entry whose "name" is cName, or null.
   */
  private Hashtable getChannel(String cName) {
    // Linear scan over the table's values; the first entry whose "name" matches is returned.
    Enumeration e = channels.elements();
    while (e.hasMoreElements()) {
      Hashtable h = (Hashtable)e.nextElement();
      if (cName.equals(h.get("name"))) return h;
    }
    return null;
  }

  /**
   * Queries every channel definition and adds each one having both a connection name and a
   * transmission queue as an Inactive entry, unless its transmission queue is already a key. A
   * failure only sets errorMsg and is traced; nothing is returned.
   */
  public void getInactiveChannels() {
    String methodName = "getInactiveChannels";
    
    qzMsg.debug(qzConfig.debug, "[In]>> "+className+"."+methodName);
    
    PCFMessageAgent agent = null;

    try { 
      if (isConnected) {

        String name;
        String connection;
        String xmitQ;
        
        agent = new PCFMessageAgent(host, portNumber(), channel);

        PCFMessage request = new PCFMessage(CMQCFC.MQCMD_INQUIRE_CHANNEL);

        request.addParameter(CMQCFC.MQCACH_CHANNEL_NAME, "*");
        
        int[] attrs = { CMQCFC.MQCACH_CHANNEL_NAME, 
                        CMQCFC.MQCACH_CONNECTION_NAME, 
                        CMQCFC.MQCACH_XMIT_Q_NAME  };
        
        request.addParameter(CMQCFC.MQIACF_CHANNEL_ATTRS, attrs); 

        PCFMessage[] responses = agent.send(request);

        for (int i=0; i<responses.length && !cancelQmConnect; i++) {
          
          Hashtable h = new Hashtable();
          
          name = responses[i].getStringParameterValue(CMQCFC.MQCACH_CHANNEL_NAME).trim();
          connection = "";
          xmitQ = "";
          
          // Definitions lacking a connection name or transmission queue parameter are skipped.
          try {
            connection = responses[i].getStringParameterValue(CMQCFC.MQCACH_CONNECTION_NAME).trim();
          }
          catch (Exception e) {
            continue;
          }
          try {
            xmitQ = responses[i].getStringParameterValue(CMQCFC.MQCACH_XMIT_Q_NAME).trim();
          }
          catch (Exception e) {
            continue;
          }
          
          h.put("name", name);
          h.put("connection", connection);
          h.put("xmitq", xmitQ);
          h.put("lastmsgtimestamp", "");
          h.put("msgcount", "");
          h.put("status", "<html><font color=blue>Inactive");

          // containsKey keeps entries already written by getChannels, so running status wins over
          // Inactive.
          if (!xmitQ.equals("") && !channels.containsKey(xmitQ)) {
            channels.put(xmitQ, h);
          }
        }
        
        agent.disconnect();
      }
    }
    catch (Exception ex) {

      if (agent != null) 
        try {
          agent.disconnect();
        }
      catch (Exception e) { /* ignore this */ }

      errorMsg = ex.getMessage();
      
      qzMsg.debug(qzConfig.debug, className+"."+methodName+": Caught exception: "+ex.getMessage(), ex);
    }
    finally {
      qzMsg.debug(qzConfig.debug, "<<[Out] "+className+"."+methodName);
    }
  }

  /**
   * Returns "qmName%host%port%channel" strings drawn from channel definitions and from cluster
   * queue manager definitions, using defaultQMConnChannel as the channel. A channel "TO.QM2" with
   * prefix "TO." and connection "host2(1415)" gives "QM2%host2%1415%" plus that channel. Any
   * exception ends the scan and returns the entries gathered so far; the result is never null.
   */
  public Vector getChannelQMDefs() { 

    String methodName = "getChannelQMDefs";
    
    qzMsg.debug(qzConfig.debug, "[In]>> "+className+"."+methodName);

    PCFMessageAgent agent = null;
    Vector v = new Vector();
    String name, connection;

    try { 
      if (isConnected) {
        agent = new PCFMessageAgent(host, portNumber(), channel);

        //***********************************************
        // get channel definitions...
        //***********************************************
        PCFMessage request = new PCFMessage(CMQCFC.MQCMD_INQUIRE_CHANNEL);

        request.addParameter(CMQCFC.MQCACH_CHANNEL_NAME, "*");

        int[] attrs = { CMQCFC.MQCACH_CHANNEL_NAME, 
                        CMQCFC.MQCACH_CONNECTION_NAME };

        request.addParameter(CMQCFC.MQIACF_CHANNEL_ATTRS, attrs); 

        PCFMessage[] responses = agent.send(request);
        
        Vector cv = new Vector();

        if (responses != null) {
          for (int i=0; i<responses.length; i++) {
            name = responses[i].getStringParameterValue(CMQCFC.MQCACH_CHANNEL_NAME).trim();
            try {
              // Only the first matching prefix is removed, then only the first matching suffix.
              for (int j=0; j<qzConfig.qmPrefix.size(); j++) {
                String s = (String)qzConfig.qmPrefix.elementAt(j);
                if (name.startsWith(s)) {
                  name = name.substring(s.length());
                  break;
                }
              }
              
              for (int j=0; j<qzConfig.qmSuffix.size(); j++) {
                String s = (String)qzConfig.qmSuffix.elementAt(j);
                if (name.endsWith(s)) {
                  name = name.substring(0,name.length() - s.length());
                  break;
                }
              }
            }
            catch (Exception e) {
              continue;
            }
            connection = "";
            try {
              connection = responses[i].getStringParameterValue(CMQCFC.MQCACH_CONNECTION_NAME).trim();
            }
            catch (Exception e) {
              continue;
            }
            // A connection name must contain both brackets, as in "host(port)"; others are
            // skipped.
            if (connection.equals("") || connection.indexOf("(") == -1 || connection.indexOf(")") == -1) {
              continue;
            }

            // "host2(1415)" splits into "host2" and "1415)", and dropping the last character
            // leaves the port "1415".
            String[] tmp = connection.trim().split("\\(");

            if (tmp.length >= 2) {
              tmp[1] = tmp[1].substring(0,(tmp[1].length() - 1));
              // The first sighting of a connection name is only recorded; on a repeat, a test
              // connection under the derived name is tried, and the entry is skipped if the name
              // is rejected with MQRC_Q_MGR_NAME_ERROR.
              if (cv.contains(connection)) {
                // need to check that we can connect and then disconnect from the Queue Manager...
                MQEnvironment.hostname = tmp[0];
                // A non-numeric port throws to the outer catch, which ends the whole scan.
                MQEnvironment.port = new Integer(tmp[1]).intValue();
                MQEnvironment.channel = qzConfig.defaultQMConnChannel;
                MQEnvironment.userID = "";
                MQEnvironment.password = "";
                MQException.log = null; 
                MQQueueManager testQm = null;

                try { testQm = new MQQueueManager(name); }
                catch (MQException ex) { if (ex.reasonCode == MQException.MQRC_Q_MGR_NAME_ERROR) { continue; } }

                try { testQm.disconnect(); }
                catch (Exception e) { /* we ignore this */ }  
              }
              else {
                cv.add(connection);
              }
              v.addElement(name + "%" + tmp[0] + "%" + tmp[1] + "%" + qzConfig.defaultQMConnChannel);
            }
          }
        }

        //***********************************************
        // get cluster queue manager definitions...
        //***********************************************
        request = new PCFMessage(CMQCFC.MQCMD_INQUIRE_CLUSTER_Q_MGR);

        // Cluster queue manager names are used as given, with no prefix or suffix stripping.
        request.addParameter(CMQC.MQCA_CLUSTER_Q_MGR_NAME, "*");

        request.addParameter(CMQCFC.MQIACF_CLUSTER_Q_MGR_ATTRS, 
                              new int[] { 
                                            CMQC.MQCA_CLUSTER_Q_MGR_NAME, 
                                            CMQCFC.MQCACH_CONNECTION_NAME
                                        }); 

        PCFMessage[] qmResponses = null;

        // Same one-time reconnect and resend as in getQueueList; unknown object name leaves
        // qmResponses null and adds nothing.
        try { qmResponses = agent.send(request); }
        catch (MQException ex) {
          if (ex.reasonCode == MQException.MQRC_CONNECTION_BROKEN ||
              ex.reasonCode == MQException.MQRC_Q_MGR_NOT_AVAILABLE ||
              ex.reasonCode == MQException.MQRC_Q_MGR_STOPPING ||
              qm == null || 
              !qm.isConnected()) {
            isConnected = false; 

            MQEnvironment.hostname = host;

            if (!port.equals("")) 
              MQEnvironment.port = new Integer(port).intValue();
            else 
              MQEnvironment.port = 1414;

            if (!channel.equals("")) 
              MQEnvironment.channel = channel;
            else
              MQEnvironment.channel = "SYSTEM.DEF.SVRCONN";

            MQEnvironment.userID = userID;
            MQEnvironment.password = password;
            MQEnvironment.disableTracing();
            MQException.log = null; 

            qm = new MQQueueManager(this.name);
            isConnected = true;

            if (qm != null) 
              qmResponses = agent.send(request);                          
            else
              throw ex;
          }
          else {
            if (ex.reasonCode != MQException.MQRC_UNKNOWN_OBJECT_NAME) throw ex;
          }
        }

        if (qmResponses != null) {
          for (int i=0; i<qmResponses.length; i++) {
            name = qmResponses[i].getStringParameterValue(CMQC.MQCA_CLUSTER_Q_MGR_NAME).trim();
            connection = "";
            try {
              connection = qmResponses[i].getStringParameterValue(CMQCFC.MQCACH_CONNECTION_NAME).trim();
            }
            catch (Exception e) {
              continue;
            }
            if (connection.equals("") || connection.indexOf("(") == -1 || connection.indexOf(")") == -1) {
              continue;
            }

            String[] tmp = connection.trim().split("\\(");

            if (tmp.length >= 2) {
              tmp[1] = tmp[1].substring(0,(tmp[1].length() - 1));
              v.addElement(name + "%" + tmp[0] + "%" + tmp[1] + "%" + qzConfig.defaultQMConnChannel);
            }
          }
        }

        agent.disconnect();
      }
    }
    catch (Exception ex) {

      if (agent != null) {
        try {
          agent.disconnect();
        }
        catch (Exception e) { /* ignore this */ }
      }

      errorMsg = ex.getMessage();

      qzMsg.debug(qzConfig.debug, className + "." + methodName + ": Caught exception: " + ex.getMessage(), ex);
    }
    finally {
      qzMsg.debug(qzConfig.debug, "<<[Out] "+className+"."+methodName);
    }

    return v;
  }

  /**
   * Clears all messages from a queue with the PCF clear-queue command through the PCFAgent
   * interface, which returns raw MQMessage responses. Returns false with errorMsg set when any
   * response carries a non-zero reason.
   */
  public boolean clearQueue(String qName) {

    String methodName = "clearQueue";

    qzMsg.debug(qzConfig.debug, "[In]>> "+className+"."+methodName);

    boolean result = true;

    PCFAgent agent = null;

    try { 
      if (isConnected) {

        agent = new PCFMessageAgent(host, portNumber(), channel);

        //***********************************************
        // clear the queue...
        //***********************************************
        PCFParameter parameters[] = new PCFParameter[1];
        parameters[0] = new MQCFST(CMQC.MQCA_Q_NAME, qName);
 
        MQMessage[] responses = agent.send(CMQCFC.MQCMD_CLEAR_Q, parameters);
        MQCFH cfh;
        String cfhErrors = "";

        for (int i=0; i < responses.length; i++) {
           // Each response begins with a PCF header whose reason field is 0 on success.
           cfh = new MQCFH(responses[i]);
           if (cfh.reason != 0) {
             // When the header has parameters, the exception text is read as a string from the
             // first parameter of the first response.
             if (cfh.parameterCount > 0) {
               throw new Exception(PCFParameter.nextParameter(responses[0]).getStringValue());
             }
             // Otherwise reasons accumulate, e.g. two failures with reasons r1 and r2 give "MQCFH
             // errors, r1, r2".
             cfhErrors += ", " + cfh.reason;
           }
        }
        
        if (!cfhErrors.equals("")) {
           throw new Exception("MQCFH errors" + cfhErrors);
        }

        agent.disconnect();
      }
    }
    catch (Exception ex) {

      if (agent != null) {
        try {
          agent.disconnect();
        }
        catch (Exception e) { /* ignore this */ }
      }

      errorMsg = ex.getMessage();
      result = false;

      qzMsg.debug(qzConfig.debug, className+"."+methodName+": Caught exception: "+ex.getMessage(), ex);
    }
    finally {
      qzMsg.debug(qzConfig.debug, "<<[Out] "+className+"."+methodName);
    }

    return result;
  }

  /**
   * Closes qm when it is open. Connection-level reasons mean the link is already gone, so they
   * count as success. Other failures return false with errorMsg set and leave isConnected
   * unchanged.
   */
  public boolean disconnect() {
    boolean result = true;
    
    try {
      if (qm != null && qm.isConnected()) {
        qm.disconnect();
      }
      isConnected = false;
    }
    catch (MQException ex) {
      if (ex.reasonCode == MQException.MQRC_CONNECTION_BROKEN ||
          ex.reasonCode == MQException.MQRC_Q_MGR_NOT_AVAILABLE ||
          ex.reasonCode == MQException.MQRC_Q_MGR_STOPPING) {
        isConnected = false;
      }
      else {
        errorMsg = ex.getMessage();
        result = false;
      }
    }
    catch (Exception ex) {
      errorMsg = ex.getMessage();
      result = false;
    }
    
    return result;
  }
  
}
