package readin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Test;

import Eingabe.Preferences;
import Eingabe.TestFiles;

/**
 * The type II path of Peak.getInstances, whose side peak baseline is laid by correctionpolygon.
 */
public class PeakTypeIITest {

	/**
	 * A peak of 20000 with one of 3000 on its tail 16 scans later (ratio above the tailing factor
	 * 5): type II, both peaks, and the side peak measured above a baseline close to the chord
	 * from its start to its stop (one-scan steps would leave it no area at all).
	 */
	@Test
	public void sidePeakOnTheFlank() throws Exception {
		TestFiles.preferences();
		// The peaks are 16 scans apart, which is 4 sigma, and 20000/3000 is about 6.7, above the
		// tailing factor 5.
		File f = TestFiles.gcms("typeII.txt", 1200, new int[] { 73 },
				new double[][] { { 73, 600, 20000 }, { 73, 616, 3000 } });
		float rt = TestFiles.minutes(600);
		// ±0.5 minutes at 60 scans a minute is 30 scans on each side of scan 600.
		Ion ion = GCMSparser.getParser(f).getIon(rt - 0.5, rt + 0.5, rt, 73);
		ArrayList<Peak> peaks = Peak.getInstances(f, ion, Preferences.pt, Preferences.tf);

		assertEquals(2, ion.getTypeofPeak());
		assertEquals(2, peaks.size());
		// The side peak comes first in the list.
		Peak side = peaks.get(0);
		assertEquals(616, side.max);
		assertEquals(600, peaks.get(1).max);
		// The trapezoid under the straight line from start to stop.
		double chord = (ion.getSignalAt(side.start) + ion.getSignalAt(side.stop)) * (side.stop - side.start) / 2.0;
		double aboveChord = Peak.simplecalcintegral(ion, side.start, side.stop) - chord;
		// Within 5 % of the area above that line.
		assertEquals(aboveChord, side.area, 0.05 * aboveChord);
	}

	/** A text file is read from its first scan to its last, whether it starts at 0, 1 or 5, or holds one scan. */
	@Test
	public void everyScanOfATextFileIsRead() throws Exception {
		for (int first : new int[] { 0, 1, 5 })
			for (int scans : new int[] { 1, 3 }) {
				File f = new File("scans" + first + "_" + scans + ".txt").getAbsoluteFile();
				PrintWriter pw = new PrintWriter(f);
				// The header always says scans 1 to 3; the rows alone decide which scans exist.
				pw.print("Abundances from test\nMass Range, 1, 100\nScan Range, 1, 3\n"
						+ "Scan number is in the first column\nScan, 73\n");
				for (int s = first; s < first + scans; s++)
					pw.print(s + ", " + (100 + s) + "\n");
				pw.close();
				Hashtable<?, ?> data = GCMSparser.getParser(f).getData(first, first + scans - 1, 73);
				assertEquals(scans, data.size());
				// The last scan holds 100 plus its number: first 5 with 3 scans gives 107 at scan
				// 7.
				assertEquals(100 + first + scans - 1, data.get(first + scans - 1));
			}
	}

	/** A netCDF file that cannot be opened leaves no data, so getParser refuses it. */
	@Test
	public void unopenableNetcdfFileLeavesNoData() {
		// data stays null when the file cannot be opened.
		assertNull(new NETCDFparser(new File("missing.cdf").getAbsoluteFile()).data);
	}
}
