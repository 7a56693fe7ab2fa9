package Eingabe;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import readin.Ion;

/** The order of analysis results, as the command line sorts them before its exports. */
public class TableSorterTest {

	private static ArrayList<Ion> ions(int... names) {
		ArrayList<Ion> l = new ArrayList<Ion>();
		for (int n : names)
			l.add(new Ion(n));
		return l;
	}

	/** Two compounds of two ions each, given out of order, come out by compound, then ion. */
	@Test
	public void resultsSortByCompoundThenIon() throws Exception {
		Hashtable<Compound4, ArrayList<Ion>> notanalysed = new Hashtable<Compound4, ArrayList<Ion>>();
		// Each compound's ions are given in descending order, so the ion order within a compound
		// is sorted as well.
		notanalysed.put(TestFiles.compound("Valine", 400), ions(218, 144));
		notanalysed.put(TestFiles.compound("Alanine", 300), ions(190, 116));
		BATQResultsTableModel model = new BATQResultsTableModel();
		model.addNotAnalysed(notanalysed);
		CommandLineAnalyse cla = new CommandLineAnalyse();
		// CommandLineAnalyse reads these fields in sort, which is private and so is called by
		// reflection.
		TestFiles.set(cla, "results", new Hashtable<Compound4, ArrayList<Ion>>());
		TestFiles.set(cla, "barm_tq", model);
		Method sort = CommandLineAnalyse.class.getDeclaredMethod("sort");
		sort.setAccessible(true);
		sort.invoke(cla);
		TableSorter sorter = (TableSorter) TestFiles.field(cla, "sorter");
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < sorter.getRowCount(); i++)
			rows.add(sorter.getValueAt(i, 0) + " " + sorter.getValueAt(i, 1));
		assertEquals(Arrays.asList("Alanine 116", "Alanine 190", "Valine 144", "Valine 218"), rows);
	}

	/**
	 * A later key for the same column replaces the earlier one; a change of the wrapped model
	 * sorts again and reaches the sorter's listeners.
	 */
	@Test
	public void keysAndModelChanges() {
		DefaultTableModel model = new DefaultTableModel(new Object[][] {{"b", "1"}, {"a", "2"}, {"a", "1"}}, new Object[] {"x", "y"});
		TableSorter sorter = new TableSorter(model);
		sorter.setSortingStatus(0, TableSorter.ASCENDING);
		sorter.setSortingStatus(1, TableSorter.ASCENDING);
		// Setting column 0 again moves it behind column 1, so column 1 sorts first: a/1, b/1, then
		// a/2.
		sorter.setSortingStatus(0, TableSorter.ASCENDING);
		assertEquals("a", sorter.getValueAt(0, 0));
		assertEquals("b", sorter.getValueAt(1, 0));
		final int[] heard = {0};
		sorter.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				heard[0]++;
			}
		});
		// The new row has y "0", so column 1 puts it first.
		model.addRow(new Object[] {"c", "0"});
		assertEquals("c", sorter.getValueAt(0, 0));
		// One addRow gives exactly one event to the sorter's listeners.
		assertEquals(1, heard[0]);
	}
}
