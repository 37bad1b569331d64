/*
 * Holds the MQMD fields and message properties of one IBM MQ message in generic tables, and moves
 * them between an MQMessage, a flat Properties set and display text. The constructor copies a
 * received message into values (keyed by fieldRefs) and into mpValues/mpdValues. For a null
 * message these tables stay empty, so setDefaultValues or setFromProperties must fill values
 * before addToMsg can write a message. addToProperties and setFromProperties form a pair: the
 * first writes keys built from fieldNames plus mp_/mpT_ keys, and the second parses them back by
 * the same indexes. fieldNames and fieldRefs are matched by array index everywhere.
 */
package uk.obterel.qz;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPropertyDescriptor;
import com.ibm.mq.constants.CMQC;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;

public class QZMQMDHeader
{
	/************************************************************************/
	/* Implements the MQMD as well as message property stuff                */
	/************************************************************************/
	public String className = "QZMQMDHeader";
	
	/**************************************************************************************/
	/* ---- BEGIN QZMQMD VARS ----                                                        */
	/**************************************************************************************/
	public static String [] fieldNames = {"Message Type:", "Expiry:", "Feedback:", "Encoding:", "Character Set:", "Format:", "Priority:", "Persistence:", "Message Identifier:", "Correlation Identifier:", "Backout Count:", "Reply To Queue:", "Reply To Queue Manager:", "User Identifier:", "Accounting Token:", "Application Identifier Data:", "Put Application Type:", "Put Application Name:", "Put Timestamp:", "Origin of Application Data:", "Group Identifier:", "Message Sequence Number:", "Offset:", "Message Flags:", "Original Length", "Report"};
	public static String [] fieldRefs = {"MsgType", "Expiry", "Feedback", "Encoding", "CharacterSet", "Version", "Priority", "Persistence", "MessageId", "CorrelId", "BackoutCount", "ReplyToQ", "ReplyToQMgr", "UserIdentifier", "AccountingToken", "ApplIdentityData", "PutApplType", "PutApplName", "PutDate", "ApplOriginData", "Groupid", "MsgSeqNumber", "Offset", "MsgFlags", "OriginalLength", "Report"};
	public String fieldValues[] = new String[fieldRefs.length];
	public boolean fieldChanged[] = new boolean[fieldRefs.length];
	/**
	 * Keys are the fieldRefs names; values are Integer, String, byte[] or GregorianCalendar, and
	 * each method that reads them branches on exactly those types.
	 */
	public Hashtable values = new Hashtable();  // track values in original format (i.e. integers etc)
	
	
	// Message properties read and saved here
	public String mpXmlStr = ""; // used for stringification
	public Hashtable mpValues = new Hashtable(); // key: value
	/**
	 * Same keys as mpValues; addToMsg passes each descriptor back with its value.
	 */
	public Hashtable mpdValues = new Hashtable(); // key: MQPropertyDescriptor
	/**************************************************************************************/
	/* ---- END QZMQMD VARS ----                                                          */
	/**************************************************************************************/

	
	QZMsg qzMsg = null;
	QZConfig qzConfig = null;
	MQMessage msg = null;

	/**
	 * Any exception is logged, and construction finishes with whatever fields were copied before
	 * the failure.
	 */
	public QZMQMDHeader(QZMsg q, QZConfig qc, MQMessage m)
	{

		/**************************************************************************************/
		/* ---- BEGIN QZMQMD SETUP ----                                                       */
		/**************************************************************************************/
		String methodName = "constructor";
		this.qzConfig=qc;
		this.qzMsg=q;
		this.msg=m;
		try
		{
			// With a null message, values stays empty and addToMsg would fail on its first
			// unboxing until defaults or saved properties are loaded.
			if(msg != null)
			{
			
				values.put("MsgType", new Integer(msg.messageType));
				values.put("Expiry", new Integer(msg.expiry));
				values.put("Feedback", new Integer(msg.feedback));
				values.put("Encoding", new Integer(msg.encoding));
				values.put("CharacterSet", new Integer(msg.characterSet));
				values.put("Version", msg.format);
				values.put("Priority", new Integer(msg.priority));
				values.put("Persistence", new Integer(msg.persistence));
				values.put("MessageId", msg.messageId); // byte array here
				values.put("CorrelId", msg.correlationId); // byte array here
				values.put("BackoutCount", new Integer(msg.backoutCount));
				values.put("ReplyToQ", msg.replyToQueueName);
				values.put("ReplyToQMgr", msg.replyToQueueManagerName);
				values.put("UserIdentifier", msg.userId);
				values.put("AccountingToken", msg.accountingToken);// byte array here
				values.put("ApplIdentityData", msg.applicationIdData);
				values.put("PutApplType", new Integer(msg.putApplicationType));
				values.put("PutApplName", msg.putApplicationName);
			
				// A message without a put time gets the current time, so PutDate is never null for
				// toString and addToProperties.
				if(msg.putDateTime == null)
				{
					GregorianCalendar g = new GregorianCalendar();
					g.setTime(new Date());
					values.put("PutDate", g);
				}
				else
				{
					values.put("PutDate", msg.putDateTime);
				}
				
				values.put("ApplOriginData", msg.applicationOriginData);
				values.put("Groupid", msg.groupId); // byte array here
				values.put("MsgSeqNumber", new Integer(msg.messageSequenceNumber));
				values.put("Offset", new Integer(msg.offset));
				values.put("MsgFlags", new Integer(msg.messageFlags));
				values.put("OriginalLength", new Integer(msg.originalLength));
				values.put("Report", new Integer(msg.report));
				/*
				 * Get Message Properties
				 */
				mpXmlStr = "";
				// The "%" wildcard asks MQ for every property name on the message.
				Enumeration en = msg.getPropertyNames("%");
				while(en.hasMoreElements())
				{
					String key = (String)en.nextElement();
					MQPropertyDescriptor mpd = new MQPropertyDescriptor();
					Object value = msg.getObjectProperty(key, mpd);
					// Null-valued properties are skipped, so they appear in none of mpValues,
					// mpdValues or mpXmlStr.
					if(value == null) continue;
					mpValues.put(key, value);
					mpdValues.put(key, mpd);
					// java.lang.Integer gives "Integer" and a byte array "byte[]", the same type
					// names setFromProperties recognises from mpT_ entries. Bytes are shown as hex,
					// and other values as XML text.
					String type = value.getClass().getSimpleName();
					mpXmlStr = mpXmlStr + "<"+key+" type=\""+type+"\" >"+(value instanceof byte[] ? QZUtil.toHexString((byte[])value) : QZXml.xmlText(value.toString()))+"</"+key+">"+"\n";				
				}
			}
			// A freshly read header starts with no field marked as changed.
			for(int i=0;i<fieldRefs.length;i++) fieldChanged[i] = false;
			
			return;
		}
		/**************************************************************************************/
		/* ---- END QZMQMD SETUP ----                                                         */
		/**************************************************************************************/
		catch(Exception ex)
		{
			qzMsg.debug(qzConfig.debug, className+"."+methodName+": Caught exception: "+ex.getMessage(), ex);
		}

	}
	/**************************************************************************************/
	/* ---- BEGIN QZMQMD METHODS ----                                                     */
	/**************************************************************************************/
	public void addToMsg(MQMessage msg)
	{
		// Writes values back onto the given message field by field, then sets each stored
		// property. It needs every Integer-typed key present; a missing one throws on unboxing,
		// the outer catch logs it, and the fields after it stay unset.
		String methodName = "addToMsg";
		qzMsg.debug(qzConfig.debug, "[In]>> "+className+"."+methodName);
		try
		{
			msg.messageType = ((Integer)values.get("MsgType")).intValue();
			msg.expiry = ((Integer)values.get("Expiry")).intValue();
			msg.feedback = ((Integer)values.get("Feedback")).intValue();
			msg.encoding = ((Integer)values.get("Encoding")).intValue();
			msg.characterSet = ((Integer)values.get("CharacterSet")).intValue();
			msg.format = (String)values.get("Version");
			msg.priority = ((Integer)values.get("Priority")).intValue();
			msg.persistence = ((Integer)values.get("Persistence")).intValue();
			// The byte arrays are assigned by reference, so the message and this header share the
			// same array objects.
			msg.messageId = (byte[])values.get("MessageId");
			msg.correlationId = (byte[])values.get("CorrelId");
			msg.backoutCount = ((Integer)values.get("BackoutCount")).intValue();
			msg.replyToQueueName = (String)values.get("ReplyToQ");
			msg.replyToQueueManagerName = (String)values.get("ReplyToQMgr");
			msg.userId = (String)values.get("UserIdentifier");
			msg.accountingToken = (byte[])values.get("AccountingToken");
			msg.applicationIdData = (String)values.get("ApplIdentityData");
			msg.putApplicationType = ((Integer)values.get("PutApplType")).intValue();
			msg.putApplicationName = (String)values.get("PutApplName");
			msg.putDateTime = (GregorianCalendar)values.get("PutDate");
			msg.applicationOriginData = (String)values.get("ApplOriginData");
			msg.groupId = (byte[])values.get("Groupid");
			msg.messageSequenceNumber = ((Integer)values.get("MsgSeqNumber")).intValue();
			msg.offset = ((Integer)values.get("Offset")).intValue();
			msg.messageFlags = ((Integer)values.get("MsgFlags")).intValue();
			msg.originalLength = ((Integer)values.get("OriginalLength")).intValue();
			
			// A missing Report entry falls back to MQRO_NONE instead of failing.
			if(values.get("Report") != null)
			{
				msg.report = ((Integer)values.get("Report")).intValue();
			}
			else
			{
				// Default
				msg.report = CMQC.MQRO_NONE;
			}
			
			// Regenerate Message Properties

			Enumeration ek = mpValues.keys();
			// Keys and values of mpValues are walked in step, so the nth key pairs with the nth
			// element.
			Enumeration ev = mpValues.elements();
			Enumeration evm = mpdValues.elements();

			while(ek.hasMoreElements())
			{
				String key = (String)ek.nextElement();
				Object value = ev.nextElement();
				MQPropertyDescriptor mpd = (MQPropertyDescriptor)evm.nextElement();

				// Map JMS property names to the names used when setting them on the message
								
				if(key.equals("JMSCorrelationID"))					{key = "jms.Cid";}
				if(key.equals("JMSDeliveryMode"))						{key = "jms.Dlv";}
				if(key.equals("JMSDestination"))						{key = "jms.Dst";}
				if(key.equals("JMSExpiration"))							{key = "jms.Exp";}
				if(key.equals("JMSMessageID"))								{key = "Root.MQMD.MsgId";}
				if(key.equals("JMSPriority"))									{key = "jms.Pri";}
				// JMSRedelivered and JMSXDeliveryCount both map to Root.MQMD.BackoutCount. No
				// target name is also a source name, so at most one rename applies to a key.
				if(key.equals("JMSRedelivered"))							{key = "Root.MQMD.BackoutCount";}
				if(key.equals("JMSReplyTo"))									{key = "jms.Rto";}
				if(key.equals("JMSTimestamp"))								{key = "jms.Tms";}
				if(key.equals("mcd.Type"))									{key = "JMSType";}
				if(key.equals("JMSXAppID"))									{key = "Root.MQMD.PutApplName";}
				if(key.equals("JMSXDeliveryCount"))					{key = "Root.MQMD.BackoutCount";}
				if(key.equals("JMSXGroupID"))								{key = "jms.Gid";}
				if(key.equals("JMSXGroupSeq"))								{key = "jms.Seq";}
				if(key.equals("JMSXUserID"))									{key = "Root.MQMD.UserIdentifier";}


				try
				{
					// A failure here affects only this property: it is logged and the loop moves
					// on to the next one.
					msg.setObjectProperty(key, mpd, value); 
				}
				catch(Exception ex)
				{
					String errStr = ex.getMessage();
					// For MQ errors, the numeric reason code is turned into readable text before
					// logging.
					if(ex instanceof MQException) errStr = QZMsg.getMQErrorString(""+((MQException)ex).getReason());
					qzMsg.log("mpSetPropertyError", key, errStr, qzConfig.log);
				}
			}

			return;
		}
		catch(Exception ex)
		{
			qzMsg.debug(qzConfig.debug, className+"."+methodName+": Caught exception: "+ex.getMessage(), ex);
		}
		finally
		{
			qzMsg.debug(qzConfig.debug, "<<[Out] "+className+"."+methodName);
		}

		
	}
	/**
	 * Fills values for a new message to be put: datagram, unlimited expiry, persistent, a fresh
	 * message id and zero-filled correlation id (24 bytes), accounting token (32) and group id
	 * (24). Message properties are left untouched.
	 */
	public void setDefaultValues()
	{
		String methodName = "setDefaultValues";
		qzMsg.debug(qzConfig.debug, "[In]>> "+className+"."+methodName);
		try
		{
			values.put("MsgType", new Integer(CMQC.MQMT_DATAGRAM));  // 8 - Datagram, 1 - request, 2 - reply
		
			values.put("Expiry", new Integer(CMQC.MQEI_UNLIMITED)); // unlimited
			values.put("Feedback", new Integer(CMQC.MQFB_NONE)); // none
			values.put("Encoding", new Integer(CMQC.MQENC_NATIVE));
			values.put("CharacterSet", new Integer(923));
 			values.put("Version", "MQSTR   ");
			values.put("Priority", new Integer(4));
			values.put("Persistence", new Integer(CMQC.MQPER_PERSISTENT)); // persistent
			values.put("MessageId", QZUtil.getNewMsgId());
			values.put("CorrelId", QZUtil.getZeroBytes(24)); // byte array here
			values.put("AccountingToken", QZUtil.getZeroBytes(32));// byte array here  
			values.put("Groupid", QZUtil.getZeroBytes(24)); // byte array here  
			values.put("BackoutCount", new Integer(0));
			values.put("ReplyToQ", "");
			values.put("ReplyToQMgr", "");
			// Takes the user id from the static QZConfig.userId, so every header built this way
			// shares it.
			values.put("UserIdentifier", QZConfig.userId);
			values.put("PutApplType", new Integer(CMQC.MQAT_JAVA)); // Java
			values.put("PutApplName", "QueueZee v2");
			values.put("ApplIdentityData", "QueueZee");
			values.put("ApplOriginData", "QueueZee v2");
			// The put time is set to the moment defaults are applied, not when the message is
			// actually put.
			GregorianCalendar g = new GregorianCalendar();
			g.setTime(new Date());
			values.put("PutDate", g);
			values.put("MsgSeqNumber", new Integer(1));
			values.put("Offset", new Integer(0));
			values.put("MsgFlags", new Integer(CMQC.MQMF_NONE));
			values.put("OriginalLength", new Integer(CMQC.MQOL_UNDEFINED));
			values.put("Report", new Integer(CMQC.MQRO_NONE));
			
			return;
		}
		catch(Exception ex)
		{
			qzMsg.debug(qzConfig.debug, className+"."+methodName+": Caught exception: "+ex.getMessage(), ex);
		}
		finally
		{
			qzMsg.debug(qzConfig.debug, "<<[Out] "+className+"."+methodName);
		}
		
	}
	/**
	 * Renders one "label value" line per MQMD field in fieldNames order, then the message
	 * properties block. Integers print in decimal, byte arrays as "0x" plus hex, and dates as
	 * "yyyy-MM-dd HH:mm:ss.SSS".
	 */
	public String toString()
	{
		String s = "";
		String ss = "";
		Object o = null;

		SimpleDateFormat d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		d1.setLenient(false);

		for(int i=0;i<fieldNames.length;i++)
		{
			ss = "";
			o = values.get(fieldRefs[i]);
			if(o instanceof Integer)
			{
				ss = o.toString();
			}
			else if(o instanceof byte[])
			{
				ss = "0x"+QZUtil.toHexString((byte[])o);
			}
			else if(o instanceof GregorianCalendar)
			{
				ss = d1.format(((GregorianCalendar)o).getTime());
			}
			else
			{
				// Any remaining value is cast to String; a missing entry becomes null and prints
				// as "null".
				ss = (String)o;
			}
			s = s + fieldNames[i]+" "+ss+"\n";
		}
		s = s + "[Message Properties]";
		// mpXmlStr already ends each property with a newline, so nothing more is appended.
		s = s + "\n"+mpXmlStr;

		return s;
	}
	/**
	 * Same rendering as toString(), but the Put Timestamp is always left out, the message and
	 * correlation identifiers are left out when noMsgId is true, and message properties are not
	 * included.
	 */
	public String toString(boolean noMsgId)
	{
		String s = "";
		String ss = "";
		Object o = null;

		SimpleDateFormat d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		d1.setLenient(false);

		for(int i=0;i<fieldNames.length;i++)
		{
			ss = "";
			o = values.get(fieldRefs[i]);
			if(o instanceof Integer)
			{
				ss = o.toString();
			}
			else if(o instanceof byte[])
			{
				ss = "0x"+QZUtil.toHexString((byte[])o);
			}
			else if(o instanceof GregorianCalendar)
			{
				ss = d1.format(((GregorianCalendar)o).getTime());
			}
			else
			{
				ss = (String)o;
			}
			// Example: with noMsgId false the first test is skipped by "|| !noMsgId", so both
			// identifiers are printed.
			if((!fieldNames[i].equals("Message Identifier:") && !fieldNames[i].equals("Correlation Identifier:")) || !noMsgId)
			{
				if(!fieldNames[i].equals("Put Timestamp:"))
				{
					s = s + fieldNames[i]+" "+ss+"\n";
				}
			}

		}

		return s;
	}
	/**
	 * Flattens the header into p under "mqmd_"+label keys, then stores each message property as
	 * "mp_"+name (value) and "mpT_"+name (type). setFromProperties reads this layout back.
	 */
	public void addToProperties(Properties p)
	{
		String s = "";
		// Output MQMD
		SimpleDateFormat d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		d1.setLenient(false);

		for(int i=0;i<fieldNames.length;i++)
		{
			s = "";
			Object o = values.get(fieldRefs[i]);
			if(o instanceof Integer)
			{
				s = o.toString();
			}
			else if(o instanceof byte[])
			{
				// Hex is written without the "0x" prefix that toString adds.
				s = QZUtil.toHexString((byte[])o);
			}
			else if(o instanceof GregorianCalendar)
			{
				s = d1.format(((GregorianCalendar)o).getTime());
			}
			else
			{
				s = (String)o;
			}
			p.setProperty("mqmd_"+fieldNames[i], s);
		}
		
		/*
		 * Now the message properties
		 */
		try
		{
			Enumeration ek = mpValues.keys();
			Enumeration ev = mpValues.elements();
			while(ek.hasMoreElements())
			{
				String key = (String)ek.nextElement();
				Object value = ev.nextElement();
				String type = value.getClass().getSimpleName();
				// Non-byte values are stored through string concatenation, so an Integer 5 becomes
				// "5" and is restored from its "Integer" type entry.
				p.setProperty("mp_"+key, value instanceof byte[] ? QZUtil.toHexString((byte[])value) : ""+value);
				// Stores the simple type name, e.g. "Integer" or "byte[]" (saved as hex), which
				// setFromProperties uses to rebuild the value.
				p.setProperty("mpT_"+key, type); // type
			}
		}
		catch(Exception e)
		{
			// ignored: message properties are optional
		}

	}
	/**
	 * Rebuilds values from a set written by addToProperties, reading each field by its fieldNames
	 * index. Every MQMD key except Report must be present and well formed, or the parse exception
	 * propagates to the caller.
	 */
	public void setFromProperties(Properties p) throws Exception
	{
		// Read MQMD
		SimpleDateFormat d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		d1.setLenient(false);
		
		try
		{
			// new Integer throws NumberFormatException for a missing (null) or non-numeric entry.
			values.put("MsgType", new Integer(p.getProperty("mqmd_"+fieldNames[0])));
			values.put("Expiry", new Integer(p.getProperty("mqmd_"+fieldNames[1])));
			values.put("Feedback", new Integer(p.getProperty("mqmd_"+fieldNames[2])));
			values.put("Encoding", new Integer(p.getProperty("mqmd_"+fieldNames[3])));
			values.put("CharacterSet", new Integer(p.getProperty("mqmd_"+fieldNames[4])));
			values.put("Version", p.getProperty("mqmd_"+fieldNames[5]));
			values.put("Priority", new Integer(p.getProperty("mqmd_"+fieldNames[6])));
			values.put("Persistence", new Integer(p.getProperty("mqmd_"+fieldNames[7])));
			values.put("MessageId", QZUtil.toByteArray(p.getProperty("mqmd_"+fieldNames[8])));
			values.put("CorrelId", QZUtil.toByteArray(p.getProperty("mqmd_"+fieldNames[9])));
			values.put("BackoutCount", new Integer(p.getProperty("mqmd_"+fieldNames[10])));
			values.put("ReplyToQ", p.getProperty("mqmd_"+fieldNames[11]));
			values.put("ReplyToQMgr", p.getProperty("mqmd_"+fieldNames[12]));
			values.put("UserIdentifier", p.getProperty("mqmd_"+fieldNames[13]));
			values.put("AccountingToken", QZUtil.toByteArray(p.getProperty("mqmd_"+fieldNames[14])));
			values.put("ApplIdentityData", p.getProperty("mqmd_"+fieldNames[15]));
			values.put("PutApplType", new Integer(p.getProperty("mqmd_"+fieldNames[16])));
			values.put("PutApplName", p.getProperty("mqmd_"+fieldNames[17]));

			// The non-lenient parse rejects any text not in exactly the format addToProperties
			// writes, e.g. "2020-13-01 ..." fails.
			Date d = d1.parse(p.getProperty("mqmd_"+fieldNames[18]));

			GregorianCalendar g = new GregorianCalendar();
			g.setTime(d);
			values.put("PutDate", g);
			values.put("ApplOriginData", p.getProperty("mqmd_"+fieldNames[19]));
			values.put("Groupid", QZUtil.toByteArray(p.getProperty("mqmd_"+fieldNames[20])));
			values.put("MsgSeqNumber", new Integer(p.getProperty("mqmd_"+fieldNames[21])));
			values.put("Offset", new Integer(p.getProperty("mqmd_"+fieldNames[22])));
			values.put("MsgFlags", new Integer(p.getProperty("mqmd_"+fieldNames[23])));
			values.put("OriginalLength", new Integer(p.getProperty("mqmd_"+fieldNames[24])));
			
			// Report is optional, so sets that lack it still load, defaulting to MQRO_NONE.
			if(p.getProperty("mqmd_"+fieldNames[25]) != null)
			{
				values.put("Report", new Integer(p.getProperty("mqmd_"+fieldNames[25])));
			}
			else
			{
				// Default
				values.put("Report", new Integer(CMQC.MQRO_NONE));
			}
			
			// Set the message properties
			
			Enumeration ek = p.keys();
			// Keys and elements of p are walked in step to pair each key with its value.
			Enumeration ev = p.elements();
			
			while(ek.hasMoreElements())
			{
				String key = (String)ek.nextElement();
				String value = (String)ev.nextElement();
				// "mpT_" keys fail this test because their third character is 'T', so only the
				// value entries are processed here.
				if(!key.startsWith("mp_")) continue;
				// Example: "mp_color" becomes "color", and its type is then looked up under
				// "mpT_color".
				key = key.substring(3);
				String type = p.getProperty("mpT_"+key);
				// Without a type entry, the value is kept as a plain String.
				if(type == null)
				{
					mpValues.put(key, value);
				}
				else if(type.equals("Integer"))
				{
					mpValues.put(key, new Integer(value));
				}
				else if(type.equals("Short"))
				{
					mpValues.put(key, new Short(value));
				}
				else if(type.equals("Long"))
				{
					mpValues.put(key, new Long(value));
				}
				else if(type.equals("Float"))
				{
					mpValues.put(key, new Float(value));
				}  
				else if(type.equals("Double"))
				{
					mpValues.put(key, new Double(value));
				}
				else if(type.equals("Boolean"))
				{
					mpValues.put(key, new Boolean(value));
				}  
				else if(type.equals("byte[]"))
				{
					mpValues.put(key, QZUtil.toByteArray(value));
				}
				else
				{
					mpValues.put(key, value);
				}
				// A new default descriptor is stored, so descriptor settings from the original
				// message are not carried through the saved set.
				mpdValues.put(key, new MQPropertyDescriptor());
				// Entries are appended to any existing mpXmlStr, and the type text shows "null"
				// when no mpT_ entry existed.
				mpXmlStr = mpXmlStr + "<"+key+" type=\""+type+"\" >"+QZXml.xmlText(value)+"</"+key+">"+"\n";				
			}
			return;
		}
		catch(Exception ex)
		{
			throw ex;
		}
		
	}
	/**************************************************************************************/
	/* ---- END QZMQMD METHODS ----                                                       */
	/**************************************************************************************/
}
