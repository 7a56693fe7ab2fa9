/*
 * Stores calibration points for one ion, each holding an amount, a measured area and the ion, kept
 * sorted by ascending amount. addCalibration and removeCalibration keep the list sorted and notify
 * the table model if one was built. The model is created lazily and reads formatted values through
 * getValues. When the last point is removed, the owning Compound4 is told to drop this ion's
 * calibration.
 */
package Eingabe;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import javax.swing.table.TableModel;

import readin.Ion;

public class Calibration implements Serializable {
	
	private static final long serialVersionUID = -4019642557242223890L;
	private ArrayList<CalibrationValue> calib = new ArrayList<CalibrationValue>();
	/**
	 * Because this is transient, it is null after deserialization and is rebuilt, with a sort, on
	 * the next getTableModel call.
	 */
	private transient CalibrationTableModel model;
	
	public TableModel getTableModel() {
		if (model == null) {
			// Sorting happens before the first model exists, so its rows start in amount order.
			Collections.sort(calib);
			model = new CalibrationTableModel(this);
		}
	    return model;
	}

	/**
	 * A single point needs no sort, and no model exists yet to notify.
	 */
	public Calibration(Ion ion, float amount, double area) {
		CalibrationValue newvalue = new CalibrationValue();
		newvalue.amount = amount;
		newvalue.area = area;
		newvalue.ion = ion;
		calib.add(newvalue);
	}
	
	public void addCalibration(Ion ion, float amount, double area) {
		CalibrationValue newvalue = new CalibrationValue();
		newvalue.amount = amount;
		newvalue.area = area;
		newvalue.ion = ion;
		calib.add(newvalue);
		Collections.sort(calib);
		
		if (model != null)
			model.fireTableDataChanged();	
	}
	
	public void removeCalibration(int i, Compound4 selected) {
		// The ion name is read before removal. Once the list is empty, the compound drops its
		// entry for that name.
		int tmpion = calib.get(i).ion.getName();
        calib.remove(i);
        if (calib.size() == 0)
      	  selected.removeCalibration(tmpion);
        
        if (model != null)
			model.fireTableDataChanged();
	}
	
	public double[] getAreaArray() {
		// The two arrays are parallel and in sorted amount order, so index n of area and index n
		// of amount belong to the same point.
		double[] area = new double[getSize()];
		for (int n = 0; n < calib.size(); n++)
			area[n] = calib.get(n).area;
		return area;
	}
	
	public double[] getAmountArray() {
		double[] amount = new double[getSize()];
		for (int n = 0; n < calib.size(); n++)
			amount[n] = calib.get(n).amount;
		return amount;
	}
	
	public ArrayList<Ion> getIons() {
		ArrayList<Ion> ions = new ArrayList<Ion>();
		for (int n = 0; n < calib.size(); n++)
			ions.add(calib.get(n).ion);
		return ions;
	}
	
	public Object[][] getValues() {
		double[] area = getAreaArray();
		double[] amount = getAmountArray();
		DecimalFormat df = new DecimalFormat("0.00");
		df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
		Object[][] values = new Object[getSize()][2];
		for (int i = 0; i < getSize(); i++) {
			// Amounts are shown with two decimals and a dot, so 2.5 becomes "2.50". Areas stay raw
			// doubles.
			values[i][0] = df.format(amount[i]);
			values[i][1] = area[i];
		}
		return values;
	}
	
	public int getSize() {
		return calib.size();
	}
	
	private class CalibrationValue implements Serializable, Comparable {
		
		private static final long serialVersionUID = 1782389128603538910L;
		double area;
		float amount;
		Ion ion;
		
		CalibrationValue() {}
	
		public int compareTo(Object o) {
			if (o instanceof CalibrationValue)
				return (int)Math.signum(amount-((CalibrationValue)o).amount);
			else
				return 0;
		}
		
	}
	
	@Override
	public String toString() {
		String s = "";
		for (CalibrationValue cv : calib) {
			s+="["+cv.amount+","+cv.area+" ("+cv.ion+")]\n";
		}
		return s;
	}

}
