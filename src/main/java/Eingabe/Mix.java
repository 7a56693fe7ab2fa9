package Eingabe;

import java.util.ArrayList;

/**
 * A named mix of standards for the autocalibration: compounds with their concentrations in
 * nmol/µl.
 */
public class Mix {

	public String name;

	/**
	 * compounds and concs are parallel lists: index n in both describes one entry, and add and
	 * remove always change both.
	 */
	private ArrayList<String> compounds = new ArrayList<String>();

	private ArrayList<Float> concs = new ArrayList<Float>();

	public Mix(String name) {
		this.name = name;
	}

	/**
	 * Appends a compound with its concentration (nmol/µl).
	 */
	public void addMix(String compound, float conc) {
		compounds.add(compound);
		concs.add(conc);
	}

	/**
	 * Removes the entry in the given row.
	 */
	public void removeMix(int row) {
		compounds.remove(row);
		// row is an int, so remove(int index) is chosen over remove(Object). This keeps both lists
		// aligned.
		concs.remove(row);
	}

	/**
	 * Returns the number of entries.
	 */
	public int getSize() {
		return compounds.size();
	}

	/**
	 * Returns the compound of entry n.
	 */
	public String getName(int n) {
		return compounds.get(n);
	}

	/**
	 * Returns the concentration of entry n.
	 */
	public float getConc(int n) {
		return concs.get(n);
	}

	/**
	 * Returns a table model over this mix.
	 */
	public MixTableModel getTableModel() {
		return new MixTableModel(this);
	}

	/**
	 * The save format: a line ">name", then one line "compound,&lt;TAB&gt;conc" per entry.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(">" + name + "\n");
		for (int n = 0; n < getSize(); n++)
			sb.append(compounds.get(n) + ",\t" + concs.get(n) + "\n");
		return sb.toString();
	}
}
