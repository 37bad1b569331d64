// Stand-in for the IBM MQ class com.ibm.mq.pcf.PCFAgent, for machines without a queue manager:
// sends PCF commands to the in-memory queue manager of StandInQueueManagers listening at host(port).
package com.ibm.mq.pcf;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.StandInQueueManagers;
import com.ibm.mq.constants.CMQC;

import java.io.IOException;

public class PCFAgent {

  private StandInQueueManagers.QMgr qmgr;

  /** Finds the queue manager by host and port: reason 2059 when none listens there. */
  public PCFAgent(String host, int port, String channel) throws MQException {
    qmgr = StandInQueueManagers.at(host, port);
  }

  /** The responses, each an MQCFH and then its parameters; a failed command is told by the reason in its MQCFH, never thrown. */
  public synchronized MQMessage[] send(int command, PCFParameter[] parameters) throws MQException, IOException {
    if (qmgr == null)
      throw new MQException(CMQC.MQCC_FAILED, CMQC.MQRC_CONNECTION_BROKEN, this);
    return qmgr.command(command, parameters).toArray(new MQMessage[0]);
  }

  public synchronized void disconnect() throws MQException {
    qmgr = null;
  }
}
