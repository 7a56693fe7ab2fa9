package readin;

import java.io.File;

import ucar.ma2.Array;
import ucar.ma2.ArrayDouble;
import ucar.ma2.ArrayFloat;
import ucar.ma2.ArrayInt;
import ucar.ma2.ArrayShort;
import ucar.ma2.Index;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

public class NETCDFparser extends GCMSparser{

	NETCDFparser(File input) {
		super(input);
	}

	/**
	 * Converts netcdf data to rows/columns,
	 * for faster read access
	 * 
	 * Explanation of netcdf data architecture:
	 * mass_values[n] stores NEXT detected m/z
	 * intensity_values[n] stores NEXT detected signal
	 * scan_index[i] stores the initial/first index of n for i
	 * scan_acquisition_time contains i times in sec
	 * 
	 * Example 1: if scan_index is {0,10,30}
	 * i=0 from n=0 to n=9
	 * i=1 from n=10 to n=29
	 * scans from n=scan_index[i] to scan_index[i+1]-1
	 */
	@Override
	public void intoRAM() {
		NetcdfFile ncfile=null;
		try {
			ncfile = NetcdfFile.open(input.getAbsolutePath());
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		//The netcdf files store the data as follows
		Variable scans = ncfile.findVariable("scan_index");
		Variable masses = ncfile.findVariable("mass_values");
		Variable intensities = ncfile.findVariable("intensity_values");
		
		short[] shortmass = null;
		ArrayDouble.D1 m;
		// Min and max rounded m/z set the column range; every integer between them gets a column,
		// even if never seen.
		short startion = Short.MAX_VALUE;
		int stopion = Short.MIN_VALUE;
		//The masses may be stored as double, float or short
		try{
			// Masses are tried as double, then float, then short; a failed cast moves on to the
			// next type.
			m = (ArrayDouble.D1)masses.read();	
			shortmass = new short[(int)m.getSize()];
			for(int n=0;n<m.getSize();n++){
				shortmass[n] = round(m.get(n));
				if(shortmass[n]<startion){startion = shortmass[n];}
				if(shortmass[n]>stopion){stopion = shortmass[n];}
			}
			m=null;
			System.gc();
		}catch(Exception e1){
			ArrayFloat.D1 mf;
			try{
				mf = (ArrayFloat.D1)masses.read();	
				shortmass = new short[(int)mf.getSize()];
				for(int n=0;n<mf.getSize();n++){
					shortmass[n] = round(mf.get(n));
					if(shortmass[n]<startion){startion = shortmass[n];}
					if(shortmass[n]>stopion){stopion = shortmass[n];}
				}
				mf=null;
				System.gc();
			}catch(Exception e2){
				ArrayShort.D1 ms;
				try{
					ms = (ArrayShort.D1)masses.read();	
					shortmass = new short[(int)ms.getSize()];
					for(int n=0;n<ms.getSize();n++){
						shortmass[n] = ms.get(n);
						if(shortmass[n]<startion){startion = shortmass[n];}
						if(shortmass[n]>stopion){stopion = shortmass[n];}
					}
					ms=null;
					System.gc();
				}catch(Exception e3){
					e3.printStackTrace();
				}
			}
		}
		int c = 0;
		for(int n=startion;n<=stopion;n++){
			mapping.put(n, c++);
		}
		
		try{
			ArrayInt.D1 scanArray = (ArrayInt.D1)scans.read();		
			// lastscan is the number of scans, and rows run 0..lastscan-1 while firstscan is 1, so
			// scan s sits in row s-1.
			lastscan = (int) scanArray.getSize();
			Array intensityArray = intensities.read();
			Index index = intensityArray.getIndex();
			data = new int[lastscan][mapping.size()];
			// The last scan has no following index, so it runs to the end of the mass values.
			for(int n=0;n<lastscan;n++){
				double[] dbls = new double[mapping.size()];
				for(int o=scanArray.get(n);o<(n+1<lastscan ? scanArray.get(n+1) : shortmass.length);o++){
					// Signals of masses that round to the same integer are summed into one column.
					dbls[mapping.get((int)shortmass[o])]+=intensityArray.getDouble(index.set(o));
				}
				for(int p=0;p<dbls.length;p++){
					data[n][p]=(int) Math.round(dbls[p]);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			data = null;
		}finally{
			try{
				ncfile.close();
			}catch(Exception e){}
		}
		System.gc();
	}
	
	private short round(double mz){
		// Scales by 0.9997 before rounding half up, so 100.2 gives 100 and 100.6 gives 101.
		double md = 9997.0 / 10000;
		return (short)(mz*md+0.5);
	}
		
	
	public static float[] getFSandSR(File input){
		float[] fssr = new float[2];
		NetcdfFile ncfile = null;
		try{
			ncfile = NetcdfFile.open(input.getAbsolutePath());
			Variable v = ncfile.findVariable("scan_acquisition_time");
			ArrayDouble.D1 m = (ArrayDouble.D1)v.read();
			int size = (int) m.getSize() - 1;
			fssr[0] = (float) m.get(0) / 60;
			// Start time is in minutes; rate is intervals per minute, e.g. 1201 scans from 60 s to
			// 3660 s give fs 1.0 and sr 1200/(61-1) = 20.
			fssr[1] = size / ( (float) m.get(size) / 60 - fssr[0] );
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(ncfile != null) ncfile.close();
			}catch(Exception e){}
		}
		return fssr;
	}

	
}
