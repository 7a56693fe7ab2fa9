/*
 * Serializable record of a compound: name, comment, quantifier and confirmer ion lists, an
 * exclusion map, retindex, rettime and two window ints. Getters hand out the stored lists and map
 * themselves, and setters store the given references, so changes made through either side are
 * shared. getQuantifiers and getExcluders build new lists on each call.
 */
package Eingabe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

public class Compound implements Serializable {
	
	private static final long serialVersionUID = 7161954185922529589L;
	private String comment;
	private String compound;
	private ArrayList<Integer> confirm = new ArrayList<Integer>();
	/**
	 * The keys are the excluding ions that getExcluders returns.
	 */
	private Hashtable<Integer,ArrayList<Compound>> exclusive = new Hashtable<Integer,ArrayList<Compound>>();
	private ArrayList<Integer> quant = new ArrayList<Integer>();
	private long retindex;
	private long rettime;
	private int windowl;
	private int windowr;
	
	public String getComment() {
		return comment;
	}
	public String getCompound() {
		return compound;
	}
	public ArrayList<Integer> getConfirm() {
		return confirm;
	}
	public Hashtable<Integer,ArrayList<Compound>> getExclusive() {
		return exclusive;
	}
	public ArrayList<Integer> getQuant() {
		return quant;
	}
	public long getRetindex() {
		return retindex;
	}
	public long getRettime() {
		return rettime;
	}
	public int getWindowl() {
		return windowl;
	}
	public int getWindowr() {
		return windowr;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public void setCompound(String compound) {
		this.compound = compound;
	}
	public void setConfirm(ArrayList<Integer> confirm) {
		this.confirm = confirm;
	}
	public void setExclusive(Hashtable<Integer,ArrayList<Compound>> exclusive) {
		this.exclusive = exclusive;
	}
	public void setQuant(ArrayList<Integer> quant) {
		this.quant = quant;
	}
	public void setRetindex(long retindex) {
		this.retindex = retindex;
	}
	public void setRettime(long rettime) {
		this.rettime = rettime;
	}
	public void setWindowl(int windowl) {
		this.windowl = windowl;
	}
	public void setWindowr(int windowr) {
		this.windowr = windowr;
	}
	
	@Override
	public String toString() {
		return compound;
	}
	
	/**
	 * Returns the quantifiers and confirmers.
	 */
	public ArrayList<Integer> getQuantifiers() {
		// Worked example: quant [73,147] and confirm [147,45] give [45,73,147]. Only confirmers
		// already present are skipped, so duplicates within quant stay.
		ArrayList<Integer> quants = new ArrayList<Integer>();
		quants.addAll(quant);
		for (int x:confirm) {
			if (!quants.contains(x))
				quants.add(x);
		}
		Collections.sort(quants);
		return quants;
	}
	
	/**
	 * Returns the excluding ions.
	 */
	public ArrayList<Integer> getExcluders() {
		ArrayList<Integer> excluders = new ArrayList<Integer>();
		// The order follows the Hashtable keys and is not sorted. An empty map gives an empty
		// list.
		for (int x:exclusive.keySet())
			excluders.add(x);
		return excluders;
	}
	
}
