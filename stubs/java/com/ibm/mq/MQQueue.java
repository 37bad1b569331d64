// Stand-in for the IBM MQ class com.ibm.mq.MQQueue, for machines without a queue manager:
// a handle on a queue of one of the in-memory queue managers of StandInQueueManagers.
package com.ibm.mq;

import static com.ibm.mq.constants.CMQC.*;

import java.io.IOException;

public class MQQueue {

  private final MQQueueManager connection;
  private final StandInQueueManagers.QMgr qmgr;
  /** The queue opened, and the local queue its messages go to and come from (the base of an alias, the transmission queue of a remote queue). */
  private final StandInQueueManagers.Q queue;
  private final StandInQueueManagers.Q target;
  private final int options;
  private boolean open = true;
  /** Place of the message under the browse cursor; -1 before the first browse. */
  private long browseCursor = -1;

  /**
   * Package-private in this stub, so a handle comes only from code in this package such as
   * MQQueueManager.accessQueue; the IBM class also has public constructors.
   */
  MQQueue(MQQueueManager connection, StandInQueueManagers.Q queue, int options) throws MQException {
    this.connection = connection;
    this.qmgr = connection.qmgr;
    this.queue = queue;
    this.options = options;
    boolean input = opens(MQOO_INPUT_AS_Q_DEF | MQOO_INPUT_SHARED | MQOO_INPUT_EXCLUSIVE | MQOO_BROWSE);
    if (queue.type == MQQT_ALIAS)
      target = qmgr.queue(queue.base);
    else if (queue.type == MQQT_REMOTE && input)
      throw fail(MQRC_OPTION_NOT_VALID_FOR_TYPE);
    else if (queue.type == MQQT_REMOTE && opens(MQOO_OUTPUT)) {
      String xmitq = queue.xmitq.isEmpty() ? queue.rqmname : queue.xmitq;
      target = qmgr.queues.get(xmitq);
      if (target == null)
        throw fail(queue.xmitq.isEmpty() ? MQRC_UNKNOWN_REMOTE_Q_MGR : MQRC_UNKNOWN_XMIT_Q);
    } else
      target = queue;
    target.opens++;
    if (opens(MQOO_INPUT_AS_Q_DEF | MQOO_INPUT_SHARED | MQOO_INPUT_EXCLUSIVE))
      target.openInput++;
    if (opens(MQOO_OUTPUT))
      target.openOutput++;
    connection.handles.add(this);
  }

  /**
   * Gets the first message that matches the message id and correlation id of msg (all zeros match
   * any): a destructive get, or a browse first/next with this handle's cursor. MQGMO_WAIT waits up
   * to waitInterval ms for a put; under MQGMO_SYNCPOINT a got message comes back at backout.
   */
  public void get(MQMessage msg, MQGetMessageOptions gmo) throws MQException {
    synchronized (qmgr) {
      check();
      boolean browse = (gmo.options & (MQGMO_BROWSE_FIRST | MQGMO_BROWSE_NEXT)) != 0;
      if (browse && !opens(MQOO_BROWSE))
        throw fail(MQRC_NOT_OPEN_FOR_BROWSE);
      if (!browse && !opens(MQOO_INPUT_AS_Q_DEF | MQOO_INPUT_SHARED | MQOO_INPUT_EXCLUSIVE))
        throw fail(MQRC_NOT_OPEN_FOR_INPUT);
      // With both browse options set, this stub browses from the first message; IBM MQ rejects
      // that combination with 2046, options error.
      long after = (gmo.options & MQGMO_BROWSE_NEXT) != 0 && (gmo.options & MQGMO_BROWSE_FIRST) == 0 ? browseCursor : -1;
      boolean wait = (gmo.options & MQGMO_WAIT) != 0;
      long end = !wait ? 0 : gmo.waitInterval == MQWI_UNLIMITED ? Long.MAX_VALUE : System.currentTimeMillis() + gmo.waitInterval;
      StandInQueueManagers.Msg found = null;
      while (found == null) {
        if (queue.inhibitGet != 0 || target.inhibitGet != 0)
          throw fail(MQRC_GET_INHIBITED);
        for (StandInQueueManagers.Msg m : target.msgs) {
          if (m.seq() > after && StandInQueueManagers.sameId(gmo.matchOptions, MQMO_MATCH_MSG_ID, msg.messageId, m.message().messageId)
              && StandInQueueManagers.sameId(gmo.matchOptions, MQMO_MATCH_CORREL_ID, msg.correlationId, m.message().correlationId)) {
            found = m;
            break;
          }
        }
        long left = end - System.currentTimeMillis();
        if (found == null && (!wait || left <= 0))
          throw fail(MQRC_NO_MSG_AVAILABLE);
        if (found == null) {
          try {
            qmgr.wait(left);
          } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw fail(MQRC_NO_MSG_AVAILABLE);
          }
          check();
        }
      }
      if (browse) {
        browseCursor = found.seq();
      } else {
        target.msgs.remove(found);
        target.dequeued++;
        if ((gmo.options & MQGMO_SYNCPOINT) != 0)
          connection.uncommitted.add(new StandInQueueManagers.Taken(target, found));
      }
      try {
        StandInQueueManagers.copyMessage(found.message(), msg);
      } catch (IOException e) {
        throw new MQException(MQCC_FAILED, MQRC_UNEXPECTED_ERROR, this, e);
      }
    }
  }

  /** Stores a copy of msg; see StandInQueueManagers.QMgr.put. */
  public void put(MQMessage msg, MQPutMessageOptions pmo) throws MQException {
    synchronized (qmgr) {
      check();
      if (!opens(MQOO_OUTPUT))
        throw fail(MQRC_NOT_OPEN_FOR_OUTPUT);
      boolean setAllContext = (pmo.options & MQPMO_SET_ALL_CONTEXT) != 0;
      if (setAllContext && !opens(MQOO_SET_ALL_CONTEXT))
        throw fail(MQRC_NOT_OPEN_FOR_SET_ALL);
      if (queue.inhibitPut != 0 || target.inhibitPut != 0)
        throw fail(MQRC_PUT_INHIBITED);
      if (target.msgs.size() >= target.maxDepth)
        throw fail(MQRC_Q_FULL);
      try {
        qmgr.put(target, queue.type == MQQT_REMOTE ? queue : null, msg, setAllContext);
      } catch (IOException e) {
        throw new MQException(MQCC_FAILED, MQRC_UNEXPECTED_ERROR, this, e);
      }
    }
  }

  /** Closes the handle; closing the handle that made a temporary dynamic queue deletes that queue. */
  public void close() throws MQException {
    synchronized (qmgr) {
      check();
      release();
    }
  }

  void release() throws MQException {
    if (!open)
      throw fail(MQRC_HOBJ_ERROR);
    open = false;
    connection.handles.remove(this);
    target.opens--;
    if (opens(MQOO_INPUT_AS_Q_DEF | MQOO_INPUT_SHARED | MQOO_INPUT_EXCLUSIVE))
      target.openInput--;
    if (opens(MQOO_OUTPUT))
      target.openOutput--;
    if (queue.creator == this)
      qmgr.queues.remove(queue.name);
  }

  public boolean isOpen() {
    synchronized (qmgr) {
      return open;
    }
  }

  public String getDescription() throws MQException {
    return (String) inquire(MQCA_Q_DESC);
  }

  public int getDefinitionType() throws MQException {
    return (Integer) inquire(MQIA_DEFINITION_TYPE);
  }

  public int getMaximumDepth() throws MQException {
    return (Integer) inquire(MQIA_MAX_Q_DEPTH);
  }

  public int getCurrentDepth() throws MQException {
    return (Integer) inquire(MQIA_CURRENT_Q_DEPTH);
  }

  public int getOpenInputCount() throws MQException {
    return (Integer) inquire(MQIA_OPEN_INPUT_COUNT);
  }

  public int getOpenOutputCount() throws MQException {
    return (Integer) inquire(MQIA_OPEN_OUTPUT_COUNT);
  }

  public int getInhibitGet() throws MQException {
    return (Integer) inquire(MQIA_INHIBIT_GET);
  }

  public int getInhibitPut() throws MQException {
    return (Integer) inquire(MQIA_INHIBIT_PUT);
  }

  public void setInhibitGet(int value) throws MQException {
    set(MQIA_INHIBIT_GET, value);
  }

  public void setInhibitPut(int value) throws MQException {
    set(MQIA_INHIBIT_PUT, value);
  }

  /** One attribute of the queue opened, as MQINQ answers it: 2068 when the queue's type has no such attribute. */
  private Object inquire(int selector) throws MQException {
    synchronized (qmgr) {
      check();
      if (!opens(MQOO_INQUIRE))
        throw fail(MQRC_NOT_OPEN_FOR_INQUIRE);
      boolean local = queue.type == MQQT_LOCAL;
      switch (selector) {
        case MQCA_Q_DESC:
          return queue.descr;
        case MQIA_INHIBIT_PUT:
          return queue.inhibitPut;
        case MQIA_INHIBIT_GET:
          if (queue.type != MQQT_REMOTE)
            return queue.inhibitGet;
          break;
        case MQIA_DEFINITION_TYPE:
          if (local)
            return queue.defType;
          break;
        case MQIA_MAX_Q_DEPTH:
          if (local)
            return queue.maxDepth;
          break;
        case MQIA_CURRENT_Q_DEPTH:
          if (local)
            return queue.msgs.size();
          break;
        case MQIA_OPEN_INPUT_COUNT:
          if (local)
            return queue.openInput;
          break;
        case MQIA_OPEN_OUTPUT_COUNT:
          if (local)
            return queue.openOutput;
          break;
        default:
          break;
      }
      throw fail(MQRC_SELECTOR_NOT_FOR_TYPE);
    }
  }

  private void set(int selector, int value) throws MQException {
    synchronized (qmgr) {
      check();
      if (!opens(MQOO_SET))
        throw fail(MQRC_NOT_OPEN_FOR_SET);
      if (selector == MQIA_INHIBIT_PUT)
        queue.inhibitPut = value;
      else if (queue.type != MQQT_REMOTE)
        queue.inhibitGet = value;
      else
        throw fail(MQRC_SELECTOR_NOT_FOR_TYPE);
    }
  }

  private boolean opens(int anyOf) {
    return (options & anyOf) != 0;
  }

  private void check() throws MQException {
    connection.check();
    if (!open)
      throw fail(MQRC_HOBJ_ERROR);
  }

  private MQException fail(int reason) {
    return new MQException(MQCC_FAILED, reason, this);
  }
}
