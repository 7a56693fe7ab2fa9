/*
 * A serializable store of batch-analysis results, one SingleResult per probe index in the order
 * the results were added. Each result holds three Compound4-to-Ion-list tables, protocol text, a
 * Quantification, and the job's file name and parameters. addResults appends a result, and change
 * replaces one while keeping its file name and reducer. The getters return null, 0 or 100 for an
 * index at or past the end; negative indexes are not checked and throw from ArrayList.get.
 */
package Eingabe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

import readin.Ion;

public class BAResultStructure implements Serializable
{
	private static final long serialVersionUID = 4063692621160137149L;
	private ArrayList<SingleResult> allresults = new ArrayList<SingleResult>();
	
	public int getSize()
	{
		return allresults.size();
	}
	
	
	public void addResults(Hashtable<Compound4,ArrayList<Ion>> results, Hashtable<Compound4,ArrayList<Ion>> analysed, Hashtable<Compound4,ArrayList<Ion>> notanalysed, Quantification q, String protocol, String filename, int pt, int tf, String method, short reducer)
	{
		SingleResult single = new SingleResult();
		
		single.analysed = analysed;
		single.notanalysed = notanalysed;
		single.results = results;
		single.protocol = protocol;
		single.quantification = q;
		single.filename = filename;
		single.tf = tf;
		single.pt = pt;
		single.method = method;
		single.reducer = reducer;
		
		
		allresults.add(single);
		
	}

	/**
	 * The probe must already exist: its reducer and filename are read from the old entry before it
	 * is removed, and a missing index throws IndexOutOfBoundsException.
	 */
	public void change(int probe,Hashtable<Compound4,ArrayList<Ion>> results, Hashtable<Compound4,ArrayList<Ion>> analysed, Hashtable<Compound4,ArrayList<Ion>> notanalysed, Quantification q, String protocol, int pt, int tf, String method)
	{
		SingleResult single = new SingleResult();
		
		single.analysed = analysed;
		single.notanalysed = notanalysed;
		single.results = results;
		single.protocol = protocol;
		single.quantification = q;
		single.tf = tf;
		single.pt = pt;
		single.method = method;
		single.reducer = allresults.get(probe).reducer;
		single.filename = allresults.get(probe).filename;
		
		// Removing and inserting at the same index keeps every other probe's index unchanged.
		allresults.remove(probe);
		allresults.add(probe, single);
	}
	
	public Hashtable<Compound4,ArrayList<Ion>> getResults(int probe)
	{
		// Only the upper bound is checked; for example, with 3 results, probe 3 returns null while
		// probe -1 throws.
		if (probe < allresults.size())
		{
			return allresults.get(probe).results;
		}
		else
		{
			return null;
		}
	}
	
	public Hashtable<Compound4,ArrayList<Ion>> getAnalysed(int probe)
	{
		if (probe < allresults.size())
		{
			return allresults.get(probe).analysed;
		}
		else
		{
			return null;
		}
	}
	
	public Hashtable<Compound4,ArrayList<Ion>> getNotanalysed(int probe)
	{
		if (probe < allresults.size())
		{
			return allresults.get(probe).notanalysed;
		}
		else
		{
			return null;
		}
	}
	
	public String getProtocol(int probe)
	{
		if (probe < allresults.size())
		{
			return allresults.get(probe).protocol;
		}
		else
		{
			return null;
		}
	}
	
	public Quantification getQuantification(int probe)
	{
		if (probe < allresults.size())
		{
			return allresults.get(probe).quantification;
		}
		else
		{
			return null;
		}
		
	}
	
	public String getFilename(int probe)
	{
		if (probe < allresults.size())
		{
			return allresults.get(probe).filename;
		}
		else
		{
			return null;
		}
		
	}
	
	public int getPT(int probe)
	{
		if (probe < allresults.size())
		{
			return allresults.get(probe).pt;
		}
		else
		{
			return 0;
		}
		
	}
	
	public int getTF(int probe)
	{
		if (probe < allresults.size())
		{
			return allresults.get(probe).tf;
		}
		else
		{
			return 0;
		}
		
	}
	
	public String getMethod(int probe)
	{
		if (probe < allresults.size())
		{
			return allresults.get(probe).method;
		}
		else
		{
			return null;
		}
	}
	
	public short getReducer(int probe)
	{
		if (probe < allresults.size())
		{
			return allresults.get(probe).reducer;
		}
		else
		{
			return 100;
		}
	}
	
	/**
	 * This is a non-static inner class, so serializing it also writes the enclosing
	 * BAResultStructure. Compound4, Ion and Quantification must be serializable as well, or
	 * writing the object fails with NotSerializableException.
	 */
	private class SingleResult implements Serializable
	{
		private static final long serialVersionUID = 4680484916777868337L;
		String filename;
		Hashtable<Compound4,ArrayList<Ion>> results;
		Hashtable<Compound4,ArrayList<Ion>> analysed;
		Hashtable<Compound4,ArrayList<Ion>> notanalysed;
		String protocol;
		Quantification quantification;
		int pt;
		int tf;
		String method;
		short reducer;
		
		SingleResult()
		{
			
		}
	}
	
}
