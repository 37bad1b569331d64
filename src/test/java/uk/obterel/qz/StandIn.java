package uk.obterel.qz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.constants.CMQC;
import com.ibm.mq.headers.MQDLH;
import com.ibm.mq.headers.MQMD1;
import com.ibm.mq.headers.MQXQH;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.Vector;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;

/**
 * Test base: the program's objects built as QZMain builds them, on the IBM MQ stand-in
 * (stubs/java) with the example settings file: QM1 at localhost(1414), QM2 at localhost(1415).
 * The stand-in's state lives as long as the JVM, so each test works on queues no other test uses.
 */
abstract class StandIn {

	/** Open options as the program uses them: output with all context, input shared. */
	static final int OUTPUT = 10256;
	static final int INPUT = 8194;

	static QZConfig qzConfig;
	static QZMsg qzMsg;
	static QZXml qzXml;
	static QZUtil qzUtil;

	@BeforeAll
	static void startAsTheProgramDoes() {
		System.setProperty("qz.standin.config", "stubs/queuemanagers.properties");
		qzConfig = new QZConfig();
		qzMsg = new QZMsg(qzConfig);
		qzXml = new QZXml(qzConfig, qzMsg);
		qzUtil = new QZUtil(qzConfig, qzMsg, qzXml);
		qzConfig.msgNewMsgId = false;
	}

	/** A queue manager added as in the add dialog, connected and with its queues read, as the connect dialog does. */
	static QZQueueManager connect(String name, String port) {
		QZQueueManager qm = new QZQueueManager(qzMsg, qzConfig, qzXml, name, "localhost", port, "SYSTEM.DEF.SVRCONN");
		assertTrue(qm.connect(null), qm.errorMsg);
		assertTrue(qm.getQueues(null), qm.errorMsg);
		return qm;
	}

	static QZQueue queue(QZQueueManager qm, String name, String type) {
		for (Object folder : qm.folders.values()) {
			QZQueue q = (QZQueue) ((QZFolder) folder).queues.get(name + "%" + type);
			if (q != null)
				return q;
		}
		return null;
	}

	/** Writes a message through QZQueue.writeMessage on a handle opened as the program opens one to write. */
	static MQMessage write(QZQueueManager qm, QZQueue q, String body, byte[] msgId) throws Exception {
		MQMessage m = new MQMessage();
		m.writeString(body);
		MQQueue wq = qm.qm.accessQueue(q.name, OUTPUT);
		String result = q.writeMessage(wq, null, m, msgId);
		wq.close();
		assertEquals("", result);
		return m;
	}

	/** Writes m, or the copied message as paste writes it, as write does; returns writeMessage's result. */
	static String put(QZQueueManager qm, QZQueue q, QZMessage copied, MQMessage m) throws Exception {
		MQQueue wq = qm.qm.accessQueue(q.name, OUTPUT);
		String result = q.writeMessage(wq, copied, m, null);
		wq.close();
		return result;
	}

	/** A dead-letter message (original encoding 546, not the header's own 273) whose header is followed by a transmission header for APP.REQUEST. */
	static MQMessage deadLetterInTransit(String body) throws Exception {
		MQMessage m = new MQMessage();
		m.format = CMQC.MQFMT_DEAD_LETTER_HEADER;
		MQDLH dlh = new MQDLH();
		dlh.setReason(CMQC.MQRC_UNKNOWN_OBJECT_NAME);
		dlh.setDestQName("GONE.QUEUE");
		dlh.setFormat(CMQC.MQFMT_XMIT_Q_HEADER);
		dlh.setEncoding(546);
		dlh.write(m);
		MQMD1 md = new MQMD1();
		md.setFormat(CMQC.MQFMT_STRING);
		MQXQH xqh = new MQXQH();
		xqh.setRemoteQName("APP.REQUEST");
		xqh.setMsgDesc(md);
		xqh.write(m);
		m.writeString(body);
		return m;
	}

	/** A new local queue, made as the create-queue dialog makes one, with the queue list read again. */
	static QZQueue newQueue(QZQueueManager qm, String name) {
		assertTrue(qm.createQueue(name, "Made by a test"), qm.errorMsg);
		assertTrue(qm.getQueueList(null) && qm.getQueues(null), qm.errorMsg);
		return queue(qm, name, "Local");
	}

	/** A virtual queue (files in "Virtual Queues/<name>" in the working directory), as the create dialog makes one. */
	static QZQueue virtualQueue(QZQueueManager qm, String name) {
		assertTrue(new File("Virtual Queues", name).mkdirs());
		qzConfig.vQueues.put(name, "Virtual%Made by a test");
		assertTrue(qm.getQueues(null), qm.errorMsg);
		return queue(qm, name, "Virtual");
	}

	/** Deletes the virtual queue's files, and the "Virtual Queues" directory when it is left empty. */
	static void deleteVirtualQueue(String name) {
		File dir = new File("Virtual Queues", name);
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
		dir.getParentFile().delete();
	}

	/** The messages of q read as the message refresh reads them (its progress dialog closes itself). */
	static Vector<?> messages(QZQueue q) throws Exception {
		assertTrue(q.getMessages(null, "", "", "", false), q.errorMsg);
		return q.messages;
	}

	/**
	 * The selection state QZMain keeps when the user clicks a queue manager of a group, then queue q
	 * and the message rows given, so QZUtil.getSelectedQM/Q/Msg and the action handlers find them.
	 */
	static void select(QZQueueManager qm, QZQueue q, int... msgRows) {
		QZGroup g = new QZGroup("Tests");
		g.queueManagers.put(qm.name + qm.host, qm);
		qzConfig.groups.put(g.name, g);
		qzConfig.selectedGroup = g.name;
		qzConfig.selectedGroupIndex = 2; // the first group tab after SandPit and Search
		JTable qmTable = new JTable(new Object[][] { { qm.name, qm.host } }, new Object[] { "Name", "Host" });
		qmTable.setRowSelectionInterval(0, 0);
		qzConfig.qmTableRef.put(g.name, qmTable);
		for (Object f : qm.folders.values())
			if (((QZFolder) f).queues.containsValue(q))
				qzConfig.selectedFolder = ((QZFolder) f).name;
		qzConfig.selectedQName = q.name;
		qzConfig.selectedQType = q.qType;
		JTable msgTable = new JTable(q.messages.size(), 1);
		for (int row : msgRows)
			msgTable.addRowSelectionInterval(row, row);
		qzConfig.msgFolderTableRef.put(qzConfig.selectedFolder, msgTable);
	}

	/**
	 * Answers the next file chooser to show as a user does: opens the directory of the files, then
	 * selects them and approves; with no files it cancels. The files must share one directory.
	 */
	static void choose(File... files) {
		Thread answer = new Thread(() -> {
			try {
				JFileChooser c = null;
				for (int tries = 0; c == null && tries < 400; tries++) {
					Thread.sleep(50);
					for (Window w : Window.getWindows())
						c = c == null && w.isShowing() ? find(w, JFileChooser.class, x -> true) : c;
				}
				JFileChooser chooser = c;
				if (files.length == 0) {
					SwingUtilities.invokeLater(chooser::cancelSelection);
					return;
				}
				SwingUtilities.invokeAndWait(() -> chooser.setCurrentDirectory(files[0].getParentFile()));
				Thread.sleep(500); // the chooser lists the directory in the background
				SwingUtilities.invokeAndWait(() -> {
					chooser.setSelectedFiles(files); // and the first as the selected file
					chooser.approveSelection();
				});
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		answer.setDaemon(true);
		answer.start();
	}

	/** Presses the button with that text in the next option dialog to show, as a user does. */
	static void answer(String button) {
		Thread answer = new Thread(() -> {
			try {
				for (int tries = 0; tries < 400; tries++) {
					Thread.sleep(50);
					for (Window w : Window.getWindows()) {
						JButton b = w.isShowing() && find(w, JOptionPane.class, x -> true) != null ? find(w, JButton.class, x -> button.equals(x.getText())) : null;
						if (b != null) {
							SwingUtilities.invokeLater(b::doClick);
							return;
						}
					}
				}
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		answer.setDaemon(true);
		answer.start();
	}

	/** The first component of that type under c that passes the test, or null. */
	static <T> T find(Container c, Class<T> type, Predicate<T> test) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			T found = child instanceof Container ? find((Container) child, type, test) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	static int depth(QZQueue q) {
		assertTrue(q.updateMsgAttributes(false));
		return q.msgCount;
	}

}
