package Eingabe;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of a mix: one row per compound with its concentration.
 */
public class MixTableModel extends AbstractTableModel {

	private Mix mix;

	public MixTableModel(Mix mix) {
		this.mix = mix;
	}

	/**
	 * Column 0 is the compound; every other index is labelled as the concentration column.
	 */
	public String getColumnName(int i) {
		if (i == 0)
			return "Compound";
		return "c (nmol/µl)";
	}

	public int getColumnCount() {
		return 2;
	}

	public int getRowCount() {
		return mix.getSize();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0)
			return mix.getName(rowIndex);
		// The float is boxed to a Float for the table.
		return mix.getConc(rowIndex);
	}

	/**
	 * Returns the mix shown.
	 */
	public Mix getMix() {
		return mix;
	}
}
