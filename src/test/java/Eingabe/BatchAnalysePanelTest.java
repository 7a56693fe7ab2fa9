/*
 * Runs one batch analysis for the whole class and checks what the batch panel shows and writes.
 * The setup calibrates Alanine on m/z 73 with points of area 100000 and 200000 for amounts 1 and
 * 2, and saves that list to disk. It then builds two GC/MS files with a peak at scan 600, the
 * second twice as high, adds both as jobs and presses Start. Later tests share the static panel
 * and its result table. They compare it with tables loaded back from saved results, with a
 * command-line run in a separate JVM, with an exported spreadsheet, and with new panels built for
 * a mixed job list or a refused retention-index job.
 */
package Eingabe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import readin.Ion;
import readin.Peak;

/**
 * The Batch-Analysis tab: two jobs run by Start against a calibrated compound, the config and
 * results files it writes, and the export of the amount table.
 */
public class BatchAnalysePanelTest {
	/**
	 * Filled once in start() and read by every test, so changes one test makes to it, such as the
	 * RT checkbox, stay for the rest.
	 */
	private static BatchAnalysePanel panel;

	/** Two files with one peak on m/z 73 at scan 600, the second twice as high; Start runs both. */
	@BeforeClass
	public static void start() throws Exception {
		TestFiles.preferences();
		Compound4 c = TestFiles.compound("Alanine", 600, 73);
		for (int n = 1; n <= 2; n++) { // linear: amount = area / 100000
			Ion ion = new Ion(73);
			ion.setPeak(new Peak());
			ion.getPeak().area = 100000 * n;
			c.addCalibration(ion, n);
		}
		CompoundList<Compound4> list = new CompoundList<Compound4>();
		list.add(c);
		// Written to disk because the separate JVM started in configRunsWithCAndResultsLoadBack
		// cannot see this in-memory list.
		Preferences.lastCompoundFileUsed = TestFiles.save(list, "batch.comp").getAbsolutePath();
		panel = new BatchAnalysePanel();
		panel.setCompoundList(list);
		for (int n = 1; n <= 2; n++) {
			// File n has 1200 scans and a peak of height 10000 * n at scan 600 on m/z 73, so its
			// area should be about n times that of file 1.
			File f = TestFiles.gcms("batch" + n + ".txt", 1200, new int[] { 73 }, new double[][] { { 73, 600, 10000 * n } });
			panel.getBatm().addEntry(f.getAbsolutePath(), TestFiles.PT, TestFiles.TF, "Retention time", (short) 0);
		}
		// Start is pressed only here; the tests read the table and result structure it leaves
		// behind.
		click(panel, "start");
	}

	private static void click(final BatchAnalysePanel p, final String button) throws Exception {
		// The reflective lookup throws checked exceptions, which Runnable.run cannot declare, so
		// they are wrapped. invokeAndWait then rethrows them as an InvocationTargetException.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					((JButton) TestFiles.field(p, button)).doClick();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	private static JTable table(BatchAnalysePanel p) throws Exception {
		return (JTable) TestFiles.field(p, "table");
	}

	private static double area(int probe) {
		// This is the area of the first ion in the first result entry of the probe. With one
		// compound and one ion, that is the Alanine peak.
		return panel.getResultStructure().getResults(probe).values().iterator().next().get(0).getPeak().area;
	}

	@Test
	public void startGivesOneAmountPairPerProbe() throws Exception {
		JTable t = table(panel);
		// Two leading columns are followed by a pair per probe, amount first, so probe p's amount
		// sits in column 2 + 2p: columns 2 and 4 for two probes.
		assertEquals(6, t.getColumnCount());
		assertEquals(1, t.getRowCount());
		assertEquals("Amount (#2)", t.getColumnName(4));
		for (int p = 0; p < 2; p++)
			assertEquals(area(p) / 100000, Double.parseDouble(t.getValueAt(0, 2 + 2 * p).toString()), 0.006);
		// The second file's peak is twice as high, so its area should be about twice the first.
		assertEquals(2, area(1) / area(0), 0.05);
	}

	private static void assertSameTable(JTable expected, JTable actual) {
		assertEquals(expected.getColumnCount(), actual.getColumnCount());
		assertEquals(expected.getRowCount(), actual.getRowCount());
		for (int r = 0; r < expected.getRowCount(); r++)
			for (int c = 0; c < expected.getColumnCount(); c++)
				assertEquals(expected.getValueAt(r, c).toString(), actual.getValueAt(r, c).toString());
	}

	/** The panel's .mres and the one `-c` writes from the panel's config load to the same table. */
	@Test
	public void configRunsWithCAndResultsLoadBack() throws Exception {
		panel.saveConfig(new File("batch.mcfg"));
		panel.saveResults(new File("panel.mres"));
		// The child JVM uses this test's class path and starts with fresh static preferences;
		// inheritIO sends its output to the test log.
		Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "Eingabe.MetaQuantStart",
				"-c", "batch.mcfg", "-out", "cli", "-f", "csv").inheritIO().start();
		assertEquals(0, p.waitFor());
		assertTrue(new File("cli.csv").exists());
		// Both the panel's own results file and the one written by -c must load into a table equal
		// to the live one.
		for (String mres : new String[] { "panel.mres", "cli.mres" }) {
			BatchAnalysePanel other = new BatchAnalysePanel();
			other.setCompoundList(panel.getAllcompounds());
			other.loadResults(new File(mres));
			assertSameTable(table(panel), table(other));
		}
		BatchAnalysePanel other = new BatchAnalysePanel();
		// fs is cleared first, so the next assertion shows that loadConfig sets it back to
		// TestFiles.FS from the file.
		Preferences.fs = 0;
		other.loadConfig(new File("batch.mcfg"));
		assertEquals(TestFiles.FS, Preferences.fs, 0);
		// The job tables are compared by wrapping each panel's job model in a plain JTable.
		assertSameTable(new JTable(panel.getBatm()), new JTable(other.getBatm()));
	}

	/** With only RT chosen, the export packs RT right after the compound (getCustomTable). */
	@Test
	public void exportWithOnlyRt() throws Exception {
		((JCheckBox) TestFiles.field(panel, "cb_rt")).setSelected(true);
		// The export follows the RT checkbox set just above, with the other optional columns left
		// off.
		panel.export(new File("batch.xls"));
		FileInputStream in = new FileInputStream("batch.xls");
		HSSFWorkbook wb = new HSSFWorkbook(in);
		in.close();
		HSSFRow head = wb.getSheetAt(0).getRow(0), row = wb.getSheetAt(0).getRow(1);
		// Compound, RT and Ion come first, then an Amount and Average pair for each probe, seven
		// headers in all.
		String[] names = { "Compound", "RT", "Ion", "Amount (#1)", "Average (#1)", "Amount (#2)", "Average (#2)" };
		for (int n = 0; n < names.length; n++)
			assertEquals(names[n], head.getCell(n).getStringCellValue());
		// POI's getLastCellNum is one past the last index, so 7 means cells 0 to 6 and no extra
		// column.
		assertEquals(7, row.getLastCellNum());
		assertEquals(TestFiles.minutes(600), row.getCell(1).getNumericCellValue(), 0.001);
		assertEquals(73, row.getCell(2).getNumericCellValue(), 0);
		// Cell 5 is probe 2's amount, the same value the panel's table shows in column 4.
		assertEquals(Double.parseDouble(table(panel).getValueAt(0, 4).toString()), row.getCell(5).getNumericCellValue(), 0);
	}

	/**
	 * A job that gives no amounts (its window lies past the file's end) between two others: a
	 * double-click on the second column group opens the third probe of the structure.
	 */
	@Test
	public void doubleClickOpensTheProbeOfItsColumnGroup() throws Exception {
		BatchAnalysePanel mixed = new BatchAnalysePanel();
		mixed.setCompoundList(panel.getAllcompounds());
		// This file has only 300 scans, so the compound's window around scan 600 lies past its end
		// and the job yields no amounts.
		File shortRun = TestFiles.gcms("short.txt", 300, new int[] { 73 }, new double[0][]);
		for (String f : new String[] { panel.getBatm().getFileName(0), shortRun.getPath(), panel.getBatm().getFileName(1) })
			mixed.getBatm().addEntry(f, TestFiles.PT, TestFiles.TF, "Retention time", (short) 0);
		click(mixed, "start");
		final JTable t = table(mixed);
		// There are still six columns: the empty probe gets no column pair, so the second pair
		// belongs to the third probe.
		assertEquals(6, t.getColumnCount());
		SwingUtilities.invokeAndWait(() -> {
			t.setRowSelectionInterval(0, 0);
			Rectangle cell = t.getCellRect(0, 4, true);
			// A synthetic double-click, click count 2, just inside the top-left of column 4, the
			// amount column of the second pair.
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 1, cell.y + 1, 2, false));
		});
		for (Window w : Window.getWindows())
			if (w instanceof AnalyseDialog && w.isShowing()) {
				// The dialog is disposed before the assertions, so a failing check leaves no
				// window open.
				w.dispose();
				assertEquals("Probe #3", ((AnalyseDialog) w).getTitle());
				Object shown = TestFiles.field(TestFiles.field(w, "ap"), "file");
				assertEquals("batch2.txt", ((JLabel) shown).getText());
				return;
			}
		fail("no probe opened");
	}

	/** A retention-index job without two RI standards is refused and nothing is run. */
	@Test
	public void retentionIndexWithoutStandardsIsRefused() throws Exception {
		BatchAnalysePanel other = new BatchAnalysePanel();
		other.getBatm().addEntry(panel.getBatm().getFileName(0), TestFiles.PT, TestFiles.TF, "Retention index", (short) 0);
		// Only one RI standard is configured, while a retention-index job needs two.
		Preferences.std = new String[][] { { "C10", "1000", "5.5" } };
		List<String> messages = TestFiles.answerDialogs(JOptionPane.OK_OPTION);
		click(other, "start");
		assertEquals("[No Quantification over Retention indices possible without Ri-Standard!]", messages.toString());
		// The result structure stays empty, which shows that no job was run after the refusal.
		assertEquals(0, other.getResultStructure().getSize());
	}
}
