package uk.obterel.qz;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelListener;

/**
 * Main panel, registered as the listener for window, action, mouse, key, table-model, clipboard
 * and change events. Menus and items are static, so all instances share them.
 */
public class QZMain extends JPanel implements WindowListener, ActionListener, MouseListener, MouseMotionListener, KeyListener, TableModelListener, ClipboardOwner, ChangeListener{

	/**
	 * Type 0 is the default cursor; it is restored after every mouse press.
	 */
	public static Cursor normal = new Cursor(0);
	public static JEditorPane logPane = new JEditorPane("text/html", "");
	public static JEditorPane epData = new JEditorPane();
	public static JEditorPane epRfh2 = new JEditorPane();
	public static JEditorPane epMP = new JEditorPane();
	public static JLabel lMsgData;
	public static JLabel lMsgRfh2;
	public static JLabel lMsgMP;
	/**
	 * Label text waiting to be applied. The next mouse press sets it on the label once, then
	 * clears it to null.
	 */
	public static String lMsgDataStr=null;
	public static String lMsgRfh2Str=null;
	public static String lMsgMPStr=null;
	public static JTabbedPane topFoldTabbedPane = new JTabbedPane();
	public static JTabbedPane botFoldTabbedPane = new JTabbedPane();
	private static JTabbedPane mainTabbedPane = new JTabbedPane();
	private static JPanel pData = new JPanel(new BorderLayout());
	private static JPanel pDataTemplate;
	private static JPanel pDataTemplate2;
	private static JTextArea taDataHex;
	private static JMenu mQmGPMove, mQMove, mMTemplate;
	private static JMenuItem miQmRemove, miQmProperties, miQmClipboard, miQRemove, miQRefresh, miQMsgRefresh, miQPutTest, miQPaste, miQMove, miQCopyClear, miQMsgSearch, miQClear, miQImport, miQPasteTrack, miQPlayFrame, miQChRefresh, miQResetStats, miQClearByMsg, miQRedirect, miQCancelRedirect, miVQueue, miMsgCopy, miMsgCopyAdd, miMsgDelete, miMsgUpdateData, miMsgUpdateRfh2, miMsgExport, miMsgUpdateMqmd, miMsgUpdateAll, miMsgDelDlh, miMsgDelXmit, miMsgDelRfh2, miMsgCompare, miMsgRemoveTemplate, miMsgClipboard, miMsgMakeFrame, miQDelete, miMsgHighlightSearch, miMsgConvertHex, miMsgUpdateData2, miMsgUpdateMP, miLogMQError, miMsgUpdateRfh22, miMsgUpdateMP2, miQmCreateQ, miExportQMDefs, miImportQMDefs3, miCStart, miCStop, miCReset, miSpMsgTypes, miSpQDepth, miSpRemove, miQShark;
	private static JButton bRefreshQ;
	private static JComboBox cbFullSearch;
	private static JPopupMenu qmGroupPopup, qPopup, msgPopup, msgDataPopup, cPopup, spPopup, logPopup, rfh2Popup, npPopup;
	
	private QZMsg qzMsg = null;
	private QZConfig qzConfig = null;
	private QZUtil qzUtil = null;

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		String methodName = "mousePressed";
		qzMsg.debug(qzConfig.debug, "[In]>> QZMain."+methodName);
		Object source = e.getSource();
		// Pending label texts are applied before any popup logic runs. Clearing each one stops it
		// being set again on later presses.
		try{
			/* Re populate the Labels text !*/
			if(lMsgData!=null){
				if(lMsgDataStr!=null){
					lMsgData.setText(lMsgDataStr);
					lMsgDataStr=null;
				}
			}
			if(lMsgRfh2!=null){
				if(lMsgRfh2Str!=null){
					lMsgRfh2.setText(lMsgRfh2Str);
					lMsgRfh2Str=null;
				}
			}
			if(lMsgMP!=null){
				if(lMsgMPStr!=null){
					lMsgMP.setText(lMsgMPStr);
					lMsgMPStr=null;
				}
			}
			// Middle or right button opens a context menu that depends on the clicked component.
			if ( e.getButton() == MouseEvent.BUTTON2 || e.getButton() == MouseEvent.BUTTON3){
				// Tabs 0 and 1 of the main pane are never matched against queue manager tables;
				// the search starts at tab 2. If no tab matches, the loop leaves i equal to the
				// tab count.
				int i = 2;
				for(;i<mainTabbedPane.getTabCount();i++){
					if(source==qzConfig.qmTableRef.get(mainTabbedPane.getTitleAt(i))){
						break;
					}
				}
				// A matched tab means a queue manager table was clicked.
				if(i!=mainTabbedPane.getTabCount()){ // QM table clicked
					// Move targets are tabs 2 to count-1, read as i+2. For example, 5 tabs give
					// maxIndex 3, so tabs 2, 3 and 4 are checked and the selected one is skipped.
					int maxIndex = mainTabbedPane.getTabCount()-2;
					// The selection is read from the table of qzConfig.selectedGroup, not from the
					// clicked source.
					JTable t = (JTable)qzConfig.qmTableRef.get(qzConfig.selectedGroup);
					miQmRemove.setText("Remove selected"); miQmRemove.setEnabled(false);
					mQmGPMove.setText("Move selected to ..."); mQmGPMove.setEnabled(false);
					mQmGPMove.removeAll();
					miExportQMDefs.setText("Export selected"); miExportQMDefs.setEnabled(false);
					miImportQMDefs3.setText("Import discovered definitions"); miImportQMDefs3.setEnabled(false);
					miQmProperties.setText("Properties"); miQmProperties.setEnabled(false); miQmCreateQ.setText("Create local Queue"); miQmCreateQ.setEnabled(false);
					miQmClipboard.setText("Copy to clipboard"); miQmClipboard.setEnabled(false);
					// Waits 200 ms before the selection is read. This handler runs on the
					// event-dispatch thread, so the UI does not respond during the wait.
					Thread.sleep(200);
					if(t.getSelectedRow()!=-1){
						int[] ii = t.getSelectedRows();
						int gCount = 0;
						// Rows whose model index equals getRowCount()-1 are not counted. For
						// example, 3 selected rows that include that row give gCount 2.
						for(i=0;i<ii.length;i++) if(t.convertRowIndexToModel(ii[i])!=t.getRowCount()-1) gCount++;
						if(gCount > 0){
							String s;
							boolean moreGroups = false;
							JMenuItem mi;
							for(i=0;i<maxIndex;i++){
								if(i+2!=mainTabbedPane.getSelectedIndex()){
									s = mainTabbedPane.getTitleAt(i+2);
									mi = new JMenuItem(s);
									mi.setBackground(Color.WHITE);
									mi.setFont(qzConfig.menuItemFont);
									mi.addActionListener(this);
									// The target group title follows the fixed
									// "_qz_:queue_manager_move" prefix, so the action handler must
									// strip exactly that prefix.
									mi.setActionCommand("_qz_:queue_manager_move"+s);
									moreGroups = true;
									mQmGPMove.add(mi);
								}
							}
							// Properties, import and create are offered only when exactly one
							// counted row is selected. Import and create also need a connected
							// queue manager, and create is blocked in browse-only mode.
							if(gCount==1){
								QZQueueManager qm = qzUtil.getSelectedQM();
								miQmProperties.setText("<html>Properties (<i>"+qm.name+"</i>)"); miQmProperties.setEnabled(true);
								if(qm.isConnected){
									miImportQMDefs3.setText("<html>Import discovered definitions (<i>"+qm.name+"</i>)"); miImportQMDefs3.setEnabled(true);
									if(!qzConfig.browseOnly){
										miQmCreateQ.setText("<html>Create local Queue (<i>"+qm.name+"</i>)"); miQmCreateQ.setEnabled(true);
									}
								}
							}
							miQmRemove.setText("Remove selected ("+gCount+")"); miQmRemove.setEnabled(true);
							miQmClipboard.setText("Copy selected to clipboard ("+gCount+")"); miQmClipboard.setEnabled(true);
							miExportQMDefs.setText("Export selected ("+gCount+")"); miExportQMDefs.setEnabled(true);
							if(moreGroups){
								mQmGPMove.setText("Move selected ("+gCount+") to ..."); mQmGPMove.setEnabled(true);
							}
						}
					}
					// The popup is shown even with no selection; the items then keep the disabled
					// defaults set above.
					qmGroupPopup.show(e.getComponent(), e.getX(), e.getY());
				}else{
					for( i = 0;i<topFoldTabbedPane.getTabCount(); i++){
						if(source==qzConfig.folderTableRef.get(topFoldTabbedPane.getTitleAt(i))){
							break;
						}
					}
					// Reaching this branch means a queue table was clicked.
					if(i!=topFoldTabbedPane.getTabCount()){ // Queue table clicked
						int maxIndex = topFoldTabbedPane.getTabCount();
						JTable t = (JTable)qzConfig.folderTableRef.get(qzConfig.selectedFolder);
						mQMove.setText("Move selected to ..."); mQMove.setEnabled(false); mQMove.removeAll();
						miQMsgRefresh.setText("Refresh messages from selected"); miQMsgRefresh.setEnabled(false);
						miQMsgSearch.setText("Refresh messages from selected (full search)"); miQMsgSearch.setEnabled(false);
						miQRemove.setText("Remove selected"); miQRemove.setEnabled(false);
						miQRedirect.setText("Redirect"); miQRedirect.setEnabled(false);
						miQShark.setText("Shark"); miQShark.setEnabled(false);
						miQCancelRedirect.setText("Cancel redirection"); miQCancelRedirect.setEnabled(false);
						miQPlayFrame.setText("Play message frame"); miQPlayFrame.setEnabled(false);
						miQPaste.setText("Paste copied messages"); miQPaste.setEnabled(false);
						miQMove.setText("Move copied messages"); miQMove.setEnabled(false);
						miQPasteTrack.setText("Paste & track copied messages"); miQPasteTrack.setEnabled(false);
						miQPutTest.setText("Put a test message"); miQPutTest.setEnabled(false);
						miQResetStats.setText("Reset & Get statistics"); miQResetStats.setEnabled(false);
						miQClear.setText("Clear all messages (exclusive)"); miQClear.setEnabled(false);
						miQClearByMsg.setText("Clear all messages (get message)"); miQClearByMsg.setEnabled(false);
						miQDelete.setText("Delete Queue"); miQDelete.setEnabled(false);
						miQImport.setText("Import messages"); miQImport.setEnabled(false);
						miQChRefresh.setEnabled(false);
						miQCopyClear.setEnabled(false); miQRefresh.setEnabled(false); miVQueue.setEnabled(false);
						Thread.sleep(200);
						// Both checks are needed: there must be a selected row and the table must
						// not be empty before any item is enabled.
						if(t.getSelectedRow()!=-1 && t.getRowCount()!=0){
							int[] ii = t.getSelectedRows();
							int gCount = 0;
							// Only selected rows with a non-empty first column count towards
							// gCount.
							for(i=0;i<ii.length;i++) if(!t.getValueAt(ii[i], t.convertColumnIndexToView(0)).equals("")) gCount++;
							// Everything below depends on the lead selected row having a non-empty
							// first column. Otherwise every item stays disabled, whatever gCount
							// is.
							if(!t.getValueAt(t.getSelectedRow(), t.convertColumnIndexToView(0)).equals("")){
								String s;
								boolean moreFolders = false;
								JMenuItem mi;
								// Only folder tabs from index 4 up are offered as move targets,
								// and the selected tab is excluded.
								for(i=4;i<maxIndex;i++){
									if(i!=topFoldTabbedPane.getSelectedIndex()){
										s = topFoldTabbedPane.getTitleAt(i);
										mi = new JMenuItem(s);
										mi.setBackground(Color.WHITE);
										mi.setFont(qzConfig.menuItemFont);
										mi.addActionListener(this);
										mi.setActionCommand("_qz_:queue_move"+s);
										moreFolders = true;
										mQMove.add(mi);
									}
								}
								QZQueue q = qzUtil.getSelectedQ();
								miQMsgRefresh.setText("<html>Refresh messages on <i>"+qzConfig.selectedQName);
								if(!qzConfig.browseOnly){
									miQImport.setText("<html>Import messages to <i>"+qzConfig.selectedQName);
									miQImport.setEnabled(true);
									miQClear.setText("<html>Clear all messages (exclusive) on <i>"+qzConfig.selectedQName);
									// Clear by get, statistics reset and redirection are offered
									// only for queues that are not vQueue.
									if(!q.vQueue){
										miQClearByMsg.setText("<html>Clear all messages (get message) on <i>"+qzConfig.selectedQName);
										miQResetStats.setText("<html>Reset & Get statistics on <i>"+qzConfig.selectedQName);
										miQResetStats.setEnabled(true);
										miQClearByMsg.setEnabled(true);
										// The redirect key is the queue manager id, "%" and the
										// queue name. Cancel is offered when the key exists;
										// redirect is offered only for a Local queue that is not
										// yet redirected.
										if(qzConfig.qRedirect.containsKey(qzUtil.getSelectedQM().id+"%"+qzConfig.selectedQName)){
											miQCancelRedirect.setText("<html>Cancel redirection for <i>"+qzConfig.selectedQName);
											miQCancelRedirect.setEnabled(true);
										}else if(q.qType.equals("Local")){
											miQRedirect.setText("<html>Redirect <i>"+qzConfig.selectedQName);
											miQRedirect.setEnabled(true);
										}
									}
									miQClear.setEnabled(true);
								}
								if(q.qType.equals("Local")){
									miQShark.setText("<html>Shark <i>"+qzConfig.selectedQName);
									miQShark.setEnabled(true);
								}
								miQMsgRefresh.setEnabled(true); miQChRefresh.setEnabled(true);
								if(qzConfig.msgFrames.size()>0 && !qzConfig.browseOnly){
									miQPlayFrame.setText("<html>Play message frame on <i>"+qzConfig.selectedQName);
									miQPlayFrame.setEnabled(true);
								}
								// Full search is offered only when the search combo editor holds
								// non-empty text.
								if(!((String)cbFullSearch.getEditor().getItem()).equals("")){
									miQMsgSearch.setText("<html>Refresh messages on <i>"+qzConfig.selectedQName+"</i> (full search)");
									miQMsgSearch.setEnabled(true);
								}
								// Remove is offered only on folder tabs above index 3, matching
								// the move-target range.
								if(topFoldTabbedPane.getSelectedIndex()>3){
									miQRemove.setText("Remove selected ("+gCount+")"); miQRemove.setEnabled(true);
								}
								if(moreFolders){
									mQMove.setText("Move selected ("+gCount+") to ..."); mQMove.setEnabled(true);
								}
								if(!qzConfig.browseOnly){
									miQPutTest.setText("<html>Put a test message to <i>"+qzConfig.selectedQName+"</i>"); miQPutTest.setEnabled(true);
								}
								if(!qzConfig.copiedMessages.isEmpty()){
									if(!qzConfig.browseOnly){
										miQPaste.setText("<html>Paste copied messages ("+qzConfig.copiedMessages.size()+" to <i>"+qzConfig.selectedQName+"</i>)");
										miQMove.setText("<html>Move copied messages ("+qzConfig.copiedMessages.size()+" to <i>"+qzConfig.selectedQName+"</i>)");
										miQPaste.setEnabled(true);
										miQMove.setEnabled(true);
										// Paste & track needs at least one spItems entry and a
										// queue that is not vQueue.
										if(qzConfig.spItems.size()!=0 && !q.vQueue){
											miQPasteTrack.setText("<html>Paste & track copied messages ("+qzConfig.copiedMessages.size()+" to <i>"+qzConfig.selectedQName+"</i>)");
											miQPasteTrack.setEnabled(true);
										}
									}
									// Clearing the copied list is allowed in browse-only mode too.
									miQCopyClear.setEnabled(true);
								}
								// Delete is offered only when exactly one counted queue is
								// selected.
								if(gCount==1 && !qzConfig.browseOnly){
									miQDelete.setText("<html>Delete Queue <i>"+qzConfig.selectedQName+"</i>");
									miQDelete.setEnabled(true);
								}
							}
						}
						// These two items are set outside the selection checks, so they can be
						// enabled with no queue selected.
						if(topFoldTabbedPane.getSelectedIndex()>3 && !qzConfig.browseOnly)miVQueue.setEnabled(true);
						if(bRefreshQ!=null && bRefreshQ.isEnabled())miQRefresh.setEnabled(true);
						qPopup.show(e.getComponent(), e.getX(), e.getY());
					}else{
						for( i = 0;i<botFoldTabbedPane.getTabCount(); i++){
							if(source==qzConfig.msgFolderTableRef.get(topFoldTabbedPane.getTitleAt(i))){
								break;
							}
						}	
						if(i!=botFoldTabbedPane.getTabCount()){ // Message table clicked
							JTable t = (JTable)qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder);
							miMsgCopy.setText("Copy selected messages"); miMsgCopy.setEnabled(false);
							miMsgClipboard.setText("Add copied messages to clipboard"); miMsgClipboard.setEnabled(false);
							miMsgCompare.setText("Compare copied messages"); miMsgCompare.setEnabled(false);
							miMsgCopyAdd.setText("Add selected messages to copied"); miMsgCopyAdd.setEnabled(false);
							miMsgDelete.setText("Delete selected messages"); miMsgDelete.setEnabled(false);
							miMsgExport.setText("Export selected messages"); miMsgExport.setEnabled(false);
							// The suffix shows whether an update changes only the cache or the
							// queued message as well.
							String s = "(cache & msg)";
							if(!qzConfig.updateMsgOnQueue)s="(cache)";
							miMsgUpdateMqmd.setText("Update selected MQMD "+s);
							miMsgUpdateData.setText("Update selected message data "+s);
							miMsgUpdateRfh2.setText("Update selected message RFH2 "+s);
							miMsgUpdateMP.setText("Update selected message MP "+s);
							miMsgUpdateAll.setText("Update complete message "+s);
							miMsgDelRfh2.setText("Remove RFH2 "+s); miMsgDelDlh.setText("Remove Dead Letter Header "+s); miMsgDelXmit.setText("Remove Transmission Header "+s);
							miMsgUpdateData.setEnabled(false); miMsgUpdateRfh2.setEnabled(false); miMsgUpdateMqmd.setEnabled(false); miMsgUpdateAll.setEnabled(false);
							miMsgDelRfh2.setEnabled(false); miMsgUpdateMP.setEnabled(false); miMsgDelDlh.setEnabled(false); miMsgDelXmit.setEnabled(false);
							miMsgMakeFrame.setEnabled(false);
							Thread.sleep(200);
							if(t.getSelectedRow()!=-1 && t.getRowCount()!=0){
								int[] ii = t.getSelectedRows();
								int gCount = 0;
								//count selected rows with a non-empty second column
								for(i=0;i<ii.length;i++) if(!t.getValueAt(ii[i], t.convertColumnIndexToView(1)).equals("")) gCount++;
								// This uses the same rule as the queue table, but on the second
								// column.
								if(!t.getValueAt(t.getSelectedRow(), t.convertColumnIndexToView(1)).equals("")){
									miMsgCopy.setText("Copy selected messages ("+gCount+")"); miMsgCopy.setEnabled(true);
									if(qzConfig.copiedMessages.size()>0){
										miMsgCopyAdd.setText("Add selected messages ("+gCount+") to copied ("+qzConfig.copiedMessages.size()+")"); miMsgCopyAdd.setEnabled(true);
										miMsgClipboard.setText("Add copied messages ("+qzConfig.copiedMessages.size()+") to clipboard");
										miMsgCompare.setText("Compare copied messages ("+qzConfig.copiedMessages.size()+")");
										miMsgClipboard.setEnabled(true);
										miMsgCompare.setEnabled(true);
									}
									//modifying items are only offered outside browse-only mode
									if(!qzConfig.browseOnly){
										miMsgDelRfh2.setEnabled(true); miMsgDelRfh2.setText("Remove RFH2 from selected ("+gCount+")");
										miMsgDelDlh.setEnabled(true); miMsgDelDlh.setText("Remove DLH from selected ("+gCount+")");
										miMsgDelXmit.setEnabled(true); miMsgDelXmit.setText("Remove XMIT from selected ("+gCount+")");
										miMsgDelete.setText("Delete selected messages ("+gCount+")"); miMsgDelete.setEnabled(true);
									}
									miMsgExport.setText("Export selected messages ("+gCount+")"); miMsgExport.setEnabled(true);
									// Update items need exactly one selected row and must not be
									// in browse-only mode. Update All is enabled as soon as any
									// one part differs from the cached message.
									if(ii.length==1 && !qzConfig.browseOnly){
										QZMessage m = qzUtil.getSelectedMsg();
										// With XML formatting on, the editor is compared with the
										// formatted body; with it off, with the raw body. Using
										// the wrong form would flag every message as changed.
										if(qzConfig.msgFormatXml && !epData.getText().equals(qzUtil.formatXmlStr(m.bodyStr))) {
											miMsgUpdateData.setEnabled(true); miMsgUpdateAll.setEnabled(true);
										}else if(!epData.getText().equals(m.bodyStr) && !qzConfig.msgFormatXml){
											miMsgUpdateData.setEnabled(true); miMsgUpdateAll.setEnabled(true);
										}
										if(!epRfh2.getText().equals(qzUtil.formatXmlStr(m.allRfh2Folders))){
											miMsgUpdateRfh2.setEnabled(true); miMsgUpdateAll.setEnabled(true);
										}
										if(!epMP.getText().equals(m.mqmd.mpXmlStr)){
											miMsgUpdateMP.setEnabled(true); miMsgUpdateAll.setEnabled(true);
										}
										if(qzUtil.mqmdDataChanged(m.mqmd)){
											miMsgUpdateMqmd.setEnabled(true); miMsgUpdateAll.setEnabled(true);
										}
										if(!qzConfig.selectedMsgTemplate.equals("")){
											if(qzUtil.templateDataChanged(m.bodyStr)){
												miMsgUpdateData.setEnabled(true); miMsgUpdateAll.setEnabled(true);
											}
										}
										// Frames are capped at 20. At 19 frames the item is
										// enabled; at 20 it is not.
										if(qzConfig.msgFrames.size()<20)miMsgMakeFrame.setEnabled(true);
									}
								}
							}
							msgPopup.show(e.getComponent(), e.getX(), e.getY());
						}else{	// Other components clicked
							if(source == qzConfig.spTableRef){
								JTable t = qzConfig.spTableRef;
								miSpMsgTypes.setText("Message types"); miSpMsgTypes.setEnabled(false);
								miSpQDepth.setText("Queue depth monitor"); miSpQDepth.setEnabled(false);
								miSpRemove.setText("Remove selected"); miSpRemove.setEnabled(false);
								if(t.getSelectedRow()!=-1){
									int[] ii = t.getSelectedRows();
									int gCount = 0;
									for(i=0;i<ii.length;i++) if(!t.getValueAt(ii[i], t.convertColumnIndexToView(0)).equals("")) gCount++;
									if(gCount > 0){
										miSpMsgTypes.setText("Message types from selected ("+gCount+")"); miSpMsgTypes.setEnabled(true);
										miSpQDepth.setText("Queue depth monitor on selected ("+gCount+")");
										miSpQDepth.setEnabled(true);
										miSpRemove.setText("Remove selected ("+gCount+")"); miSpRemove.setEnabled(true);
									}
								}
								spPopup.show(e.getComponent(), e.getX(), e.getY());
							}else if ((source == epData || source == pDataTemplate || source == pDataTemplate2 || source == taDataHex || source == pData)&&((JTable)qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder)).getSelectedRow()!=-1 && ((JTable)qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder)).getRowCount()!=0){
								mMTemplate.setText("Apply template ..."); mMTemplate.setEnabled(false);
								mMTemplate.removeAll();
								miMsgRemoveTemplate.setText("Remove template"); miMsgRemoveTemplate.setEnabled(false);
								String s = "(cache & msg)";
								if(!qzConfig.updateMsgOnQueue)s="(cache)";
								miMsgUpdateData2.setText("Update selected message data "+s); miMsgUpdateData2.setEnabled(false);
								if(!qzConfig.browseOnly){ 
									QZMessage m = qzUtil.getSelectedMsg();
									if(qzConfig.msgFormatXml && !epData.getText().equals(qzUtil.formatXmlStr(m.bodyStr))) {
										miMsgUpdateData2.setEnabled(true);
									}else if(!epData.getText().equals(m.bodyStr) && !qzConfig.msgFormatXml){
										miMsgUpdateData2.setEnabled(true);
									}
								}
								// The highlight label is reset only when disabled; when enabled it
								// keeps its current text.
								if(source == epData && !((String)cbFullSearch.getEditor().getItem()).equals("")){
									if(epData.getText().indexOf((String)cbFullSearch.getEditor().getItem())>-1)miMsgHighlightSearch.setEnabled(true);
									else {miMsgHighlightSearch.setText("Highlight search"); miMsgHighlightSearch.setEnabled(false);}
								}
								else {miMsgHighlightSearch.setText("Highlight search"); miMsgHighlightSearch.setEnabled(false);} 
								if(source == epData && epData.getSelectedText()!=null) miMsgConvertHex.setEnabled(true);
								else{ miMsgConvertHex.setEnabled(false);}
								//List available templates
								Enumeration ek = qzConfig.msgTemplates.keys();
								JMenuItem mi;
								i = 0;
								while(ek.hasMoreElements()){
									s = (String)ek.nextElement();
									i++;
									mi = new JMenuItem(s);
									mi.setBackground(Color.WHITE);
									mi.setFont(qzConfig.menuItemFont);
									mi.addActionListener(this);
									mi.setActionCommand("_qz_:message_apply_template"+s);
									mMTemplate.add(mi);
								}
								if(i > 0) {mMTemplate.setText("Apply template"); mMTemplate.setEnabled(true);}
								if(!qzConfig.selectedMsgTemplate.equals("")){
									miMsgRemoveTemplate.setText("Remove template ("+qzConfig.selectedMsgTemplate+")"); miMsgRemoveTemplate.setEnabled(true);
								}
								msgDataPopup.show(e.getComponent(), e.getX(), e.getY());
							}else if(source == epRfh2 && ((JTable)qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder)).getSelectedRow()!=-1 && ((JTable)qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder)).getRowCount()!=0){
								String s = "(cache & msg)";
								if(!qzConfig.updateMsgOnQueue)s="(cache)";
								miMsgUpdateRfh22.setText("Update selected message RFH2 "+s); miMsgUpdateRfh22.setEnabled(false);
								if(!qzConfig.browseOnly){
									QZMessage m = qzUtil.getSelectedMsg();
									if(!epRfh2.getText().equals(qzUtil.formatXmlStr(m.allRfh2Folders))){
										miMsgUpdateRfh22.setEnabled(true);
									}
								}
								rfh2Popup.show(e.getComponent(), e.getX(), e.getY());
							}else if(source == epMP && ((JTable)qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder)).getSelectedRow()!=-1 && ((JTable)qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder)).getRowCount()!=0){
								String s = "(cache & msg)";
								if(!qzConfig.updateMsgOnQueue)s="(cache)";
								miMsgUpdateMP2.setText("Update selected message MP "+s); miMsgUpdateMP2.setEnabled(false);
								if(!qzConfig.browseOnly){
									QZMessage m = qzUtil.getSelectedMsg();
									if(!epMP.getText().equals(m.mqmd.mpXmlStr)){
										miMsgUpdateMP2.setEnabled(true);
									}
								}
								npPopup.show(e.getComponent(), e.getX(), e.getY());
							}else if(source == logPane){
								miLogMQError.setText("(Not an MQ error number)"); miLogMQError.setEnabled(false);
								String s = logPane.getSelectedText();
								// getMQErrorString returns the text "Not an MQ error number" for
								// input it does not recognise. That text is what keeps the item
								// disabled.
								if(s!=null && !QZMsg.getMQErrorString(s).equals("Not an MQ error number")){
									miLogMQError.setText("<html>(<font color=blue>"+QZMsg.getMQErrorString(s)+"</font>)"); miLogMQError.setEnabled(true);;
								}
								logPopup.show(e.getComponent(), e.getX(), e.getY());
							}else if(source == qzConfig.cTableRef){
								// With no selected row or an empty channel table, no popup is
								// shown at all.
								if(!(qzConfig.cTableRef.getRowCount()==0) && !(qzConfig.cTableRef.getSelectedRow()==-1)){
									JTable t = (JTable)source;
									// The channel name is taken from column 0 and the status from
									// column 2, both trimmed. Start is disabled for a status
									// ending in "Running" and Stop for one ending in "Stopped".
									String cName = ((String)t.getValueAt(t.getSelectedRow(), t.convertColumnIndexToView(0))).trim();
									String status = ((String)t.getValueAt(t.getSelectedRow(), t.convertColumnIndexToView(2))).trim();
									if(!qzConfig.browseOnly){
										miCStart.setText("<html>Start channel <i>"+cName);
										miCStop.setText("<html>Stop channel <i>"+cName);
										miCReset.setText("<html>Reset channel <i>"+cName);
										if(status.endsWith("Running")){
											miCStart.setText("Start channel"); miCStart.setEnabled(false);
										}else{
											miCStart.setEnabled(true);
										}
										if(status.endsWith("Stopped")){
											miCStop.setText("Stop channel"); miCStop.setEnabled(false);
										}else{
											miCStop.setEnabled(true);
										}
									}else{
										miCReset.setEnabled(false); 
										miCStop.setEnabled(false); 
										miCStart.setEnabled(false);
									}
									cPopup.show(e.getComponent(), e.getX(), e.getY());
								}
							}
						}
					}
				}
			}else{
				// Any button other than 2 or 3 is treated as a selection, not a popup request.
				processTableSelection(source, false);
			}
		}catch(Exception ex){
			qzMsg.debug(qzConfig.debug, "QZMain."+methodName+": Caught exception: "+ex.getMessage(), ex);
		}finally{
			// The cursor is reset to normal on every exit, including after an exception.
			setCursor(normal);
			qzMsg.debug(qzConfig.debug, "<<[Out] QZMain."+methodName);
		}
	}

}
