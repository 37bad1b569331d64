package uk.obterel.qz;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

public class QZMain extends JPanel implements WindowListener,ActionListener,MouseListener,
											  MouseMotionListener,KeyListener,TableModelListener,ClipboardOwner, ChangeListener {

	// Icons
	public static ImageIcon  messagesIcon   = imageIcon("icons/messages.gif");
	public static ImageIcon  openFolderIcon = imageIcon("icons/openFolder.gif");
	public static ImageIcon  dormantIcon    = imageIcon("icons/dormant.gif");
	public static ImageIcon  warningIcon    = imageIcon("icons/warning.gif");
	public static ImageIcon  infoIcon       = imageIcon("icons/info.gif");
	public static ImageIcon  blankIcon      = imageIcon("icons/blank.gif");
	public static JLabel     dupDlh1,dupDlh2; 

	// Queue folders JTABS
	public static JTabbedPane topFoldTabbedPane = new JTabbedPane(); // queue name folders
	public static JTabbedPane botFoldTabbedPane = new JTabbedPane(); // messages folders

	private static JFrame frame = null;  	
	private static JTabbedPane msgTabbedPane   = new JTabbedPane(); // used as for header panels
	private static JPanel pData = new JPanel(new BorderLayout());	// MQMD or DLH
		
	private static JPanel pDataMain  = new JPanel(new BorderLayout());

	// Classes
	private QZMsg    qzMsg = null;
	private QZConfig qzConfig = null;
	private QZUtil   qzUtil = null;	

	public void refreshMQMDPanel(boolean clearPanel) throws Exception {
		try {				
			SimpleDateFormat d1;							
			String s,mt,pd;
			Object o;
			QZMessage m;
			int i,mtIndex;
			
			d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			d1.setLenient(false);						
			
			// Set MQMD header panel			
			if (pData.getComponent(0) != pDataMain) { 	// only change if necessary
				pData.removeAll();						
				pData.add(pDataMain);					
				// force a redraw of the panel 
				mtIndex = msgTabbedPane.getSelectedIndex();
				msgTabbedPane.setSelectedIndex(1);
				msgTabbedPane.setSelectedIndex(mtIndex);
				qzConfig.selectedMsgTemplate = ""; // message template selected is no longer valid			
			}			
			if (clearPanel == true) {
				for (i = 0 ; i < QZMQMDHeader.fieldNames.length ; i++) {
					qzConfig.mqmdText[i].setText("");
					qzConfig.mqmdLabel[i].setIcon(infoIcon);					
				}
			} else {
				// show MQMD header		
				m = qzUtil.getSelectedMsg();
				mt = "";
				for (i = 0 ; i < QZMQMDHeader.fieldNames.length ; i++) {
					o = m.mqmd.values.get(QZMQMDHeader.fieldRefs[i]);
					if (QZMQMDHeader.fieldRefs[i].equals("MsgType") ) {
						mt = (String)qzConfig.msgTypes.get(""+o);
						if (mt != null) {
							qzConfig.mqmdText[i].setText("  "+o+"  ("+mt+")");
						} else {  
							qzConfig.mqmdText[i].setText("  "+o);
						}
						qzConfig.mqmdText[i].setEditable(true);						
					} else if (QZMQMDHeader.fieldRefs[i].equals("Encoding")   ||
					QZMQMDHeader.fieldRefs[i].equals("CharacterSet")) {
						qzConfig.mqmdText[i].setText("  "+""+o);
						qzConfig.mqmdText[i].setEditable(true);				
					} else if (QZMQMDHeader.fieldRefs[i].equals("Expiry") ) {
						// The unboxing casts here and for Feedback and Persistence need o to be a
						// non-null Integer, or an exception is thrown.
						if ( (Integer)o == -1) {
							qzConfig.mqmdText[i].setText("  "+o+"  (Never expires)");
						} else {
							qzConfig.mqmdText[i].setText("  "+o);
						}
						qzConfig.mqmdText[i].setEditable(true);
					} else if (QZMQMDHeader.fieldRefs[i].equals("Feedback")) {
						if ( (Integer)o == 0) {
							qzConfig.mqmdText[i].setText("  "+o+"  (None)"); 	
						} else {
							qzConfig.mqmdText[i].setText("  "+o);
						}
					} else if (QZMQMDHeader.fieldRefs[i].equals("Persistence")) {
							if ( (Integer)o == 0) {
								qzConfig.mqmdText[i].setText("  "+o+"  (Not persistent)");
							} else {
								qzConfig.mqmdText[i].setText("  "+o+"  (Persistent)");
							}
					 } else if (QZMQMDHeader.fieldRefs[i].equals("Report")) {
						// The Report bits are decoded only when the MsgType label found earlier in
						// this loop is Report, Reply or Request. This relies on MsgType coming
						// before Report in fieldRefs; otherwise mt is still "" and the text reads
						// "(none)".
						if ( (mt.equals("Report") == true) || (mt.equals("Reply") == true) || (mt.equals("Request") == true) ) {
							s = "";
							int v = (Integer)o;
							// Each flag is tested as a bit mask. For example, v = 192 (128 + 64)
							// shows "[PassMsgId][PassCorrelId][DeadLetterQ]".
							if ((v & 128) == 128) {
								s = s+"[PassMsgId]";
							} else {
								s = s+"[NewMsgId]";
							}
							if ((v & 64) == 64) {
								s = s+"[PassCorrelId]";
							} else {
								s = s+"[CopyMsgIdToCorrelId]";
							}
							// Only one disposal label is shown. 16384 takes precedence over
							// 134217728, and [DeadLetterQ] is shown when neither bit is set.
							if ((v & 16384) == 16384) {
								s = s+"[PassDiscardAndExpiry]";
							} else if ((v & 134217728) == 134217728) {
								s = s+"[DiscardMsg]";
							} else {
								s = s+"[DeadLetterQ]";
							}
							qzConfig.mqmdText[i].setText("  "+o+" "+s);
						} else {
							qzConfig.mqmdText[i].setText("  "+o+"  (none)");
						}
					} else if (QZMQMDHeader.fieldRefs[i].equals("MessageId")   ||
					QZMQMDHeader.fieldRefs[i].equals("CorrelId")    ||
					QZMQMDHeader.fieldRefs[i].equals("AccountingToken") ||
					QZMQMDHeader.fieldRefs[i].equals("Groupid") ) {
						if (qzConfig.showMsgIdAsString == true) {
							// The bytes are decoded with the platform default charset.
							qzConfig.mqmdText[i].setText("  "+new String( (byte[])o) ); 							
						} else {
						    qzConfig.mqmdText[i].setText("  0x"+QZUtil.toHexString((byte[])o) ); 							
					    }
						qzConfig.mqmdText[i].setEditable(true);
					} else if (QZMQMDHeader.fieldRefs[i].equals("PutApplType")) {
						String pt2 = (String)qzConfig.putApplType.get(""+o);
						if (pt2 != null) {
							qzConfig.mqmdText[i].setText("  "+o+"  ("+pt2+")");			
						} else {
							qzConfig.mqmdText[i].setText("  "+o);	
						} 
					} else if (QZMQMDHeader.fieldRefs[i].equals("PutDate")) {
						// When PutDate is null, the current time is shown, and the line that
						// copies the text into fieldValues then records it as the field's value.
						pd = d1.format(new Date()); // default to current date if not set								 
						if (o != null) {
							pd = d1.format(((GregorianCalendar) o).getTime());
						}
						qzConfig.mqmdText[i].setText("  "+pd);
					} else if ( o == null) {
						qzConfig.mqmdText[i].setText("  ");
					} else {
						qzConfig.mqmdText[i].setText("  "+o.toString().trim()); // make sure datetimes get trimmed
					}
					if (QZMQMDHeader.fieldRefs[i].equals("ReplyToQMgr")     ||
						QZMQMDHeader.fieldRefs[i].equals("ReplyToQ")        ||
						QZMQMDHeader.fieldRefs[i].equals("ApplIdentityData")||
						QZMQMDHeader.fieldRefs[i].equals("PutApplName")     ||
						QZMQMDHeader.fieldRefs[i].equals("Report")        	||
						QZMQMDHeader.fieldRefs[i].equals("Encoding")        ||
						QZMQMDHeader.fieldRefs[i].equals("CharacterSet")    ||
						QZMQMDHeader.fieldRefs[i].equals("Persistence") || 			
						QZMQMDHeader.fieldRefs[i].equals("Priority")) {
						qzConfig.mqmdText[i].setEditable(true); // make editable 
					}
					if ( m.mqmd.fieldChanged[i] == true) {
						qzConfig.mqmdLabel[i].setIcon(warningIcon);
					} else {
						qzConfig.mqmdLabel[i].setIcon(infoIcon);
					}
					// Moving the caret back to the start keeps a long value showing its beginning
					// rather than its end.
					qzConfig.mqmdText[i].setCaretPosition(0); // stop scrolling for long fields 
					// The stored value is the displayed text, including the leading spaces and any
					// annotation in brackets. For example, Feedback 0 is stored as "  0  (None)".
					m.mqmd.fieldValues[i] = qzConfig.mqmdText[i].getText(); // update
				} // for
			}	
			return; 
		} catch (Exception ex) {
            throw ex;
		}
	} // refreshMQMDPanel

	public void refreshDLHPanel(boolean clearPanel) throws Exception {
		try {				
			String r,pd,pt2;
			Object o;
			QZMessage m;
			int i;							
			
			m = qzUtil.getSelectedMsg();
			// The panel is cleared when no message is selected, when the message has no DLH, or
			// when asked. This includes the duplicate-header warning.
			if ( (m == null) || (m.dlh == null) || (clearPanel == true) ) {
				for (i = 0 ; i < QZDLHHeader.fieldNames.length ; i++) {
					qzConfig.dlhText[i].setText("");					
				}
				dupDlh1.setIcon(blankIcon);
				dupDlh1.setText("");
				dupDlh2.setText("");
			} else {
				// show DLH header 								
				for (i = 0 ; i < QZDLHHeader.fieldNames.length ; i++) {
					o = m.dlh.values.get(QZDLHHeader.fieldRefs[i]);
					// Every DLH field value must be non-null, because toString() is called before
					// any field-specific formatting.
					qzConfig.dlhText[i].setText("  "+o.toString().trim()); // make sure date/times get trimmed 
					// expand Date as YYYY-MM-DD
					if (QZDLHHeader.fieldRefs[i].equals("PutDate") ) {
						pd = ""+ m.dlh.values.get("PutDate");
						// PutDate must have at least 8 characters, or substring throws. For
						// example, "12345678" becomes "1234-56-78".
						pd = pd.substring(0,4)+"-"+pd.substring(4,6)+"-"+pd.substring(6,8);		
						qzConfig.dlhText[i].setText("  "+pd);
					}
					// expand PutTime as HH:MM followed by the remaining digits
					if (QZDLHHeader.fieldRefs[i].equals("PutTime") ) {
						pt2 = ""+ m.dlh.values.get("PutTime");
						// PutTime also needs at least 8 characters. For example, "12345678"
						// becomes "12:34 5678", and any characters after the eighth are dropped.
						pt2 = pt2.substring(0,2)+":"+pt2.substring(2,4)+" "+pt2.substring(4,8);
						qzConfig.dlhText[i].setText("  "+pt2);
					} 
					if (QZDLHHeader.fieldRefs[i].equals("PutApplType") ) {
						pt2 = (String)qzConfig.putApplType.get(""+o);
						if (pt2 != null) {
							qzConfig.dlhText[i].setText("  "+o+"  ("+pt2+")");						
						}
					} 
					if (QZDLHHeader.fieldRefs[i].equals("Reason") ) {
						r = (String)qzConfig.dlhReason.get(""+o);
						if (r != null) {
							qzConfig.dlhText[i].setText("  "+o+"  ("+r+")");
						} else { 
							// Reason codes not found in dlhReason fall back to the MQ error text
							// for that code.
							qzConfig.dlhText[i].setText("  "+o+"  ("+QZMsg.getMQErrorString(""+o)+")");
						}
					}
				}
				if (m.dupDlh == true) {
					dupDlh1.setFont(QZConfig.normalFontT);
					dupDlh1.setIcon(warningIcon);
					dupDlh1.setText("<html><font color=red>Warning!!");
					dupDlh1.setIconTextGap(10);
					dupDlh2.setFont(QZConfig.normalFontT);
					dupDlh2.setText("<html><font color=red>Multiple headers found!");					
				} else {
					dupDlh1.setIcon(blankIcon);
					dupDlh1.setText("");
					dupDlh2.setText("");															
				}				
			}			
			return;             
		} catch (Exception ex) {
            throw ex;
		}		
	}
	
	public void refreshXMITPanel(boolean clearPanel) throws Exception {
		try {				
			QZMessage m;
			int i;							
			
			m = qzUtil.getSelectedMsg();
			// When no message is selected or it has no XMIT header, all fields are blanked.
			if ( (m == null) || (m.xmit == null) || (clearPanel == true) ) {
				for (i = 0 ; i < QZXMITHeader.fieldNames.length ; i++) {
					qzConfig.xmitText[i].setText("");
				}			
			} else {
				// show XMIT header 								
				for (i = 0 ; i < QZXMITHeader.fieldNames.length ; i++) {
					qzConfig.xmitText[i].setText("  "+m.xmit.values.get(QZXMITHeader.fieldRefs[i]) );					
				}						
			}	
			return; 
		} catch (Exception ex) {
			throw ex;
		}
	}

	public void createNewQFolder(String folderName,boolean drawIcon) throws Exception {
		try {				
			JScrollPane sp0;			
			TableColumn col;			
			JTable t;
			QTableModel tm;		
			MsgTableModel tmm;
			ImageIcon im;			
			int i;
			String s;
						
			t = new JTable(new QTableModel());
			t.getColumnModel().getColumn(2).setCellRenderer(new NonWrappedCellRenderer());
			t.getColumnModel().getColumn(4).setCellRenderer(new NonWrappedCellRenderer());
			tm = (QTableModel)t.getModel();					
			sp0 = new JScrollPane(t);
			sp0.setBorder(new BevelBorder(BevelBorder.RAISED));
			t.setFillsViewportHeight(true);
			// Add sorting of columns
			t.setAutoCreateRowSorter(true);
			t.setFont(qzConfig.qTableFont);
			t.setForeground(Color.BLUE);
			t.setShowVerticalLines(false);
			t.setGridColor(Color.lightGray);			
			// The listeners are added before the first row is selected and the sort is set, so
			// events from those calls reach this panel.
			tm.addTableModelListener(this);
			t.addMouseListener(this);
			t.addKeyListener(this);
			t.changeSelection(0,0,true,false); // select first row
			// Enforce first column as sort default and trigger redraw
			((TableRowSorter) t.getRowSorter()).toggleSortOrder(0);

			im = null;
			if (drawIcon == true) {
				im = openFolderIcon;
			}

			// Each call adds one tab here and one to botFoldTabbedPane, so both panes grow by one
			// tab per folder.
			topFoldTabbedPane.addTab(folderName,im,sp0,folderName+" Queue folder"); 
			// The maps are keyed by folder name. Calling this again with the same name replaces
			// the map entries, but it still adds another pair of tabs.
			qzConfig.folderTableModelRef.put(folderName,tm);
			qzConfig.folderTableRef.put(folderName,t);		
			
			t = new JTable(new MsgTableModel());
			t.getColumnModel().getColumn(0).setCellRenderer(new NonWrappedCellRenderer());
			t.getColumnModel().getColumn(2).setCellRenderer(new NonWrappedCellRenderer());		
			tmm = (MsgTableModel)t.getModel();
			sp0 = new JScrollPane(t);
			sp0.setBorder(new BevelBorder(BevelBorder.RAISED));
			t.setFillsViewportHeight(true);
			// Add sorting of columns
			t.setAutoCreateRowSorter(true);
			t.setFont(qzConfig.msgTableFont);
			t.setShowGrid(false);
			t.setForeground(Color.darkGray);
		    t.changeSelection(0,0,true,false); // select first row
			tmm.addTableModelListener(this);
			t.addMouseListener(this);
			s = "";			
			t.addKeyListener(this);
			// Folders created without an icon get an empty tab title and the dormant icon in the
			// messages pane.
			if (drawIcon == true) {
				im = messagesIcon;
				s = "Messages";			
			} else {
				im = dormantIcon;								
			}
			botFoldTabbedPane.addTab(s,im,sp0,"Messages (Queue folder "+folderName+")"); 		
			qzConfig.msgFolderTableModelRef.put(folderName,tmm);
			qzConfig.msgFolderTableRef.put(folderName,t);		
			col = t.getColumnModel().getColumn(2);
			col.setPreferredWidth(152);
			col = t.getColumnModel().getColumn(3);
			col.setPreferredWidth(42);	

			// i reaches 4 only when no entry in the first four reservedFolders matches, so
			// reserved folders are never added to userFolders.
			for (i = 0 ; i < 4 ; i++) {
				if (folderName.equals( QZConfig.reservedFolders[i] ) == true) {
					break;
				}
			}
			// The contains check stops a repeated name from being added to userFolders or
			// folderOrder twice.
			if ( (i == 4) && (qzConfig.userFolders.contains(folderName) == false) ) {
				qzConfig.userFolders.add( folderName );
				qzConfig.folderOrder.add( folderName );
			}
			
			return; 
		} catch (Exception ex) {
            throw ex;
		}		
	} // createNewQFolder
    
    /** Required by WindowListener interface */ 
    @Override
    public void windowClosed(WindowEvent e) {}

    /** Required by WindowListener interface */
    @Override
    public void windowActivated(WindowEvent e) {}

    /** Required by WindowListener interface */
    @Override
    public void windowIconified(WindowEvent e) {}

    /** Required by WindowListener interface */
    @Override
    public void windowDeactivated(WindowEvent e) {}
    
    /** Required by WindowListener interface */
    @Override
    public void windowOpened(WindowEvent e) {}
    
    /** Required by WindowListener interface */
    @Override
    public void windowDeiconified(WindowEvent e) {}
    
    @Override
    public void windowClosing(WindowEvent e) {
		String methodName = "windowClosing";
    	qzMsg.debug(qzConfig.debug,"[In]>> QZMain."+methodName);
    	
        // Only closing the main frame triggers shutdown; other windows reporting to this listener
        // are ignored.
        if (e.getSource() == frame) {
        	shutdown();
        }
    	qzMsg.debug(qzConfig.debug,"<<[Out] QZMain."+methodName);
    } 
    
    // Clipboard Lost ownership required by ClipboardOwner	    
	@Override
	public void lostOwnership(Clipboard aClipboard, Transferable aContents) {
	}    
} // QZMain
