/*
 * Extends a compound with per-ion calibrations, a regression method code and an exclude
 * percentage. addCalibration creates a Calibration keyed by ion name on first use and appends
 * later points to it. Each point takes the ion's current peak area.
 */
package Eingabe;

import java.util.Hashtable;

import javax.swing.table.TableModel;

import readin.Ion;

public class Compound4 extends Compound {

	private static final long serialVersionUID = -1179892889312034020L;
	/**
	 * The key is Ion.getName(). Calibration.removeCalibration removes the key when its last point
	 * goes.
	 */
	private Hashtable<Integer,Calibration> ionscalib = new Hashtable<Integer,Calibration>();
	private int regmethod;
	private short excludepercent;
	
	public Calibration getCalibration(int ion) {
		return ionscalib.get(ion);
	}
	
	public boolean calibrated() {
		// Returns true as soon as any ion holds a calibration, even a single point.
		if (ionscalib.size() > 0)
			return true;
		return false;
	}
	
	public void setRegMethod(int rm) {
		regmethod = rm;
	}
	
	public void addCalibration(Ion ion, float n) {
		if (ionscalib.get(ion.getName()) == null)
			ionscalib.put(ion.getName(),new Calibration(ion,n,ion.getPeak().area));
		else
			ionscalib.get(ion.getName()).addCalibration(ion,n,ion.getPeak().area);
	}
	
	public void removeCalibration(int ion) {
		ionscalib.remove(ion);
	}
	
	public void removeCalibration() {
		ionscalib.clear();
	}
	
	public TableModel getCalibrationTableModel(int ion) {
		// A calibration must exist for this ion. Otherwise getCalibration returns null and this
		// call fails.
		return getCalibration(ion).getTableModel();
	}
	
	public int getRegMethod() {
		return regmethod;
	}
	
	public short getExcludepercent() {
		return excludepercent;
	}
	 public void setExcludepercent(short excludepercent) {
			this.excludepercent = excludepercent;
		}
	
}
