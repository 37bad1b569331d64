// Stand-in for the IBM MQ class com.ibm.mq.MQQueueManager, for machines without a queue manager:
// a connection to one of the in-memory queue managers of StandInQueueManagers.
package com.ibm.mq;

import static com.ibm.mq.constants.CMQC.*;

import java.util.ArrayList;
import java.util.List;

public class MQQueueManager {

  final StandInQueueManagers.QMgr qmgr;
  private boolean connected = true;
  final List<MQQueue> handles = new ArrayList<>();
  final List<StandInQueueManagers.Taken> uncommitted = new ArrayList<>();

  /** Attaches to the queue manager listening at MQEnvironment.hostname and port: 2059 if none, 2058 if it has another name. */
  public MQQueueManager(String name) throws MQException {
    qmgr = StandInQueueManagers.attach(name == null ? "" : name.trim(), MQEnvironment.hostname, MQEnvironment.port);
  }

  public MQQueue accessQueue(String name, int options) throws MQException {
    return accessQueue(name, options, null, null, null);
  }

  /** Opens a queue; a model queue makes the dynamic queue dynamicQName names. */
  public MQQueue accessQueue(String name, int options, String qmName, String dynamicQName, String altUserId) throws MQException {
    synchronized (qmgr) {
      check();
      StandInQueueManagers.Q q = qmgr.queue(name);
      if (q.type != MQQT_MODEL)
        return new MQQueue(this, q, options);
      q = qmgr.createDynamic(q, dynamicQName);
      MQQueue handle = new MQQueue(this, q, options);
      if (q.defType == MQQDT_TEMPORARY_DYNAMIC)
        q.creator = handle;
      return handle;
    }
  }

  public boolean isConnected() {
    synchronized (qmgr) {
      return connected;
    }
  }

  /** Closes the handles still open and, as a queue manager does at disconnect, commits the unit of work. */
  public void disconnect() throws MQException {
    synchronized (qmgr) {
      if (!connected)
        return;
      connected = false;
      for (MQQueue handle : new ArrayList<>(handles))
        handle.release();
      uncommitted.clear();
      qmgr.notifyAll();
    }
  }

  public void commit() throws MQException {
    synchronized (qmgr) {
      check();
      uncommitted.clear();
    }
  }

  /** Puts the messages got under syncpoint back on their queues. */
  public void backout() throws MQException {
    synchronized (qmgr) {
      check();
      for (StandInQueueManagers.Taken t : uncommitted)
        qmgr.restore(t.queue(), t.msg());
      uncommitted.clear();
    }
  }

  void check() throws MQException {
    if (!connected)
      throw new MQException(MQCC_FAILED, MQRC_CONNECTION_BROKEN, this);
  }
}
