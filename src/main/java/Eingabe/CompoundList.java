/*
 * ArrayList that notifies registered Swing list listeners on add, removeElement, remove by index
 * and rebuildList. Inherited ArrayList mutators such as clear or set fire nothing. The listener
 * vector is restored by readObject, or lazily by addListDataListener.
 */
package Eingabe;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * ArrayList that also acts as a Swing ListModel. Listeners are transient, so a deserialized list
 * starts with none.
 */
public class CompoundList<E> extends ArrayList<E> implements ListModel, Serializable {
	
	private static final long serialVersionUID = 1185860193152396882L;
	private transient Vector<ListDataListener> listener = new Vector<ListDataListener>();
	
	public CompoundList() {
		super();
	}
	
	public CompoundList(Collection c) {
		super(c);
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// defaultReadObject leaves the transient field null, so an empty vector is created here
		// before any event can be fired.
		listener = new Vector<ListDataListener>();
	}
	
	public void clearListener() {
		listener.clear();
	}
	
	public boolean add(E o) {
		boolean s = super.add(o);
		if (listener != null) {
			for (ListDataListener l : listener)
				l.intervalAdded(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED,size()-1,size()-1));
			return s;
		}
		else return s;
	}
	
	public CompoundList getItem() {
		return this;
	}
	
	public CompoundList getCompound() {
		return this;
	}
	
	public Object removeElement(E o) {
		int index = indexOf(o);
		// Returns the removal result as a Boolean; the index is taken before removal and is -1
		// when the element is absent, and then no event is fired.
		Object s = super.remove(o);
		if (index >= 0)
			for (ListDataListener l : listener)
				l.intervalRemoved(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED,index,index));
		return s;
	}
	
	public E remove(int index) {
		E x = super.remove(index);
		// Reports the whole range 0..size rather than the single removed index.
		for (ListDataListener l : listener)
			l.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED,0,size()));
		return x;
	}
	
	public int getSize() {
		return this.size();
	}
	
	public Object getElementAt(int index) {
		// An out-of-range index yields null instead of an exception.
		try	{
			return this.get(index); 
		}
		catch(RuntimeException e) {
			return null; 
		}
	}
		 
	public void addListDataListener(ListDataListener l) {
		if (listener == null)
			listener = new Vector<ListDataListener>();
		listener.add(l);
	}

	public void removeListDataListener(ListDataListener l) {
		listener.remove(l);
	}
	
	public void rebuildList() {
		// Lets callers refresh views after changes made through methods that fire no event.
		for (ListDataListener l : listener)
			l.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED,0,size()));
	}

}
