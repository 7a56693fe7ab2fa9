/*
 * Exposes a Calibration as a two-column Swing table of formatted amount and raw area. The row
 * count tracks the calibration's size. Each cell is read from a freshly built getValues array, so
 * it reflects the current sorted points.
 */
package Eingabe;

import javax.swing.table.AbstractTableModel;

public class CalibrationTableModel extends AbstractTableModel {
	
	private Calibration calibration;
	
	CalibrationTableModel(Calibration calibration) {
		this.calibration = calibration;
	}
	
	public Calibration getCalibration() {
		return calibration;
	}
	
	@Override
	public int getRowCount() {
		return calibration.getSize();
	}

	@Override
	public String getColumnName(int i) {
		if (i==0)
			return "Amount";
		else
		if (i==1)
			return "Area";
		return "";
	}
	
	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public Object getValueAt(int row, int column) {
		// The whole value array is rebuilt for every cell requested.
		Object[][] data = calibration.getValues();
		return data[row][column];
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		calibration.getValues();
		return Integer.class;
	}

}
