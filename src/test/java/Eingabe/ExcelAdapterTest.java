/*
 * Builds a three-row table on the event thread, installs ExcelAdapter on it and fires the action
 * bound to Ctrl+C, then expects the system clipboard to hold the selected rows as tab-separated
 * cells, one line per row.
 */
package Eingabe;

import static org.junit.Assert.assertEquals;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Ctrl+C on the analysis table copies the selected rows for a spreadsheet. */
public class ExcelAdapterTest {

	@Test
	public void ctrlCCopiesSelectedRows() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JTable table = new JTable(new Object[][] {{"Alanine", 116, "1.00"}, {"Glycine", 102, "2.00"}, {"Valine", 144, "3.00"}}, new Object[] {"Compound", "Ion", "Amount"});
				new ExcelAdapter(table);
				// Rows 1 and 2 are Glycine and Valine. Alanine stays unselected and must be
				// missing from the copy.
				table.setRowSelectionInterval(1, 2);
				table.getActionForKeyStroke(KeyStroke.getKeyStroke("ctrl C")).actionPerformed(new ActionEvent(table, 0, "Copy"));
			}
		});
		assertEquals("Glycine\t102\t2.00\nValine\t144\t3.00\n", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}
}
