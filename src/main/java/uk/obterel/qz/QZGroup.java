package uk.obterel.qz;

import java.util.Hashtable;

/**
 * QZGroup Class - internal grouping of queue managers. Allows queue manager
 * object to be held in a hashtable, with predefined hashtable for queue
 * managers, with QM count as well.
 */
public class QZGroup {
	public String name;
	public String id;
	/**
	 * Not kept in step with queueManagers here; callers must update it.
	 */
	public int qmCount = 0;
	public Hashtable queueManagers = new Hashtable();

	public QZGroup(String n) {
		name = n;
		// id always starts equal to the name.
		id = name;
	}
}
