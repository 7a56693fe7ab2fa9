package Eingabe;

/**
 * Contains tooltip and label Strings used in this Program.
 */
public class Strings {

	/**
	 * String for Title Choose Ion.
	 */
	public static String ions = "Available ions for this compound";

	/**
	 * String for choose file.
	 */
	public static String filechoose = "<html>Select a GC/MS file. Supported formats:<ul><li>converted data.ms from HP/Agilent (allMass)</li><li>netCDF</li></ul></html>";

	/**
	 * String for Tooltip peak threshold.
	 */
	public static String pt = "Peak threshold value (determinating start/stop of a peak)";

	/**
	 * String for tooltip tailing factor.
	 */
	public static String tf = "Tailing factor value (determinating tailing peaks)";

	/**
	 * String for Tooltip Concentration field.
	 */
	public static String c = "Concentration of selected compound in standard(-mix) used for calibration";

	/**
	 * String for Tooltip Input field.
	 */
	public static String in = "Input (\u00b5l) of standard(-mix) for calibration";

	/**
	 * String for Tooltip results of Peakanalysis.
	 */
	public static String pa_result = "Results of Peak analysis";

	/**
	 * String for Tooltip correct recognized peak checkbox.
	 */
	public static String pa_correct = "Correct recognized peak (only possible if more than one peak is detected)";

	/**
	 * String for Tooltip button save.
	 */
	public static String MAIN_save = "Save current list to a compound file (.comp)";

	/**
	 * String for Tooltip button load.
	 */
	public static String MAIN_load = "Load a compound file (.comp)";

	/**
	 * String for Tooltip button quit.
	 */
	public static String MAIN_quit = "Quit the program";

	/**
	 * String for Tooltip button save compound.
	 */
	public static String MAIN_next = "Save edited compound";

	/**
	 * String for Tooltip button clear input mask.
	 */
	public static String MAIN_clear = "Clear input mask";

	/**
	 * String for Tooltip textfield compoundname.
	 */
	public static String MAIN_compname = "Name of compound (min. three letters)";

	/**
	 * String for Tooltip textfield userdefined comment.
	 */
	public static String MAIN_comment = "Comment (optional)";

	/**
	 * String for Tooltip combobox userdefined classification.
	 */
	public static String MAIN_class = "Classification of compound given by user";

	/**
	 * String for Tooltip combobox KEGG-classification.
	 */
	public static String MAIN_class_kegg = "KEGG classification  of compound (if more than one exist, seperate by commas)";

	/**
	 * String for Tooltip combobox CAS-classification.
	 */
	public static String MAIN_class_cas = "CAS classification  of compound (if more than one exist, seperate by commas)";

	/**
	 * String for Tooltip combobox userdefined Mixes.
	 */
	public static String MAIN_mixes = "Mix of compound";

	/**
	 * String for Tooltip textfield RT.
	 */
	public static String MAIN_rettime = "Retention time of compound";

	/**
	 * String for Tooltip textfield windowr.
	 */
	public static String MAIN_windowr = "<html>Upper limit of the retention time tolerance.<br>Small windows yield to more significant peaks.<br>Examples: small window: + 0.02 min; large window: +0.1 min</html>";

	/**
	 * String for Tooltip textfield windowl.
	 */
	public static String MAIN_windowl = "<html>Lower limit of the retention time tolerance.<br>Small windows yield to more significant peaks.<br>Examples: small window: + 0.02 min; large window: +0.1 min</html>";

	/**
	 * String for Tooltip textfield RI.
	 */
	public static String MAIN_retindex = "<html>Kov\u00e1ts retention index for R<sub>i</sub>-based quantification</html>";

	/**
	 * String for Tooltip textfield excperc.
	 */
	public static String MAIN_excperc = "<html>The maximum allowed amount of excluded ions in percentage of quantifiers.<br>Default: 0% - If excluded ions are detected during compound identification, <br> this compound is listed in the analysis protocol.</html>";

	/**
	 * String for Tooltip textarea quantlist.
	 */
	public static String MAIN_quantlist = "List of ions used for quantification. Enter m/z of the ion for quantification.";

	/**
	 * String for Tooltip textarea confirmlist.
	 */
	public static String MAIN_confirmlist = "<html>List of ions that shall be used for confirmation. Enter m/z of the ion.<br>These ions are only used for quantification, if detected.</html>";

	/**
	 * String for Tooltip textarea excludelist.
	 */
	public static String MAIN_excludelist = "<html>List of excluded ions. Enter m/z of the ion.<br>These ions are used for differentiation of compounds with similar retention times.</html>";

	/**
	 * String for Tooltip button analyse compound.
	 */
	public static String CP_analystab = "Analyse current tab";

	/**
	 * String for Tooltip textfield calibrates content.
	 */
	public static String CP_n = "Amount (calculated)";

	/**
	 * String for Tooltip combobox regression methods.
	 */
	public static String CP_regmeth = "Regression algorithm used for the quantification of the selected compound (method will be saved with the compounds!)";

	/**
	 * String for Tooltip button view table/regression graph.
	 */
	public static String CP_regression = "Switch view between  table and regression graph";

	/**
	 * String for Tooltip button calibrate.
	 */
	public static String CP_calib = "Add result as single calibration";

	/**
	 * String for Tooltip button calibrate over RT.
	 */
	public static String CP_calibtime = "Calibration over given retention times";

	/**
	 * String for Tooltip button calibrate over RI.
	 */
	public static String CP_calibindex = "Calibration over given retention indices";

	/**
	 * String for Tooltip button calibrate all Ions.
	 */
	public static String CP_allions = "Calibrate all selectable ions";

	/**
	 * String for Tooltip textfield enter mix name.
	 */
	public static String MP_mixes = "Enter a name for a standard(-mix) and press Enter to add";

	/**
	 * String for Tooltip button delete mix.
	 */
	public static String MP_deletemix = "Delete selected standard(-mix)";

	/**
	 * String for Tooltip button add component to mix.
	 */
	public static String MP_tomix = "Add selected compound with given concentration to mix";

	/**
	 * String for Tooltip button save mixes.
	 */
	public static String MP_savemixes = "Save current mixes to text file";

	/**
	 * String for Tooltip button load mixes.
	 */
	public static String MP_loadmixes = "Load mixes from text file";

	/**
	 * String for Tooltip checkbox use equimolar amounts.
	 */
	public static String MP_equimolar = "Use equimolar amounts (concentration in mix and input will be ingnored)";

	/**
	 * String for Tooltip textfield user selectable equimolar amount.
	 */
	public static String MP_equimolarc = "Select equimolar amount for the current mix";

	/**
	 * String for Tooltip button autocalibration.
	 */
	public static String MP_autocalib = "Automatic calibration of all standards in selected mix";

	/**
	 * String for Tooltip button delete calibration.
	 */
	public static String MP_delcalibs = "Delete all calibrations from compounds";

	/**
	 * String for Tooltip tab mixtable.
	 */
	public static String MP_table = "Table of selected mix";

	/**
	 * String for Tooltip tab auto calibrator protocol.
	 */
	public static String MP_protocol = "Protocol of autocalibration";

	/**
	 * String for Tooltip button RT analyse.
	 */
	public static String AP_quanttime = "Quantification over given retention times";

	/**
	 * String for Tooltip button RI analyse.
	 */
	public static String AP_quantindex = "Quantification over given retention indices";

	/**
	 * String for Tooltip button mix analyse.
	 */
	public static String AP_analyse = "Analysis of all compounds and quantification";

	/**
	 * String for Tooltip button change view.
	 */
	public static String AP_table = "Switch view between table and analysis' protocol";

	/**
	 * String for Tooltip button save.
	 */
	public static String AP_save = "Export results";

	/**
	 * String for Tooltip combobox export-file formats.
	 */
	public static String AP_format = "Choose the format (Excel file, XML, SBML or CSV)";

	/**
	 * String for Tooltip button add job.
	 */
	public static String BAP_addJob = "Add a GC/MS file for Batch-Analysis and configurate settings";

	/**
	 * String for Tooltip button save job.
	 */
	public static String BAP_save = "Save Batch-Analysis results (.mres)";

	/**
	 * String for Tooltip button load job.
	 */
	public static String BAP_load = "Load Batch-Analysis results (.mres)";

	/**
	 * String for Tooltip button save configuration.
	 */
	public static String BAP_saveCFG = "Save Batch-Analysis configuration as config file (.mcfg)";

	/**
	 * String for Tooltip button load configuration.
	 */
	public static String BAP_loadCFG = "Load Batch-Analysis configuration as config file (.mcfg)";

	/**
	 * String for Tooltip textfield first scan.
	 */
	public static String PP_fs = "Time for first scan (min)";

	/**
	 * String for Tooltip textfield scanratio.
	 */
	public static String PP_sr = "Scanning rate (scans/min)";

	/**
	 * String for Tooltip filed peakthreshold.
	 */
	public static String PP_pt = "Determinant factor for start/stop of a peak.";

	/**
	 * String for tooltip tailing factor.
	 */
	public static String PP_tf = "Determinant factor for tailing. Proposal for all devices: 5.";

	/**
	 * String for Tooltip Reductione by area button.
	 */
	public static String PP_reductionbyarea = "If more than one Peak is detected the peak with largest area is used automatically";

	/**
	 * String for Tooltip Reduction by retention time button.
	 */
	public static String PP_reductionbyrt = "If more than one Peak is detected the peak nearest to the given retention time is used automatically";

	/**
	 * String for Tooltip combobox internal standard selection.
	 */
	public static String PP_is = "Internal standard selection";

	/**
	 * String for Tooltip textfield ion for quantification.
	 */
	public static String PP_ision = "Ion from internal standard used for normalization (currently not checked!)";

	/**
	 * String for Tooltip textfield Normalisation value.
	 */
	public static String PP_nv = "Normalisation value (default: 1000000)";

	/**
	 * String for Tooltip button adding a compound to the ri standards table.
	 */
	public static String PP_addition = "<html>Add a selected compound to table of R<sub> i </sub> -Standards</html>";

	/**
	 * String for Tooltip button remove all ri standards.
	 */
	public static String PP_removeall = "<html>Remove all R<sub> i </sub> -Standards</html>";

	/**
	 * String for Tooltip button save preferences.
	 */
	public static String PP_save = "Save preferences";

	/**
	 * String for Tooltip button discard changes.
	 */
	public static String PP_discard = "Discard changes, load prior settings";

}
