package uk.obterel.qz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.constants.CMQC;

import org.junit.jupiter.api.BeforeAll;

/**
 * Test base: the program's objects built as QZMain builds them, on the IBM MQ stand-in
 * (stubs/java) with the example settings file: QM1 at localhost(1414), QM2 at localhost(1415).
 * The stand-in's state lives as long as the JVM, so each test works on queues no other test uses.
 */
abstract class StandIn {

	/** Open options as the program uses them: output with all context, input shared, browse, inquire. */
	static final int OUTPUT = 10256;
	static final int INPUT = 8194;
	static final int BROWSE = CMQC.MQOO_BROWSE | CMQC.MQOO_INQUIRE | CMQC.MQOO_FAIL_IF_QUIESCING;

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
		MQMessage m = bodyOf(body);
		MQQueue wq = qm.qm.accessQueue(q.name, OUTPUT);
		String result = q.writeMessage(wq, null, m, msgId);
		wq.close();
		assertEquals("", result);
		return m;
	}

	static MQMessage bodyOf(String s) throws Exception {
		MQMessage m = new MQMessage();
		m.writeString(s);
		return m;
	}

	static int depth(QZQueue q) {
		assertTrue(q.updateMsgAttributes(false));
		return q.msgCount;
	}

	/** The reason code of the MQException the call throws. */
	static int reason(MQCall call) {
		return assertThrows(MQException.class, call::run).reasonCode;
	}

	interface MQCall {
		void run() throws Exception;
	}

}
