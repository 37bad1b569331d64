package uk.obterel.qz;

import java.awt.Cursor;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelListener;

/**
 * Main panel that listens to its own components. This method keeps the group tabs and the paired
 * top and bottom folder tabs in step.
 */
public class QZMain extends JPanel implements WindowListener, ActionListener, MouseListener,
  MouseMotionListener, KeyListener, TableModelListener, ClipboardOwner, ChangeListener {

  /* Class */
  public static ImageIcon messagesIcon = imageIcon("icons/messages.gif");
  public static ImageIcon queueFolderIcon = imageIcon("icons/queueFolder.gif");
  public static ImageIcon openFolderIcon = imageIcon("icons/openFolder.gif");
  public static ImageIcon dormantIcon = imageIcon("icons/dormant.gif");
  public static ImageIcon groupIcon = imageIcon("icons/group.gif");
  public static ImageIcon blankIcon = imageIcon("icons/blank.gif");
  public static Cursor normal = new Cursor(Cursor.DEFAULT_CURSOR);

  public static JEditorPane epData = new JEditorPane();
  public static JEditorPane epRfh2 = new JEditorPane();
  public static JEditorPane epMP = new JEditorPane();
  public static JLabel lMsgDisplayCount;
  public static JLabel lMsgData;
  public static JLabel lMsgRfh2;
  public static JLabel lMsgMP;
  public static JTabbedPane topFoldTabbedPane = new JTabbedPane();
  public static JTabbedPane botFoldTabbedPane = new JTabbedPane();
  private static JTabbedPane mainTabbedPane = new JTabbedPane();
  private static JMenuItem miQmGDelete;
  private static JMenuItem miQFDelete;
  private static JButton bRefreshQ;
  private static JButton bRefreshMsgs;
  private static JComboBox cbQmQuickSearch;
  private static JComboBox cbQQuickSearch;
  private static JComboBox cbMsgQuickSearch;
  private static JComboBox cbMsgTypeCount;
  public static JTable lastSelectedQMTable = null;
  private static JTable lastSelectedQTable = null;
  private static JTable lastSelectedMsgTable = null;
  private QZMsg qzMsg = null;
  private QZConfig qzConfig = null;
  private QZUtil qzUtil = null;

  /**********************************************************/
  /* Handle user selecting a Tab in one of the JTabbedPanes */
  /**********************************************************/
  @Override
  public void stateChanged(ChangeEvent e) {
    final String methodName = "stateChanged";
    qzMsg.debug(qzConfig.debug, "[In]>> QZMain." + methodName);

    java.lang.Object source = e.getSource();
    JTabbedPane tp = null;
    qzMsg.debug(qzConfig.debug, "QZMain." + methodName
        + ": source=" + source);

    try {
      /* Only handle if its a JTabbedPane */
      if (source instanceof JTabbedPane) {
        tp = (JTabbedPane) source;

        if (tp == mainTabbedPane) {
          // Group tab
          // Need to refresh Q Lists for just this QM
          int previousIndex = qzConfig.selectedGroupIndex;

          qzConfig.selectedGroup = tp.getTitleAt(tp.getSelectedIndex());
          qzConfig.selectedGroupIndex = tp.getSelectedIndex();

          // Assign group & clear old icon
          if (previousIndex >= 2)
            mainTabbedPane.setIconAt(previousIndex, null);

          // Set the new selected icon
          if (qzConfig.selectedGroupIndex >= 2) {
            mainTabbedPane.setIconAt(qzConfig.selectedGroupIndex, groupIcon);

            // The table is looked up by tab title. A missing entry gives a null table, which fails
            // on the next line and ends in the outer catch.
            JTable t = (JTable) qzConfig.qmTableRef.get(qzConfig.selectedGroup);

            // Let's make sure a row is selected
            if (t.getSelectedRow() == -1)
              t.changeSelection(0, 0, false, false);

            // miQmGDelete is assumed to exist whenever bRefreshQ does.
            if (bRefreshQ != null) {
              bRefreshQ.setEnabled(false);
              // Only groups after index 2 may be deleted, so the group at index 2 keeps delete
              // disabled.
              if (qzConfig.selectedGroupIndex > 2)
                miQmGDelete.setEnabled(true);
              else
                miQmGDelete.setEnabled(false);
            }

            refreshQueueList(true);
            lastSelectedQMTable = t;
          } else {
            if (qzConfig.cTableModelRef != null) qzConfig.cTableModelRef.removeAllRows();
            clearQFolders();

            if (bRefreshQ != null) {
              bRefreshQ.setEnabled(false);
              miQmGDelete.setEnabled(false);
            }
            lastSelectedQMTable = null;
          }

          if (cbQmQuickSearch != null && qzConfig.selectedGroupIndex >= 2)
            qzUtil.qmQuickSearch(cbQmQuickSearch, true);

          qzMsg.debug(qzConfig.debug, "QZMain." + methodName + ": mainTabbedPane="
              + qzConfig.selectedGroup);
        } else if (tp == this.topFoldTabbedPane || tp == this.botFoldTabbedPane) {
          // Does the clicked tab name match the selected tab name
          String newTitle = this.topFoldTabbedPane.getTitleAt(tp.getSelectedIndex());

          // The title always comes from the top pane, even when the bottom pane is the source,
          // because bottom titles are only "" or "Messages". Both panes must keep their tabs in
          // the same order.
          if (!newTitle.equals(qzConfig.selectedFolder)) {
            // Set bottom tab messages icon for previously assigned tab (dormant)
            this.botFoldTabbedPane.setIconAt(qzConfig.selectedFolderIndex, dormantIcon);

            // Set bottom tab messages icon for the one we selected (open)
            this.botFoldTabbedPane.setIconAt(tp.getSelectedIndex(), messagesIcon);

            // Move the Messages title from the previous tab to the selected one
            this.botFoldTabbedPane.setTitleAt(qzConfig.selectedFolderIndex, "");
            this.botFoldTabbedPane.setTitleAt(tp.getSelectedIndex(), "Messages");
            // Any non-blank message filter text marks the new Messages tab as filtered.
            if (!((String) this.cbMsgQuickSearch.getEditor().getItem()).trim().equals(""))
              this.botFoldTabbedPane.setTitleAt(tp.getSelectedIndex(),
                  "<html>Messages <font color=red>(filtered)");

            // Keep the bottom tabs in step with the top tabs
            if (tp == topFoldTabbedPane) {
              // Selecting the matching bottom tab fires stateChanged again for the bottom pane
              // before selectedFolder is updated below, so the nested call also runs this block.
              // It goes no deeper because the bottom pane is then already on this index, and
              // JTabbedPane fires only when the index changes.
              this.botFoldTabbedPane.setSelectedIndex(tp.getSelectedIndex());
            }

            // Set top tab messages icon for previously assigned tab (nothing)
            this.topFoldTabbedPane.setIconAt(qzConfig.selectedFolderIndex, null);

            // Set the top tab Queue status icon for the one we selected (open or queue)
            QTableModel atmm = (QTableModel) qzConfig.folderTableModelRef.get(newTitle);
            // An empty folder shows the plain queue icon. A folder with rows shows the open icon.
            if (atmm.getRowCount() == 0)
              this.topFoldTabbedPane.setIconAt(tp.getSelectedIndex(), queueFolderIcon);
            else
              this.topFoldTabbedPane.setIconAt(tp.getSelectedIndex(), openFolderIcon);

            // Keep the top tabs in step with the bottom tabs
            if (tp == botFoldTabbedPane) {
              // Same as above in reverse: the top pane fires a nested stateChanged, which stops
              // once the bottom pane already matches.
              this.topFoldTabbedPane.setSelectedIndex(tp.getSelectedIndex());
            }

            // Assign new folder
            qzConfig.selectedFolderIndex = tp.getSelectedIndex();
            qzConfig.selectedFolder = newTitle;

            // Clear down the message type counts
            cbMsgTypeCount.removeAllItems();

            // Disable all queue folder options if no selected folder (table row) or deal with setting the Q name & type
            JTable t = (JTable) qzConfig.folderTableRef.get(newTitle);
            // If no row is selected, refresh is disabled. The selected Q name and type are then
            // left from the previous folder.
            if (t.getSelectedRow() == -1) {
              bRefreshMsgs.setEnabled(false);
            } // set the selected Q name & type if we have a selected table with more than 0 rows
            else if (t.getRowCount() > 0) {
              // Get the Q name & type using model column indices, NOT view indices (as columns can move!)
              int row = t.convertRowIndexToModel(t.getSelectedRow());
              QTableModel tm = (QTableModel) t.getModel();
              qzConfig.selectedQName = ((String) tm.getValueAt(row, 0)); // ABSOLUTE COLUMN NUMBER
              // Model cells begin with a colour prefix, which is stripped by its length. For
              // example, qNameCellColour + " APP.Q1" becomes "APP.Q1". A cell shorter than the
              // prefix throws, and the outer catch handles it.
              qzConfig.selectedQName = qzConfig.selectedQName.substring(qzConfig.qNameCellColour
                  .length()).trim();
              qzConfig.selectedQType = ((String) tm.getValueAt(row, 1));
              qzConfig.selectedQType = qzConfig.selectedQType.substring(qzConfig.qTypeCellColour
                  .length()).trim();

              // enable queue folder options if selected row !
              bRefreshMsgs.setEnabled(true);
            }

            // Manage msgTable selectedRow - clearing it
            t = (JTable) qzConfig.msgFolderTableRef.get(newTitle);
            // Any message selection belongs to the previous folder, so it is cleared.
            if (t.getSelectedRow() != -1)
              t.clearSelection();

            // Disable folder delete for reserved folders
            if (qzConfig.reservedFoldersV.contains(newTitle)) {
              miQFDelete.setEnabled(false);
            } else { // can delete
              miQFDelete.setEnabled(true);
            }

            // Clear the JEditor panes and header panel JLabels
            if (lMsgData != null && lMsgRfh2 != null && lMsgMP != null) {
              // Clear down the current displayed message
              qzConfig.cTableModelRef.removeAllRows();

              epData.setText("");
              lMsgData.setText("");
              lMsgData.setIcon(QZMain.blankIcon);
              epRfh2.setText("");
              lMsgRfh2.setText("");
              lMsgRfh2.setIcon(QZMain.blankIcon);
              epMP.setText("");
              lMsgMP.setText("");
              lMsgMP.setIcon(QZMain.blankIcon);

              // Clear the right-hand header panels; failures are ignored
              try {
                // Each panel refresh has its own try so that one failure does not stop the others.
                refreshDLHPanel(true);
              } catch (Exception ex) {
              }
              try {
                refreshMQMDPanel(true);
              } catch (Exception ex) {
              }
              try {
                refreshXMITPanel(true);
              } catch (Exception ex) {
              }
            }

            // Forget the previous folder's tables so later actions do not act on them.
            lastSelectedQTable = null;
            lastSelectedMsgTable = null;

            // Re-apply the queue and message quick searches to the new folder.
            this.qzUtil.qQuickSearch(this.cbQQuickSearch, true);
            this.qzUtil.msgQuickSearch(this.cbMsgQuickSearch, true, QZMain.lMsgDisplayCount);

            qzMsg.debug(qzConfig.debug, "QZMain." + methodName + ": topTabbedPane="
                + qzConfig.selectedFolder);
          } // test if new selected tab = previously selected tab
        } // test if top tab or bottom tab
      } // test if JTabbedPane
    } // end try
    catch (Exception ex) {
      qzMsg.debug(qzConfig.debug, "QZMain." + methodName + ": Caught exception: "
          + ex.getMessage(), ex);
      // Any failure is only logged at debug level. The finally block still runs.
      return;
    } // end catch
    finally {
      // The cursor is reset to the default on every exit, including after an exception.
      setCursor(normal);
      qzMsg.debug(qzConfig.debug, "<<[Out] QZMain." + methodName);
    } // end finally
  } // end stateChanged

}
