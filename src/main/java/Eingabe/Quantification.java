/*
 * Turns peak areas into amounts. For each ion of a compound, a regression is built from that
 * compound's calibration for the ion, and the ion's selected peak area is solved for the amount.
 * Results are kept per compound in ht, and size tracks the total row count so getValues can size
 * its array. The table model reads the five-column rows that getValues flattens them into.
 */
package Eingabe;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.table.TableModel;

import readin.Ion;

/**
 * Call object for calculate and list amount of all compounds.<br>
 */

public class Quantification implements Serializable {

	private static final long serialVersionUID = 6359109386670147578L;

	public TableModel getTableModel() {
		if (model == null)
			model = new QuantificationTableModel(this);
		return model;
	}

	private class Quantities implements Serializable {

		private static final long serialVersionUID = 6537874646916976475L;

		Ion ion;

		double quant;

	}

	private Hashtable<Compound4, ArrayList<Quantities>> ht = new Hashtable<Compound4, ArrayList<Quantities>>();

	private int size;

	/**
	 * Not serialized; after deserialization it is null, so getTableModel recreates it on first
	 * use.
	 */
	private transient QuantificationTableModel model;

	/**
	 * Compound4 is the key, so adding the same compound again replaces its list; size counts the
	 * rows of the lists held.
	 */
	public void addQuantification(Compound4 c, ArrayList<Ion> ionarray) throws Exception {
		ArrayList<Quantities> quants = new ArrayList<Quantities>();
		for (Ion ion : ionarray) {
			Quantities q = new Quantities();
			q.ion = ion;
			MyRegression reg = new MyRegression(c.getCalibration(ion.getName()),c.getRegMethod());
			// The area is the y value and getxfory solves for x, the amount; if any ion throws,
			// the method leaves before put, so ht and size stay unchanged.
			q.quant = reg.getxfory(ion.getPeak().area);
			quants.add(q);
		}
		ArrayList<Quantities> old = ht.put(c, quants);
		// Example: replacing a compound's 3 rows with 2 gives size += 2 - 3, so one fewer row.
		size += quants.size() - (old == null ? 0 : old.size());
	}

	public int getSize() {
		return size;
	}

	public Object[][] getValues() {
		// English symbols keep a dot as the decimal separator, so 3.14159 is shown as 3.14.
		DecimalFormat df = new DecimalFormat("0.00");// Nachkommastellen
		df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));

		Object[][] values = new Object[size][5];
		int row = 0;

		for (Compound4 c : ht.keySet()) {
			ArrayList<Quantities> quantarray = ht.get(c);

			// Berechne mw
			double sum = 0;
			int n=0;
			for (Quantities q : quantarray) {
				// Only positive amounts enter the mean: 2, -1, 4 give (2+4)/2 = 3; with none
				// positive mw stays 0.
				if(q.quant>0){
				sum= sum+q.quant;
				n++;
				}
			}
			double mw=0;
			if(n!=0)
				mw = sum/n;
			
			for (Quantities q : quantarray) {
				values[row][0] = c;
				values[row][1] = q.ion.getName();
				values[row][2] = q.ion.getPeaks().size();
				values[row][3] = df.format(q.quant);
				values[row][4] = df.format(mw);
				row++;
			}
		}
		return values;
	}

	/**
	 * Gives column of maxpeak scan for total graph.<br>
	 * Output: <code>ArrayList</code> containing column values.<br>
	 */
	public ArrayList<Integer> getColumnOfMaxScans() {
		ArrayList<Integer> xy = new ArrayList<Integer>();
		for (Compound4 c : ht.keySet()) {
			ArrayList<Quantities> quantarray = ht.get(c);
			for (Quantities q : quantarray) {
				xy.add(q.ion.getPeak().max);
			}
		}
		return xy;
	}
}
