package uk.obterel.qz;

import com.ibm.mq.MQException;
import com.ibm.mq.constants.MQConstants;
import com.ibm.mq.pcf.PCFConstants;
import com.ibm.mq.pcf.PCFException;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.text.DateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/** *******************************************************************
 *	Summary: QZMsg() - QueueZee internal messaging.
 ********************************************************************* */
public class QZMsg
{
	public static final String MQ_EXCEPTION_CLASS = "com.ibm.mq.MQException";
	public static final String RC_FIELD_PREFIX = "MQRC_";
	public static final String RC_VALUE_FIELD = "reasonCode";
	private String MESSAGE_FILE = "configuration/messages.qz";
	private Hashtable msgMap;


/** *****************************************************
 * 	Constructor.
 *	Loads the message catalogue; exits the program if it cannot be read.
 ******************************************************** */
public QZMsg ( QZConfig c ) {

	msgMap = new Hashtable();

	try {
		// The path resolves relative to QZMain's package. A missing resource gives a null URL, so
		// the open fails and the catch below ends the program.
		URL msgUrl = QZMain.class.getResource(MESSAGE_FILE);
		Properties msgs = new Properties();
		InputStream is = msgUrl.openStream();
		msgs.load(is);
		is.close();
		Enumeration mk = msgs.keys();
		Enumeration mv = msgs.elements();
		String keyStr = null, valueStr = null;
		// keys() and elements() are walked in step, so the n-th key only pairs with the n-th value
		// while the table stays unchanged between the two calls.
		while (mk.hasMoreElements()) {
			keyStr = (String)mk.nextElement();
			valueStr = (String)mv.nextElement();
			// Keys beginning with "[help]" never reach the map, so getMsg treats them as unknown
			// keys.
			if (keyStr.startsWith("[help]")) continue;
			msgMap.put(keyStr, valueStr);
		}
	} catch (Exception ex) {
		System.out.println("\n\n[QueueZee: FATAL-ERROR: Failed to load message catalogue with the following error - "+ex.getMessage()+"]\n");
		System.exit(-1);
	}

} // QZMsg


/** *************************************************************
 * 	Methods to access message catalogue.
 *	The following are OVERLOADED.
 *
 * 	Summary:	Retrieve message string.
 * 	Usage:		getMsg("messageKey")		// No parameters.
 *						or
 *				getMsg("time", "xxx")		// One parameter.
 *						or
 *			    getMsg("foo", "xxx","yyy")	// Two parameters.
 *						or
 *			    getMsg("foo", "xxx","yyy","zzz")
 *						or
 *			    getMsg("foo", "xxx","yyy","zzz","aaa")
 * 	Returns: 	String.
************************************************************** */
public String getMsg ( String keyStr ) {
	return getMsg(keyStr, null, null, null, null);
}

public String getMsg ( String keyStr, String p1Str ) {
	return getMsg(keyStr, p1Str, null, null, null);
}

public String getMsg ( String keyStr, String p1Str, String p2Str ) {
	return getMsg(keyStr, p1Str, p2Str, null, null);
}

public String getMsg ( String keyStr, String p1Str, String p2Str, String p3Str ) {
	return getMsg(keyStr, p1Str, p2Str, p3Str, null);
}

////////////////////////////////////////////////////////////////////////////////////////////
/**	Uber method.
 *	Worker method */
public String getMsg ( String keyStr, String p1Str, String p2Str, String p3Str, String p4Str ) {

	// Returned as is when the key is unknown; no parameter is substituted then.
	String msgStr = "[No message found for catalogue entry - \""+keyStr+"\"!]";

	// A '%' in a parameter is held as '\0' until every placeholder is filled, so a parameter
	// holding "%2" and so on is not itself substituted.
	if (p1Str != null) p1Str = p1Str.replace('%', '\0');
	if (p2Str != null) p2Str = p2Str.replace('%', '\0');
	if (p3Str != null) p3Str = p3Str.replace('%', '\0');
	if (p4Str != null) p4Str = p4Str.replace('%', '\0');

	if (msgMap.get(keyStr) == null)
		return msgStr;
	else
		msgStr = (String)msgMap.get(keyStr);

	try {
		// Placeholders are filled in order from %1 to %4, each parameter as literal text.
		if (p1Str != null) msgStr = msgStr.replace("%1", p1Str);
	} catch (Exception ex) {
		msgStr = msgStr.replaceAll("%1", "(Parsing exception!)");
	}

	try {
		if (p2Str != null) msgStr = msgStr.replace("%2", p2Str);
	} catch (Exception ex) {
		msgStr = msgStr.replaceAll("%2", "(Parsing exception!)");
	}

	try {
		if (p3Str != null) msgStr = msgStr.replace("%3", p3Str);
	} catch (Exception ex) {
		msgStr = msgStr.replaceAll("%3", "(Parsing exception!)");
	}

	try {
		if (p4Str != null) msgStr = msgStr.replace("%4", p4Str);
	} catch (Exception ex) {
		msgStr = msgStr.replaceAll("%4", "(Parsing exception!)");
	}

	return msgStr.replace('\0', '%');

} // getMsg




/** ***************************************************************
 * 	Methods to log messages into GUI log area.
 *	SYNTAX: (msg key, parm1, parm2, parm3, parm4, logging level).
 *	Messages can have up to 4 substitution parameters: %1 - %4.
 *	The following are OVERLOADED.
 *
 * 	Returns: NOTHING.
 *
 -------------------------------------------------------------  */
public void log (String msgKeyStr, int level) {
	log(msgKeyStr, null, null, null, null, level);
}

public void log (String msgKeyStr, String p1Str, int level) {
	log(msgKeyStr, p1Str, null, null, null, level);
}

public void log (String msgKeyStr, String p1Str, String p2Str, int level) {
	log(msgKeyStr, p1Str, p2Str, null, null, level);
}

public void log (String msgKeyStr, String p1Str, String p2Str, String p3Str, int level) {
	log(msgKeyStr, p1Str, p2Str, p3Str, null, level);
}

/** *****************************************************
 *	This is the worker method. */
public void log (String msgKeyStr, String p1Str, String p2Str, String p3Str, String p4Str, int level) {
	try {
		String msg = getMsg(msgKeyStr, p1Str, p2Str, p3Str, p4Str);
		// The pane holds the whole history as HTML and is redrawn in full on every call. Nothing
		// here trims it.
		QZMain.logScreenMsg = QZMain.logScreenMsg + "<br><font color=gray size=2>["+DateFormat.getDateTimeInstance().format(new java.util.Date())+"]</font> "+msg;
		QZMain.logPane.setText(QZMain.logScreenMsg);
		return;
	} catch (Throwable tex) {
		// Any Throwable, even an Error, replaces the whole pane content with one error line
		// instead of appending to it.
		Exception ex = new Exception(tex);
		QZMain.logPane.setText("<font red>LOGGING-ERROR: ("+DateFormat.getDateTimeInstance().format(new java.util.Date())+") "+ex.getMessage()+"</font>");
	}
	return;
} // log



/** *****************************************************
 *	Methods to put messages into console (the GUI Queuezee Console).
 *	SYNTAX: (msg key, parm1, parm2, parm3, parm4).
 *	Messages can have up to 4 substitution parameters: %1 - %4.
 *	The following are OVERLOADED.
 *
 * 	Returns: NOTHING.
-------------------------------------------------------------  */
public void consoleMsg (String msgKeyStr) {
	consoleMsg(msgKeyStr, null, null, null, null);
}


public void consoleMsg (String msgKeyStr, String p1Str) {
	consoleMsg(msgKeyStr, p1Str, null, null, null);
}


public void consoleMsg (String msgKeyStr, String p1Str, String p2Str) {
	consoleMsg(msgKeyStr, p1Str, p2Str, null, null);
}


public void consoleMsg (String msgKeyStr, String p1Str, String p2Str, String p3Str) {
	consoleMsg(msgKeyStr, p1Str, p2Str, p3Str, null);
}


// this is the worker method.
public void consoleMsg (String msgKeyStr, String p1Str, String p2Str, String p3Str, String p4Str) {

	// Only the newest 20000 characters are kept, e.g. a 20500-character buffer loses its first
	// 500, which can cut a line in half.
	QZConfig.debugStr = QZConfig.debugStr + getMsg(msgKeyStr, p1Str, p2Str, p3Str, p4Str)+"\n";
	// limit memory use.
	if (QZConfig.debugStr.length() > QZConfig.MAX_DEBUG_BUFFER_SIZE)
		QZConfig.debugStr = QZConfig.debugStr.substring(QZConfig.debugStr.length() - QZConfig.MAX_DEBUG_BUFFER_SIZE);

} // consoleMsg



/** *****************************************************
 *	Method to specifically log performance stats.
 *
 * 	Returns:	Nothing.
 -------------------------------------------------------------  */
 public void perfLog (String tagStr, int level) {
	try {
		// do it anyway.
		QZMain.logScreenMsg = QZMain.logScreenMsg + "<br><font color=gray size=2>["
										+DateFormat.getDateTimeInstance().format(new java.util.Date())
										+"]</font><font size=2> Performance checkpoint: </font>"
										+"<font color=blue size=2>"+tagStr+"</font>";
		QZMain.logPane.setText(QZMain.logScreenMsg);
		return;
	} catch (Throwable tex) {
		// always do this
		Exception ex = new Exception(tex);
		QZMain.logPane.setText("<font red>PERFORMANCE-LOGGING-ERROR: ("
								+DateFormat.getDateTimeInstance().format(new java.util.Date())+") "
								+ex.getMessage()+"</font>");
	}
	return;
 } // perfLog


/** ******************************************************
 * 	Method to implement File Auditing.
 * 	Appends a timestamped entry to the queue manager's audit file, if it has one.
 ***********************************************************
 * @param auditStr	the audit entry text
 * @param qm		the queue manager being audited
 * @param qzConfig	configuration holding the open audit files
 */
 public void audit (String auditStr, QZQueueManager qm, QZConfig qzConfig) {

	try {

		// One of the relationships in the config is an audit log for this QM:
		if (qzConfig.qmAuditList.get(qm.name+qm.host) == null)
				return;

		// Audit files are keyed by queue manager name joined to host. With no entry the call
		// returns without writing.
		FileOutputStream fos = (FileOutputStream)qzConfig.qmAuditList.get(qm.name+qm.host);
		auditStr = "["+DateFormat.getDateTimeInstance().format(new java.util.Date())+"] > "+auditStr+"\n";
		// Bytes are encoded with the platform default charset.
		fos.write(auditStr.getBytes());

		return;

	} catch (Throwable tex) {
		// always do this.
		Exception ex = new Exception(tex);
	QZMain.logPane.setText("<font red>AUDITING-ERROR: ("
										+DateFormat.getDateTimeInstance().format(new java.util.Date())+") "
										+ex.getMessage()+"</font>");
	}
	return;
}


// OVERLOADED:
public void debug ( int level, String debugStr ) {
	debug(level, debugStr, null);
}


/** **********************************************************************
 * 	Method to log debug messages.
 *	Used both above (for messages) and below (Exceptions, hard-codes).
 *
 *	Returns:	Nothing. */
public void debug ( int level, String debugStr, Exception ex ) {

	// Levels: 0 records nothing here, 1 records only "[In]>> " and "<<[Out] " lines, 2 records the
	// text, 3 and above record the text plus any stack trace, and 4 keeps only the trace. An
	// MQException still goes to the log pane even at level 0.
	if (level != QZConfig.NO_DEBUG) { // level 0: don't do debug

		if (level == QZConfig.SKIMPY_DEBUG) {
			if (debugStr.startsWith("[In]>> ") || debugStr.startsWith("<<[Out] ")) // level 1 only for in/out trace lines
				QZConfig.debugStr = QZConfig.debugStr + "[QueueZee: DEBUG: "+DateFormat.getDateTimeInstance().format(new java.util.Date())+": "+debugStr+"\n";
		} else
		if (level >= QZConfig.LAVISH_DEBUG) {
			if (level != QZConfig.JUST_THE_BAD_DEBUG) // level 4 records the stack trace only
				QZConfig.debugStr = QZConfig.debugStr + "[QueueZee: DEBUG: "+DateFormat.getDateTimeInstance().format(new java.util.Date())+": "+debugStr+"\n";

			if (level >= QZConfig.GOURMET_DEBUG && ex != null) {
				QZConfig.debugStr = QZConfig.debugStr + "[QueueZee: STACK-TRACE: "+DateFormat.getDateTimeInstance().format(new java.util.Date())+": ";
				// stack trace:
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				ex.printStackTrace(pw);
				QZConfig.debugStr = QZConfig.debugStr + sw.toString();
				// The warning icon marks that a trace was recorded. It is set only when the label
				// exists.
				if (QZMain.lDebug != null) QZMain.lDebug.setIcon(QZMain.warningIcon);
			}
		}

		// limit memory use.
		if (QZConfig.debugStr.length() > QZConfig.MAX_DEBUG_BUFFER_SIZE)
			QZConfig.debugStr = QZConfig.debugStr.substring(QZConfig.debugStr.length() - QZConfig.MAX_DEBUG_BUFFER_SIZE);
	}

	// log real MQ exceptions even in log screen!! OK this is a hard-code...
	if (ex != null && ex instanceof MQException)
			log("mqException", resolve(ex), 1); // always do this, always at level 1.

	return;

} // debug


/** *************************************************************
 * 	Extract MQ Reason Code from MQException object,
 * 	and then return it as a string.
 ****************************************************************
 * @param mqex	the exception to resolve
 * @return		the reason code name, or a generic description if unknown
 */
public static String resolve(Exception mqex) { // STATIC!

	if (mqex instanceof MQException) {
		// The "MQRC_.*" pattern limits the lookup to reason-code constant names.
		String reason = MQConstants.lookup(((MQException)mqex).getReason(), QZMsg.RC_FIELD_PREFIX+".*");
		if (reason != null && !reason.equals(""))
			return reason;
		// also check PCF reason codes.
		else if (mqex instanceof PCFException) {
			// PCF reason codes are tried only when the MQ lookup found nothing.
			reason = PCFConstants.lookupPCFReasonCode(((PCFException)mqex).getReason());
			if (reason != null && !reason.equals(""))
				return reason;
		}
	}

	// Also the result for any exception that is not an MQException.
	return "(Unknown MQ Exception: "+mqex.getMessage()+")";

}


// returns a string (e.g. MQRC_APPLICATION_NAME_ERROR) for a given error number
public static String getMQErrorString(String errorCode){
	String errStr;
	try{
		// Non-numeric or null input throws here and lands in the catch, which gives the same text
		// as an unknown number.
		errStr = MQConstants.lookup(new Integer(errorCode), RC_FIELD_PREFIX+".*");
		if (errStr != null && !errStr.equals(""))
			return errStr;
		errStr = PCFConstants.lookupPCFReasonCode(new Integer(errorCode));
		if (errStr != null && !errStr.equals(""))
			return errStr;
		return "Not an MQ error number";

	}catch (Exception ex1){
			return "Not an MQ error number";
		}
}


} // QZMsg

// EOF
