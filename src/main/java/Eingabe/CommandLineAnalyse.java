/*
 * Runs GC/MS quantification batches without a GUI. For each data file, `analyse` finds the ions of
 * every compound's quantifier and excluder masses inside its retention window, picks peaks, and
 * passes calibrated compounds to `Quantification`. Each file's outcome is then added to a
 * `BAResultStructure` and to one of two table models. `doAnalysis` takes its jobs as arguments and
 * `doCFGAnalysis` reads them from a config file; both loop over `analyse`, sort the accumulated
 * table and write the requested formats plus an `.mres` file. `analyse` overwrites the shared
 * fields `results`, `analysed`, `notanalysed`, `q` and `protocol`, so callers must read them
 * before the next file is analysed.
 */
package Eingabe;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.table.TableModel;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import readin.GCMSparser;
import readin.Ion;
import readin.Peak;

/**
 * Runs the Analysis in command line only mode
 */
public class CommandLineAnalyse {
	
	/**
	 * Compound list that `analyse` iterates; set by `doAnalysis`, by the package-level `analyse`
	 * overload, or by `readconfigFile` when its compounds flag is true.
	 */
	private CompoundList<Compound4> allcompounds;
	/**
	 * Calibrated compounds mapped to those quantifier ions whose calibration has more than one
	 * point; `quantify` reads it, and `analyse` rebuilds it per file.
	 */
	private Hashtable<Compound4, ArrayList<Ion>> results;
	/**
	 * Calibrated compounds mapped to a list holding their quantifier ions followed by their
	 * excluder ions.
	 */
	private Hashtable<Compound4, ArrayList<Ion>> analysed;
	/**
	 * Uncalibrated compounds mapped to the same kind of quantifier-plus-excluder ion list;
	 * `doAnalysis` feeds it to `barm_tq` when a file has no results.
	 */
	private Hashtable<Compound4, ArrayList<Ion>> notanalysed;
	private Quantification q;
	private BAFileListTableModel batm = new BAFileListTableModel();
	private BAResultsTableModel barm = new BAResultsTableModel();
	private BATQResultsTableModel barm_tq = new BATQResultsTableModel();
	private BAResultStructure structure;
	/**
	 * Log text for the current file only; it is reset at the start of every `analyse` call and
	 * stored with that file's results.
	 */
	private StringBuffer protocol;
	/**
	 * Sorted view built by `sort()`; the XLS, XML and SBML exports read it, while `savetoCSV`
	 * reads the unsorted models directly.
	 */
	private TableSorter sorter;
	
	/**
	 * SBML level 2 namespace; `savetoSBML` puts every element it creates into it.
	 */
	private static final Namespace sbml = Namespace.getNamespace("http://www.sbml.org/sbml/level2");

	/**
	 * Formats are matched by substring, so "all" triggers every export and, for example, format
	 * "xls,csv" with output "run" writes run.xls, run.csv and always run.mres.
	 */
	public void doAnalysis(CompoundList<Compound4> allcompounds, int pt, int tf, String method, short reducer, Vector<File> files, String output, String format) {
		// Fresh tables keep a second call on the same instance from appending rows to an earlier
		// batch.
		barm = new BAResultsTableModel();
		barm_tq = new BATQResultsTableModel();
		this.allcompounds = allcompounds;
		structure = new BAResultStructure();
		for (int i = 0; i < files.size(); i++) {
	    	System.out.println("Starting Analysis "+(i+1)+"/"+files.size()+"\n");
	    	analyse(files.get(i).getAbsolutePath(),pt,tf,method,reducer);
			// `addResults` must follow `analyse`, because it reads the fields that `analyse` has
			// just replaced.
			structure.addResults(results, analysed, notanalysed, q, protocol.toString(), files.get(i).getAbsolutePath(), pt, tf, method, reducer);
	    	// `results` is non-empty only if some calibrated compound lay inside the data range,
	    	// so files without one go to the total-area table instead.
	    	if (results.size()!=0) barm.addQuantification(q);
	    	else barm_tq.addNotAnalysed(notanalysed);
	    }
		// `sort` has to run before the exports, since the XLS, XML and SBML writers read `sorter`.
		sort();
		if (format.contains("xls") || format.contains("all")) savetoXLS(sorter, output+".xls");
	    if (format.contains("sbml") || format.contains("all")) savetoSBML(output+".sbml");
	    if (format.contains("xml") || format.contains("all")) savetoXML(output+".xml");
	    if (format.contains("csv") || format.contains("all")) savetoCSV(output+".csv");
	    savetoMRES(structure, output+".mres");
	}
	
	/**
	 * Unlike `doAnalysis`, the compound list comes from the file named in the config, and an
	 * unreadable config ends the process with status 1.
	 */
	public void doCFGAnalysis(File configFile, String output, String format) {
		barm = new BAResultsTableModel();
		barm_tq = new BATQResultsTableModel();
		structure = new BAResultStructure();
		boolean success = readconfigFile(configFile, true);
		if (success) {
			for (int i = 0; i < batm.getRowCount(); i++) {
		    	System.out.println("Starting Analysis "+(i+1)+"/"+(batm.getRowCount()));
		    	// Jobs whose method contains "index" need at least two retention-index standards;
		    	// if `loaddefaults()` returns false, the short circuit exits the process before
		    	// `std` is inspected.
		    	if (batm.getMethod(i).contains("index") && (Preferences.loaddefaults()==false || Preferences.std==null || Preferences.std.length<2)) {
		    		System.out.println("No or too less Ri-Substances found for Ri-based analysis. Exit Program.\n");
		    		System.exit(1);
		    	}
		    	analyse(batm.getFileName(i),batm.getPT(i),batm.getTF(i),batm.getMethod(i),batm.getReducer(i));
				structure.addResults(results, analysed, notanalysed, q, protocol.toString(), batm.getFileName(i), batm.getPT(i), batm.getTF(i), batm.getMethod(i), batm.getReducer(i));
		    	if (results.size()!=0) barm.addQuantification(q);
		    	else barm_tq.addNotAnalysed(notanalysed);
		    }
			sort();
			if (format.contains("xls") || format.contains("all")) savetoXLS(sorter, output+".xls");
		    if (format.contains("sbml") || format.contains("all")) savetoSBML(output+".sbml");
		    if (format.contains("xml") || format.contains("all")) savetoXML(output+".xml");
		    if (format.contains("csv") || format.contains("all")) savetoCSV(output+".csv");
		    savetoMRES(structure, output+".mres");
		}
		else {
			System.out.println("Invalid MetaQuant config file (.mcfg). Exit Program.");
			System.exit(1);
		}		
	}
	
	/**
	 * Reads first scan and scan rate into Preferences and the jobs into the job table (see
	 * getBatm); the compound file named in the third line is read only when compounds is true.
	 * Returns false for a file without jobs or that cannot be read.
	 */
	boolean readconfigFile(File f, boolean compounds) {
		// The whole file is buffered first because the header lines are read by position after the
		// job lines have been collected.
		ArrayList<String> al = new ArrayList<String>();
		try {
			BufferedReader in = new BufferedReader(new FileReader(f));
			String line;
			while ((line = in.readLine()) != null) {
				al.add(line);
			}
			in.close();

			ArrayList<String[]> x = new ArrayList<String[]>();
			for (int n = 3; n < al.size(); n++) {
				if (al.get(n).startsWith(">") == false && al.get(n).startsWith("#") == false && al.get(n).trim().isEmpty() == false) {
					String[] splitzeile = al.get(n).split("\\t+");
					x.add(splitzeile);
				}
			}
			// A non-numeric header, or a file shorter than three lines, throws into the outer
			// catch and yields false. These Preferences are set before the job count is checked,
			// so they change even when false is returned.
			Preferences.fs = Float.parseFloat(al.get(0));
			Preferences.sr = Float.parseFloat(al.get(1));
			// A compound file that cannot be read ends the process instead of returning false.
			if (compounds) try {
				File cf = new File(al.get(2));
				try (ObjectInputStream oin = new ObjectInputStream(new BufferedInputStream(new FileInputStream(cf)))) {
					allcompounds = (CompoundList<Compound4>) oin.readObject();
				}
				System.out.println("Compound file accepted: "+cf.getAbsolutePath()+"\n");
			}
			catch (Exception e) {
				System.out.println("Compound file not accepted. Wrong filename given or invalid file.\n");
				System.exit(1);
			}
			if (x.size() > 0) {
				// The job table is replaced only when jobs exist, so a job-less file leaves the
				// previous table in place.
				batm = new BAFileListTableModel();
				for (int n = 0; n < x.size(); n++) {
					short reducer = Preferences.REDUCE_BY_AREA;
					// Field 0 is ignored; fields 1 to 4 are file name, pt, tf and method. A field
					// 5 containing "time" selects RT reduction and anything else selects area. A
					// line with fewer than six fields throws into the outer catch, giving false.
					if (x.get(n)[5].contains("time")) reducer = Preferences.REDUCE_BY_RT;
					batm.addEntry(x.get(n)[1], Integer.parseInt(x.get(n)[2]), Integer.parseInt(x.get(n)[3]), x.get(n)[4], reducer);
				}
				return true;
			}
			return false;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	BAFileListTableModel getBatm() {
		return batm;
	}
	
	private void sort() {
		// Any probe in `barm` means calibrated results exist, so they are preferred; otherwise the
		// total-area table is sorted.
		if (barm.getProbes()==0) sorter = sorter(barm_tq);
		else sorter = sorter(barm);
	}
	
	/**
	 * Wraps the model in a sorter that compares numbers by value, sorted on columns 0 and 1
	 * ascending.
	 */
	static TableSorter sorter(TableModel model) {
		TableSorter sorter = new TableSorter(model);
		// Both values are parsed from their text and compared as integers, for example "12" after
		// "9". If either fails to parse, both are compared as strings.
		sorter.setColumnComparator(Integer.class,
            new Comparator() {
            	public int compare(Object o1, Object o2) {
            	Integer i1, i2;
            	try {i1 = new Integer(o1.toString());i2 = new Integer(o2.toString());return i1.compareTo(i2);}
            	catch(NumberFormatException e) { return o1.toString().compareTo(o2.toString());}
            	}
           	});
		sorter.setColumnComparator(Double.class,
            new Comparator() {
            	public int compare(Object o1, Object o2) {
            	Double d1, d2;
            	try {d1 = new Double(o1.toString());d2 = new Double(o2.toString());return d1.compareTo(d2);}
            	catch(NumberFormatException e) { return o1.toString().compareTo(o2.toString());}
            	}
           	});
		// `savetoXML` groups consecutive rows whose column 0 text is equal, so it relies on this
		// ordering keeping each compound's rows adjacent.
		sorter.setSortingStatus(0,TableSorter.ASCENDING);
		sorter.setSortingStatus(1,TableSorter.ASCENDING);
		return sorter;
	}
	
	/**
	 * Analyses one file against the compound list and adds it to the structure as its next probe.
	 */
	void analyse(CompoundList<Compound4> allcompounds, BAResultStructure structure, String filename, int pt, int tf, String method, short reducer) {
		this.allcompounds = allcompounds;
		analyse(filename,pt,tf,method,reducer);
		structure.addResults(results, analysed, notanalysed, q, protocol.toString(), filename, pt, tf, method, reducer);
	}
	
	/**
	 * For each compound it locates excluder ions and quantifier ions in the retention window and
	 * picks their peaks. Calibrated compounds go to `analysed` and `results`, uncalibrated ones to
	 * `notanalysed`, and `quantify` then runs over `results`.
	 */
	private void analyse(String filename, int pt, int tf, String method, short reducer) {
		analysed = new Hashtable<Compound4, ArrayList<Ion>>();
		notanalysed = new Hashtable<Compound4, ArrayList<Ion>>();
		results = new Hashtable<Compound4, ArrayList<Ion>>();
		protocol = new StringBuffer();
		File datafile = new File(filename);
		// A null parser means the file is unreadable; the loop still runs, and every compound is
		// logged as out of range.
		GCMSparser rgcms = GCMSparser.getParser(datafile);
		if (rgcms == null) protocol.append("GC/MS file cannot be read: "+datafile.getAbsolutePath()+"\n");
		for (Compound4 c : allcompounds) { //check every compound and find ions of all its quantifiers
			// Times are stored in milliseconds, for example 600000 gives 10.0 min; with a left
			// window of 30000 the window starts at 9.5 min.
			float rettime = (c.getRettime()/60000f); //get middle-retentiontime of compound in minutes
			if (method.contains("index")) {
				// For "index" methods the stored retention index is divided by 1000 and converted
				// to a time, replacing the stored retention time.
				rettime = AnalysePanel.rettimeoutofretindex(c.getRetindex()/1000f);
			}
			float start = rettime-(c.getWindowl()/60000f); //calculate start of retentiontimewindow (in min)
			float stop = rettime+(c.getWindowr()/60000f); //calculate stop of retentiontimewindow (in min)
			if (rgcms != null && rgcms.rangetest(start, stop)) { //tests if the retentiontimewindow is in range of the data
			
				/*test for excluders to decide whether the compound is present or not*/
				ArrayList<Integer> excludes = c.getExcluders();
				ArrayList<Ion> testionarray = rgcms.getIons(start,stop,rettime,excludes); //create array of ions found in range
				
				for (Ion ion : testionarray) {
					try {
						// The exception message selects which protocol line is written; the ion is
						// still processed afterwards with whatever peaks it holds.
						ion.setPeaks(Peak.getInstances(datafile, ion, pt,tf));
					}
					catch (Exception e) {
						if (e.getMessage() == "Scans not found") protocol.append("Ion"+ion+": Required scans for Analysis cannot be found\n");
						else if (e.getMessage() == "UnknownTypeOfPeak") protocol.append("Ion"+ion+": Excludelist-unknown type of peak\n");
						else protocol.append("Ion"+ion+": Excludelist-peak recognition failure\n");
					}
					// Text gathered during peak picking is moved below a header naming the
					// compound, the formatted window and the ion.
					String temppeaktext = ion.getText(); //println text of peaks 
					ion.cleartext();
					ion.appendtext(c.getCompound()+":\n");
					ion.appendtext(formattime(start)+" to "+formattime(stop)+" (Ion "+ion+")\n");
					ion.appendtext(temppeaktext);
					ion.appendtext(Peak.printpeaks(ion.getPeaks()));
					// Excluder peaks are reduced according to the method string rather than the
					// reducer argument used for quantifier ions. A method containing neither
					// "time" nor "index" sets no peak here.
					if (ion.getPeaks().size()>1) {
						if (method.contains("time")) ion.setPeak(Peak.reducetoonebyRT(ion.getPeaks(),rettime));
						else if (method.contains("index")) ion.setPeak(Peak.reducetoone(ion.getPeaks()));
						ion.appendtext("proposed to quantify:\n");
						ion.appendtext("retentiontime: "+rettime+"\n");
						ArrayList<Peak> pseudpeaks = new ArrayList<Peak>();
						pseudpeaks.add(ion.getPeak());
						ion.appendtext(Peak.printpeaks(pseudpeaks));
		    		}
					else if (ion.getPeaks().size()==1) {
						ion.setPeak(ion.getPeaks().get(0));
					}
			    }
				
				// Quantifier ions are fetched by a separate `getIons` call with the compound's
				// quantifier list.
				ArrayList<Integer> quants = c.getQuantifiers();
				ArrayList<Ion> ionarray = rgcms.getIons(start,stop,rettime,quants); //create array of ions found in range
				ArrayList<Ion> deleteion = new ArrayList<Ion>(); //arraylist of ions which were deleted due to less calibrations
				if (c.calibrated()) { //if compound is calibrated make a calibration function
					ArrayList<Ion> an = new ArrayList<Ion>();
					// `ArrayList.clone` is shallow, so `analysed` holds the same Ion objects, and
					// the peaks assigned below also appear there.
					an.addAll(new ArrayList((ArrayList) ionarray.clone()));
					an.addAll(testionarray);
					analysed.put(c, an);
					protocol.append(c.toString()+"\n");
					for (Ion ion : ionarray) {
						// An ion is kept only if its calibration exists and has more than one
						// point; otherwise it is queued for removal and logged.
						if (c.getCalibration(ion.getName())!=null && c.getCalibration(ion.getName()).getSize()>1) {
							try {
								ion.setPeaks(Peak.getInstances(datafile, ion, pt, tf));
							}
							catch (Exception e) {
								if (e.getMessage() == "Scans not found") protocol.append(ion+": Required scans for Analysis cannot be found\n");
								else if (e.getMessage() == "UnknownTypeOfPeak") protocol.append(ion+": unknown type of peak\n");
								else protocol.append(ion+": peak recognition failure\n");
							}
							String temppeaktext = ion.getText(); //println text of peaks 
							ion.cleartext();
							ion.appendtext(c.getCompound()+":\n");
							ion.appendtext(formattime(start)+" to "+formattime(stop)+" (Ion "+ion+")\n");
							ion.appendtext(temppeaktext);
							ion.appendtext(Peak.printpeaks(ion.getPeaks()));
							if (ion.getPeaks().size()>1) {
								if (reducer==Preferences.REDUCE_BY_RT) ion.setPeak(Peak.reducetoonebyRT(ion.getPeaks(),rettime));
								else if (reducer==Preferences.REDUCE_BY_AREA) ion.setPeak(Peak.reducetoone(ion.getPeaks()));
								ion.appendtext("proposed to quantify:\n");
								ion.appendtext("retentiontime: "+rettime+"\n");
								ArrayList<Peak> pseudpeaks = new ArrayList<Peak>();
								pseudpeaks.add(ion.getPeak());
								ion.appendtext(Peak.printpeaks(pseudpeaks));
				    		}
							else if (ion.getPeaks().size()==1) {
								ion.setPeak(ion.getPeaks().get(0));
							}
							// A near-zero area is only logged; the ion stays in `results`.
							if (ion.getPeak().area-0.0<0.0001 || ion.getPeaks().size()==0) {
								protocol.append(ion+": Nullarea found, not analysed!\n");
							}
						}
						else {
							deleteion.add(ion);
							protocol.append(ion+": Deleted: too less calibrations!\n");
						}
					}
					// Removal happens after the loop, because removing from `ionarray` while
					// iterating it would throw `ConcurrentModificationException`.
					ionarray.removeAll(deleteion); //remove all ions with too less calibrations
					for (Ion ion1 : ionarray) { //test on the excluders anew
						for (Ion ion2 : testionarray) {
							// An excluder is reported when its area exceeds quantifier area ×
							// excludepercent / 10000; for example, area 50000 with excludepercent
							// 1000 gives a threshold of 5000. The ion is only logged, not removed.
							if (ion1.getPeak().area*c.getExcludepercent()/10000.0<ion2.getPeak().area) {
								protocol.append(ion1+": excluded ion "+ion2+" found!\n");
							}
						}
					}
					results.put(c,ionarray); //put the compound in the resultarray
				}
		    	else {
		    		// Uncalibrated compounds still get peaks picked for display, but they never
		    		// enter `results` and are not quantified.
		    		ArrayList<Ion> an = new ArrayList<Ion>();
		    		an.addAll(new ArrayList((ArrayList) ionarray.clone()));
		    		an.addAll(testionarray);
					notanalysed.put(c, an);
		    		for (Ion ion : ionarray) {
						try {
							ion.setPeaks(Peak.getInstances(datafile, ion, pt, tf));
						}
						catch (Exception e) {
							if (e.getMessage() == "Scans not found") protocol.append(ion+": Required scans for Analysis cannot be found\n");
							else if (e.getMessage() == "UnknownTypeOfPeak") protocol.append(ion+": unknown type of peak\n");
							else protocol.append(ion+": peak recognition failure\n");
						}
						String temppeaktext = ion.getText(); //println text of peaks 
						ion.cleartext();
						ion.appendtext(c.getCompound()+":\n");
						// Unlike the calibrated branch, the window is printed as raw floats rather
						// than through `formattime`.
						ion.appendtext(start+" to "+stop+" (Ion "+ion+")\n");
						ion.appendtext(temppeaktext);
						ion.appendtext(Peak.printpeaks(ion.getPeaks()));
						if (ion.getPeaks().size()>1) {
							if (reducer==Preferences.REDUCE_BY_RT) ion.setPeak(Peak.reducetoonebyRT(ion.getPeaks(),rettime));
							else if (reducer==Preferences.REDUCE_BY_AREA) ion.setPeak(Peak.reducetoone(ion.getPeaks()));
							ion.appendtext("proposed to quantify:\n");
							ion.appendtext("retentiontime: "+rettime+"\n");
							ArrayList<Peak> pseudpeaks = new ArrayList<Peak>();
							pseudpeaks.add(ion.getPeak());
							ion.appendtext(Peak.printpeaks(pseudpeaks));
			    		}
						else if (ion.getPeaks().size()==1) {
							ion.setPeak(ion.getPeaks().get(0));
						}
					}
		    	}
			}
			else protocol.append(c+"\n"+"Required scans for Analysis cannot be found. Check for Retentiontime!\n");
		}
		quantify();
		// `analysed` is empty when no calibrated compound fell inside the data range.
		if (analysed.size()==0) protocol.append("No Quantification done because of missing calibrations.\nSee Table for total area analysis.");
	}
	
	
	private void quantify() {
		// A new Quantification per file; a regression error for one compound is logged and
		// skipped, so the remaining compounds are still quantified.
		q = new Quantification();
		for (Compound4 c : results.keySet()) {
			try {
				q.addQuantification(c,results.get(c));
			}
			catch (Exception e1) {
				protocol.append("Error in regression!\n");
			}
		}
	}
	
	/**
	 * Writes the model to an .xls file: a bold row of its column names, then its rows.
	 */
	static void savetoXLS(TableModel model, String filename) {
		File f = new File(filename);
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("MetaQuant");
		HSSFFont f1 = wb.createFont();
		f1.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		HSSFCellStyle cs1 = wb.createCellStyle();
		cs1.setFont(f1);
		// Row 0 holds the bold column names, so data rows start at sheet row 1.
		HSSFRow row = sheet.createRow(0); //header
		for (int n = 0; n < model.getColumnCount(); n++) {
			HSSFCell cell = row.createCell((short)n);
			cell.setCellStyle(cs1);
			cell.setCellValue(model.getColumnName(n));
		}
		Object[][] arr = new Object[model.getRowCount()][model.getColumnCount()];
		for (int i = 0; i < model.getRowCount(); i++) {
			for (int j = 0; j < model.getColumnCount(); j++) {
				arr[i][j]=model.getValueAt(i, j);
			}
		}
		for (int i = 0; i < arr.length;i++) {
			row = sheet.createRow(i+1);
			for (short j = 0; j < model.getColumnCount(); j++) {
				HSSFCell cell = row.createCell(j);
				// Double and Integer values stay numeric; other values are written as numbers when
				// their text parses, for example "1.5E3" becomes 1500.0, and otherwise as text.
				if (arr[i][j] instanceof Double) cell.setCellValue(((Double)arr[i][j]).doubleValue());
				else if (arr[i][j] instanceof Integer) cell.setCellValue(((Integer)arr[i][j]).intValue());
				else {
					try {
						cell.setCellValue(Double.parseDouble(arr[i][j].toString()));
					}
					catch (Exception e) {
						cell.setCellValue(arr[i][j].toString());
					}
				}
			}
		}
		// A write failure is printed and swallowed, so the caller continues with the remaining
		// formats.
		try {
			FileOutputStream fileout = new FileOutputStream(f);
			wb.write(fileout);
			fileout.close();
		}
		catch (Exception e) {
			System.out.println("Error writing Output-file.");
			return;
		}
		System.out.println("Output written to: "+f.getAbsolutePath());
	}
	
	@SuppressWarnings("unchecked")
	private void savetoXML(String filename) {
		File f = new File(filename);
		Document doc = new Document(new Element("analysis").setText("Results of MetaQuant-Analysis"));
		if (barm.getProbes()!=0) {
			for (int j = 2; j < sorter.getColumnCount(); j+=2) {
				Element compound = null;
				Element probe = new Element("probe");
				probe.setAttribute("no", (j/2)+"");
				for (int i = 0; i < sorter.getRowCount(); i++) {
					if (compound==null || compound.getText().compareTo(sorter.getValueAt(i, 0).toString())!=0) {
						compound = new Element("compound");
						compound.setText(sorter.getValueAt(i, 0).toString());
					}
					Element ion = new Element("ion");
					ion.setText(sorter.getValueAt(i, 1).toString());
					Element averageamount = null;
					Element amount = new Element("amount");
					amount.setText(sorter.getValueAt(i, j).toString());
					// Each row's average is read, but only the one from the last row of a
					// compound's run is attached to it.
					averageamount = new Element("average");
					averageamount.setText(sorter.getValueAt(i, j+1).toString());
					ion.addContent(amount);
					compound.addContent(ion);
					if ((i+1)==sorter.getRowCount() || compound.getText().compareTo(sorter.getValueAt(i+1, 0).toString())!=0) {
						compound.addContent(averageamount);
						probe.addContent(compound);
					}
				}
				doc.getRootElement().addContent(probe);
			}
		}
		else {
			// In the total-area layout every column from 2 is its own probe, numbered j-1, with no
			// average element.
			for (int j = 2; j < sorter.getColumnCount(); j++) {
				Element compound = null;
				Element probe = new Element("probe");
				probe.setAttribute("no", (j-1)+"");
				for (int i = 0; i < sorter.getRowCount(); i++) {
					if (compound==null || compound.getText().compareTo(sorter.getValueAt(i, 0).toString())!=0) {
						compound = new Element("compound");
						compound.setText(sorter.getValueAt(i, 0).toString());
					}
					Element ion = new Element("ion");
					ion.setText(sorter.getValueAt(i, 1).toString());
					Element amount = new Element("amount");
					amount.setText(sorter.getValueAt(i, j).toString());
					ion.addContent(amount);
					compound.addContent(ion);
					if ((i+1)==sorter.getRowCount() || compound.getText().compareTo(sorter.getValueAt(i+1, 0).toString())!=0) {
						probe.addContent(compound);
					}
				}
				doc.getRootElement().addContent(probe);
			}
		}
		XMLOutputter serializer = new XMLOutputter();
		serializer.setFormat(Format.getPrettyFormat());
		try {
			FileOutputStream fileout = new FileOutputStream(f);
			serializer.output(doc, fileout);
			fileout.close();
		}
		catch (IOException e) {
			System.out.println("Error writing Output-file.");
			return;
		}
		System.out.println("Output written to: "+f.getAbsolutePath());
	}
	
	
	@SuppressWarnings("unchecked")
	private void savetoSBML(String filename) {
		File f = new File(filename);
		Element esbml = new Element("sbml",sbml);
		esbml.addNamespaceDeclaration(sbml);
		esbml.setAttribute("level", "2");
		esbml.setAttribute("version", "1");
		Document doc = new Document(esbml);
		
		Element model = new Element("model", sbml);
		
		// The nanomole unit is declared only for calibrated results, matching the `substanceUnits`
		// set on species below.
		if (barm.getProbes()!=0) {
			Element listOfUnitsDef = new Element("listOfUnitDefinitions", sbml);
			Element UnitDef = new Element("unitDefinition", sbml);
			UnitDef.setAttribute("id", "nmol");
			Element listOfUnits = new Element("listOfUnits", sbml);
			Element unit = new Element("unit", sbml);
			unit.setAttribute("kind", "mole");
			unit.setAttribute("scale", "-9");
			listOfUnits.addContent(unit);
			UnitDef.addContent(listOfUnits);
			listOfUnitsDef.addContent(UnitDef);
			model.addContent(listOfUnitsDef);
		}
		
		Element listOfComp = new Element("listOfCompartments", sbml);
		// The two leading columns are dropped, and calibrated tables are halved for their average
		// columns; for example, 8 columns give 6, then 3 compartments.
		int count = sorter.getColumnCount()-2;
		if (barm.getProbes()!=0) count/=2;
		for (int n = 1; n <= count; n++) {
			Element comp = new Element("compartment", sbml);
			comp.setAttribute("id", "probe"+n);
			listOfComp.addContent(comp);
		}
		model.addContent(listOfComp);

		int inc = 2;
		if (barm.getProbes()==0) inc = 1;
		Element listOfSpecies = new Element("listOfSpecies",sbml);
		int n = 0;
		int o = 0;
		// Stepping by 2 in the calibrated case reads only amount columns and skips averages.
		for (int j = 2; j < sorter.getColumnCount(); j+=inc) {
			n++;
			for (int i = 0; i < sorter.getRowCount(); i++) { 
				o++;
				Element compound = new Element("species", sbml);
				// Species ids count across all probes, so 3 probes of 4 rows yield a1 to a12.
				compound.setAttribute("id", "a"+o);
				compound.setAttribute("name", sorter.getValueAt(i, 0).toString());
				compound.setAttribute("compartment", "probe"+n);
				if (barm.getProbes()!=0) {
					compound.setAttribute("initialAmount", sorter.getValueAt(i, j).toString());
					compound.setAttribute("substanceUnits", "nmol");
				}
				else {
					compound.setAttribute("initialAmount", sorter.getValueAt(i, j).toString());
				}
				listOfSpecies.addContent(compound);
			}
		}
		model.addContent(listOfSpecies);
		esbml.addContent(model);
		
		XMLOutputter serializer = new XMLOutputter();
		serializer.setFormat(Format.getPrettyFormat());
		try {
			FileOutputStream fileout = new FileOutputStream(f);
			serializer.output(doc, fileout);
			fileout.close();
		}
		catch (IOException e) {
			System.out.println("Error writing Output-file.");
			return;
		}
		System.out.println("Output written to: "+f.getAbsolutePath());
	}
		
	private void savetoCSV(String filename) {
		File f = new File(filename);
		try {
			// Reads the models directly rather than `sorter`, so rows keep model order.
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(f)));
			StringBuffer sb = new StringBuffer();
			if (barm.getProbes()!=0) {
				for (int n = 0; n < barm.getColumnCount(); n++) {
					sb.append(barm.getColumnName(n)+",\t");
				}
			}
			else {
				for (int n = 0; n < barm_tq.getColumnCount(); n++) {
					sb.append(barm_tq.getColumnName(n)+",\t");
				}
			}
			// Each field is followed by ",\t", and the final pair is trimmed, so fields A and B
			// give "A,\tB".
			sb.delete(sb.length()-2, sb.length());
			pw.print(sb.toString()+"\n");
			if (barm.getProbes()!=0) {
				for (int o = 0; o < barm.getRowCount(); o++) {
					sb = new StringBuffer();
					for (int n = 0; n < barm.getColumnCount(); n++) {
						sb.append(barm.getValueAt(o, n)+",\t");
					}
					sb.delete(sb.length()-2, sb.length());
					pw.print(sb.toString()+"\n");
				}
			}
			else {
				for (int o = 0; o < barm_tq.getRowCount(); o++) {
					sb = new StringBuffer();
					for (int n = 0; n < barm_tq.getColumnCount(); n++) {
						sb.append(barm_tq.getValueAt(o, n)+",\t");
					}
					sb.delete(sb.length()-2, sb.length());
					pw.print(sb.toString()+"\n");
				}
			}
			pw.close();
		}
		catch (IOException e1) {
			System.out.println("Error writing Output-file.");
			return;
		}
		System.out.println("Output written to: "+f.getAbsolutePath());
	}
	
	/**
	 * Object-serializes the batch results to an .mres file.
	 */
	static void savetoMRES(BAResultStructure structure, String filename) {
		File f = new File(filename);
		try {
			// Any failure, including contents that cannot be serialized, only prints a message.
			ObjectOutputStream oout = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
			oout.writeObject(structure);
			oout.close();
			System.out.println("MetaQuant output written to: "+f.getAbsolutePath());
		}
		catch (Exception e) {
			System.out.println("MetaQuant output could not be written");
		}
	}
	
	/**
	 * gives a String of a retention time
	 * @param time retention time in minutes
	 * @return formatted String
	 */
	public static String formattime(float time) {
		DecimalFormat df = new DecimalFormat("0.000");
		// English symbols force a dot decimal separator regardless of the default locale; for
		// example, 9.5f gives "9.500".
		df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
		return df.format(time);
	}
}
