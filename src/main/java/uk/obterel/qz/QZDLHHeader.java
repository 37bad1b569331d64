/*
 * Reads a fixed-layout dead-letter header from the current read position of an MQMessage into a
 * hashtable keyed by field reference, and can write it back or copy it to and from a Properties
 * object. The constructor reads the fields in one order and addToMsg writes them in the same order
 * and widths, so the two must stay aligned. toString shows ten fields, while the properties
 * methods use the twelve export fields under keys formed as "dlh_" plus the export label.
 */
package uk.obterel.qz;

import com.ibm.mq.MQMessage;

import java.util.Hashtable;
import java.util.Properties;

/**
 * Class for processing the DLH Header for a Dead Letter Message.
 */
public class QZDLHHeader {
	public String className = "QZDLHHeader";
	/**
	 * fieldNames and fieldRefs are parallel: label i describes the value stored under key i, so
	 * both arrays must keep the same length and order.
	 */
	public static String[] fieldNames = { "Reason:", "Destination Queue:",
			"Destination Queue Manager:", "Original Encoding:",
			"Original CCSID:", "Original Format:", "Put Application Type:",
			"Put Application Name:", "Put Date:", "Put Time:" };
	public static String[] fieldRefs = { "Reason", "OriginalDestinationQ",
			"OriginalDestinationQM", "Encoding", "CharacterSet", "Version",
			"PutApplType", "PutApplName", "PutDate", "PutTime" };

	/**
	 * exportFieldNames and exportFieldRefs are parallel in the same way, and setFromProperties
	 * reads exportFieldNames by fixed index, so reordering them changes which property fills which
	 * key.
	 */
	public static String[] exportFieldNames = { "Structure Id:",
			"Structure Id Version:", "Reason:", "Destination Queue:",
			"Destination Queue Manager:", "Original Encoding:",
			"Original CCSID:", "Original Format:", "Put Application Type:",
			"Put Application Name:", "Put Date:", "Put Time:" };
	public static String[] exportFieldRefs = { "StrucId", "StrucIdVersion",
			"Reason", "OriginalDestinationQ", "OriginalDestinationQM",
			"Encoding", "CharacterSet", "Version", "PutApplType",
			"PutApplName", "PutDate", "PutTime" };

	/**
	 * Text fields are stored as Strings and numeric fields as Integers, and addToMsg casts by that
	 * split, so a value of the other type raises ClassCastException.
	 */
	public Hashtable values = new Hashtable();
	QZMsg qzMsg = null;
	QZConfig qzConfig = null;
	MQMessage msg = null;

	/**
	 * Standard constructor to get DLH Header from an MQMessage object.
	 * 
	 * @param qM
	 *            message/debug handler reference
	 * @param qC
	 *            configuration reference
	 * @param m
	 *            message to read the header from
	 */
	public QZDLHHeader(QZMsg qM, QZConfig qC, MQMessage m) {
		String methodName = "constructor";
		qzConfig = qC;
		qzMsg = qM;
		msg = m;

		qzMsg.debug(qzConfig.debug, "[In]>> " + className + "." + methodName);
		try {
			// With a null message nothing is read and values stays empty.
			if (msg != null) {
				// Each read advances the message cursor, so this order and these widths define the
				// layout: 4+4+4+48+48+4+4+8+4+28+8+8 gives 172 bytes consumed.
				values.put("StrucId", msg.readStringOfByteLength(4));
				values.put("StrucIdVersion", new Integer(msg.readInt()));
				values.put("Reason", new Integer(msg.readInt()));
				values.put("OriginalDestinationQ",
						QZMessage.readStringAsByte(msg, 48));
				values.put("OriginalDestinationQM",
						QZMessage.readStringAsByte(msg, 48));
				values.put("Encoding", new Integer(msg.readInt()));
				values.put("CharacterSet", new Integer(msg.readInt()));
				values.put("Version", QZMessage.readStringAsByte(msg, 8));
				values.put("PutApplType", new Integer(msg.readInt()));
				values.put("PutApplName", QZMessage.readStringAsByte(msg, 28));
				values.put("PutDate", QZMessage.readStringAsByte(msg, 8));
				values.put("PutTime", QZMessage.readStringAsByte(msg, 8));
			}
		} catch (Exception ex) {
			// The exception is logged but not rethrown, so a message that ends early leaves values
			// only partly filled.
			qzMsg.debug(qzConfig.debug, className + "." + methodName
					+ ": Caught exception: " + ex.getMessage(), ex);
		} finally {
			qzMsg.debug(qzConfig.debug, "<<[Out] " + className + "."
					+ methodName);
		}

	}

	/**
	 * Add DLH header to MQMessage object.
	 */
	public void addToMsg(MQMessage msg) throws Exception {
		String methodName = "addToMsg";
		qzMsg.debug(qzConfig.debug, "[In]>> " + className + "." + methodName);

		try {
			// StrucId is written at whatever length the string has, while the later text fields go
			// through QZMessage.writeString with the same widths the constructor read.
			msg.writeString((String) values.get("StrucId"));
			msg.writeInt(((Integer) values.get("StrucIdVersion")).intValue());
			msg.writeInt(((Integer) values.get("Reason")).intValue());
			QZMessage.writeString(msg,
					(String) values.get("OriginalDestinationQ"), 48);
			QZMessage.writeString(msg,
					(String) values.get("OriginalDestinationQM"), 48);
			msg.writeInt(((Integer) values.get("Encoding")).intValue());
			msg.writeInt(((Integer) values.get("CharacterSet")).intValue());
			QZMessage.writeString(msg, (String) values.get("Version"), 8);
			msg.writeInt(((Integer) values.get("PutApplType")).intValue());
			QZMessage.writeString(msg, (String) values.get("PutApplName"), 28);
			QZMessage.writeString(msg, (String) values.get("PutDate"), 8);
			QZMessage.writeString(msg, (String) values.get("PutTime"), 8);
		} catch (Exception ex) {
			qzMsg.debug(qzConfig.debug, className + "." + methodName
					+ ": Caught exception: " + ex.getMessage(), ex);
			// Rethrown after logging so the caller learns the header was not fully written.
			throw ex;
		} finally {
			qzMsg.debug(qzConfig.debug, "<<[Out] " + className + "."
					+ methodName);
		}
	}

	/**
	 * Return Message as String
	 * 
	 * @return String value of message formatted
	 */
	@Override
	public String toString() {
		String s = "";
		for (int i = 0; i < fieldNames.length; i++) {
			// A key with no value prints as "null" through string concatenation.
			s = s + fieldNames[i] + " " + values.get(fieldRefs[i]) + "\n";
		}
		return s;
	}

	/**
	 * Add DLH to properties object, transform to string.
	 */
	public void addToProperties(Properties p) {
		for (int i = 0; i < exportFieldNames.length; i++) {
			String s = "";
			Object o = values.get(exportFieldRefs[i]);
			// Integers become decimal text and byte arrays become hex. Anything else is cast to
			// String, and a null value makes setProperty throw NullPointerException.
			if (o instanceof Integer) {
				s = o.toString();
			} else if (o instanceof byte[]) {
				s = QZUtil.toHexString((byte[]) o);
			} else {
				s = (String) o;
			}
			p.setProperty("dlh_" + exportFieldNames[i], s);
		}
	}

	/**
	 * Populate DLH from Properties object.
	 */
	public void setFromProperties(Properties p) throws Exception {
		try {
			values.put("StrucId",
					p.getProperty("dlh_" + exportFieldNames[0]));
			// new Integer throws NumberFormatException when the property is absent or not a
			// decimal number, which propagates to the caller.
			values.put("StrucIdVersion",
					new Integer(p.getProperty("dlh_" + exportFieldNames[1])));
			values.put("Reason",
					new Integer(p.getProperty("dlh_" + exportFieldNames[2])));
			values.put("OriginalDestinationQ",
					p.getProperty("dlh_" + exportFieldNames[3]));
			values.put("OriginalDestinationQM",
					p.getProperty("dlh_" + exportFieldNames[4]));
			values.put("Encoding",
					new Integer(p.getProperty("dlh_" + exportFieldNames[5])));
			values.put("CharacterSet",
					new Integer(p.getProperty("dlh_" + exportFieldNames[6])));
			values.put("Version", p.getProperty("dlh_" + exportFieldNames[7]));
			values.put("PutApplType",
					new Integer(p.getProperty("dlh_" + exportFieldNames[8])));
			values.put("PutApplName",
					p.getProperty("dlh_" + exportFieldNames[9]));
			values.put("PutDate", p.getProperty("dlh_" + exportFieldNames[10]));
			values.put("PutTime", p.getProperty("dlh_" + exportFieldNames[11]));
		} catch (Exception ex) {
			throw ex;
		}
	}
}
