/*
 * Shows a preferences dialog with General, Queue Manager, Queue, Message and Template tabs, each
 * filled from the QZConfig passed in, and writes the user's choices back into that same QZConfig
 * only when Ok is pressed. The constructor copies the list settings into local Vectors and combo
 * boxes, selects the fixed-list entry that matches each configured value, restores the last used
 * tab and shows the dialog as its final step. Every button and editable combo box reports to the
 * one actionPerformed method. Its other branches change only the dialog's own lists: they add
 * checked entries, clear lists, and move group or folder entries up or down. Ok copies checkbox
 * states, parsed combo box values and the edited lists into QZConfig, and saves when
 * configSaveAfterChange is set; Cancel only records the selected tab.
 */
package uk.obterel.qz;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.BevelBorder;

/**
 * The dialog is its own ActionListener: every button and editable combo box in it routes to
 * actionPerformed, which tells them apart by comparing the event source with each field by
 * reference.
 */
public class QZPreferences extends JDialog implements ActionListener
 { static final long serialVersionUID = 1;
   public final static String className      = "QZPreferences"; 

   /**
    * Row count for every tab's one-column GridLayout; the Message tab adds exactly 16 rows, and a
    * 17th component would make GridLayout open a second column.
    */
   private static int MAX_MSG_ROWS      = 16;
   /**
    * Fixed choice lists for the non-editable combo boxes. The constructor selects the entry equal
    * to the config value turned into a string, and Ok writes the selected string back, parsing it
    * as an int for the wait time, refresh interval and template maximum lists, so every entry in
    * those lists must parse as an int.
    */
   private static String[] debugTags    = { "none", "getQueueList", "QZMain", "getMessages" };
   private static String[] trackWaitTimes = { "1", "2", "4", "5", "10", "30", "60", "120", "240" };
   private static String[] qMonTimes    = { "2", "4", "5", "10", "30", "60", "120", "240" };
   private static String[] clipboardInfo = { "Body" , "RFH2" , "Message Properties" , "Body & RFH2" , "Body, MP & RFH2" , "Complete message" };
   private static String[] msgExportFormat = { "XStream" , "QueueZee" };
   private static String[] maxMsgTemplate = { "20", "30", "40", "50" };
   /**
    * Display copies of the config's RFH2 and message property identifier lists, each entry
    * followed by its position such as " (2nd)"; Ok strips that suffix by keeping only the text
    * before the first space.
    */
   Vector      msgRfh2Type           = null;
   Vector      msgMpType             = null;
   /**
    * Plain copies of the config's queue manager prefix and suffix trim lists, used as combo box
    * contents without any position suffix.
    */
   Vector      qmPrefix              = null;
   Vector      qmSuffix              = null;

   /**
    * Built from the static arrays when the dialog object is created; they are never made editable,
    * so Ok can only read back one of the listed values.
    */
   private JComboBox cobTrackMsgWaitTime = new JComboBox <String> (trackWaitTimes);
   private JComboBox cobQMonTime         = new JComboBox <String> (qMonTimes);
   private JComboBox cobClipboardInfo    = new JComboBox <String> (clipboardInfo);
   private JComboBox cobMsgExportFormat  = new JComboBox <String> (msgExportFormat);
   private JComboBox cobMaxMsgTemplate   = new JComboBox <String> (maxMsgTemplate);
   /**
    * Created in the constructor once the display Vectors exist; these four are made editable so
    * the user can type new list entries, which actionPerformed checks before adding.
    */
   private JComboBox cobMsgRfh2Type      = null;
   private JComboBox cobMsgMpType        = null;
   private JComboBox cobQmPrefix         = null;
   private JComboBox cobQmSuffix         = null;
   /**
    * Each default combo box holds one item, the current default; actionPerformed replaces that
    * item with the cleaned typed text, and Ok reads item 0.
    */
   private JComboBox cobDefaultQMHost          = new JComboBox <String> ();
   private JComboBox cobDefaultQMPort          = new JComboBox <String> ();
   private JComboBox cobDefaultQMConnChannel   = new JComboBox <String> ();
   /**
    * Empty placeholders; the constructor replaces them with combo boxes over vGroupOrder and
    * vFolderOrder only when the config lists are non-empty, otherwise these empty boxes stay in
    * the layout, disabled.
    */
   private JComboBox cobGroupOrder             = new JComboBox <String> ();
   private JComboBox cobFolderOrder            = new JComboBox <String> ();
   private JComboBox cobDebugTag               = new JComboBox <String> (debugTags);
   /**
    * Read by the constructor and written in place by the Ok branch; Cancel writes nothing into it
    * but the tab index.
    */
   private QZConfig qzConfig             = null;
   /**
    * Used only to report an exception thrown while saving the configuration.
    */
   private QZMsg qzMsg                   = null;
   /**
    * Its selected index is stored in qzConfig.preferencesTab on both Ok and Cancel, so the next
    * dialog reopens on the same tab.
    */
   private JTabbedPane tp                = null;

   private JCheckBox cbUpdateMsgOnQueue;
   private JCheckBox cbMqWriteCurrentDate;
   private JCheckBox cbRefreshMsgsOnStartup;
   private JCheckBox cbClipboardAddSeparators;
   private JCheckBox cbMsgPromptForDelete;
   private JCheckBox cbQHideTemporaryQueues;
   private JCheckBox cbMsgPromptForQUpdate;
   private JCheckBox cbMsgClearCacheOnDelete;
   private JCheckBox cbMsgRefreshOnFullSearchClear;
   private JCheckBox cbMsgNewMsgId;
   private JCheckBox cbMsgFormatXml;
   private JCheckBox cbConfigSaveAfterChange;
   private JCheckBox cbShowMsgIdAsString;
   private JCheckBox cbAlwaysReconnect;
   private JCheckBox cbMqmdLooseCompare;

   private JButton ok                    = null;
   private JButton cancel                = null;
   private JButton clearMsgRfh2Type      = null;
   private JButton clearMsgMpType        = null;
   private JButton bGroupUp              = null;
   private JButton bGroupDown            = null;
   private JButton bFolderUp             = null;
   private JButton bFolderDown           = null;
   private JButton clearQmPrefix         = null;
   private JButton clearQmSuffix         = null;

   /**
    * Clones of the config's group and folder order. The move buttons reorder the combo boxes, and
    * Ok stores fresh clones of these vectors into the config, so the config keeps its own lists
    * until Ok.
    */
   private Vector vGroupOrder, vFolderOrder;


   /**
    * Builds every tab from qzConfig, wires the controls to this listener and shows the dialog
    * last; when modal is true, setVisible blocks, so the constructor returns only after Ok or
    * Cancel has hidden the dialog.
    */
   public QZPreferences (JFrame frame, boolean modal, QZConfig c, QZMsg m)
    {	super (frame, modal);

      qzConfig  = c;
      qzMsg     = m;
      // Cloned so the config keeps its own list objects until the Ok branch assigns new clones.
      vGroupOrder = (Vector) qzConfig.groupOrder.clone();
      vFolderOrder = (Vector) qzConfig.folderOrder.clone();

      msgRfh2Type = new Vector ();
      // Number each entry by position: index 0 gives "1st", 1 gives "2nd", 2 gives "3rd", and any
      // higher index i gives (i+1)+"th", so index 3 shows "4th"; e.g. config entry usr%type at
      // index 1 is shown as "usr%type (2nd)".
      for (int i=0 ; i < qzConfig.msgRfh2Type.size() ; i++ )
       { String orderStr = "1st";
         if      ( i == 1 ) { orderStr = "2nd"; }
         else if ( i == 2 ) { orderStr = "3rd"; }
         else if ( i > 2  ) { orderStr = ((i+1) + "th"); } 

         msgRfh2Type.add ( qzConfig.msgRfh2Type.elementAt(i) + " (" + orderStr + ")");
       } // for each RFH2 type entry

      msgMpType = new Vector ();
      // Same numbering for message property names, e.g. a single entry myProp becomes "myProp
      // (1st)".
      for (int i=0 ; i < qzConfig.msgMpType.size() ; i++ )
       { String orderStr = "1st";
         if      ( i == 1 ) { orderStr = "2nd"; }
         else if ( i == 2 ) { orderStr = "3rd"; }
         else if ( i > 2  ) { orderStr = ((i+1) + "th"); } 

         msgMpType.add ( qzConfig.msgMpType.elementAt(i) + " (" + orderStr + ")");
       } // for each Message Property entry

      // Copied without position suffixes because Ok saves these items exactly as shown.
      qmPrefix = new Vector ();
      for (int i=0 ; i < qzConfig.qmPrefix.size() ; i++ )
       { qmPrefix.add ( qzConfig.qmPrefix.elementAt(i));
       } // for each QueueManager Prefix

      qmSuffix = new Vector ();
      for (int i=0 ; i < qzConfig.qmSuffix.size() ; i++ )
       { qmSuffix.add ( qzConfig.qmSuffix.elementAt(i));
       } // for each QueueManager Suffix

      cobMsgRfh2Type = new JComboBox <String> (msgRfh2Type);
      cobMsgMpType =   new JComboBox <String> (msgMpType);
      cobQmPrefix      = new JComboBox <String> (qmPrefix);
      cobQmSuffix      = new JComboBox <String> (qmSuffix);

      // Each default combo box starts with the single configured value, which stays item 0 until
      // an accepted edit replaces it.
      cobDefaultQMHost.addItem (qzConfig.defaultQMHost);
      cobDefaultQMPort.addItem (qzConfig.defaultQMPort);
      cobDefaultQMConnChannel.addItem (qzConfig.defaultQMConnChannel);

      // Define the group UP/DOWN buttons
      bGroupUp   = new JButton (QZMain.upIcon);
      bGroupUp.setToolTipText("Move group up one");
      // All four move buttons share this listener; actionPerformed picks the group or folder combo
      // box by which button fired.
      bGroupUp.addActionListener (this);
      bGroupUp.setBorderPainted(false);

      bGroupDown = new JButton (QZMain.downIcon);
      bGroupDown.setToolTipText("Move group down one");
      bGroupDown.addActionListener (this);
      bGroupDown.setBorderPainted(false);

      // Define the folder UP/DOWN buttons
      bFolderUp   = new JButton (QZMain.upIcon);
      bFolderUp.setToolTipText("Move folder up one");
      bFolderUp.addActionListener (this);
      bFolderUp.setBorderPainted(false);

      bFolderDown = new JButton (QZMain.downIcon);
      bFolderDown.setToolTipText("Move folder down one");
      bFolderDown.addActionListener (this);
      bFolderDown.setBorderPainted(false);

      // Only a non-empty list replaces the empty placeholder combo box; with zero groups the
      // placeholder stays and is disabled by the next check.
      if (qzConfig.groupOrder.size()>0)
       { cobGroupOrder = new JComboBox <String> (vGroupOrder); }

      // With fewer than two groups nothing can be reordered, so the combo box and the down button
      // are disabled; up is disabled just below whatever the count.
      if (qzConfig.groupOrder.size()<2)
       { cobGroupOrder.setEnabled(false);
         bGroupDown.setEnabled(false);
       }

      // First group is selected initially, so it cannot move up
      bGroupUp.setEnabled(false);

      cobGroupOrder.setPreferredSize(new Dimension (200,20));
      cobGroupOrder.setMaximumSize  (new Dimension (200,20));

      if (qzConfig.folderOrder.size()>0)
       { cobFolderOrder = new JComboBox <String> (vFolderOrder); }

      // Same rule for folders: with one folder both move buttons start disabled, since up is
      // disabled at start regardless.
      if (qzConfig.folderOrder.size()<2)
       { cobFolderOrder.setEnabled(false);
         bFolderDown.setEnabled(false);
       }

      // First folder is selected initially, so it cannot move up
      bFolderUp.setEnabled(false);

      cobFolderOrder.setPreferredSize(new Dimension (200,20));
      cobFolderOrder.setMaximumSize  (new Dimension (200,20));

      JLabel l;
      JPanel pt;
      JPanel p = new JPanel(new BorderLayout());

      tp = new JTabbedPane();

      // Display a general tab
      JPanel sp = new JPanel(new GridLayout(MAX_MSG_ROWS,1));

      // Each setting row is a BorderLayout panel with the icon label on the WEST and the control
      // on the EAST; list rows put their buttons in the CENTER. Each row fills one cell of the
      // tab's grid.
      l = new JLabel ("QM Group order     ");
      l.setIcon (QZMain.groupIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cobGroupOrder.setBorder(new BevelBorder (BevelBorder.LOWERED));
      // Selection changes fire actionPerformed, which enables or disables the up and down buttons
      // for the newly selected position.
      cobGroupOrder.addActionListener(this);
      JPanel spt = new JPanel(new GridLayout(1,2));
      spt.add (bGroupUp); spt.add (bGroupDown);
      pt = new JPanel(new BorderLayout());
      pt.add (l               ,BorderLayout.WEST);
      pt.add (spt             ,BorderLayout.CENTER);
      pt.add (cobGroupOrder  ,BorderLayout.EAST);
      sp.add (pt);

      l = new JLabel ("Custom folder order");
      l.setIcon (QZMain.queueFolderIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cobFolderOrder.setBorder(new BevelBorder (BevelBorder.LOWERED));
      cobFolderOrder.addActionListener(this);
      spt = new JPanel(new GridLayout(1,2));
      spt.add (bFolderUp);
      spt.add (bFolderDown);
      pt = new JPanel(new BorderLayout());
      pt.add (l               ,BorderLayout.WEST);
      pt.add (spt             ,BorderLayout.CENTER);
      pt.add (cobFolderOrder ,BorderLayout.EAST);
      sp.add (pt);

      l = new JLabel ("Save configuration after every change");
      l.setIcon (QZMain.saveIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cbConfigSaveAfterChange = new JCheckBox ();
      // Each checkbox starts in the state of its config flag; Ok copies isSelected() back to the
      // same flag.
      if (qzConfig.configSaveAfterChange) { cbConfigSaveAfterChange.setSelected (true); } else { cbConfigSaveAfterChange.setSelected (false); }
      pt = new JPanel(new BorderLayout());
      pt.add (l , BorderLayout.WEST);
      pt.add (cbConfigSaveAfterChange,BorderLayout.EAST);
      sp.add (pt);

      l = new JLabel ("Detailed debug tag name");
      l.setIcon (QZMain.debugIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cobDebugTag.setBorder(new BevelBorder (BevelBorder.LOWERED));
      cobDebugTag.setEditable(false);
      cobDebugTag.addActionListener(this);
      cobDebugTag.setPreferredSize(new Dimension (180,20));
      cobDebugTag.setMaximumSize  (new Dimension (180,20));
      // If qzConfig.debugTag matches no entry, the combo box keeps its first entry "none", and Ok
      // then stores that.
      for (int i=0 ; i < debugTags.length ; i++)
       { 
         // Concatenating "" turns a null tag into the string "null", which matches no entry, so
         // equals is never called on null here.
         if ( debugTags[i].equals(qzConfig.debugTag + ""))
          { cobDebugTag.setSelectedIndex (i);
            break;
          } // if configured tag matches combo box entry
       } // for each debug tag
      pt = new JPanel(new BorderLayout());
      pt.add (l , BorderLayout.WEST);
      pt.add (cobDebugTag,BorderLayout.EAST);
      sp.add (pt);

      for (int i=3 ; i < MAX_MSG_ROWS ; i++)
       { pt = new JPanel(); }

      sp.add(pt);

      tp.addTab("General", null, sp, "General configuration");
      // SCROLL_TAB_LAYOUT keeps the five tabs on one scrollable row instead of wrapping them onto
      // several rows.
      tp.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
      tp.setFont(QZConfig.normalFont);

      // Display queue manager settings
      sp = new JPanel(new GridLayout(MAX_MSG_ROWS,1));

      l = new JLabel ("Default host name");
      l.setIcon (QZMain.infoIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cobDefaultQMHost.setBorder(new BevelBorder (BevelBorder.LOWERED));
      // Editable: an action event from the editor runs the default-value branch of
      // actionPerformed, which cleans the text and, if it is accepted, makes it the only item.
      cobDefaultQMHost.setEditable(true);
      cobDefaultQMHost.addActionListener(this);
      cobDefaultQMHost.setPreferredSize(new Dimension (180,20));
      cobDefaultQMHost.setMaximumSize  (new Dimension (180,20));

      pt = new JPanel(new BorderLayout());
      pt.add (l , BorderLayout.WEST);
      pt.add (cobDefaultQMHost,BorderLayout.EAST);
      sp.add (pt);

      l = new JLabel ("Default port number");
      l.setIcon (QZMain.infoIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cobDefaultQMPort.setBorder(new BevelBorder (BevelBorder.LOWERED));
      // Port text must also pass QZUtil.isNumber in actionPerformed; otherwise the previous port
      // stays as item 0.
      cobDefaultQMPort.setEditable(true);
      cobDefaultQMPort.addActionListener(this);
      cobDefaultQMPort.setPreferredSize(new Dimension (80,20));
      cobDefaultQMPort.setMaximumSize  (new Dimension (80,20));

      pt = new JPanel(new BorderLayout());
      pt.add (l , BorderLayout.WEST);
      pt.add (cobDefaultQMPort,BorderLayout.EAST);
      sp.add (pt);

      l = new JLabel ("Default connection channel");
      l.setIcon (QZMain.infoIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cobDefaultQMConnChannel.setBorder(new BevelBorder (BevelBorder.LOWERED));
      cobDefaultQMConnChannel.setEditable(true);
      cobDefaultQMConnChannel.addActionListener(this);
      cobDefaultQMConnChannel.setPreferredSize(new Dimension (180,20));
      cobDefaultQMConnChannel.setMaximumSize  (new Dimension (180,20));

      pt = new JPanel(new BorderLayout());
      pt.add (l , BorderLayout.WEST);
      pt.add (cobDefaultQMConnChannel,BorderLayout.EAST);
      sp.add (pt);

      l = new JLabel ("Always reconnect lost connections");
      l.setIcon (QZMain.messagesIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cbAlwaysReconnect = new JCheckBox ();
      if (qzConfig.alwaysReconnect) { cbAlwaysReconnect.setSelected (true); } else { cbAlwaysReconnect.setSelected (false); }
      pt = new JPanel(new BorderLayout());
      pt.add (l , BorderLayout.WEST);
      pt.add (cbAlwaysReconnect,BorderLayout.EAST);
      sp.add (pt);

      l = new JLabel ("Auto discover prefix trim list:");
      l.setIcon (QZMain.groupIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cobQmPrefix.setBorder(new BevelBorder (BevelBorder.LOWERED));
      // A typed prefix is added by actionPerformed only if it is non-empty, has no spaces and is
      // not already listed, and only while fewer than QZConfig.MAX_QM_AD_TRIM entries exist.
      cobQmPrefix.setEditable(true);
      cobQmPrefix.addActionListener(this);
      cobQmPrefix.setPreferredSize(new Dimension (220,20));
      cobQmPrefix.setMaximumSize  (new Dimension (220,20));
      // Empties the combo box list; the config's list becomes empty only if Ok is pressed
      // afterwards.
      clearQmPrefix = new JButton (QZMain.removeIcon);
      clearQmPrefix.addActionListener(this);
      clearQmPrefix.setBorderPainted(false);
      clearQmPrefix.setToolTipText("Clear prefix trim list");
      pt = new JPanel(new BorderLayout());
      pt.add (l , BorderLayout.WEST);
      pt.add (clearQmPrefix,BorderLayout.CENTER);
      pt.add (cobQmPrefix  ,BorderLayout.EAST);
      sp.add (pt);

      l = new JLabel ("Auto discover suffix trim list:");
      l.setIcon (QZMain.groupIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cobQmSuffix.setBorder(new BevelBorder (BevelBorder.LOWERED));
      // Same add rules as the prefix list, checked against the suffix entries.
      cobQmSuffix.setEditable(true);
      cobQmSuffix.addActionListener(this);
      cobQmSuffix.setPreferredSize(new Dimension (220,20));
      cobQmSuffix.setMaximumSize  (new Dimension (220,20));
      clearQmSuffix = new JButton (QZMain.removeIcon);
      clearQmSuffix.addActionListener(this);
      clearQmSuffix.setBorderPainted(false);
      clearQmSuffix.setToolTipText("Clear suffix trim list");
      pt = new JPanel(new BorderLayout());
      pt.add (l , BorderLayout.WEST);
      pt.add (clearQmSuffix,BorderLayout.CENTER);
      pt.add (cobQmSuffix  ,BorderLayout.EAST);
      sp.add (pt);

      for (int i=6 ; i < MAX_MSG_ROWS ; i++)
       { pt = new JPanel(); }

      sp.add(pt);

      tp.addTab("Queue Manager", null, sp, "Queue Manager configuration");

      // Display queue settings
      sp = new JPanel(new GridLayout(MAX_MSG_ROWS,1));

      l = new JLabel ("Hide temporary Queues");
      l.setIcon (QZMain.infoIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cbQHideTemporaryQueues = new JCheckBox ();
      if (qzConfig.qHideTemporaryQueues) { cbQHideTemporaryQueues.setSelected (true); } else { cbQHideTemporaryQueues.setSelected (false); }
      pt = new JPanel(new BorderLayout());
      pt.add (l , BorderLayout.WEST);
      pt.add (cbQHideTemporaryQueues,BorderLayout.EAST);
      sp.add (pt);

      l = new JLabel ("Refresh full message search after filter clear");
      l.setIcon (QZMain.refreshMsgsIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cbMsgRefreshOnFullSearchClear = new JCheckBox ();
      if (qzConfig.msgRefreshOnFullSearchClear) { cbMsgRefreshOnFullSearchClear.setSelected (true); } else { cbMsgRefreshOnFullSearchClear.setSelected (false); }
      pt = new JPanel(new BorderLayout());
      pt.add (l , BorderLayout.WEST);
      pt.add (cbMsgRefreshOnFullSearchClear,BorderLayout.EAST);
      sp.add (pt);

      l = new JLabel ("Queue depth monitoring refresh interval (seconds)");
      l.setIcon (QZMain.refreshIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cobQMonTime.setBorder(new BevelBorder (BevelBorder.LOWERED));
      // Select the entry equal to the configured interval; e.g. 10 matches index 3, while an
      // unlisted 15 leaves "2" selected, and Ok would then save 2.
      for (int i=0 ; i < qMonTimes.length ; i++)
       { 
         if ( qMonTimes[i].equals(qzConfig.qMonRefreshInterval + ""))
          { cobQMonTime.setSelectedIndex (i);
            break;
          } // if configured time matches combo box entry
       } // for each queue monitoring time
      pt = new JPanel(new BorderLayout());
      pt.add (l , BorderLayout.WEST);
      pt.add (cobQMonTime,BorderLayout.EAST);
      sp.add (pt);

      for (int i=3 ; i < MAX_MSG_ROWS ; i++)
       { pt = new JPanel(); }

      sp.add(pt);

      tp.addTab("Queue", null, sp, "Queue configuration");

      // Display message settings
      sp = new JPanel(new GridLayout(MAX_MSG_ROWS,1));

      // The Message tab fills all MAX_MSG_ROWS (16) grid rows with the rows below, so it adds no
      // trailing empty panel.
      l = new JLabel ("Updates in cache & on Queue");
      l.setIcon (QZMain.dataIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cbUpdateMsgOnQueue = new JCheckBox ();
      if (qzConfig.updateMsgOnQueue) { cbUpdateMsgOnQueue.setSelected (true); } else { cbUpdateMsgOnQueue.setSelected (false); }
      pt = new JPanel(new BorderLayout());
      pt.add (l , BorderLayout.WEST);
      pt.add (cbUpdateMsgOnQueue,BorderLayout.EAST);
      sp.add (pt);

      l = new JLabel ("Current timestamp on paste");
      l.setIcon (QZMain.infoIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cbMqWriteCurrentDate = new JCheckBox ();
      if (qzConfig.mqWriteCurrentDate) { cbMqWriteCurrentDate.setSelected (true); } else { cbMqWriteCurrentDate.setSelected (false); }
      pt = new JPanel(new BorderLayout());
      pt.add (l , BorderLayout.WEST);
      pt.add (cbMqWriteCurrentDate,BorderLayout.EAST);
      sp.add (pt);

      l = new JLabel ("Refresh messages on start up");
      l.setIcon (QZMain.refreshMsgsIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cbRefreshMsgsOnStartup = new JCheckBox ();
      if (qzConfig.refreshMsgsOnStartup) { cbRefreshMsgsOnStartup.setSelected (true); } else { cbRefreshMsgsOnStartup.setSelected (false); }
      pt = new JPanel(new BorderLayout());
      pt.add (l , BorderLayout.WEST);
      pt.add (cbRefreshMsgsOnStartup,BorderLayout.EAST);
      sp.add (pt);

      l = new JLabel ("Tracking wait time (seconds)");
      l.setIcon (QZMain.trackIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cobTrackMsgWaitTime.setBorder(new BevelBorder (BevelBorder.LOWERED));
      // Matched as strings: a configured 3 matches no entry, so the combo box stays on "1", and
      // pressing Ok stores 1.
      for (int i=0 ; i < trackWaitTimes.length ; i++)
       { 
         if ( trackWaitTimes[i].equals(qzConfig.trackMsgWaitTime + ""))
          { cobTrackMsgWaitTime.setSelectedIndex (i);
            break;
          } // if configured time matches combo box entry
       } // for each tracking wait time
      pt = new JPanel(new BorderLayout());
      pt.add (l , BorderLayout.WEST);
      pt.add (cobTrackMsgWaitTime,BorderLayout.EAST);
      sp.add (pt);

      l = new JLabel ("Information copied to clipboard");
      l.setIcon (QZMain.clipboardIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cobClipboardInfo.setBorder(new BevelBorder (BevelBorder.LOWERED));
      // Matched by exact label text, so the config must hold one of these strings, e.g. "Body &
      // RFH2"; otherwise "Body" stays selected and is saved on Ok.
      for (int i=0 ; i < clipboardInfo.length ; i++)
       { 
         if ( clipboardInfo[i].equals(qzConfig.clipboardInfo + ""))
          { cobClipboardInfo.setSelectedIndex (i);
            break;
          } // if configured content matches combo box entry
       } // for each clipboard content option
      pt = new JPanel(new BorderLayout());
      pt.add (l , BorderLayout.WEST);
      pt.add (cobClipboardInfo,BorderLayout.EAST);
      sp.add (pt);

      l = new JLabel ("Add separators to clipboard copies");
      l.setIcon (QZMain.clipboardIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cbClipboardAddSeparators = new JCheckBox ();
      if (qzConfig.clipboardAddSeparators) { cbClipboardAddSeparators.setSelected (true); } else { cbClipboardAddSeparators.setSelected (false); }
      pt = new JPanel(new BorderLayout());
      pt.add (l , BorderLayout.WEST);
      pt.add (cbClipboardAddSeparators,BorderLayout.EAST);
      sp.add (pt);

      l = new JLabel ("Export format");
      l.setIcon (QZMain.exportIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cobMsgExportFormat.setBorder(new BevelBorder (BevelBorder.LOWERED));
      for (int i=0 ; i < msgExportFormat.length ; i++)
       { 
         if ( msgExportFormat[i].equals(qzConfig.msgExportFormat + ""))
          { cobMsgExportFormat.setSelectedIndex (i);
            break;
          } // if configured format matches combo box entry
       } // for each export format
      pt = new JPanel(new BorderLayout());
      pt.add (l , BorderLayout.WEST);
      pt.add (cobMsgExportFormat,BorderLayout.EAST);
      sp.add (pt);

      l = new JLabel ("Identify in RFH2 (folder%tag):");
      l.setIcon (QZMain.rfh2Icon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cobMsgRfh2Type.setBorder(new BevelBorder (BevelBorder.LOWERED));
      // Typed text becomes a new identifier only if it has the form folder%tag with both parts
      // non-empty and no spaces; see the RFH2 branch of actionPerformed.
      cobMsgRfh2Type.setEditable(true);
      cobMsgRfh2Type.addActionListener(this);
      cobMsgRfh2Type.setPreferredSize(new Dimension (220,20));
      cobMsgRfh2Type.setMaximumSize  (new Dimension (220,20));
      clearMsgRfh2Type = new JButton (QZMain.removeIcon);
      clearMsgRfh2Type.addActionListener(this);
      clearMsgRfh2Type.setBorderPainted(false);
      clearMsgRfh2Type.setToolTipText("Clear RFH2 type identifiers");
      pt = new JPanel(new BorderLayout());
      pt.add (l , BorderLayout.WEST);
      pt.add (clearMsgRfh2Type,BorderLayout.CENTER);
      pt.add (cobMsgRfh2Type  ,BorderLayout.EAST);
      sp.add (pt);

      l = new JLabel ("Identify in Msg Props (property name):");
      l.setIcon (QZMain.mqmdIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cobMsgMpType.setBorder(new BevelBorder (BevelBorder.LOWERED));
      // Any non-empty property name without spaces is accepted here, with no % format required.
      cobMsgMpType.setEditable(true);
      cobMsgMpType.addActionListener(this);
      cobMsgMpType.setPreferredSize(new Dimension (175,20));
      cobMsgMpType.setMaximumSize  (new Dimension (175,20));
      clearMsgMpType = new JButton (QZMain.removeIcon);
      clearMsgMpType.addActionListener(this);
      clearMsgMpType.setBorderPainted(false);
      clearMsgMpType.setToolTipText("Clear message property identifiers");
      pt = new JPanel(new BorderLayout());
      pt.add (l , BorderLayout.WEST);
      pt.add (clearMsgMpType,BorderLayout.CENTER);
      pt.add (cobMsgMpType  ,BorderLayout.EAST);
      sp.add (pt);

      l = new JLabel ("Ask for delete confirmation");
      l.setIcon (QZMain.removeIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cbMsgPromptForDelete = new JCheckBox ();
      if (qzConfig.msgPromptForDelete) { cbMsgPromptForDelete.setSelected (true); } else { cbMsgPromptForDelete.setSelected (false); }
      pt = new JPanel(new BorderLayout());
      pt.add (l , BorderLayout.WEST);
      pt.add (cbMsgPromptForDelete,BorderLayout.EAST);
      sp.add (pt);

      l = new JLabel ("Ask for update on Queue confirmation");
      l.setIcon (QZMain.updateIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cbMsgPromptForQUpdate = new JCheckBox ();
      if (qzConfig.msgPromptForQUpdate) { cbMsgPromptForQUpdate.setSelected (true); } else { cbMsgPromptForQUpdate.setSelected (false); }
      pt = new JPanel(new BorderLayout());
      pt.add (l , BorderLayout.WEST);
      pt.add (cbMsgPromptForQUpdate,BorderLayout.EAST);
      sp.add (pt);

      l = new JLabel ("Clear cache after deleting messages");
      l.setIcon (QZMain.clearIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cbMsgClearCacheOnDelete = new JCheckBox ();
      if (qzConfig.msgClearCacheOnDelete) { cbMsgClearCacheOnDelete.setSelected (true); } else { cbMsgClearCacheOnDelete.setSelected (false); }
      pt = new JPanel(new BorderLayout());
      pt.add (l , BorderLayout.WEST);
      pt.add (cbMsgClearCacheOnDelete,BorderLayout.EAST);
      sp.add (pt);

      l = new JLabel ("New message identifier for all new messages");
      l.setIcon (QZMain.frameIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cbMsgNewMsgId = new JCheckBox ();
      if (qzConfig.msgNewMsgId) { cbMsgNewMsgId.setSelected (true); } else { cbMsgNewMsgId.setSelected (false); }
      pt = new JPanel(new BorderLayout());
      pt.add (l , BorderLayout.WEST);
      pt.add (cbMsgNewMsgId,BorderLayout.EAST);
      sp.add (pt);

      l = new JLabel ("Display nicely formatted XML data");
      l.setIcon (QZMain.templateIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cbMsgFormatXml = new JCheckBox ();
      if (qzConfig.msgFormatXml) { cbMsgFormatXml.setSelected (true); } else { cbMsgFormatXml.setSelected (false); }
      pt = new JPanel(new BorderLayout());
      pt.add (l , BorderLayout.WEST);
      pt.add (cbMsgFormatXml,BorderLayout.EAST);
      sp.add (pt);

      l = new JLabel ("Show message identifiers as an ASCII string");
      l.setIcon (QZMain.infoIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cbShowMsgIdAsString = new JCheckBox ();
      if (qzConfig.showMsgIdAsString) { cbShowMsgIdAsString.setSelected (true); } else { cbShowMsgIdAsString.setSelected (false); }
      pt = new JPanel(new BorderLayout());
      pt.add (l , BorderLayout.WEST);
      pt.add (cbShowMsgIdAsString,BorderLayout.EAST);
      sp.add (pt);

      l = new JLabel ("Don't compare MQMD message identifiers");
      l.setIcon (QZMain.sandpitIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cbMqmdLooseCompare = new JCheckBox ();
      if (qzConfig.mqmdLooseCompare) { cbMqmdLooseCompare.setSelected (true); } else { cbMqmdLooseCompare.setSelected (false); }
      pt = new JPanel(new BorderLayout());
      pt.add (l , BorderLayout.WEST);
      pt.add (cbMqmdLooseCompare,BorderLayout.EAST);
      sp.add (pt);

      tp.addTab("Message", null, sp, "Message configuration");

      // Display template settings
      sp = new JPanel(new GridLayout(MAX_MSG_ROWS,1));

      l = new JLabel ("Maximum loaded templates");
      l.setIcon (QZMain.templateIcon);
      l.setIconTextGap (10);
      l.setFont (QZConfig.normalFontT);
      cobMaxMsgTemplate.setBorder(new BevelBorder (BevelBorder.LOWERED));
      for (int i=0 ; i < maxMsgTemplate.length ; i++)
       { 
         // maxMsgTemplate is compared as a string with 20, 30, 40 and 50; e.g. 25 matches none,
         // "20" stays selected, and Ok saves 20.
         if ( maxMsgTemplate[i].equals(qzConfig.maxMsgTemplate + ""))
          { cobMaxMsgTemplate.setSelectedIndex (i);
            break;
          } // if configured maximum matches combo box entry
       } // for each template maximum
      pt = new JPanel(new BorderLayout());
      pt.add (l , BorderLayout.WEST);
      pt.add (cobMaxMsgTemplate,BorderLayout.EAST);
      sp.add (pt);

      for (int i=1 ; i < MAX_MSG_ROWS ; i++)
       { pt = new JPanel(); }

      sp.add(pt);

      tp.addTab("Template", null, sp, "Message template configuration");

      JPanel bot = new JPanel(new GridLayout(1,2));
      ok          = new JButton ("Ok");
      cancel      = new JButton ("Cancel");
      ok.addActionListener(this);
      cancel.addActionListener(this);

      bot.add (ok);
      bot.add (cancel);

      p.add(tp,BorderLayout.NORTH);
      p.add(bot  ,BorderLayout.SOUTH);

      // Index 0 is already selected by default, so only a stored index from 1 up to the last tab
      // is applied; an out-of-range value such as 7 with five tabs is ignored.
      if ( qzConfig.preferencesTab > 0 && qzConfig.preferencesTab < tp.getTabCount() )
       { tp.setSelectedIndex (qzConfig.preferencesTab); } 
    
      p.setPreferredSize(new Dimension (450,510));
      getContentPane().add (p);

      setTitle("Preferences");
      
      // pack() sizes the dialog from the 450 by 510 preferred size before it is centred on frame
      // and fixed at that size.
      this.pack();
      this.setLocationRelativeTo (frame);
      this.setResizable (false);
      // Shown last, after all controls and listeners exist; for a modal dialog this call does not
      // return until Ok or Cancel hides it.
      this.setVisible(true);
      
      return;
    } // constructor


   /**
    * Single handler for every control: it finds the source by reference and runs one branch. Only
    * the Ok branch writes settings into qzConfig, and Ok and Cancel both record the tab; every
    * other branch changes only the dialog's combo boxes and buttons.
    */
   public void actionPerformed (ActionEvent e)
    { if ( ok == e.getSource() )
       { 
         // Each checkbox state is copied to the config flag of the same name.
         if ( cbUpdateMsgOnQueue.isSelected() )
          { qzConfig.updateMsgOnQueue = true; }
         else
          { qzConfig.updateMsgOnQueue = false; }

         if ( cbMqWriteCurrentDate.isSelected() )
          { qzConfig.mqWriteCurrentDate = true; }
         else
          { qzConfig.mqWriteCurrentDate = false; }

         if ( cbRefreshMsgsOnStartup.isSelected() )
          { qzConfig.refreshMsgsOnStartup = true; }
         else
          { qzConfig.refreshMsgsOnStartup = false; }

         if ( cbClipboardAddSeparators.isSelected() )
          { qzConfig.clipboardAddSeparators = true; }
         else
          { qzConfig.clipboardAddSeparators = false; }

         if ( cbMsgPromptForDelete.isSelected() )
          { qzConfig.msgPromptForDelete = true; }
         else
          { qzConfig.msgPromptForDelete = false; }

         if ( cbQHideTemporaryQueues.isSelected() )
          { qzConfig.qHideTemporaryQueues = true; }
         else
          { qzConfig.qHideTemporaryQueues = false; }

         if ( cbMsgPromptForQUpdate.isSelected() )
          { qzConfig.msgPromptForQUpdate = true; }
         else
          { qzConfig.msgPromptForQUpdate = false; }

         if ( cbMsgClearCacheOnDelete.isSelected() )
          { qzConfig.msgClearCacheOnDelete = true; }
         else
          { qzConfig.msgClearCacheOnDelete = false; }

         if ( cbMsgRefreshOnFullSearchClear.isSelected() )
          { qzConfig.msgRefreshOnFullSearchClear = true; }
         else
          { qzConfig.msgRefreshOnFullSearchClear = false; }

         if ( cbMsgNewMsgId.isSelected() )
          { qzConfig.msgNewMsgId = true; }
         else
          { qzConfig.msgNewMsgId = false; }

         if ( cbMsgFormatXml.isSelected() )
          { qzConfig.msgFormatXml = true; }
         else
          { qzConfig.msgFormatXml = false; }

         if ( cbConfigSaveAfterChange.isSelected() )
          { qzConfig.configSaveAfterChange = true; }
         else
          { qzConfig.configSaveAfterChange = false; }

         if ( cbShowMsgIdAsString.isSelected() )
          { qzConfig.showMsgIdAsString = true; }
         else
          { qzConfig.showMsgIdAsString = false; }

         if ( cbAlwaysReconnect.isSelected() )
          { qzConfig.alwaysReconnect = true; }
         else
          { qzConfig.alwaysReconnect = false; }

         if ( cbMqmdLooseCompare.isSelected() )
          { qzConfig.mqmdLooseCompare = true; }
         else
          { qzConfig.mqmdLooseCompare = false; }

         // These combo boxes are not editable, so the selected item is one of the numeric strings
         // from the static arrays, and the Integer parse succeeds.
         qzConfig.trackMsgWaitTime  = new Integer((String) cobTrackMsgWaitTime.getSelectedItem()).intValue();
         qzConfig.qMonRefreshInterval  = new Integer((String) cobQMonTime.getSelectedItem()).intValue();
         qzConfig.clipboardInfo     = (String) cobClipboardInfo.getSelectedItem();
         qzConfig.msgExportFormat   = (String) cobMsgExportFormat.getSelectedItem();
         qzConfig.debugTag          = (String) cobDebugTag.getSelectedItem();
         qzConfig.maxMsgTemplate    = new Integer((String) cobMaxMsgTemplate.getSelectedItem()).intValue();

         // The list is rebuilt from the combo box items in displayed order, so the position shown
         // as (1st), (2nd) and so on becomes the saved list order.
         qzConfig.msgRfh2Type.clear();
         for (int i = 0 ; i < cobMsgRfh2Type.getItemCount() ;  i++ )
          { String[] s = ((String) cobMsgRfh2Type.getItemAt(i)).split(" ");
            qzConfig.msgRfh2Type.add (s[0]);
          } // for each RFH2 Item

         qzConfig.msgMpType.clear();
         for (int i = 0 ; i < cobMsgMpType.getItemCount() ;  i++ )
          { String[] s = ((String) cobMsgMpType.getItemAt(i)).split(" ");
            qzConfig.msgMpType.add (s[0]);
          } // for each Message Property Item

         // Trim lists are saved exactly as shown; after a clear button they are saved empty.
         qzConfig.qmPrefix.clear();
         for (int i = 0 ; i < cobQmPrefix.getItemCount() ;  i++ )
          { qzConfig.qmPrefix.add ((String) cobQmPrefix.getItemAt(i));
          } // for each Queue Manager PREFIX
 
         qzConfig.qmSuffix.clear();
         for (int i = 0 ; i < cobQmSuffix.getItemCount() ;  i++ )
          { qzConfig.qmSuffix.add ((String) cobQmSuffix.getItemAt(i));
          } // for each Queue Manager SUFFIX
 
         // Item 0 holds the last value accepted by the host, port and channel branch below, not
         // the raw editor text.
         qzConfig.defaultQMHost          = (String) cobDefaultQMHost.getItemAt(0);
         qzConfig.defaultQMPort          = (String) cobDefaultQMPort.getItemAt(0);
         qzConfig.defaultQMConnChannel   = (String) cobDefaultQMConnChannel.getItemAt(0);
         // Fresh clones again, so the dialog's vectors and the config never share a list object.
         qzConfig.groupOrder             = (Vector) vGroupOrder.clone();
         qzConfig.folderOrder            = (Vector) vFolderOrder.clone();

         // The flag is read after it was updated above, so ticking the box and pressing Ok saves
         // at once. A failed save is only reported through qzMsg.consoleMsg, and the in-memory
         // settings stay changed.
         if ( qzConfig.configSaveAfterChange )
          { try
             { qzConfig.save(); }
            catch (Exception ex)
             { qzMsg.consoleMsg ("exception" , ex.getMessage()); }
          }

         // Remembered so the next dialog opens on this tab.
         qzConfig.preferencesTab = tp.getSelectedIndex(); 

         // Hidden, not disposed; for a modal dialog this ends the blocking setVisible call in the
         // constructor.
         setVisible (false);
       }
      else if (  cancel == e.getSource() )
       { qzConfig.preferencesTab = tp.getSelectedIndex(); 
         setVisible (false);
       } 
      else if ( clearMsgRfh2Type == e.getSource() )
       { cobMsgRfh2Type.removeAllItems(); }
      else if ( clearMsgMpType == e.getSource() )
       { cobMsgMpType.removeAllItems(); }
      else if ( clearQmPrefix == e.getSource() )
       { cobQmPrefix.removeAllItems(); }
      else if ( clearQmSuffix == e.getSource() )
       { cobQmSuffix.removeAllItems(); }
      else if ( cobMsgRfh2Type == e.getSource() )
       { if ( cobMsgRfh2Type.getItemCount() >= QZConfig.MAX_RFH2_MSG_ID )
          { return; }

         // Reached only while fewer than QZConfig.MAX_RFH2_MSG_ID identifiers are listed; at the
         // cap, typed text is ignored. The event also fires when an existing entry is picked, and
         // then the search below finds it, so nothing is added.
         int i=0;

         // Duplicate test by substring: the loop stops at the first item containing the typed
         // text, so i equals the item count only when no item contains it. Typing "usr%type" when
         // "usr%type (1st)" exists stops at 0; typing just "usr" is also treated as present.
         for (i = 0 ; i < cobMsgRfh2Type.getItemCount() ;  i++ )
          { if ( ((String) cobMsgRfh2Type.getItemAt(i)).indexOf((String) cobMsgRfh2Type.getEditor().getItem()) >= 0  )
             { break; } 
          } // for each RFH2 Item
         String newId = (String) cobMsgRfh2Type.getEditor().getItem();

         if ( i == cobMsgRfh2Type.getItemCount() )
          { String[] s = newId.split("%");
            // Accept only folder%tag with both parts non-empty and no spaces. "usr%type" splits
            // into two parts and is added. "usr%" gives one part because split drops trailing
            // empty strings, and "a%b%c" gives three, so both are rejected.
            if ( s.length == 2 && !s[0].equals("") && !s[1].equals("") && newId.indexOf(" ") < 0 )
             { String orderStr = "1st";
               // The new entry's position is the current item count plus one: with 3 items it is
               // labelled "(4th)", matching the constructor's numbering.
               if      ( cobMsgRfh2Type.getItemCount() == 1 ) { orderStr = "2nd"; }
               else if ( cobMsgRfh2Type.getItemCount() == 2 ) { orderStr = "3rd"; }
               else if ( cobMsgRfh2Type.getItemCount() > 2  ) { orderStr = ((cobMsgRfh2Type.getItemCount()+1) + "th"); } 
   
               cobMsgRfh2Type.addItem ( cobMsgRfh2Type.getEditor().getItem() + " (" + orderStr + ")");
               // The editor is emptied only after a successful add; rejected text stays in the
               // editor for correction.
               cobMsgRfh2Type.getEditor().setItem ("");
             }  // if item is a valid folder%tag pair
          } // if item does not already exist
       }
      else if ( cobMsgMpType == e.getSource() )
       { if ( cobMsgMpType.getItemCount() >= QZConfig.MAX_RFH2_MSG_ID )
          { return; }

         int i=0;

         // Same cap and substring duplicate test as the RFH2 branch, but any name without spaces
         // qualifies.
         for (i = 0 ; i < cobMsgMpType.getItemCount() ;  i++ )
          { if ( ((String) cobMsgMpType.getItemAt(i)).indexOf((String) cobMsgMpType.getEditor().getItem()) >= 0  )
             { break; } 
          } // for each Message Property Item
         String newId = (String) cobMsgMpType.getEditor().getItem();

         // The empty-string test matters only for an empty list, since with any item present "" is
         // found inside the first item and i stays below the count.
         if ( i == cobMsgMpType.getItemCount() && !newId.equals("") && newId.indexOf(" ") < 0 )
          { String orderStr = "1st";
            if      ( cobMsgMpType.getItemCount() == 1 ) { orderStr = "2nd"; }
            else if ( cobMsgMpType.getItemCount() == 2 ) { orderStr = "3rd"; }
            else if ( cobMsgMpType.getItemCount() > 2  ) { orderStr = ((cobMsgMpType.getItemCount()+1) + "th"); } 
   
            cobMsgMpType.addItem ( cobMsgMpType.getEditor().getItem() + " (" + orderStr + ")");
            cobMsgMpType.getEditor().setItem ("");
          } // if item does not already exist
       }
      else if ( cobQmPrefix == e.getSource() )
       { if ( cobQmPrefix.getItemCount() >= QZConfig.MAX_QM_AD_TRIM )
          { return; }

         int i=0;

         // Prefix duplicates are found by exact equality, unlike the substring tests above, so
         // "QM" and "QM1" can both be listed.
         for (i = 0 ; i < cobQmPrefix.getItemCount() ;  i++ )
          { if ( ((String) cobQmPrefix.getEditor().getItem()).equals(cobQmPrefix.getItemAt(i)) )
             { break; } 
          } // for each Queue Manager Prefix Item
         String newId = (String) cobQmPrefix.getEditor().getItem();

         // Rejects empty text or text containing spaces; accepted text becomes the last item, and
         // the editor is cleared.
         if ( i == cobQmPrefix.getItemCount() && !newId.equals("") && newId.indexOf(" ") < 0 )
          { cobQmPrefix.addItem ( cobQmPrefix.getEditor().getItem());
            cobQmPrefix.getEditor().setItem ("");
          } // if item does not already exist
       }
      else if ( cobQmSuffix == e.getSource() )
       { if ( cobQmSuffix.getItemCount() >= QZConfig.MAX_QM_AD_TRIM )
          { return; }

         int i=0;

         // Same cap, exact-match duplicate test and checks as the prefix branch, applied to the
         // suffix list.
         for (i = 0 ; i < cobQmSuffix.getItemCount() ;  i++ )
          { if ( ((String) cobQmSuffix.getEditor().getItem()).equals(cobQmSuffix.getItemAt(i)) )
             { break; } 
          } // for each Queue Manager Suffix Item
         String newId = (String) cobQmSuffix.getEditor().getItem();

         if ( i == cobQmSuffix.getItemCount() && !newId.equals("") && newId.indexOf(" ") < 0 )
          { cobQmSuffix.addItem ( cobQmSuffix.getEditor().getItem());
            cobQmSuffix.getEditor().setItem ("");
          } // if item does not already exist
       }
      else if ( cobDefaultQMHost == e.getSource() || cobDefaultQMPort == e.getSource() || cobDefaultQMConnChannel == e.getSource() )
       { String s;
         // One branch serves all three default fields; c is whichever combo box fired.
         JComboBox c = (JComboBox) e.getSource(); 
         s = (String) c.getEditor().getItem();
         // Text is trimmed and passed through QZUtil.cleanString; for the port, text that
         // QZUtil.isNumber rejects becomes empty, so the old port stays.
         s = s.trim();

         // Clean string to only acceptable characters
         s = QZUtil.cleanString (s);
            
         // Port number must be numeric
         if ( cobDefaultQMPort == e.getSource() && !QZUtil.isNumber (s) )
          { s = ""; }
                                                                    
         // If leading white space or empty, do not update field
         if ( !s.startsWith(" ") && !s.equals("") )
          { c.removeAllItems();
            // Replacing every item keeps item 0, which Ok reads, equal to the current default; an
            // empty result leaves the old item in place.
            c.addItem (s);
          }
       }
      else if ( cobGroupOrder == e.getSource()  )
       { if ( cobGroupOrder.getSelectedIndex() == 0 )
          { bGroupUp.setEnabled(false); }
         else
          { bGroupUp.setEnabled(true); }

         // Down is enabled unless the last entry is selected; with a single entry, index 0 is also
         // the last index, so both buttons end up disabled.
         if ( cobGroupOrder.getSelectedIndex() == cobGroupOrder.getItemCount() - 1 )
          { bGroupDown.setEnabled(false); }
         else
          { bGroupDown.setEnabled(true); }
       }
      else if ( cobFolderOrder == e.getSource()  )
       { if ( cobFolderOrder.getSelectedIndex() == 0 )
          { bFolderUp.setEnabled(false); }
         else
          { bFolderUp.setEnabled(true); }

         // Same up and down enabling rules for the folder list.
         if ( cobFolderOrder.getSelectedIndex() == cobFolderOrder.getItemCount() - 1 )
          { bFolderDown.setEnabled(false); }
         else
          { bFolderDown.setEnabled(true); }
       }
      else if ( bGroupUp == e.getSource() || bFolderUp == e.getSource() )
       { JComboBox c;
         // An up button is enabled only when the selection is not the first entry, so index-1
         // below is at least 0.
         if ( bGroupUp == e.getSource() ) { c = cobGroupOrder; } else { c = cobFolderOrder; }

         int index = c.getSelectedIndex();
         // s1 is the entry just above the selection and s2 the selected entry.
         String s1 = (String) c.getItemAt(c.getSelectedIndex()-1);
         String s2 = (String) c.getItemAt(c.getSelectedIndex());
         // Removal is by value, not by index; then s2 goes in at index-1 and s1 at index. Trace
         // for [A,B,C] with B selected (index 1): removing B gives [A,C], removing A gives [C],
         // inserting B at 0 gives [B,C], inserting A at 1 gives [B,A,C].
         c.removeItem(s2); 
         c.removeItem(s1); 
         c.insertItemAt (s2,index-1); 
         c.insertItemAt (s1,index);
         // Selecting the moved entry at its new position lets the combo box's action event reach
         // the enabling branch above, e.g. B now at 0 disables up.
         c.setSelectedIndex (index-1); 
       }
      else if ( bGroupDown == e.getSource() || bFolderDown == e.getSource() )
       { JComboBox c;
         // A down button is enabled only when the selection is not the last entry, so index+1
         // below exists.
         if ( bGroupDown == e.getSource() ) { c = cobGroupOrder; } else { c = cobFolderOrder; }

         int index = c.getSelectedIndex();
         String s1 = (String) c.getItemAt(c.getSelectedIndex()+1);
         String s2 = (String) c.getItemAt(c.getSelectedIndex());
         // Both inserts use index: s2 goes in first and is pushed to index+1 when s1 is inserted
         // in front of it. Trace for [A,B,C] with B selected (index 1): the removals leave [A],
         // inserting B at 1 gives [A,B], inserting C at 1 gives [A,C,B].
         c.removeItem(s2); 
         c.removeItem(s1); 
         c.insertItemAt (s2,index); 
         c.insertItemAt (s1,index);
         // Selects index+1, where the moved entry now sits (B at 2 in the trace), so it can be
         // moved again at once.
         c.setSelectedIndex (index+1); 
       } 
    } // actionPerformed
 }
