/*
 * Keeps the display state of one queue on a queue manager connection: its attributes, its
 * statistics, and a browsed list of messages with a count per message type. getMessages opens a
 * modal GetMsgsDialog whose ProcessThread browses the queue, or reads the files of a virtual queue
 * folder. The thread filters messages by regex and date, decodes each header chain into a
 * QZMessage, and fills messagesCache and typeCountCache before swapping them into messages and
 * typeCount. writeMessage and deleteMessage act on an MQQueue opened by the caller or on files in
 * the folder. The inhibit setters, findMessage, updateMsgAttributes and resetQStats open and close
 * their own handle through qm.qm or a PCF agent. Failures are mostly caught and reported through
 * return values, errorMsg and errorCode.
 */
package uk.obterel.qz;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.constants.CMQC;
import com.ibm.mq.constants.CMQCFC;
import com.ibm.mq.pcf.MQCFH;
import com.ibm.mq.pcf.MQCFST;
import com.ibm.mq.pcf.PCFAgent;
import com.ibm.mq.pcf.PCFMessageAgent;
import com.ibm.mq.pcf.PCFParameter;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Most state lives in public fields that these methods update in place, and the dialog's
 * background thread writes several of them while the caller waits.
 */
public class QZQueue {
	
	/*************************************************************************************************************/
	// Class variables...
	/*************************************************************************************************************/
 	public String					className = "QZQueue";
 	
 	/**
 	 * Set from the constructor's queueName; id starts out as the same string.
 	 */
 	public String					name;
 	public String					id;
 	/**
 	 * Filled by updateMsgAttributes with the trimmed queue description, unless a redirect entry
 	 * exists for this queue, and replaced with an HTML fragment when the connection is lost.
 	 */
 	public String					advice = "";
 	/**
 	 * Compared against "Local", "Alias", "Model", "Cluster" and "Remote" to choose open options
 	 * and which attributes can be read; the empty default matches none of these.
 	 */
 	public String					qType = "";
 	public String					qDef = "";
 	
 	/**
 	 * errorMsg and errorCode describe the last failure. The browse thread fills both, writeMessage
 	 * resets errorCode to 0 on entry and then stores an MQ reason code, and resetQStats sets
 	 * errorMsg.
 	 */
 	public String					errorMsg;
 	public int						errorCode = 0;
 	/**
 	 * The four counters from here down to qDepthHigh are overwritten by resetQStats from the
 	 * reset-statistics response.
 	 */
 	public int						timeSinceStatsReset = 0;
 	public	int						getMsgCount = 0;
 	public	int						putMsgCount = 0;
 	public	int						qDepthHigh = 0;
 	public	int						monGetCount;
 	public	int						monPutCount;
 	/**
 	 * Refreshed only for the Local type, because updateMsgAttributes returns for Model queues
 	 * before any inquiry.
 	 */
 	public	int						maxDepth;
 	/**
 	 * Both open counts are read only when qType is "Local".
 	 */
 	public  int						openInputCount = 0;
 	public  int						openOutputCount = 0;
 	public boolean					readInhibit = false;		// Sets the read inhibit flag on the queue
 	public boolean					writeInhibit = false;		// Sets the write inhibit flag on the queue
 	public boolean					inSandpit = false;
	public boolean					vQueue = false;				// This indicates this Queue is not a real MQ Queue, it is actually a virtual Queue
	public boolean					monitor = false;
	public boolean					hitMaxMsgs = false;			// Set to true if maximum number of msgs is reached
	/**
	 * Reset to true at the start of every getMessages call and cleared by the browse thread on
	 * failure, so it carries the outcome of the latest refresh back to the caller.
	 */
	public boolean					refreshResult = false;
 	
 	/**
 	 * Number of entries in the virtual queue folder when a refresh starts; it bounds the file
 	 * index used by the browse loop.
 	 */
 	public int						totalMsgCount = 0;
 	/**
 	 * The displayed count: the current depth from updateMsgAttributes, the file count for a
 	 * virtual queue, or the number of messages kept after a refresh.
 	 */
 	public int						msgCount = 0;
 	/**
 	 * The browse thread builds results in the cache fields and copies them into messages and
 	 * typeCount only when a refresh completes or is stopped. A cancelled or failed refresh
 	 * therefore leaves the previous list in place.
 	 */
 	public int						msgCountCache = 0;
 	public Vector					messages = new Vector();
 	public Vector					messagesCache = new Vector();
 	/**
 	 * Maps a message-type label string to a six-digit, zero-padded count string.
 	 */
 	public Hashtable				typeCount = new Hashtable();
  public Hashtable        typeCountCache = new Hashtable();
  
  /**
   * qm wraps the connection; its own qm field is the queue manager object used for accessQueue,
   * commit, backout and isConnected.
   */
  QZQueueManager	qm = null;
  MQQueue       	mqQueue = null;
  QZConfig      	qzConfig = null;
  QZMsg           qzMsg = null;
  QZXml           qzXml = null;
  /**
   * Lets the inner thread pass the enclosing queue to each QZMessage it creates, since this inside
   * ProcessThread refers to the thread.
   */
  QZQueue        thisQueue = this;
 
  /**
   * Only stores the collaborators and the name; nothing touches the queue manager until a method
   * is called.
   */
  public QZQueue(QZMsg msg, QZConfig config, QZXml xml, QZQueueManager queueManager, String queueName) {
    
  	this.name              = queueName;
  	this.id                = this.name;
  	this.qzConfig          = config;
    this.qzMsg             = msg;
  	this.qm                = queueManager;
    this.qzXml             = xml; 	
  	
  }
  
  
  
  /*************************************************************************************************************/
  // Queue get (refresh) messages method...
  /*************************************************************************************************************/
  // This method refreshes the messages for this Queue...
  public boolean getMessages(final JFrame frame, String searchStr, String startDateStr, String endDateStr, boolean spMsgTypes) throws Exception {
      
  	// searchStr, startDateStr and endDateStr must not be null, because the browse thread calls
  	// equals on them. An empty string switches that filter off, and spMsgTypes true sends type
  	// counts to qzConfig.spTypeCount instead of replacing the message list.
  	String methodName = "getMessages";
  	
    qzMsg.debug(qzConfig.debug, "[In]>> " + className + "." + methodName);
    
    try {
      
      this.refreshResult = true;
     
 	    // The dialog is modal and calls setVisible(true) in its own constructor, so this line
 	    // blocks until ProcessThread hides the dialog at the end of its run. Every result of the
 	    // refresh is already stored in the fields when it returns.
 	    GetMsgsDialog gmD = new GetMsgsDialog(frame, true, searchStr, startDateStr, endDateStr, spMsgTypes);
 	    
 	    gmD.dispose(); gmD = null;
 	      
 	    // The thread closes its browse handle in its own finally block; this repeat close ignores
 	    // any error.
 	    if (this.mqQueue != null)
 	    	try { this.mqQueue.close(); } catch (Exception e) {}
      
    } catch (Exception ex) {
      
      qzMsg.debug(qzConfig.debug, className + "." + methodName + ": Caught exception: " + ex.getMessage(), ex);
      
    } finally {
      
      qzMsg.debug(qzConfig.debug, "<<[Out] " + className + "." + methodName);
      
    }
    
    // Exceptions inside the thread never reach this method, so refreshResult, which the thread
    // clears on failure, is the only sign of success.
    return this.refreshResult;
      
  }
  
  
  
  /*************************************************************************************************************/
  // Queue Read Inhibit set method...
  /*************************************************************************************************************/
  // This method sets the queue read inhibit status for this queue instance...
  public boolean setReadInhibit(boolean inhibit) throws Exception {
      
  	String   methodName = "setReadInhibit";
  	
  	qzMsg.debug(qzConfig.debug, "[In]>> " + className + "." + methodName);
  
    MQQueue   queue = null;
    boolean   result = true;
    
    try {
      
      // MQOO_SET is needed for setInhibitGet, and FAIL_IF_QUIESCING makes the open fail rather
      // than wait while the queue manager is shutting down.
      int         openOptionsIPQ = CMQC.MQOO_SET | CMQC.MQOO_INQUIRE | CMQC.MQOO_FAIL_IF_QUIESCING;
      int         value;
      
      if (inhibit) {
      	
      	value = CMQC.MQQA_GET_INHIBITED;
      	
      } else {
      	
      	value = CMQC.MQQA_GET_ALLOWED;
      	
      }
      
      // The handle is opened and closed around this single change, so no handle is held between
      // calls.
      queue = this.qm.qm.accessQueue(this.name, openOptionsIPQ);
      queue.setInhibitGet(value);
      // The cached flag changes only after setInhibitGet succeeds. On any exception the flag keeps
      // its old value, no audit entry is written, and the method returns false.
      this.readInhibit = inhibit;
      queue.close();
      
      qzMsg.audit("Set read inhibit to \"" + inhibit + "\" for Queue " + this.name, this.qm, qzConfig);
      
    } catch (Exception ex) {
      
      try {
      
        // Close queue if it is open...
        if (queue != null)
          queue.close();
        
      } catch (Exception ex1) {}
      
      result = false;
        
      qzMsg.debug(qzConfig.debug, className + "." + methodName + ": Caught exception: " + ex.getMessage(), ex);
      
    } finally {
      
      qzMsg.debug(qzConfig.debug, "<<[Out] " + className + "." + methodName);
      
    }
    
    return result;
      
  }
  
  
  
  /*************************************************************************************************************/
  // Queue Write Inhibit set method...
  /*************************************************************************************************************/
  // This method sets the queue write inhibit status for this queue instance...
  public boolean setWriteInhibit(boolean inhibit) throws Exception {
      
  	String   methodName = "setWriteInhibit";
  	
  	qzMsg.debug(qzConfig.debug, "[In]>> " + className + "." + methodName);
  
    MQQueue   queue = null;
    boolean   result = true;
    
    try {
      
      // Same pattern as setReadInhibit, applied to the put-inhibit attribute.
      int         openOptionsIPQ = CMQC.MQOO_SET | CMQC.MQOO_INQUIRE | CMQC.MQOO_FAIL_IF_QUIESCING;
      int         value;
      
      if (inhibit) {
      	
      	value = CMQC.MQQA_PUT_INHIBITED;
      	
      } else {
      	
      	value = CMQC.MQQA_PUT_ALLOWED;
      	
      }
      
      queue = this.qm.qm.accessQueue(this.name, openOptionsIPQ);
      queue.setInhibitPut(value);
      // Updated only after the put attribute is accepted, so writeInhibit tracks the queue only
      // when the method returns true.
      this.writeInhibit = inhibit;
      queue.close();
      
      qzMsg.audit("Set write inhibit to \"" + inhibit + "\" for Queue " + this.name, this.qm, qzConfig);
      
    } catch (Exception ex) {
      
      try {
      
        // Close queue if it is open...
        if (queue != null)
          queue.close();
        
      } catch (Exception ex1) {}
      
      result = false;
        
      qzMsg.debug(qzConfig.debug, className + "." + methodName + ": Caught exception: " + ex.getMessage(), ex);
      
    } finally {
      
      qzMsg.debug(qzConfig.debug, "<<[Out] " + className + "." + methodName);
      
    }
    
    return result;
      
  }
  

  
  /*************************************************************************************************************/
  // Queue write message method...
  /*************************************************************************************************************/
  // This method writes a given qzMessage or mqMessage to this queue...
  public synchronized String writeMessage(MQQueue queue, QZMessage qzMessage, MQMessage mqMessage, byte[] msgId) {
      
  	// Synchronized so that concurrent writes through one QZQueue do not interleave their temporary
  	// changes to qzMessage's descriptor values. It returns "" on success and otherwise an error
  	// text, with errorCode holding the MQ reason code when there is one.
  	String            methodName = "writeMessage";
  	
  	qzMsg.debug(qzConfig.debug, "[In]>> " + className + "." + methodName);
    
    String result = "";
    
    errorCode = 0;
    
    try {
      
      MQPutMessageOptions   opts = new MQPutMessageOptions();
      
      // SET_ALL_CONTEXT makes the put keep the context fields taken from the message descriptor
      // instead of having the queue manager fill them. The caller's queue handle must have been
      // opened with a matching context option for this put to be accepted.
      opts.options = CMQC.MQPMO_NO_SYNCPOINT | CMQC.MQPMO_SET_ALL_CONTEXT | CMQC.MQPMO_FAIL_IF_QUIESCING;
      
      // Using a new Message Id?
      // Choose newly generated Msg Id if we have one, or choose old one if already selected or fallback to Message Id in message...
      
      GregorianCalendar   g = new GregorianCalendar(); g.setTime(new Date());
      
      GregorianCalendar   savedPutDate = null;
      byte[]              savedMsgId = null;
      
      // Id choice: an explicit msgId always wins. With msgNewMsgId on and no msgId, a fresh id is
      // generated. Otherwise the id comes from qzMessage, or from mqMessage when qzMessage is
      // null.
      if (qzConfig.msgNewMsgId == true && msgId == null)
      	msgId = QZUtil.getNewMsgId();
      else if (msgId == null && qzMessage != null)
      	msgId = qzMessage.msgId;
      else if (msgId == null && mqMessage != null)
      	msgId = mqMessage.messageId;
      
      // The original PutDate and MessageId are saved because the following steps overwrite them in
      // qzMessage's descriptor map. They are put back after the message is built, so the in-memory
      // message keeps its listed values.
      if (qzMessage != null) {
      
      	savedPutDate = (GregorianCalendar)qzMessage.mqmd.values.get("PutDate");
      	savedMsgId = qzMessage.msgId;

      }
      
      if (qzMessage != null) {
        
  		  MQMessage           msg = new MQMessage();
  		  
      	if (qzConfig.mqWriteCurrentDate)
      		qzMessage.mqmd.values.put("PutDate", g);
      	
      	qzMessage.mqmd.values.put("MessageId", msgId);

        // Each header's Version entry is set to the format name of the structure that follows it,
        // building the chain MQMD, then DLH, then XMIT, then RFH2, then body. The reader in
        // ProcessThread walks the same chain. For example, a message with only an RFH2 and a text
        // body gets MQHRF2 in the MQMD and MQSTR in the RFH2.
        if (qzMessage.dlh != null)
        	qzMessage.mqmd.values.put("Version", "MQDEAD  ");
        else if (qzMessage.xmit != null)
          qzMessage.mqmd.values.put("Version", "MQXMIT  ");
        else if (qzMessage.rfh2 != null)
          qzMessage.mqmd.values.put("Version", "MQHRF2  ");
  			else if (QZUtil.isString(qzMessage.body))
  				qzMessage.mqmd.values.put("Version", "MQSTR   ");
        else
          qzMessage.mqmd.values.put("Version", "        ");

        qzMessage.mqmd.addToMsg(msg);
        
    	  // The dead-letter header is written only when the descriptor's format, set just above,
    	  // says one follows.
    	  if (msg.format.equals("MQDEAD  ")) {

          if (qzMessage.xmit != null)
            qzMessage.dlh.values.put("Version", "MQXMIT  ");
          else if (qzMessage.rfh2 != null)
            qzMessage.dlh.values.put("Version", "MQHRF2  ");
	  			else if (QZUtil.isString(qzMessage.body))
	  				qzMessage.dlh.values.put("Version", "MQSTR   ");
          else
            qzMessage.dlh.values.put("Version", "        ");

          qzMessage.dlh.addToMsg(msg);
    		  
    	  }
        
        if (qzMessage.xmit != null) {

          if (qzMessage.rfh2 != null)
            qzMessage.xmit.values.put("Version", "MQHRF2  ");
	  			else if (QZUtil.isString(qzMessage.body))
	  				qzMessage.xmit.values.put("Version", "MQSTR   ");
          else
            qzMessage.xmit.values.put("Version", "        ");

          qzMessage.xmit.addToMsg(msg);
          
        }
        
        if (qzMessage.rfh2 != null) {
          
	  			if (QZUtil.isString(qzMessage.body))
	  				qzMessage.rfh2.values.put("Version", "MQSTR   ");
          else
            qzMessage.rfh2.values.put("Version", "        ");

          qzMessage.rfh2.addToMsg(msg);
          
        }
        
  			// The body bytes go last, after every header, matching the order in which the browse
  			// loop parses them.
  			msg.write(qzMessage.body);
      
        // A virtual queue stores each message as a file named with random UUID hex plus ".qz"
        // under ./Virtual Queues/<queue name>/. The folder must already exist, or the
        // FileOutputStream constructor throws and the outer catch reports the error.
        if (this.vQueue) {
        	
  	      UUID     uuid = UUID.randomUUID();
  	      String   s = Long.toHexString(uuid.getLeastSignificantBits()) + Long.toHexString(uuid.getMostSignificantBits()) + ".qz";
  	      s = "." + File.separator + "Virtual Queues" + File.separator + this.name + File.separator + s;        		
        
  	      FileOutputStream   ofs = new FileOutputStream(s);
  	        
  	      if (ofs != null) {
  	        
  	        try {
  	          
  	          // A QZMessage is stored as a properties file of prefixed header fields plus "body".
  	          // The browse loop recognizes this form because the file lacks the serialized
  	          // MQMessage root tag.
  	          Properties   msgExport = new Properties();         
  	          
  	          qzMessage.mqmd.addToProperties(msgExport);
  	          
  	          if (qzMessage.xmit != null)
  	            qzMessage.xmit.addToProperties(msgExport);
  	          if (qzMessage.dlh != null)
  	            qzMessage.dlh.addToProperties(msgExport);
  	          if (qzMessage.rfh2 != null)
  	            qzMessage.rfh2.addToProperties(msgExport);
  
  	          msgExport.put("body", qzMessage.bodyStr);
  	        
  	          msgExport.store(ofs, null);
  	            
              ofs.close();
                
  	        } catch (Throwable ex) {
              
              try { ofs.close(); } catch (Exception e) {}
              
              result = "Write to Virtual Queue failed! (" + ex.getMessage() + ")";
              
  	        } finally {
              
          		// Restored in finally so the saved values come back even when writing the file
          		// fails.
          		qzMessage.mqmd.values.put("PutDate", savedPutDate);
          		qzMessage.mqmd.values.put("MessageId", savedMsgId);
              
            }
            
  	      }
          
        } else {
         
      		// For a real queue the values are restored before the put; msg has already been
      		// serialized with the new date and id, so the put is unaffected.
      		qzMessage.mqmd.values.put("PutDate", savedPutDate);
      		qzMessage.mqmd.values.put("MessageId", savedMsgId);
          
  	      queue.put(msg, opts);
  	      
  	    }
  	    
        qzMsg.audit("Written message (id 0x" + qzMessage.msgIdStr + ") to Queue " + this.name, this.qm, qzConfig);
        
      } else {
        
      	// A raw MQMessage is modified in place: its messageId keeps the chosen id after this call.
      	mqMessage.messageId = msgId;
        
        if (this.vQueue) {
        	
  	      UUID     uuid = UUID.randomUUID();
  	      String   s = Long.toHexString(uuid.getLeastSignificantBits()) + Long.toHexString(uuid.getMostSignificantBits()) + ".qz";
  	      s = "." + File.separator + "Virtual Queues" + File.separator + this.name + File.separator + s;        		
        
  	      FileOutputStream   ofs = new FileOutputStream(s);
  	        
  	      if (ofs != null) {
  	        
  	        try {
  	          
  	      		// Raw messages are stored as XStream XML of the whole MQMessage object. The browse
  	      		// loop detects this form by the MQMessage root tag and reads it back through
  	      		// XStream.
  	      		XStream    xStream = new XStream(new DomDriver());
  	      		String     xmlStr = xStream.toXML(mqMessage);
  	        	
  	        	ofs.write(xmlStr.getBytes());
  	        	
  	        	ofs.close();
                
  	        } catch (Throwable ex) {
              
              try { ofs.close(); } catch (Exception e) {}
              
              result = "Write to Virtual Queue failed! (" + ex.getMessage() + ")";
              
  	        }
  	      }
  	      
        } else {
          
    	    queue.put(mqMessage, opts);
          
        }
  	        
        qzMsg.audit("Written message (id 0x" + QZUtil.toHexString(mqMessage.messageId) + ") to Queue " + this.name, this.qm, qzConfig);
        
      }
      
    } catch (Exception ex) {
      
      // On any exception a commit on the connection is attempted, and any failure of that commit
      // is ignored.
      try { if (qm.qm != null) qm.qm.commit(); } catch (Exception ex1) {};
      
      qzMsg.debug(qzConfig.debug, className + "." + methodName + ": Caught exception: " + ex.getMessage(), ex);
      
      result = ex.getMessage();
      
      // Only MQ failures set errorCode; any other exception leaves it at the 0 set on entry, while
      // result still carries the message text.
      if (ex instanceof MQException)
      	errorCode = ((MQException)ex).reasonCode;

    } finally {
      
      qzMsg.debug(qzConfig.debug, "<<[Out] " + className + "." + methodName);
      
    }
    
    return result;
      
  }
  

  
  /*************************************************************************************************************/
  // Message delete method...
  /*************************************************************************************************************/
  // This method deletes a single message in this queue given its ID...
  public synchronized String deleteMessage(MQQueue queue, QZMessage qzMessage) {
      
  	// Synchronized like writeMessage. It returns "" on success, including when the message is
  	// already gone, and otherwise an error text.
  	String          methodName = "deleteMessage";
  	
  	qzMsg.debug(qzConfig.debug, "[In]>> " + className + "." + methodName);
    
    String   result = "";
    
    try {
    	
    	if (!this.vQueue) {
    		    		
        MQGetMessageOptions   gmo;
        gmo = new MQGetMessageOptions();
        // A destructive get without syncpoint removes the message at once. MATCH_MSG_ID restricts
        // the get to the message whose id is placed in msg below.
        gmo.options = CMQC.MQGMO_NO_SYNCPOINT | CMQC.MQGMO_FAIL_IF_QUIESCING;
        gmo.matchOptions = CMQC.MQMO_MATCH_MSG_ID;
        
        MQMessage   msg = new MQMessage();
        
        // Use the stored old message id if there is one (it is cleared once used)...
        if (qzMessage.oldMsgId != null) {
          msg.messageId = qzMessage.oldMsgId;
          qzMessage.oldMsgId = null;
        } else {
          msg.messageId = qzMessage.msgId;
        }
        
        queue.get(msg, gmo);
      
        if (qzMessage.oldMsgIdStr != null) {
		      qzMsg.audit("Deleted message (id 0x" + qzMessage.oldMsgIdStr + ") from Queue " + this.name, this.qm, qzConfig);
      		qzMessage.oldMsgIdStr = null;
        } else {
		      qzMsg.audit("Deleted message (id 0x" + qzMessage.msgIdStr + ") from Queue " + this.name, this.qm, qzConfig);
        }
        
    	} else {
        // For a virtual queue, qzMessage.uuid holds the file name that the browse loop recorded,
        // so deleting that file removes the message.
        File file = new File("." + File.separator + "Virtual Queues" + File.separator + this.name + File.separator + qzMessage.uuid);
        
        if (!file.delete()) 
        	result = "Failed to delete message " + qzMessage.uuid + " from Virtual Queue!";
    	}
      
    } catch (Exception ex) {
    	
      // NO_MSG_AVAILABLE means no message with that id is on the queue, which is treated as a
      // successful delete. Every other failure is logged and its text returned.
      if (!(ex instanceof MQException) || ((MQException)ex).reasonCode != MQException.MQRC_NO_MSG_AVAILABLE) {
    	
	      qzMsg.debug(qzConfig.debug, className + "." + methodName + ": Caught exception: " + ex.getMessage(), ex);
	      
	      result = ex.getMessage();
        
      } else {
      	
      	result = "";
        
      }

    } finally {
      
      qzMsg.debug(qzConfig.debug, "<<[Out] " + className + "." + methodName);
      
    }
    
    return result;
      
  }

  
  /****************************************************************************************************************/
  // Find message method...
  /****************************************************************************************************************/
  // This method finds the presence of a given msg id in the Queue (Safe method)...
  public boolean findMessage(String msgIdStr) {
      
    // Returns true only if a message whose message id, or failing that whose correlation id,
    // equals the hex string is currently on the queue. Every failure, including a bad connection,
    // yields false.
    String          methodName = "findMessage";
    
    qzMsg.debug(qzConfig.debug, "[In]>> " + className + "." + methodName);    

    boolean                result = true;
    int                    openOptionsIPQ;
    MQQueue                queue = null;
    MQGetMessageOptions    gmo;
    
    try {
        
      gmo = new MQGetMessageOptions();
      
      openOptionsIPQ = CMQC.MQOO_INPUT_AS_Q_DEF | CMQC.MQOO_FAIL_IF_QUIESCING;
      
      queue = this.qm.qm.accessQueue(this.name, openOptionsIPQ);
      
      // The get is destructive but runs under syncpoint, and the backout after the close returns
      // the message to the queue, so the lookup leaves the queue content as it was.
      gmo.options = CMQC.MQGMO_SYNCPOINT | CMQC.MQGMO_FAIL_IF_QUIESCING;
      gmo.matchOptions = CMQC.MQMO_MATCH_MSG_ID;
      
      MQMessage   msg = new MQMessage();
      
      // msgIdStr is hex text turned back into bytes by QZUtil.toByteArray, the counterpart of the
      // toHexString form used in the message list.
      msg.messageId = QZUtil.toByteArray(msgIdStr);
      
      try {
      
        queue.get(msg, gmo);
        
      } catch(MQException ex) {
        
        if (ex.reasonCode != MQException.MQRC_NO_MSG_AVAILABLE)
          throw ex;          
          
        gmo.matchOptions = CMQC.MQMO_MATCH_CORREL_ID;
      
        msg = new MQMessage();
        
        msg.correlationId = QZUtil.toByteArray(msgIdStr);
        
	      queue.get(msg, gmo);
	      
      }

      queue.close();

      this.qm.qm.backout();
      
    } catch (MQException e) {
      
      try {
        
      	if (queue != null)
      		queue.close();
      	
      } catch(Exception ex) {};
      
      // Not finding the message is the normal false case and is not logged as an error.
      if (e.reasonCode != MQException.MQRC_NO_MSG_AVAILABLE) {
          
        qzMsg.debug(qzConfig.debug, className + "." + methodName + ": Caught exception: " + e.getMessage(), e);
        
        qzMsg.log("findMessageError",1);
        
      }
      
      result = false;
      
    } catch (Exception ex) {
      
      try {
        
      	if (queue != null)
      		queue.close();
      	
      } catch(Exception ex1) {};
      
      qzMsg.debug(qzConfig.debug, className + "." + methodName + ": Caught exception: " + ex.getMessage(), ex);
      
      qzMsg.log("findMessageError",1);
      
      result = false;

    } finally {
      
      qzMsg.debug(qzConfig.debug, "<<[Out] " + className + "." + methodName);
      
    }
    
    return result;
      
  }
  
  
  
  /*************************************************************************************************************/
  // Queue attributes update method...
  /*************************************************************************************************************/
  // This method updates the queues attributes from the queue manager...
  public boolean updateMsgAttributes(boolean showMsg) {
      
    int                    openOptionsIPQ;
    MQQueue                queue = null;
    boolean                result = true;
    
    // Cluster and Remote queues are opened for inquiry only; every other type is also opened with
    // MQOO_SET.
    if (this.qType.equals("Cluster") || this.qType.equals("Remote"))
      openOptionsIPQ = CMQC.MQOO_INQUIRE | CMQC.MQOO_FAIL_IF_QUIESCING;
    else
      openOptionsIPQ = CMQC.MQOO_SET | CMQC.MQOO_INQUIRE | CMQC.MQOO_FAIL_IF_QUIESCING;
    
    try {
      
      // Model queues are never opened here, so the method returns true with every attribute
      // unchanged.
      if (this.qType.equals("Model")) {
        
        // Since this queue is a model queue, it is not possible to interrogate the queue...
      	
        // So, we'll just quit here...
        return result;
        
      } else {
        
      	if (!this.vQueue) {
      		
        	queue = this.qm.qm.accessQueue(this.name, openOptionsIPQ);
        	
          // The key joins the queue manager id and the queue name with "%". When a redirect entry
          // exists, advice keeps its current text instead of the queue description.
          if (!qzConfig.qRedirect.containsKey(this.qm.id + "%" + this.name))
            this.advice = queue.getDescription().trim();
          
          if (this.qType.equals("Local")) {
            this.msgCount = queue.getCurrentDepth();
            this.openInputCount = queue.getOpenInputCount();
            this.openOutputCount = queue.getOpenOutputCount();
          }
          
          if (this.qType.equals("Local") || this.qType.equals("Model"))
            this.maxDepth = queue.getMaximumDepth();
          
            // Read-inhibit is inquired only for Local, Alias and Model types, while write-inhibit
            // below is inquired for every opened queue. Any nonzero inhibit value is treated as
            // inhibited.
            if (this.qType.equals("Local") || this.qType.equals("Alias") || this.qType.equals("Model")) {
              if (queue.getInhibitGet() != 0)
              this.readInhibit = true;
            else
              this.readInhibit = false;
          }
          
          if (queue.getInhibitPut() != 0)
            this.writeInhibit = true;
          else
            this.writeInhibit = false;
          
          queue.close();
          
      	} else {
        	// This is a virtual Queue...
          
        	File    file = new File("." + File.separator + "Virtual Queues" + File.separator + this.name);
          // The virtual message count is the number of entries in the queue's folder. If the
          // folder is missing, list() returns null, the generic catch below swallows the
          // exception, msgCount stays unchanged, and the method still returns true.
          String[]	fileNames = file.list();
        	
        	this.msgCount = fileNames.length;
      		      		      	
      	}
          
      }
      
    } catch (MQException ex) {
      
      try { if (queue != null) queue.close(); } catch (Exception ex1) {};
      
      // Connection-level failures are the only MQ errors acted on here; any other reason code is
      // ignored and the method still returns true.
      if (ex.reasonCode == MQException.MQRC_CONNECTION_BROKEN ||
        ex.reasonCode == MQException.MQRC_Q_MGR_NOT_AVAILABLE ||
        ex.reasonCode == MQException.MQRC_Q_MGR_STOPPING ||
        this.qm.qm == null ||
        !this.qm.qm.isConnected()) {
      
        // With alwaysReconnect set, one reconnect is attempted. A connection object after it means
        // the failure is not reported, even though the attributes were not refreshed.
        if (qzConfig.alwaysReconnect) {
          this.qm.isConnected = false;
          this.qm.connect(null);
          if (this.qm.qm != null)
            showMsg = false;
        }
        
        if (showMsg) {
          this.qzMsg.log("qmLostConnectionError", this.qm.name, 1);
          // The fragment opens with a closing font tag because the caller places advice inside
          // existing HTML markup; result false signals the lost connection.
          this.advice = "</font><font color=red>" + "Connection to Queue Manager lost!";
          result = false;
        }
        
      }
      
    } catch (Exception ex) {
      
      try { if (queue != null) queue.close(); } catch (Exception ex1) {};
      
    }
    
    return result;
      
  }
  
  
  
  /*************************************************************************************************************/
  // Queue statistics reset method...
  /*************************************************************************************************************/
  // This method resets the statistics for this queue from the queue manager...
  public boolean resetQStats() {
      
  	// Sends a reset-statistics PCF command for this queue through a new agent and copies the
  	// returned counters into the fields. Because the command also zeroes the counters on the queue
  	// manager, each call reports activity since the previous reset or since the counters were last
  	// cleared.
  	String          methodName = "resetQStats";
  	
  	qzMsg.debug(qzConfig.debug, "[In]>> " + className + "." + methodName);
   
    PCFAgent           agent = null;
    boolean            result = true;
    
    try {
      
      // Create the PCF parameters that name the queue whose
      // statistics are to be reset...
      PCFParameter[] p = {
        new MQCFST(CMQC.MQCA_Q_NAME, this.name)
      };
      PCFParameter     p1 = null;
  
      // Create a PCF agent to communicate with the queue manager...
      agent = new PCFMessageAgent(this.qm.host, this.qm.portNumber(), this.qm.channel);
      
      MQMessage[] responses = agent.send(CMQCFC.MQCMD_RESET_Q_STATS, p);
      
      // Only the first response message is read. Its header gives the completion reason and the
      // number of parameters that follow it.
      MQCFH cfh = new MQCFH(responses[0]);
      
      if (cfh.reason == 0) {
          
        // Each parameter is read in turn from the same response, and the ones recognized are
        // converted through their string form to int. Parameters with any other id are skipped.
        for (int j = 0; j < cfh.parameterCount; j++) {
        
          p1 = PCFParameter.nextParameter(responses[0]);
          
          // Store the statistic returned in this response parameter...
          
          int parm = p1.getParameter();
          
          if (parm == CMQC.MQIA_TIME_SINCE_RESET)
            this.timeSinceStatsReset = new Integer(p1.getValue() + "").intValue();
      
          if (parm == CMQC.MQIA_MSG_ENQ_COUNT)
            this.putMsgCount = new Integer(p1.getValue() + "").intValue();
      
          if (parm == CMQC.MQIA_MSG_DEQ_COUNT)
            this.getMsgCount = new Integer(p1.getValue() + "").intValue();
      
          if (parm == CMQC.MQIA_HIGH_Q_DEPTH)
            this.qDepthHigh = new Integer(p1.getValue() + "").intValue();
      
        }
  
      } else {
          
        // On a nonzero reason, the first parameter's value becomes the exception text if the
        // response carries any parameters. Otherwise the text is built from the reason, for
        // example reason 42 with no parameters gives "MQCFH errors, 42".
        String cfhErrors = "";
            
        if (cfh.parameterCount > 0) {
          p1 = PCFParameter.nextParameter(responses[0]);
          throw new Exception(p1.getValue() + "");
        }
        else
            cfhErrors += ", " + cfh.reason;
            
        if (!cfhErrors.equals(""))
            throw new Exception("MQCFH errors" + cfhErrors);
            
      }
      
      agent.disconnect();
      
    } catch (Exception ex) {
        
      if (agent != null)
        try { agent.disconnect(); } catch (Exception ex1) {};
        
      // A failure leaves the four counters at their previous values, stores the text in errorMsg,
      // logs it, and returns false.
      this.errorMsg = ex.getMessage();
      
      result = false;
      
      this.qzMsg.log("generalException", this.errorMsg, 1);
        
      qzMsg.debug(qzConfig.debug, className + "." + methodName + ": Caught exception: " + ex.getMessage(), ex);
      
    } finally {
      
      qzMsg.debug(qzConfig.debug, "<<[Out] " + className + "." + methodName);
      
    }
    
    return result;
      
  }

  
  
  /**
   * Modal progress dialog that owns the background ProcessThread. Its cancelled and stopped flags
   * let the user end a refresh, and the thread hides the dialog when it finishes, which releases
   * the caller of getMessages.
   */
  public class GetMsgsDialog extends JDialog implements ActionListener, WindowListener {
    
    static final long         serialVersionUID = 1L;
    private static final String className = "GetMsgsDialog";
    
    private JProgressBar pmBar = new JProgressBar();
    JButton         cancel = null;
    JButton         stop = null;
    
    /**
     * cancelled throws away everything read in this refresh, while stopped ends the scan but keeps
     * the messages read so far. The thread polls both flags.
     */
    public boolean              cancelled = false;
    public boolean              stopped = false;
    /**
     * Counts every message or file the loop has consumed, including ones that fail the filters or
     * cannot be read. For a virtual queue it is also the index of the next file to read.
     */
    public int                  searchedMsgs = 0;
  
    private String msgStr = "";
    private JLabel l;
    private JLabel sl;
  
    private String  searchStr = "";
    private String  startDateStr = "";
    private String  endDateStr = "";
    private boolean spMsgTypes = false;
  
    /**
     * Volatile because the event thread reads it in the wait loops while the constructor assigns
     * it.
     */
    private volatile ProcessThread    pt = null;
    
    
  
    public GetMsgsDialog(JFrame frame, boolean modal, String searchStr, String startDateStr, String endDateStr, boolean spMsgTypes) {
      
      super(frame, modal);
       
      String mthodName = "constructor";
      
      try {
      
        addWindowListener(this);
        
        this.searchStr = searchStr;
        this.startDateStr = startDateStr;
        this.endDateStr = endDateStr;
        this.spMsgTypes = spMsgTypes;
        
        // queueShark selects a continuous watch mode: the label and title change, and a scanning
        // text replaces the progress bar.
        if (qzConfig.queueShark == false)
          msgStr = "<html>Refreshing messages from Queue <font color=blue>" + name + "</font>";
        else
          msgStr = "<html>Sharking Queue <font color=blue>" + name + "</font>";
          
        JPanel    p = new JPanel(new BorderLayout());
        
        l = new JLabel(msgStr + "<br>...");
        l.setFont(QZConfig.mediumFont);
        l.setIconTextGap(5);
        l.setIcon(QZMain.infoIcon);
        
        pmBar.setMinimum(0);
        pmBar.setBorderPainted(true);
        pmBar.setStringPainted(true);
        pmBar.setValue(0);
        
        stop = new JButton("Stop");
        cancel = new JButton("Cancel");
        stop.addActionListener(this);
        cancel.addActionListener(this);
  
        p.add(l, BorderLayout.NORTH);

        sl = new JLabel("<html><font color=blue>[Scanning for messages... </font><font size=2>" + "___________________________________________________");
        sl.setFont(QZConfig.mediumFont);
        
        if (qzConfig.queueShark == false)
          p.add(pmBar, BorderLayout.CENTER);
        else
          p.add(sl, BorderLayout.CENTER);
      
        JPanel pTmp = new JPanel(new GridLayout(1,2));
        pTmp.add(stop);
        pTmp.add(cancel);
        p.add(pTmp, BorderLayout.SOUTH);
        
        // The three size calls fix the bar's height at 12 pixels; its width comes from getWidth.
        pmBar.setPreferredSize(new Dimension(pmBar.getWidth(),12));
        pmBar.setMinimumSize(new Dimension(pmBar.getWidth(),12));
        pmBar.setMaximumSize(new Dimension(pmBar.getWidth(),12));      
      
        this.getContentPane().add(p);
        
        if (qzConfig.queueShark == false)
          this.setTitle("Refreshing messages...");
        else
          this.setTitle("Sharking Queue...");
        
        pack();
        setLocationRelativeTo(frame);
        setResizable(false);
        
        // The thread must be started before setVisible(true), because on a modal dialog that call
        // blocks until the thread's final setVisible(false).
        pt = new ProcessThread();
        pt.start();
        
        setVisible(true);
        
      }catch(Exception ex) {
        
        qzMsg.debug(qzConfig.debug, "GetMsgsDialog." + mthodName + ": Caught exception: " + ex.getMessage(), ex);
        
      }
      
    }
  
    
    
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
  
    /**
     * Closing the window counts as a cancel unless Stop was already pressed. The event thread then
     * polls every 100 ms until the worker thread has ended.
     */
    public void windowClosing(WindowEvent e) {
      
      if (stopped == false)
        cancelled = true;
      
      while (pt.isAlive())
        try { Thread.sleep(100); } catch (Exception ex) {};
      
    }
  
    public void windowClosed(WindowEvent e) {
      
      if (stopped == false)
        cancelled = true;
      
      while (pt.isAlive())
        try { Thread.sleep(100); } catch (Exception ex) {};
      
    }
  
    /**
     * Cancel discards this refresh and Stop keeps its partial list. Both block the event thread
     * until the worker thread ends, and then hide the dialog.
     */
    public void actionPerformed(ActionEvent e) {
      
      if(cancel == e.getSource()) {
        
        cancelled = true;
        
        while (pt.isAlive())
          try { Thread.sleep(100); } catch (Exception ex) {};
      
        this.setVisible(false);
      
      }
        
      if (stop == e.getSource()) {
        
        stopped = true;
        
        while (pt.isAlive())
          try { Thread.sleep(100); } catch (Exception ex) {};
        
        this.setVisible(false);
        
        return;
      
      }
        
    }
  
  
  
    /**
     * Runs the whole refresh off the event thread. The steps are: open a browse handle, loop over
     * messages or files, filter, decode headers, accumulate into the caches, swap the caches into
     * the visible fields, close everything, and finally hide the dialog.
     */
    class ProcessThread extends Thread {
      
      public void run() {
        
        String mthodName = "run";
        
        File    files[] = null;
        String  dQName = "";
        // Hex message ids already listed during this shark session; used to skip messages seen
        // again after the browse restarts from the start.
        Vector  mIdList = new Vector();
        
        try { Thread.sleep(200); } catch (Exception ex) {};
        
        try {
          
          // A handle left over from an earlier refresh is closed before a new one is opened.
          if (mqQueue != null) {
            
            try { mqQueue.close(); } catch (Exception ex) {}
            
          }
          
          errorMsg = "";
          errorCode = 0;
          
          // Without a connection nothing is browsed. errorMsg is set and refreshResult becomes
          // false, so getMessages reports failure.
          if (qm.isConnected) {
            
            // Purge the Cache...
            if (spMsgTypes == false) {
              // In sandpit counting mode the caches are kept, because that mode only adds to
              // qzConfig.spTypeCount and never swaps the caches in.
              messagesCache.clear();
              messagesCache = new Vector();
            }
              
            hitMaxMsgs = false;
              
            // BROWSE leaves the messages on the queue, and INQUIRE allows the depth query used for
            // the progress bar maximum.
            int         openOptionsIPQ = CMQC.MQOO_BROWSE | CMQC.MQOO_INQUIRE | CMQC.MQOO_FAIL_IF_QUIESCING;
                    
            try {
              
	            if (!vQueue) {
	            	
		            // A model queue cannot be browsed directly. Opening it creates a dynamic queue
		            // with this unique name, and the finally block deletes that queue again.
		            dQName = "QZ." + QZUtil.getUuidStr();                
	            	
	            	if (qType.equals("Model")) {
		              mqQueue = qm.qm.accessQueue(name, openOptionsIPQ, null, dQName, null);
	            	} else {
		              mqQueue = qm.qm.accessQueue(name, openOptionsIPQ);
	            	}
	            	
	            }
            
            } catch (MQException ex) {
              
              // On a lost connection, one reconnect is attempted and the open is retried once. If
              // the reconnect produces no connection, the original exception propagates to the
              // outer catch.
              if (ex.reasonCode == MQException.MQRC_CONNECTION_BROKEN ||
                  ex.reasonCode == MQException.MQRC_Q_MGR_NOT_AVAILABLE ||
                  ex.reasonCode == MQException.MQRC_Q_MGR_STOPPING ||
                  qm.qm == null || !qm.qm.isConnected()) {
                
                qm.isConnected = false;
                
                qm.connect(null);
                
                if (qm.qm == null)
                  throw ex;
                
                if (qType.equals("Model"))
    	            mqQueue = qm.qm.accessQueue(name, openOptionsIPQ, null, dQName, null);
    	          else
		            mqQueue = qm.qm.accessQueue(name, openOptionsIPQ);
                
              } else {
                
                throw ex;
                
              }
              
            }
            
            MQGetMessageOptions gmo = new MQGetMessageOptions();
            
            // Normal mode browses without waiting, so an empty queue or the end of the queue ends
            // the loop through NO_MSG_AVAILABLE. Shark mode waits up to 2 seconds for each
            // message.
            if (qzConfig.queueShark == false)
              gmo.options = CMQC.MQGMO_NO_SYNCPOINT | CMQC.MQGMO_BROWSE_FIRST | CMQC.MQGMO_FAIL_IF_QUIESCING;
            else {
              gmo.options = CMQC.MQGMO_WAIT | CMQC.MQGMO_NO_SYNCPOINT | CMQC.MQGMO_BROWSE_FIRST | CMQC.MQGMO_FAIL_IF_QUIESCING;
              gmo.waitInterval = 2000;                                    // Wait for 2 seconds
            }
  
            try {
              
              // d1 formats the timestamp shown for each message. d2 parses the start and end
              // filter strings in the form yyyy-MM-dd HH:mm:ss, and non-lenient parsing makes
              // invalid text throw and fail the refresh.
              SimpleDateFormat d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
              SimpleDateFormat d2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
              
              d1.setLenient(false);
              d2.setLenient(false);
              
              File  fi = null;
              
              if (spMsgTypes == false) {
                
                typeCountCache.clear();
                typeCountCache = new Hashtable();
                msgCountCache = 0;
                
              }  
              
        		  // For a virtual queue the file count, and for a real queue the current depth,
        		  // sets the progress bar maximum.
        		  if (vQueue) {
	        		  
	        		  fi = new File("." + File.separator + "Virtual Queues" + File.separator + name);
	        		  
	              files = fi.listFiles();
	              
	              totalMsgCount = files.length;	
	              
	              pmBar.setMaximum(totalMsgCount);
	        		  
        		  } else {
	        		  
	              pmBar.setMaximum(mqQueue.getCurrentDepth());
        		  }
              
              Pattern   pattern = null;
              
              // The search text is a regular expression compiled in MULTILINE mode; an invalid
              // expression throws here and ends the refresh with an error.
              if (searchStr.equals("") == false)
                pattern = Pattern.compile(searchStr, Pattern.MULTILINE);
              
              QZMessage m = null;
              
              MQMessage   mqMsg = null;
              
							// Never set to false, so the cursor option chosen after each message
							// depends only on queueShark.
							boolean   firstTimeSwitch = true;
              
              while(true) {
                	
                // Each candidate message is named after the current cache count, so kept messages
                // get the sequence numbers 0, 1, 2 and so on.
                m = new QZMessage(qzMsg, qzConfig, "" + msgCountCache, thisQueue, qm);
                
                mqMsg = null;

                if (!vQueue) {
                	
	                mqMsg = new MQMessage();

	                if (qzConfig.queueShark == false) {
	                  
	                  mqQueue.get(mqMsg, gmo);
	                	
	                } else {
                    
                    try {
                      
                      mqQueue.get(mqMsg, gmo);
                      
                    } catch (Exception ex) {
                      
                      // In shark mode a timeout with no message is not the end of the loop. Unless
                      // the user cancelled or stopped, the browse restarts from the first message
                      // and waits again, which is why duplicates are filtered with mIdList.
                      if (((MQException)ex).reasonCode != MQException.MQRC_NO_MSG_AVAILABLE)
	                        throw new Exception(ex);
                      
                      if (cancelled || stopped) {
                        // Drop out of queue get GetMsgsMessages loop...
                        break;
                      } else {
                        gmo.options = CMQC.MQGMO_WAIT | CMQC.MQGMO_NO_SYNCPOINT | CMQC.MQGMO_BROWSE_FIRST | CMQC.MQGMO_FAIL_IF_QUIESCING;
                        continue;
                      }
                      
	                  }
	                  
	                }
              
                } else {
                	
  	  			      // Virtual queues have no NO_MSG_AVAILABLE signal, so the loop ends when the
  	  			      // file index reaches the count taken at the start.
  	  			      if (totalMsgCount == 0 || searchedMsgs >= totalMsgCount) 
                    // "break" out of loop if no files found or we've processed all the files...
  		  	        break;
  	                    	
  	              byte[]   b = new byte[(int)files[searchedMsgs].length()];
  	            
  	              FileInputStream   ifs = new FileInputStream(files[searchedMsgs]);
  	                
  	              if (ifs != null) {
  	                    
  	                  int readLen = ifs.read(b);
  	                	
  	                	ifs.close();
  	                	
  	                	String      xmlStr = new String(b);
  	                	
  	                	xmlStr = xmlStr.substring(0, readLen);
  	                  
  	                	// Files containing the serialized MQMessage root tag came from a raw
  	                	// MQMessage write; all other files are read as properties files.
  	                	if (xmlStr.indexOf("<com.ibm.mq.MQMessage>") >= 0) {

    	                	try {
    	                		
    	  		      				// Deserialization is limited to XStream's default permissions
    	  		      				// plus types under com.ibm.mq and the byte buffer an MQMessage
    	  		      				// holds; any other type in the file throws and the file is
    	  		      				// skipped as unreadable.
    	  		      				XStream    xStream = new XStream();
    	  		      				// Deserialisation is limited to the default XStream
    	  		      				// permissions plus types under com.ibm.mq and the byte
    	  		      				// buffer an MQMessage holds.
    	  		      				XStream.setupDefaultSecurity(xStream);
    	  		      				xStream.allowTypesByWildcard(new String[] { "com.ibm.mq.**", "java.nio.HeapByteBuffer" });
    	  	                
    	  	              mqMsg = new MQMessage();
    	  	                
    	  	              mqMsg = (MQMessage)xStream.fromXML(xmlStr);
    	  	              
    	  	              // The file name is kept as the message uuid so that deleteMessage can
    	  	              // remove the same file.
    	  	              m.uuid = files[searchedMsgs].getName();

    	  	              mqMsg.seek(0);
    	                		
    	                	} catch(Throwable ex) {
        	                  // A file that fails to load still advances the index here, because
        	                  // the continue skips the normal increment further down; the file
        	                  // name is written to the log.
        	                  searchedMsgs++;
    	                		qzMsg.debug(qzConfig.debug, "GetMsgsDialog." + mthodName + ": Caught exception: " + ex.getMessage(), (Exception)ex);
    	                		qzMsg.log("vQueueReadError", files[searchedMsgs - 1].getName(), qzConfig.log);
    	                		continue;
    	                	}
    	                	
  	                	} else {
  	                		
    	                	ifs = new FileInputStream(files[searchedMsgs]);

    	                	// A properties file is rebuilt into a QZMessage. Each optional header
    	                	// is restored only if its first exported field is present, and the
    	                	// result is converted to an MQMessage so that the rest of the loop
    	                	// treats both file forms alike.
    	                	Properties msgImport = new Properties();
    	      
    	      			      msgImport.load(ifs);
    	      			        
    	      			      ifs.close();

    	      			      try {
    	      			      	
	        	      				QZMQMDHeader    mqmd = new QZMQMDHeader(qzMsg, qzConfig, null);
	        	      				QZRFH2Header    rfh2 = new QZRFH2Header(qzMsg, qzConfig, null);
	        	      				QZDLHHeader     dlh = new QZDLHHeader(qzMsg, qzConfig, null);
	        	      				QZXMITHeader    xmit = new QZXMITHeader(qzMsg, qzConfig, null);
	    
	        	      				mqmd.setFromProperties(msgImport);
    
			                  // Collect and set the message id...
			  			          m.msgId = (byte[])mqmd.values.get("MessageId");
    
			                  m.mqmd = mqmd;
    
			        	      	// We have a RFH2 header!
			        	      	if (msgImport.getProperty("rfh2_StrucId") != null) {
			        	      	  rfh2.setFromProperties(msgImport);
					                  m.rfh2 = rfh2;
			        	      	}
			        	      	
			        	      	if (msgImport.getProperty("dlh" + "_" + QZDLHHeader.exportFieldNames[0]) != null) {
			        	      	  dlh.setFromProperties(msgImport);
					                  m.dlh = dlh;
			        	      	}
			        	      	
			        	      	if (msgImport.getProperty("xmit" + "_" + QZXMITHeader.exportFieldNames[0]) != null) {
			        	      	  xmit.setFromProperties(msgImport);
					                  m.xmit = xmit;
			        	      	}

  			  			          // Collect the data/body...
  			  			          m.body = msgImport.getProperty("body").getBytes();
  			  			          
  		  			            m.uuid = files[searchedMsgs].getName();
  		  			            
  		  			            // Now convert to mqmsg...
  		  			            mqMsg = QZUtil.qzMsg2mqMsg(m);
  		  			            mqMsg.seek(0);

  		  			          } catch(Throwable ex) {
    	  	                  searchedMsgs++;
              	                		qzMsg.debug(qzConfig.debug, "GetMsgsDialog." + mthodName + ": Caught exception: " + ex.getMessage(), (Exception)ex);
              	                		qzMsg.log("vQueueReadError", files[searchedMsgs - 1].getName(), qzConfig.log);
              	                		continue;
  	                			}
  		  			            
  	                	}
  	                	
  	                }
                
                }
                        
                // Counted before any filter, so the progress bar and the virtual file index
                // advance even for messages that are skipped below.
                searchedMsgs++;
                
                if (qzConfig.queueShark == false)
                  pmBar.setValue(searchedMsgs);
                
                if (cancelled || stopped) {
                  // Drop out of queue get GetMsgsMessages loop...
                  break;
                }
                
                // The cursor option must switch to BROWSE_NEXT before any of the filters' continue
                // statements run; otherwise a skipped message would be browsed again from the
                // first message. Normal mode keeps no wait, shark mode keeps waiting.
                if (firstTimeSwitch && qzConfig.queueShark == false)
                	gmo.options = CMQC.MQGMO_NO_SYNCPOINT | CMQC.MQGMO_BROWSE_NEXT | CMQC.MQGMO_FAIL_IF_QUIESCING;
                else
                	gmo.options = CMQC.MQGMO_WAIT | CMQC.MQGMO_NO_SYNCPOINT | CMQC.MQGMO_BROWSE_NEXT | CMQC.MQGMO_FAIL_IF_QUIESCING;
  
                // This handles the condition whereby there are two or more messages with the same ID's in the Q
                // ... and we keep getting the same message returned!
                if (qzConfig.queueShark == true) {
                  
                  // In shark mode a message whose hex id was already listed is skipped, so
                  // messages that share an id after the first are never listed.
                  if (mIdList.contains(QZUtil.toHexString(mqMsg.messageId)))
                    continue;
                  
                  mIdList.add(QZUtil.toHexString(mqMsg.messageId));
                  
                }
                
                Date    md = null;
                
                // A message without a put time is dated now, so it always passes a start date in
                // the past.
                if (mqMsg.putDateTime == null)
                  md = new Date();
                else
                  md = mqMsg.putDateTime.getTime();
                
                // The end date is checked only when a start date is given. A message put exactly
                // at either bound is kept, because only before and after are rejected.
                if (startDateStr.equals("") == false) {
  
                  Date     sd = d2.parse(startDateStr);
            
                  if (md.before(sd))
                    continue;
                    
                  if (endDateStr.equals("") == false) {
          
                    Date     ed = d2.parse(endDateStr);
              
                    if (md.after(ed))
                      continue;
        
                  }
      
                }
                
                // The message is kept if the pattern matches anywhere in the body text, the hex
                // message id, the hex correlation id or the message properties XML. replaceFirst
                // returning an unchanged string is used as the test for no match.
                if (searchStr.equals("") == false) {
                  
                  byte[]   b = new byte[mqMsg.getMessageLength()];
                  
                  // readFully consumes the message from its current position, which is why the
                  // read position is reset to the start before the headers are parsed.
                  mqMsg.readFully(b);
                  
                  String   mStr = new String(b);
                  String   mIdStr = QZUtil.toHexString(mqMsg.messageId);
                  String   cIdStr = QZUtil.toHexString(mqMsg.correlationId);
                  
                  QZMQMDHeader tmpMqmd = new QZMQMDHeader(qzMsg, qzConfig, mqMsg);
                  
                  String mpStr = tmpMqmd.mpXmlStr;
                  
                  Matcher   matcher = pattern.matcher(mStr);
                  Matcher   matcher1 = pattern.matcher(mIdStr);
                  Matcher   matcher2 = pattern.matcher(cIdStr);
                  Matcher   matcher3 = pattern.matcher(mpStr);
                  
                  if (matcher.replaceFirst("_qz_").equals(mStr) &&
                      matcher1.replaceFirst("_qz_").equals(mIdStr) && 
                      matcher2.replaceFirst("_qz_").equals(cIdStr) &&
                      matcher3.replaceFirst("_qz_").equals(mpStr)) {
                    m = null;
                    continue;
                  }  
                  
                }
                
 							  mqMsg.seek(0);     		

 						    QZMQMDHeader   mqmd = new QZMQMDHeader(qzMsg, qzConfig, mqMsg);                    
	    					QZRFH2Header   rfh2 = null;    
	    					QZDLHHeader     dlh = null;
	              QZXMITHeader   xmit = null;
                
							// The MQMD's Version entry names the next structure. Each parsed
							// header supplies the next name until the body format MQSTR or a blank
							// name ends the chain.
							String         nextVersion = (String)mqmd.values.get("Version");
        	
							while (nextVersion != null && !nextVersion.equals("")) {
								
								// Only the first RFH2 is parsed; a second one falls through to the
								// unsupported branch and ends the chain, leaving its bytes as part
								// of the body.
								if (nextVersion.equals("MQHRF2  ") && rfh2 == null) {
	     						rfh2 = new QZRFH2Header(qzMsg, qzConfig, mqMsg);
	     						
	    						nextVersion = (String)rfh2.values.get("Version");
	    						
	    						m.rfh2NextVersion = nextVersion;
	    						m.rfh2Encoding = rfh2.values.get("Encoding") + "";
	    						m.rfh2CharacterSet = rfh2.values.get("CharacterSet") + "";
	    						
	   				 			// The encoding of each parsed header is copied to the message so
	   				 			// that the next structure is read with the encoding that header
	   				 			// declares.
	   				 			mqMsg.encoding = (Integer)rfh2.values.get("Encoding");
	     				
		     				} else if (nextVersion.equals("MQDEAD  ")) {
		     							     					
		  						// A second dead-letter header is flagged on the message, and the
		  						// later header replaces the earlier one.
		  						if (dlh != null)
                  m.dupDlh = true;
		     					
		     					dlh = new QZDLHHeader(qzMsg, qzConfig, mqMsg);
		     					
		    						nextVersion = (String)dlh.values.get("Version");
		    						
		   				 			mqMsg.encoding = (Integer)dlh.values.get("Encoding");
	     				
		     				} else if (nextVersion.equals("MQXMIT  ")) {
		     				  
	     						xmit = new QZXMITHeader(qzMsg, qzConfig, mqMsg);
	    						
	    						nextVersion = (String)xmit.values.get("Version");
	    						
	   				 			mqMsg.encoding = (Integer)xmit.values.get("Encoding");
	     				
							} else if (nextVersion.equals("MQSTR   ") || nextVersion.equals("        ")) {
		     				  
								nextVersion = null;
	     				
							} else {
                		        
                qzMsg.debug(qzConfig.debug, "GetMsgsDialog." + mthodName + ": Unsupported or duplicate header found!: " + nextVersion);
                		        
								nextVersion = null;
								
							}
	    
	     				}
                          
	  				  // Whatever remains after the parsed headers is treated as the body.
	  				  int bytesLeftToRead = mqMsg.getDataLength();
	
	  				  String content = "";
                
                byte[]         b = new byte[bytesLeftToRead];
                
	  				  // A failed body read does not drop the message. The body becomes an error
	  				  // text whose bytes replace the data, so the message still appears in the
	  				  // list.
	  				  try {
                
	  				    mqMsg.readFully(b);
	  				    
	  				    content = new String(b);
                          
	  				  } catch (EOFException ex) {
	
	  				    content = "QueueZee: READ-ERROR: Could not read message content! - Unexpected end of file found. This may be because of corrupt message headers!";
                
                  b = new byte[content.length()];
                  b = content.getBytes();
	  				  } catch(Throwable tex) {
	
	  				  	Exception ex = new Exception(tex);
                
	  				    content = "QueueZee: READ-ERROR: Could not read message content! - " + ex.getMessage();
                
                  b = new byte[content.length()];
                  b = content.getBytes();
                  
	  				  }
	    					
	     				m.mqmd = mqmd;
	     				m.rfh2 = rfh2;
              m.dlh = dlh;
              m.xmit = xmit;
	     				
	     				// Add an array of all rfh2 folders...
	     				if (rfh2 != null) {
	     					// The folders of the RFH2 header are joined into one string on the
	     					// message.
	     					for (int i = 0; i < rfh2.folders.size(); i++) {
	     						m.allRfh2Folders = m.allRfh2Folders + rfh2.folders.elementAt(i);
	     					}
	     				}

              m.body = b;
              m.bodyStr = content;
              
              m.dataPreview = content;
              
              // The preview is cut to MAX_MSG_PREVIEW_LEN characters and has tabs, newlines, form
              // feeds and carriage returns removed before it is classified.
              if (m.dataPreview.length() > QZConfig.MAX_MSG_PREVIEW_LEN)
                m.dataPreview = m.dataPreview.substring(0,QZConfig.MAX_MSG_PREVIEW_LEN);
              
              m.dataPreview = m.dataPreview.replaceAll("[\t\n\f\r]", "");
              
              // An empty result from isCoreAscii marks the data as binary, and the preview becomes
              // 0x followed by hex. Otherwise a non-empty isXml result marks the data as XML, and
              // everything else counts as text.
              if (QZUtil.isCoreAscii(m.dataPreview).equals("")) {
                m.dataPreview = "0x" + QZUtil.toHexString(m.dataPreview.getBytes());
                m.dataType = QZConfig.BINARY_DATA;
              } else if (!qzXml.isXml(m.bodyStr).equals("")) {
                m.dataType = QZConfig.XML_DATA;
              } else {
                m.dataType = QZConfig.TEXT_DATA;
              }
                
              m.correlIdStr = QZUtil.toHexString(mqMsg.correlationId);
              m.correlId = mqMsg.correlationId;
              m.msgIdStr = QZUtil.toHexString(mqMsg.messageId);
              m.msgId = mqMsg.messageId;
              m.timestamp = d1.format(md);
                
              // A comment saved in the configuration under the message's hex id is attached to it.
              String     comments = (String)qzConfig.msgComments.get(m.msgIdStr);
                
              if (comments != null)
                m.comments = comments;
                  
              m.name = "";
              
              // Each msgRfh2Type entry has the form folder%tag. The first entry whose folder is
              // present in the RFH2 header with a non-empty tag value gives the name, and entries
              // without exactly one "%" are ignored.
              if (rfh2 != null && qzConfig.msgRfh2Type.size() > 0) {
                
              	boolean  foundName = false;
              	 
								for (int i = 0; i < qzConfig.msgRfh2Type.size(); i++) {
                
                  String   s[] = ((String)qzConfig.msgRfh2Type.elementAt(i)).split("%");
                  
                  if (s.length == 2) {
                    
                    for (int ii = 0; ii < rfh2.folderNames.size(); ii++) {
                      
                      String     folderName = rfh2.folderNames.elementAt(ii);
                      String		 folder = rfh2.folders.elementAt(ii);
                      
                      if (s[0].equals(folderName)) {
                        
                        String   tagValue = QZXml.getTagValue(folder, s[1]); 
                        
                        if (!tagValue.equals("")) {
	                        m.name = tagValue;
	                        foundName = true;
	                        break;
                        }

                      }
                      
                    }
                    
	                  if (foundName)
	                  	break;
                    
                  }
                  
                }
                
              }
              
              // A non-empty value from the first matching property tag in msgMpType replaces any
              // name found in the RFH2 header, because this loop runs regardless of the earlier
              // result.
              if (qzConfig.msgMpType.size() > 0) {
        
                for (int i = 0; i < qzConfig.msgMpType.size(); i++) {
                  
                  String   s = (String)qzConfig.msgMpType.elementAt(i);
                  
                  String   mpXml = "<_qzXml_>" + mqmd.mpXmlStr + "</_qzXml_>";
                  String   tagValue = QZXml.getTagValue(mpXml, s);
                    
                  if (!tagValue.equals("")) {
                    
                    m.name = tagValue;
                    break;
                  
                  }

                }
                
              }
                
              // Fallbacks when no name was found: the XML name that isXml returns for XML data,
              // and otherwise the isCoreAscii result for non-binary previews.
              if (m.name.equals("") && m.dataType.equals(QZConfig.XML_DATA))
                m.name = qzXml.isXml(m.bodyStr);
              
              if (m.name.equals("") && !m.dataPreview.startsWith("0x"))
                m.name = QZUtil.isCoreAscii(m.dataPreview);

              String    msgType = "[Unknown]";
              
              // MsgType is looked up as a decimal string in qzConfig.msgTypes; values not listed
              // keep the label [Unknown].
              int       mType = (Integer)mqmd.values.get("MsgType");

              if (qzConfig.msgTypes.get(mType + "") != null)
                msgType = "[" + qzConfig.msgTypes.get(mType + "") + "]";
                
              m.exportName = msgType + QZUtil.cleanStringForHtml(m.name);
              
              // tStr, the type label plus the escaped name, is the key for the per-type counts, so
              // messages with the same type and name are counted together.
              String    tStr = msgType + "</font>" + QZUtil.cleanStringForHtml(m.name);
              
              m.name = "<html></b><font color=blue>" + msgType + "</font><font color=black>" + QZUtil.cleanStringForHtml(m.name);  
              
	            if (spMsgTypes == false) {
                
                messagesCache.add(m);
                msgCountCache++;
                
                String   tc = (String)typeCountCache.get(tStr);
                
                if (tc == null)
                	tc = "0";
                
                // Counts are stored as six-digit zero-padded strings; for example "000041" becomes
                // 42 and is stored as "000042", so string order matches number order up to 999999.
                int    _tc = new Integer(tc).intValue();
                _tc++;
                
                tc = (new Integer(_tc)).toString();
                
                while (tc.length() < 6)
                  tc = "0" + tc;
                
                typeCountCache.put(tStr, tc);
                
                // Reaching maxMessages kept messages sets hitMaxMsgs and ends the scan; the
                // messages collected so far are still swapped in below.
                if (msgCountCache >= (new Integer(qzConfig.maxMessages)).intValue()) {
                  hitMaxMsgs = true;
                  break;
                }
                
              } else {
                // ... This is an update to the SandPit distribution list...
                qzMsg.debug(qzConfig.debug, "Adding message \"" + tStr + "\" to SandPit distribution list");
                
                // Sandpit mode only adds to the shared spTypeCount map; messagesCache and
                // msgCountCache are not touched, so the label keeps showing the count it had.
                String   tc = (String)qzConfig.spTypeCount.get(tStr);
                
                if (tc == null)
                  tc = "0";
                
                int    _tc = new Integer(tc).intValue();
                _tc++;
                
                tc = (new Integer(_tc)).toString();
                
                while (tc.length() < 6)
                  tc = "0" + tc;
                
                qzConfig.spTypeCount.put(tStr, tc);
                
              }

              // The label says read when no search or start date is given and matched otherwise;
              // in both cases it shows the number kept so far.
              if (searchStr.equals("") && startDateStr.equals(""))
                l.setText(msgStr + "<br><font color=blue>" + msgCountCache + "</font> message(s) read...");
              else
                l.setText(msgStr + "<br><font color=blue>" + msgCountCache + "</font> matched message(s) found...");
              
              String     slMsgName = m.exportName;
              
              if (slMsgName.length() > 50)
                slMsgName = slMsgName.substring(0,50);
              
              if (qzConfig.queueShark == true)
                sl.setText("<html><font color=blue>[Scanning for messages... </font><font size=2 color=red>" + slMsgName);
              
              // Ends a virtual queue scan right after the last file has been handled; placed last
              // so the final file is fully recorded first.
              if (vQueue && searchedMsgs >= totalMsgCount)
                // "break" out of loop must be last in this if statement!
  		          break;
                                
 		 }
              
              // Reached when the loop breaks, which includes a stop, the message limit and the
              // last virtual file. The clones copy the lists, so clearing the caches afterwards
              // leaves messages and typeCount filled.
              if (!cancelled && spMsgTypes == false) {
              
                // We use msgCountCache to record how many messages we've done and set msgCount to this...
                msgCount = msgCountCache;
      
                messages.removeAllElements();
                typeCount.clear();
      
                messages = new Vector();
                messages = (Vector)messagesCache.clone();
                typeCount = new Hashtable();
                typeCount = (Hashtable)typeCountCache.clone();
      
                // Clear the cache, to conserve memory!
                messagesCache.removeAllElements();
                typeCountCache.clear();
                
              }
              
            } catch (MQException ex) {
            	
              // In normal mode this is the usual way a browse finishes at the end of the queue, so
              // the collected messages are swapped in exactly as after a break.
              if (ex.reasonCode == MQException.MQRC_NO_MSG_AVAILABLE) {
  
                if (!cancelled && spMsgTypes == false) {
                
                  // We use msgCountCache to record how many messages we've done and set msgCount to this...
                  msgCount = msgCountCache;
        
                  messages.removeAllElements();
                  typeCount.clear();
        
                  messages = new Vector();
                  messages = (Vector)messagesCache.clone();
                  typeCount = new Hashtable();
                  typeCount = (Hashtable)typeCountCache.clone();
        
                  // Clear the cache, to conserve memory!
                  messagesCache.removeAllElements();
                  typeCountCache.clear();
                  
                }
                
              } else {
                
                throw new Exception(ex);   
                
              }
              
            } catch (Throwable ex) {
              
              // Any other error, including a bad date string or regex, is wrapped and handled by
              // the outer catch.
              throw new Exception(ex);   
              
            }
            
          } else {
            
            errorMsg = "No connection found for this Queue Manager!";
            refreshResult = false;
            
          }
          
        } catch (InterruptedException ex) {
          
          // This is OK, we're just stopping the thread...
          
        } catch (Exception ex) {
          
          // Errors are not reported after a cancel or stop. Because the exception is wrapped, its
          // message is the cause's class name followed by the cause's message.
          if (cancelled == false && stopped == false) {
            
            errorMsg = ex.getMessage();
              
            refreshResult = false;
            
            if (ex instanceof MQException)
            	errorCode = ((MQException)ex).reasonCode;

            if (ex instanceof PatternSyntaxException)
              errorMsg = "Invalid regex search string! - " + errorMsg;
            
            qzMsg.debug(qzConfig.debug, "GetMsgsDialog." + mthodName + ": Caught exception: " + ex.getMessage(), ex);
            
          }
          
          // An error after Stop still keeps the partial list, the same as a normal stop.
          if (stopped && spMsgTypes == false) {
            
            // We use msgCountCache to record how many messages we've done and set msgCount to this...
            msgCount = msgCountCache;
  
            messages.removeAllElements();
            typeCount.clear();
  
            messages = new Vector();
            messages = (Vector)messagesCache.clone();
            typeCount = new Hashtable();
            typeCount = (Hashtable)typeCountCache.clone();
  
            // Clear the cache, to conserve memory!
            messagesCache.removeAllElements();
            typeCountCache.clear();
            
          }

        } finally {
          
          // Closes the browse handle and, for a model queue, deletes the dynamic queue created for
          // this refresh. Any failure here is ignored.
          if (mqQueue != null) {
            
          	try {
	              mqQueue.close();
	              if (qType.equals("Model"))
	                qm.deleteQueue(dQName);
          	} catch (Exception ex) {}
            
          }
            
          qzMsg.debug(qzConfig.debug, "<<[Out] " + "GetMsgsDialog." + mthodName);
          
        }
        
        pmBar.setValue(searchedMsgs);
        
        // Hiding the modal dialog releases getMessages, which is blocked in the dialog
        // constructor, so this must run on every path out of the thread.
        setVisible(false);
        
      }
      
    }
    
  }
  
}
