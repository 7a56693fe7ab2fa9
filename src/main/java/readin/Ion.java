/*
 * Holds one ion trace as a table from scan number to signal, along with cached first and last
 * scans, peak data and a text buffer. setSignal widens the cached bounds one point at a time.
 * setHashtable and setRange replace the whole table and then recompute the bounds with
 * correctminmax. The buffer's lines are parsed on demand for peak type, time window and retention
 * time, and each parser returns 0 when no matching line exists.
 */
package readin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

public class Ion implements Serializable{

	private static final long serialVersionUID = 1121261907998152959L;

	private int name;
	private Hashtable<Integer,Integer> timeandsignal = new Hashtable<Integer,Integer>();
	/**
	 * These sentinels mean an ion with no signal has start greater than stop.
	 */
	private int start=Integer.MAX_VALUE;
	private int stop=Integer.MIN_VALUE;
	private ArrayList<Peak> peaks = new ArrayList<Peak>();
	private Peak peak = new Peak();
	private StringBuffer text = new StringBuffer();
	
	public Ion(int name){
		this.name=name;
	}

	public ArrayList<Peak> getPeaks() {
		return peaks;
	}
	
	public void settext(String s){
		text.setLength(0);
		text.append(s);
	}
	
	public void cleartext(){
		text.setLength(0);
	}
	public void setPeaks(ArrayList<Peak> peaks) {
		this.peaks = peaks;
	}
	
	public void appendtext(String t){
		text.append(t);	
	}
	
	public String getText(){
		return text.toString();	
	}
	
	public Peak getPeak() {
		return peak;
	}

	public void setPeak(Peak peak) {
		this.peak = peak;
	}
	
	/**
	 * Iterates times in ascending order
	 *
	 */
	public Iterator<Integer> timeIterator(){
		// The keys are copied into a new list, so the iterator's sorting leaves the table itself
		// unordered and untouched.
		return new TimeIterator<Integer>(new ArrayList<Integer>(timeandsignal.keySet()));
	}
	
	/**
	 * Leaves only signal in range from start to stop
	 * 
	 * @param start
	 * @param stop
	 */
	public void setRange(int start,int stop){
		// Both bounds are inclusive. For example, keys 5 to 20 with setRange(8,10) keep 8, 9 and
		// 10, and start and stop then become 8 and 10.
		Hashtable<Integer,Integer> nh = new Hashtable<Integer,Integer>();
		Integer key;
		for(Iterator it = this.timeandsignal.keySet().iterator();it.hasNext();){
			key=(Integer)it.next();
			if(key<=stop && key>=start){
				nh.put(key,timeandsignal.get(key));
			}
		}
		setHashtable(nh);
	}
	
	/**
	 * A full rescan is needed because a replaced table may have lost the old extremes. An empty
	 * table keeps the sentinel values.
	 */
	private void correctminmax(){
		start=Integer.MAX_VALUE;
		stop=Integer.MIN_VALUE;
		for(Iterator it = timeandsignal.keySet().iterator();it.hasNext();){
			int key = (Integer)it.next();
			if(key>stop){
				stop=key;
			}
			if(key<start) {
				start=key;
			}
		}
	}
	
	public int getName(){
		return name;
	}
	
	/**
	 * Get the first value in the time range.
	 * 
	 * @return
	 */
	public int getStart(){
		return start;
	}
	 
	/**
	 * Get the last value in the time range.
	 * 
	 * @return
	 */
	public int getStop(){
		return stop;
	}
	
	public void setSignal(int time, int signal){
		// Widening alone is enough here because nothing is removed, so overwriting an existing
		// time keeps the bounds correct.
		start = Math.min(start, time);
		stop = Math.max(stop, time);
	
		timeandsignal.put(time, signal);
	}
	
	public int getSignalAt(int time){
		// Unboxing throws a NullPointerException for a time that has no entry.
		return timeandsignal.get(time);
	}
	
	/**
	 * Sets a new hashtable
	 * and corrects start/stop
	 */
	public void setHashtable(Hashtable<Integer,Integer> timeandsignal) {
		// The table is stored by reference, so entries added later through the caller's reference
		// do not update start and stop.
		this.timeandsignal = timeandsignal;
		this.correctminmax();
		return;
	}
	
	public Hashtable<Integer, Integer> getTimeandsignal(){
		return timeandsignal;
	}
	
	@Override
	public String toString(){
		return String.valueOf(name);
	}
	
	public Ion switchfrom_to(short from, short to, int pt){
		return Peak.changeTypeIIItoII(this,pt);
	}
	
	public short getTypeofPeak(){
		
		String [] textrows = text.toString().split("\\n");
		
		for(String s:textrows){
			// Only a "TYP>" line whose second word is I, II or III returns 1 to 3. For example,
			// "TYP> II" gives 2, and other words fall through to later lines.
			if(s.startsWith("TYP>")){
				String [] typestring = s.split("\\s+");
				if(typestring[1].equals("I")){
					return 1;
				}else if(typestring[1].equals("II")){
					return 2;
				}else if(typestring[1].equals("III")){
					return 3;
				}	
			}		
		}
		
		return 0;
	
	}
	
	public int getTWstart(){
		
		String [] textrows = text.toString().split("\\n");
		
		for(String s:textrows){
			if(s.startsWith("   >")){
				// Cutting the four-character marker leaves a leading space, so the split's first
				// token is empty. Index 1 is therefore the first word after the marker, and index
				// 3 is the third.
				String [] TWstring = s.substring(4).split("\\s+");
				return Integer.parseInt(TWstring[1]);
			}		
		}
		return 0;
	}
	
	public int getTWstop(){
		
		String [] textrows = text.toString().split("\\n");
		
		for(String s:textrows){
			if(s.startsWith("   >")){
				String [] TWstring = s.substring(4).split("\\s+");
				return Integer.parseInt(TWstring[3]);
			}		
		}
		return 0;
	}

	public float getRetentiontime() {
		String [] textrows = text.toString().split("\\n");
		
		for(String s:textrows){
			if(s.startsWith("retentiontime")){
				String [] retstring = s.split("\\s+");
				// The second whitespace-separated word of the first matching line is parsed as the
				// retention time.
				return Float.parseFloat(retstring[1]);
			}		
		}
		return 0;
	}
}
