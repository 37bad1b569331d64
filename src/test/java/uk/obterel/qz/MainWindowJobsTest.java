/*
 * Starts the real program once in @BeforeAll, answers its access-key dialog as a browse-only user,
 * and keeps its QZMain content pane. The program's private qzConfig and qzUtil are pulled out by
 * reflection into the inherited statics. Each test can then set configuration, queue dialog
 * answers with answer or choose, run a menu command through act on the event thread, and check the
 * state afterwards. main() reuses the same start-up as the entry point of the child JVM that the
 * last test launches.
 */
package uk.obterel.qz;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.constants.CMQC;
import com.ibm.mq.headers.MQRFH2;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs whose logic sits in the main window's action handler or its worker dialogs and threads, run
 * in the program as started by a user in browse-only mode (BrowseOnlyStart), on the IBM MQ stand-in.
 */
@Timeout(value = 60, threadMode = ThreadMode.SEPARATE_THREAD) // a failing job may leave a modal dialog waiting
class MainWindowJobsTest extends StandIn {

	/**
	 * Null until the program's main window shows; set once by startTheProgram.
	 */
	static QZMain main;

	@BeforeAll
	static void startTheProgram() throws Exception {
		QZMain.main(new String[0]);
		// Each pass answers the access-key dialog if it is showing, then looks for a JFrame whose
		// content pane is QZMain; the loop ends once that window is found.
		while (main == null) {
			BrowseOnlyStart.answerAccessKeyDialog();
			for (Window w : Window.getWindows())
				if (w instanceof JFrame && w.isShowing() && ((JFrame) w).getContentPane() instanceof QZMain)
					main = (QZMain) ((JFrame) w).getContentPane();
		}
		// The inherited statics now point at the instances the window itself uses, so the tests
		// see and change the program's live state.
		qzConfig = field("qzConfig");
		qzUtil = field("qzUtil");
	}

	/** Run in a JVM of its own by the case on groups below: starts the program, prints each queue manager's user id, ends. */
	public static void main(String[] args) throws Exception {
		// The child starts from the test's temp directory, so it loads the config file written
		// there.
		startTheProgram();
		for (Object g : qzConfig.groups.values())
			for (Object qm : ((QZGroup) g).queueManagers.values())
				System.out.println(((QZQueueManager) qm).name + "=" + ((QZQueueManager) qm).userID);
		// The program's windows keep the AWT threads, and so the JVM, alive; exit ends the child.
		System.exit(0);
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(String name) throws Exception {
		// getDeclaredField finds only fields declared in QZMain itself; setAccessible opens
		// private ones.
		Field f = QZMain.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(main);
	}

	/** Runs a menu action as a click on its item does. */
	private static void act(String command) throws Exception {
		// invokeAndWait runs the handler on the event thread and returns only when it has
		// finished, so the assertions after act see its result.
		SwingUtilities.invokeAndWait(() -> main.actionPerformed(new ActionEvent(main, ActionEvent.ACTION_PERFORMED, command)));
	}

	/** Two messages with an RFH2 and a message property on a queue of their own, read and selected. */
	private static QZQueue twoMessages(QZQueueManager qm, String queue) throws Exception {
		// Each message has format RFH2, a message property, an RFH2 whose usr folder holds n=0 or
		// n=1, and a body "body 0" or "body 1".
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
			// An empty string means the put succeeded.
			assertEquals("", q.writeMessage(wq, null, m, null));
		}
		wq.close();
		messages(q);
		// Both rows are selected, so the action applies to two messages.
		select(qm, q, 0, 1);
		return q;
	}

	@Test
	void removingHeadersFromTheCachedCopiesOnlyRemovesThemFromEverySelectedMessage() throws Exception {
		QZQueue q = twoMessages(connect("QM1", "1414"), "MW.HEADERS");
		qzConfig.updateMsgOnQueue = true;
		qzConfig.msgPromptForQUpdate = true;
		// With the prompt on, "No" picks the cached copies over the messages on the queue.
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
		// The sandpit is reduced to one known row, so any row a cancelled import added or removed
		// changes the count of 1.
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
		// The main window's tab pane where the group "QM Basecamp" sits at index 2.
		JTabbedPane groups = find(SwingUtilities.getWindowAncestor(main), JTabbedPane.class, t -> t.indexOfTab("QM Basecamp") == 2);
		SwingUtilities.invokeAndWait(() -> groups.setSelectedIndex(2)); // a group tab is open
		QZQueueManager qm = connect("QM1", "1414");
		select(qm, queue(qm, "QM2", "Local")); // the transmission queue of channel QM1.TO.QM2
		// The static the handler reads to find the queue manager table in use.
		QZMain.lastSelectedQMTable = (JTable) qzConfig.qmTableRef.get(qzConfig.selectedGroup);
		// Emptied first, so the single row can only come from the refresh.
		qzConfig.cTableModelRef.removeAllRows();
		act("_qz_:queue_refresh_channels");
		assertEquals(1, qzConfig.cTableModelRef.getRowCount());
		assertEquals("QM1.TO.QM2", qzConfig.cTableModelRef.getValueAt(0, 0));
		assertEquals(((Hashtable<?, ?>) qm.channels.get("QM2")).get("status"), qzConfig.cTableModelRef.getValueAt(0, 2));
	}

	@Test
	void theHexViewShowsEveryByteOfANonAsciiBody() throws Exception {
		QZQueueManager qm = connect("QM1", "1414");
		QZQueue q = newQueue(qm, "MW.HEX");
		MQMessage m = new MQMessage();
		// 1208 is the UTF-8 CCSID, so é and è are two bytes each.
		m.characterSet = 1208;
		m.write("Caf\u00e9 cr\u00e8me 8001".getBytes("UTF-8"));
		assertEquals("", put(qm, q, null, m));
		messages(q);
		select(qm, q, 0);
		act("_qz_:message_show_as_hex");
		String hex = ((JTextArea) field("taDataHex")).getText();
		act("_qz_:message_show_as_hex"); // back to ASCII
		// The first two groups are 8 bytes each: "Caf" 436166, é c3a9, space 20, "cr" 6372; then è
		// c3a8, "me " 6d6520, "800" 383030; "1" (31) starts a third group.
		assertTrue(hex.startsWith("00000000 436166c3a9206372-c3a86d6520383030-31"), hex);
	}

	@Test
	void deletingAllTemplatesWhileOneIsShownAsksAndDeletesThem() throws Exception {
		twoMessages(connect("QM1", "1414"), "MW.TEMPLATES");
		for (String t : new String[] { "T1", "T2" })
			qzConfig.msgTemplates.put(t, new Vector<>(List.of("4%Name")));
		// A template is shown first, so the delete must also clear selectedMsgTemplate back to "".
		act("_qz_:message_apply_templateT1");
		answer("Yes");
		act("_qz_:message_delete_all_templates");
		assertTrue(qzConfig.msgTemplates.isEmpty());
		assertEquals("", qzConfig.selectedMsgTemplate);
	}

	/** The queue is emptied and deleted by another application after its messages were read. */
	@Test
	void deletingMessagesOfAQueueThatIsGoneLogsWhyTheDeleteFailed() throws Exception {
		QZQueueManager qm = connect("QM1", "1414");
		QZQueue q = newQueue(qm, "MW.GONE");
		write(qm, q, "gone", null);
		messages(q);
		select(qm, q, 0);
		MQQueue rq = qm.qm.accessQueue(q.name, INPUT);
		// The message is got first so that the queue, now empty, can be deleted.
		rq.get(new MQMessage(), new MQGetMessageOptions());
		rq.close();
		assertTrue(qm.deleteQueue(q.name), qm.errorMsg);
		// No confirmation dialog, so the delete runs straight away.
		qzConfig.msgPromptForDelete = false;
		act("_qz_:message_delete");
		// MQ reason 2085 is returned for an object name that is not known.
		assertTrue(QZMain.logScreenMsg.endsWith("Reason '2085'."), QZMain.logScreenMsg);
	}

	@Test
	void aMoveStoppedAsItStartsLeavesNoMessageOnBothQueues() throws Exception {
		QZQueueManager qm = connect("QM1", "1414");
		QZQueue from = newQueue(qm, "MW.MOVED.FROM");
		for (String body : new String[] { "one", "two" })
			write(qm, from, body, null);
		qzConfig.copiedMessages.clear();
		qzConfig.copiedMessages.addAll(messages(from));
		QZQueue to = newQueue(qm, "MW.MOVED.TO");
		select(qm, to);
		QZMain.PasteMsgsDialog move = main.new PasteMsgsDialog(null, false, 2, to, false, "_qz_:queue_message_move");
		// Cancelled at once; the loop waits for the worker's running flag to drop before checking
		// the queues.
		move.cancel.doClick();
		while (move.running)
			Thread.sleep(50);
		move.dispose();
		// A total of 2 means no message was lost and none was duplicated by the stopped move.
		assertEquals(2, depth(from) + depth(to));
	}

	@Test
	void aRedirectWhoseTargetRefusesTheMessageLeavesItOnTheSource() throws Exception {
		QZQueueManager qm = connect("QM1", "1414");
		QZQueue from = newQueue(qm, "MW.REDIRECTED");
		QZQueue to = newQueue(qm, "MW.PUT.INHIBITED");
		// The target refuses every put.
		assertTrue(to.setWriteInhibit(true));
		write(qm, from, "redirected", null);
		Thread redirect = main.new RedirectThread(qm.id + "%" + from.name, qm.id + "%" + to.name, qm, qm);
		redirect.start();
		// Waits at most ten seconds for the thread to end.
		redirect.join(10000);
		assertEquals(1, depth(from));
	}

	@Test
	void updatingMessagePropertiesKeepsThemOnABadNumberAndShowsAnAmpersandBackAsXml() throws Exception {
		QZQueueManager qm = connect("QM1", "1414");
		QZQueue q = newQueue(qm, "MW.PROPERTIES");
		MQMessage m = new MQMessage();
		m.setIntProperty("count", 5);
		m.setStringProperty("note", "black & blue");
		m.setBytesProperty("token", new byte[] { 1, 2, 3 });
		m.writeString("body");
		assertEquals("", put(qm, q, null, m));
		messages(q);
		select(qm, q, 0);
		qzConfig.updateMsgOnQueue = false; // the cached copy only
		String shown = qzUtil.getSelectedMsg().mqmd.mpXmlStr; // the properties as read from the queue and shown
		// "five" is not a number, so the update must keep count at 5.
		QZMain.epMP.setText(shown.replace(">5<", ">five<"));
		act("_qz_:message_update_mp");
		assertEquals(5, qzUtil.getSelectedMsg().mqmd.mpValues.get("count"));
		QZMain.epMP.setText(shown.replace(">5<", ">6<"));
		act("_qz_:message_update_mp");
		// Edits the text shown after an update, so "black & blue" must survive being written back
		// and shown again as XML.
		QZMain.epMP.setText(QZMain.epMP.getText().replace(">6<", ">7<")); // the properties as shown after the update, edited again
		act("_qz_:message_update_mp");
		assertEquals(7, qzUtil.getSelectedMsg().mqmd.mpValues.get("count"));
		assertEquals("black & blue", qzUtil.getSelectedMsg().mqmd.mpValues.get("note"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) qzUtil.getSelectedMsg().mqmd.mpValues.get("token"));
	}

	@Test
	void aTemplateImportedAsTheLastBelowTheLimitKeepsAllItsFieldsAndItsId() throws Exception {
		qzConfig.msgTemplates.clear();
		qzConfig.msgTemplateIds.clear();
		// Fills to one below maxMsgTemplate, so the import is the last one allowed.
		for (int i = 1; i < qzConfig.maxMsgTemplate; i++)
			qzConfig.msgTemplates.put("T" + i, new Vector<>(List.of("4%Name")));
		Path t = Files.createTempFile("INVOICE_Message_Template", ".qz"); // its id is read after its first field
		// Three fields, then the id line, which comes after the first field it names.
		Files.writeString(t, "MessageTemplate_0=INVOICE%4%Code%0\nMessageTemplate_1=INVOICE%10%Name%1\nMessageTemplate_2=INVOICE%6%Amount%2\nMessageTemplateId_INVOICE=Code%0\n");
		choose(t.toFile());
		act("_qz_:message_import_template");
		t.toFile().delete();
		assertEquals(List.of("4%Code", "10%Name", "6%Amount"), qzConfig.msgTemplates.get("INVOICE"));
		assertEquals("Code%0", qzConfig.msgTemplateIds.get("INVOICE"));
	}

	@Test
	void aSandpitImportedWhileConnectedHasItsQueues() throws Exception {
		QZQueueManager qm = connect("QM1", "1414");
		select(qm, queue(qm, "APP.REPLY", "Local"));
		Path sp = Files.createTempFile("SP1", ".qz");
		// Each entry is a queue name and "QM1 (localhost)" separated by %.
		Files.writeString(sp, "SandPit_1=APP.REQUEST%QM1 (localhost)\nSandPit_2=APP.REPLY%QM1 (localhost)\n");
		qzConfig.spItems.clear();
		choose(sp.toFile());
		act("_qz_:sandpit_import");
		sp.toFile().delete();
		for (String name : new String[] { "APP.REQUEST", "APP.REPLY" })
			assertEquals(queue(qm, name, "Local"), ((Hashtable<?, ?>) qzConfig.spItems.get(name + "%QM1 (localhost)")).get("QRef"));
	}

	@Test
	void afterATemplateFailsToApplyTheMqmdOfAMessageOfAnApplicationTypeIsShown() throws Exception {
		QZQueueManager qm = connect("QM1", "1414");
		QZQueue q = newQueue(qm, "MW.MQMD");
		MQMessage m = new MQMessage();
		m.messageType = CMQC.MQMT_APPL_FIRST; // a type of the application's own, with no label
		m.writeString("body");
		assertEquals("", put(qm, q, null, m));
		messages(q);
		select(qm, q, 0);
		// "four" is not a number, so applying the template fails.
		qzConfig.msgTemplates.put("T3", new Vector<>(List.of("four%Name"))); // a length that is not a number, as a file may hold
		act("_qz_:message_apply_templateT3");
		qzConfig.msgTemplates.remove("T3");
		// Runnable cannot throw checked exceptions, so a failure is wrapped in an unchecked one.
		SwingUtilities.invokeAndWait(() -> {
			try {
				main.refreshMQMDPanel(false);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals("  0  (none)", qzConfig.mqmdText[List.of(QZMQMDHeader.fieldRefs).indexOf("Report")].getText());
	}

	@Test
	void queueManagersLoadedAfterAnotherGroupKeepTheirOwnUserIds(@TempDir Path dir) throws Exception {
		// Team, which holds only QM2, loads between the two QM Basecamp queue managers.
		Properties config = new Properties(); // no group order: the groups load in their table's order, Team first
		config.setProperty("QueueManagerGroup_0", "Team");
		config.setProperty("QueueManagerGroup_1", "QM Basecamp");
		config.setProperty("QueueManager_0", "QM Basecamp%QM1%localhost%1414%SYSTEM.DEF.SVRCONN%false%false%alice%pa");
		config.setProperty("QueueManager_1", "Team%QM2%localhost%1415%SYSTEM.DEF.SVRCONN%false%false%bob%pb");
		config.setProperty("QueueManager_2", "QM Basecamp%QM3%localhost%1416%SYSTEM.DEF.SVRCONN%false%false%carol%pc");
		config.store(Files.newOutputStream(dir.resolve("config.qz." + System.getProperty("user.name").toLowerCase())), null);
		// The child runs this class's main with its own preferences root and reads the config from
		// dir.
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Djava.util.prefs.userRoot=" + dir.resolve("prefs"),
				"-cp", System.getProperty("java.class.path"), MainWindowJobsTest.class.getName()).directory(dir.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		// Each queue manager must print its own user id.
		assertTrue(out.contains("QM1=alice") && out.contains("QM2=bob") && out.contains("QM3=carol"), out);
	}
}
