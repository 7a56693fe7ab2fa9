/*
 * Collects, per probe, the ions of compounds that were not analysed and shows their peak areas
 * side by side. Each addNotAnalysed call flattens one map into rows of compound, ion name, peak
 * count and peak area. getValueAt takes the first two columns from the first probe and the area
 * from probe column-2, so column 2 is headed "Area (#1)".
 */
package Eingabe;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import readin.Ion;

public class BATQResultsTableModel extends AbstractTableModel {
	
	ArrayList<Vector> quants = new ArrayList<Vector>();
	

	public void addNotAnalysed(Hashtable<Compound4, ArrayList<Ion>> notanalysed) {
		Ion ion;
		Compound4 c;
		Vector data = new Vector();
		Vector tmp;
        // Rows follow the Hashtable's iteration order, with one row per ion of each compound.
        Iterator<Compound4> it = notanalysed.keySet().iterator();
		while(it.hasNext()){
			c = it.next();
			Iterator<Ion> iit = notanalysed.get(c).iterator();
			while(iit.hasNext()){
				ion = iit.next();
				tmp = new Vector();
				tmp.addElement(c);
                tmp.addElement(ion.getName());
                tmp.addElement(ion.getPeaks().size());
                tmp.addElement(ion.getPeak().area);
                data.addElement(tmp);
			}
		}
		quants.add(data);
	}
	
	public Vector getNotAnalysed(int i) {
		return quants.get(i);
	}

	@Override
	public String getColumnName(int i) {
		if (i==0)
			return "Compound";
		else
		if (i==1)
			return "Ion";
		else
			return "Area (#"+(i-1)+")";
	}
	
	@Override
	public int getColumnCount() {
		return quants.size()+2;
	}

	@Override
	public int getRowCount() {
		if (quants.size() > 0)
			return quants.get(0).size();
		return 0;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Rows are matched by index across probes, so row n of every probe is read against row n
		// of the first.
		if (columnIndex < 2)
			return ((Vector)quants.get(0).get(rowIndex)).get(columnIndex);
		else
			return ((Vector)quants.get(columnIndex-2).get(rowIndex)).get(3);
	}

}
