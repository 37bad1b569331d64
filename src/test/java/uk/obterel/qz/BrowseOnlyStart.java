package uk.obterel.qz;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;

/**
 * Starts the program as a user does on a first start without an access key: when the access-key
 * dialog shows, "browse only" is ticked, the key left empty and OK pressed. Run in a JVM of its own
 * (the program ends with System.exit) with a preferences root of its own.
 */
public class BrowseOnlyStart {

	public static void main(String[] args) throws Exception {
		QZMain.main(args);
		while (true)
			answerAccessKeyDialog();
	}

	/** Waits a moment, then answers the access-key dialog if it shows: "browse only", no key, OK. */
	static void answerAccessKeyDialog() throws Exception {
		Thread.sleep(100);
		EventQueue.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && click((Container) w, JCheckBox.class, null))
					click((Container) w, AbstractButton.class, "OK");
		});
	}

	/** Clicks the first button of that class (with that text, if given) under c. */
	private static boolean click(Container c, Class<?> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
				((AbstractButton) child).doClick();
				return true;
			}
			if (child instanceof Container && click((Container) child, type, text))
				return true;
		}
		return false;
	}
}
