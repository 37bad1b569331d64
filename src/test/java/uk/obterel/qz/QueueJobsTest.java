package uk.obterel.qz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.constants.CMQC;
import com.ibm.mq.headers.MQDLH;
import com.ibm.mq.headers.MQMD1;
import com.ibm.mq.headers.MQXQH;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;
import org.junit.jupiter.api.io.TempDir;

/**
 * Queue, channel and sandpit jobs on the IBM MQ stand-in: the channel row of a queue, paste &
 * track, the sandpit's queue references and import, and message frames played into a virtual queue.
 */
@Timeout(value = 30, threadMode = ThreadMode.SEPARATE_THREAD) // a failing job may leave a modal dialog waiting
class QueueJobsTest extends StandIn {

	/** QM2.TO.QM1 is started by no other test, so it has no status until it is started here. */
	@Test
	void aChannelRefreshedByNameIsInactiveUntilStartedAndUpdatesTheEntryShownForItsQueue() {
		QZQueueManager qm = connect("QM2", "1415");
		Hashtable<?, ?> shown = (Hashtable<?, ?>) qm.channels.get("QM1"); // keyed by transmission queue
		assertTrue(qm.getChannels("QM2.TO.QM1"), qm.errorMsg);
		assertEquals("<html><font color=blue>Inactive", shown.get("status"));
		assertEquals("ok", QZChannel.startChannel("QM2.TO.QM1", qm.host, qm.port, qm.channel));
		assertTrue(qm.getChannels("QM2.TO.QM1"), qm.errorMsg);
		assertSame(shown, qm.channels.get("QM1"));
		assertEquals("<html><font color=blue>Running", shown.get("status"));
	}

	/** Paste & track looks for the message with a get under syncpoint that it backs out. */
	@Test
	void pasteAndTrackFindsThePastedMessageAndLeavesItOnTheQueue() throws Exception {
		QZQueueManager qm = connect("QM1", "1414");
		QZQueue q = newQueue(qm, "QJ.TRACKED");
		MQMessage pasted = write(qm, q, "tracked", null);
		assertTrue(q.findMessage(QZUtil.toHexString(pasted.messageId)));
		assertEquals(1, depth(q), "the get is backed out");
		assertFalse(q.findMessage(QZUtil.toHexString("NOT-THE-PASTED-MESSAGE!!".getBytes())));
	}

	/** connect takes an empty port as 1414; the queue list and the channels must be read there too. */
	@Test
	void aQueueManagerWithAnEmptyPortReadsItsQueuesAndChannelsAt1414() {
		QZQueueManager qm = connect("QM1", "");
		assertTrue(qm.channels.containsKey("QM2"), "QM1.TO.QM2, keyed by its transmission queue");
	}

	/** Paste writes a message with the headers it was read with: here a dead-letter header, then a transmission header. */
	@Test
	void aPastedDeadLetterMessageKeepsTheTransmissionHeaderAfterIt() throws Exception {
		QZQueueManager qm = connect("QM1", "1414");
		newQueue(qm, "QJ.PASTED");
		QZQueue from = newQueue(qm, "QJ.COPIED");
		QZQueue to = queue(qm, "QJ.PASTED", "Local"); // the queue list read again holds new queue objects
		MQMessage m = new MQMessage();
		m.format = CMQC.MQFMT_DEAD_LETTER_HEADER;
		MQDLH dlh = new MQDLH();
		dlh.setFormat(CMQC.MQFMT_XMIT_Q_HEADER);
		dlh.setEncoding(273);
		dlh.write(m);
		MQMD1 md = new MQMD1();
		md.setFormat(CMQC.MQFMT_STRING);
		MQXQH xqh = new MQXQH();
		xqh.setRemoteQName("APP.REQUEST");
		xqh.setMsgDesc(md);
		xqh.write(m);
		m.writeString("in transit");
		MQQueue wq = qm.qm.accessQueue(from.name, OUTPUT);
		assertEquals("", from.writeMessage(wq, null, m, null));
		wq.close();
		QZMessage copied = (QZMessage) messages(from).get(0);
		wq = qm.qm.accessQueue(to.name, OUTPUT);
		assertEquals("", to.writeMessage(wq, copied, null, null));
		wq.close();
		QZMessage pasted = (QZMessage) messages(to).get(0);
		assertEquals(copied.xmit.toString(), pasted.xmit.toString());
		assertEquals("in transit", pasted.bodyStr);
	}

	/** Sandpit entries from the config file or an import hold no queue; reading the queues adds it. */
	@Test
	void readingTheQueuesPutsEachSandpitQueueIntoItsEntry() throws Exception {
		Hashtable<?, ?> entry = new Hashtable<>();
		qzConfig.spItems.put("QJ.SANDPIT%QM1 (localhost)", entry);
		QZQueue q = newQueue(connect("QM1", "1414"), "QJ.SANDPIT");
		assertTrue(q.inSandpit);
		assertSame(q, entry.get("QRef"), "\"Message types\" and \"Queue depth monitor\" read the queue from here");
		qzConfig.spItems.clear();
	}

	/** Virtual queues store a message's bodyStr, so each line played from a file must set it. */
	@Test
	void aFramePlayedLineByLineFromAFileIntoAVirtualQueueKeepsEachLine(@TempDir Path dir) throws Exception {
		try {
			QZQueueManager qm = connect("QM1", "1414");
			QZQueue vq = virtualQueue(qm, "QJ.VIRTUAL");
			select(qm, vq);
			QZMQMDHeader mqmd = new QZMQMDHeader(qzMsg, qzConfig, null);
			mqmd.setDefaultValues();
			Properties frame = new Properties();
			mqmd.addToProperties(frame);
			qzConfig.msgFrames.put("Lines", new Hashtable<>(frame));
			qzConfig.msgFrameDelimiterIndex = 0; // "New line"
			Path lines = Files.write(dir.resolve("lines.txt"), List.of("first line", "second line"));
			QZMessageFrame dialog = new QZMessageFrame(null, false, false, qzConfig, qzMsg, qzUtil);
			choose(lines.toFile());
			find(dialog, JButton.class, b -> b.getIcon() == QZMain.importIcon).doClick();
			dialog.dispose();
			List<String> bodies = new ArrayList<>();
			for (Object m : messages(vq))
				bodies.add(((QZMessage) m).bodyStr);
			Collections.sort(bodies);
			assertEquals(List.of("first line", "second line"), bodies);
		} finally {
			deleteVirtualQueue("QJ.VIRTUAL");
		}
	}
}
