package readin;

import Eingabe.Preferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;

import ucar.nc2.NetcdfFile;

public abstract class GCMSparser {
	File input;
	int[][] data;
	int firstscan;
	int lastscan;
	Hashtable<Integer,Integer> mapping = new Hashtable<Integer,Integer>();//ion m/z, column index in data
	private static transient GCMSparser parser = null;
	private static transient File sinput;
	
	protected GCMSparser(File input){
		this.input=input;
		this.intoRAM();
	}
	
	/**
	 * Reads the input file into int data[][],
	 * one row per scan and one column per m/z ion trace.
	 * 
	 * mapping stores the
	 * ion m/z as key and the column x of data[][x] as value
	 * 
	 */
	public abstract void intoRAM();
	
	
	/** 
	 * Returns the ions in the given time range
	 * 
	 * @param sta
	 * @param sto
	 * @param ret
	 * @param ions
	 * @return
	 * @throws NullPointerException
	 */
	public ArrayList<Ion> getIons(double sta, double sto, float ret, ArrayList<Integer> ions) throws NullPointerException{
		// Times are in minutes and Preferences.sr is scans per minute, so one scan lasts 1/sr
		// minutes; with sr 20 and fs 5.0, a time of 6.0 maps to scan round(1.0*20)+1 = 21.
		double scansperminute = Preferences.sr;
		double minutesperscan = 60.0/scansperminute/60;
		int start = (int) Math.round((sta-Preferences.fs)/minutesperscan)+1;
		int stop = (int) Math.round((sto-Preferences.fs)/minutesperscan)+1;
		
		// A range outside the file is reported as a NullPointerException, which callers must
		// catch.
		if(start<firstscan || stop>lastscan){
			throw new NullPointerException("Scans not found");
		} //Data not in the range of the file
		
		ArrayList<Ion> newions = new ArrayList<Ion>();
		
		for(int n=0;n<ions.size();n++){
			Ion ion = new Ion(ions.get(n));
			
			try{
				// Unboxing a missing m/z from mapping throws NullPointerException, which sends the
				// ion to the zero-filled branch below.
				int column = mapping.get(ions.get(n));
						
				for(int o=start;o<=stop;o++){
					try{
						// Rows are indexed from firstscan, so scan o is stored at row o-firstscan.
						ion.setSignal(o,data[o-firstscan][column]);
					}catch(ArrayIndexOutOfBoundsException e){
						e.printStackTrace();
						// Past the end of data the loop stops and the ion keeps only the scans
						// read so far.
						stop=o-1;
						break;
					}
				}
					
			}catch(NullPointerException e){
				//Ion not contained in the data, fill with zeros
				for(int o=start;o<=stop;o++){
					ion.setSignal(o,0);
				}
			}
			newions.add(ion);	
		}
		
		return newions;
	}

	/**
	 * Tests if a range can be loaded by getIons
	 * @param sta
	 * @param sto
	 * @return
	 */
	public boolean rangetest(float sta, float sto){
		// Uses the same time-to-scan conversion as getIons, so a true result means getIons will
		// not reject the range.
		double scansperminute = Preferences.sr;
		double minutesperscan = 60.0/scansperminute/60;
		int start = (int) Math.round((sta-Preferences.fs)/minutesperscan)+1;
		int stop = (int) Math.round((sto-Preferences.fs)/minutesperscan)+1;
		if(start<firstscan || stop>lastscan){
			return false;
		}else{
			return true;
		}
	}
	
	public static int timetoscan(float time){
		double minutesperscan = 60.0/Preferences.sr/60;
		return (int) Math.round((time-Preferences.fs)/minutesperscan)+1;
	}
	
	public Ion getIon(double sta, double sto, float rett, int ion) throws NullPointerException{
		ArrayList<Integer> ions = new ArrayList<Integer>();
		ions.add(ion);
		ArrayList<Ion> found = getIons(sta, sto, rett, ions);
		return found.get(0);
	}
	
	public static GCMSparser getParser(File input){
		// Only one parser is kept; asking for a different file path drops the cached one and loads
		// the new file.
		if(parser==null || sinput.getAbsolutePath().compareTo(input.getAbsolutePath())!=0){
			parser=null;
			//Cache is switched. new data set loaded. Run Garbage Collector
			System.gc();
			
			if(check_netcdf(input)){
				parser = new NETCDFparser(input);
				//The default first scan value for netcdf files is 1
				parser.firstscan = 1;
				sinput = input;
			}else if(check_chemstationraw(input)){	
				parser = new RAMGCMSparser(input);
				sinput = input;
			}else{
				// Neither format matched; the previous parser has already been dropped, so
				// getParser() now returns null too.
				return null;
			}
			// A file that could not be read leaves no data and is refused like an unknown format.
			if(parser.data == null)
				parser = null;
		}
		return parser;
	}
	
	public static GCMSparser getParser(){
		return parser;
	}
	
	public static boolean check_netcdf(File input){
		try {	
			NetcdfFile ncfile = NetcdfFile.open(input.getAbsolutePath());		
			ncfile.close();
		}catch(Exception e){
			return false;
		}
		return true;
	}
	
	/**
	 * Recognises the text export by its four fixed header lines; a file with fewer lines fails
	 * through the exception path.
	 */
	public static boolean check_chemstationraw(File input){
		try(BufferedReader in = new BufferedReader(new FileReader(input))){
			String[] strgs = new String[4];
			for(int n=0;n<4;n++){
				strgs[n] = in.readLine();
			}
			if(!(strgs[0].startsWith("Abundances from")
					&& strgs[1].startsWith("Mass Range,")
					&& strgs[2].startsWith("Scan Range, ")
					&& strgs[3].startsWith("Scan number is in the first column"))){
				return false;
			}	
		}catch(Exception e){
			return false;
		}
		return true;
	}
	
	/**
	 * checks for the parsableness of the file through parser
	 * @return
	 */
	public static boolean isValidGCMSFile(File input){
		if(!GCMSparser.check_chemstationraw(input) &&
				!GCMSparser.check_netcdf(input)){
			return false;
		}else{
			return true;
		}
	}
	
	public Hashtable getData(int start, int stop, int ion){
	
		Hashtable<Integer,Integer> timeandsignal = new Hashtable<Integer,Integer>();
		// A missing m/z throws here through unboxing, before any scan is read.
		int column = mapping.get(ion);
		for(int o=start;o<=stop;o++){
			try{
				timeandsignal.put(o,data[o-firstscan][column]);
			}catch(ArrayIndexOutOfBoundsException e){
				e.printStackTrace();
				stop=o;
				break;
			}
		}
		return timeandsignal;
	}

}
