package Eingabe;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The lists of the Input tab: each ion once, in order, and removal with the Delete key; the
 * compound list as loaded from a file.
 */
public class SortedListModelTest {

	/**
	 * Reads the model through gsize and getElementAt, so the assertions check the order as well as
	 * the content.
	 */
	private static ArrayList<Object> items(AbstractMyList list) {
		ArrayList<Object> l = new ArrayList<Object>();
		for (int i = 0; i < list.gsize(); i++)
			l.add(list.getElementAt(i));
		return l;
	}

	/** A repeated ion is held once; the Delete key removes the selected ion after the question. */
	@Test
	public void repeatedAndRemovedIon() throws Exception {
		// The Delete key asks a question first, so the answerer starts before the key press;
		// OK_OPTION lets the removal go ahead.
		TestFiles.answerDialogs(JOptionPane.OK_OPTION);
		// Runs on the event thread; invokeAndWait passes a failed assertion back as an exception,
		// so the test still fails.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				MyList quant = new MyList();
				// The second "147" must be dropped, and 73 must sort ahead of 147.
				for (String typed : new String[] {"147", "73", "147"}) {
					quant.tf_input.setText(typed);
					quant.tf_input.postActionEvent();
				}
				assertEquals(Arrays.asList(73, 147), items(quant));
				// Index 0 holds 73 after sorting, so 73 is the ion removed.
				quant.graphlist.setSelectedIndex(0);
				quant.eventsforkeys(new KeyEvent(quant.graphlist, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
				assertEquals(Arrays.asList(147), items(quant));
				// Checks the JList's own model too, so the view saw the removal.
				assertEquals(1, quant.graphlist.getModel().getSize());

				// MainPanel.update_values adds the excluded ions again after setHashtable.
				Hashtable<Integer, ArrayList<Compound>> exclusive = new Hashtable<Integer, ArrayList<Compound>>();
				exclusive.put(116, new ArrayList<Compound>());
				exclusive.put(73, new ArrayList<Compound>());
				MyExcludeList exclude = new MyExcludeList();
				// no tooltip over an empty list
				assertEquals(null, exclude.graphlist.getToolTipText(new MouseEvent(exclude.graphlist,
						MouseEvent.MOUSE_MOVED, 0, 0, 5, 5, 0, false)));
				exclude.setHashtable(exclusive);
				// Hashtable keys come in no fixed order, so the 73, 116 order must come from the
				// list itself.
				for (Integer ion : exclusive.keySet())
					exclude.add(ion);
				assertEquals(Arrays.asList(73, 116), items(exclude));
			}
		});
	}

	/**
	 * A loaded compound list is changed before any view listens to it; a view then keeps its
	 * selection when a compound is added.
	 */
	@Test
	public void compoundListAfterLoading() throws Exception {
		CompoundList<Compound4> list = new CompoundList<Compound4>();
		for (String name : new String[] { "Alanine", "Glycine", "Valine" })
			list.add(TestFiles.compound(name, 300, 73));
		File f = TestFiles.save(list, "list.ser");
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
		list = (CompoundList<Compound4>) in.readObject();
		in.close();
		list.rebuildList();
		// Removes by index, then by element: three compounds leave one.
		list.remove(2);
		list.removeElement(list.get(1));
		assertEquals(1, list.getSize());

		// The view attaches only now, so none of the changes above reached a listener.
		JList view = new JList(list);
		view.setSelectedIndex(0);
		list.add(TestFiles.compound("Serine", 300, 73));
		// The selection must stay on index 0 after the add, neither moved nor cleared.
		assertEquals(0, view.getMaxSelectionIndex());
	}
}
