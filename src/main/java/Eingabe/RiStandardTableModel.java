package Eingabe;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class RiStandardTableModel extends AbstractTableModel {

	/**
	 * Information of a single RI standard.
	 */
	private class Standard {

		String compound;

		float index;

		float rettime;

		@Override
		public String toString() {
			// Writes one field per line, in the order compound, index, time.
			return compound + "\n" + index + "\n" + rettime + "\n";
		}
	}

	private ArrayList<Standard> standards = new ArrayList<Standard>();

	public String getColumnName(int i) {
		if (i == 0)
			return "Compound";
		else if (i == 1)
			return "Retention index";
		else if (i == 2)
			return "Retention time";
		return "";
	}

	public int getColumnCount() {
		return 3;
	}

	public int getRowCount() {
		return standards.size();
	}

	/**
	 * Sets the RIStandards.
	 * 
	 * @param data
	 *            array containing the values of each standard.
	 */
	public void setStandard(String[][] data) {
		// A null array keeps the current standards; otherwise they are all replaced.
		if (data != null) {
			deletestandards();
			for (int n = 0; n < data.length; n++)
				addstandard(data[n][0].toString(),
						Float.parseFloat(data[n][1].toString()), Float
								.parseFloat(data[n][2].toString()));
		} else
			return;
	}

	/**
	 * Adds a retention index (standard) from a custom source.
	 * 
	 * @param compound
	 *            name of compound.
	 * @param index
	 *            retention index.
	 * @param rettime
	 *            retention time.
	 */
	public void addstandard(String compound, float index, float rettime) {
		Standard x = new Standard();
		x.compound = compound;
		x.index = index;
		x.rettime = rettime;
		standards.add(x);
	}

	/**
	 * Adds a compound as RI Standard.
	 * 
	 * @param c
	 *            compound to be added.
	 */
	public void addstandard(Compound4 c) {
		Standard x = new Standard();
		x.compound = c.getCompound();
		// Converts the stored index (times 1000) and the time in milliseconds to display units;
		// for example 120000 ms becomes 2.0.
		x.index = (float) c.getRetindex() / 1000;
		x.rettime = (float) c.getRettime() / 60000;
		standards.add(x);
	}

	public void deletestandard(String n) {
		for (Standard std : standards)
			if (std.compound.compareTo(n) == 0) {
				// Removing inside the for-each loop works only because the loop breaks right away;
				// only the first match is removed.
				standards.remove(std);
				break;
			}
	}

	public void deletestandards() {
		standards.clear();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0)
			return standards.get(rowIndex).compound;
		else if (columnIndex == 1)
			return standards.get(rowIndex).index;
		else if (columnIndex == 2)
			return standards.get(rowIndex).rettime;
		return null;
	}

	/**
	 * Returns table as String[][], or null if the table is empty.<br>
	 */
	public String[][] getValues() {
		if (this.getRowCount() > 0) {
			String[][] x = new String[this.getRowCount()][this
					.getColumnCount()];
			for (int n = 0; n < this.getRowCount(); n++)
				for (int o = 0; o < this.getColumnCount(); o++)
					x[n][o] = this.getValueAt(n, o).toString();
			return x;
		} else
			return null;
	}
}
