/*
 * Checks the command-line mode by starting MetaQuantStart in a separate headless JVM and reading
 * what it prints and the files it leaves in the working folder. The class setup writes one GC/MS
 * run with an Alanine peak on m/z 73 and a compound list where Alanine is calibrated as area =
 * 50000 * amount. It then measures that peak in-process with the same parser and peak settings,
 * which gives the expected amount as text. Tests pass the run with -l, -out and -f, or a config
 * file with -c, and search the csv, xls, xml, sbml and mres outputs for that amount.
 */
package Eingabe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import readin.GCMSparser;
import readin.Ion;
import readin.Peak;

/** The command-line mode, run as a user runs it: MetaQuantStart in its own JVM. */
public class CommandLineTest {

	private static File run;
	private static File list;
	/**
	 * The expected amount as text with two decimals and a dot, the form searched for in the output
	 * files.
	 */
	private static String amount;

	/** Runs MetaQuantStart with the arguments in the scratch folder; returns what it printed. */
	private static String commandLine(String... args) throws Exception {
		// Uses the running JDK's java and class path. Headless mode keeps the child from opening
		// windows.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), "Eingabe.MetaQuantStart"));
		cmd.addAll(Arrays.asList(args));
		// stderr is merged into stdout, so error text and usage both end up in the returned
		// string. The output is read to its end before waitFor, so a full pipe cannot stall the
		// child.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}

	private static String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(name).toPath()));
	}

	/** A run with Alanine's peak, and a list where Alanine has area = 50000 * amount. */
	@BeforeClass
	public static void inputs() throws Exception {
		TestFiles.preferences();
		run = TestFiles.gcms("probe.txt", 700, new int[] { 73, 147 }, new double[][] { { 73, 300, 10000 } });
		Compound4 alanine = TestFiles.compound("Alanine", 300, 73);
		// n takes the values 1 and 3, giving areas 50000 and 150000: a line through the origin
		// with slope 50000.
		for (float n = 1; n <= 3; n += 2) {
			Ion ion = new Ion(73);
			ion.getPeak().area = 50000 * n;
			alanine.addCalibration(ion, n);
		}
		CompoundList<Compound4> compounds = new CompoundList<Compound4>();
		compounds.add(alanine);
		list = TestFiles.save(compounds, "list.comp");

		// the area the program measures for that peak, and the amount the calibration gives
		float rt = TestFiles.minutes(300);
		// The ion is read on m/z 73 within 0.1 minutes either side of the peak's retention time,
		// and the first peak found there gives the area.
		Ion ion = GCMSparser.getParser(run).getIon(rt - 0.1f, rt + 0.1f, rt, 73);
		double area = Peak.getInstances(run, ion, TestFiles.PT, TestFiles.TF).get(0).area;
		DecimalFormat df = new DecimalFormat("0.00");
		// English symbols keep the decimal separator a dot whatever the default locale is.
		df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
		amount = df.format(area / 50000);
	}

	@Test
	public void analysesFilesIntoEveryFormat() throws Exception {
		String out = commandLine("-l", list.getPath(), "-out", "result", "-f", "all", run.getPath());
		// The printed output is the failure message, so a failing run shows what it said.
		assertTrue(out, out.contains("result.mres"));

		HSSFSheet sheet = new HSSFWorkbook(new FileInputStream("result.xls")).getSheetAt(0);
		assertEquals("Alanine", sheet.getRow(1).getCell(0).getStringCellValue());
		// Row 1 is the first data row, and its cell 2 holds the amount as a number.
		assertEquals(Double.parseDouble(amount), sheet.getRow(1).getCell(2).getNumericCellValue(), 1e-9);
		assertTrue(read("result.csv").contains("Alanine,\t73,\t" + amount));
		assertTrue(read("result.xml").contains("<amount>" + amount + "</amount>"));
		assertTrue(read("result.sbml").contains("initialAmount=\"" + amount + "\""));
		ObjectInputStream in = new ObjectInputStream(new FileInputStream("result.mres"));
		BAResultStructure structure = (BAResultStructure) in.readObject();
		in.close();
		// The mres file is a serialized BAResultStructure that records the run's absolute path as
		// probe 0.
		assertEquals(run.getAbsolutePath(), structure.getFilename(0));
	}

	/** A last file without amounts (Alanine's window lies past its end) keeps the first file's amounts. */
	@Test
	public void lastFileWithoutAmountsKeepsTheOthers() throws Exception {
		// Only 200 scans, so Alanine's window around scan 300 lies past the end of this file.
		File empty = TestFiles.gcms("empty.txt", 200, new int[] { 73, 147 }, new double[0][]);
		commandLine("-l", list.getPath(), "-out", "mixed", "-f", "csv", run.getPath(), empty.getPath());
		assertTrue(read("mixed.csv"), read("mixed.csv").contains("Alanine,\t73,\t" + amount));
	}

	/** A config ending in a blank line runs its job (-c). */
	@Test
	public void configWithATrailingBlankLineRuns() throws Exception {
		// The config is written line by line: FS, SR, the list's path, one tab-separated job line,
		// then an extra empty line at the end.
		Files.write(new File("blank.mcfg").toPath(), (TestFiles.FS + "\n" + TestFiles.SR + "\n" + list.getAbsolutePath()
				+ "\n1\t" + run.getAbsolutePath() + "\t" + TestFiles.PT + "\t" + TestFiles.TF + "\tRetention time\tLargest area\n\n").getBytes());
		// Any blank.csv left from an earlier run is removed, so only this run can make the check
		// pass.
		new File("blank.csv").delete();
		String out = commandLine("-c", "blank.mcfg", "-out", "blank", "-f", "csv");
		assertTrue(out, new File("blank.csv").exists() && read("blank.csv").contains("Alanine,\t73,\t" + amount));
	}

	@Test
	public void refusesAMissingFileWithTheUsage() throws Exception {
		String out = commandLine("-l", list.getPath(), "missing.txt");
		assertTrue(out, out.contains("GC/MS file not found"));
		assertTrue(out, out.contains("Usage:") && out.contains("-red: Peak selection"));
		// No results file of that name is written when an input file is missing.
		assertTrue(!new File("Analysis.mres").exists());
	}
}
