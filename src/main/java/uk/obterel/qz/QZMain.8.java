package uk.obterel.qz;
import java.awt.Cursor;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Panel that owns the queue-manager table and reacts to edits in it and in the per-folder queue
 * tables.
 */
public class QZMain
	extends JPanel
	implements WindowListener, ActionListener, MouseListener, MouseMotionListener, KeyListener, TableModelListener, ClipboardOwner, ChangeListener
{
	public static ImageIcon stopIcon = imageIcon("icons/stop.jpg");
	public static ImageIcon questionIcon = imageIcon("icons/question.gif");
	public static Cursor normal = new Cursor(Cursor.DEFAULT_CURSOR);
	public static Cursor wait = new Cursor(Cursor.WAIT_CURSOR);

	public static JTabbedPane topFoldTabbedPane = new JTabbedPane();

	private static JFrame frame = null;

	private static JMenuItem miExportSandpit, miExportQMDefs;
	private static JButton bClearSandpit;

	private QZMsg qzMsg = null;
	private QZConfig qzConfig = null;
	private QZXml qzXml = null;
	private QZUtil qzUtil = null;

	/**
	 * The last row is always the blank entry row for a new definition. Queue manager name and host
	 * make up the lookup key, so they can only be typed there.
	 */
	class QMTableModel
		extends DefaultTableModel
	{
		private static final long serialVersionUID = 1L;

		public QMTableModel()
		{
			for (int i=0; i < QZConfig.qmTableColumns.length; i++)
			    this.addColumn(QZConfig.qmTableColumns[i]);
		}
		
		/**
		 * The class comes from the first row's value, so the Boolean columns show as check boxes.
		 * With no rows, the default class is used.
		 */
		public Class getColumnClass(int c)
		{
			if (getRowCount() > 0)
				return getValueAt(0, c).getClass();
			
			return super.getColumnClass(c);
		}

		public boolean isCellEditable(int row, int col)
		{
			if (col == 4) // never editable
			    return false;
			
			if ((col == 0 || col == 1) && row != this.getRowCount() - 1 )
			    return false;

			return true;
		}
	}

	// TableModelListener methods
	public void tableChanged(TableModelEvent e)
	{
		// Every setValueAt on a DefaultTableModel fires this method again. So each branch that
		// corrects a cell returns at once, and the re-fired event then handles the corrected
		// value.
		String methodName = "tableChanged";
		qzMsg.debug(qzConfig.debug, "[In]>> QZMain." + methodName);

		Object source = e.getSource();
		Object value = null;
		int firstRow = e.getFirstRow();
		int lastRow = e.getLastRow();
		int column = e.getColumn();
		int event = e.getType();

		QMTableModel qmT = null;
		QTableModel qT = null;

		qzMsg.debug(qzConfig.debug, "QZMain." + methodName + ": " + "firstRow=" + firstRow + "; lastRow=" + lastRow + "; column=" + column + "; event=" + event + "; source=" + source);

		// Filling the folder tables overwrites these selections for each queue. The finally block
		// restores them on every exit.
		String savedSelectedFolder = qzConfig.selectedFolder;
		String savedSelectedQName = qzConfig.selectedQName;
		String savedSelectedQType = qzConfig.selectedQType;

		if (column != -1) // in other words, this call is not the result of a deletion
		{
			// Get the value of the changed cell
		    value = ((TableModel) source).getValueAt(lastRow, column);
			qzMsg.debug(qzConfig.debug, "QZMain." + methodName + ": " + "value=" + value);
		}

		try
		{
			if (source instanceof QMTableModel)
			{
				qmT = (QMTableModel) source;

				// The key is the trimmed name joined to the trimmed host. For example, "QM1" and
				// "hostA" give "QM1hostA".
				String qmKey = ((String) qmT.getValueAt(lastRow, 0)).trim() + ((String) qmT.getValueAt(lastRow, 1)).trim();
				
				QZGroup group = (QZGroup) qzConfig.groups.get(qzConfig.selectedGroup);
				
				if (column == 4 && lastRow == qmT.getRowCount() - 1)
				    qmT.setValueAt(Boolean.FALSE, lastRow, column);

				if (column == -1 || column == 4) // deletion, or the queue count column
				    return;

				if (value instanceof String)
				{
					value = ((String) value).trim();

					if (!QZUtil.cleanString((String) value).equals(value))
					    qmT.setValueAt(QZUtil.cleanString((String) value), lastRow, column);
				}

				// Writing the default host fires a column 1 event, which then fills the port if it
				// is still blank.
				if (column == 0 && qmT.getValueAt(lastRow, 1).equals(""))
				{
					// New queue manager entered and no host entered - use the default host
					qmT.setValueAt(qzConfig.defaultQMHost, lastRow, 1);
					qmT.setValueAt(qzConfig.defaultQMPort, lastRow, 2);

					return;
				}

				else if (column == 1 && !value.equals("") && qmT.getValueAt(lastRow, 2).equals("") && !qmT.getValueAt(lastRow, 0).equals(""))
				{
					// New host entered and no port specified - use the default
					qmT.setValueAt(qzConfig.defaultQMPort, lastRow, 2);

					return;
				}

				// If the host is blank but the queue manager name has been set, put in the default host name
				else if (column == 1 && value.equals("") && !qmT.getValueAt(lastRow, 0).equals(""))
				{
					qmT.setValueAt(qzConfig.defaultQMHost, lastRow, 1);
					qmT.setValueAt(qzConfig.defaultQMPort, lastRow, 2);

					return;
				}

				else if (column == 2 && value.equals("") && !qmT.getValueAt(lastRow, 0).equals(""))
				{
					// Blank port entered - use the default
					qmT.setValueAt(qzConfig.defaultQMPort, lastRow, 2);

					return;
				}

				else if (column == 2 && !value.equals("") && !(QZUtil.isNumber(value+"")))
				{
					// non-numeric port entered - use the default
					qmT.setValueAt(qzConfig.defaultQMPort, lastRow, 2);

					return;
				}

				else if (column == 3 && value.equals("") && !qmT.getValueAt(lastRow, 0).equals(""))
				{
					// Blank channel entered - use the default
					qmT.setValueAt(qzConfig.defaultQMConnChannel, lastRow, 3);

					return;
				}

				else if (!qmT.getValueAt(lastRow, 0).equals("") && !qmT.getValueAt(lastRow, 1).equals("") && !qmT.getValueAt(lastRow, 2).equals("") && !qmT.getValueAt(lastRow, 3).equals("") && column < 4) // column 4 is the queue count - can't set that
				{
					// Got a description. Make sure it isn't a duplicate
					Enumeration ev = qzConfig.groups.elements();
					boolean duplicate = false;

					while (ev.hasMoreElements())
					{
						QZGroup g = (QZGroup) ev.nextElement();
						Enumeration ek = g.queueManagers.keys();

						while (ek.hasMoreElements())
						{
							String keyStr = (String) ek.nextElement();

							if (keyStr.equals(qmKey) && lastRow == qmT.getRowCount() - 1)
							{
								duplicate = true;

								break;
							}
						}

						if (duplicate)
						    break;
					}

					if (duplicate)
					{
						JOptionPane.showMessageDialog(frame, qzMsg.getMsg("noDupQMDefs"), qzMsg.getMsg("qzDuplicateDef"), JOptionPane.ERROR_MESSAGE, stopIcon);
						
						// Got a duplicate - delete the lot and let the user type it in again
						qmT.setValueAt("", lastRow, 0);
						qmT.setValueAt("", lastRow, 3);
						qmT.setValueAt("", lastRow, 2);
						qmT.setValueAt("", lastRow, 1);

						return;
					}
					
					else if (lastRow != qmT.getRowCount() -1)
					{
					    // On existing rows only the port and channel can change, so these are
					    // compared with the stored definition.
					    QZQueueManager qm = qzUtil.getSelectedQM();
						
						// Check if they've really changed anything
						if (((String) qmT.getValueAt(lastRow, 2)).trim().equals(qm.port) && 
							((String) qmT.getValueAt(lastRow, 3)).trim().equals(qm.channel))
						{
							return;
						}
						
						// Disconnect before changing the definition
						if (qm.isConnected)
						{
							// The re-fired column 5 event does the disconnect. It runs before the
							// new port and channel are stored.
							qmT.setValueAt(Boolean.FALSE, lastRow, 5);
						}
						qm.port = (String) qmT.getValueAt(lastRow, 2);
						qm.port = qm.port.trim();
						qm.channel = (String) qmT.getValueAt(lastRow, 3);
						qm.channel = qm.channel.trim();
						if (qmT.getValueAt(lastRow, 6).equals(Boolean.TRUE))
						{
							// If the auto-connect box is ticked, ticking start again reconnects
							// with the new settings.
							qmT.setValueAt(Boolean.TRUE, lastRow, 5);
						}
					}

					else
					{
						// Create a new queue manager
						QZQueueManager qm = null;

						// A moved queue manager is used only once and then cleared, so the next
						// new row builds a fresh one.
						if (qzConfig.movedQueueManager == null)
						    qm = new QZQueueManager(qzMsg, qzConfig, qzXml, (String) qmT.getValueAt(lastRow, 0), (String) qmT.getValueAt(lastRow, 1),
						                            (String) qmT.getValueAt(lastRow, 2), (String) qmT.getValueAt(lastRow, 3));
						
						else
						{
							qm = qzConfig.movedQueueManager;
							qzConfig.movedQueueManager = null;
						}
						
						group.queueManagers.put(qmKey, qm);
						// A new blank entry row goes on the end, so the last row is still the
						// entry row.
						qmT.insertRow(qmT.getRowCount(), new Object[] { "", "", "", "", new Integer(0), new Boolean(false), new Boolean(false), new Boolean(false) });

						if (miExportQMDefs != null)
						    miExportQMDefs.setEnabled(true);
					}
				}
				
				else if (column == 5 || column == 6)
				{
					// Start, auto-connect and audit cannot be ticked on the entry row, since there
					// is no definition yet.
					if (lastRow == qmT.getRowCount() - 1 && value.equals(Boolean.TRUE))
					{
						qmT.setValueAt(Boolean.FALSE, lastRow, column);

						return;
					}
					
					else if (lastRow != qmT.getRowCount() - 1)
					{
						 QZQueueManager qm = (QZQueueManager) group.queueManagers.get(qmKey);

						if (column == 6)
						    qm.autoConnect = (Boolean) value;
						
						// 0 means stop, 1 means start and 2 means leave as is. Unticking
						// auto-connect leaves the connection alone.
						int connect = 0; // stop

						if (column == 5 && value.equals(Boolean.TRUE))
							connect = 1; // start

						else if (column == 6 && qmT.getValueAt(lastRow, 5).equals(Boolean.FALSE) && value.equals(Boolean.TRUE))
							connect = 1; // start

						else if (column == 6)
							connect = 2; // leave as is

						// No connections during a clean startup
						if ((qzConfig.cleanStartup && qzConfig.inStartup))
							connect = 0;

						if (connect == 1 && !qm.isConnected)
						{
							qzMsg.log("queueManagerConnect", qm.id, qzConfig.log);

							if (qzConfig.inStartup)
							    qzMsg.consoleMsg("startupConnectMessage", DateFormat.getDateTimeInstance().format(new Date()), qm.id);

							// The wait cursor is put back to normal on both the success and the
							// failure path before returning.
							setCursor(wait);

							// Show the dialog box to indicate what we are doing
							QMConnectDialog qmc = new QMConnectDialog(frame, true, qm);

							if (qmc.result)
							{
								// This re-fired column 4 event returns straight away.
								qmT.setValueAt(new Integer(qm.queueCount), lastRow, 4);

								qzMsg.log("ok", qzConfig.log);

								// If its not auto-starting, need to change the start/stop column in QM table
								if (qmT.getValueAt(lastRow, 5).equals(Boolean.FALSE))
								    qmT.setValueAt(Boolean.TRUE, lastRow, 5);
																
								clearQFolders(); // get rid of existing folders

								// Put in a folder for each queue found
								Enumeration ev = qm.folders.elements();

								while (ev.hasMoreElements())
								{
									QZFolder f = (QZFolder) ev.nextElement();

									qzConfig.selectedFolder = f.name;

									Enumeration ev1 = f.queues.elements();

									while (ev1.hasMoreElements())
									{
										QZQueue q = (QZQueue) ev1.nextElement();

										for (int i = 0; i < topFoldTabbedPane.getTabCount(); i++)
										{
											if (topFoldTabbedPane.getTitleAt(i).equals(f.name))
											    break;
										}

										qT = (QTableModel) qzConfig.folderTableModelRef.get(f.name);

										// The queue being inserted is set as the selection while
										// its row is added, then the saved selection is put back.
										qzConfig.selectedQName = q.name;
										qzConfig.selectedQType = q.qType;

										// Insert it into the table
										qT.insertRow(qT.getRowCount(), new Object[] { 
										    // add colour to the text cells
										    qzConfig.qNameCellColour + q.name, 
										    qzConfig.qTypeCellColour + q.qType,
										    qzConfig.qTypeCellColour + q.qDef, 
										    new Integer(q.msgCount),
												qzConfig.qAdviceCellColour + q.advice, 
												new Integer(q.openInputCount),
												new Integer(q.openOutputCount),
												new Boolean(q.readInhibit),
												new Boolean(q.writeInhibit),
												new Boolean(false), 
												new Integer(q.getMsgCount), new Integer(q.putMsgCount), new Integer(q.qDepthHigh), new Integer(q.maxDepth) });

										// Sandpit keys are the queue name and the queue manager id
										// joined by "%". For example, "APP.Q" on "QM1" gives
										// "APP.Q%QM1".
										if (q.inSandpit && qzConfig.spItems.containsKey(q.name + "%" + qm.id))
										    qT.setValueAt(Boolean.TRUE, qT.getRowCount() - 1, 9);

										qzConfig.selectedQName = savedSelectedQName;
										qzConfig.selectedQType = savedSelectedQType;
									}

									qzConfig.selectedFolder = savedSelectedFolder;
								}
							}

							else
							{
								qzMsg.log("failed", qm.errorMsg, qzConfig.log);
								
								// Problem connecting - change checkbox to false
								qmT.setValueAt(Boolean.FALSE, lastRow, 5);
							}

							setCursor(normal);
							
							return;
						}

						else if (connect == 0 && qm.isConnected)
						{
							qzMsg.log("queueManagerDisconnect", qm.id, qzConfig.log);

							// Disconnect from this queue manager
							setCursor(wait);

							if (qm.disconnect())
							{
								qzMsg.log("ok", qzConfig.log);
							
								clearQFolders();
							}

							else
							{
								qzMsg.log("failed", qm.errorMsg, qzConfig.log);
								
								// The disconnect failed, so the start box is ticked again to match
								// the live connection.
								qmT.setValueAt(Boolean.TRUE, lastRow, 5);
							}

							setCursor(normal);

							return;
						}

						else if (connect == 0)
						    clearQFolders();
					}
				}

				else if (column == 7)
				{
					if (lastRow == qmT.getRowCount() - 1 && value.equals(Boolean.TRUE))
					{
						qmT.setValueAt(Boolean.FALSE, lastRow, column);

						return;
					}
					
					else if (lastRow != qmT.getRowCount() - 1)
					{
						QZQueueManager qm = (QZQueueManager) group.queueManagers.get(qmKey);

						// Each audited definition keeps one open stream under its key until
						// auditing is unticked, and then the stream is closed and removed.
						if (qzConfig.qmAuditList.containsKey(qmKey) && value.equals(Boolean.FALSE))
						{
							// Disable auditing
							FileOutputStream fos;

							fos = (FileOutputStream) qzConfig.qmAuditList.get(qmKey);
							fos.close();
							qzConfig.qmAuditList.remove(qmKey);
							qm.audit = false;

							qzMsg.log("auditing", "disabled", qm.name, qm.host, qzConfig.log);

							return;
						}
						
						else if (!qzConfig.qmAuditList.containsKey(qmKey) && value.equals(Boolean.TRUE))
						{
							// The time uses hyphens rather than colons, so it is valid inside a
							// file name. The file goes in the working directory.
							SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd' 'HH-mm-ss");
							String timestampStr = sd.format(new Date());
							
							FileOutputStream fos = new FileOutputStream("." + File.separator + qm.name + "_[" + qm.host + "]" + "_AuditLog_" + timestampStr + ".qz");
							qzConfig.qmAuditList.put(qmKey, fos);
							qm.audit = true;

							qzMsg.log("auditing", "enabled", qm.name, qm.host, qzConfig.log);
						}
					}
				}
			}

			else if (source instanceof QTableModel)
			{
				// Only columns 7 (read inhibit), 8 (write inhibit) and 9 (sandpit) act here. Row
				// inserts and deletes report column -1.
				if (column == -1 || column < 7)
				    return;

				qT = (QTableModel) source;

				QZQueueManager qm = qzUtil.getSelectedQM();
				QZQueue q = qzUtil.getSelectedQ();

				if (qm == null || q == null)
				    return;

				// Virtual queues cannot be changed, so a tick is undone. The re-fired event for
				// that undo reaches the checks below with FALSE.
				if (q.vQueue && value.equals(Boolean.TRUE))
				    qT.setValueAt(Boolean.FALSE, lastRow, column);

				// In browse-only mode only the sandpit column may be ticked.
				if (qzConfig.browseOnly && column != 9 && value.equals(Boolean.TRUE))
				    qT.setValueAt(Boolean.FALSE, lastRow, column);

				if (column == 7 && !q.vQueue && !qzConfig.browseOnly)
				{
					String state = "on";

					if (value.equals(Boolean.FALSE))
					    state = "off";

					// When the cell already matches the queue, nothing is asked. That way the undo
					// writes below fire again without prompting again.
					if (state.equals("on") && q.readInhibit)
					    return;
					
					else if (state.equals("off") && !q.readInhibit)
					    return;

					// Any answer other than No, including closing the dialog, goes ahead with the
					// change.
					int n = JOptionPane.showOptionDialog(this, qzMsg.getMsg("readInhibitQuestion", state, q.name), qzMsg.getMsg("qzQueueChange"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, questionIcon, QZConfig.qOptions, QZConfig.qOptions[1]);

					if (n != JOptionPane.NO_OPTION)
					{
						if (state.equals("on"))
						{
							if (q.setReadInhibit(true))
							    q.readInhibit = true;

							else
							    qT.setValueAt(Boolean.FALSE, lastRow, column);
						}
						
						else
						{
							if (q.setReadInhibit(false))
							    q.readInhibit = false;

							else
							    qT.setValueAt(Boolean.TRUE, lastRow, column);
						}
					}

					else
					{
						if (state.equals("on"))
						    qT.setValueAt(Boolean.FALSE, lastRow, column);

						else
						    qT.setValueAt(Boolean.TRUE, lastRow, column);
					}
				}

				if (column == 8 && !q.vQueue && !qzConfig.browseOnly)
				{
					String state = "on";

					if (value.equals(Boolean.FALSE))
					    state = "off";

					if (state.equals("on") && q.writeInhibit)
					    return;
					
					else if (state.equals("off") && !q.writeInhibit)
					    return;

					int n = JOptionPane.showOptionDialog(this, qzMsg.getMsg("writeInhibitQuestion", state, q.name), qzMsg.getMsg("qzQueueChange"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, questionIcon, QZConfig.qOptions, QZConfig.qOptions[1]);

					if (n != JOptionPane.NO_OPTION)
					{
						if (state.equals("on"))
						{
							if (q.setWriteInhibit(true))
							    q.writeInhibit = true;

							else
							    qT.setValueAt(Boolean.FALSE, lastRow, column);
						}
						
						else
						{
							if (q.setWriteInhibit(false))
							    q.writeInhibit = false;

							else
							    qT.setValueAt(Boolean.TRUE, lastRow, column);
						}
					}
					
					else
					{
						if (state.equals("on"))
						    qT.setValueAt(Boolean.FALSE, lastRow, column);
						
						else
						    qT.setValueAt(Boolean.TRUE, lastRow, column);
					}
				}

				if (column == 9 && !q.vQueue)
				{
					String spId = q.name + "%" + qm.id;
					boolean inSandpit = false;

					if (qzConfig.spItems.containsKey(spId))
					    inSandpit = true;

					int i;
					boolean inTable = false;
					
					for (i=0; i < qzConfig.spTableModelRef.getRowCount(); i++)
					{
						// Sandpit cells start with a colour prefix, which is cut off by its length
						// to get the plain name and id.
						String qName = String.valueOf(qzConfig.spTableModelRef.getValueAt(i, 0)).substring(qzConfig.spQCellColour.length()); // the q name
						String qmId = String.valueOf(qzConfig.spTableModelRef.getValueAt(i, 1)).substring(qzConfig.spQmCellColour.length()); // the qmgr id
						
						if (spId.equals(qName + "%" + qmId))
						{
							inTable = true;
							break;
						}
					}
					
					// A tick adds the queue to the sandpit map, and adds a row only if the table
					// lacks one.
					if (qT.getValueAt(lastRow, column).equals(Boolean.TRUE))
					{
						if (!inTable)
						    qzConfig.spTableModelRef.insertRow(qzConfig.spTableModelRef.getRowCount(), new Object[] { qzConfig.spQCellColour + q.name, qzConfig.spQmCellColour + qm.id, "", "  0", "" });

						Hashtable h = new Hashtable();
						h.put("QRef", q);

						qzConfig.spItems.put(spId, h);
						q.inSandpit = true;

						if (bClearSandpit != null)
						{
						    bClearSandpit.setEnabled(true);
						    miExportSandpit.setEnabled(true);
						}
					}
					
					else if (qT.getValueAt(lastRow, column).equals(Boolean.FALSE) && inSandpit)
					{
						for (i=0; i < qzConfig.spTableModelRef.getRowCount(); i++)
						{
							String qName = String.valueOf(qzConfig.spTableModelRef.getValueAt(i, 0)).substring(qzConfig.spQCellColour.length()); // the q name
							String qmId = String.valueOf(qzConfig.spTableModelRef.getValueAt(i, 1)).substring(qzConfig.spQmCellColour.length()); // the qmgr id
							
							if (spId.equals(qName + "%" +  qmId))
							{
								qzConfig.spTableModelRef.removeRow(i);
								
								break;
							}
						}

						qzConfig.spItems.remove(spId);
						q.inSandpit = false;

						// Clear and export are turned off only once the sandpit is empty.
						if (qzConfig.spItems.size() == 0 && bClearSandpit != null)
						{
							bClearSandpit.setEnabled(false);
							miExportSandpit.setEnabled(false);
						}
					}
				}

				return;
			}
		}
		
		catch (Exception ex)
		{
			// Errors are only written to the debug log, and the edit is left as it stands.
			qzMsg.debug(qzConfig.debug, "QZMain." + methodName + ": Caught exception: " + ex.getMessage(), ex);
		}
		
		finally
		{
			qzConfig.selectedFolder = savedSelectedFolder;
			qzConfig.selectedQName = savedSelectedQName;
			qzConfig.selectedQType = savedSelectedQType;

			qzMsg.debug(qzConfig.debug, "<<[Out] QZMain." + methodName);
		}
	}
}
