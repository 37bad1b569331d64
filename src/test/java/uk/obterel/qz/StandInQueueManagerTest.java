package uk.obterel.qz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.constants.CMQC;
import com.ibm.mq.constants.CMQCFC;

import java.util.Hashtable;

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
		// Reading the queues again is what picks up the depth after both writes.
		assertTrue(qm1.getQueues(null));

		QZQueue reply = queue(qm1, "APP.REPLY", "Local");
		assertEquals(2, reply.msgCount);
		assertEquals(5000, reply.maxDepth);
		assertEquals("Replies from the application", reply.advice);
		assertEquals(3, queue(qm1, "APP.SMALL", "Local").maxDepth);
		assertNotNull(queue(qm1, "APP.REQUEST.ALIAS", "Alias"));
		assertNotNull(queue(qm1, "QM2.REQUEST", "Remote"));
		assertEquals("Temporary dynamic", queue(qm1, "SYSTEM.DEFAULT.MODEL.QUEUE", "Model").qDef);
		// Every folder is checked, since the test does not rely on which folder a queue is filed
		// under.
		for (Object folder : qm1.folders.values())
			for (Object q : ((QZFolder) folder).queues.values())
				assertFalse(((QZQueue) q).name.startsWith("QZ."), "the dynamic queue made to read the model queue is gone again");

		QZQueueManager qm2 = connect("QM2", "1415");
		assertEquals(0, queue(qm2, "APP.REPLY", "Local").msgCount);

		// The name QM2 at QM1's port is refused with 2058, a queue manager name error; port 1499
		// has no queue manager, giving 2059, not available. In both cases connect returns false
		// and puts the code in errorMsg.
		QZQueueManager wrongName = new QZQueueManager(qzMsg, qzConfig, qzXml, "QM2", "localhost", "1414", "SYSTEM.DEF.SVRCONN");
		assertFalse(wrongName.connect(null));
		assertTrue(wrongName.errorMsg.contains("2058"), wrongName.errorMsg);
		QZQueueManager nobody = new QZQueueManager(qzMsg, qzConfig, qzXml, "QM1", "127.0.0.1", "1499", "SYSTEM.DEF.SVRCONN");
		assertFalse(nobody.connect(null));
		assertTrue(nobody.errorMsg.contains("2059"), nobody.errorMsg);
	}

	@Test
	void pcfCommandsCreateClearResetAndDeleteQueues() throws Exception {
		QZQueueManager qm = connect("QM1", "1414");
		assertTrue(qm.createQueue("TEST.CREATED", "Made by the test"), qm.errorMsg);
		// A second create of the same name fails, and the PCF reason lands in errorCode, not only
		// in errorMsg.
		assertFalse(qm.createQueue("TEST.CREATED", "Made again"));
		assertEquals(CMQCFC.MQRCCF_OBJECT_ALREADY_EXISTS, qm.errorCode);
		assertTrue(qm.getQueueList(null) && qm.getQueues(null));
		QZQueue created = queue(qm, "TEST.CREATED", "Local");
		assertEquals("Made by the test", created.advice);
		// 1000000 is a depth the test never sets, so it is what a newly created local queue gets.
		assertEquals(1000000, created.maxDepth);

		write(qm, created, "1", null);
		write(qm, created, "2", null);
		// One message is got through a handle that stays open, so the clear must fail with 2042,
		// object in use, until it is closed.
		MQQueue rq = qm.qm.accessQueue(created.name, INPUT);
		rq.get(new MQMessage(), new MQGetMessageOptions());
		assertTrue(qm.clearQueue(created.name) == false && qm.errorMsg.contains("2042"), "an open queue is in use: " + qm.errorMsg);
		rq.close();
		// The first reset reports everything since creation: 2 puts, 1 get, peak depth 2. The
		// second reports only what happened since the first: no puts or gets, with the peak back
		// at the current depth of 1.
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
		// The deleted queue's object keeps its name, so a reset through it now fails with 2085,
		// unknown object name.
		assertFalse(created.resetQStats());
		assertTrue(created.errorMsg.contains("2085"), created.errorMsg);

	}

	@Test
	void channelCommandsDriveTheStatusAndTheOtherQueueManagerIsFound() throws Exception {
		QZQueueManager qm = connect("QM1", "1414");
		// qm.channels is keyed by transmission queue, so QM1.TO.QM2 sits under QM2.
		assertEquals("<html><font color=blue>Inactive", ((Hashtable) qm.channels.get("QM2")).get("status"), "a channel that is not running is listed");
		assertEquals("ok", QZChannel.startChannel("QM1.TO.QM2", qm.host, qm.port, qm.channel));
		assertTrue(qm.getChannels(null), qm.errorMsg);
		Hashtable toQm2 = (Hashtable) qm.channels.get("QM2");
		assertEquals("<html><font color=blue>Running", toQm2.get("status"));
		assertEquals("localhost(1415)", toQm2.get("connection"));
		// QZChannel's static commands report "ok" or the PCF reason code as text, as the next
		// failing calls show.
		assertEquals("ok", QZChannel.stopChannel("QM1.TO.QM2", qm.host, qm.port, qm.channel));
		assertTrue(qm.getChannels(null), qm.errorMsg);
		assertEquals("<html><font color=red>Stopped", ((Hashtable) qm.channels.get("QM2")).get("status"));
		assertEquals("" + CMQCFC.MQRCCF_CHANNEL_NOT_ACTIVE, QZChannel.stopChannel("QM1.TO.QM2", qm.host, qm.port, qm.channel));
		assertEquals("ok", QZChannel.resetChannel("QM1.TO.QM2", qm.host, qm.port, qm.channel));
		// A server-connection channel cannot be started, and an unknown channel name is refused.
		assertEquals("" + CMQCFC.MQRCCF_CHANNEL_TYPE_ERROR, QZChannel.startChannel("SYSTEM.DEF.SVRCONN", qm.host, qm.port, qm.channel));
		assertEquals("" + CMQCFC.MQRCCF_CHANNEL_NOT_FOUND, QZChannel.startChannel("NO.SUCH.CHANNEL", qm.host, qm.port, qm.channel));
		// getChannelQMDefs gives the queue managers reached by channel as name%host%port%channel
		// strings, here QM2 with the details of its listener.
		assertTrue(qm.getChannelQMDefs().contains("QM2%localhost%1415%SYSTEM.DEF.SVRCONN"));
	}
}
