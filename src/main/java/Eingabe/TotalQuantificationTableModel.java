/*
 * Table of the compounds and ions given at construction, one row per ion, holding the ion name,
 * peak count and the selected peak's area. The rows are built once, so later changes to the
 * hashtable add or remove no rows.
 */
package Eingabe;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import readin.Ion;

/**
 * Table Model for protocol of total quantification.<br>
 * Containing all values about notdetected/notstored ions of compounds.<br>
 */

public class TotalQuantificationTableModel extends AbstractTableModel {

	private Vector data = new Vector();

	// fehlende Integrale
	TotalQuantificationTableModel(
			Hashtable<Compound4, ArrayList<Ion>> notanalysed) {

		for (Compound c : notanalysed.keySet()) {
			for (Ion ion : notanalysed.get(c)) {
				Vector tmp = new Vector();
				tmp.addElement(c);
				tmp.addElement(ion.getName());
				tmp.addElement(ion.getPeaks().size());
				// Each ion needs a selected peak; if getPeak() returns null, the constructor
				// throws NullPointerException.
				tmp.addElement(ion.getPeak().area);
				data.addElement(tmp);
			}
		}
	}

	public String getColumnName(int i) {
		if (i == 0)
			return "Compound";
		else if (i == 1)
			return "Ion";
		else if (i == 2)
			return "Peaks";
		else if (i == 3)
			return "Area";
		return "";
	}

	public int getColumnCount() {
		return 4;
	}

	public int getRowCount() {
		return data.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		// Rows are raw Vectors cast back here, and their element order matches the column names.
		Vector rowVector = (Vector) data.get(rowIndex);
		return rowVector.get(columnIndex);
	}
}
