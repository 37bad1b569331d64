/*
 * Round-trips QZConfig through its save file: each test fills one instance, calls save, then
 * builds a second instance, whose constructor reads the file back, and checks what came back.
 * Every instance reads and writes the file named from the static QZConfig.userId. That static must
 * therefore be swapped before any QZConfig is built and restored afterwards, which the two
 * lifecycle methods do around each test.
 */
package uk.obterel.qz;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Saves a configuration and loads it back. The file is config.qz.<userId> in the working
 * directory, so a user id of its own is set and the files are deleted afterwards.
 */
class QZConfigTest {

	private String savedUserId;

	@BeforeEach
	void useOwnFile() {
		// Kept so the usual value is restored after each test for any later code that builds a
		// QZConfig.
		savedUserId = QZConfig.userId;
		QZConfig.userId = "qzconfigtest";
	}

	@AfterEach
	void deleteFile() {
		// Both the file and its back-up go, so the next test starts with no saved configuration;
		// File.delete just returns false when a file is missing.
		new File("config.qz.qzconfigtest").delete();
		new File("config.qz.bak.qzconfigtest").delete();
		QZConfig.userId = savedUserId;
	}

	/** Saves a configuration holding the given number of two-field templates, each with an id, and two-element frames. */
	private static void saveTemplates(QZConfig c, int count) throws Exception {
		// With count 2 this makes templates T0 and T1 holding path0%a, path0%b and path1%a,
		// path1%b, ids id0%0 and id1%0, and frames F0 and F1 each mapping a to 1 and b to 2.
		for (int i = 0; i < count; i++) {
			Vector v = new Vector();
			v.add("path" + i + "%a");
			v.add("path" + i + "%b");
			c.msgTemplates.put("T" + i, v);
			c.msgTemplateIds.put("T" + i, "id" + i + "%0");
			Hashtable frame = new Hashtable();
			frame.put("a", "1");
			frame.put("b", "2");
			c.msgFrames.put("F" + i, frame);
		}
		c.save();
	}

	@Test
	void preferencesSurviveRestart() throws Exception {
		QZConfig c = new QZConfig();
		c.mqWriteCurrentDate = false;
		c.maxMsgTemplate = 30;
		// With the limit raised to 30, all 25 templates must come back; the next test shows a 21st
		// template dropped under the default limit.
		saveTemplates(c, 25);

		QZConfig loaded = new QZConfig();
		assertFalse(loaded.mqWriteCurrentDate);
		assertEquals(30, loaded.maxMsgTemplate);
		assertEquals(25, loaded.msgTemplates.size());
	}

	@Test
	void templatesAndFramesAtAndOverTheLimitLoad() throws Exception {
		saveTemplates(new QZConfig(), 20);
		QZConfig loaded = new QZConfig();
		assertEquals(20, loaded.msgTemplates.size());
		assertEquals(20, loaded.msgTemplateIds.size());
		for (Object v : loaded.msgTemplates.values()) assertEquals(2, ((Vector) v).size());
		assertEquals(20, loaded.msgFrames.size());
		for (Object h : loaded.msgFrames.values()) assertEquals(2, ((Hashtable) h).size());

		// One template over the limit must still load without flagging a file error, keeping 20
		// templates whose two entries each are intact.
		saveTemplates(new QZConfig(), 21);
		loaded = new QZConfig();
		assertFalse(loaded.configFileLoadError);
		assertEquals(20, loaded.msgTemplates.size());
		for (Object v : loaded.msgTemplates.values()) assertEquals(2, ((Vector) v).size());
	}

	@Test
	void theFileAndItsBackUpHoldingPasswordsAreForTheOwnerOnly() throws Exception {
		// The pre-existing file is made readable by everyone, so the test shows save narrowing
		// both the new file and the back-up to the owner; setPosixFilePermissions throws on file
		// systems without POSIX attributes.
		Path saved = Files.writeString(Path.of("config.qz.qzconfigtest"), "");
		Files.setPosixFilePermissions(saved, PosixFilePermissions.fromString("rw-r--r--")); // as saved before
		new QZConfig().save(); // loaded, so the old file becomes the back-up
		for (Path p : new Path[] {saved, Path.of("config.qz.bak.qzconfigtest")})
			assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(p)), p.toString());
	}

	@Test
	void userIdWithEmptyPasswordSurvivesRestart() throws Exception {
		QZConfig c = new QZConfig();
		QZGroup g = new QZGroup("G");
		// Null is passed for the message and XML helpers, which this save-and-load round trip
		// works without.
		QZQueueManager qm = new QZQueueManager(null, c, null, "QM1", "host", "1414", "CHAN");
		qm.userID = "app";
		g.queueManagers.put(qm.id, qm);
		c.groups.put(g.id, g);
		c.save();

		// qmInitialLoad holds, per group name, a Vector of String arrays, one per queue manager:
		// name, host, port, channel, two flags, user id and password, the last empty because none
		// was set.
		String[] loaded = (String[]) ((Vector) new QZConfig().qmInitialLoad.get("G")).elementAt(0);
		assertArrayEquals(new String[] {"QM1", "host", "1414", "CHAN", "false", "false", "app", ""}, loaded);
	}
}
