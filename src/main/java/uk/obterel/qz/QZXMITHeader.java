/*
 * Holds a transmission header as a map of named fields, read from an MQMessage at its current
 * position and written back in the same order with the same fixed widths. Text fields go through
 * QZMessage helpers, and the two filler areas are kept as raw bytes so they can be written back
 * unchanged. addToProperties and setFromProperties carry every field under "xmit_" keys, and
 * toString gives a short labelled summary.
 */
package uk.obterel.qz;

import com.ibm.mq.MQMessage;

import java.util.Hashtable;
import java.util.Properties;

public class QZXMITHeader
{
  public String className = "QZXMITHeader";
  
  /**
   * fieldNames and fieldRefs are parallel, label i naming the values key at index i; only toString
   * uses them, and "Original Format:" shows the Version field.
   */
  public static String[] fieldNames = {"Destination Queue:", 
                                       "Destination Queue Manager:", 
                                       "Original Description:", 
                                       "Original Format:"};
  public static String[] fieldRefs = {"OriginalDestinationQ", 
                                       "OriginalDestinationQM", 
                                       "OriginalDescription",
                                       "Version"};


  // The 'Filler_##' entries hold raw data that is skipped over when parsing
  public static String[] exportFieldNames = {"Structure Id:",
                                             "Structure Id Version:",
                                             "Destination Queue:", 
                                             "Destination Queue Manager:", 
                                             "Original Description:",
                                             "Meta Data 1:", 
                                             "Encoding:",
                                             "Character Set:",
                                             "Original Format:",
                                             "Meta Data 2:"};
  public static String[] exportFieldRefs = {"StrucId",
                                             "StrucIdVersion",
                                             "OriginalDestinationQ",
                                             "OriginalDestinationQM",
                                             "OriginalDescription",
                                             "Filler_1",
                                             "Encoding",
                                             "CharacterSet",
                                             "Version",
                                             "Filler_2"};

  public Hashtable<String, Object> values = new Hashtable(); // Header field values.
 
  QZMsg qzMsg = null;
  QZConfig qzConfig = null;
  MQMessage msg = null;
  

  /**
   * Create an instance of this header, by initialising from the message.
   *
   */
  public QZXMITHeader(QZMsg qzMsgIn, QZConfig qzConfigIn, MQMessage mqMsg)
  {
    String methodName = "constructor";
    qzConfig = qzConfigIn;
    qzMsg = qzMsgIn;
    msg = mqMsg;
    qzMsg.debug(qzConfig.debug, "[In]>> "+ className + "." + methodName); 
    
    try
    {
      // The string widths 48, 48, 4 and 8 and the filler sizes 20 and 284 passed here must match
      // the ones addToMsg uses, so that a header is written back in its read layout.
      if (msg != null)
      {
        values.put("StrucId",msg.readStringOfByteLength(4));
        values.put("StrucIdVersion",new Integer(msg.readInt()));
        values.put("OriginalDestinationQ",QZMessage.readStringAsByte(msg, 48));
        values.put("OriginalDestinationQM",QZMessage.readStringAsByte(msg, 48));
        values.put("OriginalDescription",QZMessage.readStringAsByte(msg, 4));
        values.put("Filler_1",QZMessage.readBytes(msg, 20));
        values.put("Encoding",new Integer(msg.readInt()));
        values.put("CharacterSet",new Integer(msg.readInt()));
        values.put("Version",QZMessage.readStringAsByte(msg, 8));
        values.put("Filler_2",QZMessage.readBytes(msg, 284));
      }
    }
    catch (Exception ex)
    {
      // A read failure is logged and not thrown, so the object keeps only the fields read before
      // it, and a later addToMsg or addToProperties may fail on the missing ones.
      qzMsg.debug(qzConfig.debug, className + "." + methodName + ": Caught exception: " + ex.getMessage(), ex);
    }
    finally
    {
      qzMsg.debug(qzConfig.debug, "<<[Out] " + className + "." + methodName); 
    }
  }

  public void addToMsg(MQMessage msg) throws Exception
  {
    String methodName = "addToMsg";
    qzMsg.debug(qzConfig.debug, "[In]>> "+ className + "." + methodName); 
    
    try
    {
      // Fields are written in the constructor's read order, with the same widths for the strings
      // and the fillers written as stored.
      msg.writeString((String)values.get("StrucId"));
      msg.writeInt(((Integer)values.get("StrucIdVersion")).intValue());
      QZMessage.writeString(msg, (String)values.get("OriginalDestinationQ"), 48);
      QZMessage.writeString(msg, (String)values.get("OriginalDestinationQM"), 48);
      QZMessage.writeString(msg, (String)values.get("OriginalDescription"), 4);
      msg.write((byte[])values.get("Filler_1"));
      msg.writeInt(((Integer)values.get("Encoding")).intValue());
      msg.writeInt(((Integer)values.get("CharacterSet")).intValue());
      QZMessage.writeString(msg, (String)values.get("Version"), 8);
      msg.write((byte[])values.get("Filler_2"));
    }
    catch (Exception ex)
    {
      qzMsg.debug(qzConfig.debug, className + "." + methodName + ": Caught exception: " + ex.getMessage(), ex);
      throw ex;
    }
    finally
    {
      qzMsg.debug(qzConfig.debug, "<<[Out] " + className + "." + methodName); 
    }
  }

  @Override
  public String toString()
  {
    String s = "";

    // A field missing from values prints as "null" in its line.
    for(int i = 0; i < fieldNames.length; i++)
    {
      s = s + fieldNames[i] + " " +
        values.get(fieldRefs[i]) + "\n";
    }

    return s;
  }

  public void addToProperties(Properties p)
  {
    for(int i = 0; i < exportFieldNames.length; i++)
    {
      String s = "";
      Object o = values.get(exportFieldRefs[i]);
      // Integers become decimal text and byte arrays become hex through QZUtil.toHexString;
      // anything else is cast to String, and a missing field arrives there as null, which
      // Properties.setProperty rejects with a NullPointerException.
      if (o instanceof java.lang.Integer)
      {
        s = o.toString();
      }
      else if (o instanceof byte[])
      {
        s = QZUtil.toHexString((byte[])o);
      }
      else
      {
        s = (String)o;
      }
      // Keys contain the label's spaces and colon, for example "xmit_Destination Queue:".
      p.setProperty("xmit_" + exportFieldNames[i], s);
    }
  }

  public void setFromProperties(Properties p) throws Exception
  {
    try
    {
      // Fields are read back by the same indexes that addToProperties used; the fillers go from
      // text back to bytes through QZUtil.toByteArray, and a missing or non-numeric Integer field
      // throws NumberFormatException, which is passed on.
      values.put("StrucId",p.getProperty("xmit_" + exportFieldNames[0]));
      values.put("StrucIdVersion",new Integer(p.getProperty("xmit_" + exportFieldNames[1])));
      values.put("OriginalDestinationQ",p.getProperty("xmit_" + exportFieldNames[2]));
      values.put("OriginalDestinationQM",p.getProperty("xmit_" + exportFieldNames[3]));
      values.put("OriginalDescription",p.getProperty("xmit_" + exportFieldNames[4]));
      values.put("Filler_1",QZUtil.toByteArray(p.getProperty("xmit_" + exportFieldNames[5])));
      values.put("Encoding",new Integer(p.getProperty("xmit_" + exportFieldNames[6])));
      values.put("CharacterSet",new Integer(p.getProperty("xmit_" + exportFieldNames[7])));
      values.put("Version",p.getProperty("xmit_" + exportFieldNames[8]));
      values.put("Filler_2",QZUtil.toByteArray(p.getProperty("xmit_" + exportFieldNames[9])));
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }
}
