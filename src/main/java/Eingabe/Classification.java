/*
 * Holds user_class, kegg_ids and cas_ids, which BAResultsTableModel reads for export columns.
 */
package Eingabe;

public class Classification {
	
	float user_class;
	String kegg_ids;
	String cas_ids;

}
