package uk.obterel.qz;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * SplashScreen Class - the start-up picture, shown centred in a borderless
 * window until close() is called, or for a given time.
 */
public class SplashScreen {
	private JWindow window = new JWindow();

	public SplashScreen(String picturePath) {
		ImageIcon picture = QZMain.imageIcon(picturePath);
		window.getContentPane().add(new JLabel(picture));
		window.pack();
	}

	/**
	 * Shows the picture; a positive time closes it after that many milliseconds,
	 * 0 keeps it until close().
	 */
	public void open(int millis) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		window.setLocation((screenSize.width - window.getWidth()) / 2, (screenSize.height - window.getHeight()) / 2);
		window.setVisible(true);
		if (millis > 0) {
			Timer t = new Timer(millis, e -> close());
			t.setRepeats(false);
			t.start();
		}
	}

	public void close() {
		window.setVisible(false);
		window.dispose();
	}
}
