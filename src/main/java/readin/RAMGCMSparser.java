/*
 * Loads a comma-separated abundance export in two passes. The first pass reads the m/z header into
 * the column mapping and scans the rows to find the first and last scan numbers. The second pass
 * sizes data from those numbers and fills it row by row. Any parse or I/O failure sets data to
 * null.
 */
package readin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class RAMGCMSparser extends GCMSparser{

	RAMGCMSparser(File input) {
		super(input);
	}

	@Override
	public void intoRAM() {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(input));
		
			// Jump to interesting part
			for (int n = 0; n < 4; n++) {
				// These four lines are the header lines that check_chemstationraw tests.
				in.readLine();
			}
			String row = in.readLine();
			// The header's fields after the first become m/z keys for columns 0 upward. For
			// example, "Scan, 50, 51" maps 50 to 0 and 51 to 1.
			String[] splitrow = row.split(",\\s*");
			for (int n = 1; n < splitrow.length; n++) {
				mapping.put(Integer.parseInt(splitrow[n]), n - 1);
			}
			// Get first line from data set
			row = in.readLine();
			splitrow = row.split(",\\s*");
			firstscan = Integer.parseInt(splitrow[0]);
			lastscan = firstscan;
			
			while (row != null) {

				row = in.readLine();
	
				if (row == null || row.isEmpty()) {
					break;
				}
				splitrow = row.split(",\\s*");
				// The scan number of the last non-empty row becomes lastscan.
				lastscan = Integer.parseInt(splitrow[0]);
			}
			
			in.close();
		
			in = new BufferedReader(new FileReader(input));
	
			//Skip unintersting parts
			for (int n = 0; n < 5; n++) {
				// Five reads consume the header again, including the m/z line, and leave row
				// non-null for the loop.
				row = in.readLine();
			}
	
			// Scan s is stored at row s-firstscan, so there is one row for each scan from the first
			// to the last.
			data = new int[lastscan-firstscan+1][mapping.size()];
	
			int rowcount = 0;
	
			while (row != null) {
					row = in.readLine();
					
					if (row == null) {
						break;
					}
					splitrow = row.split(",\\s*");
					for (int n = 1; n < splitrow.length; n++) {
						// File field n goes to column n-1, matching the header mapping.
						data[rowcount][n - 1] = Integer.parseInt(splitrow[n]);
					}
					rowcount++;
			}
			
			in.close();
	
		}catch (NumberFormatException e) {
			e.printStackTrace();
			data = null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			data = null;
		} catch (IOException e) {
			e.printStackTrace();
			data = null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {}
		}
	}
	
	
}
