package Eingabe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Table model that shows the rows of another table model sorted by one or more columns. Row
 * indices given to this model are view indices; the wrapped model is never changed.
 */
public class TableSorter extends AbstractTableModel {

	/** Sorting status for ascending order. */
	public static final int ASCENDING = 1;

	private TableModel model;
	/** Sort keys as {column, status}, in the order they were set. */
	private ArrayList<int[]> keys = new ArrayList<int[]>();
	/**
	 * The lookup uses the exact class returned by getColumnClass; a comparator registered for a
	 * superclass is not found.
	 */
	private HashMap<Class, Comparator> comparators = new HashMap<Class, Comparator>();
	/** Model row of each view row; null until it is computed again. */
	private Integer[] viewToModel;

	/**
	 * Wraps the given model; the order is computed again whenever that model reports a change,
	 * and the change is passed on to this model's listeners.
	 */
	public TableSorter(TableModel model) {
		this.model = model;
		model.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// Clearing the cached order makes the next getValueAt sort again against the
				// changed data.
				viewToModel = null;
				if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
					fireTableStructureChanged();
				else
					fireTableDataChanged();
			}
		});
	}

	/**
	 * Sorts by the given column with the given status (ASCENDING) after the keys set before. A
	 * later call for the same column replaces its earlier key.
	 */
	public void setSortingStatus(int column, int status) {
		for (int i = 0; i < keys.size(); i++)
			if (keys.get(i)[0] == column)
				keys.remove(i--);
		keys.add(new int[] {column, status});
		viewToModel = null;
		fireTableDataChanged();
	}

	/**
	 * Compares the values of columns whose getColumnClass() is the given class with the given
	 * comparator.
	 */
	public void setColumnComparator(Class type, Comparator comparator) {
		comparators.put(type, comparator);
		viewToModel = null;
		fireTableDataChanged();
	}

	private int compare(int column, Object o1, Object o2) {
		Class type = model.getColumnClass(column);
		Comparator comparator = comparators.get(type);
		if (comparator != null)
			return comparator.compare(o1, o2);
		if (Comparable.class.isAssignableFrom(type))
			return ((Comparable) o1).compareTo(o2);
		// Values of classes that are not Comparable and have no comparator are compared by their
		// toString text.
		return o1.toString().compareTo(o2.toString());
	}

	private Integer[] getViewToModel() {
		if (viewToModel == null) {
			// The order is built lazily on the first read after it was cleared. Until the model
			// fires a change, its length is the model's row count.
			viewToModel = new Integer[model.getRowCount()];
			for (int i = 0; i < viewToModel.length; i++)
				viewToModel[i] = i;
			Arrays.sort(viewToModel, new Comparator<Integer>() {
				public int compare(Integer r1, Integer r2) {
					for (int[] key : keys) {
						int c = TableSorter.this.compare(key[0], model.getValueAt(r1, key[0]), model.getValueAt(r2, key[0]));
						if (c != 0)
							return c * key[1];
					}
					// Ties on every key fall back to model row order, so equal rows keep their
					// original sequence.
					return r1.compareTo(r2);
				}
			});
		}
		return viewToModel;
	}

	public int getRowCount() {
		return model.getRowCount();
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	public Class getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	public Object getValueAt(int row, int column) {
		return model.getValueAt(getViewToModel()[row], column);
	}
}
