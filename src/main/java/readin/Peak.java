/*
 * Splits one ion's scan-indexed signal into peaks and measures each one. getInstances may first
 * widen the ion's scan range with data fetched from the parser. It then turns consecutive signals
 * into slopes, finds local maxima and minima from sign changes, and picks one of three schemes
 * from the count and relative height of the maxima. Start and end scans come from slope thresholds
 * against pt, and areas are trapezoid sums minus a chord or polygon baseline. changeTypeIIItoII
 * reruns the second scheme on a copy of an ion and rebuilds its text log; the remaining methods
 * choose one peak, convert scans to minutes through Preferences.sr and Preferences.fs, and format
 * the results.
 */
package readin;

import Eingabe.Preferences;

import gishur.x.Intersection;
import gishur.x.XPolyline;
import gishur.x.XSegment;

import java.awt.Dimension;
import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.JPanel;

/**
 * One peak: start, stop and max are scan numbers taken from the ion's time keys, and area is its
 * measured area; the static methods do all detection.
 */
public class Peak implements Serializable{
	
	private static final long serialVersionUID = -194411180635395699L;
	
	/**
	 * Trapezoid sum over start..stop, less whatever baseline the chosen scheme subtracts.
	 */
	public double area;
	public int start;
	public int stop;
	public int max;
	/**
	 * Shared by every Peak; when set, toString adds a normalized-area line.
	 */
	public static boolean showNormalizedArea = false;
	
	/**
	 * pt is used both as a signal level and as a slope threshold; tf is the height factor that
	 * separates scheme II from scheme III.
	 */
	public static ArrayList<Peak> getInstances(File f, Ion ion, int pt, int tf) throws Exception{
		
		ArrayList<Double> gradients = new ArrayList<Double>();
		ArrayList<Integer> times = new ArrayList<Integer>();
		ArrayList<Peak> peaks = new ArrayList<Peak>();
		
		// Read before windowextension, which can call setRange, so the later window filter uses
		// the range as passed in rather than the extended one.
		int givenstart = ion.getStart();
		int givenend = ion.getStop();
		
		StringBuffer addtext = new StringBuffer("");
		
		windowextension(f, ion, pt, addtext);
		
		// gradients.get(k) is the slope from times.get(k) to times.get(k+1), so gradients holds
		// one entry fewer than times.
		Iterator<Integer> it = ion.timeIterator();
		int actualtime = 0;
		int nexttime = 0;
		if(it.hasNext()) {
			actualtime = it.next();
			times.add(actualtime);
		}
		while(it.hasNext()){
			if(it.hasNext()) {
				nexttime = it.next();
				times.add(nexttime);
				gradients.add(calcgradient(actualtime, ion.getSignalAt(actualtime), nexttime, ion.getSignalAt(nexttime)));
				actualtime = nexttime;
			}
		}
		
		
		ArrayList<Integer> maxs = calcmaximums(gradients, times);
		ArrayList<Integer> mins = calcminimums(gradients, times);
		
		
		if(maxs.size() >= 1 && mins.size() == 0){
			//TYP I
			addtext.append("TYP> I\n");
			
			int begin = ion.getStart();
			for(int n=0; n<maxs.size(); n++){
				Peak peak = new Peak();
				peak.start = simplecalcpeakstart(gradients, times, begin, ion.getStart(), pt);
				
				peak.stop = simplecalcpeakend(gradients, times, maxs.get(n), ion.getStart(), pt);
				// A start of Integer.MAX_VALUE, meaning no slope above pt was found, fails this
				// test, so the peak is dropped.
				if(peak.start < peak.stop){
					peak.max = maxs.get(n);
					peak.area = simplecalcintegral(ion, peak.start, peak.stop)-
										 correctiontriangle(ion, peak.start, peak.stop);
					begin = peak.stop;
					peaks.add(peak);
				}
			}
		} else {
			boolean test = false;
			
			int absmax = findMax(ion.getStart(), ion.getStop(), ion);
			for(int n=0; n<maxs.size(); n++){
				// With tf=2 and an absolute maximum of 100, another maximum of 60 gives 100<120
				// and selects Type III, while one of 40 gives 100<80, which is false, and keeps
				// Type II.
				if(ion.getSignalAt(absmax) < tf*(ion.getSignalAt(maxs.get(n))) && maxs.get(n) != absmax){
					test = false;
					break;
				} else {
					test = true;
				}
			}
			// test only becomes true inside the loop, so maxs is non-empty here and the use of
			// maxs.get(maxs.size()-1) below stays in range.
			if(test == true){
				//TYP II
				addtext.append("TYP> II\n");
				
				int begin = ion.getStart();
				double sumarea = 0;
				for(int n=0; n<maxs.size(); n++){
					if(maxs.get(n) != absmax){
						Peak peak = new Peak();
				
						peak.start = simplecalcpeakstart(gradients, times, begin, ion.getStart(), pt);
				
						if(peak.start < maxs.get(n)){
							peak.stop = simplecalcpeakend(gradients, times, maxs.get(n), ion.getStart(), pt);
						
							peak.max = findMax(peak.start, peak.stop, ion);
							
							ArrayList<Integer> minsinpeak = new ArrayList<Integer>();
							double sumcorrection = 0;
							// A baseline is subtracted only when both end signals are non-zero;
							// otherwise the raw integral is kept.
							if(ion.getSignalAt(peak.start) != 0 && ion.getSignalAt(peak.stop) != 0){
								for(int o=0; o<mins.size(); o++){
									if(mins.get(o) >= peak.start && mins.get(o) <= peak.stop)
										minsinpeak.add(mins.get(o));
								}
								if(minsinpeak.size() == 0)
									sumcorrection = correctionpolygon(ion, peak.start, peak.stop);
								else {
									int cbegin = peak.start;
									// Adding stop closes the last segment: for start 10, a minimum
									// at 14 and stop 20, the polygons cover 10..14 and 14..20.
									minsinpeak.add(peak.stop);
									for(int o=0; o<minsinpeak.size(); o++){
										sumcorrection += correctionpolygon(ion, cbegin, minsinpeak.get(o)); 
										cbegin = minsinpeak.get(o);
									}
								}
							}
							
							minsinpeak.clear();
							
							peak.area = simplecalcintegral(ion, peak.start, peak.stop)-sumcorrection;
							
							begin = peak.stop;
							// A sub-peak whose window reaches the absolute maximum is neither kept
							// nor subtracted from the main peak.
							if(peak.max != absmax) {
								sumarea += peak.area;
								peaks.add(peak);
							}
						}
					} else {
						// The next sub-peak search starts at the main apex.
						begin = maxs.get(n);
					}
				}
				
				// The main peak runs from the first rise after the range start to the end found
				// after the last maximum. Its area excludes the kept sub-peaks and the chord under
				// it.
				Peak peak = new Peak();

				peak.start = simplecalcpeakstart(gradients, times, ion.getStart(), ion.getStart(), pt);
				peak.stop = simplecalcpeakend(gradients, times, maxs.get(maxs.size()-1), ion.getStart(), pt);
				peak.max = absmax;
				peak.area = simplecalcintegral(ion, peak.start, peak.stop)-sumarea-
									correctiontriangle(ion, peak.start, peak.stop);
				// Skips the main peak when its bounds equal those of the first sub-peak, so the
				// same span is not listed twice.
				if(peaks.size() != 0) {
					if(peak.start != peaks.get(0).start || peak.stop != peaks.get(0).stop)
						peaks.add(peak);
				} else {
					peaks.add(peak);
				}
			} else {
				//TYP III
				addtext.append("TYP> III\n");
				
				// Type III: each maximum gets a raw integral with no baseline; with no maxima the
				// list stays empty.
				int begin = ion.getStart();
				for(int n=0; n<maxs.size(); n++){
						Peak peak = new Peak();
			
					peak.start = simplecalcpeakstart(gradients, times, begin, ion.getStart(), pt);
			
					if(peak.start < maxs.get(n)){
						peak.stop = simplecalcpeakend(gradients, times, maxs.get(n), ion.getStart(), pt);
					
						peak.max = findMax(peak.start, peak.stop, ion);
					
						peak.area = simplecalcintegral(ion, peak.start, peak.stop);
						begin = peak.stop;
						peaks.add(peak);
					}
				}
			}
			
			// Drops peaks whose apex lies outside the range read before any extension.
			correctreturnofpeaks(peaks, givenstart, givenend, maxs);
		}
		
		ion.settext(addtext.toString());
		return peaks;
	}
	
	/**
	 * Copies the ion's data into a new Ion and rebuilds its peaks with the Type II scheme, without
	 * any window extension.
	 */
	public static Ion changeTypeIIItoII(Ion ion, int pt){
		
			Ion newion = new Ion(ion.getName());
			newion.setHashtable(ion.getTimeandsignal());
			
			// Integer.MIN_VALUE marks an ion with no selected peak, so the apex match below picks
			// nothing.
			int savedPeakMax = ion.getPeak() != null ? ion.getPeak().max : Integer.MIN_VALUE;
			float oldrettime = ion.getRetentiontime();
			
			ArrayList<Double> gradients = new ArrayList<Double>();
			ArrayList<Integer> times = new ArrayList<Integer>();
			ArrayList<Peak> peaks = new ArrayList<Peak>();
			
			// Unlike getInstances, the filter window comes from getTWstart/getTWstop.
			int givenstart = ion.getTWstart();
			int givenend = ion.getTWstop();
			
			Iterator<Integer> it = ion.timeIterator();
			int actualtime = 0;
			int nexttime = 0;
			if(it.hasNext()) {
				actualtime = it.next();
				times.add(actualtime);
			}
			while(it.hasNext()){
				if(it.hasNext()) {
					nexttime = it.next();
					times.add(nexttime);
					gradients.add(calcgradient(actualtime, ion.getSignalAt(actualtime), nexttime, ion.getSignalAt(nexttime)));
					actualtime = nexttime;
				}
			}
			
			
			ArrayList<Integer> maxs = calcmaximums(gradients, times);
			ArrayList<Integer> mins = calcminimums(gradients, times);
			

			//TYP II
			
			int begin = ion.getStart();
			double sumarea = 0;
			
			int absmax = findMax(ion.getStart(), ion.getStop(), ion);
			for(int n=0; n<maxs.size(); n++){
				if(maxs.get(n) != absmax){
					Peak peak = new Peak();
			
					peak.start = simplecalcpeakstart(gradients, times, begin, ion.getStart(), pt);
			
					if(peak.start < maxs.get(n)){
						peak.stop = simplecalcpeakend(gradients, times, maxs.get(n), ion.getStart(), pt);
				
						peak.max = findMax(peak.start, peak.stop, ion);
						
						ArrayList<Integer> minsinpeak = new ArrayList<Integer>();
						double sumcorrection = 0;
						if(ion.getSignalAt(peak.start) != 0 && ion.getSignalAt(peak.stop) != 0){
							for(int o=0; o<mins.size(); o++){
								if(mins.get(o) >= peak.start && mins.get(o) <= peak.stop)
									minsinpeak.add(mins.get(o));
							}
							if(minsinpeak.size() == 0)
								sumcorrection = correctionpolygon(ion, peak.start, peak.stop);
							else {
								int cbegin = peak.start;
								minsinpeak.add(peak.stop);
								for(int o=0; o<minsinpeak.size(); o++){
									sumcorrection += correctionpolygon(ion, cbegin, minsinpeak.get(o)); 
									cbegin = minsinpeak.get(o);
								}
							}
						}
						
						minsinpeak.clear();
						
						peak.area = simplecalcintegral(ion, peak.start, peak.stop)-sumcorrection;
						
						begin = peak.stop;
						if(peak.max != absmax) {
							sumarea += peak.area;
							peaks.add(peak);
						}
					}
				} else {
					begin = maxs.get(n);
				}
			}
				
			// With no local maximum there is no main peak either.
			if(maxs.size() > 0){
				Peak peak = new Peak();

				peak.start = simplecalcpeakstart(gradients, times, ion.getStart(), ion.getStart(), pt);
				peak.stop = simplecalcpeakend(gradients, times, maxs.get(maxs.size()-1), ion.getStart(), pt);
				peak.max = absmax;
				peak.area = simplecalcintegral(ion, peak.start, peak.stop)-sumarea-
									correctiontriangle(ion, peak.start, peak.stop);
				if(peaks.size() != 0) {
					if(peak.start != peaks.get(0).start || peak.stop != peaks.get(0).stop)
						peaks.add(peak);
				} else {
					peaks.add(peak);
				}
			}
			
			correctreturnofpeaks(peaks, givenstart, givenend, maxs);
			newion.setPeaks(peaks);
			// Keeps the peak whose apex matches the old selection; otherwise the one with the
			// largest area is chosen.
			boolean set = false;
			for(Peak p : peaks){
				if(p.max == savedPeakMax){
					newion.setPeak(p);
					set = true;
					break;
				}
			}
			
			if(!set)
				newion.setPeak(reducetoone(peaks));
			
			
			StringBuffer newtext = new StringBuffer();
			// Copies every line up to the first one starting with "TYP>", so earlier range and
			// extension lines survive while the old scheme and peak text are replaced.
			String[] textrows = ion.getText().split("\\n");
			for(String s : textrows){
				if(s.startsWith("TYP>"))
					break;
				newtext.append(s+"\n");
			}
			newion.appendtext(newtext.toString());
			
			newion.appendtext("TYP> II (III)\n");
			
			newion.appendtext(printpeaks(newion.getPeaks()));
			
			// A proposal is written only when there is a choice, that is, a selected peak among
			// more than one.
			if(newion.getPeak() != null)
				if(peaks.size() > 1) {
					newion.appendtext("proposed to quantify:\n");
					
					if(oldrettime != 0)
						newion.appendtext("retentiontime: "+oldrettime+"\n");
					
					ArrayList<Peak> pseudpeaks = new ArrayList<Peak>();
					pseudpeaks.add(newion.getPeak());
					
					newion.appendtext(printpeaks(pseudpeaks));
				}
			return newion;
	}
	
	/**
	 * Filters peaks in place to those whose apex lies in [givenstart, givenend]; returns true when
	 * any peak was dropped.
	 */
	private static boolean correctreturnofpeaks(ArrayList<Peak> peaks, int givenstart, int givenend, ArrayList<Integer> maxs){
		
		boolean corrected = false;
		ArrayList<Peak> peaks2 = new ArrayList<Peak>();
		for(int n=0; n<peaks.size(); n++){
			if(peaks.get(n).max >= givenstart && peaks.get(n).max <= givenend)
				peaks2.add(peaks.get(n));
			else
				corrected = true;
		}
		
		// If filtering dropped everything, peaks that contain a local maximum within the window
		// are kept, each once.
		if(peaks.size() > 0 && peaks2.size() == 0){
			for(int max : maxs){
				if(max >= givenstart && max <= givenend){
					for(Peak p : peaks){
						// contains compares by identity, since Peak does not override equals.
						if(p.start <= max && p.stop >= max && !peaks2.contains(p))
							peaks2.add(p);
					}
				}
			}
		}
		
		
		peaks.clear();
		peaks.addAll(peaks2);
		
		return corrected;
	}
	
	/**
	 * Converts ret from minutes to a scan number, the inverse of toMins, and returns the peak
	 * whose apex is nearest. For example, with sr=10 and fs=2.0, ret=3.0 gives
	 * round(1.0/0.1)+1=11.
	 */
	public static Peak reducetoonebyRT(ArrayList<Peak> peaks, float ret){
		double scansperminute = Preferences.sr;
		double minutesperscan = (60.0/scansperminute)/60;
			
		long rettime = Math.round(((ret-Preferences.fs)/minutesperscan))+1;
		
		if(peaks.size() > 1){
			ArrayList<Long> diffs = new ArrayList<Long>();
			for(int n=0; n<peaks.size(); n++)
				diffs.add(Math.abs(peaks.get(n).max-rettime));
			
			int min = 0;
			// The comparison is strict, so on a tie the earlier peak wins.
			for(int n=1; n<diffs.size(); n++){
				if(diffs.get(n) < diffs.get(min))
					min = n;
			}
				
			return peaks.get(min);
		} else {
			// An empty list makes get(0) throw IndexOutOfBoundsException.
			return peaks.get(0);
		}
	}
	
	public static Peak reducetoone(ArrayList<Peak> peaks){
		if(peaks.size() > 1){
			// The first peak is the seed, so one of the list is returned even if no area is above 0.
			Peak maxlargepeak = peaks.get(0);
			// The strict comparison keeps the earlier peak when areas tie.
			for(Peak p : peaks)
				if(p.area > maxlargepeak.area)
					maxlargepeak = p;
			return maxlargepeak;
		} else if(peaks.size() == 1){
			return peaks.get(0);
		} else
			return null;
	}
	
	public static JPanel showgraphwithpeaks(Ion ion, ArrayList<Peak> peaks){
		// DrawChart.createPanel takes a list of ions, so the one ion is wrapped in a one-element
		// list.
		ArrayList<Ion> pseudions = new ArrayList<Ion>();
		pseudions.add(ion);
		JPanel chartpanel = DrawChart.createPanel(pseudions, peaks);
		chartpanel.setPreferredSize(new Dimension(400, 300));
		return chartpanel;
	}
	
	/**
	 * Peaks are numbered from 1 only when there is more than one; each entry is the peak's
	 * toString output.
	 */
	public static String printpeaks(ArrayList<Peak> peaks){
		String s = "";
		if(peaks.size() == 0)
			s = "No Peaks in range!\n";
		else if(peaks.size() == 1)
			s = "Peak:\n"+peaks.get(0);
		else {
			int n = 1;
			for(Peak p : peaks){
				s+="Peak"+n+":\n"+p;
				n++;
			}
		}
		return s;
	}
	
	/**
	 * Scan 1 maps to fs minutes, and each further scan adds 1/sr minutes; with sr=10 and fs=2.0,
	 * scan 11 gives 3.0.
	 */
	public double toMins(int scans){
		double scansperminute = Preferences.sr;
		double minutesperscan = (60.0/scansperminute)/60;
		return ((scans-1)*minutesperscan)+Preferences.fs;
	}
	
	/**
	 * Widens the ion's range when an end signal is above pt. It reloads data from 200 scans before
	 * the start to 500 scans after the stop, then walks each end outward until the signal settles,
	 * and replaces the ion's table and range.
	 */
	private static boolean windowextension(File f, Ion ion, int pt, StringBuffer addtext){
		//Window Extension
		GCMSparser gcms = GCMSparser.getParser(f);
		int lstart = ion.getStart();
		int rstop = ion.getStop();
		boolean corrected = false;
		
		addtext.append("   > "+lstart+" to "+rstop+"\n");
		
		if(!(ion.getSignalAt(lstart) > pt || ion.getSignalAt(rstop) > pt)){ //only implement when necessary
			addtext.append("EXT> none\n");
		} else {
			Hashtable<Integer, Integer> timeandsignals = new Hashtable<Integer, Integer>();
		
			// The branches are tested in order, so when both limits overflow, the start clamp is
			// the one applied.
			if(ion.getStart()-200 >= gcms.firstscan && ion.getStop()+500 <= gcms.lastscan)
				timeandsignals = gcms.getData(ion.getStart()-200, ion.getStop()+500, ion.getName());
			else if(ion.getStart()-200 < gcms.firstscan)
				timeandsignals = gcms.getData(GCMSparser.getParser().firstscan, ion.getStop()+500, ion.getName());
			else if(ion.getStop()+500 > gcms.lastscan)
				timeandsignals = gcms.getData(ion.getStart()-200, gcms.lastscan, ion.getName());
		
			//TODO only when fluctuation left and right
			if(!(timeandsignals.get(lstart+1) == 0 && timeandsignals.get(lstart+2) == 0)){
				// Walks left while the signal is positive and stops on one of three cases: two
				// readings at or below pt (one more step left), the edge of the fetched table (two
				// more steps), or four readings spanning at most pt (three more steps).
				while(timeandsignals.get(lstart) > 0){							//correcting the first value
					if(timeandsignals.get(lstart) <= pt && timeandsignals.get(lstart-1) <= pt){
						lstart--;
						break;
					} else if(timeandsignals.get(lstart-3) == null) {
						lstart -= 2;
						break;
					} else if(fluctuation(timeandsignals.get(lstart),timeandsignals.get(lstart-1), timeandsignals.get(lstart-2), timeandsignals.get(lstart-3), pt)){
						lstart -= 3;
						break;
					}
					lstart--;
				}
			}
			
			// Mirror of the left walk, moving rstop to the right.
			if(!(timeandsignals.get(rstop-1) == 0 && timeandsignals.get(rstop-2) == 0)){
				while(timeandsignals.get(rstop) > 0){							//correcting the last value
					if(timeandsignals.get(rstop) <= pt && timeandsignals.get(rstop+1) <= pt){
						rstop++;
						break;
					} else if(timeandsignals.get(rstop+3) == null) {
						rstop += 2;
						break;
					} else if(fluctuation(timeandsignals.get(rstop),timeandsignals.get(rstop+1), timeandsignals.get(rstop+2), timeandsignals.get(rstop+3), pt)){
						rstop += 3;
						break;
					}
					rstop++;
				}
			}
		
			// Only reached when an extension ran; the return value is true in exactly that case.
			ion.setHashtable(timeandsignals);
			ion.setRange(lstart, rstop);
			addtext.append("EXT> "+lstart+" to "+rstop+"\n");
			corrected = true;
		}
		
		return corrected;
	}
	
	/**
	 * True when four readings span at most pt; for example, 5,7,6,4 with pt=3 gives 7-4=3, which
	 * counts as flat.
	 */
	private static boolean fluctuation(int y1, int y2, int y3, int y4, int pt){
		int min = Math.min(y4, Math.min(y3, Math.min(y1, y2)));
		int max = Math.max(y4, Math.max(y3, Math.max(y1, y2)));
		if(max-min <= pt) 
			return true;
		else
			return false;
	}
	
	/**
	 * The quotient is taken in int arithmetic before widening to double; for consecutive scans the
	 * divisor is 1.
	 */
	private static double calcgradient(int x1, int y1, int x2, int y2){
		return (y2-y1)/(x2-x1);
	}

	/**
	 * Scans start..stop inclusive and returns the first scan holding the highest signal.
	 */
	public static int findMax(int start, int stop, Ion ion){
		int max = start;
		for(int n=start; n<=stop; n++){
			if(ion.getSignalAt(n) > ion.getSignalAt(max))
				max = n;
		}
		return max;
	}
	
	/**
	 * Records a maximum at a "+-" slope pair or a "+0-" triple. Slopes 2,-3 at times 10,11,12 give
	 * 11; slopes 2,0,-1 at times 10..13 give 12.
	 */
	private static ArrayList<Integer> calcmaximums(ArrayList<Double> gradients, ArrayList<Integer> times){
		ArrayList<Integer> maxs = new ArrayList<Integer>();
		
		for(int n=0; n<gradients.size()-1; n++){ //ueber alle gradienten
			if(	Math.abs(gradients.get(n)) == (gradients.get(n)) &&		//die urspruengliche Zahl war mal POSITIV und
				gradients.get(n) != 0 && 								//die ist weder null
				Math.abs(gradients.get(n+1)) != (gradients.get(n+1)) && //noch negativ
				gradients.get(n+1) != 0){								//und sie ist nocht null
				maxs.add(times.get(n+1)); 									//=> "+-" => Max drin
			}
			if (n<gradients.size()-2){										//nur wenn noetig => sonst gibt es sowieso keine weiteren moeglichen Maxs
				if(Math.abs(gradients.get(n)) == (gradients.get(n)) &&
					gradients.get(n) != 0 &&								//die urspruengliche Zahl war mal POSITIV und
					gradients.get(n+1) == 0 &&								//die zweite Zahl ist null und
					Math.abs(gradients.get(n+2)) != (gradients.get(n+2)) && //die dritte ist negativ
					gradients.get(n+2) != 0){								//und sie ist nicht null
					maxs.add(times.get(n+2));								//=> "+0-" => Max in der Mitte
				}
			}
		}
		
		return maxs;
	}
	
	/**
	 * Records a minimum only at a strict "-+" pair; there is no "-0+" case, unlike the maxima.
	 */
	private static ArrayList<Integer> calcminimums(ArrayList<Double> gradients, ArrayList<Integer> times){
		ArrayList<Integer> mins = new ArrayList<Integer>();
		
		for(int n=0; n<gradients.size()-1; n++){ //ueber alle gradienten
			if(	Math.abs(gradients.get(n)) != (gradients.get(n)) &&		//die urspruengliche Zahl war mal NEGATIV und
				gradients.get(n) != 0 && 								//die ist weder null
				Math.abs(gradients.get(n+1)) == (gradients.get(n+1)) && //noch positiv
				gradients.get(n+1) != 0)								//und sie ist nocht null
				mins.add(times.get(n+1)); 									//=> "-+" => Min drin
		}
		
		return mins;
	}
	
	/**
	 * Returns the time of the first slope above pt from begin onward, or Integer.MAX_VALUE when
	 * there is none.
	 */
	private static int simplecalcpeakstart(ArrayList<Double> gradients, ArrayList<Integer> times, int begin, int start, int pt){
		
		// The subtraction maps a scan number to a list index only when times run in steps of one
		// from start.
		begin -= start; //correctionvalue //from pure scannumbers to array.size correction;
		
		for(int n=begin; n<gradients.size(); n++)
			if(gradients.get(n) > pt) //only first parameter at the peak. fluctutation is taken into account by 
									  //the size of pt
				return times.get(n);
		return Integer.MAX_VALUE;
	}
	
	/**
	 * Walks forward from the apex index and returns the first point where the descent flattens to
	 * within pt, while skipping short rises it treats as noise. If nothing qualifies, it returns
	 * the last time.
	 */
	private static int simplecalcpeakend(ArrayList<Double> gradients, ArrayList<Integer> times, int begin, int start, int pt){
		
		begin -= start; //begin refers now to the begin in the arraylists where 0 is the first position
		
		for(int n=begin; n<gradients.size(); n++){
			
			// The condition n > begin is required because this check reads gradients.get(n-1).
			if(n < gradients.size()-2 && n > begin &&
					gradients.get(n-1) <= 0 && gradients.get(n) <= 0 && gradients.get(n+1) > 0 && gradients.get(n+2) > 0){
				//fluctuation
				//--> just one time
				return times.get(n+1);
			}
			
			if(n < gradients.size()-6 && n > begin &&					//first one minimum 
					gradients.get(n-1) < 0 && gradients.get(n) < 0 && 	//followed by fluctuation
					gradients.get(n+1) >= 0 && gradients.get(n+2) < 0 &&//but never again a second maximum
					gradients.get(n+3) >= pt && //is bigger than pt and
				gradients.get(n+5) > 0 && gradients.get(n+6) > 0){		//stopps the calc at the third minimum (= the fluctuation)
				return times.get(n+1);
			}
			
			if(n < gradients.size()-2 && gradients.get(n) <= 0 && gradients.get(n+1) > 0 && gradients.get(n+2) < 0)
				//do not stop loop if fluctuation detected
				continue;
			
			// Stops at a valley only when the descent before it is at least as steep as the rise
			// after it.
			if(n < gradients.size()-2 && gradients.get(n) <= 0 && gradients.get(n+1) > 0 && gradients.get(n+2) > 0)
				//begin of fluctutation at valley  
				//TODO end of fluctuation at valley
				if(gradients.get(n)*(-1) >= gradients.get(n+1)) //not smaller than max
					return times.get(n+1);
				else
					continue;
			// A nearly flat step followed within two slopes by a drop steeper than pt is still
			// part of the descent, so the walk continues.
			if((n < gradients.size()-2 && gradients.get(n) > -1*pt && gradients.get(n) <= 0 && gradients.get(n+1) < -1*pt) ||
					(n < gradients.size()-2 && gradients.get(n) > -1*pt && gradients.get(n) <= 0 && gradients.get(n+2) < -1*pt))
				//do not fail because #x < pt, #x+1 <= 0 and #x+2 < -1*pt
				continue;
			if(n < gradients.size()-1 && gradients.get(n) > -1*pt && gradients.get(n) <= 0 && gradients.get(n+1) < -1*pt)
				continue;
			// Reached only when no earlier rule matched: a slope in (-pt, 0] ends the peak at that
			// time.
			if (gradients.get(n) > -1*pt && gradients.get(n) <= 0)
				return times.get(n);
		}
		// times has one more entry than gradients, so this is the last recorded time.
		return times.get(gradients.size());
	}
	
	/**
	 * Each step adds the trapezoid (y_n+y_{n+1})/2, written as half the absolute difference plus
	 * the smaller value. For signals 2,4,6 this gives 3+5=8.
	 */
	public static double simplecalcintegral(Ion ion, int a, int b){
		double area = 0;
		for(int n=a; n<b; n++){
			area += Math.abs((ion.getSignalAt(n)-ion.getSignalAt(n+1))/2.0)+
					Math.min(ion.getSignalAt(n+1), ion.getSignalAt(n));
		}
		return area;
	}
	
	/**
	 * Area under the straight chord from a to b: with end signals 2 and 6 over 4 scans,
	 * 4*4/2+2*4=16.
	 */
	private static double correctiontriangle(Ion ion, int a, int b){
		return (double)Math.abs((ion.getSignalAt(a)-ion.getSignalAt(b)))*(b-a)/2+
				(double)Math.min(ion.getSignalAt(a),ion.getSignalAt(b))*(b-a);
	}
	
	/**
	 * Builds a baseline from chords that stay below the signal, choosing the longest such chord
	 * from start and recursing from its end; it falls back to a one-scan step. Each call moves
	 * start forward, so the recursion ends when start equals stop.
	 */
	private static double correctionpolygon(Ion ion, int a, int b){
		
		int start = Math.min(a, b);
		int stop = Math.max(a, b);
		
		if(start == stop){
			return 0;
		} else {
		
			XPolyline polyline = new XPolyline();
			
			for(int i=start; i<=stop; i++)
				polyline.add(i, ion.getSignalAt(i));
			
			// Tries chords from the farthest end down toward start+2, so the longest chord that
			// qualifies is chosen.
			for(int i=stop; i>start+1; i--){
				
				XSegment testline = new XSegment(start, ion.getSignalAt(start), i, ion.getSignalAt(i));
		
				Intersection is = polyline.intersection(testline);
				
				try {
					// The chord's own endpoints are taken out of the hit list, so only crossings
					// between them count.
					is.list().remove(polyline.point(0));
					is.list().remove(polyline.point(i-start));
					is.list().remove(polyline.point(i-start));

				} catch(Exception e) {}

				// A chord qualifies when it crosses nothing and the signal area above it is
				// positive.
				if(is.length() == 0){
					if((simplecalcintegral(ion, start, i)-correctiontriangle(ion, start, i))>0) {
						return correctiontriangle(ion, start, i)+correctionpolygon(ion, i, stop);
					}
				}
				}
			
			return correctiontriangle(ion, start, start+1)+correctionpolygon(ion, start+1, stop);
		}
	}
	
	@Override
	public String toString(){
		// English symbols fix '.' as the decimal separator whatever the default locale; the minute
		// values use toMins.
		DecimalFormat df = new DecimalFormat("0.000");
		df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
		
		String output = "Start:   "+start+" (" +df.format(toMins(start))+") "+"\n"+
				"Stop:    "+stop+" ("+df.format(toMins(stop)) +") "+"\n"+
				"Maximum: "+max+" ("+df.format(toMins(max)) +") "+"\n"+
				"Area:    "+area+"\n";
						
		if(showNormalizedArea)
			output += "Area nml.: "+Preferences.getNormalizedArea(area)+"\n";
		
		return output;
	}
	
}
