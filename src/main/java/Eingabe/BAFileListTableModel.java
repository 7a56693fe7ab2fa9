/*
 * A table model for the queue of batch jobs, one Entry per row. Its six columns are a 1-based row
 * number, file name, peak threshold, tailing factor, method, and peak-selection text. Rows can be
 * appended, replaced in place or removed by index, and per-row getters return each field. These
 * methods fire no table events, so the caller has to refresh the view itself.
 */
package Eingabe;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class BAFileListTableModel extends AbstractTableModel
{
	private ArrayList<Entry> entries = new ArrayList<Entry>();
	
	public String getColumnName(int i)
	{
		if(i==0)
			return "#";
		else if(i==1)
			return "Filename";
		else if(i==2)
			return "Peak threshold";
		else if(i==3)
			return "Tailing factor";
		else if(i==4)
			return "Method";
		else if(i==5)
			return "Peak selection";
		else
			return "";
	}
	
	public int getColumnCount() 
    {
        return 6;
    }
    
    public int getRowCount() 
    {
        return entries.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) 
    {	
    	// The number column is computed, not stored: row 0 shows 1, row 1 shows 2.
    	if(columnIndex==0)
    		return rowIndex+1;
    	else if(columnIndex==1)
    		return entries.get(rowIndex).filename;
    	else if(columnIndex==2)
    		return entries.get(rowIndex).pt;
    	else if(columnIndex==3)
    		return entries.get(rowIndex).tf;
    	else if(columnIndex==4)
    		return entries.get(rowIndex).method;
    	else if(columnIndex == 5)
    	{
    		// A reducer that matches neither constant falls through to the final null and gives an
    		// empty cell.
    		if(entries.get(rowIndex).reducer==Preferences.REDUCE_BY_AREA)
    			return "Largest area";
    		else if(entries.get(rowIndex).reducer==Preferences.REDUCE_BY_RT)
    			return "Nearest Ret. time";
    	}
        return null;
    }

    
    public void addEntry(String filename, int pt, int tf, String method, short reducer)
    {
    	Entry e = new Entry();
    	
    	e.filename = filename;
    	e.pt = pt;
    	e.tf = tf;
    	e.method = method;
    	e.reducer = reducer;
    	
    	entries.add(e);
    }
    
    public void changeEntry(String filename, int pt, int tf, String method, short reducer, int index)
    {
    	Entry e = new Entry();
    	
    	e.filename = filename;
    	e.pt = pt;
    	e.tf = tf;
    	e.method = method;
    	e.reducer = reducer;
    	
    	// Removing and then inserting at the same index keeps the row in place; an index out of
    	// range throws IndexOutOfBoundsException before anything changes.
    	entries.remove(index);
    	entries.add(index, e);
    }
    
    public void deleteEntry(int pos)
    {
    	entries.remove(pos);
    }
    
    public String getFileName(int i)
    {
    	return entries.get(i).filename;
    }
    
    public int getPT(int i)
    {
    	return entries.get(i).pt;
    }
    
    public int getTF(int i)
    {
    	return entries.get(i).tf;
    }
    
    public String getMethod(int i)
    {
    	return entries.get(i).method;
    }
    
    public short getReducer(int i)
    {
    	return entries.get(i).reducer;
    }
    
    private class Entry
    {
    	String filename;
    	int pt;
    	int tf;
    	String method;
    	short reducer;
    	
    	Entry()
    	{
    		
    	}
    	
    	@Override
    	public String toString()
    	{
    		// Writes each field on its own line, with the reducer as its raw short value.
    		return filename+"\n"+pt+"\n"+tf+"\n"+method+"\n"+reducer+"\n";
    	}
    }

}
