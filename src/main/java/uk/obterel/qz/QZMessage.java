/*
 * Bean for one message as listed from a queue: its queue name, ids as bytes and text, body and
 * preview, parsed headers and change flags, tied to the QZQueue and QZQueueManager it came from.
 * Static helpers read or write fixed-length fields at the message's current position.
 */
package uk.obterel.qz;

import com.ibm.mq.MQMessage;

// message (i.e. messageinformation bean)
public class QZMessage
{
	public String name;
	public String id;
	public String uuid = "";
	
  

	public String qName="";
	/**
	 * Starts as 24 zero bytes, the MQMD message-id length, so callers need no null check.
	 */
	public byte[] msgId = new byte[24]; // not null
	public byte[] oldMsgId = null;
	public byte[] correlId = new byte[24]; // not null

	public String msgIdStr="";
	public String oldMsgIdStr=null;
	public String correlIdStr="";

	public byte[] body = null;
	public String bodyStr= "";
	public String timestamp= "";
	public String dataPreview="";
	public String dataType;
	public String allRfh2Folders= "";
	public String exportName="";
	public String comments= "";
	public String rfh2NextVersion= "";
	public String rfh2Encoding= "";
	public String rfh2CharacterSet= "";
	
	boolean dataChanged = false;
	boolean mqmdChanged = false;
	boolean rfh2Changed = false;
	boolean dupDlh = false;
  
	boolean mpChanged = false;
 
	QZMQMDHeader mqmd = null;
	QZRFH2Header rfh2 = null;
	QZDLHHeader dlh = null;
	QZXMITHeader xmit = null;
	QZConfig qzConfig = null;

	QZMsg qzMsg = null;
	QZQueueManager qm = null;
	QZQueue q = null;

	public QZMessage(QZMsg qmsg, QZConfig qc, String n, QZQueue _q, QZQueueManager _qm)
	{
		name=n;
		// id starts out equal to name.
		id=name;
		qzConfig=qc;
		qzMsg=qmsg;
		q = _q;
		qm = _qm;
	}



	/**
	 * Reads len bytes and keeps only printable ASCII 32 to 126; for example, bytes 0x41 0x00 0x42
	 * give "A B". Any read failure is wrapped in an Exception.
	 */
	public static String readStringAsByte(MQMessage m, int len) throws Exception
	{
		StringBuffer s = new StringBuffer();
		byte b ; // printable ASCII kept, anything else becomes a space
		try
		{
			for(int i=0;i<len;i++)
			{
				b = m.readByte();
				if(b>=32 && b<=126)
				{
					s.append((char)b);
				}
				else
				{
					s.append(" ");
				}
			}
		}
		catch(Throwable tex)
		{
			throw new Exception(tex);
		}
		return s.toString();
	}
	/**
	 * Reads exactly len single bytes, advancing the message cursor; running short throws a wrapped
	 * Exception.
	 */
	public static byte[] readBytes(MQMessage m, int len) throws Exception
	{
		byte [] b = new byte[len];
		try
		{
			for(int i=0;i<len; i++)
			{
				b[i] = m.readByte();
			}
		}
		catch(Throwable tex)
		{
			throw new Exception(tex);
		}
		return b;
	}
	/**
	 * Pads s with spaces to at least len characters, e.g. "AB" with len 4 writes "AB  "; longer
	 * strings are written whole.
	 */
	public static void writeString(MQMessage m, String s, int len) throws Exception
	{
		try
		{
			// pad the string and write it
			StringBuffer sb = new StringBuffer(s);
			while(sb.length() < len)
			{
				sb.append(" "); // add a space
			}
			m.writeString(sb.toString());
		}
		catch(Throwable tex)
		{
			throw new Exception(tex);
		}
	}

}
