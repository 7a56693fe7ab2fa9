package Eingabe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import readin.GCMSparser;
import readin.Ion;
import readin.Peak;

/** The Correction job: choosing another peak of an ion, or switching type III to type II. */
public class CorrectionDialogTest {
	private static File gcms;
	private static List<String> messages;

	@BeforeClass
	public static void files() throws Exception {
		TestFiles.preferences();
		// m/z 71: two separate peaks; 72: two overlapping peaks of like height (type III); 73: one;
		// 74: baseline only
		gcms = TestFiles.gcms("correction.txt", 900, new int[] { 71, 72, 73, 74 }, new double[][] {
				{ 71, 370, 10000 }, { 71, 430, 6000 }, { 72, 400, 10000 }, { 72, 412, 8000 },
				{ 73, 400, 10000 } });
		// Collects every message of the class. The last test expects exactly one, from the
		// single-peak ion.
		messages = TestFiles.answerDialogs(JOptionPane.OK_OPTION);
	}

	/** The ion of m/z mz between scans 300 and 500 with its peaks, as the Calibration tab finds it. */
	private static Ion ion(int mz) throws Exception {
		// Scans 300 to 500 hold all peaks of every ion.
		Ion ion = GCMSparser.getParser(gcms).getIon(TestFiles.minutes(300), TestFiles.minutes(500), 0, mz);
		ion.setPeaks(Peak.getInstances(gcms, ion, TestFiles.PT, TestFiles.TF));
		// For m/z 71 this is the first of the two peaks.
		ion.setPeak(Peak.reducetoone(ion.getPeaks()));
		return ion;
	}

	/** Opens the dialog on the EDT as the Correction buttons do; get() waits until it returned. */
	private static class Open implements Runnable {
		private final Ion ion;
		private CorrectionDialog cd;

		Open(Ion ion) {
			this.ion = ion;
			SwingUtilities.invokeLater(this);
		}

		public void run() {
			CorrectionDialog d = new CorrectionDialog(new JFrame(), ion, TestFiles.PT);
			// Publishes cd to the waiting thread, and notifyAll wakes get().
			synchronized (this) {
				cd = d;
				notifyAll();
			}
		}

		synchronized CorrectionDialog get() throws InterruptedException {
			// One wait of up to 10 seconds. get() returns null if the dialog is still open by
			// then.
			if (cd == null)
				wait(10000);
			return cd;
		}
	}

	/** The dialog once it shows. */
	private static CorrectionDialog shown() throws Exception {
		// Polls for at most 200 * 50 ms = 10 seconds.
		for (int n = 0; n < 200; n++) {
			for (Window w : Window.getWindows())
				if (w instanceof CorrectionDialog && w.isShowing())
					return (CorrectionDialog) w;
			Thread.sleep(50);
		}
		throw new AssertionError("no correction dialog");
	}

	private static void click(final CorrectionDialog d, String button) throws Exception {
		final JButton b = (JButton) TestFiles.field(d, button);
		SwingUtilities.invokeAndWait(() -> b.doClick());
	}

	@Test
	public void chosenPeakBecomesTheIonsPeak() throws Exception {
		Ion ion = ion(71);
		assertEquals(2, ion.getPeaks().size());
		Open open = new Open(ion);
		CorrectionDialog d = shown();
		final JComboBox peaks = (JComboBox) TestFiles.field(d, "peaks");
		assertEquals(Arrays.asList("Peak1", "Peak2"), Arrays.asList(peaks.getItemAt(0), peaks.getItemAt(1)));
		// Two separate peaks are not type III, so switching is not offered.
		assertFalse(((JButton) TestFiles.field(d, "switchtype")).isShowing());
		assertSame(ion.getPeaks().get(0), ion.getPeak());
		SwingUtilities.invokeAndWait(() -> peaks.setSelectedIndex(1));
		click(d, "correct");
		CorrectionDialog cd = open.get();
		assertTrue(cd.iscorrected());
		assertFalse(cd.isswitched());
		assertSame(ion.getPeaks().get(1), ion.getPeak());
	}

	/** The type III ion of m/z mz, switched with the dialog's button; the dialog once closed. */
	private static CorrectionDialog switchType(int mz) throws Exception {
		Ion ion = ion(mz);
		assertEquals(3, ion.getTypeofPeak());
		Open open = new Open(ion);
		click(shown(), "switchtype");
		return open.get();
	}

	/** Two overlapping peaks become type II; an ion with no local maximum gets no peak. */
	@Test
	public void typeIIIIonSwitchesToTypeII() throws Exception {
		CorrectionDialog cd = switchType(72);
		assertTrue(cd.isswitched());
		assertFalse(cd.iscorrected());
		Ion switched = cd.getSwitchedIon();
		assertTrue(switched.getText().contains("TYP> II (III)"));
		assertEquals(2, switched.getTypeofPeak());
		assertEquals(2, switched.getPeaks().size());
		// The higher of the two overlapping peaks has its maximum at scan 400.
		assertEquals(400, switched.getPeak().max);

		// The baseline-only ion is also type III. It switches to type II with no peaks and a null
		// peak.
		switched = switchType(74).getSwitchedIon();
		assertEquals(2, switched.getTypeofPeak());
		assertEquals(0, switched.getPeaks().size());
		assertNull(switched.getPeak());
	}

	@Test
	public void closingOrNothingToChooseChangesNothing() throws Exception {
		Ion ion = ion(71);
		Peak before = ion.getPeak();
		Open open = new Open(ion);
		final CorrectionDialog d = shown();
		// Closing the window is sent as the event a user's close would send.
		SwingUtilities.invokeAndWait(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
		CorrectionDialog cd = open.get();
		assertFalse(cd.iscorrected() || cd.isswitched());
		assertSame(before, ion.getPeak());

		Ion single = ion(73);
		assertEquals(1, single.getTypeofPeak());
		// A single-peak ion opens no dialog, and the constructor returns at once. Its pa_correct
		// message is the only one the class records.
		cd = new Open(single).get();
		assertFalse(cd.iscorrected() || cd.isswitched());
		assertNull(cd.getSwitchedIon());
		assertEquals(new ArrayList<String>(Arrays.asList(Strings.pa_correct)), new ArrayList<String>(messages));
	}
}
