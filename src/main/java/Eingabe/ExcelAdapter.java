package Eingabe;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Lets Ctrl+C on a table copy the selected cells to the system clipboard, columns separated by
 * tabs and rows by line breaks, so they paste into a spreadsheet.
 */
public class ExcelAdapter implements ActionListener {

	private JTable table;

	/** Registers Ctrl+C on the given table. */
	public ExcelAdapter(JTable table) {
		this.table = table;
		table.registerKeyboardAction(this, "Copy", KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false), JComponent.WHEN_FOCUSED);
	}

	public void actionPerformed(ActionEvent e) {
		StringBuffer text = new StringBuffer();
		// Only selected rows are visited, and in each row only its selected cells are copied. A
		// non-rectangular selection therefore gives rows of different length. Every row, the last
		// one included, ends with a line break.
		for (int row : table.getSelectedRows()) {
			// Reset for each row, so no row starts with a tab.
			String separator = "";
			for (int column = 0; column < table.getColumnCount(); column++)
				if (table.isCellSelected(row, column)) {
					text.append(separator).append(table.getValueAt(row, column));
					separator = "\t";
				}
			text.append("\n");
		}
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text.toString()), null);
	}
}
