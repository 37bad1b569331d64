package uk.obterel.qz;

import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.constants.CMQC;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.PatternSyntaxException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableRowSorter;

/**
 * <code>QZUtil</code> provides various utility functions used by QueueZee
 * 
 */
public class QZUtil
{
	public static final String className = "QZUtil";
	private static QZConfig qzConfig = null; // all config info
	private QZMsg qzMsg = null; // messages
	private QZXml qzXml = null; // handles xml formatting stuff

	/**
	 * QZUtil. - constructor
	 * 
	 * @param qzC
	 *            - application config
	 * @param qzM
	 *            - messages
	 * @param qzX
	 *            - XML stuff
	 */
	public QZUtil(QZConfig qzC, QZMsg qzM, QZXml qzX)
	{
		String methodName = "Constructor";
		qzM.debug(qzC.debug, "[In]>> " + className + "." + methodName);
		try
		{
			// qzConfig is static and shared, so the static helpers such as getQm and
			// isDuplicateQueueManager work only after a QZUtil has been constructed.
			QZUtil.qzConfig = qzC;
			qzMsg = qzM;
			qzXml = qzX;
		} catch (Exception ex)
		{
			System.out.println("\n\n[QueueZee: FATAL-ERROR: Failed to initialise internal class " +
			                   QZUtil.className + " with the following error - " + ex.getMessage() + "]\n");
			System.exit(-1);
		} finally
		{
			qzMsg.debug(qzConfig.debug, "<<[Out] " + className + "." + methodName);
		}
	} // Constructor

	/**
	 * executeCommands
	 * 
	 * @param s
	 *            - command line arguments
	 */
	public int executeCommands(String[] s) throws Exception
	{
		int rc = 0;
		try
		{
			for (int i = 0; i < s.length; i++)
			{
				// "-c playMsgFrame" takes five more arguments: queue manager name, host, queue,
				// frame and data file. getQm looks the queue manager up as name plus host with no
				// separator. The outcome is printed, and a failure gives -1.
				if (s[i].equals("-c") && i + 1 < s.length)
				{
					String cmd = s[++i];
					if (cmd.equals("playMsgFrame") && i + 5 < s.length)
					{
						String qmName = s[++i];
						String qmHost = s[++i];
						String qName = s[++i];
						String frameName = s[++i];
						String dataPath = s[++i];
						Hashtable frame = (Hashtable) qzConfig.msgFrames.get(frameName);
						String result = "";
						QZQueueManager qm = QZUtil.getQm(qmName + qmHost);
						if (qm == null)
							result = "Failed to find definition for Queue Manager " + qmName + ":" + qmHost;
						else if (frame == null)
							result = "Failed to find message frame " + frameName;
						// Playing a frame puts a message, which browse only access does not allow
						else if (qzConfig.browseOnly)
							result = "Not allowed with browse only access";
						else if (!qm.connect(null))
							result = "Failed to connect to Queue Manager " + qmName + ":" + qmHost + " (" + qm.errorMsg + ")";
						else
							try
							{
								String data = new String(Files.readAllBytes(Paths.get(dataPath)));
								QZMessage m = QZMessageFrame.frameMessage(qzMsg, qzConfig, frame, data);
								result = QZMessageFrame.putMessage(qm, new QZQueue(qzMsg, qzConfig, qzXml, qm, qName), m);
							} catch (Exception ex)
							{
								result = ex.toString();
							}
						if (result.equals(""))
							System.out.println("[" + cmd + "] Put 1 message onto " + qName + " of Queue Manager " + qmName + ":" + qmHost);
						else
						{
							qzMsg.consoleMsg("exception", "[" + cmd + "] " + result);
							System.out.println("[" + cmd + "] " + result);
							rc = -1;
						}
					}
				} else if (s[i].equals("-x"))
				{
					// "-x" requests a clean startup, and the caller gets 1 back.
					qzConfig.cleanStartup = true;
					rc = 1;
				}
			}
		} catch (Throwable tex)
		{
			throw new Exception(tex);
		}
		return rc;
	} // executeCommands

	/**
	 * updateMessage
	 * 
	 * @param p
	 *            - parent panel
	 * @param m
	 *            - message
	 * @param pfu
	 *            - prompt for update
	 * @param msgCount
	 *            - message count
	 * @param data
	 *            - update data
	 * @param rfh2
	 *            - update RFH2
	 * @param mp
	 *            - update message properties
	 * @param mqmd
	 *            - update MQMD header
	 * @param delRfh2
	 *            - delete RFH2
	 * @param delDlh
	 *            - delete Dead Letter Header
	 * @param delXmit
	 *            - delete XMIT Header
	 * @return boolean - true if we were able to
	 */
	public boolean updateMessage(JPanel p, QZMessage m, boolean pfu, int msgCount, boolean data, boolean rfh2, boolean mp, boolean mqmd,
	                             boolean delRfh2, boolean delDlh, boolean delXmit) throws Exception
	{
		boolean result = true;
		boolean msgUpdated = false;

		try
		{
			QZMessage tmpMsg = getSelectedMsg(); // selected message
			if (m != null)
				tmpMsg = m;
			String updateMsg = "in cache";
			String qWriteResult = ""; // update result - blank is ok
			String actionStr = ""; // used for log messages
			QZQueue q = getSelectedQ(); // update selected Queue

			// hightlight what we are doing for messages...
			if (delRfh2)
				actionStr = "remove RFH2";
			if (delDlh)
				actionStr = "remove Dead Letter Header";
			if (delXmit)
				actionStr = "remove XMIT Header";
			if (data)
				actionStr = "message body";
			if (rfh2)
			{
				if (!actionStr.equals(""))
					actionStr += ", ";
				actionStr = actionStr + "RFH2";
			}
			if (mp)
			{
				if (!actionStr.equals(""))
					actionStr += ", ";
				actionStr = actionStr + "Message Properties";
			}
			if (mqmd)
			{
				if (!actionStr.equals(""))
					actionStr += ", ";
				actionStr = actionStr + "MQMD";
			}

			// n stays 0 when no prompt is shown, and 0 is JOptionPane.YES_OPTION, so with
			// updateMsgOnQueue set and pfu false the queue write further down goes ahead without
			// asking. Answering No updates the cache only, and Cancel or closing the dialog
			// changes nothing.
			int n = 0;
			if (pfu && qzConfig.updateMsgOnQueue)
			{
				n = JOptionPane.showConfirmDialog(p, qzMsg.getMsg("msgUpdateQuestion", q.name + ""),
				                                  qzMsg.getMsg("qzUpdate", "message(s) (" + actionStr + ")"), JOptionPane.YES_NO_CANCEL_OPTION,
				                                  JOptionPane.QUESTION_MESSAGE, QZMain.questionIcon);
				if (n == JOptionPane.CANCEL_OPTION || n == JOptionPane.CLOSED_OPTION)
					return false; // exit method if they don't want to update
			}
			// remove RFH2
			if (delRfh2)
			{
				tmpMsg.rfh2 = null;
				msgUpdated = true;
			}
			// remove Dead letter header
			if (delDlh)
			{
				tmpMsg.dlh = null;
				msgUpdated = true;
			}
			// remove XMIT header
			if (delXmit)
			{
				tmpMsg.xmit = null;
				msgUpdated = true;
			}
			// data
			if (data)
			{
				// With a template selected, the body is rebuilt from the template fields applied
				// to the cached string. Otherwise the editor text is taken, XML-formatted first
				// when msgFormatXml is set, so the cached body matches what is shown.
				if(!qzConfig.selectedMsgTemplate.equals(""))
				{
					tmpMsg.bodyStr = updateMsgDataFromTemplate(tmpMsg.bodyStr);
					if (qzConfig.msgFormatXml)
						QZMain.epData.setText(formatXmlStr(tmpMsg.bodyStr));
					else
						QZMain.epData.setText(tmpMsg.bodyStr);
					QZMain.epData.setCaretPosition(0);					
					tmpMsg.body = tmpMsg.bodyStr.getBytes();
				} else
				{
					if (qzConfig.msgFormatXml)
						QZMain.epData.setText(formatXmlStr(QZMain.epData.getText()));
					tmpMsg.body = QZMain.epData.getText().getBytes();
					tmpMsg.bodyStr = QZMain.epData.getText();
				}
				tmpMsg.dataChanged = true;
				msgUpdated = true;
			}
			// rfh2
			if (rfh2)
			{
				// result guards each later step: once RFH2 or message properties fail, the steps
				// after them are skipped.
				if (result)
				{
					// The editor can hold several folders, so they are wrapped in one synthetic
					// root element to form a single document. An empty string from isXml means the
					// text is not XML.
					String newXml = "<_qzXml_>" + QZMain.epRfh2.getText() + "</_qzXml_>";
					if (!qzXml.isXml(newXml).equals(""))
					{
						if (qzXml.updateRfh2FromString(newXml, tmpMsg, QZMain.epRfh2.getText()))
							msgUpdated = true;
						else
						{
							result = false;
							qzMsg.log("rfh2UpdateError", tmpMsg.msgIdStr, qzConfig.log);
						}
					} else
					{
						result = false;
						qzMsg.log("rfh2UpdateError", tmpMsg.msgIdStr, qzConfig.log);
					}
					tmpMsg.rfh2Changed = true;
				}
			}
			// message properties
			if (mp)
			{
				if (result)
				{
					String newXml = "<_qzXml_>" + QZMain.epMP.getText() + "</_qzXml_>";
					if (!qzXml.isXml(newXml).equals(""))
					{
						if (qzXml.updateMPFromString(newXml, tmpMsg))
						{
							tmpMsg.mpChanged = true;
							msgUpdated = true;
						} else
						{
							result = false;
							qzMsg.log("mpUpdateError", tmpMsg.msgIdStr, qzConfig.log);
						}
					} else
					{
						result = false;
						qzMsg.log("mpUpdateError", tmpMsg.msgIdStr, qzConfig.log);
					}
					// The editor is reset to the cached properties whether or not the parse
					// succeeded.
					QZMain.epMP.setText(tmpMsg.mqmd.mpXmlStr);
				}
			}
			// mqmd
			if (mqmd)
			{
				if (result)
				{
					msgUpdated = true;
					// mqmdText, QZMQMDHeader.fieldRefs, fieldValues and mqmdLabel are parallel
					// arrays, and index i must mean the same MQMD field in all four.
					for (int i = 0; i < qzConfig.mqmdText.length; i++)
					{
						String s = qzConfig.mqmdText[i].getText();
						String refStr = QZMQMDHeader.fieldRefs[i];
						// The compare uses the untrimmed screen text, so adding only whitespace
						// counts as a change. fieldValues is then reset to the screen text even
						// when the value is rejected, so a rejected edit no longer shows as
						// pending.
						if (!s.equals(tmpMsg.mqmd.fieldValues[i]))
						{
							s = s.trim();
							// Strings
							if (refStr.equals("ReplyToQMgr") || refStr.equals("ReplyToQ") || refStr.equals("ApplIdentityData") ||
							    refStr.equals("PutApplName"))
							{
								// pad with spaces...
								tmpMsg.mqmd.fieldChanged[i] = true;
								// String fields are fixed at 48 characters: "QM1" becomes "QM1"
								// followed by 45 spaces, and longer input is cut to 48 before the
								// separator characters are replaced.
								while (s.length() < 48)
									s = s + " ";
								if (s.length() > 48)
									s = s.substring(0, 48);
								s = QZUtil.cleanString(s);
								tmpMsg.mqmd.values.put(refStr, s);
								qzConfig.mqmdLabel[i].setIcon(QZMain.warningIcon);
							}
							// Integers
							if (refStr.equals("Priority") || refStr.equals("MsgType") || refStr.equals("Expiry") || refStr.equals("Encoding") ||
							    refStr.equals("CharacterSet") || refStr.equals("Persistence") || refStr.equals("Report"))
							{
								// -2 marks a failed parse. Values of -1 and above are stored, so
								// "-1" is accepted, while "-5" and "abc" leave the field
								// unchanged. The panel shows the number followed by its
								// meaning, e.g. "1  (Persistent)", so only the number is read.
								s = s.split(" ")[0];
								int pr = -2;
								try
								{
									pr = new Integer(s).intValue();
								} catch (Throwable e)
								{
									// do nothing
								}
								if (pr >= -1)
								{
									tmpMsg.mqmd.fieldChanged[i] = true;
									tmpMsg.mqmd.values.put(refStr, new Integer(s));
									qzConfig.mqmdLabel[i].setIcon(QZMain.warningIcon);
								}
							}
							// bytes
							if (refStr.equals("MessageId") || refStr.equals("CorrelId") || refStr.equals("Groupid"))
							{
								// The 0x prefix is removed only when something follows it, so "0x"
								// on its own is treated as data.
								if (s.length() > 2)
								{
									if (s.startsWith("0x"))
										s = s.substring(2);
								}
								byte[] b = null;
								try
								{
									// Hex decoding fails on an odd length or a non-hex digit, e.g.
									// "ABC". The raw characters are then used as bytes instead.
									b = QZUtil.toByteArray(s);
								} catch (Throwable e)
								{
									// do nothing
								}
								if (b == null)
								{
									try
									{
										b = s.getBytes();
									} catch (Throwable e)
									{
										// do nothing
									}
								}
								if (b != null)
								{
									// Ids are always 24 bytes, zero-filled on the right: "0A0B"
									// gives 0x0A, 0x0B and 22 zero bytes. Input longer than 24
									// bytes makes the copy throw, which ends the whole update
									// through the outer catch.
									byte[] bb = new byte[24];
									for (int j = 0; j < b.length; j++)
										bb[j] = b[j];
									tmpMsg.mqmd.fieldChanged[i] = true;
									tmpMsg.mqmd.values.put(refStr, bb);
									qzConfig.mqmdLabel[i].setIcon(QZMain.warningIcon);
									if (refStr.equals("MessageId"))
									{
										// The previous id and its hex string are kept in oldMsgId
										// and oldMsgIdStr before the new id replaces them.
										tmpMsg.oldMsgId = tmpMsg.msgId.clone();
										tmpMsg.msgId = bb;
										tmpMsg.oldMsgIdStr = tmpMsg.msgIdStr;
										tmpMsg.msgIdStr = toHexString(bb);
									}
								}
							}
							if (refStr.equals("AccountingToken"))
							{
								if (s.length() > 2)
								{
									if (s.startsWith("0x"))
										s = s.substring(2);
								}
								byte[] b = null;
								try
								{
									b = QZUtil.toByteArray(s);
								} catch (Throwable e)
								{
									// do nothing
								}
								// AccountingToken is accepted only as exactly 64 hex digits (32
								// bytes), and there is no raw-text fallback.
								if (b != null && b.length == CMQC.MQ_ACCOUNTING_TOKEN_LENGTH)
								{
									tmpMsg.mqmd.fieldChanged[i] = true;
									tmpMsg.mqmd.values.put(refStr, b);
									qzConfig.mqmdLabel[i].setIcon(QZMain.warningIcon);
								}
							}
							tmpMsg.mqmd.fieldValues[i] = qzConfig.mqmdText[i].getText();
						}
					}
					tmpMsg.mqmdChanged = true;
				}
			}
			// now do the actual update
			if (msgUpdated)
			{
				// When m is given (one message of a multi-message update) and the earlier messages
				// were not written to the queue, n is forced to NO_OPTION, so the whole batch is
				// either written to the queue or kept in cache only. A YES sets
				// multipleMsgOnQUpdate so later messages in the batch follow it without asking
				// again.
				if (qzConfig.updateMsgOnQueue)
				{
					// when updating several messages, only write to the Queue
					// if the earlier messages were written to the Queue too
					if (m != null && !qzConfig.multipleMsgOnQUpdate)
						n = JOptionPane.NO_OPTION;
					// proceed with update on Queue
					if (n == JOptionPane.YES_OPTION)
					{
						updateMsg = "in cache and on Queue";
						qzConfig.multipleMsgOnQUpdate = true;
						int openOptionsIPQ = 10256;
						// write
						MQQueue wq = null;
						// A virtual queue gets no MQQueue handle: null is passed to writeMessage
						// and deleteMessage, and there is nothing to close or commit.
						if (!q.vQueue)
							wq = getSelectedQM().qm.accessQueue(q.name, openOptionsIPQ);
						qWriteResult = q.writeMessage(wq, tmpMsg, null, null);
						// if this fails use default Encoding (273)
						if (q.errorCode == CMQC.MQRC_RFH_ERROR || q.errorCode == CMQC.MQRC_XQH_ERROR || q.errorCode == CMQC.MQRC_DLH_ERROR)
						{
							// A write failing with one of these three reason codes is retried once
							// with Encoding 273. Only the result of the retry is kept.
							tmpMsg.mqmd.values.put("Encoding", new Integer(273));
							qWriteResult = q.writeMessage(wq, tmpMsg, null, null);
						}
						// The new copy is written and committed before the original is deleted. If
						// the write fails, the delete is skipped and the original message stays on
						// the queue.
						if (!q.vQueue)
						{
							wq.close();
							getSelectedQM().qm.commit();
						}
						// delete
						if (qWriteResult.equals(""))
						{
							openOptionsIPQ = 8194;
							MQQueue rq = null;
							if (!q.vQueue)
								rq = getSelectedQM().qm.accessQueue(q.name, openOptionsIPQ);
							qWriteResult = q.deleteMessage(rq, tmpMsg);
							if (!q.vQueue)
								rq.close();
						}
					} else
					{
						qzConfig.multipleMsgOnQUpdate = false;
						result = false;
					}
				}
				// provide feedback on cached messages
				if (qWriteResult.equals(""))
				{
					// Feedback rules: a plain update writes one log line. A header removal with
					// msgCount above 0 writes the summary line for multiple messages. A header
					// removal with msgCount 0 writes nothing here.
					if (msgCount == 0 || !(delRfh2 || delDlh || delXmit))
					{
						if (!(delRfh2 || delDlh || delXmit))
							qzMsg.log("messageUpdate", actionStr, updateMsg,
							          "0x" + QZUtil.toHexString(tmpMsg.msgId), qWriteResult, qzConfig.log);
					} else
						qzMsg.log("messageUpdateMultiple", actionStr, updateMsg, msgCount + "", qzConfig.log);
					if (tmpMsg.dataChanged)
					{
						QZMain.lMsgData.setIcon(QZMain.warningIcon);
						QZMain.lMsgData.setText("<html>" + qzMsg.getMsg("msgDataChangeCache") + " (Data length - " + tmpMsg.body.length + " bytes)");
					}
					if (tmpMsg.rfh2Changed)
					{
						QZMain.lMsgRfh2.setIcon(QZMain.warningIcon);
						QZMain.lMsgRfh2.setText("<html>" + qzMsg.getMsg("msgRfh2ChangeCache") + " [" + tmpMsg.rfh2NextVersion + "]" + " (RFH2 length - " +
						                        tmpMsg.allRfh2Folders.length() + " bytes)");
					}
					if (tmpMsg.mpChanged)
					{
						QZMain.lMsgMP.setIcon(QZMain.warningIcon);
						QZMain.lMsgMP.setText("<html>" + qzMsg.getMsg("msgMPChangeCache") + " (Nessage Properties length - " + tmpMsg.mqmd.mpXmlStr.length() + " bytes)");
					}
				} else
				{
					qzMsg.log("messageUpdateError", actionStr, updateMsg, "0x" + QZUtil.toHexString(tmpMsg.msgId), qWriteResult, qzConfig.log);
					result = false;
				}
			} // if (msgUpdated)
		} catch (Throwable tex)
		{
			throw new Exception(tex);
		}
		return result;
	} // updateMessage

	/**
	 * Compares the string value of the selected cached message to see if its
	 * contents have changed. Call this method only when you are actually about
	 * to change one or more of the fields on the template. If the message
	 * content with the fields is out of sync with the message string value
	 * already contained within the cached message, then we have end up with a
	 * message you can no longer change using the template.
	 * 
	 * @param mStr
	 *            - string value of message
	 * @return boolean - true if data has changed
	 */
	public boolean templateDataChanged(String mStr) throws Exception
	{
		boolean result = false;
		try
		{
			// Each template entry starts with its field length before the first '%'. Fields are
			// matched one after another from offset 0: lengths 3 and 5 on "ABCDEFGH" compare
			// "ABC", then "DEFGH". A field that would run past the end of the string is skipped
			// without moving the offset.
			int offset = 0;
			Vector v = (Vector) qzConfig.msgTemplates.get(qzConfig.selectedMsgTemplate);
			int i = 0;
			for (i = 0; i < qzConfig.appliedTemplateFields.size(); i++)
			{
				JTextField tf = (JTextField) qzConfig.appliedTemplateFields.elementAt(i);
				String[] s = ((String) v.elementAt(i)).split("%");
				int len = new Integer(s[0]).intValue();
				if (offset + len <= mStr.length())
				{
					String strFrag = mStr.substring(offset, offset + len);
					if (strFrag.equals(tf.getText()))
						offset = offset + len;
					else
						break; // content has changed
				}
			}
			// true only when the loop stopped early on a mismatch. A string shorter than the
			// template counts as unchanged.
			if (i < qzConfig.appliedTemplateFields.size()) // the content has changed
				result = true;
		} catch (Exception ex)
		{
			throw ex;
		}
		return result;
	} // templateDataChanged

	/**
	 * Compares the cached mqmd fields with the values on the window to see if
	 * they have changed.
	 * 
	 * @param mqmd
	 *            - cached mqmd
	 * @return boolean - true if mqmd has changed
	 */
	public boolean mqmdDataChanged(QZMQMDHeader mqmd) throws Exception
	{
		boolean result = false;
		try
		{
			for (int i = 0; i < qzConfig.mqmdText.length; i++)
			{
				if (!qzConfig.mqmdText[i].getText().equals(mqmd.fieldValues[i]))
				{
					result = true;
					break; // mqmd has changed
				}
			}
		} catch (Exception ex)
		{
			throw ex;
		}
		return result;
	} // mqmdDataChanged

	/**
	 * When viewing cached messages, have the option to make updates directly to a
	 * cached message's data using messages templates. This method allows you to
	 * apply the template to the message and return the updated message string.
	 * 
	 * @param mStr
	 *            - message string
	 * @return String - updated message string
	 */
	public String updateMsgDataFromTemplate(String mStr) throws Exception
	{
		String resultStr = mStr;
		String newStr = "";
		try
		{
			int offset = 0;
			Vector v = (Vector) qzConfig.msgTemplates.get(qzConfig.selectedMsgTemplate);
			for (int i = 0; i < qzConfig.appliedTemplateFields.size(); i++)
			{
				JTextField tf = (JTextField) qzConfig.appliedTemplateFields.elementAt(i);
				JLabel l = (JLabel) qzConfig.appliedTemplateLabels.elementAt(i);
				String[] s = ((String) v.elementAt(i)).split("%");
				int len = new Integer(s[0]).intValue();
				if (offset + len <= mStr.length())
				{
					String strFrag = mStr.substring(offset, offset + len);
					if (!strFrag.equals(tf.getText()))
					{
						String newStrFrag = tf.getText();
						// Each new value is padded or cut to its slot so the message length stays
						// the same: with a slot of 5, "AB" becomes "AB   " and "ABCDEFG" becomes
						// "ABCDE".
						while (newStrFrag.length() < strFrag.length())
							newStrFrag = newStrFrag + " ";
						if (newStrFrag.length() > strFrag.length())
							newStrFrag = newStrFrag.substring(0, strFrag.length());
						newStr = newStr + newStrFrag;
						l.setIcon(QZMain.warningIcon);
					} else
						newStr = newStr + strFrag;
					offset = offset + len;
				}
			}
			// Text past the last template field is copied unchanged. Fields beyond the end of mStr
			// are dropped from the result.
			if (offset < resultStr.length()) // copy in the rest of the message
			{
				newStr = newStr + resultStr.substring(offset);
			}
		} catch (Exception ex)
		{
			throw ex;
		}
		return newStr;
	} // updateMsgDataFromTemplate

	/**
	 * Panel method to quick search an MQ Queue Manager table and apply regex
	 * filter. An invalid regex is reported in the activity log.
	 * 
	 * @param cb
	 *            - filter string combo box
	 * @param addToList
	 *            - add to filter list
	 * @throws Exception
	 */
	public void qmQuickSearch(JComboBox cb, boolean addToList) throws Exception
	{
		String methodName = "qmQuickSearch";
		boolean regexError = false; // regex exception occurred
		try
		{
			String search = ((String) cb.getEditor().getItem()).trim();
			JTable t = (JTable) qzConfig.qmTableRef.get(qzConfig.selectedGroup);
			// nothing to search
			if (((QZMain.QMTableModel) t.getModel()).getRowCount() == 0)
				return;
			// search in all columns
			int[] cols = new int[t.getColumnCount()];
			for (int i = 0; i < t.getColumnCount(); i++)
				cols[i] = i;
			// apply search
			TableRowSorter sorter = (TableRowSorter) t.getRowSorter();
			if (!search.equals(""))
			{
				try
				{
					// A new filter clears the queue and message tables of every folder tab,
					// deselects the row and forgets the last selected table.
					sorter.setRowFilter(RowFilter.regexFilter(search, cols));
					// deselect and clean down Queues and Messages
					for (int i = 0; i < QZMain.topFoldTabbedPane.getTabCount(); i++)
					{
						String tName = QZMain.topFoldTabbedPane.getTitleAt(i);
						((QZMain.QTableModel) qzConfig.folderTableModelRef.get(tName)).removeAllRows();
						((QZMain.MsgTableModel) qzConfig.msgFolderTableModelRef.get(tName)).removeAllRows();
					}
					// need to clear selected row if one was selected
					if (t.getSelectedRow() != -1)
						t.changeSelection(t.getSelectedRow(), t.getSelectedColumn(), true, false);
					QZMain.lastSelectedQMTable = null;
				} catch (Exception ex)
				{
					regexError = true; // set this first so we don't add the search
					if (ex instanceof PatternSyntaxException)
						qzMsg.log("generalException", "Invalid regex search string! - " + ex.getMessage(), qzConfig.log);
					else
						// something else happened that would be interesting...
						qzMsg.debug(qzConfig.debug, className + "." + methodName + ": Caught exception: " + ex.getMessage(), ex);
				}
				if (addToList && !regexError)
				{
					int i;
					for (i = 0; i < cb.getItemCount(); i++)
						if (((String) cb.getItemAt(i)).equals(search))
							break;
					// The history keeps only distinct searches and is capped at 40. Searches on an
					// empty table return early and are never added.
					if (i == cb.getItemCount() && i < QZConfig.SEARCH_LIST_MAX)
					{
						cb.addItem(search);
					}
				}
			} else
				sorter.setRowFilter(null);
		} catch (Exception ex)
		{
			throw ex;
		}
	} // qmQuickSearch

	/**
	 * Panel method to quick search an MQ Queue table and apply regex filter. An
	 * invalid regex is reported in the activity log.
	 * 
	 * @param cb
	 *            - filter string combo box
	 * @param addToList
	 *            - add to filter list
	 * @throws Exception
	 */
	public void qQuickSearch(JComboBox cb, boolean addToList) throws Exception
	{
		String methodName = "qQuickSearch";
		boolean regexError = false; // regex exception occurred
		try
		{
			String search = ((String) cb.getEditor().getItem()).trim();
			JTable t = (JTable) qzConfig.folderTableRef.get(qzConfig.selectedFolder);
			// nothing to search
			if (((QZMain.QTableModel) t.getModel()).getRowCount() == 0)
				return;
			// search in all columns
			int[] cols = new int[t.getColumnCount()];
			for (int i = 0; i < t.getColumnCount(); i++)
				cols[i] = i;
			// apply search
			TableRowSorter sorter = (TableRowSorter) t.getRowSorter();
			if (!search.equals(""))
			{
				try
				{
					sorter.setRowFilter(RowFilter.regexFilter(search, cols));
					// deselect and clean down Messages
					((QZMain.MsgTableModel) qzConfig.msgFolderTableModelRef.get(qzConfig.selectedFolder)).removeAllRows();
					// need to clear selected row if one was selected
					if (t.getSelectedRow() != -1)
						t.changeSelection(t.getSelectedRow(), t.getSelectedColumn(), true, false);
				} catch (Exception ex)
				{
					regexError = true; // set this first so we don't add the search
					if (ex instanceof PatternSyntaxException)
						qzMsg.log("generalException", "Invalid regex search string! - " + ex.getMessage(), qzConfig.log);
					else
						// something else happened that would be interesting...
						qzMsg.debug(qzConfig.debug, className + "." + methodName + ": Caught exception: " + ex.getMessage(), ex);
				}
				if (addToList && !regexError)
				{
					int i;
					for (i = 0; i < cb.getItemCount(); i++)
						if (((String) cb.getItemAt(i)).equals(search))
							break;
					if (i == cb.getItemCount() && i < QZConfig.SEARCH_LIST_MAX)
					{
						cb.addItem(search);
					}
				}
			} else
				sorter.setRowFilter(null);
		} catch (Exception ex)
		{
			throw ex;
		}
	} // qQuickSearch

	/**
	 * Panel method to quick search an MQ Message table and apply regex filter.
	 * An invalid regex is reported in the activity log.
	 * 
	 * @param cb
	 *            - filter string combo box
	 * @param addToList
	 *            - add to filter list
	 * @param mc
	 *            - message contents label on summary pane
	 * @throws Exception
	 */
	public void msgQuickSearch(JComboBox cb, boolean addToList, JLabel mc) throws Exception
	{
		String methodName = "msgQuickSearch";
		boolean regexError = false; // regex exception occurred
		try
		{
			String search = ((String) cb.getEditor().getItem()).trim();
			JTable t = (JTable) qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder);
			// nothing to search
			if (((QZMain.MsgTableModel) t.getModel()).getRowCount() == 0)
				return;
			// search in all columns
			int[] cols = new int[t.getColumnCount()];
			for (int i = 0; i < t.getColumnCount(); i++)
				cols[i] = i;
			// apply search
			TableRowSorter sorter = (TableRowSorter) t.getRowSorter();
			if (!search.equals(""))
			{
				try
				{
					sorter.setRowFilter(RowFilter.regexFilter(search, cols));
				} catch (Exception ex)
				{
					regexError = true; // set this first so we don't add the search
					if (ex instanceof PatternSyntaxException)
						qzMsg.log("generalException", "Invalid regex search string! - " + ex.getMessage(), qzConfig.log);
					else
						// something else happened that would be interesting...
						qzMsg.debug(qzConfig.debug, className + "." + methodName + ": Caught exception: " + ex.getMessage(), ex);
				}
				if (addToList && !regexError)
				{
					int i;
					for (i = 0; i < cb.getItemCount(); i++)
						if (((String) cb.getItemAt(i)).equals(search))
							break;
					if (i == cb.getItemCount() && i < QZConfig.SEARCH_LIST_MAX)
					{
						cb.addItem(search);
					}
				}
			} else
				sorter.setRowFilter(null);
			if (mc != null)
				// set the message contents
				mc.setText(((JTable) qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder)).getRowCount() + "");
		} catch (Exception ex)
		{
			throw ex;
		}
	} // msgQuickSearch

	/**
	 * msgRefresh
	 * 
	 * @param p
	 *            - parent frame
	 * @param getMessages
	 *            - retrieve messages from Queue
	 * @param mm
	 *            - messages maxed out warning label
	 * @param cbMsgTypeCount
	 *            - message type count combo box
	 * @param ss
	 *            - search string
	 * @param sd
	 *            - search date type
	 * @param ed
	 *            - exclude messages based on date flag
	 */
	public void msgRefresh(JFrame p, boolean getMessages, JLabel mm, JComboBox cbMsgTypeCount, String ss, String sd, String ed) throws Exception
	{
		String msgIdStr = "";
		String correlIdStr = "";
		// Set for the whole refresh and cleared in finally, including when an exception is thrown.
		qzConfig.msgRefreshFlag = true;
		try
		{
			QZQueueManager qm = getSelectedQM();
			QZQueue q = getSelectedQ();
			// getMessages false redisplays the cached messages without reading the queue or
			// logging a refresh.
			if (getMessages)
				qzMsg.log("messageRefresh", qzConfig.selectedQName, qm.id, qzConfig.log);
			boolean result = false;
			// get messages
			if (getMessages)
				result = q.getMessages(p, ss, sd, ed, false);
			if (q.hitMaxMsgs)
			{
				mm.setIcon(QZMain.warningIcon);
				mm.setToolTipText("Maximum messages cutoff reached!");
			} else
			{
				mm.setIcon(QZMain.blankIcon);
				mm.setToolTipText("Messages shown within maximum");
			}
			cbMsgTypeCount.removeAllItems();
			if (result || !getMessages)
			{
				if (result) // only report if refresh actually ran ok
					qzMsg.log("ok", qzConfig.log);
				// populate message table
				QZMain.MsgTableModel mT = (QZMain.MsgTableModel) qzConfig.msgFolderTableModelRef.get(qzConfig.selectedFolder);
				mT.removeAllRows();
				// Rows are appended in q.messages order, so a model row index equals the index
				// into q.messages. getSelectedMsg and exportMessages rely on this.
				for (int i = 0; i < q.messages.size(); i++)
				{
					QZMessage m = (QZMessage) q.messages.elementAt(i);
					if (!qzConfig.showMsgIdAsString)
					{
						msgIdStr = "0x" + m.msgIdStr;
						correlIdStr = "0x" + m.correlIdStr;
					} else
					{
						msgIdStr = new String(m.msgId);
						correlIdStr = new String(m.correlId);
					}
					mT.insertRow(mT.getRowCount(), new Object[] { qzConfig.msgTypeCellColour + m.name, qzConfig.msgMsgIdCellColour + msgIdStr,
					        qzConfig.msgTimestampCellColour + m.timestamp, qzConfig.msgTypeCellColour + m.dataType,
					        qzConfig.msgMsgIdCellColour + correlIdStr, m.dataPreview });
				}
				// update Queue attributes
				q.updateMsgAttributes(false);
				// show what we got
				JTable t = (JTable) qzConfig.folderTableRef.get(qzConfig.selectedFolder);
				QZMain.QTableModel qT = (QZMain.QTableModel) qzConfig.folderTableModelRef.get(qzConfig.selectedFolder);
				if (t.getSelectedRow() != -1)
				{
					// The selected view row is converted to its model row before columns 3 and 5
					// to 8 are written, so this still works when the table is sorted.
					int row = t.convertRowIndexToModel(t.getSelectedRow());
					qT.setValueAt(new Integer(q.msgCount), row, 3);
					qT.setValueAt(new Integer(q.openInputCount), row, 5);
					qT.setValueAt(new Integer(q.openOutputCount), row, 6);
					qT.setValueAt(new Boolean(q.readInhibit), row, 7);
					qT.setValueAt(new Boolean(q.writeInhibit), row, 8);
				}
				// load up Queue message types combo box
				if (q.typeCount.size() > 0)
				{
					Vector v = new Vector();
					// Keys and values come from the same unchanged Hashtable, so the two
					// enumerations stay in step.
					Enumeration ek = q.typeCount.keys();
					Enumeration ev = q.typeCount.elements();
					while (ek.hasMoreElements())
					{
						String s = (String) ek.nextElement();
						// Type names longer than 52 characters are cut to 52 and "..." is
						// appended.
						if (s.length() > 52)
							s = s.substring(0, 52) + "...";
						v.add("<html>" + (String) ev.nextElement() + "<font color=blue> - " + s);
					}
					Collections.sort(v);
					Collections.reverse(v);
					for (int i = 0; i < v.size(); i++)
						cbMsgTypeCount.addItem(v.elementAt(i));
				}
			} else
			{
				// If the Queue Manager handle is gone or the connection looks lost, the Queue
				// Manager is marked disconnected in column 5 and every tab is cleared. Otherwise
				// only the messages of the current folder are cleared.
				if (getMessages) // report the failed refresh
				{
					qzMsg.log("failed", q.errorMsg, qzConfig.log);
					// work out if we are still connected to Queue Manager
					if (qm.qm == null)
					{
						JTable qmt = (JTable) qzConfig.qmTableRef.get(qzConfig.selectedGroup);
						qmt.setValueAt(new Boolean(false), qmt.getSelectedRow(), qmt.convertColumnIndexToView(5));
						for (int i = 0; i < QZMain.topFoldTabbedPane.getTabCount(); i++)
						{
							String tName = QZMain.topFoldTabbedPane.getTitleAt(i);
							((QZMain.QTableModel) qzConfig.folderTableModelRef.get(tName)).removeAllRows();
							((QZMain.MsgTableModel) qzConfig.msgFolderTableModelRef.get(tName)).removeAllRows();
						}
					} else if (!qm.qm.isConnected() || q.errorCode == CMQC.MQRC_CONNECTION_BROKEN || qm.errorCode == CMQC.MQRC_Q_MGR_NOT_AVAILABLE ||
					           qm.errorCode == CMQC.MQRC_Q_MGR_STOPPING)
					{
						JTable qmt = (JTable) qzConfig.qmTableRef.get(qzConfig.selectedGroup);
						qmt.setValueAt(new Boolean(false), qmt.getSelectedRow(), qmt.convertColumnIndexToView(5));
						for (int i = 0; i < QZMain.topFoldTabbedPane.getTabCount(); i++)
						{
							String tName = QZMain.topFoldTabbedPane.getTitleAt(i);
							((QZMain.QTableModel) qzConfig.folderTableModelRef.get(tName)).removeAllRows();
							((QZMain.MsgTableModel) qzConfig.msgFolderTableModelRef.get(tName)).removeAllRows();
						}
					} else
					{
						// just clear down messages
						((QZMain.MsgTableModel) qzConfig.msgFolderTableModelRef.get(qzConfig.selectedFolder)).removeAllRows();
					}
				}
			}
		} catch (Throwable tex)
		{
			throw new Exception(tex);
		} finally
		{
			qzConfig.msgRefreshFlag = false;
		}
	} // msgRefresh

	/**
	 * exportMessages
	 * 
	 * @param p
	 *            - parent panel
	 * @return int - count of exported messages
	 */
	public int exportMessages(JPanel p)
	{
		String methodName = "exportMessages";
		qzMsg.debug(qzConfig.debug, "[In]>> " + className + "." + methodName);

		String dirName = "";
		int exportedCount = 0;
		FileOutputStream ofs = null;
		try
		{
			// first prompt for directory...
			dirName = getExportDir(p);
			if (dirName != null)
			{
				int[] rows = null;
				JTable t = (JTable) qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder);
				rows = t.getSelectedRows();
				QZQueue q = getSelectedQ();
				// Selected rows are view indexes and must be converted to model rows before they
				// index q.messages.
				int[] mRows = new int[rows.length];
				// need to get equivalent row in underlying model...
				for (int i = 0; i < rows.length; i++)
					mRows[i] = t.convertRowIndexToModel(rows[i]);
				for (int i = 0; i < mRows.length; i++)
				{
					QZMessage m = (QZMessage) q.messages.elementAt(mRows[i]);
					// process a timestamp for file name
					GregorianCalendar gc = (GregorianCalendar) m.mqmd.values.get("PutDate");
					SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd' 'HH-mm-ss");
					String timestampStr = sd.format(gc.getTime());
					// The running count keeps file names unique when several messages share the
					// same put time, e.g. "..._Msg_<exportName>_1_<time>". PutDate must be held as
					// a GregorianCalendar.
					String fileName = dirName + File.separator + "QueueZee_Exported_Msg_" + m.exportName + "_" + exportedCount + "_" + timestampStr;
					File currentFile = new File(fileName);

					// QueueZee does it this way...
					if (qzConfig.msgExportFormat.equals("QueueZee"))
					{
						// Properties form, written to a .qz file. Optional headers are written
						// only when present. A msgExportFormat that is neither this nor "XStream"
						// writes nothing and counts nothing.
						Properties msgExport = new Properties();
						m.mqmd.addToProperties(msgExport);
						if (m.xmit != null)
							m.xmit.addToProperties(msgExport);
						if (m.dlh != null)
							m.dlh.addToProperties(msgExport);
						if (m.rfh2 != null)
							m.rfh2.addToProperties(msgExport);
						msgExport.put("body", m.bodyStr);
						ofs = new FileOutputStream(currentFile + ".qz");
						msgExport.store(ofs, null);
						ofs.close();
						exportedCount++;
					} // if (qzConfig.msgExportFormat.equals("QueueZee")
					else
					// otherwise, via XStream
					if (qzConfig.msgExportFormat.equals("XStream"))
					{
						ofs = new FileOutputStream(currentFile + ".xml");
						if (ofs != null)
						{
							// construct message object for XStream format, headers included
							MQMessage msg = qzMsg2mqMsg(m);
							if (msg == null)
								throw new Exception("Cannot rebuild message 0x" + m.msgIdStr);
							XStream xStream = new XStream(new DomDriver());
							String xmlStr = xStream.toXML(msg);
							ofs.write(xmlStr.getBytes());
							ofs.close();
							exportedCount++;
						}
					}
				} // for (int i = 0; i < mRows.length; i++)
			}
		} catch (Exception ex)
		{
			// close file if necessary
			if (ofs != null)
			{
				try
				{
					ofs.close();
				} catch (Exception e)
				{
				}
			}
			// The first failure stops the loop, and the count of files written so far is returned.
			qzMsg.debug(qzConfig.debug, className + "." + methodName + ": Caught exception: " + ex.getMessage(), ex);
		} finally
		{
			qzMsg.debug(qzConfig.debug, "<<[Out] " + className + "." + methodName);
		}
		return exportedCount;
	} // exportMessages

	/**
	 * importMessages
	 * 
	 * @param p
	 *            - parent panel
	 * @return int - count of imported messages
	 */
	public int importMessages(JPanel p)
	{
		// Returns 0 on cancel or when no files are chosen, -1 on any failure, otherwise the number
		// of messages written. One failing file stops the files after it.
		String methodName = "importMessages";
		qzMsg.debug(qzConfig.debug, "[In]>> " + className + "." + methodName);

		int importedCount = 0;
		FileInputStream ifs = null;
		MQQueue wq = null;
		String cFileName = null; // current file
		try
		{
			File[] files = null;
			JFileChooser chooser = new JFileChooser();
			// set filter to qz and xml files...
			String[] ff = new String[]
			{ "qz", "xml" };
			FileFilter filter = new FileNameExtensionFilter("QueueZee files", ff);
			chooser.setFileFilter(filter);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY); // Just files please
			chooser.setDialogTitle("Select exported messages to import");
			chooser.setMultiSelectionEnabled(true);
			chooser.setDialogType(JFileChooser.OPEN_DIALOG);
			chooser.setCurrentDirectory(new File(qzConfig.lastSelectedFilePath));
			int response = chooser.showDialog(p, "Select files");
			files = chooser.getSelectedFiles();
			if (response == JFileChooser.APPROVE_OPTION)
				if (files != null && files.length != 0)
				{
					qzConfig.lastSelectedFilePath = chooser.getCurrentDirectory().getAbsolutePath();
					// access for update on Queue
					int openOptionsIPQ = 10256;
					// The target queue is opened once for all files and closed in finally.
					if (!getSelectedQ().vQueue)
						wq = getSelectedQM().qm.accessQueue(getSelectedQ().name, openOptionsIPQ);
					for (int i = 0; i < files.length; i++)
					{
						File currentFile = files[i];
						cFileName = currentFile.getName();
						if (currentFile != null)
							if (!currentFile.isDirectory())
							{
								// read contents into byte array buffer
								byte[] b = new byte[(int) currentFile.length()];
								ifs = new FileInputStream(currentFile);
								if (ifs != null)
								{
									int readLen = ifs.read(b);
									ifs.close();
									String xmlStr = new String(b);
									xmlStr = xmlStr.substring(0, readLen);
									// Files holding the MQMessage element are read with XStream.
									// Any other file is read as properties.
									if (xmlStr.indexOf("<com.ibm.mq.MQMessage>") >= 0)
									{
										XStream xStream = new XStream();
										// Deserialisation is restricted to MQMessage, types under
										// com.ibm.mq and the byte buffer an MQMessage holds.
										XStream.setupDefaultSecurity(xStream);
										xStream.allowTypeHierarchy(MQMessage.class);
										xStream.allowTypesByWildcard(new String[] { "com.ibm.mq.**", "java.nio.HeapByteBuffer" });
										MQMessage msg = new MQMessage();
										msg = (MQMessage) xStream.fromXML(xmlStr);
										QZQueue q = getSelectedQ();
										String result = q.writeMessage(wq, null, msg, null);
										// if this fails use default Encoding (273)
										if (q.errorCode == CMQC.MQRC_RFH_ERROR || q.errorCode == CMQC.MQRC_XQH_ERROR || q.errorCode == CMQC.MQRC_DLH_ERROR)
										{
											msg.encoding = 273;
											result = q.writeMessage(wq, null, msg, null);
										}
										if (!result.equals(""))
											throw new Exception(result);
										importedCount++;
									} // if (xmlStr.indexOf("<com.ibm.mq.MQMessage>") >= 0
									else // must like do it the QueueZee way...
									{
										ifs = new FileInputStream(currentFile);
										Properties msgImport = new Properties();
										msgImport.load(ifs);
										ifs.close();
										QZMessage m = new QZMessage(qzMsg, qzConfig, "0", null, null);
										QZMQMDHeader mqmd = new QZMQMDHeader(qzMsg, qzConfig, null);
										QZRFH2Header rfh2 = new QZRFH2Header(qzMsg, qzConfig, null);
										QZDLHHeader dlh = new QZDLHHeader(qzMsg, qzConfig, null);
										QZXMITHeader xmit = new QZXMITHeader(qzMsg, qzConfig, null);
										mqmd.setFromProperties(msgImport);
										// Header presence is detected by its first exported key,
										// so a header whose keys are missing is left off the
										// message.
										m.msgId = (byte[]) mqmd.values.get("MessageId");
										m.mqmd = mqmd;
										// optional headers - only set if exist
										if (msgImport.getProperty("rfh2_StrucId") != null)
										{
											rfh2.setFromProperties(msgImport);
											m.rfh2 = rfh2;
										}
										if (msgImport.getProperty("dlh_" + QZDLHHeader.exportFieldNames[0]) != null)
										{
											dlh.setFromProperties(msgImport);
											m.dlh = dlh;
										}
										if (msgImport.getProperty("xmit_" + QZXMITHeader.exportFieldNames[0]) != null)
										{
											xmit.setFromProperties(msgImport);
											m.xmit = xmit;
										}
										m.body = msgImport.getProperty("body").getBytes();
										m.bodyStr = msgImport.getProperty("body");
										QZQueue q = getSelectedQ();
										String result = q.writeMessage(wq, m, null, null);
										if (q.errorCode == CMQC.MQRC_RFH_ERROR || q.errorCode == CMQC.MQRC_XQH_ERROR || q.errorCode == CMQC.MQRC_DLH_ERROR)
										{
											// if this fails use default Encoding (273)
											m.mqmd.values.put("Encoding", new Integer(273));
											result = q.writeMessage(wq, m, null, null);
										}
										if (!result.equals(""))
											throw new Exception(result);
										importedCount++;
									} // else - if (xmlStr.indexOf("<com.ibm.mq.MQMessage>") >= 0)
								} // if (ifs != null)
							} // if (!currentFile.isDirectory())
					}
				} else
					return 0;
			else
				return 0;
		} catch (Exception ex)
		{
			// close file if necessary
			if (ifs != null)
			{
				try
				{
					ifs.close();
				} catch (Exception e)
				{
				}
			}
			qzMsg.debug(qzConfig.debug, className + "." + methodName + ": Caught exception: " + ex.getMessage(), ex);
			importedCount = -1;
			if (cFileName != null)
			{
				JOptionPane.showMessageDialog(p, "Failed to import from \"" + cFileName + "\"!\n" + "(Check the file or directory is available)",
				                              "QueueZee ~ Import Error", JOptionPane.ERROR_MESSAGE, QZMain.errorIcon);
			}
		} finally
		{
			// Runs on every exit, including cancel, and errors here are ignored. Messages written
			// before a failure are still committed.
			try
			{
				if (wq != null)
					wq.close();
				getSelectedQM().qm.commit();
			} catch (Exception e)
			{
				// do nothing
			}
			qzMsg.debug(qzConfig.debug, "<<[Out] " + className + "." + methodName);
		}
		return importedCount;
	} // importMessages

	/**
	 * importMessageTemplate
	 * 
	 * @param p
	 *            - parent panel
	 */
	public void importMessageTemplate(JPanel p)
	{
		// Line format: key "MessageTemplate_..." with value "name%length%x%position". For example
		// "T1%5%A%1" is field position 1 of template T1, with length 5.
		String methodName = "importMessageTemplate";
		qzMsg.debug(qzConfig.debug, "[In]>> " + className + "." + methodName);

		int importedCount = 0;
		FileInputStream ifs = null;
		String fileName = "";
		try
		{
			File[] files = null;
			JFileChooser chooser = new JFileChooser();
			// set filter to qz files...
			String[] ff = new String[]
			{ "qz" };
			FileFilter filter = new FileNameExtensionFilter("QueueZee files", ff);
			chooser.setFileFilter(filter);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY); // Just files please
			chooser.setMultiSelectionEnabled(true);
			chooser.setDialogType(JFileChooser.OPEN_DIALOG);
			chooser.setDialogTitle("Select message template files to import");
			chooser.setCurrentDirectory(new File(qzConfig.lastSelectedFilePath));
			int response = chooser.showDialog(p, "Select files");
			files = chooser.getSelectedFiles();
			if (response == JFileChooser.APPROVE_OPTION)
				if (files != null && files.length != 0)
				{
					qzConfig.lastSelectedFilePath = chooser.getCurrentDirectory().getAbsolutePath();
					// keep track of newly imported templates
					Vector newTemplates = new Vector(); // used for sorting fields
					Vector newTemplateIds = new Vector(); // combination flag
					for (int i = 0; i < files.length; i++)
					{
						File currentFile = files[i];
						fileName = currentFile.getName();
						if (currentFile != null)
							if (!currentFile.isDirectory())
							{
								ifs = new FileInputStream(currentFile);
								if (ifs != null)
								{
									Properties config = new Properties();
									config.load(ifs);
									ifs.close();
									Enumeration ck = config.keys();
									Enumeration cv = config.elements();
									while (ck.hasMoreElements())
									{
										String keyStr = (String) ck.nextElement();
										String valueStr = (String) cv.nextElement();
										// The limit counts templates, not fields. Once it is
										// reached, no new template is taken, but the fields and id
										// of one just imported still are.
										if (keyStr.startsWith("MessageTemplate_") && (qzConfig.msgTemplates.size() < qzConfig.maxMsgTemplate || newTemplates.contains(valueStr.split("%")[0])))
										{
											String[] s = valueStr.split("%");
											if (s.length == 4)
											{
												// don't add if template exists and we didn't import it
												if (newTemplates.contains(s[0]) || !qzConfig.msgTemplates.containsKey(s[0]))
												{
													// A template that already existed before this import
													// is not merged: it is logged, and the rest of that
													// file's keys are skipped.
													Vector v = (Vector) qzConfig.msgTemplates.get(s[0]);
													if (v == null) // create if not existing
														v = new Vector();
													if (!v.contains(s[1] + "%" + s[2] + "%" + s[3])) // don't add dups...
														v.add(s[1] + "%" + s[2] + "%" + s[3]);
													qzConfig.msgTemplates.put(s[0], v);
													if (!newTemplates.contains(s[0]))
														newTemplates.add(s[0]);
												} else
												{
													qzMsg.log("duplicateTemplate", s[0], qzConfig.log);
													break; // duplicate template
												}
											} else
												break; // invalid template key
										} // if (keyStr.startsWith("MessageTemplate_") &&

										if (keyStr.startsWith("MessageTemplateId_") && (qzConfig.msgTemplates.size() < qzConfig.maxMsgTemplate || newTemplates.contains(keyStr.substring("MessageTemplateId_".length()))))
										{
											String[] s = valueStr.split("%");
											if (s.length == 2)
											{
												// A template id that clashes with an existing one
												// removes the template of the same name and stops
												// reading that file.
												String tName = keyStr.substring("MessageTemplateId_".length());
												// don't add if template exists and we didn't import it
												if (newTemplateIds.contains(tName) || !qzConfig.msgTemplateIds.containsKey(tName))
													qzConfig.msgTemplateIds.put(tName, valueStr);
												else
												{
													// don't fail but just invalidate the orphaned template
													qzMsg.log("importTemplateError", fileName, "orphaned template id", qzConfig.log);
													qzConfig.msgTemplates.remove(tName);
													break; // invalid template id
												}
												if (!newTemplateIds.contains(tName))
													newTemplateIds.add(tName);
											} else
												break; // invalid template id
										} // if (keyStr.startsWith("MessageTemplateId_") &&
										// Counts distinct template names added so far. finally
										// logs it even after an error or a cancel.
										importedCount = newTemplates.size();
									} // while (ck.hasMoreElements())
								} // if (ifs != null)
							} // if (!currentFile.isDirectory())
					} // for (int i = 0; i < files.length; i++)
					// sort out position fields
					for (int ne = 0; ne < newTemplates.size(); ne++)
					{
						// Properties enumerate keys in hash order, not file order, so fields are
						// put back in order by their position number. Positions must run 0..n-1
						// without gaps or repeats.
						Vector v = (Vector) qzConfig.msgTemplates.get(newTemplates.elementAt(ne));
						String[] s = new String[v.size()];
						for (int i = 0; i < v.size(); i++)
						{
							String[] ss = ((String) v.elementAt(i)).split("%");
							// For example "5%A%1" and "3%B%0" end up as ["3%B", "5%A"].
							s[new Integer(ss[2])] = ss[0] + "%" + ss[1];
						}
						v.clear();
						for (int i = 0; i < s.length; i++)
							v.add(s[i]);
					}
				} else
					return;
			else
				return;
		} catch (Exception ex)
		{
			qzMsg.debug(qzConfig.debug, className + "." + methodName + ": Caught exception: " + ex.getMessage(), ex);
			if (ifs != null)
			{
				try
				{
					ifs.close();
				} catch (Exception e)
				{
				}
			}
			qzMsg.log("importError", "message template", cleanStringForHtml(fileName), ex.getMessage(), qzConfig.log);
			if (fileName != null)
			{
				JOptionPane.showMessageDialog(p, "Failed to import from \"" + fileName + "\"!\n" + "(Check the file or directory is available)",
				                              "QueueZee ~ Import Error", JOptionPane.ERROR_MESSAGE, QZMain.errorIcon);
			}
		} finally
		{
			qzMsg.log("importOk", "message template", importedCount + "", qzConfig.log);
			qzMsg.debug(qzConfig.debug, "<<[Out] " + className + "." + methodName);
		}
	} // importMessageTemplate

	/**
	 * importMessageFrame
	 * 
	 * @param p
	 *            - parent panel
	 */
	public void importMessageFrame(JPanel p)
	{
		// Keys look like "MsgFrame_F1%host" and become msgFrames["F1"]["host"] = value. At most 20
		// frames are kept. importedCount counts files, not frames.
		String methodName = "importMessageFrame";
		qzMsg.debug(qzConfig.debug, "[In]>> " + className + "." + methodName);

		int importedCount = 0;
		FileInputStream ifs = null;
		String fileName = "";
		try
		{
			File[] files = null;
			JFileChooser chooser = new JFileChooser();
			// set filter to qz files...
			String[] ff = new String[]
			{ "qz" };
			FileFilter filter = new FileNameExtensionFilter("QueueZee files", ff);
			chooser.setFileFilter(filter);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY); // Just files please
			chooser.setMultiSelectionEnabled(true);
			chooser.setDialogType(JFileChooser.OPEN_DIALOG);
			chooser.setDialogTitle("Select message frame files to import");
			chooser.setCurrentDirectory(new File(qzConfig.lastSelectedFilePath));
			int response = chooser.showDialog(p, "Select files");
			files = chooser.getSelectedFiles();
			if (response == JFileChooser.APPROVE_OPTION)
				if (files != null && files.length != 0)
				{
					qzConfig.lastSelectedFilePath = chooser.getCurrentDirectory().getAbsolutePath();
					for (int i = 0; i < files.length; i++)
					{
						File currentFile = files[i];
						fileName = currentFile.getName();
						if (currentFile != null)
							if (!currentFile.isDirectory())
							{
								ifs = new FileInputStream(currentFile);
								if (ifs != null)
								{
									Properties config = new Properties();
									config.load(ifs);
									ifs.close();
									Enumeration ck = config.keys();
									Enumeration cv = config.elements();
									// The cap is checked again for each key. Once 20 frames exist,
									// no key is taken, even one for an existing frame.
									if (qzConfig.msgFrames.size() < QZConfig.MAX_MSG_FRAME) // maximum message frames
									{
										while (ck.hasMoreElements())
										{
											String keyStr = (String) ck.nextElement();
											String valueStr = (String) cv.nextElement();
											keyStr = keyStr.substring("MsgFrame_".length());
											String[] s = keyStr.split("%");
											if (s.length == 2 && qzConfig.msgFrames.size() < QZConfig.MAX_MSG_FRAME) // maximum message frames
											{
												keyStr = s[0];
												String keyStr1 = s[1];
												Hashtable h = (Hashtable) qzConfig.msgFrames.get(keyStr);
												if (h == null) // not found
													h = new Hashtable();
												h.put(keyStr1, valueStr);
												qzConfig.msgFrames.put(keyStr, h);
											}
										} // while (ck.hasMoreElements())
										importedCount++;
									}
								} // if (ifs != null)
							} // if (!currentFile.isDirectory())
					} // for (int i = 0; i < files.length; i++)
				}
			// no files selected
			else
				return;
		} catch (Exception ex)
		{
			qzMsg.debug(qzConfig.debug, className + "." + methodName + ": Caught exception: " + ex.getMessage(), ex);
			if (ifs != null)
			{
				try
				{
					ifs.close();
				} catch (Exception e)
				{
				}
			}
			qzMsg.log("importError", "message frame", cleanStringForHtml(fileName), ex.getMessage(), qzConfig.log);
			if (fileName != null)
			{
				JOptionPane.showMessageDialog(p, "Failed to import from \"" + fileName + "\"!\n" + "(Check the file or directory is available)",
				                              "QueueZee ~ Import Error", JOptionPane.ERROR_MESSAGE, QZMain.errorIcon);
			}
		} finally
		{
			qzMsg.log("importOk", "message frame", importedCount + "", qzConfig.log);
			qzMsg.debug(qzConfig.debug, "<<[Out] " + className + "." + methodName);
		}
	} // importMessageFrame

	/**
	 * importSandpit - load in a Sandpit .qz file and report on the number of
	 * Sandpit items loaded
	 * 
	 * @param p
	 *            - parent panel
	 */
	public boolean importSandpit(JPanel p) throws Exception
	{
		String methodName = "importSandpit";
		qzMsg.debug(qzConfig.debug, "[In]>> " + className + "." + methodName);
		FileInputStream ifs = null;
		File file = null;
		boolean result = false;
		try
		{
			JFileChooser chooser = new JFileChooser();
			// set filter to qz files...
			String[] ff = new String[]
			{ "qz" };
			FileFilter filter = new FileNameExtensionFilter("QueueZee files", ff);
			chooser.setFileFilter(filter);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY); // Just files please
			chooser.setDialogTitle("Select SandPit to import");
			chooser.setMultiSelectionEnabled(false);
			chooser.setDialogType(JFileChooser.OPEN_DIALOG);
			chooser.setCurrentDirectory(new File(qzConfig.lastSelectedFilePath));
			int response = chooser.showDialog(p, "Select file");
			file = chooser.getSelectedFile();
			if (response == JFileChooser.APPROVE_OPTION)
				if (file != null)
				{
					qzConfig.lastSelectedFilePath = chooser.getCurrentDirectory().getAbsolutePath();
					if (!file.isDirectory())
					{
						ifs = new FileInputStream(file);
						Properties config = new Properties();
						config.load(ifs);
						ifs.close();
						Enumeration ck = config.keys();
						Enumeration cv = config.elements();
						// wipe any existing contents
						qzConfig.spItems.clear();
						qzConfig.spTableModelRef.removeAllRows();
						// now load Sandpit items
						while (ck.hasMoreElements())
						{
							String keyStr = (String) ck.nextElement();
							String valueStr = (String) cv.nextElement();
							if (keyStr.startsWith("SandPit_"))
							{
								// Each SandPit_ value becomes an item name with an empty table, so
								// repeated values collapse into one item.
								qzConfig.spItems.put(valueStr, new Hashtable());
							}
						} // while (ck.hasMoreElements())
						// Existing items were already cleared, so a file with no SandPit_ keys
						// leaves the sandpit empty and is reported as an error.
						if (qzConfig.spItems.size() > 0)
						{
							qzMsg.log("importSandpit", cleanStringForHtml(file.getName()) + "", qzConfig.log);
							result = true;
						} else
							throw new Exception("Invalid or corrupt Sandpit file");
					} // if (!file.isDirectory())
				} // if (file != null)
		} catch (Exception ex)
		{
			if (ifs != null)
			{
				try
				{
					ifs.close();
				} catch (Exception e)
				{
				}
			}
			qzMsg.debug(qzConfig.debug, className + "." + methodName + ": Caught exception: " + ex.getMessage(), ex);
			qzMsg.log("importSandpitError", ex.getMessage(), qzConfig.log);
		} finally
		{
			qzMsg.debug(qzConfig.debug, "<<[Out] " + className + "." + methodName);
		}
		return result;
	} // importSandpit

	/**
	 * importQueueManagers - Import Queue Manager definitions either from a qz file
	 * or an MQ Explorer config (zip, msc or xml) file
	 * 
	 * @param p
	 *            - parent panel
	 * @param qmDefs
	 *            - vector of Queue Manager definitions
	 * @return int - size of qmDefs
	 */
	public int importQueueManagers(JPanel p, Vector qmDefs)
	{
		// Returns -1 on cancel or when no files are chosen, otherwise the size of qmDefs. Files
		// may be a zip export, an msc or xml file, or a properties file.
		String methodName = "importQueueManagers";
		qzMsg.debug(qzConfig.debug, "[In]>> " + className + "." + methodName);
		FileInputStream ifs = null;
		BufferedInputStream bis = null;
		ZipFile zf = null;
		String cFileName = null;
		try
		{
			File[] files = null;
			JFileChooser chooser = new JFileChooser();
			// set filter to qz, msc, xml and zip files...
			String[] ff = new String[]
			{ "qz", "msc", "xml", "zip" };
			FileFilter filter = new FileNameExtensionFilter("MQ Explorer files", ff);
			chooser.setFileFilter(filter);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY); // Just files please
			chooser.setDialogTitle("Select Queue Manager definition files to import");
			chooser.setMultiSelectionEnabled(true);
			chooser.setDialogType(JFileChooser.OPEN_DIALOG);
			chooser.setCurrentDirectory(new File(qzConfig.lastSelectedFilePath));
			int response = chooser.showDialog(p, "Select files");
			files = chooser.getSelectedFiles();
			if (response == JFileChooser.APPROVE_OPTION)
			{
				if (files == null || files.length == 0)
					return -1;
			} else
				return -1;
			qzConfig.lastSelectedFilePath = chooser.getCurrentDirectory().getAbsolutePath();
			Vector vv = new Vector();
			for (int i = 0; i < files.length; i++)
			{
				File currentFile = files[i];
				cFileName = currentFile.getName();
				if (currentFile != null)
					if (!currentFile.isDirectory())
					{
						int fileSize = -1;
						zf = null;
						ifs = null;
						boolean isZip = false;
						// first try zip file
						try
						{
							// check if really a zip file
							ZipInputStream in = new ZipInputStream(new FileInputStream(currentFile));
							ZipEntry ze = null;
							// A file whose first zip entry cannot be read is not a zip file and
							// falls through to the plain-file path below.
							ze = in.getNextEntry();
							in.close();
							if (ze == null)
								throw new Exception("Not a zip file!");
							isZip = true;
							zf = new ZipFile(currentFile);
							// A zip file without this entry throws here and is skipped in the
							// catch, because isZip is already true.
							ze = zf.getEntry("com.ibm.mq.explorer.ui.category.conn.info" + File.separator + "com.ibm.mq.explorer.ui.subcategory.handles.xml");
							fileSize = (int) ze.getSize();
							bis = new BufferedInputStream(zf.getInputStream(ze));
						} catch (Exception ex)
						{
							try
							{
								zf.close();
							} catch (Exception e)
							{
							}
							bis = null;
							if (isZip)
								// no point seeing if it's msc if it's zip
								continue;
						}
						if (bis == null) // wasn't zip file so opt for other file types
						{
							ifs = new FileInputStream(currentFile);
							fileSize = (int) currentFile.length();
						}
						byte[] b = new byte[fileSize];
						if (ifs != null || bis != null)
						{
							int readLen = -1;
							if (ifs != null) // standard file such as msc or xml
							{
								readLen = ifs.read(b);
								ifs.close();
							} else
							{
								// load zip file context
								readLen = bis.read(b, 0, b.length);
								bis.close();
							}
							String xmlStr = new String(b);
							xmlStr = xmlStr.substring(0, readLen);
							// if its not xml, assume to be properties file (default format)
							if (qzXml.isXml(xmlStr).equals(""))
							{
								ifs = new FileInputStream(currentFile);
								Properties qmImport = new Properties();
								qmImport.load(ifs);
								ifs.close();
								Enumeration ev = qmImport.elements();
								while (ev.hasMoreElements())
								{
									String[] s = ((String) ev.nextElement()).split("%");
									if (s.length == 4)
										if (!s[0].equals(""))
										{
											// Each definition is "name%host%x%y" with every part
											// trimmed and its separators replaced. The key is name
											// plus host, e.g. "QM1" and "host1" give "QM1host1".
											String qmDef = cleanString(s[0].trim()) + "%" + cleanString(s[1].trim()) + "%" + cleanString(s[2].trim()) +
											               "%" + cleanString(s[3].trim());
											String qmKey = cleanString(s[0].trim()) + cleanString(s[1].trim());
											// if doesn't exist, add
											if (!isDuplicateQueueManager(qmKey))
												if (!qmDefs.contains(qmDef) && !vv.contains(qmKey))
												{
													qmDefs.add(qmDef);
													vv.add(qmKey);
												}
										}
								}
							} // if (qzXml.isXml(xmlStr).equals(""))
							else
								// must be XML
								qzXml.findQueueManagerDefs(qmDefs, xmlStr);
						}
						try
						{
							if (zf != null)
								zf.close();
						} catch (Exception e)
						{
						}
					}
			}
		} catch (Exception ex)
		{
			if (ifs != null)
			{
				try
				{
					ifs.close();
				} catch (Exception e)
				{
				}
			}
			if (bis != null)
			{
				try
				{
					bis.close();
				} catch (Exception e)
				{
				}
			}
			try
			{
				if (zf != null)
					zf.close();
			} catch (Exception e)
			{
			}
			qzMsg.debug(qzConfig.debug, className + "." + methodName + ": Caught exception: " + ex.getMessage(), ex);
			if (cFileName != null)
			{
				JOptionPane.showMessageDialog(p, "Failed to import from \"" + cFileName + "\"!\n" + "(Check the file or directory is available)",
				                              "QueueZee ~ Import Error", JOptionPane.ERROR_MESSAGE, QZMain.errorIcon);
			}
		} finally
		{
			qzMsg.debug(qzConfig.debug, "<<[Out] " + className + "." + methodName);
		}
		return qmDefs.size();
	} // importQueueManagers

	/**
	 * importDiscoveredQueueManagers - Import discovered Queue Manager definitions
	 * held within the selected Queue Manager
	 * 
	 * @param p
	 *            - parent panel
	 * @param qm
	 *            - selected Queue Manager
	 * @param qmDefs
	 *            - vector of Queue Manager definitions
	 * @return int - size of qmDefs
	 */
	public int importDiscoveredQueueManagers(JPanel p, QZQueueManager qm, Vector qmDefs)
	{
		String methodName = "importDiscoveredQueueManagers";
		qzMsg.debug(qzConfig.debug, "[In]>> " + className + "." + methodName);
		try
		{
			// Applies the same four-part format and duplicate rules as importQueueManagers. Errors
			// are only traced, and the current size is returned.
			Vector v = qm.getChannelQMDefs();
			Vector vv = new Vector();
			for (int i = 0; i < v.size(); i++)
			{
				String[] s = ((String) v.elementAt(i)).split("%");
				if (s.length == 4)
					if (!s[0].equals(""))
					{
						String qmDef = cleanString(s[0].trim()) + "%" + cleanString(s[1].trim()) + "%" + cleanString(s[2].trim()) + "%" +
						               cleanString(s[3].trim());
						String qmKey = cleanString(s[0].trim()) + cleanString(s[1].trim());
						// if doesn't exist, add
						if (!isDuplicateQueueManager(qmKey))
							if (!qmDefs.contains(qmDef) && !vv.contains(qmKey))
							{
								qmDefs.add(qmDef);
								vv.add(qmKey);
							}
					}
			}
		} catch (Exception ex)
		{
			qzMsg.debug(qzConfig.debug, className + "." + methodName + ": Caught exception: " + ex.getMessage(), ex);
		} finally
		{
			qzMsg.debug(qzConfig.debug, "<<[Out] " + className + "." + methodName);
		}
		return qmDefs.size();
	} // importDiscoveredQueueManagers

	/**
	 * formatXmlStr
	 * 
	 * @param xmlStr
	 *            - XML string to format
	 * @return String - indented XML string
	 */
	public String formatXmlStr(String xmlStr)
	{
		StringBuffer formattedXmlStr = new StringBuffer(""); // returned
		String cmpStr1 = ""; // for comparing where just text between tags
		String cmpStr2 = ""; // for comparing where just text between tags
		int numOfIndents = 0;
		int openBracketIndex = 0;
		int closeBracketIndex = 0;
		boolean closingTag = false;
		boolean lastTagWasClosing = false;
		boolean dontIndent = false;
		boolean inlineAttribute = false;
		boolean elementJustClosed = false;
		boolean headerJustClosed = false;
		String origXmlStr = xmlStr; // unformatted XML for use
		// check size...
		if (xmlStr.length() > 100000) // more than 100,000 characters
		{
			// For input over 100,000 characters the user is asked first, and answering Yes returns
			// the text unformatted.
			int i = JOptionPane.showConfirmDialog(null,
			                                      "About to format " + xmlStr.length() + " bytes into pretty XML...\n" +
			                                      "This is a lot and could take ages! " + "Shall I skip formatting and show it as it is ?", "Show pretty XML",
			                                      JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, QZMain.questionIcon);
			if (i == JOptionPane.YES_OPTION)
				return xmlStr;
		}
		// remove carriage return...
		xmlStr = xmlStr.replaceAll("[\t\n\f\r]", "");
		// Tabs, form feeds and line breaks were removed outright, not turned into spaces, so text
		// split over lines is joined.
		xmlStr = xmlStr.trim(); // remove leading and trailing spaces
		for (int i = 0; true; )
		{
			if (closingTag)
				lastTagWasClosing = true;
			else
				lastTagWasClosing = false;
			closingTag = false;
			// work out if next tag or closing tag is closer; text between tags has no quoting, so
			// an apostrophe there is just a character
			openBracketIndex = xmlStr.indexOf('<', i);
			if (openBracketIndex == -1) // that doesn't make sense!
			{
				// just append the complete document as an error must have occurred somewhere
				formattedXmlStr.append(xmlStr.substring(i, xmlStr.length()));
				break;
			}
			formattedXmlStr.append(xmlStr.substring(i, openBracketIndex));
			i = openBracketIndex;
			if (((i + 1) < xmlStr.length()) && (xmlStr.charAt(i + 1) == '/')) // closing tag, so won't need to indent
				{
				if (!inlineAttribute)
					elementJustClosed = true;
				closingTag = true;
			}
			closeBracketIndex = getXmlTagIndex(xmlStr, '>', i);
			if (closeBracketIndex == -1) // that doesn't make sense!
			{
				// just append the complete document as an error must have occurred somewhere
				formattedXmlStr.append(xmlStr.substring(i, xmlStr.length()));
				break;
			}
			String nextBitToAppend = xmlStr.substring(i, closeBracketIndex + 1);
			i = closeBracketIndex + 1;
			// might not include carriage return if we have xml.text within text
			int savedIndex = i;
			// skip spaces up to the next tag, otherwise go back to the saved position
			while ((i + 1) < xmlStr.length())
			{
				if (xmlStr.charAt(i) == ' ')
				{
					i++;
					continue;
				} else
				{
					if (xmlStr.charAt(i) != '<')
						i = savedIndex;
					break; // stops a possible problem with adding an extra cr when tags are on the same line
				}
			}
			// end of document
			if (i == xmlStr.length())
			{
				// just append the complete closing element
				formattedXmlStr.append(nextBitToAppend);
				break;
			}
			if ((xmlStr.charAt(closeBracketIndex - 1) == '/') || (xmlStr.charAt(i) == '<') || closingTag)
			{
				// cleanXML turns "<a>" and "</a>" into the same name. When a closing tag directly
				// follows its opening tag, the line break is taken back, so "<a></a>" stays on one
				// line.
				if (cmpStr1.equals(""))
				{
					cmpStr1 = QZUtil.cleanXML(nextBitToAppend).trim();
					if (cmpStr1.equals(cmpStr2) && !cmpStr2.equals("") && !lastTagWasClosing)
					{
						// see if last character appended was cr...
						Character c = formattedXmlStr.charAt(formattedXmlStr.length() - 1);
						if (c.charValue() == '\n') // remove trailing \n
							formattedXmlStr.deleteCharAt(formattedXmlStr.length() - 1);
						dontIndent = true;
					}
					cmpStr2 = cmpStr1;
					cmpStr1 = "";
				}
				nextBitToAppend += "\n";
				// if an inline attribute or just closing header version tag...ugly special cases
				if (inlineAttribute || headerJustClosed)
				{
					dontIndent = true;
					headerJustClosed = false;
				}
				// The tag after an "<?...?>" header is not indented.
				if (xmlStr.charAt(closeBracketIndex - 1) == '?')
					headerJustClosed = true;
				inlineAttribute = false;
			} else
			{
				inlineAttribute = true;
			}
			if (elementJustClosed && numOfIndents > 0)
				numOfIndents--;
			if (!dontIndent)
				for (int j = 0; j < numOfIndents; j++)
					formattedXmlStr.append("  ");
			else
				dontIndent = false; // reset flag
			formattedXmlStr.append(nextBitToAppend);
			if (elementJustClosed)
			{
				elementJustClosed = false;
				continue;
			}
			// Indent goes up by two spaces only after an opening tag followed by another tag.
			// Closing tags, "/>" tags and "<!" declarations do not add a level.
			if ((!inlineAttribute && !closingTag) && xmlStr.charAt(closeBracketIndex - 1) != '/' && !(xmlStr.substring(openBracketIndex).startsWith("<!")))
				numOfIndents++;
		} // for
		// If formatting changed nothing, the original string is returned with its line breaks
		// kept.
		if (xmlStr.equals(formattedXmlStr.toString()))
			return origXmlStr;
		else
			return formattedXmlStr.toString();
	} // formatXmlStr

	// private methods...
	/**
	 * getXmlTagIndex
	 * 
	 * @param inputString
	 *            - string to search
	 * @param searchChr
	 *            - char to search for
	 * @param startIndex
	 *            - start of search
	 * @return char index
	 */
	private static int getXmlTagIndex(String inputString, char searchChr, int startIndex)
	{
		// Returns the index of searchChr from startIndex, or -1 if it is absent. Quote characters
		// before it toggle quote state, so a target inside quotes is passed over: in <a b='x>y'>,
		// searching '>' from 0 returns 10, not 7.
		int newIndex = -1;
		int cursorIndex = startIndex;
		boolean inSingleQuote = false;
		boolean inDoubleQuote = false;
		while (true) // step over quoted text
		{
			int quoteIndex1 = inputString.indexOf('"', cursorIndex);
			int quoteIndex2 = inputString.indexOf('\'', cursorIndex);
			int chrIndex = inputString.indexOf(searchChr, cursorIndex);
			if (quoteIndex1 != -1 && quoteIndex1 < chrIndex && quoteIndex1 < quoteIndex2 && quoteIndex2 != -1)
			{
				inDoubleQuote = !inDoubleQuote;
				cursorIndex = quoteIndex1 + 1;
				continue;
			}
			if (quoteIndex1 != -1 && inDoubleQuote)
			{
				inDoubleQuote = false;
				cursorIndex = quoteIndex1 + 1;
				continue;
			}
			if (quoteIndex2 != -1 && quoteIndex2 < chrIndex)
			{
				inSingleQuote = !inSingleQuote;
				cursorIndex = quoteIndex2 + 1;
				continue;
			}
			if (quoteIndex2 == -1 || !inSingleQuote)
			{
				newIndex = chrIndex;
				break;
			}
			inSingleQuote = false;
			cursorIndex = quoteIndex2 + 1;
		}
		return newIndex;
	} // getXMLTagIndex

	/**
	 * Choose a directory to write exported files into
	 * 
	 * @param p
	 *            - parent panel
	 * @return String - name of selected directory
	 */
	public String getExportDir(JPanel p)
	{
		// Returns null on cancel, when nothing is chosen, or when the choice is not a directory.
		// The chooser's directory is remembered for the next dialog.
		File file = null;
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY); // Just folders please
		chooser.setMultiSelectionEnabled(false);
		chooser.setDialogTitle("Select directory for export file(s)");
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		chooser.setCurrentDirectory(new File(qzConfig.lastSelectedFilePath));
		int response = chooser.showDialog(p, "Select directory");
		file = chooser.getSelectedFile();
		if (response == JFileChooser.APPROVE_OPTION)
			if (file != null)
			{
				qzConfig.lastSelectedFilePath = chooser.getCurrentDirectory().getAbsolutePath();
				if (file != null && !file.isDirectory())
					return null;
				return file.getAbsolutePath();
			} else
				return null;
		else
			return null;
	} // getExportDir

	/**
	 * getSelectedQM - get Queue Manager for selected group and selected Queue
	 * Manager
	 * 
	 * @return QZQueueManager - Queue Manager belonging to selected group
	 */
	public QZQueueManager getSelectedQM()
	{
		QZQueueManager qm = null;
		QZGroup group = null;
		String qmKey = "";
		// Group indexes below 2 never resolve to a Queue Manager.
		if (qzConfig.selectedGroupIndex >= QZConfig.QM_BASECAMP_INDEX)
		{
			// The key is trimmed column 0 plus trimmed column 1, the same form used by getQm and
			// isDuplicateQueueManager. View indexes are converted so reordered columns still work.
			JTable t = (JTable) qzConfig.qmTableRef.get(qzConfig.selectedGroup);
			// resolve using selected row
			if (t != null && t.getSelectedRow() != -1 && t.getRowCount() != 0)
				qmKey = ((String) t.getValueAt(t.getSelectedRow(), t.convertColumnIndexToView(0))).trim() +
				        ((String) t.getValueAt(t.getSelectedRow(), t.convertColumnIndexToView(1))).trim();
			if (!qmKey.equals(""))
				group = (QZGroup) qzConfig.groups.get(qzConfig.selectedGroup);
			if (group != null)
				qm = (QZQueueManager) (group.queueManagers.get(qmKey));
		}
		return qm;
	} // getSelectedQM

	/**
	 * getSelectedQ
	 * 
	 * @return QZQueue - selected Queue
	 */
	public QZQueue getSelectedQ()
	{
		QZQueue q = null;
		QZFolder f = null;

		QZQueueManager qm = getSelectedQM();
		if (qm != null)
			f = (QZFolder) (qm.folders.get(qzConfig.selectedFolder));
		// Queues are keyed as "name%type".
		if (f != null)
			q = (QZQueue) (f.queues.get(qzConfig.selectedQName + "%" + qzConfig.selectedQType));
		return q;
	} // getSelectedQ

	/**
	 * getSelectedMsg
	 * 
	 * @return QZMessage - message beloning to selected table selection
	 */
	public QZMessage getSelectedMsg()
	{
		QZMessage m = null;
		JTable t = null;
		int row = -1;
		QZQueue q = getSelectedQ();
		if (q != null)
			// get message table
			t = (JTable) qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder);
		if (t != null && t.getRowCount() > 0)
			row = t.getSelectedRow();
		if (row >= 0)
			// convert table row index to model row index as we could have sorted !
			row = t.convertRowIndexToModel(t.getSelectedRow());
		if (row >= 0)
			m = (QZMessage) q.messages.get(row);
		return m;
	} // getSelectedMsg

	/**
	 * toByteArray
	 * 
	 * @param hexStr
	 *            - hex string
	 * @return byte[] - array of bytes
	 */
	public static byte[] toByteArray(String hexStr)
	{
		// Two hex digits per byte: "0aFF" gives {0x0A, (byte)0xFF}. An empty string gives an empty
		// array. An odd length or a non-hex digit throws.
		byte[] bytes = new byte[hexStr.length() / 2];
		for (int i = 0, j = 0; i < hexStr.length(); i += 2, j++)
			bytes[j] = new BigInteger(hexStr.substring(i, i + 2), 16).byteValue();
		return bytes;
	} // toByteArray

	/**
	 * Converts the bytes contained in each message id into a hex string...
	 * 
	 * @param bytes
	 *            - byte array to convert
	 * @return String - hex string
	 */
	public static String toHexString(byte[] bytes)
	{
		StringBuffer buf = new StringBuffer();
		if (bytes != null)
		{
			for (int i = 0; i < bytes.length; i++)
			{
				// Always two lowercase digits per byte: {0x0A, (byte)0xFF} gives "0aff". Null
				// gives "".
				int c = bytes[i] & 0xff;
				if (c <= 0xf)
					buf.append('0');
				buf.append(Integer.toHexString(c));
			}
		} else
			buf.append("");
		return buf.toString();
	} // toHexString

	/**
	 * Returns an empty string if the buffer data contains control or non-print
	 * characters. An example of this is the MQ CorrelId or MessageId.
	 * 
	 * @param aStr
	 *            - String to try
	 * @return String - data if core ASCII else an empty string
	 */
	public static String isCoreAscii(String aStr)
	{
		String s = "";
		byte[] b = aStr.getBytes();
		int i;
		for (i = 0; i < b.length; i++)
		{
			int c = b[i] & 0xff;
			if ((c < 32) || (c == 0x7f) || (c == 0xff)) // 0x7f = delete and 0xff not defined
				break; // not ASCII, control or print character
		}

		// Printable text is cut at the first space when that space is not at position 0, e.g. "ABC
		// DEF" gives "ABC". Otherwise the text is cut to 35 characters.
		if (i == b.length)
		{
			// string is core ASCII so show as string
			int index = aStr.indexOf(" ");
			if (index > 0)
				s = aStr.substring(0, index);
			else
			// only take first 35 characters
			{
				if (aStr.length() <= 35)
					s = aStr;
				else
					s = aStr.substring(0, 35);
			}
		}
		return s;
	} // isCoreAscii

	/**
	 * Checks whether the data (with tabs, new lines, form feeds and carriage
	 * returns treated as spaces) consists only of printable characters.
	 * 
	 * @param b
	 *            - byte array to check
	 * @return boolean - true if the data is a printable string
	 */
	public static boolean isString(byte[] b)
	{
		String s = new String(b).replaceAll("[\t\n\f\r]", " ");
		byte[] bb = s.getBytes();
		int i;
		for (i = 0; i < bb.length; i++)
		{
			int c = bb[i] & 0xff;
			if ((c < 32) || (c == 0x7f) || (c == 0xff)) // 0x7f = delete and 0xff not defined
				break; // not ASCII, control or print character
		}
		// An empty array counts as a string.
		if (i == bb.length)
			return true;
		else
			return false;
	} // isString

	/**
	 * cleanString - Replace %, $, &, :, tabs, form feeds, new lines and carriage
	 * returns with underscores.
	 * 
	 * @param s
	 *            - string to check
	 * @return String - cleaned version of QueueZee string
	 */
	public static String cleanString(String s)
	{
		String rStr = "";
		for (int i = 0; i < s.length(); i++)
		{
			// Used where parts are joined with '%', so a part cannot split a definition: "QM%1"
			// becomes "QM_1".
			if (s.charAt(i) == '%' || s.charAt(i) == '$' || s.charAt(i) == '\n' || s.charAt(i) == '\r' || s.charAt(i) == '\t' || s.charAt(i) == '\f' ||
			    s.charAt(i) == '&' || s.charAt(i) == ':')
				rStr = rStr + "_";
			else
				rStr = rStr + (new Character(s.charAt(i))).toString();
		}
		return rStr;
	} // cleanString

	/**
	 * cleanStringForHtml - As cleanString, but also replaces backslash, greater
	 * than and less than characters with underscores.
	 * 
	 * @param s
	 *            - string to check
	 * @return String - cleaned version of QueueZee string
	 */
	public static String cleanStringForHtml(String s)
	{
		String rStr = "";
		for (int i = 0; i < s.length(); i++)
		{
			if (s.charAt(i) == '%' || s.charAt(i) == '$' || s.charAt(i) == '\n' || s.charAt(i) == '\r' || s.charAt(i) == '<' || s.charAt(i) == '>' ||
			    s.charAt(i) == '\\' || s.charAt(i) == '&' || s.charAt(i) == '\t' || s.charAt(i) == '\f' || s.charAt(i) == ':')
				rStr = rStr + "_";
			else
				rStr = rStr + (new Character(s.charAt(i))).toString();
		}
		return rStr;
	} // cleanStringForHtml

	/**
	 * cleanXML - replace tag brackets and slashes with spaces
	 * 
	 * @param s
	 *            - string to check
	 * @return String - cleaned version of QueueZee string
	 */
	public static String cleanXML(String s)
	{
		String rStr = "";
		for (int i = 0; i < s.length(); i++)
		{
			// "</a>" becomes "  a ", which trims to "a", the same as "<a>".
			if (s.charAt(i) == '<' || s.charAt(i) == '>' || s.charAt(i) == '/')
				rStr = rStr + " ";
			else
				rStr = rStr + (new Character(s.charAt(i))).toString();
		}
		return rStr;
	} // cleanXML

	/**
	 * isDuplicateQueueManager
	 * 
	 * @param qmKey
	 *            - Queue Manager key to search for
	 * @return boolean - true if duplicate
	 */
	public static boolean isDuplicateQueueManager(String qmKey)
	{
		boolean duplicate = false;
		QZGroup g = null;
		Enumeration ek;
		// Searches the keys of every group. Static, so it needs qzConfig, which a QZUtil
		// constructor must have set first.
		Enumeration ev = qzConfig.groups.elements();
		while (ev.hasMoreElements())
		{
			g = (QZGroup) ev.nextElement();
			ek = g.queueManagers.keys();
			while (ek.hasMoreElements())
			{
				String keyStr = (String) ek.nextElement();
				if (keyStr.equals(qmKey)) // bingo
				{
					duplicate = true;
					break;
				}
			}
			if (duplicate)
				break;
		}

		return duplicate;
	} // isDuplicateQueueManager

	/**
	 * getQm
	 * 
	 * @param qmKey
	 *            - Queue Manager key to search for
	 * @return QZQueueManager - Queue Manager
	 */
	public static QZQueueManager getQm(String qmKey)
	{
		QZQueueManager qm = null;
		QZGroup g = null;
		Enumeration ek;
		Enumeration ev1;
		Enumeration ev = qzConfig.groups.elements();
		while (ev.hasMoreElements())
		{
			g = (QZGroup) ev.nextElement();
			ek = g.queueManagers.keys();
			ev1 = g.queueManagers.elements();
			while (ek.hasMoreElements())
			{
				String keyStr = (String) ek.nextElement();
				if (keyStr.equals(qmKey)) // bingo
				{
					qm = (QZQueueManager) ev1.nextElement();
					break;
				} else
					ev1.nextElement(); // keep values in step with keys
			}
			if (qm != null)
				break;
		}

		return qm;
	} // getQm

	/**
	 * getNewMsgId
	 * 
	 * @return byte[] - 24 byte message id
	 */
	public static byte[] getNewMsgId()
	{
		UUID uuid = UUID.randomUUID();
		// The prefix is 16 hex digits. Long.toHexString drops leading zeros, so the two random
		// parts together can be shorter than 32 digits, and the padding at the end brings the
		// total back to 48 digits (24 bytes).
		String prefix = toHexString("QueueZee".getBytes());
		// prefix 8 bytes followed by two long values making up remaining 16 bytes
		// get two longs...
		String s = prefix + Long.toHexString(uuid.getLeastSignificantBits()) + Long.toHexString(uuid.getMostSignificantBits());
		// zero pad back up to 24 bytes
		while (s.length() < 48)
			s = s + "0";
		if (s.length() > 48)
			s = s.substring(0, 48);
		return toByteArray(s);
	} // getNewMsgId

	/**
	 * getZeroBytes
	 * 
	 * @param len
	 *            - number of zero bytes to get
	 * @return byte[] - byte array
	 */
	public static byte[] getZeroBytes(int len)
	{
		String s = "";
		// len zero bytes. len of 0 or less gives an empty array.
		while (s.length() < (len * 2))
			s = s + "0";
		return toByteArray(s);
	} // getZeroBytes

	/**
	 * getUuidStr
	 * 
	 * @return String - uuid of random values formatted as a string
	 */
	public static String getUuidStr()
	{
		UUID uuid = UUID.randomUUID();
		// Up to 32 hex digits. It can be shorter, because leading zeros are dropped.
		return Long.toHexString(uuid.getLeastSignificantBits()) + Long.toHexString(uuid.getMostSignificantBits());
	} // getUuidStr

	/**
	 * isNumber - determine if string looks like a number or not
	 * 
	 * @param s
	 *            - string to check
	 * @return boolean - true if string is a number
	 */
	public static boolean isNumber(String s)
	{
		boolean b = true;
		try
		{
			// "12" is true. "1.5", " 12" and null are false.
			new Integer(s).intValue();
		} catch (Exception ex)
		{
			b = false;
		}
		return b;
	} // isNumber

	/**
	 * qzMsg2mqMsg
	 * 
	 * @param m
	 *            - QZMessage
	 * @return MQMessage - WebSphere MQ message
	 */
	public static MQMessage qzMsg2mqMsg(QZMessage m)
	{
		MQMessage msg = new MQMessage();
		try
		{
			m.mqmd.addToMsg(msg);
			// The dead letter header is added only when the format names it; a transmission header
			// is added whenever the message has one, also after a dead letter header. Any
			// exception, such as a null header for the dead letter format, makes the result null.
			if (msg.format.equals("MQDEAD  "))
				m.dlh.addToMsg(msg);
			if (m.xmit != null)
				m.xmit.addToMsg(msg);
			if (m.rfh2 != null)
				m.rfh2.addToMsg(msg);
			msg.write(m.body);
		} catch (Exception ex)
		{
			msg = null;
		}
		return msg;
	} // qzMsg2mqMsg
} // class QZUtil
/* end of file */
