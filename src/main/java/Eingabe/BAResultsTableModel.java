/*
 * Presents a list of Quantification results as a Swing table and as an export array. Rows and the
 * compound and ion columns come from the first quantification, and each added quantification
 * contributes a pair of columns read from fields 3 and 4 of its value rows. getCustomTable
 * rebuilds the same data into a wider array. Optional per-compound columns go after the name, and
 * an optional scan column follows each pair.
 */
package Eingabe;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.table.AbstractTableModel;

public class BAResultsTableModel extends AbstractTableModel {
	
	/**
	 * The order of addition sets the column order. Every entry is read with the first entry's row
	 * indices, so each one needs at least as many rows as the first.
	 */
	ArrayList<Quantification> quants = new ArrayList<Quantification>();
	

	public void addQuantification(Quantification q) {
		quants.add(q);
	}
	
	public Quantification getQuantification(int i) {
		return quants.get(i);
	}
	
	public int getProbes() {
		return quants.size();
	}

	@Override
	public String getColumnName(int i) {
		// Columns 0 and 1 are fixed, and from 2 on each quantification takes two. For example,
		// column 4 is "Amount (#2)" and column 5 is "Average (#2)", both for the second entry.
		if (i==0)
			return "Compound";
		else
		if (i==1)
			return "Ion";
		else
		if (i%2==0)
			return "Amount (#"+(i/2)+")";
		else
		if (i%2==1)
			return "Average (#"+(i/2)+")";
		else
			return "";
	}
	
	@Override
	public int getColumnCount() {
		return quants.size()*2+2;
	}

	@Override
	public int getRowCount() {
		if (quants.size() > 0)
			return quants.get(0).getSize();
		return 0;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// This is read before the column checks, so it throws when no quantification was added. In
		// that case getRowCount is 0, so a table asks for no cells.
		Object[][] data = quants.get(0).getValues();
		if (columnIndex == 0)
			return data[rowIndex][0];
		else
		if (columnIndex == 1)
			return data[rowIndex][1];
		else
		if (columnIndex%2==0) {
			// columnIndex/2-1 maps columns 2 and 3 to entry 0, and columns 4 and 5 to entry 1.
			data = quants.get(columnIndex/2-1).getValues();
			return data[rowIndex][3];
		}
		else
		if (columnIndex%2==1) {
			data = quants.get(columnIndex/2-1).getValues();
			return data[rowIndex][4];
		}
		else
			return null;
	}
	
	public Object[][] getCustomTable(CompoundList<Compound4> allcompounds,
			boolean showuserclass, boolean showkeggclass, boolean showcasclass, boolean showmix, boolean showri, boolean showrt, boolean showscan) {
		Object[][] data = quants.get(0).getValues();
		// Worked count: two quantifications with showri and showscan give 6 + 1 + 2 = 9 columns.
		// These are name, RI and ion, then amount, average and scan for each entry.
		int columns = getColumnCount();
		if (showuserclass)
			columns++;
		if (showkeggclass)
			columns++;
		if (showcasclass)
			columns++;
		if (showmix)
			columns++;
		if (showri)
			columns++;
		if (showrt)
			columns++;
		if (showscan)
			columns+=getProbes();
		
		Object[][] ret = new Object[getRowCount()][columns];
		//compound name
		int cc = 0;
		for (int n = 0; n < getRowCount(); n++)
			ret[n][cc] = data[n][cc];
		cc++;
		//user class
		DecimalFormat df = new DecimalFormat("0.000");
		df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
		if (showuserclass || showkeggclass || showcasclass || showmix || showri || showrt) {
			for (int n = 0; n < getRowCount(); n++) {
				for (Compound4 c : allcompounds) {
					// The chosen columns are packed from cc on, in this order.
					if (ret[n][0].toString().equals(c.getCompound())) {
						// A name matched by several compounds takes the last match's values. A row
						// with no match leaves these columns null.
						int k = cc;
						if (showuserclass)
							ret[n][k++] = Preferences.cclasses.get(c.getCompound()).user_class;
						if (showkeggclass)
							ret[n][k++] = Preferences.cclasses.get(c.getCompound()).kegg_ids;
						if (showcasclass)
							ret[n][k++] = Preferences.cclasses.get(c.getCompound()).cas_ids;
						if (showmix)
							ret[n][k++] = Preferences.cmixes.get(c.getCompound());
						// Dividing by 1000 and printing three decimals with a dot turns 1234567
						// into "1234.567". Likewise, rettime 90000 below gives "1.500".
						if (showri)
							ret[n][k++] = df.format(c.getRetindex()/1000f);
						if (showrt)
							ret[n][k] = df.format(c.getRettime()/60000f);
					}
				}
			}
		}
		//Ion name
		if (showuserclass)
			cc++;
		if (showkeggclass)
			cc++;
		if (showcasclass)
			cc++;
		if (showmix)
			cc++;
		if (showri)
			cc++;
		if (showrt)
			cc++;
		// cc has now moved past the optional columns, so the ion lands right after them, at index
		// 2 in the worked count.
		for (int n = 0; n < getRowCount(); n++)
			ret[n][cc] = data[n][1];
		cc++;
		//rest
		for (int n = 0; n < quants.size(); n++) {
			for (int o = 0; o < quants.get(0).getSize(); o++) {
				ret[o][cc] = quants.get(n).getValues()[o][3];
				ret[o][cc+1] = quants.get(n).getValues()[o][4];
				// Scan values come from each entry's getColumnOfMaxScans, taken by row index.
				if (showscan)
					ret[o][cc+2] = quants.get(n).getColumnOfMaxScans().get(o);
			}
			cc+=2;
			if (showscan)
				cc++;
		}
		return ret;
	}

}
