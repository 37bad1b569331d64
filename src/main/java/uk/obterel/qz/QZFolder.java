package uk.obterel.qz;

import java.util.Hashtable;

/**
 * QZFolder Class - internal grouping of folders. Similar to QZGroup object.
 * Allows folders to be held in a hashtable, with predefined hashtable for
 * queues, with queue count as well.
 */
public class QZFolder {
	public String name;
	public String id;
	/**
	 * Not kept in step with queues here; callers must update it.
	 */
	public int queueCount = 0;
	public Hashtable queues = new Hashtable();

	public QZFolder(String n) {
		name = n;
		// id always starts equal to the name.
		id = name;
	}
}
