package uk.obterel.qz;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.constants.CMQC;
import com.ibm.mq.constants.CMQCFC;

import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Runs the program's queue manager and queue classes on the IBM MQ stand-in (stubs/java), which
 * the test classpath puts ahead of the IBM client, with the example settings file: QM1 at
 * localhost(1414), QM2 at localhost(1415). The stand-in's state lives as long as the JVM, so each
 * test works on queues no other test uses. QZMain's static Swing fields are touched only where the
 * program logs (resetQStats on a missing queue), which needs no display.
 */
class StandInQueueManagerTest extends StandIn {

	@Test
	void queueManagersConnectListQueuesWithDepthsAndRefuseWrongNames() throws Exception {
		QZQueueManager qm1 = connect("QM1", "1414");
		write(qm1, queue(qm1, "APP.REPLY", "Local"), "one", null);
		write(qm1, queue(qm1, "APP.REPLY", "Local"), "two", null);
		assertTrue(qm1.getQueues(null));

		QZQueue reply = queue(qm1, "APP.REPLY", "Local");
		assertEquals(2, reply.msgCount);
		assertEquals(5000, reply.maxDepth);
		assertEquals("Replies from the application", reply.advice);
		assertEquals(3, queue(qm1, "APP.SMALL", "Local").maxDepth);
		assertNotNull(queue(qm1, "APP.REQUEST.ALIAS", "Alias"));
		assertNotNull(queue(qm1, "QM2.REQUEST", "Remote"));
		assertEquals("Temporary dynamic", queue(qm1, "SYSTEM.DEFAULT.MODEL.QUEUE", "Model").qDef);
		for (Object folder : qm1.folders.values())
			for (Object q : ((QZFolder) folder).queues.values())
				assertFalse(((QZQueue) q).name.startsWith("QZ."), "the dynamic queue made to read the model queue is gone again");

		QZQueueManager qm2 = connect("QM2", "1415");
		assertEquals(0, queue(qm2, "APP.REPLY", "Local").msgCount);

		QZQueueManager wrongName = new QZQueueManager(qzMsg, qzConfig, qzXml, "QM2", "localhost", "1414", "SYSTEM.DEF.SVRCONN");
		assertFalse(wrongName.connect(null));
		assertTrue(wrongName.errorMsg.contains("2058"), wrongName.errorMsg);
		QZQueueManager nobody = new QZQueueManager(qzMsg, qzConfig, qzXml, "QM1", "127.0.0.1", "1499", "SYSTEM.DEF.SVRCONN");
		assertFalse(nobody.connect(null));
		assertTrue(nobody.errorMsg.contains("2059"), nobody.errorMsg);
	}

	@Test
	void putKeepsEveryFieldAndBrowseAndMatchingGetsGiveItBack() throws Exception {
		QZQueueManager qm = connect("QM2", "1415");
		QZQueue q = queue(qm, "APP.REQUEST", "Local");
		MQMessage first = new MQMessage();
		GregorianCalendar putDate = new GregorianCalendar(2020, 0, 2, 3, 4, 5);
		first.putDateTime = putDate;
		first.userId = "alice";
		first.correlationId = "CORREL-OF-THE-FIRST-MSG!".getBytes();
		first.format = CMQC.MQFMT_STRING;
		first.setStringProperty("colour", "blue");
		first.writeString("first body");
		MQQueue wq = qm.qm.accessQueue(q.name, OUTPUT);
		assertEquals("", q.writeMessage(wq, null, first, null));
		wq.close();
		byte[] givenId = "GIVEN-MESSAGE-ID-24-BYTE".getBytes();
		write(qm, q, "second body", givenId);

		MQQueue bq = qm.qm.accessQueue(q.name, BROWSE);
		MQGetMessageOptions gmo = new MQGetMessageOptions();
		gmo.options = CMQC.MQGMO_BROWSE_FIRST;
		MQMessage got = new MQMessage();
		bq.get(got, gmo);
		assertEquals("AMQ QM2", new String(got.messageId, 0, 7), "an all-zero id is replaced by a new one");
		assertArrayEquals(got.messageId, first.messageId, "the put gives the new id back");
		assertEquals(putDate.getTimeInMillis(), got.putDateTime.getTimeInMillis(), "set-all-context keeps the put date");
		assertEquals("alice", got.userId);
		assertEquals(CMQC.MQFMT_STRING, got.format);
		assertEquals("blue", got.getStringProperty("colour"));
		assertEquals("first body", got.readStringOfByteLength(got.getDataLength()));
		gmo.options = CMQC.MQGMO_BROWSE_NEXT;
		got = new MQMessage();
		bq.get(got, gmo);
		assertArrayEquals(givenId, got.messageId);
		assertEquals(CMQC.MQRC_NO_MSG_AVAILABLE, reason(() -> bq.get(new MQMessage(), gmo)));
		bq.close();

		MQQueue rq = qm.qm.accessQueue(q.name, INPUT);
		MQGetMessageOptions byCorrel = new MQGetMessageOptions();
		byCorrel.matchOptions = CMQC.MQMO_MATCH_CORREL_ID;
		MQMessage firstAgain = new MQMessage();
		firstAgain.correlationId = first.correlationId;
		rq.get(firstAgain, byCorrel);
		assertEquals("first body", firstAgain.readStringOfByteLength(firstAgain.getDataLength()));
		MQMessage firstOnceMore = new MQMessage();
		firstOnceMore.correlationId = first.correlationId;
		assertEquals(CMQC.MQRC_NO_MSG_AVAILABLE, reason(() -> rq.get(firstOnceMore, byCorrel)), "a destructive get takes it away");
		QZMessage second = new QZMessage(qzMsg, qzConfig, "0", q, qm);
		second.msgId = givenId;
		assertEquals("", q.deleteMessage(rq, second));
		rq.close();
		assertEquals(0, depth(q));
	}

	@Test
	void waitingGetsWakeOnPutsFromOtherThreadsAndBackoutReturnsSyncpointGets() throws Exception {
		QZQueueManager qm = connect("QM1", "1414");
		QZQueueManager other = connect("QM1", "1414");
		QZQueue q = queue(qm, "SYSTEM.DEAD.LETTER.QUEUE", "Local");
		MQQueue rq = qm.qm.accessQueue(q.name, INPUT);
		MQGetMessageOptions wait = new MQGetMessageOptions();
		wait.options = CMQC.MQGMO_WAIT;
		wait.waitInterval = 10000;
		CompletableFuture<String> waiting = CompletableFuture.supplyAsync(() -> {
			try {
				MQMessage m = new MQMessage();
				rq.get(m, wait);
				return m.readStringOfByteLength(m.getDataLength());
			} catch (Exception e) {
				return e.toString();
			}
		});
		Thread.sleep(200);
		// Writers on the other connection, each with a queue object of its own as the program's
		// dialogs have, while this thread reads the attributes as the depth monitor does.
		CompletableFuture<?>[] writers = new CompletableFuture<?>[4];
		for (int t = 0; t < writers.length; t++)
			writers[t] = CompletableFuture.runAsync(() -> {
				QZQueue own = new QZQueue(qzMsg, qzConfig, qzXml, other, q.name);
				for (int i = 0; i < 10; i++)
					assertDoesNotThrow(() -> write(other, own, "written", null));
			});
		while (!CompletableFuture.allOf(writers).isDone())
			assertTrue(q.updateMsgAttributes(false));
		CompletableFuture.allOf(writers).get(5, TimeUnit.SECONDS);
		assertEquals("written", waiting.get(5, TimeUnit.SECONDS));
		assertEquals(39, depth(q));

		MQGetMessageOptions syncpoint = new MQGetMessageOptions();
		syncpoint.options = CMQC.MQGMO_SYNCPOINT;
		MQMessage taken = new MQMessage();
		rq.get(taken, syncpoint);
		assertEquals(38, depth(q));
		qm.qm.backout();
		assertEquals(39, depth(q));
		MQMessage again = new MQMessage();
		rq.get(again, syncpoint);
		assertArrayEquals(taken.messageId, again.messageId, "backout puts it back in its place");
		assertEquals(1, again.backoutCount);
		qm.qm.commit();
		qm.qm.backout();
		assertEquals(38, depth(q));
		rq.close();
	}

	@Test
	void inhibitedFullUnknownWronglyOpenedAndDisconnectedAreRefusedWithTheirReasons() throws Exception {
		QZQueueManager qm = connect("QM2", "1415");
		QZQueue small = queue(qm, "APP.SMALL", "Local");
		write(qm, small, "1", null);
		write(qm, small, "2", null);
		MQQueue wq = qm.qm.accessQueue(small.name, OUTPUT);
		small.writeMessage(wq, null, bodyOf("3"), null);
		assertEquals(CMQC.MQRC_Q_FULL, small.errorCode);
		assertTrue(small.setWriteInhibit(true));
		assertTrue(small.setReadInhibit(true));
		small.writeMessage(wq, null, bodyOf("3"), null);
		assertEquals(CMQC.MQRC_PUT_INHIBITED, small.errorCode);
		assertTrue(small.updateMsgAttributes(false));
		assertTrue(small.readInhibit && small.writeInhibit);
		MQQueue rq = qm.qm.accessQueue(small.name, INPUT);
		assertEquals(CMQC.MQRC_GET_INHIBITED, reason(() -> rq.get(new MQMessage(), new MQGetMessageOptions())));
		assertEquals(CMQC.MQRC_UNKNOWN_OBJECT_NAME, reason(() -> qm.qm.accessQueue("NO.SUCH.QUEUE", INPUT)));

		MQQueue browseOnly = qm.qm.accessQueue("APP.REPLY", CMQC.MQOO_BROWSE | CMQC.MQOO_FAIL_IF_QUIESCING);
		MQQueue inputOnly = qm.qm.accessQueue("APP.REPLY", INPUT);
		MQGetMessageOptions browseFirst = new MQGetMessageOptions();
		browseFirst.options = CMQC.MQGMO_BROWSE_FIRST;
		assertEquals(CMQC.MQRC_NOT_OPEN_FOR_INPUT, reason(() -> browseOnly.get(new MQMessage(), new MQGetMessageOptions())));
		assertEquals(CMQC.MQRC_NOT_OPEN_FOR_BROWSE, reason(() -> inputOnly.get(new MQMessage(), browseFirst)));
		assertEquals(CMQC.MQRC_NOT_OPEN_FOR_OUTPUT, reason(() -> browseOnly.put(new MQMessage(), new MQPutMessageOptions())));

		assertTrue(qm.disconnect());
		assertEquals(CMQC.MQRC_CONNECTION_BROKEN, reason(() -> inputOnly.get(new MQMessage(), new MQGetMessageOptions())));
		assertEquals(CMQC.MQRC_CONNECTION_BROKEN, reason(() -> qm.qm.accessQueue("APP.REPLY", INPUT)));
	}

	@Test
	void pcfCommandsCreateClearResetAndDeleteQueuesAndModelQueuesMakeDynamicOnes() throws Exception {
		QZQueueManager qm = connect("QM1", "1414");
		assertTrue(qm.createQueue("TEST.CREATED", "Made by the test"), qm.errorMsg);
		assertFalse(qm.createQueue("TEST.CREATED", "Made again"));
		assertEquals(CMQCFC.MQRCCF_OBJECT_ALREADY_EXISTS, qm.errorCode);
		assertTrue(qm.getQueueList(null) && qm.getQueues(null));
		QZQueue created = queue(qm, "TEST.CREATED", "Local");
		assertEquals("Made by the test", created.advice);
		assertEquals(1000000, created.maxDepth);

		write(qm, created, "1", null);
		write(qm, created, "2", null);
		MQQueue rq = qm.qm.accessQueue(created.name, INPUT);
		rq.get(new MQMessage(), new MQGetMessageOptions());
		assertTrue(qm.clearQueue(created.name) == false && qm.errorMsg.contains("2042"), "an open queue is in use: " + qm.errorMsg);
		rq.close();
		assertTrue(created.resetQStats());
		assertEquals(2, created.putMsgCount);
		assertEquals(1, created.getMsgCount);
		assertEquals(2, created.qDepthHigh);
		assertTrue(created.resetQStats());
		assertEquals(0, created.putMsgCount);
		assertEquals(0, created.getMsgCount);
		assertEquals(1, created.qDepthHigh);
		assertTrue(qm.clearQueue(created.name), qm.errorMsg);
		assertEquals(0, depth(created));
		assertTrue(qm.deleteQueue(created.name), qm.errorMsg);
		assertFalse(created.resetQStats());
		assertTrue(created.errorMsg.contains("2085"), created.errorMsg);

		QZQueueManager qm2 = connect("QM2", "1415");
		qm2.qm.accessQueue("SYSTEM.DEFAULT.MODEL.QUEUE", CMQC.MQOO_INQUIRE, null, "TEST.DYN.*", null).close();
		assertTrue(qm2.getQueueList(null) && qm2.getQueues(null));
		QZQueue dynamic = null;
		for (Object folder : qm2.folders.values())
			for (Object q : ((QZFolder) folder).queues.values())
				if (((QZQueue) q).name.startsWith("TEST.DYN."))
					dynamic = (QZQueue) q;
		assertNotNull(dynamic, "a permanent dynamic queue stays after close");
		assertEquals("Permanent dynamic", dynamic.qDef);
		assertTrue(qm2.deleteQueue(dynamic.name));
		String dynamicName = dynamic.name;
		assertEquals(CMQC.MQRC_UNKNOWN_OBJECT_NAME, reason(() -> qm2.qm.accessQueue(dynamicName, INPUT)));
	}

	@Test
	void channelCommandsDriveTheStatusAndTheOtherQueueManagerIsFound() throws Exception {
		QZQueueManager qm = connect("QM1", "1414");
		assertEquals("<html><font color=blue>Inactive", ((Hashtable) qm.channels.get("QM2")).get("status"), "a channel that is not running is listed");
		assertEquals("ok", QZChannel.startChannel("QM1.TO.QM2", qm.host, qm.port, qm.channel));
		assertTrue(qm.getChannels(null), qm.errorMsg);
		Hashtable toQm2 = (Hashtable) qm.channels.get("QM2");
		assertEquals("<html><font color=blue>Running", toQm2.get("status"));
		assertEquals("localhost(1415)", toQm2.get("connection"));
		assertEquals("ok", QZChannel.stopChannel("QM1.TO.QM2", qm.host, qm.port, qm.channel));
		assertTrue(qm.getChannels(null), qm.errorMsg);
		assertEquals("<html><font color=red>Stopped", ((Hashtable) qm.channels.get("QM2")).get("status"));
		assertEquals("" + CMQCFC.MQRCCF_CHANNEL_NOT_ACTIVE, QZChannel.stopChannel("QM1.TO.QM2", qm.host, qm.port, qm.channel));
		assertEquals("ok", QZChannel.resetChannel("QM1.TO.QM2", qm.host, qm.port, qm.channel));
		assertEquals("" + CMQCFC.MQRCCF_CHANNEL_TYPE_ERROR, QZChannel.startChannel("SYSTEM.DEF.SVRCONN", qm.host, qm.port, qm.channel));
		assertEquals("" + CMQCFC.MQRCCF_CHANNEL_NOT_FOUND, QZChannel.startChannel("NO.SUCH.CHANNEL", qm.host, qm.port, qm.channel));
		assertTrue(qm.getChannelQMDefs().contains("QM2%localhost%1415%SYSTEM.DEF.SVRCONN"));
	}
}
