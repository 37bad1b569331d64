/*
 * Covers the -c command line in two ways. run() starts BrowseOnlyStart in a child JVM, which has
 * its own preferences root and uses the temp directory as its working directory, and returns the
 * exit code with the combined output. The second test calls qzUtil.executeCommands in this JVM
 * against QM1 and reads back what it put. frame() builds the message frame that both tests store
 * under the name F.
 */
package uk.obterel.qz;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command-line arguments: run from a shell, and -c playMsgFrame's put. */
class CommandLineTest extends StandIn {

	/**
	 * A fresh directory for each test; the child reads its config file from here.
	 */
	@TempDir
	Path dir;

	/** Runs the program from dir with these arguments, started as BrowseOnlyStart does; gives the exit code and the output. */
	private String[] run(String... args) throws Exception {
		// The child uses the same runtime and class path. Its preferences go under dir, and the
		// stub file path is made absolute because the child runs from dir.
		List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-Djava.util.prefs.userRoot=" + dir.resolve("prefs"),
				"-Dqz.standin.config=" + Paths.get("stubs/queuemanagers.properties").toAbsolutePath(),
				"-cp", System.getProperty("java.class.path"), BrowseOnlyStart.class.getName()));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		// Read to the end before waiting, so that a child writing much output cannot block on a
		// full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		// waitFor is false on timeout, and exitValue would throw for a process still running.
		assertTrue(p.waitFor(60, SECONDS));
		return new String[] { "" + p.exitValue(), out };
	}

	/** A message frame as the program makes one from a message's MQMD. */
	private static Hashtable frame() {
		QZMQMDHeader mqmd = new QZMQMDHeader(qzMsg, qzConfig, null);
		mqmd.setDefaultValues();
		// Priority is set after the defaults, so it is the one value the put test can check: 7.
		mqmd.values.put("Priority", 7);
		Properties p = new Properties();
		mqmd.addToProperties(p);
		// Properties holds the MQMD fields as string keys and values, which are copied into the
		// Hashtable form the program keeps frames in.
		return new Hashtable(p);
	}

	@Test
	void helpAndPlayMsgFrameReachTheShell() throws Exception {
		// "-?" must exit 0 and print the usage line for playMsgFrame.
		String[] help = run("-?");
		assertEquals("0", help[0]);
		assertTrue(help[1].contains("-c playMsgFrame <queue manager> <host> <queue> <frame> <data file>"), help[1]);

		Properties config = new Properties();
		config.setProperty("QueueManagerGroup_0", "QM Basecamp");
		config.setProperty("QueueManager_0", "QM Basecamp%QM1%localhost%1414%SYSTEM.DEF.SVRCONN%false%false%%");
		// Each frame entry is stored as MsgFrame_F%<field>, which names the frame F.
		frame().forEach((k, v) -> config.setProperty("MsgFrame_F%" + k, (String) v));
		// The program reads config.qz.<lower-case user name> from its working directory.
		config.store(Files.newOutputStream(dir.resolve("config.qz." + System.getProperty("user.name").toLowerCase())), null);
		Files.writeString(dir.resolve("data.txt"), "from the shell");

		// QM1 is defined, yet browse-only access refuses the put; QM9 is not defined, so the
		// lookup fails.
		String[] defined = run("-c", "playMsgFrame", "QM1", "localhost", "APP.REPLY", "F", "data.txt");
		assertNotEquals("0", defined[0]);
		assertTrue(defined[1].contains("[playMsgFrame] Not allowed with browse only access"), defined[1]);
		String[] undefined = run("-c", "playMsgFrame", "QM9", "localhost", "APP.REPLY", "F", "data.txt");
		assertNotEquals("0", undefined[0]);
		assertTrue(undefined[1].contains("[playMsgFrame] Failed to find definition for Queue Manager QM9:localhost"), undefined[1]);
	}

	@Test
	void playMsgFramePutsOneMessageBuiltFromTheFrameAndTheData() throws Exception {
		QZQueueManager qm = connect("QM1", "1414");
		assertTrue(qm.createQueue("TEST.PLAYED", "Played onto by the command line"), qm.errorMsg);
		QZGroup g = new QZGroup("QM Basecamp");
		// The key is the queue manager name followed by its host.
		g.queueManagers.put("QM1localhost", qm);
		qzConfig.groups.put(g.id, g);
		qzConfig.msgFrames.put("F", frame());
		Files.writeString(dir.resolve("data.txt"), "played data");

		// Returns 0 when the message was put.
		assertEquals(0, qzUtil.executeCommands(new String[] { "-c", "playMsgFrame", "QM1", "localhost", "TEST.PLAYED", "F", dir.resolve("data.txt").toString() }));
		MQQueue rq = qm.qm.accessQueue("TEST.PLAYED", INPUT);
		MQMessage m = new MQMessage();
		rq.get(m, new MQGetMessageOptions());
		assertEquals(7, m.priority);
		assertEquals("played data", m.readStringOfByteLength(m.getDataLength()));
		rq.close();
		// Returns -1 when the queue does not exist.
		assertEquals(-1, qzUtil.executeCommands(new String[] { "-c", "playMsgFrame", "QM1", "localhost", "NO.SUCH.QUEUE", "F", dir.resolve("data.txt").toString() }));
	}
}
