/*
 * Builds the preferences dialog on the Swing event thread and searches its component tree for one
 * label text.
 */
package uk.obterel.qz;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class QZPreferencesTest {

	private static boolean hasLabel(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel && text.equals(((JLabel) child).getText())) return true;
			if (child instanceof Container && hasLabel((Container) child, text)) return true;
		}
		return false;
	}

	@Test
	void generalTabShowsSaveAfterChangeRow() throws Exception {
		// A one-element array lets the lambda hand its result back; invokeAndWait returns only
		// after the lambda has run.
		boolean[] found = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			QZPreferences p = new QZPreferences(null, false, new QZConfig(), null);
			found[0] = hasLabel(p.getContentPane(), "Save configuration after every change");
			p.dispose();
		});
		assertTrue(found[0]);
	}
}
