package uk.obterel.qz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.constants.CMQC;
import com.ibm.mq.headers.MQRFH2;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;

/**
 * Jobs whose logic sits in the main window's action handler, run in the program as started by a
 * user in browse-only mode (BrowseOnlyStart), on the IBM MQ stand-in.
 */
@Timeout(value = 60, threadMode = ThreadMode.SEPARATE_THREAD) // a failing job may leave a modal dialog waiting
class MainWindowJobsTest extends StandIn {

	static QZMain main;

	@BeforeAll
	static void startTheProgram() throws Exception {
		QZMain.main(new String[0]);
		while (main == null) {
			BrowseOnlyStart.answerAccessKeyDialog();
			for (Window w : Window.getWindows())
				if (w instanceof JFrame && w.isShowing() && ((JFrame) w).getContentPane() instanceof QZMain)
					main = (QZMain) ((JFrame) w).getContentPane();
		}
		qzConfig = field("qzConfig");
		qzUtil = field("qzUtil");
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(String name) throws Exception {
		Field f = QZMain.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(main);
	}

	/** Runs a menu action as a click on its item does. */
	private static void act(String command) throws Exception {
		SwingUtilities.invokeAndWait(() -> main.actionPerformed(new ActionEvent(main, ActionEvent.ACTION_PERFORMED, command)));
	}

	/** Two messages with an RFH2 and a message property on a queue of their own, read and selected. */
	private static QZQueue twoMessages(QZQueueManager qm, String queue) throws Exception {
		QZQueue q = newQueue(qm, queue);
		MQQueue wq = qm.qm.accessQueue(q.name, OUTPUT);
		for (int i = 0; i < 2; i++) {
			MQMessage m = new MQMessage();
			m.format = CMQC.MQFMT_RF_HEADER_2;
			m.setStringProperty("colour", "blue");
			MQRFH2 rfh2 = new MQRFH2();
			rfh2.setFormat(CMQC.MQFMT_STRING);
			rfh2.setFieldValue("usr", "n", "" + i);
			rfh2.write(m);
			m.writeString("body " + i);
			assertEquals("", q.writeMessage(wq, null, m, null));
		}
		wq.close();
		messages(q);
		select(qm, q, 0, 1);
		return q;
	}

	@Test
	void removingHeadersFromTheCachedCopiesOnlyRemovesThemFromEverySelectedMessage() throws Exception {
		QZQueue q = twoMessages(connect("QM1", "1414"), "MW.HEADERS");
		qzConfig.updateMsgOnQueue = true;
		qzConfig.msgPromptForQUpdate = true;
		answer("No"); // update the cached copies only
		act("_qz_:message_remove_rfh2");
		assertNull(((QZMessage) q.messages.get(0)).rfh2);
		assertNull(((QZMessage) q.messages.get(1)).rfh2);
	}

	@Test
	void copyingBodyMpAndRfh2ToTheClipboardTakesTheMessageProperties() throws Exception {
		QZQueue q = twoMessages(connect("QM1", "1414"), "MW.CLIPBOARD");
		qzConfig.copiedMessages.clear();
		qzConfig.copiedMessages.add(q.messages.get(0));
		qzConfig.clipboardInfo = "Body, MP & RFH2";
		act("_qz_:message_clipboard");
		String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(copied.contains("body 0") && copied.contains("<colour type=\"String\" >blue</colour>"), copied);
	}

	@Test
	void aCancelledSandpitImportLeavesTheSandpitRowsAsTheyWere() throws Exception {
		qzConfig.spItems.clear();
		qzConfig.spTableModelRef.removeAllRows();
		qzConfig.spItems.put("APP.REPLY%QM1 (localhost)", new Hashtable<>());
		qzConfig.spTableModelRef.insertRow(0, new Object[] { qzConfig.spQCellColour + "APP.REPLY", qzConfig.spQmCellColour + "QM1 (localhost)", "", "  0", "" });
		answer("Yes"); // replace the sandpit
		choose(); // then cancel the file chooser
		act("_qz_:sandpit_import");
		assertEquals(1, qzConfig.spTableModelRef.getRowCount());
	}

	@Test
	void refreshingTheChannelsShowsTheChannelOfTheSelectedQueue() throws Exception {
		JTabbedPane groups = find(SwingUtilities.getWindowAncestor(main), JTabbedPane.class, t -> t.indexOfTab("QM Basecamp") == 2);
		SwingUtilities.invokeAndWait(() -> groups.setSelectedIndex(2)); // a group tab is open
		QZQueueManager qm = connect("QM1", "1414");
		select(qm, queue(qm, "QM2", "Local")); // the transmission queue of channel QM1.TO.QM2
		QZMain.lastSelectedQMTable = (JTable) qzConfig.qmTableRef.get(qzConfig.selectedGroup);
		qzConfig.cTableModelRef.removeAllRows();
		act("_qz_:queue_refresh_channels");
		assertEquals(1, qzConfig.cTableModelRef.getRowCount());
		assertEquals("QM1.TO.QM2", qzConfig.cTableModelRef.getValueAt(0, 0));
		assertEquals(((Hashtable<?, ?>) qm.channels.get("QM2")).get("status"), qzConfig.cTableModelRef.getValueAt(0, 2));
	}
}
