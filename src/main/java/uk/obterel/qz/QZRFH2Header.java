/*
 * Reads an RFH2 header from the current read position of an MQMessage, writes it back to a
 * message, and copies it to and from a Properties object. The constructor fills a map of fixed
 * header fields and three vectors holding each folder as a name, a string and raw bytes. If the
 * header's length values can't be used, it fills in default fields and two inserted folders.
 * addToMsg rebuilds the header from the stored folder bytes. addToProperties and setFromProperties
 * carry the same data as rfh2_ and rfh2Folder_ keys.
 */
package uk.obterel.qz;

import com.ibm.mq.MQMessage;
import com.ibm.mq.constants.CMQC;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class QZRFH2Header
{
  public String className = "QZRFH2Header";
  public Hashtable<String, Object> values = new Hashtable(); // Header field values.
  
  /**
   * folderNames, folders and foldersAsByte are parallel: the constructor and setFromProperties add
   * to all three together for each folder parsed, addToProperties reads names and strings by
   * index, and addToMsg writes only from foldersAsByte.
   */
  public Vector<String> folderNames = new Vector<String>();
  public Vector<byte[]> foldersAsByte = new Vector<byte[]>();
  public Vector<String> folders = new Vector<String>();
  
  /**
   * Each folder in the header is preceded by a 4-byte int giving its length, so this is added to
   * every folder's size when walking or building the header.
   */
  private static final int RFH2_FOLDER_LENGTH_SIZE = 4;

  QZMsg qzMsg = null;
  QZConfig qzConfig = null;
  MQMessage msg = null;
  

  /**
   * Create an instance of this header, by initialising from the message.
   *
   */
  public QZRFH2Header(QZMsg qzMsgIn, QZConfig qzConfigIn, MQMessage mqMsg) throws Exception
  {
    String methodName = "constructor";
    qzConfig = qzConfigIn;
    qzMsg = qzMsgIn;
    msg = mqMsg;
    qzMsg.debug(qzConfig.debug, "[In]>> "+ className + "." + methodName); 
    
    try
    {
      // With a message, the fields are read in header order from wherever the read position is, so
      // the caller must have positioned it at the start of the RFH2 header.
      if (msg != null)
      {
        values.put("StrucId",msg.readStringOfByteLength(4));
        // If the version int can't be read with the message's encoding, the encoding is switched
        // to native and the read is retried once; the switch stays in force for every later read.
        try
        {
          values.put("StrucIdVersion",new Integer(msg.readInt()));
        }
        catch (Exception ex1)
        {
          msg.encoding = CMQC.MQENC_NATIVE; // last ditch attempt to process this..
          try
          {
            values.put("StrucIdVersion",new Integer(msg.readInt()));
          }
          catch (Exception ex2)
          {
            throw new Exception("BAD_HEADER");
          }
        }
        // The third int, stored as NameValueLength, is used below as the total header length
        // including folders; addToMsg writes its own recomputed length in this slot.
        values.put("NameValueLength",new Integer(msg.readInt()));
        values.put("Encoding",new Integer(msg.readInt()));
        values.put("CharacterSet",new Integer(msg.readInt()));
        values.put("Version",msg.readStringOfByteLength(8));
        values.put("MsgFlags",new Integer(msg.readInt()));
        values.put("NameValueCCSID",new Integer(msg.readInt()));
        long incomingStructLength = ((Integer)values.get("NameValueLength")).intValue();
        int nameValLength = 0;
        int curPos = msg.getDataOffset();
        // lengthToParse is the read offset where the header ends: for a header starting at offset
        // 0, curPos equals the fixed length, so a struct length of 100 gives lengthToParse 100 and
        // folders fill bytes from curPos up to 100.
        long lengthToParse = incomingStructLength + curPos - CMQC.MQRFH_STRUC_LENGTH_FIXED_2;
        qzMsg.debug(qzConfig.debug,className + "." + methodName + ": incomingStructLength=" + incomingStructLength + "; curPos= " + curPos + "; lengthToParse=" + lengthToParse);
        // A length no larger than the fixed part leaves no folders to read and is handled as a bad
        // header through the fallback below.
        if (curPos < lengthToParse)
        {
          if (lengthToParse > msg.getTotalMessageLength())
          {
            throw new Exception("BAD_HEADER");
          }
          while (curPos < lengthToParse)
          {
            byte[] b = null;
            // The folder length must lie between 0 and the remaining data; any failure here,
            // including that check's own BAD_HEADER, is replaced by a fatal error naming the
            // message id, so the outer catch rethrows it instead of using the fallback.
            try
            {
              nameValLength = msg.readInt();
              if ((nameValLength < 0) || (nameValLength > msg.getDataLength()))
              {
                throw new Exception("BAD_HEADER");
              }
              b = new byte[nameValLength];
            }
            catch (Throwable tex)
            {
              System.out.println("nameValLength=" + nameValLength);
              throw new Exception("QueueZee: Fatal error reading RFH2 for message id: 0x"
                +  QZUtil.toHexString(msg.messageId));
            }
            // Bytes are read one at a time, and the folder string uses the platform default
            // charset.
            for (int i = 0;i < nameValLength;i++)
            {
              b[i] = msg.readByte();
            }
            String folder = new String(b);
            String folderName = folder;
            int lastIndex = folderName.indexOf(">");
            // "<usr>...</usr>" yields the name "usr". Text not starting with '<', or with no '>', is
            // kept whole as the name.
            if ((folderName.indexOf("<") == 0) && (lastIndex > 0))
            {
              folderName = folderName.substring(1, lastIndex);
            }

            folderNames.add(folderName);
            folders.add(folder);
            foldersAsByte.add(b);
            // Advances by the folder length plus its 4-byte prefix; the loop stops once curPos
            // reaches or passes lengthToParse.
            curPos += nameValLength + RFH2_FOLDER_LENGTH_SIZE;
          }
        }
        else
        {
          throw new Exception("BAD_HEADER");
        }
      }
      else
      {
        // Without a message, default fixed fields are set and no folders are added, so addToMsg
        // will write nothing for this header.
        values.put("StrucId","RFH ");
        values.put("StrucIdVersion",new Integer(CMQC.MQRFH_VERSION_2));
        values.put("NameValueLength",new Integer(0));
        values.put("Encoding",new Integer(CMQC.MQENC_NATIVE));
        values.put("CharacterSet",new Integer(1208));
        values.put("Version","MQSTR   ");
        values.put("MsgFlags",new Integer(CMQC.MQRFH_NONE));
        values.put("NameValueCCSID",new Integer(1208));
      }
    }
    catch (Throwable tex)
    {
      Exception ex = new Exception(tex);
      // For BAD_HEADER the fixed fields are reset, fields parsed earlier, such as MsgFlags, keep
      // their read values, and an mcd folder and a usr folder holding a note are inserted; the
      // constructor then returns normally with the message's read position left where parsing
      // stopped.
      if ("BAD_HEADER".equals(tex.getMessage()))
      {
        values.put("StrucId","RFH ");
        values.put("StrucIdVersion",new Integer(CMQC.MQRFH_VERSION_2));
        values.put("Encoding",new Integer(CMQC.MQENC_NATIVE));
        values.put("CharacterSet",new Integer(1208));
        String s = "<usr><QueueZeeInsertedMessage>The RFH2 header for this message appears have corrupt or blank data length values!</QueueZeeInsertedMessage></usr>";
        folderNames.add("mcd");
        folders.add("<mcd><Msd>jms_bytes</Msd></mcd>");
        folderNames.add("usr");
        folders.add(s);
        foldersAsByte.add(s.getBytes());
        return;
      }
      else
      {
        // Any other failure is wrapped and thrown on to the caller.
        qzMsg.debug(qzConfig.debug, className + "." + methodName + ": Caught exception: " + ex.getMessage(), ex);
        throw ex;
      }
    }
    finally
    {
      qzMsg.debug(qzConfig.debug, "<<[Out] " + className + "." + methodName); 
    }
  }

  /**
   * Writes nothing at all when folders is empty. A failure is thrown on to the caller, as the
   * message may then hold a partly written header.
   */
  public void addToMsg(MQMessage msg) throws Exception
  {
    String methodName = "addToMsg";
    qzMsg.debug(qzConfig.debug, "[In]>> "+ className + "." + methodName); 
    
    try
    {
      List<byte[]> folderList = new ArrayList<byte[]>();

      // The 36 bytes of the fixed part match the eight fields written below; each folder adds its
      // padded size plus its length prefix.
      int structLength = 4+2+2+4+4+4+8+4+4;

      if (!folders.isEmpty())
      {
        // The loop walks foldersAsByte although the guard tests folders; null or empty byte arrays
        // are skipped and get no length prefix.
        for (int i = 0; i < foldersAsByte.size(); i++)
        {
          byte[] b = foldersAsByte.elementAt(i);
          if ((b != null) && (b.length > 0))
          {
            byte[] c = null;
            // Padding example: a 10-byte folder gives nSpaces 4 - 2 = 2, so 12 bytes are written;
            // a 12-byte folder gives nSpaces 4 and is copied without padding.
            int nSpaces = 4 - (b.length % 4);
            if (nSpaces < 4) // Pad the byte[] to a multiple of 4 with spaces
            {
              c = new byte[b.length + nSpaces];
              for (int ii = b.length;ii < b.length + nSpaces;ii++)
              {
                c[ii] = ' ';
              }
            }
            else
            {
              c = new byte[b.length];
            }
            // Now copy fm b to c
            for (int ii = 0;ii < b.length;ii++)
            {
              c[ii] = b[ii];
            }
            folderList.add(c);
            structLength += (c.length + RFH2_FOLDER_LENGTH_SIZE);
          }
        }
        // The fixed length above holds only if StrucId and Version produce 4 and 8 bytes in the
        // message's character set.
        msg.writeString((String)values.get("StrucId"));
        msg.writeInt(((Integer)values.get("StrucIdVersion")).intValue());
        msg.writeInt(structLength);
        msg.writeInt(((Integer)values.get("Encoding")).intValue());
        msg.writeInt(((Integer)values.get("CharacterSet")).intValue());
        msg.writeString((String)values.get("Version"));
        msg.writeInt(((Integer)values.get("MsgFlags")).intValue());
        msg.writeInt(((Integer)values.get("NameValueCCSID")).intValue());
        byte[] bFolder = null;
        int lenFolder = 0;
        for (int iMsg = 0; iMsg < folderList.size(); iMsg++)
        {
          bFolder = folderList.get(iMsg);
          lenFolder = bFolder.length;
          msg.writeInt(lenFolder);
          msg.write(bFolder);
        }
      }
    }
    catch (Throwable tex)
    {
      Exception ex = new Exception(tex);
      qzMsg.debug(qzConfig.debug, className + "." + methodName + ": Caught exception: " + ex.getMessage(), ex);
      throw ex;
    }
    finally
    {
      qzMsg.debug(qzConfig.debug, "<<[Out] " + className + "." + methodName); 
    }
  }

  /**
   * Numeric fields are written as decimal text, so a field missing from values becomes the text
   * "null", which setFromProperties can't parse back; folders sharing a name map to one key, and
   * the last one wins.
   */
  public void addToProperties(Properties p)
  {
    p.setProperty("rfh2_StrucId",(String)values.get("StrucId"));
    p.setProperty("rfh2_StrucIdVersion","" + (Integer)values.get("StrucIdVersion"));
    p.setProperty("rfh2_NameValueLength","" + (Integer)values.get("NameValueLength"));
    p.setProperty("rfh2_Encoding","" + (Integer)values.get("Encoding"));
    p.setProperty("rfh2_CharacterSet","" + (Integer)values.get("CharacterSet"));
    p.setProperty("rfh2_Version",(String)values.get("Version"));
    p.setProperty("rfh2_MsgFlags","" + (Integer)values.get("MsgFlags"));
    p.setProperty("rfh2_NameValueCCSID","" + (Integer)values.get("NameValueCCSID"));

    // Now add the RFH2 folders as property entries with a prefix
    for (int i = 0; i < folders.size(); i++)
    {
      String fName = folderNames.elementAt(i);
      String folder = folders.elementAt(i);
      p.setProperty("rfh2Folder_" + fName, folder);
    }
  }

  /**
   * A missing or non-numeric numeric property makes new Integer throw NumberFormatException, which
   * is passed on; the fields set before it keep their new values.
   */
  public void setFromProperties(Properties p) throws Exception
  {
    try
    {
      values.put("StrucId",p.getProperty("rfh2_StrucId"));
      
      values.put("StrucIdVersion",new Integer(p.getProperty("rfh2_StrucIdVersion")));
      values.put("NameValueLength",new Integer(p.getProperty("rfh2_NameValueLength")));
      values.put("Encoding",new Integer(p.getProperty("rfh2_Encoding")));
      values.put("CharacterSet",new Integer(p.getProperty("rfh2_CharacterSet")));
      values.put("Version",p.getProperty("rfh2_Version"));
      values.put("MsgFlags",new Integer(p.getProperty("rfh2_MsgFlags")));

      values.put("NameValueCCSID",new Integer(p.getProperty("rfh2_NameValueCCSID")));

      // keys() and elements() of an unchanged Hashtable go in the same order, so each key pairs
      // with its value; folders are added in hash order, not the order they had in the header.
      Enumeration keys = p.keys();
      Enumeration elements = p.elements();
      while (keys.hasMoreElements())
      {
        String fName = (String)keys.nextElement();
        String folder = (String)elements.nextElement();
        if (fName.startsWith("rfh2Folder_"))
        {
          fName = fName.substring("rfh2Folder_".length());
          // Folders are appended to the existing vectors, so a header that already holds folders
          // keeps them as well.
          folderNames.add(fName);
          folders.add(folder);
          // The bytes use the platform default charset and are padded later by addToMsg.
          foldersAsByte.add(folder.getBytes());
        }
      }
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }
}
