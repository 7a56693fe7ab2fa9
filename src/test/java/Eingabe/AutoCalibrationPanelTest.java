/*
 * Drives the autocalibration panel through its own fields and buttons on the event thread, with
 * private components reached by field name through TestFiles. One GC/MS file, with peaks on m/z 73
 * and 75, is built for the class. Each test gets a fresh panel over two compounds whose retention
 * scans match those peaks. Helpers type mix names into the editable mix box, add the selected
 * compound at a concentration, and press Start with 2 in the input field. Tests then check the
 * compounds' calibrations, the mix box and the list of mixes. The chooser helper has to be started
 * before the click that opens a file chooser, because the modal chooser holds that click until a
 * file is approved.
 */
package Eingabe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Autocalibration tab: mixes, Start, Delete mix, save and load. */
public class AutoCalibrationPanelTest {
	/**
	 * Written once and shared by all tests; each new panel is pointed at it through its datafile
	 * field.
	 */
	private static File gcms;
	private AutoCalibrationPanel panel;
	/**
	 * Recreated before each test, so calibration points added by one test do not carry into the
	 * next.
	 */
	private Compound4 x, y;

	@BeforeClass
	public static void files() throws Exception {
		TestFiles.preferences();
		// The file has 1600 scans, with peaks of height 10000 on m/z 73 at scan 400 and on m/z 75
		// at scan 1000, matching the scans given to Xylose and Yohimbine below.
		gcms = TestFiles.gcms("auto.txt", 1600, new int[] { 73, 75 },
				new double[][] { { 73, 400, 10000 }, { 75, 1000, 10000 } });
		// Confirmation dialogs, such as the one shown for a new mix name, are answered yes.
		TestFiles.answerDialogs(javax.swing.JOptionPane.YES_OPTION);
	}

	@Before
	public void panel() throws Exception {
		x = TestFiles.compound("Xylose", 400, 73);
		y = TestFiles.compound("Yohimbine", 1000, 75);
		final CompoundList<Compound4> list = new CompoundList<Compound4>();
		list.add(x);
		list.add(y);
		// The panel is created and given its list on the event thread, where Swing components
		// belong.
		edt(() -> {
			panel = new AutoCalibrationPanel();
			panel.setCompoundList(list);
		});
		TestFiles.set(panel, "datafile", gcms); // what the GC/MS file chooser sets
	}

	private static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	private void click(String button) throws Exception {
		// The lookup is by field name, so renaming a field in the panel breaks the tests that use
		// it.
		final JButton b = (JButton) TestFiles.field(panel, button);
		edt(() -> b.doClick());
	}

	/** Types a new mix name into the box (the confirmation is answered yes). */
	private void newMix(final String name) throws Exception {
		final JComboBox mixes = (JComboBox) TestFiles.field(panel, "mixes");
		edt(() -> mixes.setSelectedItem(name));
	}

	private void addToMix(Compound4 c, String conc) throws Exception {
		// The panel is first given the compound, so that add puts it into the mix currently
		// selected.
		panel.update_values(c);
		((JTextField) TestFiles.field(panel, "conz")).setText(conc);
		click("add");
	}

	private void start() throws Exception {
		((JTextField) TestFiles.field(panel, "tf_in")).setText("2");
		click("autocalib");
	}

	private static double[] amounts(Compound4 c, int ion) {
		return c.getCalibration(ion).getAmountArray();
	}

	@Test
	public void startCalibratesEveryCompoundOfTheMix() throws Exception {
		newMix("A");
		addToMix(x, "0.5");
		addToMix(y, "0.25");
		start();
		assertArrayEquals(new double[] { 1.0 }, amounts(x, 73), 1e-6);
		assertArrayEquals(new double[] { 0.5 }, amounts(y, 75), 1e-6);
		// A positive area shows that a peak was actually measured in the shared file for the new
		// point.
		assertTrue(x.getCalibration(73).getAreaArray()[0] > 0);
	}

	@Test
	public void deletingTheFirstMixLeavesTheSecond() throws Exception {
		newMix("A");
		addToMix(x, "0.5");
		newMix("B");
		addToMix(y, "0.25");
		newMix("C");
		final JComboBox mixes = (JComboBox) TestFiles.field(panel, "mixes");
		// Mix A, at index 0, is selected and deleted. The selection should then move to B, with C
		// still left in the box.
		edt(() -> mixes.setSelectedIndex(0));
		click("delmix");
		assertEquals(2, mixes.getItemCount());
		assertEquals("B", mixes.getSelectedItem());
		// C picked by typing its name and Enter: the box then holds the typed text, not the item
		final JTextField typed = (JTextField) mixes.getEditor().getEditorComponent();
		edt(() -> {
			typed.setText("C");
			// postActionEvent fires the editor's action, as pressing Enter does.
			typed.postActionEvent();
		});
		click("delmix");
		// After C is deleted, only B is left, at index 0, and the mix table must show B rather
		// than the deleted mix.
		assertEquals(1, mixes.getItemCount());
		assertEquals(0, mixes.getSelectedIndex());
		JTable shown = (JTable) TestFiles.field(panel, "mixtable");
		assertEquals("B", ((MixTableModel) shown.getModel()).getMix().name);
		// Start now uses only mix B. Xylose, which was only in A, stays uncalibrated, and
		// Yohimbine gets 0.25 * 2 = 0.5.
		start();
		assertFalse(x.calibrated());
		assertArrayEquals(new double[] { 0.5 }, amounts(y, 75), 1e-6);
	}

	@Test
	public void savedMixesLoadBackEqual() throws Exception {
		newMix("A");
		addToMix(x, "0.5");
		addToMix(y, "0.25");
		newMix("B");
		addToMix(y, "1.5");
		ArrayList<?> allmixes = (ArrayList<?>) TestFiles.field(panel, "allmixes");
		String saved = allmixes.toString();
		File f = new File("saved.mix").getAbsoluteFile();
		// A chooser thread is started before each click, because each one approves only a single
		// chooser.
		choose(f);
		click("mixsave");
		choose(f);
		click("mixload");
		assertEquals(saved, TestFiles.field(panel, "allmixes").toString());
		// Each mix prints as '>' and its name, then one line per compound: name, comma, tab and
		// concentration.
		assertEquals(">A\nXylose,\t0.5\nYohimbine,\t0.25\n", allmixes.get(0).toString());
		JComboBox mixes = (JComboBox) TestFiles.field(panel, "mixes");
		assertEquals(2, mixes.getItemCount());
		assertEquals("B", mixes.getItemAt(1));
	}

	/** Saving mixes into a folder that does not exist is reported. */
	@Test
	public void savingIntoAMissingFolderSaysSo() throws Exception {
		newMix("A");
		// The returned list collects the messages of dialogs shown from here on.
		List<String> shown = TestFiles.answerDialogs(javax.swing.JOptionPane.YES_OPTION);
		choose(new File("missing/saved.mix").getAbsoluteFile());
		click("mixsave");
		assertEquals("[Error while saving!]", shown.toString());
	}

	/** Picks the file in the next file chooser shown, as the user would, from another thread. */
	private static void choose(final File f) {
		// Polls all windows every 50 ms from its own thread, because the event thread is held by
		// the click that opened the chooser.
		new Thread() {
			public void run() {
				while (true) {
					for (Window w : Window.getWindows()) {
						// Only a showing JDialog whose first content component is a JFileChooser
						// qualifies; any other window gives null.
						Component c = w instanceof JDialog && w.isShowing()
								? ((JDialog) w).getContentPane().getComponent(0) : null;
						if (c instanceof JFileChooser) {
							final JFileChooser fc = (JFileChooser) c;
							// Selection and approval run on the event thread. Approving closes the
							// chooser, which lets the waiting click return.
							SwingUtilities.invokeLater(() -> {
								fc.setSelectedFile(f);
								fc.approveSelection();
							});
							// The thread ends after serving one chooser.
							return;
						}
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						// An interrupt ends the polling without choosing anything.
						return;
					}
				}
			}
		}.start();
	}
}
