package Eingabe;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

public class MyExcludeList extends AbstractMyList
{
	/**
	 * Internal storage for the excluded compounds.
	 * Keys are the list elements, and values the lists of excluded compounds.
	 */
	private Hashtable<Integer, ArrayList<Compound>> mapping = new Hashtable<Integer, ArrayList<Compound>>();
	
	@Override
	protected void addToModel(int value) {
		// Every key in the model must have an entry here, since the cell renderer calls size() on
		// the mapped list without a null check.
		mapping.put(value, new ArrayList<Compound>());
		model.add(value);
	}
	
	@Override
	protected void removeFromModel(Object o) {
		// Both stores are updated together so the renderer never looks up a value that has no
		// entry in mapping.
		mapping.remove(o);
		model.removeElement(o);
	}
	
	/**
	 * @return An ArrayList containing references to the current list of compounds associated with the selected value.
	 * If there are no compounds associated to the selected value, the ArrayList will be empty and not null.
	 * If there is no value selected the method returns null.
	 */
	public ArrayList<Compound> getSelectedCompoundList()
	{
		if(graphlist.getSelectedValue()!=null)
		{
			// Unboxing to int and back keeps the lookup key an Integer, matching the table's keys.
			int value = (Integer) graphlist.getSelectedValue();
			return mapping.get(value);
		}
		else
			return null;
	}
	
	/**
	 * this determines the excluded compounds at position i in the list of ions
	 * @param i index into the list of m/z
	 * @return An ArrayList containing references to the current list of compounds associated with the element at index i.
	 * If there are no compounds associated to the given element, the ArrayList will be empty and not null.
	 * If there is no value at index i, the method returns null.
	 */
	public ArrayList<Compound> getSelectedCompoundList(int i)
	{
		if(i>=0 && i<model.getSize() && model.getElementAt(i)!=null)
		{
			int value = (Integer) model.getElementAt(i);
			return mapping.get(value);
		}
		else
			return null;
	}
	
	/**
	 * @return The value that is currently set as selected.
	 */
	public int getSelectedValue()
	{
		// Throws NullPointerException when nothing is selected, because the null result is unboxed
		// to int.
		return (Integer) graphlist.getSelectedValue();
	}
	
	/**
	 * Additionally to the simple MyList-panel this list also manages the compounds that are excluded for each element in the list.
	 * Elements with excluded compounds are shown in italics, the others in bold; the tooltip lists the excluded compounds.
	 */
	public MyExcludeList()
	{
		JList newGraphList = new JList()
		{
            @Override
            public String getToolTipText(MouseEvent e)
            {
            	return createCustomToolTip(e);
            }
		};
		
		// The list built by the parent is swapped for one that overrides getToolTipText, so the
		// model, width, selection mode, key handling and renderer are set again on the new
		// instance.
		scroller.getViewport().remove(graphlist);
		scroller.getViewport().add(newGraphList);
		graphlist = newGraphList;
		graphlist.setFixedCellWidth(200);
		graphlist.setModel(model);
		graphlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		graphlist.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent event) {
				eventsforkeys(event);
			}
		});
		
		
		graphlist.setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
			{
				JLabel l = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);  
				
				// Assumes every displayed value has a mapping entry; a model value missing from
				// mapping throws here.
				if (mapping.get(value).size() > 0 )
				{
					l.setFont(l.getFont().deriveFont(Font.ITALIC));
					l.setText(value.toString());
				}
				else
				{
					l.setFont(l.getFont().deriveFont(Font.BOLD));
					l.setText(value.toString());
				}
				return l;
			}
		});
	}
	
    private String createCustomToolTip( MouseEvent e )
    {
    	int i = graphlist.locationToIndex( e.getPoint() );
    	ArrayList<Compound> compounds = getSelectedCompoundList(i);
    	
    	if(compounds!=null)
    	{
			// The header repeats the index lookup from above; each compound follows on its own
			// paragraph line.
			StringBuffer tip = new StringBuffer("<html><b>"+model.getElementAt(graphlist.locationToIndex( e.getPoint() ))+":</b><p>");
			
			for(Compound c : compounds)
			{
				tip.append(c.getCompound());
				tip.append("<p>");
			}
			
			tip.append("</html>");
			
			return tip.toString();
    	}
    	else
    		return null;
    }
	
	/**
	 * Replaces the existing stored compounds in the mapping hashtable.
	 * @param exclusive a mapping pair with Integer ion key and ArrayList containing compounds.
	 */
	public void setHashtable(Hashtable<Integer, ArrayList<Compound>> exclusive)
	{
		// The table is adopted by reference, not copied, so later changes to it by the caller show
		// up in this list.
		model.clear();
		this.mapping = exclusive;
		// Hashtable key order is unspecified, so the list order after loading need not match any
		// earlier order.
		for(Integer x : exclusive.keySet())
			model.add(x);
	}
	
	/**
	 * Returns the internal hashtable holding the excluded compounds
	 */
	public Hashtable<Integer, ArrayList<Compound>> getHashtable()
	{
		return mapping;
	}
	
	public void clearSelection()
	{
		graphlist.clearSelection();
	}
}
