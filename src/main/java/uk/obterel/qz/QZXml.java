package uk.obterel.qz;

import com.ibm.mq.MQPropertyDescriptor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class provides support for XML conversion and manipulation
 */
public class QZXml {
  
  public static final String className = "QZMsg"; // Internal referencing class name
  private QZConfig qzConfig=null;                 // Configuration object
  private QZMsg qzMsg = null;                     // Message system object

  /**
   * Default constructor to supply the configuration object
   * @param qzC - QueueZee Configuration object
   */
  public QZXml(QZConfig qzC, QZMsg qzM) {
    String methodName="Constructor";
    qzM.debug(qzC.debug,"[In]>> "+className+"."+methodName);
    try {
      qzConfig = qzC;
      qzMsg = qzM;
    } catch (Exception ex) {
      System.out.println("\n\n[QueueZee: FATAL-ERROR: Failed to initialise internal class QZXml with "+
          "the following error - "+ex.getMessage()+"]\n");
      System.exit(-1);
    } finally {
      qzMsg.debug(qzConfig.debug,"<<[Out] "+className+"."+methodName);
    }
  } // End of constructor

  /**
   * Perform an initial search of a list of queue managers in the QM.xml file
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public Vector qmInitialSearch() {
    // Returns String[4] entries of name, host, port and channel. The channel may be empty here
    // because no default is applied, and the name is not trimmed. On any failure the entries
    // gathered so far are returned.
    String methodName="qmInitialSearch";
    qzMsg.debug(qzConfig.debug,"[In]>> "+className+"."+methodName);
    FileInputStream ifs = null;         // File input stream
    Vector v = new Vector();            // Return vector of values
    Vector vv = new Vector();           // Used to check for duplicates
    try {
      // Open file for reading
      File f = new File(qzConfig.mqQmXmlFile);
      ifs = new FileInputStream(f);
      byte b[] = new byte[(int)f.length()];
      ifs.read(b);
      ifs.close();
      String xmlStr = new String(b, "UTF8");
      // Good to convert the string now
      ByteArrayInputStream is = new ByteArrayInputStream(xmlStr.getBytes("UTF8"));
      DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
      domFactory.setValidating(false);
      domFactory.setNamespaceAware(false);
      DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
      domBuilder.setEntityResolver(new EmptyResolver());
      domBuilder.setErrorHandler(null);
      // Read the message into a doc
      Document doc = domBuilder.parse(is);
      Element rootElement = doc.getDocumentElement();
      NodeList nl = rootElement.getElementsByTagName("QueueManagerHandle");
      // Got the elements, now step through and extract the attributes of note
      for (int i=0;i<nl.getLength();i++)
        if(nl.item(i).getNodeType()==Node.ELEMENT_NODE) {
          Element e=(Element)nl.item(i);
          String[] s = new String[4];  // QM details string are name, host, port and channel
          s[0] = e.getAttribute("name");
          // Do the next bit easy :-)
          String connStr = e.getAttribute("connName");
          // If there's no field string, then we have to use the defaults
          if (!connStr.equals("")) {
            // "host(1414)" becomes "host 1414)", which splits into "host" and "1414)". The last
            // character is then dropped to give port 1414. Without a bracket the port is set empty
            // here and then passes through the QZUtil.isNumber check below.
            connStr = connStr.replace('(',' ');
            String tmpStr[] = connStr.split(" ");
            s[1] = tmpStr[0];
            if (tmpStr.length>1 && tmpStr[1].length()>1)
              s[2] = tmpStr[1].substring(0,tmpStr[1].length()-1);
            else
              s[2] = "";
          } else {
            s[1] = qzConfig.defaultQMHost;
            s[2] = qzConfig.defaultQMPort;
          }
          s[3] = e.getAttribute("channel");
          // Validate the port
          if (!QZUtil.isNumber(s[2]))
            s[2] = qzConfig.defaultQMPort;
          // Check that we don't have this already
          String qmKey = s[0]+s[1];
          if (!vv.contains(qmKey)) {
            v.add(s); // OK, add it
            vv.add(qmKey);
          }
        }
      return v;
    } catch (Exception ex) {
      if (ifs!=null) { try { ifs.close(); } catch (Exception e) {} } // Closing quietly
      qzMsg.debug(qzConfig.debug,className+"."+methodName+": Caught exception: "+ex.getMessage(), ex);
      return v;
    } finally {
      qzMsg.debug(qzConfig.debug,"<<[Out] "+className+"."+methodName);
    }
  } // End of qmInitialSearch method
  
  /**
   * Find queue manager defs within the supplied xml string
   */
  @SuppressWarnings("unchecked")
  public void findQueueManagerDefs(Vector v, String xmlStr) {
    // Entries are appended to the caller's vector as "name%host%port%channel" strings, for example
    // "QM1%host%1414%CHAN". Failures are only debug-logged, and entries added before a failure
    // stay in the vector.
    String methodName="findQueueManagerDefs";
    qzMsg.debug(qzConfig.debug,"[In]>> "+className+"."+methodName);
    try {
      Vector vv = new Vector(); // Used to store keys for duplicate checking
      // Good to convert the string now
      ByteArrayInputStream is = new ByteArrayInputStream(xmlStr.getBytes("UTF8"));
      DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
      domFactory.setValidating(false);
      domFactory.setNamespaceAware(false);
      DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
      domBuilder.setEntityResolver(new EmptyResolver());
      domBuilder.setErrorHandler(null);
      // Read the message into a doc
      Document doc = domBuilder.parse(is);
      Element rootElement = doc.getDocumentElement();
      NodeList nl = rootElement.getElementsByTagName("QueueManagerHandle");
      // Got the elements, now step through and extract the attributes of note
      for (int i=0;i<nl.getLength();i++)
        if(nl.item(i).getNodeType()==Node.ELEMENT_NODE) {
          Element e=(Element)nl.item(i);
          String[] s = new String[4];  // QM details string are name, host, port and channel
          s[0] = e.getAttribute("name").trim();
          // Do the next bit easy :-)
          String connStr = e.getAttribute("connName");
          // If there's no field string, then we have to use the defaults
          if (!connStr.equals("")) {
            // This parses the same way as qmInitialSearch, but here the host and name are trimmed
            // and an empty channel takes the configured default.
            connStr = connStr.replace('(',' ');
            String tmpStr[] = connStr.split(" ");
            s[1] = tmpStr[0].trim();
            if (tmpStr.length>1 && tmpStr[1].length()>1)
              s[2] = tmpStr[1].substring(0,tmpStr[1].length()-1);
            else
              s[2] = "";
          } else {
            s[1] = qzConfig.defaultQMHost;
            s[2] = qzConfig.defaultQMPort;
          }
          s[3] = e.getAttribute("channel");
          if (s[3].equals(""))
            s[3] = qzConfig.defaultQMConnChannel;
          // Validate the port
          if (!QZUtil.isNumber(s[2]))
            s[2] = qzConfig.defaultQMPort;
          // First check that there is actually a qm name
          if (!s[0].equals("")) {
            // And that I don't already have it
            String qmDef= s[0]+"%"+s[1]+"%"+s[2]+"%"+s[3];
            String qmKey= s[0]+s[1];
            // Duplicates are keyed on name plus host only. A second definition for the same
            // manager and host with a different port or channel is ignored. Any definition that
            // QZUtil.isDuplicateQueueManager rejects is also left out.
            if ( !QZUtil.isDuplicateQueueManager(s[0]+s[1]) && !v.contains(qmDef) && !vv.contains(qmKey)) {
              v.add(qmDef); // OK, add it
              vv.add(qmKey);
            }
          }
        }
      // OK, now try the compound definitions
      nl = rootElement.getElementsByTagName("ViewSettingsCache");
      // Got the elements, now step through and extract the attributes of note
      for (int i=0;i<nl.getLength();i++)
        if(nl.item(i).getNodeType()==Node.ELEMENT_NODE) {
          Element e=(Element)nl.item(i);
          NodeList nl1 = e.getElementsByTagName("TargetView");
          // Good, now we have a group of TargetViews, lets crack right in ...
          for (int i1=0;i1<nl1.getLength();i1++)
            if(nl1.item(i1).getNodeType()==Node.ELEMENT_NODE) {
              e=(Element)nl1.item(i1);
              NodeList nl2 = e.getElementsByTagName("BookMark");
              for (int i2=0;i2<nl2.getLength();i2++)
                if(nl2.item(i2).getNodeType()==Node.ELEMENT_NODE) {
                  e=(Element)nl2.item(i2);
                  NodeList nl3 = e.getElementsByTagName("DynamicPath");
                  for (int i3=0;i3<nl3.getLength();i3++)
                    if(nl3.item(i3).getNodeType()==Node.ELEMENT_NODE) {
                      e=(Element)nl3.item(i3);
                      NodeList nl4 = e.getElementsByTagName("Segment");
                      for (int i4=0;i4<nl4.getLength();i4++)
                        if(nl4.item(i4).getNodeType()==Node.ELEMENT_NODE) {
                          e=(Element)nl4.item(i4);
                          String qms = e.getAttribute("String");
                          // Only segments containing " on " are read as queue manager references.
                          // Quotes are removed after the bracket is replaced, so "'QM1' on
                          // 'host(1414)'" splits into QM1, on, host and "1414)". That gives name
                          // QM1, host host and port 1414.
                          if (qms.indexOf(" on ")>=0) {
                            qms = qms.replace('(',' ');
                            qms = qms.replaceAll("'", "");
                            String[] s = qms.split(" ");
                            // Set up some defaults
                            String qmName = "";
                            String host = qzConfig.defaultQMHost;
                            String port = qzConfig.defaultQMPort;
                            // The channel is never taken from the segment; it is always the
                            // configured default.
                            String channel = qzConfig.defaultQMConnChannel;
                            // Now see what we can do with the string ...
                            if (s.length==4) {
                              qmName = s[0].trim();
                              host = s[2].trim();
                              if (s[3].length()>1)
                                port = s[3].substring(0,s[3].length()-1);
                            }
                            // Validate the port
                            if (!QZUtil.isNumber(port))
                              port = qzConfig.defaultQMPort;
                            // Does this one already exist ?
                            // First check that there is actually a qm name
                            if (!qmName.equals("")) {
                              // And that I don't already have it
                              String qmDef= qmName+"%"+host+"%"+port+"%"+channel;
                              String qmKey= qmName+host;
                              if ( !QZUtil.isDuplicateQueueManager(qmName+host) && !v.contains(qmDef) && !vv.contains(qmKey)) {
                                v.add(qmDef); // OK, add it
                                vv.add(qmKey);
                              }
                            }
                          }
                        }
                    }
                }
            }
        }
    } catch (Exception ex) {
      qzMsg.debug(qzConfig.debug,className+"."+methodName+": Caught exception: "+ex.getMessage(), ex);
    } finally {
      qzMsg.debug(qzConfig.debug,"<<[Out] "+className+"."+methodName);
    }
  } // End of findQueueManagerDefs method
  
  /**
   * Check if the supplied string is XML and if it is, identify the root tag
   * @param xmlStr - XML string
   * @return the root tag or an empty string if the xmlStr is not valid xml
   */
  public String isXml(String xmlStr) {
    // Any failure, including a null string or a parse error, gives "".
    String s = "";
    try {
      // Good to convert the string now
      ByteArrayInputStream is = new ByteArrayInputStream(xmlStr.getBytes("UTF8"));
      DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
      domFactory.setValidating(false);
      domFactory.setNamespaceAware(false);
      DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
      domBuilder.setEntityResolver(new EmptyResolver());
      domBuilder.setErrorHandler(null);
      // Read the message into a doc
      Document doc = domBuilder.parse(is);
      Element rootElement = doc.getDocumentElement();
      s = rootElement.getTagName();
    } catch (Exception e) { return ""; }
    return s;
  } // End of isXml method

  /**
   * Get the contents of a tag
   * @param xmlStr - The XML string
   * @param tag - The tag name
   * @return the tag value or an empty string if the tag not exist
   */
  public static String getTagValue(String xmlStr, String tag) {
    String s = "";
    try {
      // Good to convert the string now
      ByteArrayInputStream is = new ByteArrayInputStream(xmlStr.getBytes("UTF8"));
      // This static method cannot create the inner EmptyResolver, which needs a QZXml instance, so
      // external entity and DTD loading is switched off through parser features instead.
      DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
      // Don't resolve external entities or DTDs
      domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
      domBuilder.setErrorHandler(null);
      // Read the message into a doc
      Document doc = domBuilder.parse(is);
      Element rootElement = doc.getDocumentElement();
      NodeList nl = rootElement.getElementsByTagName(tag);
      for (int i=0;i<nl.getLength();i++)
        if(nl.item(i).getNodeType()==Node.ELEMENT_NODE) {
          Element e=(Element)nl.item(i);
          // Only the first child is read. An element holding text returns that text trimmed, and
          // one whose first child is an element returns "". An element with no children is passed
          // over in favour of the next match.
          Node n = e.getFirstChild();
          if (n != null) {
            s = n.getNodeValue();
            if (s==null)
              s="";
            s=s.trim();
            return s;
          }
        }
    } catch (Exception e) { return ""; }
    return s;
  } // End of getTagValue method

  /**
   * Update a rfh2 object with folder defs from the supplied string
   * @param xmlStr - The string containing the XML representationo of the folder(s)
   * @param QZMessage m - the message object
   * @param String origStr - the original xml folder string if any (used to validate the updated string before using it)
   * @return true if update were made ok or false if errors occurred
   */
  @SuppressWarnings("unchecked")
  public boolean updateRfh2FromString(String xmlStr, QZMessage m, String origStr) {
    String methodName="updateRfh2FromString";
    boolean result = true;
    qzMsg.debug(qzConfig.debug,"[In]>> "+className+"."+methodName);
    try {
      // Good to convert the string now
      ByteArrayInputStream is = new ByteArrayInputStream(xmlStr.getBytes("UTF8"));
      DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
      domBuilder.setEntityResolver(new EmptyResolver());
      domBuilder.setErrorHandler(null);
      // Read the message into a doc
      Document doc = domBuilder.parse(is);
      Element rootElement = doc.getDocumentElement();
      // Right, let's get the three bits of rfh2 data
      Vector fn = new Vector();
      Vector f  = new Vector();
      Vector fas= new Vector();
      // Note try children rather than getElementByName
      NodeList nl = rootElement.getChildNodes();
      String s;
      int folderCount = 0;
      // OK, let's convert this back to multiple strings
      for (int i=0;i<nl.getLength();i++) {
        if(nl.item(i).getNodeType()==Node.ELEMENT_NODE) {
          Element e=(Element)nl.item(i).cloneNode(true);
          DOMSource domSource = new DOMSource(e);
          StringWriter writer = new StringWriter();
          StreamResult r = new StreamResult(writer);
          TransformerFactory tf = TransformerFactory.newInstance();
          Transformer transformer = tf.newTransformer();
          transformer.transform(domSource, r);
          s = writer.toString();
          // The transformer's output is assumed to start with exactly this 38-character
          // declaration, which is cut off by length, so the folder text must begin right after it.
          s = s.substring("<?xml version=\"1.0\" encoding=\"UTF-8\"?>".length());
          // Lines are trimmed and joined so that each folder becomes one line. For example,
          // "<usr>\n  <a>1</a>\n</usr>" becomes "<usr><a>1</a></usr>". Spaces at the start or end
          // of a text line are lost as well.
          String[] ts = s.split("\n");
          s="";
          for (int j=0;j<ts.length;j++)
            s+=ts[j].trim();
          s = s.replaceAll("[\t\n\f\r]", ""); // Remove any crlf
          fn.add(e.getNodeName());
          f.add(s);
          // The byte form uses the platform default charset, not the UTF-8 used for parsing.
          fas.add(s.getBytes());
          folderCount++;
        }
      }
      // Check that if a number of original folders were specified, that they were imported
      if (!origStr.equals("") && folderCount==0) {
        result = false;
        return result;
      }
      // The message is changed only from here on, after every folder has been serialised, so an
      // exception while reading the folders leaves it as it was.
      if (m.rfh2 == null)
        m.rfh2 = new QZRFH2Header(qzMsg,qzConfig,null); // Need a new folder to handle this
      m.rfh2.folderNames = new Vector(fn);
      m.rfh2.folders = new Vector(f);
      m.rfh2.foldersAsByte = new Vector(fas);
      m.allRfh2Folders = "";
      // Rebuild the combined folder string
      for (int i=0;i<m.rfh2.folders.size();i++) {
        m.allRfh2Folders += m.rfh2.folders.elementAt(i);
      }
      // If all the properties were deleted, null the rfh2 header
      if (m.allRfh2Folders.equals(""))
        m.rfh2 = null;
    } catch (Exception ex) {
      qzMsg.debug(qzConfig.debug,className+"."+methodName+": Caught exception: "+ex.getMessage(), ex);
      result = false;
    } finally {
      qzMsg.debug(qzConfig.debug,"<<[Out] "+className+"."+methodName);
    }
    return result;
  } // End of updateRfh2FromString method

  /**
   * Update (and/or insert) MP Property Value from the supplied string
   * @param xmlStr - The string containing the XML representationo of the properities
   * @param QZMessage m - the message object
   * @return true if update were made ok or false if errors occurred. Note that in cases of errors the message is
   * reverted back to the original values
   */
  @SuppressWarnings("unchecked")
  public boolean updateMPFromString(String xmlStr, QZMessage m) {
    String methodName="updateMPFromString";
    boolean result = true;
    qzMsg.debug(qzConfig.debug,"[In]>> "+className+"."+methodName);
    try {
      // Good to convert the string now
      ByteArrayInputStream is = new ByteArrayInputStream(xmlStr.getBytes("UTF8"));
      DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
      domBuilder.setEntityResolver(new EmptyResolver());
      domBuilder.setErrorHandler(null);
      // Read the message into a doc
      Document doc = domBuilder.parse(is);
      Element rootElement = doc.getDocumentElement();
      NodeList nl = rootElement.getChildNodes();
      // Set up strings to rebuild the MP as it was
      String mpXmlStr = "";
      // Temp holders for the rebuilt properties and descriptors
      Hashtable mpValues = new Hashtable();
      Hashtable mpdValues = new Hashtable();
      // Now, lets loop through the property tags
      for (int i=0;i<nl.getLength();i++) {
        if(nl.item(i).getNodeType()==Node.ELEMENT_NODE) {
          Element e=(Element)nl.item(i).cloneNode(true);
          String key = e.getNodeName();
          String type = e.getAttribute("type");
          String origType = "";
          String value = "";
          // By default set the type to String if I don't find it ...
          if (type.equals(""))
            type = "String";
          // OK, have tag, now extract the attribute value
          Node n = e.getFirstChild();
          if (n != null) {
            value = n.getNodeValue();
            if (value==null)
              value="";
          }
          // The text as written back into the property XML
          String xmlValue = xmlText(value);
          // See if the original exists and also check the data type
          if (m.mqmd.mpValues.containsKey(key)) {
            // Check that the types are the same
            origType = m.mqmd.mpValues.get(key).getClass().getSimpleName();
            String origValue = "";
            if (origType.equals("String"))
              origValue = (String)m.mqmd.mpValues.get(key);
            if (origType.equals("Integer"))
              origValue = (Integer)m.mqmd.mpValues.get(key)+"";
            if (origType.equals("Short"))
              origValue = (Short)m.mqmd.mpValues.get(key)+"";
            if (origType.equals("Long"))
              origValue = (Long)m.mqmd.mpValues.get(key)+"";
            if (origType.equals("Float"))
              origValue = (Float)m.mqmd.mpValues.get(key)+"";
            if (origType.equals("Double"))
              origValue = (Double)m.mqmd.mpValues.get(key)+"";
            if (origType.equals("Boolean"))
              origValue = (Boolean)m.mqmd.mpValues.get(key)+"";
            if (origType.equals("byte[]"))
              origValue = QZUtil.toHexString((byte[])m.mqmd.mpValues.get(key));
            // If the data type is the same, then I might not need to update ...
            if (type.equals(origType) && value.equals(origValue)) {
              mpValues.put(key, m.mqmd.mpValues.get(key));
              mpdValues.put(key, m.mqmd.mpdValues.get(key));
              mpXmlStr+="<"+key+" type=\""+origType+"\" >"+xmlValue+"</"+key+">\n";
              continue;
            }
          }
          // Pull the values back in
          try {
            // Any type other than these six is stored as a String. A Boolean is true only for
            // "true" in any case.
            if (type.equals("Integer"))
              mpValues.put(key, new Integer(value));
            else if (type.equals("Short"))
              mpValues.put(key, new Short(value));
            else if (type.equals("Long"))
              mpValues.put(key, new Long(value));
            else if (type.equals("Float"))
              mpValues.put(key, new Float(value));
            else if (type.equals("Double"))
              mpValues.put(key, new Double(value));
            else if (type.equals("Boolean"))
              mpValues.put(key, new Boolean(value));
            else
              mpValues.put(key, value);
            // Keep the original property descriptor if there was one
            if (!m.mqmd.mpdValues.containsKey(key))
              mpdValues.put(key, new MQPropertyDescriptor());
            else
              mpdValues.put(key, m.mqmd.mpdValues.get(key));
            // Ok, now need to re-build the MP string
            mpXmlStr+="<"+key+" type=\""+type+"\" >"+xmlValue+"</"+key+">\n";
          } catch (Exception ex) {
            // A value that fails to convert is logged and ends the update, so the message keeps
            // all its old properties.
            qzMsg.log("mpUpdatePropertyError",m.msgIdStr,key,qzConfig.log);
            throw ex;
          }
        }
      }
      // Ok, need to restore this to my MP
      m.mqmd.mpValues = new Hashtable(mpValues);
      m.mqmd.mpdValues = new Hashtable(mpdValues);
      m.mqmd.mpXmlStr = mpXmlStr;
    } catch (Exception ex) {
      qzMsg.debug(qzConfig.debug,className+"."+methodName+": Caught exception: "+ex.getMessage(), ex);
      result = false;
    } finally {
      qzMsg.debug(qzConfig.debug,"<<[Out] "+className+"."+methodName);
    }
    return result;
  } // End of updateMPFromString method

  /**
   * The value as text of an XML element: '&' and '<' escaped.
   */
  public static String xmlText(String value) {
    return value.replace("&", "&amp;").replace("<", "&lt;");
  }

  /**
   * Answers every external entity or DTD request with a document holding only an XML declaration,
   * so nothing outside the string is read and a referenced DTD adds no declarations. As an inner
   * class it needs an enclosing QZXml instance.
   */
  public class EmptyResolver implements EntityResolver {
    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
      StringReader reader = new StringReader("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      InputSource source = new InputSource(reader);
      source.setPublicId(publicId);
      source.setSystemId(systemId);
      return source;
    }
  } // End of EmptyResolver class

} // End of QZXml class
