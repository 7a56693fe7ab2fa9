/*
 * Opens the full main frame on a display and drives its jobs through the window's own fields and
 * buttons, reached by field name through TestFiles, with each step run on the event thread. Before
 * each test, the files the program reads at start or writes at exit are deleted from the working
 * folder. Preferences are then reloaded, and pt and tf are zeroed, so values the frame shows after
 * start come from its own loading. The tests cover the tab layout, entering and analysing a
 * compound, calibration points and the regression view, missing inputs, saving and loading
 * compound lists and preferences, and the exit sequence. For the exit, System.exit is intercepted
 * by a security manager.
 */
package Eingabe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/** The main window's jobs, driven through its own components (needs a display). */
public class MainWindowTest {

	/**
	 * Like Runnable, but allowed to throw, so steps can call the reflective TestFiles helpers
	 * directly.
	 */
	private interface Step {
		void run() throws Exception;
	}

	/** Runs a step on the event thread, as a user's click does. */
	private static void edt(final Step s) throws Exception {
		// The step's exception is carried off the event thread in this one-element array and
		// rethrown on the caller's thread. That includes unchecked ones such as the
		// SecurityException raised on exit.
		final Exception[] failed = new Exception[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					s.run();
				} catch (Exception e) {
					failed[0] = e;
				}
			}
		});
		if (failed[0] != null)
			throw failed[0];
	}

	private static String text(Object panel, String field) throws Exception {
		return ((JTextField) TestFiles.field(panel, field)).getText();
	}

	/**
	 * setText fires no key events, which is why the calibration test dispatches a key release by
	 * hand.
	 */
	private static void type(Object panel, String field, String text) throws Exception {
		((JTextField) TestFiles.field(panel, field)).setText(text);
	}

	private static void click(Object panel, String button) throws Exception {
		((JButton) TestFiles.field(panel, button)).doClick();
	}

	private MainFrame frame;
	private MainPanel main;

	@Before
	public void freshFolder() {
		// Removing these files makes each test begin like a first start in an empty folder.
		for (String name : new String[] { "preferences.txt", "temp.ser", "cclasses.txt", "cmixes.txt", "notes.txt" })
			new File(name).delete();
		TestFiles.preferences();
		Preferences.pt = 0;
		Preferences.tf = 0;
	}

	private void start() throws Exception {
		edt(new Step() {
			public void run() {
				// Building the frame loads what is already in the folder, so files a test wants
				// read must be written before start() is called.
				frame = new MainFrame("test");
				frame.setSize(900, 700);
				frame.setVisible(true);
				// The content pane is the MainPanel whose private fields the tests reach.
				main = (MainPanel) frame.getContentPane();
			}
		});
	}

	@Test
	public void startShowsTheTabsWithStoredPreferencesAndList() throws Exception {
		CompoundList<Compound4> list = new CompoundList<Compound4>();
		list.add(TestFiles.compound("Glycine", 300, 102));
		// Written as temp.ser before start, so the frame loads it as its compound list.
		TestFiles.save(list, "temp.ser");
		start();
		JTabbedPane tabs = (JTabbedPane) TestFiles.field(main, "tabs");
		String titles = "";
		for (int i = 0; i < tabs.getTabCount(); i++)
			titles += tabs.getTitleAt(i) + ",";
		// Seven tabs, in this order; index 5 is Preferences, which is selected further down.
		assertEquals("Input,Calibration,Autocalibration,Analysis,Batch-Analysis,Preferences,Notes,", titles);
		// tf_pt is read through Class.getField, which only finds public fields, instead of through
		// the TestFiles helper.
		assertEquals("100", ((JTextField) TestFiles.field(main, "panel_analyse")
				.getClass().getField("tf_pt").get(TestFiles.field(main, "panel_analyse"))).getText());
		assertEquals("5", text(TestFiles.field(main, "panel_preference"), "tf_tf"));
		assertEquals("Glycine", ((JList) TestFiles.field(main, "graphlist")).getModel().getElementAt(0).toString());

		// a netCDF file's first scan taken into the preferences shows on the Preferences tab
		Preferences.fs = 7.5f;
		// Selecting the tab should show the fs value set just above in its field.
		tabs.setSelectedIndex(5);
		assertEquals("7.5", text(TestFiles.field(main, "panel_preference"), "tf_fs"));
	}

	@Test
	public void compoundEnteredOnAFreshStartIsAnalysed() throws Exception {
		final File run = TestFiles.gcms("run.txt", 700, new int[] { 73, 147 }, new double[][] { { 73, 300, 10000 } });
		start();
		edt(new Step() {
			public void run() throws Exception {
				type(main, "tf_compname", "Alanine");
				// The retention time of scan 300 in minutes, with a window of 0.1 on each side.
				type(main, "tf_rettime", "" + TestFiles.minutes(300));
				type(main, "tf_windowl", "0.1");
				type(main, "tf_windowr", "0.1");
				type(main, "tf_retindex", "0");
				type(main, "tf_excperc", "0");
				MyList quant = (MyList) TestFiles.field(main, "quantlist");
				quant.tf_input.setText("73");
				// The quantification ion is entered like pressing Enter in the list's input field.
				quant.tf_input.postActionEvent();
				((JTextField) TestFiles.field(main, "tf_compname")).setCaretPosition(0);
				click(main, "next");
			}
		});
		// After Next, the compound list has been written to temp.ser and shows the new compound.
		assertTrue(new File("temp.ser").exists());
		assertEquals("Alanine", ((JList) TestFiles.field(main, "graphlist")).getModel().getElementAt(0).toString());

		final Object analysis = TestFiles.field(main, "panel_analyse");
		TestFiles.set(analysis, "datafile", run);
		// Dialogs are answered OK and their messages collected, so an empty list means the
		// analysis raised no message.
		List<String> messages = TestFiles.answerDialogs(JOptionPane.OK_OPTION);
		edt(new Step() {
			public void run() throws Exception {
				click(analysis, "analyse");
			}
		});
		assertEquals("[]", messages.toString());
		JTable table = (JTable) TestFiles.field(analysis, "table");
		assertEquals(1, table.getRowCount());
		assertEquals("Alanine", table.getValueAt(0, 0).toString());
		assertEquals("73", table.getValueAt(0, 1).toString());
		// Column 3 of the analysis table holds the peak area.
		double area = Double.parseDouble(table.getValueAt(0, 3).toString());
		// a Gaussian of height 10000 and sigma 4 holds about 10000*4*sqrt(2*pi) = 100265
		assertEquals(100265, area, 3000);
	}

	@Test
	public void calibrationPointsAndRegressionView() throws Exception {
		final Compound4 alanine = TestFiles.compound("Alanine", 300, 73);
		CompoundList<Compound4> list = new CompoundList<Compound4>();
		list.add(alanine);
		TestFiles.save(list, "temp.ser");
		final File low = TestFiles.gcms("low.txt", 700, new int[] { 73 }, new double[][] { { 73, 300, 10000 } });
		// The two runs differ only in peak height, 10000 against 20000.
		final File high = TestFiles.gcms("high.txt", 700, new int[] { 73 }, new double[][] { { 73, 300, 20000 } });
		start();
		final CalibrationPanel calib = (CalibrationPanel) TestFiles.field(main, "panel_calib");
		// The frame read its own copy from temp.ser, so the checks below use this object rather
		// than alanine.
		final Compound4 loaded = ((CompoundList<Compound4>) TestFiles.field(main, "allcompounds")).get(0);
		edt(new Step() {
			public void run() throws Exception {
				((JTabbedPane) TestFiles.field(main, "tabs")).setSelectedIndex(1);
				calib.update_values(loaded);
				for (int amount = 1; amount <= 2; amount++) {
					TestFiles.set(calib, "datafile", amount == 1 ? low : high);
					click(calib, "analysetab");
					type(calib, "tf_c", "" + amount);
					JTextField input = (JTextField) TestFiles.field(calib, "tf_in");
					input.setText("1");
					// setText alone sends no key event, so a KEY_RELEASED for '1' is dispatched to
					// reach the key listeners on the field.
					input.dispatchEvent(new KeyEvent(input, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_1, '1'));
					click(calib, "calibrate");
				}
				// Switches to the regression view; afterwards the button reads Table and the chart
				// is visible.
				click(calib, "regression");
			}
		});
		Calibration points = loaded.getCalibration(73);
		assertEquals(2, points.getSize());
		assertEquals(1.0, points.getAmountArray()[0], 0);
		assertEquals(2.0, points.getAmountArray()[1], 0);
		// The peak is twice as high in high.txt, so the second point's area should be about twice
		// the first.
		assertEquals(2.0, points.getAreaArray()[1] / points.getAreaArray()[0], 0.05);
		assertEquals("Table", ((JButton) TestFiles.field(calib, "regression")).getText());
		assertTrue(calib.regchart.isVisible());
	}

	@Test
	public void analyseWithoutAFileAsksForOne() throws Exception {
		start();
		List<String> messages = TestFiles.answerDialogs(JOptionPane.OK_OPTION);
		final Object analysis = TestFiles.field(main, "panel_analyse");
		edt(new Step() {
			public void run() throws Exception {
				click(analysis, "analyse");
			}
		});
		assertEquals("[Please select file!]", messages.toString());

		// a file but no compound list (as after an unreadable temp.ser at start)
		TestFiles.set(analysis, "datafile", TestFiles.gcms("nolist.txt", 700, new int[] { 73 }, new double[0][]));
		// A file is now set but the compound list is null, and the same message as with no file is
		// expected.
		TestFiles.set(analysis, "allcompounds", null);
		messages = TestFiles.answerDialogs(JOptionPane.OK_OPTION);
		edt(new Step() {
			public void run() throws Exception {
				click(analysis, "analyse");
			}
		});
		assertEquals("[Please select file!]", messages.toString());
	}

	@Test
	public void compoundFileSavedAndLoaded() throws Exception {
		start();
		final CompoundList<Compound4> list = new CompoundList<Compound4>();
		list.add(TestFiles.compound("Valine", 300, 144));
		list.add(TestFiles.compound("Leucine", 400, 158));
		TestFiles.set(main, "allcompounds", list);
		edt(new Step() {
			public void run() throws Exception {
				// saveToDisk and loadFromDisk are private, so they are called by reflection, on
				// the event thread.
				Method save = MainPanel.class.getDeclaredMethod("saveToDisk", File.class);
				save.setAccessible(true);
				save.invoke(main, new File("list.comp"));
				// The list is emptied between save and load, so whatever is shown afterwards can
				// only come from the file.
				list.clear();
				Method load = MainPanel.class.getDeclaredMethod("loadFromDisk", File.class);
				load.setAccessible(true);
				load.invoke(main, new File("list.comp"));
			}
		});
		JList shown = (JList) TestFiles.field(main, "graphlist");
		assertEquals(2, shown.getModel().getSize());
		// After loading, Leucine comes first even though Valine was added first.
		assertEquals("Leucine", shown.getModel().getElementAt(0).toString());
		assertEquals("Valine", shown.getModel().getElementAt(1).toString());

		// a list that cannot be written is reported
		List<String> messages = TestFiles.answerDialogs(JOptionPane.OK_OPTION);
		edt(new Step() {
			public void run() throws Exception {
				Method save = MainPanel.class.getDeclaredMethod("saveToDisk", File.class);
				save.setAccessible(true);
				// The folder does not exist, so the save fails and its error dialog is expected.
				save.invoke(main, new File("no such folder/list.comp"));
			}
		});
		assertEquals("[Error while saving CompoundListFile!]", messages.toString());
	}

	@Test
	public void preferencesSavedAndDiscarded() throws Exception {
		start();
		final Object prefs = TestFiles.field(main, "panel_preference");
		edt(new Step() {
			public void run() throws Exception {
				type(prefs, "tf_pt", "250");
				click(prefs, "save");
				type(prefs, "tf_pt", "999");
				// Discard is expected to bring back the saved 250 rather than keep the unsaved
				// 999.
				click(prefs, "discard");
			}
		});
		assertEquals("250", text(prefs, "tf_pt"));
		Preferences.pt = 0;
		// pt is cleared and preferences reloaded, showing that 250 was written to disk and not
		// just held in memory.
		Preferences.loaddefaults();
		assertEquals(250, Preferences.pt);

		final List<String> shown = TestFiles.answerDialogs(JOptionPane.OK_OPTION);
		edt(new Step() {
			public void run() throws Exception {
				// A non-integer for tf_nv is refused with a message, and intstd_nv keeps its value
				// of 1000000.
				type(prefs, "tf_nv", "1.5");
				click(prefs, "save");
			}
		});
		assertEquals("[Please enter Integer in following form: xxx!]", shown.toString());
		assertEquals(1000000, Preferences.intstd_nv);
	}

	@Test
	public void exitAsksThenSavesEverything() throws Exception {
		start();
		// The first dialog on closing is answered No. Only that one dialog appears, the window
		// stays open and temp.ser is not written.
		final List<String> answers = TestFiles.answerDialogs(JOptionPane.NO_OPTION, JOptionPane.YES_OPTION);
		edt(new Step() {
			public void run() throws Exception {
				frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			}
		});
		assertEquals(1, answers.size());
		assertTrue(frame.isDisplayable());
		assertFalse(new File("temp.ser").exists());

		((JTextArea) TestFiles.field(main, "ta_notes")).setText("column changed on monday");
		final CompoundList<Compound4> list = new CompoundList<Compound4>();
		list.add(TestFiles.compound("Valine", 300, 144));
		TestFiles.set(main, "allcompounds", list);
		// This manager allows everything except exit, so System.exit from the exit button becomes
		// a SecurityException that edt rethrows here.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			edt(new Step() {
				public void run() throws Exception {
					click(main, "exit");
				}
			});
		} catch (SecurityException expected) {
			// the program ended here
		} finally {
			// The manager is removed in finally, so code after this test runs without it.
			System.setSecurityManager(null);
		}
		// Exit writes the notes text to notes.txt and creates the list, preferences, class and mix
		// files.
		assertEquals("column changed on monday", new String(Files.readAllBytes(new File("notes.txt").toPath())));
		for (String name : new String[] { "temp.ser", "preferences.txt", "cclasses.txt", "cmixes.txt" })
			assertTrue(name, new File(name).exists());
	}
}
