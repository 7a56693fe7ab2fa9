package Eingabe;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Main window. Loads the stored preferences before the MainPanel is built, since its panels read
 * them; closing the window goes through MainPanel.exit(), which asks first.
 */
public class MainFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	public MainFrame(String version) {
		super("GC/MS quantification " + version);
		Preferences.loaddefaults();
		final MainPanel mp = new MainPanel();
		setContentPane(mp);
		// Closing is left to exit(), so the window stays open when the user answers No.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				mp.exit();
			}
		});
	}
}
