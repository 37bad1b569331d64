// Stand-in for the IBM MQ class com.ibm.mq.pcf.PCFMessageAgent, for machines without a queue manager:
// sends PCF commands to the in-memory queue manager of StandInQueueManagers listening at host(port).
package com.ibm.mq.pcf;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.constants.CMQC;

import java.io.IOException;
import java.util.Collections;

public class PCFMessageAgent extends PCFAgent {

  public PCFMessageAgent(String host, int port, String channel) throws MQException {
    super(host, port, channel);
  }

  /** The responses as PCFMessages; throws PCFException, with the responses as its source, when one of them failed. */
  @SuppressWarnings("unchecked")
  public synchronized PCFMessage[] send(PCFMessage request) throws PCFException, MQException, IOException {
    PCFParameter[] parameters = Collections.list((java.util.Enumeration<PCFParameter>) request.getParameters()).toArray(new PCFParameter[0]);
    MQMessage[] raw = send(request.getCommand(), parameters);
    PCFMessage[] responses = new PCFMessage[raw.length];
    for (int i = 0; i < raw.length; i++)
      responses[i] = new PCFMessage(raw[i]);
    for (PCFMessage response : responses)
      if (response.getCompCode() == CMQC.MQCC_FAILED)
        throw new PCFException(response.getCompCode(), response.getReason(), responses);
    return responses;
  }
}
