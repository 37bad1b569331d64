package uk.obterel.qz;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.mq.MQMessage;
import com.ibm.mq.constants.CMQC;
import com.ibm.mq.headers.MQDLH;
import com.ibm.mq.headers.MQRFH2;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;
import org.junit.jupiter.api.io.TempDir;

/** Message jobs on the IBM MQ stand-in: MQMD update, export, import, copy and the refresh's reading of headers. */
@Timeout(value = 30, threadMode = ThreadMode.SEPARATE_THREAD) // a failing job may leave a modal dialog waiting
class MessageJobsTest extends StandIn {

	/** The MQMD panel shows numbers with their meaning, e.g. "  8  (Datagram)"; the user edits the number only. */
	@Test
	void editedMqmdNumbersShownWithTheirMeaningAreWrittenToTheQueue() throws Exception {
		QZQueueManager qm = connect("QM1", "1414");
		QZQueue q = newQueue(qm, "MJ.MQMD");
		write(qm, q, "edited", null);
		messages(q);
		select(qm, q, 0);
		QZMessage m = qzUtil.getSelectedMsg();
		for (int i = 0; i < QZMQMDHeader.fieldRefs.length; i++) {
			m.mqmd.fieldValues[i] = "  " + m.mqmd.values.get(QZMQMDHeader.fieldRefs[i]);
			qzConfig.mqmdText[i] = new JTextField(m.mqmd.fieldValues[i]);
			qzConfig.mqmdLabel[i] = new JLabel();
		}
		edit("MsgType", "  1  (Datagram)");
		edit("Expiry", "  6000  (Never expires)");
		edit("Persistence", "  1  (Persistent)");
		qzConfig.updateMsgOnQueue = true;
		assertTrue(qzUtil.updateMessage(null, null, false, 0, false, false, false, true, false, false, false));
		Vector<?> after = messages(q);
		assertEquals(1, after.size());
		QZMQMDHeader written = ((QZMessage) after.get(0)).mqmd;
		assertEquals(1, written.values.get("MsgType"));
		assertEquals(6000, written.values.get("Expiry"));
		assertEquals(1, written.values.get("Persistence"));
	}

	/** With XML formatting on, a body is shown one element a line, also with apostrophes in its text. */
	@Test
	void anXmlBodyWithApostrophesInItsTextIsFormattedOneElementALine() {
		assertEquals("<order>\n  <note>it's</note>\n  <item>don't</item>\n</order>", qzUtil.formatXmlStr("<order><note>it's</note><item>don't</item></order>"));
	}

	private static void edit(String field, String text) {
		qzConfig.mqmdText[Arrays.asList(QZMQMDHeader.fieldRefs).indexOf(field)].setText(text);
	}

	/** Puts m on queue from, then exports it as the program read it into dir in both formats (msgExportFormat). */
	private static QZMessage exportInBothFormats(QZQueueManager qm, QZQueue from, MQMessage m, Path dir) throws Exception {
		assertEquals("", put(qm, from, null, m));
		QZMessage original = (QZMessage) messages(from).get(0);
		select(qm, from, 0);
		for (String format : new String[] { "XStream", "QueueZee" }) {
			qzConfig.msgExportFormat = format;
			choose(dir.toFile());
			assertEquals(1, qzUtil.exportMessages(null), format);
		}
		return original;
	}

	/** Both export formats (msgExportFormat) import back: same body, RFH2 and MQMD with put date and properties, bytes too. */
	@Test
	void aMessageExportedInEitherFormatImportsBackWithItsBodyMqmdAndRfh2(@TempDir Path dir) throws Exception {
		QZQueueManager qm = connect("QM1", "1414");
		newQueue(qm, "MJ.IMPORTED");
		QZQueue from = newQueue(qm, "MJ.EXPORTED");
		QZQueue to = queue(qm, "MJ.IMPORTED", "Local"); // the queue list read again holds new queue objects
		MQMessage m = new MQMessage();
		m.format = CMQC.MQFMT_RF_HEADER_2;
		m.persistence = CMQC.MQPER_PERSISTENT;
		m.messageType = CMQC.MQMT_REQUEST;
		m.replyToQueueName = "APP.REPLY";
		m.correlationId = "CORREL-OF-THE-EXPORTED!!".getBytes();
		m.putDateTime = new GregorianCalendar(2021, 2, 3, 4, 5, 6);
		m.setStringProperty("colour", "blue");
		m.setBytesProperty("token", new byte[] { 1, 2, 3 });
		MQRFH2 rfh2 = new MQRFH2();
		rfh2.setFormat(CMQC.MQFMT_STRING);
		rfh2.setFieldValue("usr", "colour", "blue");
		rfh2.write(m);
		m.writeString("<order>1</order>");
		qzConfig.mqWriteCurrentDate = false; // keep the put date on import
		QZMessage original = exportInBothFormats(qm, from, m, dir);
		select(qm, to);
		choose(dir.toFile().listFiles()); // an .xml and a .qz file
		assertEquals(2, qzUtil.importMessages(null));
		Vector<?> imported = messages(to);
		assertEquals(2, imported.size());
		for (Object o : imported) {
			QZMessage back = (QZMessage) o;
			assertEquals(original.bodyStr, back.bodyStr);
			assertEquals(original.mqmd.toString(), back.mqmd.toString());
			assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) back.mqmd.mpValues.get("token"));
			assertEquals(original.allRfh2Folders, back.allRfh2Folders);
			assertEquals(original.rfh2.values, back.rfh2.values);
		}
	}

	/** A dead-letter message exported in either format keeps its headers, a transmission header after it too, and imports with its body into a virtual queue. */
	@Test
	void aDeadLetterMessageExportedInEitherFormatImportsIntoAVirtualQueue(@TempDir Path dir) throws Exception {
		QZQueueManager qm = connect("QM1", "1414");
		QZQueue from = newQueue(qm, "MJ.DEAD");
		QZMessage original = exportInBothFormats(qm, from, deadLetterInTransit("dead body"), dir);
		try {
			QZQueue to = virtualQueue(qm, "MJ.VIRTUAL");
			select(qm, to);
			choose(dir.toFile().listFiles());
			assertEquals(2, qzUtil.importMessages(null));
			assertEquals(2, messages(to).size());
			for (Object o : to.messages) {
				assertEquals("dead body", ((QZMessage) o).bodyStr);
				assertEquals(original.dlh.toString(), ((QZMessage) o).dlh.toString());
				assertEquals(original.xmit.toString(), ((QZMessage) o).xmit.toString());
			}
		} finally {
			deleteVirtualQueue("MJ.VIRTUAL");
		}
	}

	/** A dead-letter message that ends inside its header is read with the fields it has, but a copy of it fails rather than putting a cut header. */
	@Test
	void aDeadLetterMessageCutShortInItsHeaderIsNotCopied() throws Exception {
		QZQueueManager qm = connect("QM1", "1414");
		newQueue(qm, "MJ.CUT.COPY");
		QZQueue from = newQueue(qm, "MJ.CUT.DEAD");
		QZQueue to = queue(qm, "MJ.CUT.COPY", "Local");
		MQMessage whole = new MQMessage();
		new MQDLH().write(whole);
		whole.seek(0);
		byte[] header = new byte[whole.getDataLength()];
		whole.readFully(header);
		MQMessage m = new MQMessage();
		m.format = CMQC.MQFMT_DEAD_LETTER_HEADER;
		m.write(header, 0, 120); // up to the encoding and 8 bytes more
		assertEquals("", put(qm, from, null, m));
		QZMessage cut = (QZMessage) messages(from).get(0);
		assertNotEquals("", put(qm, to, cut, null));
		assertEquals(0, depth(to));
	}

	/** A message whose RFH2 folder length runs past its end fails the refresh, naming the message, rather than showing the folders as body. */
	@Test
	void aMessageWhoseRfh2FolderLengthRunsPastItsEndFailsTheRefresh() throws Exception {
		QZQueueManager qm = connect("QM1", "1414");
		QZQueue q = newQueue(qm, "MJ.BAD.RFH2");
		MQMessage m = new MQMessage();
		m.format = CMQC.MQFMT_RF_HEADER_2;
		m.writeString("RFH ");
		for (int i : new int[] { 2, 36 + 4 + 20, 273, 1208 })
			m.writeInt(i);
		m.writeString(CMQC.MQFMT_STRING);
		m.writeInt(0);
		m.writeInt(1208);
		m.writeInt(100); // the folder below is 20 bytes
		m.writeString("<usr><a>1</a></usr> body");
		assertEquals("", put(qm, q, null, m));
		assertFalse(q.getMessages(null, "", "", "", false));
		assertTrue(q.errorMsg.contains("Fatal error reading RFH2 for message id: 0x" + QZUtil.toHexString(m.messageId)), q.errorMsg);
	}
}
