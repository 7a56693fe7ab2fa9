/*
 * Five-column Swing table view over one Quantification; its row count is getSize, so rows appear
 * only as addQuantification fills it.
 */
package Eingabe;

import javax.swing.table.AbstractTableModel;

public class QuantificationTableModel extends AbstractTableModel {

	private Quantification quantification;

	QuantificationTableModel(Quantification quantification) {
		this.quantification = quantification;
	}

	public Quantification getQuantification() {
		return quantification;
	}

	public int getRowCount() {
		return quantification.getSize();
	}

	public String getColumnName(int i) {
		if (i == 0)
			return "Compound";
		else if (i == 1)
			return "Ion";
		else if (i == 2)
			return "Peaks";
		else if (i == 3)
			return "Amount";
		else if (i == 4) {
			return "Average";
		}
		return "";
	}

	public int getColumnCount() {
		return 5;
	}

	/**
	 * Each cell read rebuilds the whole array through getValues, so the cost grows with all rows,
	 * not just one.
	 */
	public Object getValueAt(int row, int column) {
		Object[][] data = quantification.getValues();
		return data[row][column];
	}

}
