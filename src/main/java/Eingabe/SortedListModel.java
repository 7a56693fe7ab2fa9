package Eingabe;

import java.util.TreeSet;

import javax.swing.AbstractListModel;

/**
 * List model that keeps its elements in ascending natural order and holds each value once.
 */
public class SortedListModel extends AbstractListModel {

	/**
	 * A TreeSet decides duplicates and order by compareTo, so all elements must be mutually
	 * comparable, and values that compare equal are kept once.
	 */
	private TreeSet<Object> elements = new TreeSet<Object>();

	public int getSize() {
		return elements.size();
	}

	public Object getElementAt(int index) {
		// The set is copied to an array on every call, so each lookup costs time linear in the
		// list size.
		return elements.toArray()[index];
	}

	/** Adds the value unless it is already in the list. */
	public void add(Object element) {
		if (elements.add(element))
			fireContentsChanged(this, 0, getSize());
	}

	/** Removes the value; returns whether it was in the list. */
	public boolean removeElement(Object element) {
		boolean removed = elements.remove(element);
		if (removed)
			fireContentsChanged(this, 0, getSize());
		return removed;
	}

	/** Removes all values. */
	public void clear() {
		elements.clear();
		fireContentsChanged(this, 0, getSize());
	}
}
