/*
 * Shows a dialog with one table row per queue whose message attributes could be read at open time,
 * and keeps the rows current from a background thread. The thread waits up to the configured
 * refresh interval in one-second steps, or less if Refresh is pressed. It then re-reads each
 * queue's depth and open counts and updates the trough, peak, activity and peak-connection
 * columns. If clearing has been confirmed, it then drains every listed queue with destructive
 * gets. The Swing thread and the monitor thread share the flags refreshNow, closeNow and clearQ,
 * and qList, whose order matches the model rows. Custom renderers shorten long queue names with an
 * ellipsis and colour the activity and timestamp cells.
 */
package uk.obterel.qz;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.constants.CMQC;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class QZQueueMonitor extends JDialog implements ActionListener, WindowListener {

   private static final long serialVersionUID = 1L;

   /**
    * Used as a prefix in debug messages; the inner thread declares its own className field, which
    * hides this one there.
    */
   public static final String className = "QZQueueMonitor";

   /**
    * Backed by an MTableModel with eleven fixed columns; the column numbers used below are model
    * indexes.
    */
   public JTable t = null;
   private JButton         infoLabel = null;
   private JCheckBox       clearQueues = null;
   private QZConfig        qzConfig = null;
   private QZMsg           qzMsg = null;
   private JButton         refresh = null;
   private JButton         close = null;
   JFrame                  f = null;
   /**
    * Started at the end of the constructor and interrupted by the Close button and by the window
    * close events.
    */
   private volatile MonitorThread  mt = null;
   private Vector          qList = null;
   /**
    * Full text of the info label, rebuilt from fixedMsg on every refresh.
    */
   private String          infoMsg = "";
   /**
    * Holds the start time and refresh interval, which do not change while the dialog is open.
    */
   private String          fixedMsg = "";
   /**
    * Starts true so the thread's first wait loop breaks at once and a refresh runs as soon as the
    * dialog opens.
    */
   private boolean         refreshNow = true;
   /**
    * Set on the Swing thread and polled by the monitor thread once per second and after each wait.
    */
   private boolean         closeNow = false;
   /**
    * Becomes true only after the user confirms the clearing dialog; read once per refresh pass.
    */
   private boolean         clearQ = false;


   /**
    * The thread is started before setVisible, so refreshes run while a modal dialog's setVisible
    * call blocks until the dialog is disposed.
    */
   public QZQueueMonitor(JFrame frame,
                         boolean modal,
                         Vector  qv,
                         QZConfig c,
                         QZMsg    m,
                         QZUtil   u)
   {
      super(frame, modal);

      addWindowListener(this);

      qzConfig = c;
      qzMsg = m;
      f = frame;
      // Holds only the Queues that got a table row, so model row indexes map onto it
      qList = new Vector();

      t = new JTable(new MTableModel());
      t.setFont(QZConfig.normalFontT);
      t.setForeground(Color.blue);
      // Sorting changes only view indexes; the monitor thread works with model indexes, so it is
      // not affected by the user's sort order.
      t.setAutoCreateRowSorter(true);
      t.getTableHeader().setReorderingAllowed(false);
      t.setShowVerticalLines(false);
      t.setFillsViewportHeight(true);
      t.setRowSelectionAllowed(false);
      t.setColumnSelectionAllowed(false);
      t.getColumnModel().getColumn(0).setCellRenderer( new NonWrappedCellRenderer());  // Queue name cell rendered with ellipsis
      TableColumn col = t.getColumnModel().getColumn(0);
      col.setPreferredWidth(210);
      col = t.getColumnModel().getColumn(2);  // Current activity status
      col.setCellRenderer(new FontCellRenderer());
      col = t.getColumnModel().getColumn(6);  // Low message count (trough) timestamp
      col.setCellRenderer(new FontCellRenderer());
      col.setPreferredWidth(100);
      col.setMaxWidth(105);
      col.setMinWidth(100);
      col = t.getColumnModel().getColumn(8);  // High message count (peak) timestamp
      col.setCellRenderer(new FontCellRenderer());
      col.setPreferredWidth(100);
      col.setMaxWidth(105);
      col.setMinWidth(100);
      col = t.getColumnModel().getColumn(9);
      col.setPreferredWidth(50);
      col = t.getColumnModel().getColumn(10);
      col.setPreferredWidth(50);
      // Rows are added through the model so that their indexes match positions in qList.
      MTableModel tm = (MTableModel)t.getModel();
      JScrollPane sp = new JScrollPane(t);

      sp.setBorder(new BevelBorder(BevelBorder.RAISED));

      // Get start-of-run time stamp
      String timeStr = DateFormat.getDateTimeInstance().format(new Date());

      // Populate content of table using Queues passed in to here
      for (int i = 0; i < qv.size(); i++)
      {
         QZQueue q = (QZQueue)qv.elementAt(i);
         // Resetting the counters means monPutCount and monGetCount total only the changes seen by
         // this monitor session.
         q.monGetCount = 0;
         q.monPutCount = 0;

         // A queue whose attributes cannot be read gets no row and is left out of qList, which
         // keeps the two aligned.
         if (q.updateMsgAttributes(false) == true)
         {
            // Trough and peak both start at the current depth, stamped with the start time. For
            // example, a depth of 5 gives a trough of 5 and a peak of 5. The connection peaks
            // start at 0, so any open count above 0 is recorded as a peak on the first refresh.
            tm.insertRow(tm.getRowCount(), new Object[] { "<html><b>" + q.name + "</b></font><font size=2> " + "(" + q.qm.name + ")" + "</font></html>",
                                                          new Integer(q.msgCount), "= Static", new Integer(0), new Integer(0), new Integer(q.msgCount), timeStr, new Integer(q.msgCount), timeStr,
                                                          new Integer(q.openInputCount), new Integer(q.openOutputCount) });
            qList.add(q);
         }
      }


      // Info panel content
      fixedMsg = "<html>[Started: <font color=blue><b>" + timeStr + "</b></font>] - [Refresh interval: <font color=blue><b>" + qzConfig.qMonRefreshInterval + "</b></font> (seconds)] - ";
      infoMsg = fixedMsg + "Last refresh: <font color=blue><b>" + timeStr + "</b></font></html>";
      JPanel p = new JPanel(new BorderLayout());
      JPanel info = new JPanel(new GridLayout(1, 1));
      // A disabled button is used here only to display the status text.
      infoLabel = new JButton(infoMsg);
      infoLabel.setFont(QZConfig.normalFontT);
      infoLabel.setEnabled(false);
      info.add(infoLabel);

      // Bottom panel of buttons
      JPanel bot = new JPanel(new GridLayout(1, 2));
      refresh = new JButton("Refresh");
      close = new JButton("Close");
      refresh.addActionListener(this);
      close.addActionListener(this);
      clearQueues = new JCheckBox("Clear Queues after refresh");
      clearQueues.addActionListener(this);
      // In browse-only mode the checkbox cannot be ticked, so clearQ cannot become true through
      // the UI.
      if (qzConfig.browseOnly) clearQueues.setEnabled(false);
      bot.add(refresh);
      bot.add(close);
      bot.add(clearQueues);
      if (qzConfig.browseOnly) clearQueues.setEnabled(false);

      sp.setPreferredSize(new Dimension(1150, 100));

      // Panel assembly
      p.add(info, BorderLayout.NORTH);
      p.add(sp,   BorderLayout.CENTER);
      p.add(bot,  BorderLayout.SOUTH);

      // Start monitor thread
      mt = new MonitorThread();
      // Runs until closeNow is seen, an interrupt arrives, or an exception ends run.
      mt.start();

      // Populate main dialogue
      getContentPane().add(p);
      setTitle("Queue Monitor");
      pack();
      setLocationRelativeTo(frame);
      setResizable(true);
      setVisible(true);
   }



   /**
    * Only sets or clears flags and disposes the dialog; all queue work happens on the monitor
    * thread.
    */
   public void actionPerformed(ActionEvent e)
   {
      if (refresh == e.getSource())
      {
         // The wait loop sees this within about one second and refreshes straight away.
         refreshNow = true;
      }
      else if (close == e.getSource())
      {
         // The interrupt wakes the thread from sleep, and the resulting InterruptedException ends
         // run. closeNow covers the case where the thread is not sleeping at that moment.
         mt.interrupt();
         closeNow = true;
         dispose();
      }
      else if (clearQueues == e.getSource())
      {
         if (clearQueues.isSelected())
         {
            // The second option is both the default and the one treated as a refusal.
            int n = JOptionPane.showOptionDialog(this,
                                             "Are you sure you want to set Queue clearing?!",
                                             "Confirm clearing Queues",
                                             JOptionPane.YES_NO_OPTION,
                                             JOptionPane.QUESTION_MESSAGE,
                                             QZMain.questionIcon,
                                             QZConfig.qOptions,
                                             QZConfig.qOptions[1]);

            // A value of 1 unticks the box. Any other returned value turns clearing on.
            if (n == 1)
            {

               clearQueues.setSelected(false);
               clearQ = false;
            }
            else
            {
               clearQ = true;
            }
         }
         else
         {
            // Unticking stops clearing from the next pass onward; a drain pass that has already
            // started still finishes.
            clearQ = false;
         }
      }
   }



   public void windowClosed(WindowEvent e)
   {
      mt.interrupt();
      closeNow = true;
   }


   public void windowActivated(WindowEvent e) {}
   public void windowIconified(WindowEvent e) {}
   public void windowDeactivated(WindowEvent e) {}
   public void windowOpened(WindowEvent e) {}
   public void windowDeiconified(WindowEvent e) {}
   /**
    * Both close events set the same flags as the Close button, so the thread stops however the
    * window is closed.
    */
   public void windowClosing(WindowEvent e)
   {
      mt.interrupt();
      closeNow = true;
   }


   /*************************************************************************************************/
   /****   MonitorThread : Timed thread to refresh the monitor                                   ****/
   /*************************************************************************************************/
   class MonitorThread extends Thread
   {
      String className = "MonitorThread";

      /**
       * Each cycle has three phases: wait, refresh every row from its queue, then optionally drain
       * every queue. InterruptedException ends the loop quietly, while any other exception ends it
       * with an error shown in the info label.
       */
      public void run()
      {
         String methodName = "run";
         // Rows are read and written through the model, by model index: the user may sort the
         // view at any time on the Swing thread, which moves view indexes but not model ones.
         MTableModel tm = (MTableModel)t.getModel();

         try
         {
            refreshLoop:
            while (true)
            {
               // With an interval of 10, this loop sleeps up to ten times for one second each. A
               // Refresh click breaks out early and resets the flag so the click causes only one
               // refresh.
               for (int i = 0; i < qzConfig.qMonRefreshInterval; i++)
               {
                  if (refreshNow == true)
                  {
                     refreshNow = false;
                     break;
                  }

                  // interrupted() clears the thread's interrupt status, so its result is kept in
                  // closeNow.
                  if (interrupted() == true) closeNow = true;

                  if (closeNow == true) break;

                  Thread.sleep(1000);
               }

               // Checked again because the wait loop can also end by running out its count.
               if (interrupted() == true) closeNow = true;

               if (closeNow == true) break refreshLoop;

               // Say that we're refreshing
               infoMsg = fixedMsg + "<font color=red>Refreshing ...</font></html>";
               infoLabel.setText(infoMsg);

               // Get refresh time stamp
               String timeStr = DateFormat.getDateTimeInstance().format(new Date());

               // Refresh the content of each row
               for (int tr = 0; tr < tm.getRowCount(); tr++)
               {
                  // The previous depth, trough, peak and connection peaks are read before any cell
                  // in the row is overwritten.
                  int   qd = ((Integer)tm.getValueAt(tr, 1)).intValue();
                  int   low = ((Integer)tm.getValueAt(tr, 5)).intValue();
                  int   high = ((Integer)tm.getValueAt(tr, 7)).intValue();
                  int   iHigh = ((Integer)tm.getValueAt(tr, 3)).intValue();
                  int   oHigh = ((Integer)tm.getValueAt(tr, 4)).intValue();

                  // qList's order matches the model rows.
                  QZQueue q = (QZQueue)qList.elementAt(tr);
                  if (q.updateMsgAttributes(false) == false)
                  {
                     // On failure only the activity cell changes, so the row keeps its last known
                     // numbers.
                     tm.setValueAt("! Queue Manager connection lost!", tr, 2);
                  }
                  else
                  {
                     int   diff = 0;

                     // The comparison uses <=, so reaching the same trough again moves its
                     // timestamp to this refresh. For example, a trough of 3 and a current depth
                     // of 3 gives a new trough time.
                     if (q.msgCount <= low)
                     {
                        low = q.msgCount;
                        tm.setValueAt(timeStr, tr, 6);   // Set time for low mark
                     }

                     if (q.msgCount >= high)
                     {
                        high = q.msgCount;
                        tm.setValueAt(timeStr, tr, 8);   // Set time for high mark
                     }

                     tm.setValueAt(new Integer(q.msgCount), tr, 1);
                     tm.setValueAt(new Integer(low), tr, 5);
                     tm.setValueAt(new Integer(high), tr, 7);
                     tm.setValueAt(new Integer(q.openInputCount), tr, 9);
                     tm.setValueAt(new Integer(q.openOutputCount), tr, 10);
                     // The change is the net difference from the previous depth. For example,
                     // going from 4 to 9 shows "+ Climbing  (5)" and adds 5 to monPutCount. Puts
                     // and gets that cancel out between two samples are not counted.
                     if (q.msgCount > qd)
                     {
                        diff = q.msgCount - qd;
                        q.monPutCount += diff;
                        tm.setValueAt("+ Climbing  (" + diff + ")", tr, 2);
                     }
                     else if (q.msgCount < qd)
                     {
                        diff = qd - q.msgCount;
                        q.monGetCount += diff;
                        tm.setValueAt("- Dropping  (" + diff + ")", tr, 2);
                     }
                     else
                     {
                        tm.setValueAt("= Static", tr, 2);
                     }

                     // Keep the peak connection counts
                     if (q.openInputCount > iHigh)
                     {
                        tm.setValueAt(new Integer(q.openInputCount), tr, 3);
                     }

                     if (q.openOutputCount > oHigh)
                     {
                        tm.setValueAt(new Integer(q.openOutputCount), tr, 4);
                     }
                  }
               }


               // If Queue clearing has been selected (disabled if browse options in force)
               if (clearQ == true)
               {
                  // Now get all the messages and discard them
                  for (int tr = 0; tr < tm.getRowCount(); tr++)
                  {
                     String s = "";
                     QZQueue q = (QZQueue)qList.elementAt(tr);
                     // MQEnvironment fields are static and shared by the whole process, so they
                     // are set again for each queue before its connection is created.
                     MQEnvironment.hostname = q.qm.host;
                     MQEnvironment.port = new Integer(q.qm.port);
                     MQEnvironment.channel = q.qm.channel;
                     MQEnvironment.userID = q.qm.userID;
                     MQEnvironment.password = q.qm.password;
                     MQEnvironment.disableTracing();

                     // Setting MQException.log to null turns off the library's own logging of MQ
                     // exceptions.
                     MQException.log = null;
                     // Each queue gets its own connection, which is disconnected in the finally
                     // block below. If this constructor fails, the exception leaves run and stops
                     // the monitor.
                     MQQueueManager tmpQm = new MQQueueManager(q.qm.name);
                     // The queue is opened for shared input so that gets remove messages even
                     // while other applications have it open.
                     int openOptionsIPQ = CMQC.MQOO_INPUT_SHARED | CMQC.MQOO_FAIL_IF_QUIESCING;
                     MQQueue rq = null;
                     try
                     {
                        rq = tmpQm.accessQueue(q.name, openOptionsIPQ);
                     }
                     catch (MQException e)
                     {
                        // Reconnect on connection broken (2009), Queue Manager not available (2059) or stopping (2162)
                        if (qzConfig.alwaysReconnect &&
                            (e.reasonCode == CMQC.MQRC_CONNECTION_BROKEN ||
                             e.reasonCode == CMQC.MQRC_Q_MGR_NOT_AVAILABLE ||
                             e.reasonCode == CMQC.MQRC_Q_MGR_STOPPING ||
                             tmpQm == null ||
                             tmpQm.isConnected() == false))
                        {
                           // The connection being replaced is released first.
                           try { tmpQm.disconnect(); } catch (Exception de) {}
                           tmpQm = new MQQueueManager(q.qm.name);
                           if (tmpQm != null)
                           {
                              rq = tmpQm.accessQueue(q.name, openOptionsIPQ);
                           }
                           else
                           {
                              throw e;
                           }
                        }
                        else
                        {
                           // For any other failure the connection is released, then the exception
                           // is rethrown, which ends the monitor thread.
                           try { tmpQm.disconnect(); } catch (Exception de) {}
                           throw e;
                        }
                     }

                     MQGetMessageOptions gmo = new MQGetMessageOptions();
                     // Without syncpoint, each get removes its message at once. Without a wait
                     // option, a get on an empty queue fails immediately with reason 2033.
                     gmo.options = CMQC.MQGMO_NO_SYNCPOINT | CMQC.MQGMO_FAIL_IF_QUIESCING;
                     try
                     {
                        // This loop ends only through an exception, normally the no-message reason
                        // when the queue is empty.
                        while (true)
                        {
                           // A fresh message object is used for every get.
                           MQMessage mqMsg = new MQMessage();
                           rq.get(mqMsg, gmo);
                        }
                     }
                     catch (MQException me)
                     {
                        // 2033: no more messages available
                        if (me.reasonCode != CMQC.MQRC_NO_MSG_AVAILABLE)
                        {
                           // Other errors are kept in s and logged after cleanup, and the loop
                           // goes on to the next queue.
                           s = me.getMessage();
                        }
                     }
                     catch (Throwable t)
                     {
                        s = t.getMessage();
                     }
                     finally
                     {
                        try
                        {
                           // Errors during close and disconnect are ignored so that both steps are
                           // always attempted.
                           rq.close();
                        }
                        catch (Exception e) {}
                        try
                        {
                           tmpQm.disconnect();
                        }
                        catch (Exception e) {}
                     }

                     if (!s.equals(""))
                     {
                        qzMsg.log("messageDeleteError", s + "", "(n/a)", qzConfig.log);
                     }
                  }
               }

               infoMsg = fixedMsg + "Last refresh: <font color=blue><b>" + timeStr + "</font></html>";
               infoLabel.setText(infoMsg);
            }
         }
         catch (InterruptedException ie)
         {
            // Don't need to do anything here - interruption detected and dealt with by normal flow
         }
         catch (Exception e)
         {
            // Shown when the thread ends on an exception; after this no more refreshes happen.
            infoMsg = fixedMsg + "<font color=red><b>Monitor thread broken!";
            infoLabel.setText(infoMsg);
            qzMsg.debug(qzConfig.debug, className + "." + methodName + ": Caught exception: " + e.getMessage(), e);
         }
      }
   }


   /*************************************************************************************************/
   /****   MTableModel : Override table model to provide types and non-editable cells ****/
   /*************************************************************************************************/
   class MTableModel extends DefaultTableModel
   {
      private static final long serialVersionUID = 1L;

      public MTableModel()
      {
         super();
         addColumn("Queue");
         addColumn("Messages");
         addColumn("Activity");
         addColumn("In Conn Peak");
         addColumn("Out Conn Peak");
         addColumn("Trough");
         addColumn("Trough Time");
         addColumn("Peak");
         addColumn("Peak Time");
         addColumn("Input Connections");
         addColumn("Output Connections");
      }

      /**
       * The class of the value in row 0 decides the column class, so Integer columns sort
       * numerically under the row sorter. With no rows, the superclass's default class is used.
       */
      public Class getColumnClass(int c)
      {
         if (getRowCount() > 0)
         {
            return getValueAt(0, c).getClass();
         }
         return super.getColumnClass(c);
      }

      /**
       * All cells are read-only; the monitor thread alone writes to the model.
       */
      public boolean isCellEditable(int row, int col)
      {
         return false;
      }

      /**
       * Rows are removed from last to first so that the remaining indexes do not shift during the
       * loop.
       */
      public void removeAllRows()
      {
         if (getRowCount() > 0)
         {
            for (int i = getRowCount() - 1; i >= 0; i--)
            {
               removeRow(i);
            }
         }
      }
   }


   // Renders long strings with ellipsis '...'
   public class NonWrappedCellRenderer extends DefaultTableCellRenderer
   {
      private static final long serialVersionUID = 1L;

      /**
       * The available width is the column width minus intercell spacing and border insets. If the
       * text is wider than that, characters are added one at a time to the width of "...", and the
       * text is cut at the first character that would overflow. HTML tags are skipped and count as
       * zero width.
       */
      public Component getTableCellRendererComponent(JTable table, Object value,
                                                     boolean isSelected, boolean hasFocus,
                                                     int row, int column)
    {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The renderer component is reused for every cell, so any tooltip from an earlier cell is
        // cleared first.
        setToolTipText(null);

        // Figure out the cell  size
        int availableWidth = table.getColumnModel().getColumn(column).getWidth();
        availableWidth -= table.getIntercellSpacing().getWidth();
        Insets borderInsets = getBorder().getBorderInsets(this);
        availableWidth -= (borderInsets.left + borderInsets.right);

        // Calculate how big the text is
        String cellText = getText().trim();
        FontMetrics fm = getFontMetrics(getFont());
        if (fm.stringWidth(cellText) > availableWidth)
        {
            // Calculate how much of the text would fit with ellipsis on the end.
            String ellipsis = "...";
            int textWidth = fm.stringWidth(ellipsis);
            // For example, for "<html><b>Q1", nextTextPos(0) returns 9, the index of 'Q'.
            int pos = nextTextPos(0);  // Skip any leading html tags
            boolean done = false;

            while (pos < cellText.length() && !done)
            {
                textWidth += fm.charWidth(cellText.charAt(pos));

                if (textWidth > availableWidth)
                {
                    done = true;
                }
                else
                {
                    pos = nextTextPos(pos + 1);
                }
            }

            // Display the text that fits, followed by ellipsis if it didn't all fit.
            String newText = cellText.substring(0, pos);
            if (done)
            {
                newText += ellipsis;

                // Set the tool tip, since the text has been truncated
                setToolTipText(getText());
            }
            setText(newText);
        }

        return this;
    }

    // Calculate the next position in the text to consider.  Skips html tags, for which
    // zero width will be added.
    private int nextTextPos(int pos)
    {
        int next = pos;
        // Each '<' jumps past the next '>', and repeats while another tag follows at once.
        while (next < getText().length() && getText().charAt(next) == '<')
        {
            // Skip to '>'
            next = getText().indexOf('>', next) + 1;
        }
        return next;
    }
 }

   // Font renderer for Activity column (and Timestamp columns)
   public class FontCellRenderer extends DefaultTableCellRenderer
   {
      private static final long serialVersionUID = 1L;

      /**
       * A new label is built on every call, so no font or colour carries over between cells.
       * Column 2 values are cast to String and coloured by prefix: blue for static, red for
       * climbing or connection lost, gray for dropping.
       */
      public Component getTableCellRendererComponent(JTable table, Object value,
                                                     boolean isSelected, boolean hasFocus,
                                                     int row, int column)
      {
         JLabel l = new JLabel();

         if (column == 2)   // Activity column
         {
            l.setFont(QZConfig.smallBoldFontT);
            if (((String)value).startsWith("= Static")) l.setForeground(Color.BLUE);
            if (((String)value).startsWith("+ Climbing")) l.setForeground(Color.RED);
            if (((String)value).startsWith("- Dropping")) l.setForeground(Color.GRAY);
            if (((String)value).startsWith("!")) l.setForeground(Color.RED);   // Connection lost
         }

         // The trough and peak timestamps are drawn in a smaller gray font.
         if (column == 6 || column == 8)   // Trough and Peak time stamps
         {
            l.setFont(QZConfig.smallFontT);
            l.setForeground(Color.GRAY);
         }

         l.setText("" + value);
         return l;
      }
   }


}
