/*
 * Provides a Swing panel for building named calibration mixes of compounds and concentrations,
 * saving and loading them as text, choosing a GC/MS data file, and running an automatic
 * calibration. The allmixes list and the mixes combo box hold the same mixes in the same order, so
 * one combo index selects both; createTable, add_action and autocalibration all rely on that.
 * Another class supplies the compound list through setCompoundList and the chosen compound through
 * update_values. A calibration run reads the selected mix and data file. For each compound in the
 * mix, it gets the quantifier ions from the file, detects peaks, reduces them to one and can
 * normalise them to an internal standard. It stores area-amount pairs in the compound and writes
 * messages to the protocol text area.
 */
package Eingabe;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileFilter;

import readin.GCMSparser;
import readin.Ion;
import readin.NETCDFparser;
import readin.Peak;

public class AutoCalibrationPanel extends JPanel {

	/**
	 * Holds the mixes in the same order as the items of the mixes combo box, so a combo index also
	 * indexes this list; every add or remove must touch both.
	 */
	private ArrayList<Mix> allmixes = new ArrayList<Mix>(); // every created Mix
	/**
	 * Holds the compound name string taken from getCompound in update_values, not the Compound4
	 * itself; add_action refuses to add while it is null.
	 */
	private String selected; // represents the compound which is selected
	/**
	 * Must be set through setCompoundList before calibrating; autocalibration checks it for null,
	 * while deletecalibs iterates it directly.
	 */
	private CompoundList<Compound4> allcompounds; // every compound with
													// information
	private boolean CalibrationLog = false; // Log Information to stdout 

	/**
	 * Editable, so a typed name that matches no item can be confirmed in mixes_action to create a
	 * new mix.
	 */
	private JComboBox mixes = new JComboBox(); // mix- selection box

	private JPanel filechoose = new JPanel(); // file - chooser for the GC/MS data file

	/**
	 * Set through choose_file; stays null until a valid file is picked, which autocalibration
	 * checks.
	 */
	private File datafile;
	private JLabel file = new JLabel(" ");
	private JButton filechooser = new JButton("GC/MS File");

	private JPanel mix_panel = new JPanel(); // mix management
	/**
	 * Concentration for the next add; it must pass MainPanel.floattfcheck and is then parsed as a
	 * float.
	 */
	private JTextField conz = new JTextField(5);
	private JButton add = new JButton("Add to mix!");
	private JButton delmix = new JButton("Delete mix");
	private JScrollPane scroller_table = new JScrollPane();
	/**
	 * Null until createTable builds it from the selected mix; each rebuild replaces it with a new
	 * table.
	 */
	private JTable mixtable;

	private JPanel peaksparam = new JPanel(); // parameters

	private JPanel saveandload = new JPanel(); // Save / Load Mixes
	private JButton mixsave = new JButton("Save mixes");
	private JButton mixload = new JButton("Load mixes");

	private JPanel calibparam = new JPanel(); // calibration and quantitation
	private JButton autocalib = new JButton("Start Autocalibration");
	private JRadioButton rb1 = new JRadioButton("Retention time");
	private JRadioButton rb2 = new JRadioButton("Retention index");
	private ButtonGroup group = new ButtonGroup();
	private JButton deletecalibs = new JButton("Delete calibrations");
	/**
	 * Injected volume in µl, multiplied by each mix concentration unless the equimolar box is
	 * ticked.
	 */
	private JTextField tf_in = new JTextField(5);
	private JTextArea ta_protocol = new JTextArea();
	private JScrollPane scroller_protocol = new JScrollPane();

	/**
	 * When ticked, the amount comes from cb_equimolar, and tf_in is neither checked nor read.
	 */
	private JCheckBox equimolar = new JCheckBox("Use equimolar mix");
	private JComboBox cb_equimolar = new JComboBox();
	
	/**
	 * Parsed with Integer.parseInt in autocalibration, so it must hold a whole number; it starts
	 * from Preferences.pt.
	 */
	public JTextField tf_pt = new JTextField(5); // peak threshold
	public JTextField tf_tf = new JTextField(5); // tailing factor

	/**
	 * updates the selected compound
	 * 
	 * @param selected
	 */
	public void update_values(Compound4 selected) {
		// Only the name is kept, and add_action stores this string as the mix entry.
		this.selected = selected.getCompound();
	}

	/**
	 * Stacks five sub-panels in column 0, rows 0 to 4. It places the mix table in column 3 beside
	 * them and the protocol across row 6, then wires each button to the private actions below.
	 */
	public AutoCalibrationPanel() {
		// OPTIC
		this.setLayout(new GridBagLayout());

		// FILE
		filechoose.setLayout(new GridBagLayout());
		filechoose.add(new JLabel("File: "), new GridBagConstraints(0, 0, 1, 1,
				0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(3, 3, 0, 0), 0, 0));
		filechoose.add(file, new GridBagConstraints(1, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,
						3, 0, 0), 0, 0));
		filechoose.add(filechooser, new GridBagConstraints(1, 1, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,
						3, 0, 0), 0, 0));
		filechooser.setIcon(new ImageIcon(this.getClass().getResource(
				"/res/sc_open.png")));
		filechooser.setToolTipText(Strings.filechoose);

		// MIXES
		mix_panel.setLayout(new GridBagLayout());
		mixes.setEditable(true);
		mix_panel.add(mixes, new GridBagConstraints(0, 0, 2, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,
						3, 0, 0), 0, 0));
		mixes.setToolTipText(Strings.MP_mixes);
		mix_panel.add(delmix, new GridBagConstraints(2, 0, 2, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,
						3, 0, 0), 0, 0));
		delmix.setIcon(new ImageIcon(this.getClass().getResource(
				"/res/sc_dbtabledelete.png")));
		delmix.setToolTipText(Strings.MP_deletemix);
		mix_panel.add(new JLabel("c (nmol/µl): "), new GridBagConstraints(0, 1,
				1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(3, 3, 0, 0), 0, 0));
		mix_panel.add(conz, new GridBagConstraints(1, 1, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,
						3, 0, 0), 0, 0));
		conz.setToolTipText(Strings.c);
		mix_panel.add(add, new GridBagConstraints(2, 1, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,
						3, 0, 0), 0, 0));
		add.setToolTipText(Strings.MP_tomix);
		add.setIcon(new ImageIcon(this.getClass().getResource(
				"/res/sc_addtable.png")));

		// Properties
		peaksparam.setLayout(new GridBagLayout());
		peaksparam.add(new JLabel("Parameters (Peak recognition):"),
				new GridBagConstraints(0, 0, 2, 1, 0, 0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(3, 3, 0, 0), 0, 0));
		peaksparam
				.add(new JLabel("Peak threshold:"),
						new GridBagConstraints(0, 1, 1, 1, 0, 0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(3, 3, 0, 0),
								0, 0));
		tf_pt.setText(Preferences.pt + "");
		tf_pt.setToolTipText(Strings.pt);
		peaksparam.add(tf_pt, new GridBagConstraints(1, 1, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,
						3, 0, 0), 0, 0));
		peaksparam
				.add(new JLabel("Tailing factor:"),
						new GridBagConstraints(0, 2, 1, 1, 0, 0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(3, 3, 0, 0),
								0, 0));
		tf_tf.setText(Preferences.tf + "");
		tf_tf.setToolTipText(Strings.tf);
		peaksparam.add(tf_tf, new GridBagConstraints(1, 2, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,
						3, 0, 0), 0, 0));

		// Save / Load Mixes
		saveandload.setLayout(new GridBagLayout());
		saveandload.add(mixsave, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,
						3, 0, 0), 0, 0));
		mixsave.setIcon(new ImageIcon(this.getClass().getResource(
				"/res/sc_saveas.png")));
		mixsave.setToolTipText(Strings.MP_savemixes);
		saveandload.add(mixload, new GridBagConstraints(1, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,
						3, 0, 0), 0, 0));
		mixload.setIcon(new ImageIcon(this.getClass().getResource(
				"/res/sc_open.png")));
		mixload.setToolTipText(Strings.MP_loadmixes);

		// Calibration
		calibparam.setLayout(new GridBagLayout());
		calibparam.add(new JLabel("Parameters (Quantification):"),
				new GridBagConstraints(0, 0, 2, 1, 0, 0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(3, 3, 0, 0), 0, 0));
		calibparam.add(new JLabel("Input (µl):"), new GridBagConstraints(0, 1,
				1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(3, 3, 0, 0), 0, 0));
		calibparam.add(tf_in, new GridBagConstraints(1, 1, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,
						3, 0, 0), 0, 0));
		tf_in.setToolTipText(Strings.in);
		calibparam.add(equimolar, new GridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,
						3, 0, 0), 0, 0));
		equimolar.setToolTipText(Strings.MP_equimolar);
		calibparam.add(cb_equimolar, new GridBagConstraints(1, 2, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,
						3, 0, 0), 0, 0));
		cb_equimolar.setToolTipText(Strings.MP_equimolarc);
		// Fills the choices and selects the first, so getEquimolarAmount finds a selected item
		// from the start.
		fillEquimolars();
		calibparam.add(autocalib, new GridBagConstraints(0, 3, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,
						3, 0, 0), 0, 0));
		autocalib.setIcon(new ImageIcon(this.getClass().getResource(
				"/res/im01.png")));
		autocalib.setToolTipText(Strings.MP_autocalib);
		calibparam.add(rb1, new GridBagConstraints(1, 3, 2, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,
						3, 0, 0), 0, 0));
		calibparam.add(rb2, new GridBagConstraints(1, 4, 2, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,
						3, 0, 0), 0, 0));
		group.add(rb1);
		group.add(rb2);
		rb1.setToolTipText(Strings.CP_calibtime);
		rb2.setToolTipText(Strings.CP_calibindex);
		// Only QUANTIFY_RI selects rb2; any other stored method falls back to retention time.
		if (Preferences.getQuantmethod() == Preferences.QUANTIFY_RI) {
			rb2.setSelected(true);
		} else {
			rb1.setSelected(true);
		}
		calibparam.add(deletecalibs, new GridBagConstraints(0, 4, 2, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,
						3, 0, 0), 0, 0));
		deletecalibs.setIcon(new ImageIcon(this.getClass().getResource(
				"/res/warning_small.png")));
		deletecalibs.setToolTipText(Strings.MP_delcalibs);

		
		this.add(mix_panel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,
						3, 0, 0), 0, 0));
		this.add(saveandload, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,
						3, 0, 0), 0, 0));
		this.add(filechoose, new GridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,
						3, 0, 0), 0, 0));
		filechooser.setIcon(new ImageIcon(this.getClass().getResource(
				"/res/sc_open.png")));
		filechooser.setToolTipText(Strings.filechoose);
		this.add(peaksparam, new GridBagConstraints(0, 3, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,
						3, 0, 0), 0, 0));
		this.add(calibparam, new GridBagConstraints(0, 4, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,
						3, 0, 0), 0, 0));

		// the table
		scroller_table.setViewportView(mixtable);
		scroller_table.setPreferredSize(new Dimension(300, 400));
		// Column 3 spanning five rows puts the table beside all left-hand panels; at this point
		// mixtable is still null, so the pane starts empty until createTable fills it.
		this.add(scroller_table, new GridBagConstraints(3, 0, 1, 5, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3,
						3, 0, 0), 0, 0));

		// the protocol
		scroller_protocol.setViewportView(ta_protocol);
		ta_protocol.setToolTipText(Strings.MP_protocol);
		scroller_protocol.setPreferredSize(new Dimension(500, 200));
		// Row 6 with width 4 stretches the protocol under both the panels and the table.
		this.add(scroller_protocol, new GridBagConstraints(0, 6, 4, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3,
						3, 0, 0), 0, 0));

		// action listeners
		filechooser.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// choose_file returns the current datafile when no valid file is approved, so this
				// assignment keeps the previous choice.
				datafile = choose_file();
			}

		});
		mixes.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent event) {
				// Item events fire for both deselection and selection; mixes_action acts only on
				// SELECTED.
				mixes_action(event);

			}

		});
		delmix.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The Mix leaves the combo box, then allmixes, so both lists keep the same order;
				// then the mix before it, or the first, is selected and its table shown, also when
				// the deleted mix was picked by typing its name.
				int i = mixes.getSelectedIndex();
				if (i != -1) {
					mixes.removeItemAt(i);
					allmixes.remove(i);
					if (mixes.getItemCount() > 0)
						mixes.setSelectedIndex(Math.max(i - 1, 0));
				}
			}

		});
		add.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				add_action();
			}

		});
		mixsave.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				saveToDisk();
			}

		});
		mixload.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				loadFromDisk();
			}

		});
		autocalib.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				autocalibration();
			}

		});
		deletecalibs.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				deletecalibs();
			}

		});
		rb1.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The radio buttons write straight into Preferences, so code reading
				// getQuantmethod sees the choice at once, while autocalibration reads rb2 itself.
				Preferences.setQuantmethod(Preferences.QUANTIFY_RT);
			}

		});
		rb2.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				Preferences.setQuantmethod(Preferences.QUANTIFY_RI);
			}

		});
	}
	
	public void setCompoundList(CompoundList<Compound4> allcompounds) {
		// Keeps the caller's list reference, so calibrations added later go into the same
		// Compound4 objects the caller holds.
		this.allcompounds = allcompounds;
	}
	
	private void fillEquimolars() {
		// Each label is a number, spaces, then a unit; getEquimolarAmount splits on spaces and
		// relies on that shape.
		cb_equimolar.addItem("10  nM");
		cb_equimolar.addItem("100 nM");
		cb_equimolar.addItem("1   µM");
		cb_equimolar.addItem("10  µM");
		cb_equimolar.addItem("50  µM");
		cb_equimolar.addItem("100 µM");
		cb_equimolar.addItem("250 µM");
		cb_equimolar.addItem("500 µM");
		cb_equimolar.addItem("750 µM");
		cb_equimolar.addItem("1   mM");
		cb_equimolar.addItem("10  mM");
		cb_equimolar.setSelectedIndex(0);
	}
	
	private float getEquimolarAmount() {
		// StringTokenizer skips runs of spaces, so "1   µM" yields the tokens "1" and "µM".
		StringTokenizer st = new StringTokenizer(cb_equimolar.getSelectedItem().toString(), " ");
		
		int factor = Integer.parseInt(st.nextToken());
		int multi = 1;
		String unit = st.nextToken();
		
		// Scales to nM: "250 µM" gives 250 × 1000 = 250000, and "10  mM" gives 10 × 1000000 =
		// 10000000; an unknown unit keeps the multiplier 1.
		if (unit.equals("nM")) multi = 1;
		else if (unit.equals("µM")) multi = 1000;
		else if (unit.equals("mM")) multi = 1000000;
		
		// The int product is widened to float; the largest listed value, 10000000, is below 2^24
		// and fits exactly.
		return factor * multi;
	}
	
	
	/**
	 * deletes all calibrations immediately
	 */
	private void deletecalibs() {
		// Only a YES answer continues; then each compound in allcompounds loses its calibration,
		// with no undo.
		int answer = JOptionPane.showConfirmDialog(this,
				"Remove all Calibrations irrevocable?", "Question",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (answer == JOptionPane.YES_OPTION) {
			// yes
			for (Compound4 c : allcompounds) {
				c.removeCalibration();
			}
		} else {
			// no
			return;
		}
	}

	/**
	 * Adds a compound to the mix, if correct values will be submitted
	 */
	private void add_action() {
		// Needs a compound chosen elsewhere, at least one mix, a mix selected in the combo and a
		// valid number in conz; one error dialog covers every failing case.
		if (this.selected != null && allmixes.size() > 0
				&& mixes.getSelectedIndex() != -1 && MainPanel.floattfcheck(conz)) {
			Mix actmix = allmixes.get(mixes.getSelectedIndex());
			// The selected mix is found through the shared combo and list index, and the compound
			// name goes in with the parsed concentration.
			actmix.addMix(selected, Float.parseFloat(conz.getText()));
			conz.setText("");
			// Rebuilds the table so the new row shows.
			createTable();
		} else {
			JOptionPane
					.showMessageDialog(
							null,
							"Select Compound, choose mix and type in concentration!",
							"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The autocalibration method
	 */
	private void autocalibration() {
		// Clears the protocol so each run shows only its own messages.
		ta_protocol.setText("");
		// Requires a mix, a data file, a compound list, and either the equimolar box or a valid
		// input volume.
		if (allmixes.size() == 0 || mixes.getSelectedIndex() == -1 || datafile == null ||  allcompounds == null || !(equimolar.isSelected() || MainPanel.floattfcheck(tf_in)) ) {
			JOptionPane.showMessageDialog(null,
					"Please check, that you are using a mix. Also check input (µl) or use equimolar mix setting!", "Error",
					JOptionPane.ERROR_MESSAGE);
		} else {

			Mix actmix = allmixes.get(mixes.getSelectedIndex()); // actual mix
			// peak dimensioning parameters
			int pt = Integer.parseInt(tf_pt.getText());
			// pt and tf are read once per run and passed unchanged to every peak search, including
			// the internal standard search.
			int tf = Integer.parseInt(tf_tf.getText());

			// write internal standard area if necessary
			if (Preferences.isInternalStandardSelected()) {
				// The internal standard area is set before any compound so that the loop below can
				// normalise peak areas against it; a NullPointerException from that search aborts
				// the whole run.
				try {
					if (rb2.isSelected()) {
						// calibration method "retention index"
						Preferences.setInternalStandardArea(this.allcompounds, true, datafile, pt, tf);
					} else {
						// calibration method "retention time"
						Preferences.setInternalStandardArea(this.allcompounds, false, datafile, pt, tf);
					}
				} catch (NullPointerException e) {
					JOptionPane.showMessageDialog(null, "Internal Standard not recognized (no peak?)!", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			} else {
				// no internal standard area
				Preferences.intstd_area = -1;
			}
			
			// Every compound is compared by name with every entry of the active mix; compounds not
			// in the mix only get their window computed.
			for (Compound4 c : this.allcompounds) {

				// The time comes from the compound or, with rb2, from its retention index divided
				// by 1000 and converted through AnalysePanel; a stored time of 600000 gives 10.0.
				float rettime = c.getRettime() / 60000.0f;
				if (rb2.isSelected()) {
					rettime = AnalysePanel.rettimeoutofretindex(c.getRetindex() / 1000.0f);
				}
				// With rettime 10.0, windowl 30000 and windowr 60000, start is 10.0 − 0.5 = 9.5
				// and stop is 10.0 + 1.0 = 11.0.
				float start = rettime - c.getWindowl() / 60000.0f;
				float stop = rettime + c.getWindowr() / 60000.0f;

				if (CalibrationLog)
					System.out.println("\n" + c.getCompound());

				for (int n = 0; n < actmix.getSize(); n++) {
					// look whether compound is _in_ mix and do calibration
					if (actmix.getName(n).compareTo(c.toString()) == 0) {
						// is in mix
						this.ta_protocol.append(c.toString() + "\n");

						// A parser is chosen from the file's format for each matching mix entry.
						GCMSparser rgcms = GCMSparser.getParser(datafile);
						if (rgcms == null) {
							JOptionPane.showMessageDialog(null,
									"File Format not supported!", "Error",
									JOptionPane.ERROR_MESSAGE);
						}
						// Only the compound's quantifier ions are requested from the file.
						ArrayList<Integer> quants = c.getQuantifiers();
						
						// retrieve all ions belonging to this compound from GC/MS file
						ArrayList<Ion> ionarray = null;

						// A NullPointerException from the scan lookup is written to the protocol
						// and leaves ionarray null, which skips the ion loop for this entry.
						try {
							ionarray = rgcms.getIons(start, stop, rettime,
									quants);
						} catch (NullPointerException e) {
							this.ta_protocol
									.append("Required scans for Analysis cannot be found. Check for Retentiontime/ - window!\n");
						}

						if (ionarray != null) {

							// the action (iterates over all selected ions)
							// show normalized areas in calibration
							if(Preferences.isInternalStandardSelected()) {
								// Static flag on Peak, raised only around this ion loop and
								// lowered again after it.
								Peak.showNormalizedArea = true;
							}
							for (Ion ion : ionarray) {
								// A peak recognition failure goes to the protocol and the stack
								// trace, and the ion still passes through the text and reduction
								// steps below.
								try {
									// peakrecognition
									ion.setPeaks(Peak.getInstances(this.datafile,
											ion, pt, tf));
								} catch (Exception e) {
									if (e.getMessage() == "UnknownTypeOfPeak") {
										ta_protocol
												.append("Ion" + ion
														+ ": unknown type of peak\n");
									} else {
										ta_protocol
												.append("Ion" + ion
														+ ": peak recongnition failure\n");
									}
									e.printStackTrace();
								}
								// The ion text is rebuilt as compound name, then window and ion,
								// then the earlier text, then the printed peaks.
								String temppeaktext = ion.getText();
								ion.cleartext();
								ion.appendtext(c.getCompound() + ":\n");
								ion.appendtext(MainPanel.formattime(start)
										+ " to " + MainPanel.formattime(stop) + " (Ion "
										+ ion + ")\n");
								ion.appendtext(temppeaktext);
								ion.appendtext(Peak.printpeaks(ion.getPeaks()));

								/*
								 * reduce the number of peaks to 1
								 * this is done automatically, but needs verification by user in the GUI
								 */
								if (ion.getPeaks().size() > 1) {
									// With several peaks, the reducer from Preferences picks one,
									// either by retention time or by area, and writes it into the
									// ion text as a proposal; a reducer value matching neither
									// constant sets no peak here.
									if (Preferences.reducer == Preferences.REDUCE_BY_RT) {
										// use alternative reducer (retention
										// time)
										ion.setPeak(Peak.reducetoonebyRT(ion
												.getPeaks(), rettime));
									} else if (Preferences.reducer == Preferences.REDUCE_BY_AREA) {
										// use common reducer (Peak-Integration)
										ion.setPeak(Peak.reducetoone(ion
												.getPeaks()));
									}
									ion.appendtext("proposal to quantify:\n");
									ion.appendtext("retentiontime: " + rettime
											+ "\n");
									ArrayList<Peak> pseudpeaks = new ArrayList<Peak>();
									pseudpeaks.add(ion.getPeak());
									ion.appendtext(Peak.printpeaks(pseudpeaks));
								} else if (ion.getPeaks().size() == 1) {
									// A single peak is taken as it is; with no peaks, none is set.
									ion.setPeak(ion.getPeaks().get(0));
								}

								/*
								 * norm peaks to internal standard area if necessary
								 */
								if(Preferences.isInternalStandardSelected()) {
									// Every peak of the ion, not only the chosen one, has its area
									// replaced by the normalised value.
									for(Peak p : ion.getPeaks()) {
										p.area = Preferences.getNormalizedArea(p.area);
									}
								}
								
								/* 
								 * determine amount injected for calibration 
								 */
								float amount = 0;
								// Equimolar mode uses the fixed scaled value; otherwise the amount
								// is volume times the entry's concentration, e.g. 2 µl × 0.5
								// nmol/µl = 1.0.
								if (equimolar.isSelected()) {
									amount = getEquimolarAmount();
								} else {
									amount = (Float.parseFloat(tf_in.getText())
										* actmix.getConc(n));
								}
								// Only a non-zero area becomes a calibration point of the
								// compound; a zero area is reported instead.
								if (ion.getPeak().area != 0) {
									// store Calibrations in Compound
									c.addCalibration(ion, amount);
									if (CalibrationLog) {
										System.out.print(ion + ": " + amount
												+ "," + ion.getPeak().area
												+ "\t");
									}
								} else {
									ta_protocol.append("Ion" + ion
											+ ": Nullarea (no calibration)\n");
								}
							}
							// Lowered once this entry's ions are done, so later peak output runs
							// without it.
							Peak.showNormalizedArea = false;
						}
					}
				}
			}
		}
		// Moves the protocol view back to its first line after all appends.
		this.ta_protocol.setCaretPosition(0);
	}

	/**
	 * saves all mixes to disk in a specific format
	 */
	private void saveToDisk() {
		// Opens in the location of the last mix file used.
		JFileChooser fc = new JFileChooser(Preferences.lastMixFileUsed);
		fc.setFileFilter(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				if (pathname.getName().toLowerCase().endsWith(".mix")
						|| pathname.getName().toLowerCase().endsWith(".txt")
						|| pathname.isDirectory()) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			public String getDescription() {
				return "MixFiles(.mix, .txt)";
			}
		});
		int choice = fc.showDialog(this, "Save");
		File f = null;
		if (choice == JFileChooser.APPROVE_OPTION) {
			f = fc.getSelectedFile();
			// A name ending in neither .mix nor .txt gets .mix appended, so "standards" is saved
			// as "standards.mix".
			if (!f.getName().toLowerCase().endsWith(".mix")
					&& !f.getName().toLowerCase().endsWith(".txt")) {
				// no .mix / .txt ending => add .mix
				f = new File(f.getAbsolutePath() + ".mix");
			}
			Preferences.lastMixFileUsed = f.getAbsolutePath();
		}
		if (f == null) {
			// dialog cancelled
			return;
		}
		try {
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(
					f)));
			for (int n = 0; n < allmixes.size(); n++) {
				// Each mix is written through its string form with nothing added between mixes;
				// loadFromDisk reads lines starting with > as mix names and lines of
				// "name,<tab>value" as entries.
				pw.print(allmixes.get(n));
			}
			pw.close();
		} catch (IOException e1) {
			JOptionPane.showMessageDialog(null, "Error while saving!",
					"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * loads all mixes from disk in a specific format
	 */
	private void loadFromDisk() {
		JFileChooser fc = new JFileChooser(Preferences.lastMixFileUsed);
		fc.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.getName().toLowerCase().endsWith(".mix")
						|| pathname.getName().toLowerCase().endsWith(".txt")
						|| pathname.isDirectory()) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			public String getDescription() {
				return "MixFiles(.mix, .txt)";
			}
		});
		int choice = fc.showDialog(this, "Load");
		File f = null;
		// Cancelling does not abort: the last used mix file is loaded instead.
		if (choice == JFileChooser.APPROVE_OPTION) {
			f = fc.getSelectedFile();
			Preferences.lastMixFileUsed = f.getAbsolutePath();
		} else {
			// loads the last accessed file
			f = new File(Preferences.lastMixFileUsed);
		}
		try {
			// Both lists are emptied before the file is opened, so a failed load leaves no mixes.
			mixes.removeAllItems();
			allmixes.clear();
			BufferedReader in = new BufferedReader(new FileReader(f));
			try {
				String zeile;
				zeile = in.readLine();
				// Entries read before the first > header go into this placeholder, which is never
				// added to either list.
				Mix mixd = new Mix("wrong");
				while (zeile != null) {
					// A > line starts a new mix, named by the rest of the line, and appends it to
					// both lists in the same order.
					if (zeile.startsWith(">")) {
						// new mix
						mixd = new Mix(zeile.substring(1));
						allmixes.add(mixd);
						mixes.addItem(mixd.name);
					} else if (zeile.startsWith("\n") || zeile.startsWith("/")
							|| zeile.startsWith(" ")) {
						// ignore these lines
					} else {
						// normal compound => read into actual mix
						String[] splitzeile = zeile.split(",\\t");
						// jump over broken lines
						if (splitzeile.length == 2) {
							// Only lines splitting into exactly two parts on a comma plus tab are
							// kept; "Alanine,\t0.5" adds 0.5, and a value that is not a float
							// throws and ends the load with the error dialog.
							mixd.addMix(splitzeile[0],
									Float.parseFloat(splitzeile[1]));
						}
					}
					zeile = in.readLine();
				}
			} finally {
				// Closes the reader even when parsing throws.
				in.close();
			}
			repaint();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Error while loading!",
					"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * creates the table of the actual mix
	 */
	private void createTable() {
		try {
			// Runs first: with no selection, get(-1) throws and the empty catch leaves the old
			// table in place.
			Mix actmix = allmixes.get(mixes.getSelectedIndex()); // (actual mix)
			// the table
			if (scroller_table != null)
				remove(scroller_table);
			// A new table is built on the mix's own model each time, so changes to the mix appear
			// after the next rebuild.
			mixtable = new JTable(actmix.getTableModel());
			mixtable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			mixtable.getColumnModel().getColumn(0).setPreferredWidth(200);
			mixtable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			mixtable.getTableHeader().setReorderingAllowed(false);
			mixtable.addKeyListener(new KeyAdapter() {

				@Override
				public void keyPressed(KeyEvent event) {
					// Delete removes the selected row from its mix; deleteFromTable then rebuilds
					// the table.
					if (event.getKeyCode() == KeyEvent.VK_DELETE) {
						deleteFromTable(event);
						repaint();
					}
				}

			});
			// the table
			scroller_table.setViewportView(mixtable);
			mixtable.setToolTipText(Strings.MP_table);
			scroller_table.setPreferredSize(new Dimension(300, 400));
			// Re-added at the constructor's cell, but with fill NONE, so after a rebuild the pane
			// keeps its preferred 300 by 400 size.
			this.add(scroller_table, new GridBagConstraints(3, 0, 1, 5, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(3, 3, 0, 0), 0, 0));
			repaint();
			// validate lays out the re-added scroll pane.
			validate();
		} catch (Exception e) {
		}
	}

	/**
	 * deletes compound from mix on delete pressed
	 * 
	 * @param e
	 */
	private void deleteFromTable(KeyEvent e) {
		// The source is the table that received the key; its model is cast to MixTableModel, and
		// the selected row index is removed from that model's mix.
		JTable table = (JTable) e.getSource();
		MixTableModel model = (MixTableModel) table.getModel();
		model.getMix().removeMix(table.getSelectedRow());
		createTable();
	}

	/**
	 * creates new mix / mix combox action
	 * 
	 * @param event
	 */
	private void mixes_action(ItemEvent event) {
		// A selected index of -1 means the text was typed and matches no item; blank text is
		// ignored.
		if (event.getStateChange() == ItemEvent.SELECTED) {
			if (mixes.getSelectedIndex() == -1
					&& !mixes.getSelectedItem().toString().equals("")) {
				int answer = JOptionPane.showConfirmDialog(this, "Add Mix "
						+ mixes.getSelectedItem() + " ?", "Question",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (answer == JOptionPane.YES_OPTION) {
					// yes
					mixes.addItem(mixes.getSelectedItem());
					allmixes.add(new Mix(mixes.getSelectedItem().toString()));
					createTable();
				}
			} else {
				// Picking an existing mix just shows its table.
				createTable();
			}
		}
	}

	/**
	 * GC/MS file choose action
	 * 
	 * @return the chosen file, or the previous data file if none was chosen
	 */
	private File choose_file() {
		JFileChooser fc = new JFileChooser(Preferences.lastGCMSFileUsed);
		fc.setFileFilter(new GCMSFileFilter());
		int choice = fc.showDialog(this, "Load");
		File f = null;
		// A file is taken only when the dialog is approved and GCMSparser accepts it; its name
		// fills the label, and its path becomes the chooser's next start.
		if (choice == JFileChooser.APPROVE_OPTION
				&& GCMSparser.isValidGCMSFile(fc.getSelectedFile())) {
			f = fc.getSelectedFile();
			this.file.setText(f.getName());
			this.file.setToolTipText(f.getAbsolutePath());
			// remember all file operations
			Preferences.lastGCMSFileUsed = f.getAbsolutePath();
			// load file start / rate
			if (GCMSparser.check_netcdf(f)) {
				// For netCDF files, the first scan and scan rate are read from the file and copied
				// into Preferences.fs and Preferences.sr only after the user agrees.
				float[] vals = NETCDFparser.getFSandSR(f);
				int answer = JOptionPane.showConfirmDialog(null,
						"<html>Following data for first scan / scan rate has been found in netCDF!<br>"
								+ "first scan: " + vals[0] + "<br>"
								+ "scan rate: " + vals[1] + "<br>"
								+ "Submit data to preferences?",
						"Submit data to preferences?",
						JOptionPane.YES_NO_OPTION);
				if (answer == JOptionPane.YES_OPTION) {
					Preferences.fs = vals[0];
					Preferences.sr = vals[1];
				}
			}
			return f;
		} else if (choice == JFileChooser.CANCEL_OPTION
				|| GCMSparser.isValidGCMSFile(fc.getSelectedFile())) {
			// do nothing
		} else {
			// Reached when the dialog was not cancelled and the selected file is not valid, such
			// as an approved invalid file.
			JOptionPane.showMessageDialog(null, "Invalid GC/MS file!", "Error",
					JOptionPane.ERROR_MESSAGE);
		}
		// Returning the current datafile leaves the caller's assignment unchanged.
		return datafile;
	}

	/**
	 * Sets calibrationmethod according to Preferences
	 * 
	 * @param method
	 *            0: retention time, 1: retention index
	 */
	public void setQuantificationMethod(short method) {
		// Selects the radio button from the stored method, with the same rule as the constructor.
		if (Preferences.getQuantmethod() == Preferences.QUANTIFY_RI) {
			rb2.setSelected(true);
		} else {
			rb1.setSelected(true);
		}
	}
}
