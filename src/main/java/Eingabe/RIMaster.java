package Eingabe;

import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * Provides all important information about loaded RI-Standards for <br>
 * AnalysePanel<br>.
 */
public interface RIMaster {

	/**
	 * 
	 * @return list containing all compounds in database
	 * 
	 */
	public ArrayList<String> getList();

	/**
	 * 
	 * @return alle Retentionindeces i für eine Interpolation
	 * 
	 */
	public ArrayList<Long> getRIs();

	/**
	 * 
	 * @return alle Retentionzeiten t*60*1000 für eine Interpolation
	 * 
	 */
	public ArrayList<Long> getRTs();

	/**
	 * @return base frame all panels are created on
	 */
	public JFrame getFrame();

}
