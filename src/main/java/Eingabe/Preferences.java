package Eingabe;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JOptionPane;

import readin.GCMSparser;
import readin.Ion;
import readin.Peak;

/**
 * Reads preferences/settings from file and saves them to a plain text file.
 * This class is used completely static.<br>
 */
public class Preferences {

	/**
	 * For reducing peaks by area
	 */
	public static final short REDUCE_BY_AREA = 0;

	/**
	 * For reducing peaks by retention time
	 */
	public static final short REDUCE_BY_RT = 1;

	/**
	 * <code>short</code> representing quantification by retention time.<br>
	 */
	public static final short QUANTIFY_RT = 0;

	/**
	 * <code>short</code> representing quantification by retention index.<br>
	 */
	public static final short QUANTIFY_RI = 1;

	/**
	 * If set true the internal calibration algorithm is used, if false
	 * additional external regression toolkits can be used.
	 */
	public static boolean Calib_regression = false;

	public static short reducer = REDUCE_BY_AREA;

	/**
	 * <code>short</code> for method of quantification
	 */
	private static short quantmethod = QUANTIFY_RT;

	/**
	 * Time of first scan
	 */
	public static float fs;

	/**
	 * last used scanningrate of allmass data
	 */
	public static float sr;

	/**
	 * Last used peak threshold in allmass util
	 */
	public static int pt;

	/**
	 * Factor for tailing_factor
	 */
	public static int tf;

	/**
	 * Table of RI standards (compound, retention index, retention time)
	 */
	public static String[][] std;

	/**
	 * Save last Compound file used for user information
	 */
	public static String lastCompoundFileUsed;

	/**
	 * Save last GCMS file used for user information
	 */
	public static String lastGCMSFileUsed;

	/**
	 * Save last Mix file opened
	 */
	public static String lastMixFileUsed;

	/**
	 * Save last analysis file used for user information.
	 */
	public static String lastAnalyseFileUsed;

	/**
	 * Classification of each compound. Name of compound is key in hashtable.
	 */
	public static Hashtable<String, Classification> cclasses = new Hashtable<String, Classification>();

	public static Hashtable<String, String> cmixes = new Hashtable<String, String>();

	/**
	 * Name of internal standard, "No int. standard" if no standard is used
	 */
	public static String intstd_name = "No int. standard";

	/**
	 * m/z Value of unamigoues ION used for quantifying
	 */
	public static int intstd_ion = 0;

	/**
	 * Normalization value
	 */
	public static int intstd_nv = 1000000;

	/**
	 * Area of the internal standard.
	 */
	public static double intstd_area = -1;

	private static String preffilename = "preferences.txt";

	public static String tempfilename = "temp.ser";

	public static String cclassesfilename = "cclasses.txt";

	public static String cmixesfilename = "cmixes.txt";

	public static String notesfilename = "notes.txt";

	private static ArrayList<PreferenceChangeListener> listener = new ArrayList<PreferenceChangeListener>();

	/**
	 * Sets the preferences.<br>
	 * Input:<br>
	 * <code>float</code> <> fs first scan.<br>
	 * <code>float</code> <> sr scanratio.<br>
	 * <code>int </code> <> pt peak threshold.<br>
	 * <code>int</code> <> tf tailing factor.<br>
	 * <code>String[] </code> <> std RI standards.<br>
	 * <code>String </code> <> intstd_name Name of internal standard.<br>
	 * <code>int </code> <> intstd_ion Ion of internal standard for quantification.<br>
	 * <code>int </code> <> intstd_nv Normalization value.<br>
	 */
	public static boolean setPreferences(float f, float s, int p, int t,
			String[][] table, String i_name, int i_ion, int i_nv) {
		fs = f;
		sr = s;
		pt = p;
		tf = t;
		std = table;

		intstd_name = i_name;
		intstd_ion = i_ion;
		intstd_nv = i_nv;

		if (!Preferences.savedefaults())
			return false;
		else
			return true;
	}

	/**
	 * Returns method of quantification.
	 * 
	 * @return the method of quantification.
	 */
	public static short getQuantmethod() {
		return quantmethod;
	}

	/**
	 * Changes the method of quantification.<br>
	 * This will automatically register with the observers of preference changes.<br>
	 */
	public static void setQuantmethod(short quantmethod) {
		Preferences.quantmethod = quantmethod;
		updatePreferenceChangeListener();
	}

	/**
	 * Returns a normalised area value for the selected ion based on NV and
	 * INTSTD AREA.<br>
	 * Input:<br>
	 * <code>double</code> <> area of selected ion.<br>
	 * Output:<br>
	 * <code>double</code> <> normalized area value.<br>
	 * The output is rounded to one decimal place.
	 */
	public static double getNormalizedArea(double area) {
		// Divides by intstd_area, which is -1 until setInternalStandardArea has run, so results
		// are negative before that. Example: area 5000, nv 1000000 and standard area 250000 give
		// 20000.0; multiplying by 10 before rounding keeps one decimal place.
		return (Math.round(((area * intstd_nv) / intstd_area) * 10)) / 10.0;
	}

	/**
	 * Saves current defaults.
	 */
	public static boolean savedefaults() {

		try {
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(
					new File(preffilename))));

			// The line order here is the file format that loaddefaults reads back; null file names
			// are written as the text "null".
			pw.print(fs + "\n" + sr + "\n" + pt + "\n" + tf + "\n"
					+ lastCompoundFileUsed + "\n" + lastGCMSFileUsed + "\n"
					+ lastMixFileUsed + "\n" + lastAnalyseFileUsed + "\n"
					+ quantmethod + "\n" + intstd_name + "\t" + intstd_ion
					+ "\t" + intstd_nv + "\n");
			if (std != null) {
				pw.print("> Ri Standard\n");
				for (int n = 0; n < std.length; n++) {
					for (int o = 0; o < 3; o++) {
						// Each row ends with a trailing tab; loaddefaults splits on one or more
						// tabs, so it gets no empty extra field.
						pw.print(std[n][o] + "\t");
					}
					pw.print("\n");
				}
			}
			pw.close();
		} catch (IOException ioe) {
			return false;
		}
		return true;
	}

	/**
	 * Loads saved defaults.<br>
	 */
	public static boolean loaddefaults() {
		ArrayList<String> al = new ArrayList<String>();

		try {
			BufferedReader in = new BufferedReader(new FileReader(new File(
					preffilename)));
			String zeile;
			int nextline = 0;

			while ((zeile = in.readLine()) != null) {
				al.add(zeile);
			}

			in.close();

			// The order of these reads must match the order written in savedefaults; any exception
			// here, including a missing file or a short file, makes the method return false with
			// the fields before the failure already set.
			fs = Float.parseFloat(al.get(nextline++));
			sr = Float.parseFloat(al.get(nextline++));
			pt = Integer.parseInt(al.get(nextline++));
			tf = Integer.parseInt(al.get(nextline++));
			lastCompoundFileUsed = al.get(nextline++);
			lastGCMSFileUsed = al.get(nextline++);
			lastMixFileUsed = al.get(nextline++);
			lastAnalyseFileUsed = al.get(nextline++);

			int begin_of_ris = nextline;

			// Line 9 holds quantmethod only when it is present and not a "> Ri Standard" header,
			// so files without this line still load.
			if (al.size() > nextline && !al.get(nextline).startsWith(">"))
				quantmethod = Short.parseShort(al.get(begin_of_ris++));

			// Line 10 holds the tab-separated internal standard (name, ion, nv); begin_of_ris
			// advances only when it is present, so the RI table starts after it.
			if (al.size() > nextline + 1 && !al.get(nextline + 1).startsWith(">")) {
				String[] intstd = al.get(nextline + 1).split("\t");
				begin_of_ris++;
				intstd_name = intstd[0];
				intstd_ion = Integer.parseInt(intstd[1]);
				intstd_nv = Integer.parseInt(intstd[2]);
			}

			ArrayList<String[]> x = new ArrayList<String[]>();

			// Every remaining line that does not start with ">" or "#" is read as a standard row.
			// A row with fewer than three tab-separated fields makes the copy below throw, and
			// loaddefaults then returns false.
			for (int n = begin_of_ris; n < al.size(); n++) {
				if (!al.get(n).startsWith(">")
						&& !al.get(n).startsWith("#")
						&& !al.get(n).startsWith("\n")) {
					String[] splitzeile = al.get(n).split("\\t+");
					x.add(splitzeile);
				}
			}

			if (x.size() > 0) {
				std = new String[x.size()][3];
				for (int n = 0; n < x.size(); n++) {
					std[n][0] = x.get(n)[0];
					std[n][1] = x.get(n)[1];
					std[n][2] = x.get(n)[2];
				}
			} else
				std = null;

		} catch (Exception e) {
			return false;
		}

		return true;

	}

	/**
	 * Saves current Classification in the file cclassesfilename.
	 * 
	 * @return true if successful, false otherwise.
	 */
	public static boolean saveClassification() {
		try {
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(
					new File(cclassesfilename))));

			for (String c : cclasses.keySet()) {
				pw.println(c + "\t" + cclasses.get(c).user_class + "\t"
						+ cclasses.get(c).kegg_ids + "\t"
						+ cclasses.get(c).cas_ids);
			}

			pw.close();
		} catch (IOException ioe) {
			return false;
		}
		return true;
	}

	/**
	 * Saves current Classification in the file cmixesfilename.
	 * 
	 * @return true if succesful, false otherwise.
	 */
	public static boolean saveMixClassification() {
		try {
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(
					new File(cmixesfilename))));

			for (String c : cmixes.keySet()) {
				pw.println(c + "\t" + cmixes.get(c));
			}

			pw.close();
		} catch (IOException ioe) {
			return false;
		}
		return true;
	}

	/**
	 * Load saved Classifications from file (see cclassesfilename).<br>
	 */
	public static boolean loadClassification() {
		try {
			File f = new File(cclassesfilename);

			if (f.exists()) {
				BufferedReader in = new BufferedReader(new FileReader(f));
				try {
					String zeile;
					while ((zeile = in.readLine()) != null) {
						String split[] = zeile.split("\\t");
						Classification cl = new Classification();
						// Lines with exactly two fields get "-" for both ids, lines with four fields
						// get them as written; any other length leaves the ids unset.
						cl.user_class = Float.parseFloat(split[1]);
						if (split.length == 2) {
							cl.kegg_ids = "-";
							cl.cas_ids = "-";
						} else if (split.length == 4) {
							cl.kegg_ids = split[2];
							cl.cas_ids = split[3];
						}
						// Entries are added to the existing table, so loading twice keeps earlier keys
						// and overwrites duplicates.
						cclasses.put(split[0], cl);
					}
				} finally {
					in.close();
				}
			} else
				return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Load saved Mixes from file.<br>
	 */
	public static boolean loadMixClassification() {
		try {
			File f = new File(cmixesfilename);

			if (f.exists()) {
				BufferedReader in = new BufferedReader(new FileReader(f));
				try {
					String zeile;
					while ((zeile = in.readLine()) != null) {
						String split[] = zeile.split("\\t+");
						// A line without a tab leaves split[1] missing; the exception ends loading and
						// the method returns false, with earlier lines already added.
						cmixes.put(split[0], split[1]);
					}
				} finally {
					in.close();
				}
			} else
				return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the current internal standard ion.
	 */
	public static int getInternalStandardIon() {
		return intstd_ion;
	}

	/**
	 * Checks wether an internal standard is selected or not.
	 * 
	 * @return true if selected, false otherwise.
	 */
	public static boolean isInternalStandardSelected() {
		if (intstd_name.equals("No int. standard"))
			return false;
		else
			return true;
	}

	/**
	 * If internal standard used, sets the area of the internal standard
	 * ion.<br>
	 * Input:<br>
	 * <code>ArrayList allcompounds</code> <> contains all compounds.<br>
	 * <code>boolean ri</code> <> indicates wether RI in compounds is used.<br>
	 * <code>File </code> <> GC/MS data file containing the internal standard.<br>
	 */
	public static void setInternalStandardArea(ArrayList<Compound4> allcompounds, boolean ri,
			File datafile, int pt, int tf) throws NullPointerException {

		GCMSparser rgcms = GCMSparser.getParser(datafile);

		for (Compound c : allcompounds) {

			if (c.getCompound().equals(intstd_name)) {

				// Stored retention times are in milliseconds, so dividing by 60000 gives minutes;
				// for example 600000 becomes 10.0.
				float rettime = (float) (c.getRettime()) / 60000;
				if (ri) {
					rettime = AnalysePanel.rettimeoutofretindex(c
							.getRetindex() / 1000f);
				}
				float start = rettime - ((float) c.getWindowl() / 60000);
				float stop = rettime + ((float) c.getWindowr() / 60000);
				Ion standardion = rgcms.getIon(start, stop, rettime,
						getInternalStandardIon());

				try {
					standardion.setPeaks(Peak.getInstances(datafile,
							standardion, pt, tf));
				} catch (Exception e) {
					// Compares the message by reference, so this branch is reached only if the
					// thrown message is the same String instance.
					if (e.getMessage() == "UnknownTypeOfPeak")
						JOptionPane.showMessageDialog(null,
								"Unknown type of peak!", "Error",
								JOptionPane.ERROR_MESSAGE);
					else
						JOptionPane.showMessageDialog(null,
								"Error while peak recognition!", "Error",
								JOptionPane.ERROR_MESSAGE);
				}

				// With several peaks the reducer setting picks one; if no peaks are found the peak
				// stays as before.
				if (standardion.getPeaks().size() > 1) {// bei mehreren Peaks
					if (Preferences.reducer == Preferences.REDUCE_BY_RT)
						standardion
								.setPeak(Peak
										.reducetoonebyRT(
												standardion.getPeaks(), rettime));
					else if (Preferences.reducer == Preferences.REDUCE_BY_AREA)
						standardion.setPeak(Peak
								.reducetoone(standardion.getPeaks()));
					standardion.appendtext("proposal to quantify:\n");
					standardion.appendtext("retentiontime: " + rettime + "\n");
					ArrayList<Peak> pseudpeaks = new ArrayList<Peak>();
					pseudpeaks.add(standardion.getPeak());
					standardion.appendtext(Peak.printpeaks(pseudpeaks));
				} else if (standardion.getPeaks().size() == 1) {
					standardion.setPeak(standardion.getPeaks().get(0));
				}

				// Only the last compound whose name matches intstd_name sets the area.
				intstd_area = standardion.getPeak().area;

			}
		}
	}

	/**
	 * Returns the area of the internal standard.<br>
	 */
	public static double getInternalStandardArea() {
		return intstd_area;
	}

	/**
	 * Adds a <code>PreferenceChangeListener</code> to the list of observers.<br>
	 */
	public static void addPreferenceChangeListener(
			PreferenceChangeListener plistener) {
		if (listener == null)
			listener = new ArrayList<PreferenceChangeListener>();
		listener.add(plistener);
	}

	/**
	 * Removes all <code>PreferenceChangeListener</code> from the list of
	 * observers.<br>
	 */
	public static void removePreferenceChangeListener() {
		listener.clear();
	}

	/**
	 * Informs all of the observers about the preference change.<br>
	 */
	public static void updatePreferenceChangeListener() {
		for (PreferenceChangeListener i : listener)
			i.preferencesChanged();
	}

}
