package uk.obterel.qz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.mq.MQMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;
import org.junit.jupiter.api.io.TempDir;

/**
 * Queue, channel and sandpit jobs on the IBM MQ stand-in: the channel row of a queue, paste &
 * track, the sandpit's queue references and import, message frames played from a file and the
 * queue depth monitor.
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
		assertEquals("", put(qm, from, null, deadLetterInTransit("in transit")));
		QZMessage copied = (QZMessage) messages(from).get(0);
		assertEquals("", put(qm, to, copied, null));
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

	/** A message frame of default MQMD values, played "New line" by "New line" from a file. */
	private static void linesFrame() {
		QZMQMDHeader mqmd = new QZMQMDHeader(qzMsg, qzConfig, null);
		mqmd.setDefaultValues();
		Properties frame = new Properties();
		mqmd.addToProperties(frame);
		qzConfig.msgFrames.put("Lines", new Hashtable<>(frame));
		qzConfig.msgFrameDelimiterIndex = 0; // "New line"
	}

	/** Virtual queues store a message's bodyStr, so each line played from a file must set it. */
	@Test
	void aFramePlayedLineByLineFromAFileIntoAVirtualQueueKeepsEachLine(@TempDir Path dir) throws Exception {
		try {
			QZQueueManager qm = connect("QM1", "1414");
			QZQueue vq = virtualQueue(qm, "QJ.VIRTUAL");
			select(qm, vq);
			linesFrame();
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

	/** Played with a delay, the dialog shows each count as it goes, not only the last one at the end. */
	@Test
	void aFramePlayedFromAFileWithADelayShowsItsProgressWhileItPlays(@TempDir Path dir) throws Exception {
		QZQueueManager qm = connect("QM1", "1414");
		select(qm, newQueue(qm, "QJ.DELAYED"));
		linesFrame();
		qzConfig.msgFrameDelay = 300;
		QZMessageFrame dialog = new QZMessageFrame(null, false, false, qzConfig, qzMsg, qzUtil);
		choose(Files.write(dir.resolve("lines.txt"), List.of("1", "2", "3")).toFile());
		SwingUtilities.invokeLater(find(dialog, JButton.class, b -> b.getIcon() == QZMain.importIcon)::doClick);
		JLabel progress = find(dialog, JLabel.class, l -> l.getIcon() == QZMain.pasteIcon);
		String[] shown = { "", "" };
		while (!shown[1].contains(">3<")) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> shown[1] = progress.getText());
			shown[0] = shown[0].contains("Played") ? shown[0] : shown[1];
		}
		dialog.dispose();
		qzConfig.msgFrameDelay = 0;
		assertFalse(shown[0].contains(">3<"), "first count shown: " + shown[0]);
	}

	/** Each monitor dialog refreshes the rows of the queues it was opened for. */
	@Test
	void twoQueueDepthMonitorsOpenAtOnceRefreshTheirOwnRows() throws Exception {
		QZQueueManager qm = connect("QM1", "1414");
		QZQueue a = newQueue(qm, "QJ.MONITORED.A");
		QZQueue b = newQueue(qm, "QJ.MONITORED.B");
		qzConfig.qMonRefreshInterval = 1;
		QZQueueMonitor first = new QZQueueMonitor(null, false, new Vector<>(List.of(a)), qzConfig, qzMsg, qzUtil);
		QZQueueMonitor second = new QZQueueMonitor(null, false, new Vector<>(List.of(b, a)), qzConfig, qzMsg, qzUtil);
		write(qm, a, "one", null);
		TableModel rows = find(first, JTable.class, t -> true).getModel();
		for (int tries = 0; tries < 50 && !rows.getValueAt(0, 1).equals(1); tries++)
			Thread.sleep(100);
		close(first);
		close(second);
		assertEquals(1, rows.getValueAt(0, 1));
	}

	/** The user sorts by queue name just as the refresh writes the first row. */
	@Test
	void aQueueDepthMonitorSortedWhileItRefreshesKeepsEachQueuesCounts() throws Exception {
		QZQueueManager qm = connect("QM1", "1414");
		QZQueue a = newQueue(qm, "QJ.SORTED.A");
		QZQueue b = newQueue(qm, "QJ.SORTED.B");
		qzConfig.qMonRefreshInterval = 1;
		QZQueueMonitor monitor = new QZQueueMonitor(null, false, new Vector<>(List.of(a, b)), qzConfig, qzMsg, qzUtil);
		JTable shown = find(monitor, JTable.class, t -> true);
		SwingUtilities.invokeAndWait(() -> shown.getRowSorter().toggleSortOrder(0)); // ascending
		write(qm, a, "one", null);
		AtomicBoolean sorted = new AtomicBoolean();
		shown.getModel().addTableModelListener(e -> {
			try {
				if (!sorted.getAndSet(true))
					SwingUtilities.invokeAndWait(() -> shown.getRowSorter().toggleSortOrder(0)); // descending
			} catch (Exception x) {
				throw new IllegalStateException(x);
			}
		});
		for (int tries = 0; tries < 50 && !shown.getModel().getValueAt(0, 1).equals(1); tries++)
			Thread.sleep(100);
		close(monitor);
		assertEquals(0, shown.getModel().getValueAt(1, 7), "peak of " + b.name);
	}

	private static void close(QZQueueMonitor monitor) {
		find(monitor, JButton.class, x -> "Close".equals(x.getText())).doClick();
	}
}
