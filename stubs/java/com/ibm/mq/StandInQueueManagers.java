// Stand-in for IBM MQ, for machines without a queue manager: the in-memory queue managers shared by
// the stand-in classes MQQueueManager, MQQueue, PCFAgent and PCFMessageAgent. Not an IBM class.
package com.ibm.mq;

import static com.ibm.mq.constants.CMQC.*;
import static com.ibm.mq.constants.CMQCFC.*;

import com.ibm.mq.constants.CMQXC;
import com.ibm.mq.headers.MQMD1;
import com.ibm.mq.headers.MQXQH;
import com.ibm.mq.pcf.MQCFH;
import com.ibm.mq.pcf.MQCFIN;
import com.ibm.mq.pcf.MQCFST;
import com.ibm.mq.pcf.PCFParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The queue managers read from the settings file named by the system property qz.standin.config
 * (default stubs/queuemanagers.properties, relative to the working directory). Their queues,
 * messages, statistics and channel status live in memory; each queue manager is the one lock
 * guarding its own state, and waiting gets wait on it.
 */
public final class StandInQueueManagers {

  static final String CONFIG_PROPERTY = "qz.standin.config";
  static final String DEFAULT_CONFIG = "stubs/queuemanagers.properties";

  private static final Map<String, Integer> Q_TYPES =
      Map.of("local", MQQT_LOCAL, "model", MQQT_MODEL, "alias", MQQT_ALIAS, "remote", MQQT_REMOTE);
  private static final Map<String, Integer> CHANNEL_TYPES = Map.of("sdr", CMQXC.MQCHT_SENDER, "svr", CMQXC.MQCHT_SERVER,
      "rcvr", CMQXC.MQCHT_RECEIVER, "rqstr", CMQXC.MQCHT_REQUESTER, "svrconn", CMQXC.MQCHT_SVRCONN);

  private static String loadedFrom;
  private static List<QMgr> qmgrs = List.of();

  private StandInQueueManagers() {
  }

  /** The queue managers of the settings file named now; it is read again only when that name changes. */
  static synchronized List<QMgr> all() {
    String file = System.getProperty(CONFIG_PROPERTY, DEFAULT_CONFIG);
    if (!file.equals(loadedFrom)) {
      qmgrs = load(file);
      loadedFrom = file;
    }
    return qmgrs;
  }

  /** The queue manager listening at host(port): reason 2059 when none does. */
  public static QMgr at(String host, int port) throws MQException {
    for (QMgr qm : all())
      if (qm.port == port && host != null && sameHost(qm.host, host.trim()))
        return qm;
    throw new MQException(MQCC_FAILED, MQRC_Q_MGR_NOT_AVAILABLE, host + "(" + port + ")");
  }

  /** The queue manager a connection with this name reaches: by name alone without a host (bindings), else at host(port). */
  static QMgr attach(String name, String host, int port) throws MQException {
    if (host == null || host.isBlank()) {
      for (QMgr qm : all())
        if (qm.name.equals(name))
          return qm;
      throw new MQException(MQCC_FAILED, MQRC_Q_MGR_NAME_ERROR, name);
    }
    QMgr qm = at(host, port);
    if (!name.isEmpty() && !name.equals(qm.name))
      throw new MQException(MQCC_FAILED, MQRC_Q_MGR_NAME_ERROR, name);
    return qm;
  }

  private static boolean sameHost(String a, String b) {
    return a.equalsIgnoreCase(b) || isLoopback(a) && isLoopback(b);
  }

  private static boolean isLoopback(String host) {
    return host.equalsIgnoreCase("localhost") || host.startsWith("127.") || host.equals("::1");
  }

  private static List<QMgr> load(String file) {
    Properties p = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      p.load(in);
    } catch (IOException e) {
      System.err.println("MQ stand-in: cannot read settings file " + file + ": " + e);
      return List.of();
    }
    List<QMgr> list = new ArrayList<>();
    for (String name : p.getProperty("qmgrs", "").trim().split("\\s*,\\s*")) {
      if (name.isEmpty())
        continue;
      Matcher address = Pattern.compile("\\s*(.*\\S)\\s*\\(\\s*(\\d+)\\s*\\)\\s*").matcher(p.getProperty(name + ".listener", ""));
      if (!address.matches()) {
        System.err.println("MQ stand-in: " + file + ": " + name + ".listener is not host(port)");
        continue;
      }
      QMgr qm = new QMgr(name, address.group(1), Integer.parseInt(address.group(2)));
      for (String key : new TreeSet<>(p.stringPropertyNames())) {
        if (key.startsWith(name + ".queue.")) {
          Map<String, String> a = attributes(p.getProperty(key));
          Q q = new Q(key.substring(name.length() + 7), Q_TYPES.getOrDefault(a.get(""), MQQT_LOCAL));
          q.descr = a.getOrDefault("descr", "");
          q.maxDepth = Integer.parseInt(a.getOrDefault("maxdepth", "5000"));
          if (q.type == MQQT_MODEL)
            q.defType = "permdyn".equals(a.get("deftype")) ? MQQDT_PERMANENT_DYNAMIC : MQQDT_TEMPORARY_DYNAMIC;
          q.base = a.getOrDefault("target", "");
          q.rname = a.getOrDefault("rname", "");
          q.rqmname = a.getOrDefault("rqmname", "");
          q.xmitq = a.getOrDefault("xmitq", "");
          qm.queues.put(q.name, q);
        } else if (key.startsWith(name + ".channel.")) {
          Map<String, String> a = attributes(p.getProperty(key));
          String chl = key.substring(name.length() + 9);
          qm.channels.put(chl, new Channel(chl, CHANNEL_TYPES.getOrDefault(a.get(""), CMQXC.MQCHT_SVRCONN), a.getOrDefault("conname", ""), a.getOrDefault("xmitq", "")));
        }
      }
      list.add(qm);
    }
    return list;
  }

  /** "local, maxdepth=3, descr=Text, with commas" gives {""=local, maxdepth=3, descr=Text, with commas}. */
  private static Map<String, String> attributes(String value) {
    Map<String, String> a = new HashMap<>();
    String[] parts = value.trim().split("\\s*,\\s*(?=[a-z]+=)");
    a.put("", parts[0].trim().toLowerCase());
    for (int i = 1; i < parts.length; i++) {
      int eq = parts[i].indexOf('=');
      a.put(parts[i].substring(0, eq), parts[i].substring(eq + 1).trim());
    }
    return a;
  }

  /** A generic PCF name: "*" for all, "ABC*" for a prefix, else the exact name. */
  private static boolean like(String name, String pattern) {
    return pattern.endsWith("*") ? name.startsWith(pattern.substring(0, pattern.length() - 1)) : name.equals(pattern);
  }

  /** Whether an id is missing or all zeros, as MQMI_NONE and MQCI_NONE are. */
  static boolean isNone(byte[] id) {
    if (id != null)
      for (byte b : id)
        if (b != 0)
          return false;
    return true;
  }

  /** Whether a message id passes a match option: not asked for, none (all zeros) wanted, or equal. */
  static boolean sameId(int matchOptions, int option, byte[] wanted, byte[] id) {
    return (matchOptions & option) == 0 || isNone(wanted) || Arrays.equals(wanted, id);
  }

  /** Copies every MQMD field (arrays and the put date cloned) from one message to another. */
  static void copyDescriptor(MQMD from, MQMD to) {
    try {
      for (Field f : MQMD.class.getFields()) {
        if (Modifier.isStatic(f.getModifiers()))
          continue;
        Object v = f.get(from);
        f.set(to, v instanceof byte[] ? ((byte[]) v).clone() : v instanceof GregorianCalendar ? ((GregorianCalendar) v).clone() : v);
      }
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Copies the descriptor, the properties and the whole body; the copy is positioned at 0. */
  static void copyMessage(MQMessage from, MQMessage to) throws MQException, IOException {
    copyDescriptor(from, to);
    for (String name : Collections.list(to.getPropertyNames("%")))
      to.deleteProperty(name);
    for (String name : Collections.list(from.getPropertyNames("%"))) {
      MQPropertyDescriptor pd = new MQPropertyDescriptor();
      Object value = from.getObjectProperty(name, pd);
      to.setObjectProperty(name, pd, value);
    }
    to.clearMessage();
    to.write(body(from));
    to.seek(0);
  }

  static byte[] body(MQMessage m) throws IOException {
    int at = m.getDataOffset();
    byte[] b = new byte[m.getTotalMessageLength()];
    m.seek(0);
    m.readFully(b);
    m.seek(at);
    return b;
  }

  /** One queue manager: its queues and channels, and the lock for all of them. */
  public static final class QMgr {
    final String name;
    final String host;
    final int port;
    final Map<String, Q> queues = new TreeMap<>();
    final Map<String, Channel> channels = new TreeMap<>();
    private long seq;
    private final long idBase = System.currentTimeMillis() << 16;

    QMgr(String name, String host, int port) {
      this.name = name;
      this.host = host;
      this.port = port;
    }

    Q queue(String qName) throws MQException {
      Q q = qName == null ? null : queues.get(qName.trim());
      if (q == null)
        throw new MQException(MQCC_FAILED, MQRC_UNKNOWN_OBJECT_NAME, qName);
      return q;
    }

    /** Makes the dynamic queue a model queue stands for; a trailing '*' in its name is made unique. */
    Q createDynamic(Q model, String dynName) throws MQException {
      String n = dynName == null || dynName.isBlank() ? "AMQ.*" : dynName.trim();
      if (n.endsWith("*"))
        n = n.substring(0, n.length() - 1) + String.format("%016X", idBase + ++seq);
      if (queues.containsKey(n))
        throw new MQException(MQCC_FAILED, MQRC_OBJECT_ALREADY_EXISTS, n);
      Q q = new Q(n, MQQT_LOCAL);
      q.descr = model.descr;
      q.maxDepth = model.maxDepth;
      q.defType = model.defType;
      queues.put(n, q);
      return q;
    }

    /**
     * Stores a copy of the message on the queue (wrapped in a transmission header when it was put
     * to a remote queue) and gives the caller the message id and context the put set.
     */
    void put(Q target, Q remote, MQMessage msg, boolean setAllContext) throws MQException, IOException {
      MQMessage m = new MQMessage();
      copyMessage(msg, m);
      if (isNone(m.messageId))
        m.messageId = ByteBuffer.allocate(24).put(String.format("AMQ %-12.12s", name).getBytes()).putLong(idBase + ++seq).array();
      if (!setAllContext)
        m.putDateTime = new GregorianCalendar();
      copyDescriptor(m, msg);
      if (remote != null) {
        MQXQH xqh = new MQXQH();
        xqh.setRemoteQName(remote.rname);
        xqh.setRemoteQMgrName(remote.rqmname);
        MQMD1 md = new MQMD1();
        md.copyFrom(m);
        xqh.setMsgDesc(md);
        byte[] data = body(m);
        m.format = MQFMT_XMIT_Q_HEADER;
        m.clearMessage();
        xqh.write(m, m.encoding, m.characterSet);
        m.write(data);
      }
      target.msgs.add(new Msg(++seq, m));
      target.enqueued++;
      target.highDepth = Math.max(target.highDepth, target.msgs.size());
      notifyAll();
    }

    /** Puts a message taken under syncpoint back at its place in the queue. */
    void restore(Q q, Msg m) {
      int i = 0;
      while (i < q.msgs.size() && q.msgs.get(i).seq() < m.seq())
        i++;
      m.message().backoutCount++;
      q.msgs.add(i, m);
      q.dequeued--;
      notifyAll();
    }

    /** Runs one PCF command and gives its responses: MQCFH and then the parameters, as a queue manager sends them. */
    public synchronized List<MQMessage> command(int command, PCFParameter[] parameters) throws IOException {
      Map<Integer, Object> p = new HashMap<>();
      for (PCFParameter parameter : parameters)
        p.put(parameter.getParameter(), parameter.getValue() instanceof String ? ((String) parameter.getValue()).trim() : parameter.getValue());
      List<Map<Integer, Object>> out = new ArrayList<>();
      int reason = run(command, p, out);
      List<MQMessage> responses = new ArrayList<>();
      if (reason != 0 || out.isEmpty())
        responses.add(response(command, reason, 1, true, Map.of()));
      else
        for (int i = 0; i < out.size(); i++)
          responses.add(response(command, 0, i + 1, i == out.size() - 1, out.get(i)));
      return responses;
    }

    private int run(int command, Map<Integer, Object> p, List<Map<Integer, Object>> out) {
      String qName = (String) p.getOrDefault(MQCA_Q_NAME, "");
      String chlName = (String) p.getOrDefault(MQCACH_CHANNEL_NAME, "");
      Q q = queues.get(qName);
      Channel chl = channels.get(chlName);
      switch (command) {
        case MQCMD_INQUIRE_Q:
          int type = (Integer) p.getOrDefault(MQIA_Q_TYPE, MQQT_ALL);
          for (Q each : queues.values())
            if (like(each.name, qName) && (type == MQQT_ALL || type == each.type))
              out.add(values(MQCA_Q_NAME, each.name, MQIA_Q_TYPE, each.type));
          return out.isEmpty() ? MQRC_UNKNOWN_OBJECT_NAME : 0;
        case MQCMD_CREATE_Q:
          if (q != null)
            return MQRCCF_OBJECT_ALREADY_EXISTS;
          q = new Q(qName, (Integer) p.getOrDefault(MQIA_Q_TYPE, MQQT_LOCAL));
          q.descr = (String) p.getOrDefault(MQCA_Q_DESC, "");
          q.maxDepth = (Integer) p.getOrDefault(MQIA_MAX_Q_DEPTH, 5000);
          queues.put(qName, q);
          return 0;
        case MQCMD_DELETE_Q:
        case MQCMD_CLEAR_Q:
          if (q == null)
            return MQRC_UNKNOWN_OBJECT_NAME;
          if (command == MQCMD_CLEAR_Q && q.type != MQQT_LOCAL)
            return MQRCCF_Q_TYPE_ERROR;
          if (q.openInput + q.openOutput > 0 || command == MQCMD_DELETE_Q && q.opens > 0)
            return MQRC_OBJECT_IN_USE;
          if (command == MQCMD_DELETE_Q && !q.msgs.isEmpty())
            return MQRC_Q_NOT_EMPTY;
          if (command == MQCMD_DELETE_Q)
            queues.remove(qName);
          q.msgs.clear();
          return 0;
        case MQCMD_RESET_Q_STATS:
          if (q == null)
            return MQRC_UNKNOWN_OBJECT_NAME;
          if (q.type != MQQT_LOCAL)
            return MQRCCF_Q_TYPE_ERROR;
          long now = System.currentTimeMillis();
          out.add(values(MQCA_Q_NAME, q.name, MQIA_TIME_SINCE_RESET, (int) ((now - q.resetAt) / 1000), MQIA_HIGH_Q_DEPTH, q.highDepth,
              MQIA_MSG_ENQ_COUNT, q.enqueued, MQIA_MSG_DEQ_COUNT, q.dequeued));
          q.enqueued = 0;
          q.dequeued = 0;
          q.highDepth = q.msgs.size();
          q.resetAt = now;
          return 0;
        case MQCMD_INQUIRE_CHANNEL:
        case MQCMD_INQUIRE_CHANNEL_STATUS:
          boolean status = command == MQCMD_INQUIRE_CHANNEL_STATUS;
          for (Channel c : channels.values()) {
            if (!like(c.name, chlName) || status && c.status == 0)
              continue;
            Map<Integer, Object> v = values(MQCACH_CHANNEL_NAME, c.name);
            if (status || !c.conname.isEmpty())
              v.put(MQCACH_CONNECTION_NAME, c.conname);
            if (status || !c.xmitq.isEmpty())
              v.put(MQCACH_XMIT_Q_NAME, c.xmitq);
            if (status)
              v.putAll(values(MQIACH_MSGS, 0, MQCACH_LAST_MSG_DATE, "", MQCACH_LAST_MSG_TIME, "", MQIACH_CHANNEL_STATUS, c.status));
            out.add(v);
          }
          return !out.isEmpty() ? 0 : status ? MQRCCF_CHL_STATUS_NOT_FOUND : MQRCCF_CHANNEL_NOT_FOUND;
        case MQCMD_START_CHANNEL:
        case MQCMD_STOP_CHANNEL:
        case MQCMD_RESET_CHANNEL:
          if (chl == null)
            return MQRCCF_CHANNEL_NOT_FOUND;
          if (command == MQCMD_STOP_CHANNEL) {
            if (chl.status != MQCHS_RUNNING)
              return MQRCCF_CHANNEL_NOT_ACTIVE;
            chl.status = MQCHS_STOPPED;
            return 0;
          }
          if (chl.type == CMQXC.MQCHT_SVRCONN)
            return MQRCCF_CHANNEL_TYPE_ERROR;
          if (command == MQCMD_START_CHANNEL)
            chl.status = MQCHS_RUNNING;
          return 0;
        case MQCMD_INQUIRE_CLUSTER_Q_MGR:
          for (QMgr other : all())
            if (other != this && like(other.name, (String) p.getOrDefault(MQCA_CLUSTER_Q_MGR_NAME, "")))
              out.add(values(MQCA_CLUSTER_Q_MGR_NAME, other.name, MQCACH_CONNECTION_NAME, other.host + "(" + other.port + ")"));
          return out.isEmpty() ? MQRC_UNKNOWN_OBJECT_NAME : 0;
        default:
          return MQRCCF_COMMAND_FAILED;
      }
    }

    private static Map<Integer, Object> values(Object... idsAndValues) {
      Map<Integer, Object> v = new LinkedHashMap<>();
      for (int i = 0; i < idsAndValues.length; i += 2)
        v.put((Integer) idsAndValues[i], idsAndValues[i + 1]);
      return v;
    }

    private static MQMessage response(int command, int reason, int seqNumber, boolean last, Map<Integer, Object> values) throws IOException {
      MQMessage m = new MQMessage();
      m.format = MQFMT_ADMIN;
      MQCFH cfh = new MQCFH();
      cfh.setType(MQCFT_RESPONSE);
      cfh.setCommand(command);
      cfh.setMsgSeqNumber(seqNumber);
      cfh.setControl(last ? MQCFC_LAST : MQCFC_NOT_LAST);
      cfh.setCompCode(reason == 0 ? MQCC_OK : MQCC_FAILED);
      cfh.setReason(reason);
      cfh.setParameterCount(values.size());
      cfh.write(m);
      for (Map.Entry<Integer, Object> v : values.entrySet()) {
        if (v.getValue() instanceof String)
          MQCFST.write(m, v.getKey(), (String) v.getValue());
        else
          MQCFIN.write(m, v.getKey(), (Integer) v.getValue());
      }
      m.seek(0);
      return m;
    }
  }

  /** A queue definition and, for a local queue, its messages in put order and its statistics. */
  static final class Q {
    final String name;
    final int type;
    String descr = "";
    int maxDepth = 5000;
    int defType = MQQDT_PREDEFINED;
    String base = "";
    String rname = "";
    String rqmname = "";
    String xmitq = "";
    int inhibitGet;
    int inhibitPut;
    int opens;
    int openInput;
    int openOutput;
    final List<Msg> msgs = new ArrayList<>();
    int enqueued;
    int dequeued;
    int highDepth;
    long resetAt = System.currentTimeMillis();
    /** The handle whose close deletes this temporary dynamic queue. */
    MQQueue creator;

    Q(String name, int type) {
      this.name = name;
      this.type = type;
    }
  }

  /** A stored message; seq gives its place in the queue. */
  record Msg(long seq, MQMessage message) {
  }

  /** A message taken under syncpoint, given back by backout. */
  record Taken(Q queue, Msg msg) {
  }

  /** A channel definition and its status (0 while it has none). */
  static final class Channel {
    final String name;
    final int type;
    final String conname;
    final String xmitq;
    int status;

    Channel(String name, int type, String conname, String xmitq) {
      this.name = name;
      this.type = type;
      this.conname = conname;
      this.xmitq = xmitq;
    }
  }
}
