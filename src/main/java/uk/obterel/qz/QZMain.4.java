package uk.obterel.qz;
import java.awt.Cursor;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelListener;
import javax.swing.text.DefaultHighlighter;

@SuppressWarnings("serial")
public class QZMain extends JPanel implements WindowListener, ActionListener, MouseListener, MouseMotionListener,
                                              KeyListener, TableModelListener, ClipboardOwner, ChangeListener {

  // main + GUI objects
  public static ImageIcon blankIcon = imageIcon("icons/blank.gif");
  public static Cursor normal = new Cursor(Cursor.DEFAULT_CURSOR),
                       wait = new Cursor(Cursor.WAIT_CURSOR);

  public static javax.swing.JEditorPane epData = new javax.swing.JEditorPane(),       // User data
                                        epRfh2 = new javax.swing.JEditorPane(),       // User data (RFH2)
                                         epMP = new javax.swing.JEditorPane();        // Message Properties

  public static JLabel lMaxMsgs,
                       lMsgDisplayCount,
                       lMsgData,
                       lMsgRfh2,
                       lMsgMP;
  
  public static String lMsgDataStr = null,
                       lMsgRfh2Str = null,
                       lMsgMPStr = null;

  private static javax.swing.JFrame frame = null;
  private static JTabbedPane mainTabbedPane = new JTabbedPane();
  private static JTextArea taDataHex;
  private static JMenuItem miMsgHighlightSearch;
  private static JComboBox cbMsgQuickSearch,
                           cbFullSearch,
                           cbMsgTypeCount;

  private QZMsg qzMsg = null;
  private QZConfig qzConfig = null;
  private QZXml qzXml = null;
  private QZUtil qzUtil = null;

  /**
   * Refresh messages on Q
   */
  private void refreshMsgs (final String action, final String startDateStr,
                            final String endDateStr) throws Exception {
    try {
      // only refresh messages when tab index 2 or later is selected
      if (mainTabbedPane.getSelectedIndex() < 2)
        return;

      QZQueueManager qm = qzUtil.getSelectedQM();

      QZQueue q = qzUtil.getSelectedQ();

      // nothing to refresh without a selected queue manager and queue
      if (qm == null || q == null)
        return;

      // The wait cursor is set only after the early returns, so those returns never leave it busy.
      // This method does not reset it.
      setCursor(wait);

      // get the current full search string + save it for logging
      String searchStr = "";
      if (action.equals("_qz_:message_full_search")) {
        searchStr = (String) cbFullSearch.getEditor().getItem();

        // is this search term unique?
        int i;
        for (i = 0; i < cbFullSearch.getItemCount(); i++) {
          if (((String) cbFullSearch.getItemAt(i)).equals(searchStr)) {
            break;
          }
        }

        // if we can't find it, but the user hit search, we need to add it to the searchbox drop down.
        // Only add it if there are fewer than 40 entries
        if (i == cbFullSearch.getItemCount() && i < 40 && !searchStr.equals("")) {
          // After the scan, i equals the item count only when no entry matched. A new term is
          // added only if it is non-empty and the list holds fewer than 40 entries, so once there
          // are 40 entries nothing more is added.
          cbFullSearch.addItem(searchStr);
        }
      }

      // searchStr stays "" for every action except a full search, so only full searches are logged
      // here.
      if (!searchStr.equals(""))
        qzMsg.log("messageFullSearch", searchStr, q.name, qm.id, qzConfig.log);

      // log if the user searched for a date
      if (!startDateStr.equals("")) {
        qzMsg.log("messageDateSearch", startDateStr, endDateStr, qzConfig.log);
      }

      // refresh the messages on the selected Q with the search conditions
      qzUtil.msgRefresh(frame, true, lMaxMsgs, cbMsgTypeCount, searchStr, startDateStr, endDateStr);

      // clear message data fields
      epData.setText("");
      // Clear the detail fields and panels after the refresh so no data from the previous
      // selection remains. The first row is reselected below if the table has any rows.
      lMsgData.setText("");
      lMsgData.setIcon(blankIcon);
      epRfh2.setText("");
      lMsgRfh2.setText("");
      lMsgRfh2.setIcon(blankIcon);
      epMP.setText("");
      lMsgMP.setText("");
      lMsgMP.setIcon(blankIcon);
      refreshXMITPanel(true);
      refreshDLHPanel(true);
      refreshMQMDPanel(true);

      // update the msg display count
      if (lMsgDisplayCount != null ) {
        // This expects msgFolderTableRef to hold a JTable for the selected folder. The table is
        // fetched again below and read without a null check.
        lMsgDisplayCount.setText("" + ((JTable) qzConfig.msgFolderTableRef
                .get(qzConfig.selectedFolder)).getRowCount());
      }

      // highlight first row
      JTable source = (JTable) qzConfig.msgFolderTableRef.get(qzConfig.selectedFolder);
      // changeSelection with both flags false selects only row 0, dropping any other selected
      // rows, before that row is processed.
      if (source.getRowCount() > 0) {
        source.changeSelection(0,0,false,false);
        processTableSelection(source, true);
      }

      // put the quick search back + refresh msg count for highlighting
      qzUtil.msgQuickSearch(cbMsgQuickSearch, true, lMsgDisplayCount);
    } catch (Exception ex) {
      throw(ex);
    }
  }

  /**
   * ************************************************
   * KeyListener methods
   * ************************************************
   */

  public void keyPressed (KeyEvent e) {  }

  public void keyReleased (KeyEvent e) {
    String methodName = "keyReleaed";

    qzMsg.debug(qzConfig.debug, "[In]>> QZMain." + methodName);

    Object source = e.getSource();

    try {
      // If there are (Selected text) in the message properties,
      // restore original message properties + clear
      if (lMsgData != null && lMsgDataStr != null) {
        // Restore the labels that mouseReleased overwrote with selection stats. Each saved string
        // is nulled so the restore happens once per selection.
        lMsgData.setText(lMsgDataStr);
        lMsgDataStr = null;
      }
      if (lMsgRfh2 != null && lMsgRfh2Str != null) {
        lMsgRfh2.setText(lMsgRfh2Str);
        lMsgRfh2Str = null;
      }
      if (lMsgMP != null && lMsgMPStr != null) {
        lMsgMP.setText(lMsgMPStr);
        lMsgMPStr = null;
      }
      processTableSelection(source, false);
    } catch (Exception ex) {
      qzMsg.debug(qzConfig.debug, "QZMain." + methodName + ": Caught exception: " + ex.getMessage(), ex);
    } finally {
      // The cursor is reset even when processing the selection throws.
      setCursor(normal);
      qzMsg.debug(qzConfig.debug, "<<[Out] QZMain." + methodName);
    }
  }

  public void keyTyped (KeyEvent e) {  }

  /**
   * ************************************************
   * MouseListener + MouseMotionListener methods
   * ************************************************
   */

  public void mouseExited (MouseEvent e) {  }

  public void mouseEntered (MouseEvent e) {  }

  public void mouseClicked (MouseEvent e) {
    String methodName = "mouseClicked";

    qzMsg.debug(qzConfig.debug, "[In]>> QZMain." + methodName);

    Object source = e.getSource();

    try {
      // Only a double-click opens a viewer dialog. Single clicks are ignored.
      if (e.getClickCount() != 2)
        return;

      // show the message data in a larger viewer dialog
      if (source == epData) {
        BigViewerDialog b =
                new BigViewerDialog(this.frame, true,
                true, "Message Data",
                epData.getText());

        // The panes are updated only when okPressed is set. Otherwise the edited text is
        // discarded.
        if (b.okPressed) {
          epData.setText(b.newTxtStr);
          epData.setCaretPosition(0);

          // highlight search string (if required)
          if (!((String) cbFullSearch.getEditor().getItem()).equals("") &&
            miMsgHighlightSearch.getText().equals("Don't highlight search")
          ) {

            String s = epData.getText(),
                   s1 = (String) cbFullSearch.getEditor().getItem();

            // Every start offset is tried, so overlapping matches are all highlighted: "aaa"
            // searched for "aa" highlights offsets 0 and 1. If the search term is longer than the
            // text, the bound is negative and the loop never runs.
            for (int i = 0; i <= s.length() - s1.length(); i++) {
              try {
                if (s.substring(i, i + s1.length()).equals(s1)) {
                  epData.getHighlighter().addHighlight(i, i + s1.length(),
                          DefaultHighlighter.DefaultPainter);
                } } catch (Exception ex) {  }
            }

            // restore the original data label text
            if (lMsgData != null && lMsgDataStr != null) {
              // The saved label text is restored only inside the highlight branch.
              lMsgData.setText(lMsgDataStr);
              lMsgDataStr = null;
            }
          }
        }
      }

      // show the RFH2 data in a larger viewer dialog
      if (source == epRfh2) {
        BigViewerDialog b =
                new BigViewerDialog(this.frame, true,
                true, "RFH2 Data", epRfh2.getText());

        if (b.okPressed) {
          epRfh2.setText(b.newTxtStr);
        }
      }

      // show the message properties in a larger viewer dialog
      if (source == epMP) {
        BigViewerDialog b =
                new BigViewerDialog(this.frame, true,
                true, "Message Properties", epMP.getText());

        if (b.okPressed) {
          epMP.setText(b.newTxtStr);
        }
      }
    } catch (Exception ex) {
      qzMsg.debug(qzConfig.debug, "QZMain." + methodName + ": Caught exception: " + ex.getMessage(), ex);
    } finally {
      qzMsg.debug(qzConfig.debug, "<<[Out] QZMain." + methodName);
    }
  }

  public void mouseReleased (MouseEvent e) {
    String methodName = "mousePressed";

    qzMsg.debug(qzConfig.debug, "[In]>> QZMain." + methodName);

    Object source = e.getSource();

    try {
      // Update the label with the size and type of the selected text
      if (source == epData || source == taDataHex || source == epRfh2 || source == epMP) {
        String s = "", newMsg = "";

        if (source == epData) s = epData.getSelectedText();
        else if (source == epRfh2) s = epRfh2.getSelectedText();
        else if (source == epMP ) s = epMP.getSelectedText();
        else s = taDataHex.getSelectedText();

        // Because we override the selected text with stats we save the original so we can restore them
        lMsgDataStr = lMsgData.getText();
        // All three label texts are saved whichever pane raised the event, and keyReleased later
        // restores all three.
        lMsgRfh2Str = lMsgRfh2.getText();
        lMsgMPStr = lMsgMP.getText();

        // A null selection still overwrites the saved label texts, but no label is changed.
        if (s != null) {
          // Prefix with (Selected text) when the label was empty
          if ((lMsgDataStr.equals("") && source == epData) ||
              (lMsgMPStr.equals("") && source == epMP) ||
              (lMsgRfh2Str.equals("") && source == epRfh2)
          ) {
            // The "(Selected text)" prefix is added only when the matching label was empty.
            // Otherwise the stats are appended to the existing label text.
            newMsg = "<html>(Selected text)";
          }

          if (source == epRfh2) {
            // The count shown is s.length(), the number of characters selected.
            newMsg += lMsgRfh2Str + " - (" + s.length() + " bytes ";
          } else if (source == epMP) {
            newMsg += lMsgMPStr + " - (" + s.length() + " bytes ";
          } else {
            newMsg += lMsgDataStr + " - (" + s.length() + " bytes ";
          }

          // Replace whitespace control characters with spaces before checking the data type
          String s1 = s.replaceAll("[\t\n\f\r]", " ");

          // Work out the type of the selected data
          if (QZUtil.isCoreAscii(s1).equals("")) {
            s1 = QZConfig.BINARY_DATA;
          } else if (!qzXml.isXml(s1).equals("")) {
            s1 = QZConfig.XML_DATA;
          } else {
            s1 = QZConfig.TEXT_DATA;
          }

          // The error lookup below uses the raw selection s, not the whitespace-normalised copy.
          newMsg += "of <font color=blue>" + s1 + "</font> data selected)";

          // if the message is an MQ error code then get the error message stem and post it
          if (!QZMsg.getMQErrorString(s).equals("Not an MQ error number"))
            newMsg += " [<font color=blue>" + QZMsg.getMQErrorString(s) + "</font>]";

          // Show the selection stats on the matching label
          if (source == epRfh2) {
            lMsgRfh2.setText(newMsg);
          } else if (source == epMP) {
            lMsgMP.setText(newMsg);
          } else {
            lMsgData.setText(newMsg);
          }
        }
      }
    } catch (Exception ex) {
      qzMsg.debug(qzConfig.debug, "QZMain." + methodName + ": Caught exception: " + ex.getMessage(), ex);
    } finally {
      qzMsg.debug(qzConfig.debug, "<<[Out] QZMain." + methodName);
    } }

}
