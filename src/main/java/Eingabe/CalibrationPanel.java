/*
 * Swing panel for calibrating one compound from a GC/MS data file. The user picks a file, then the
 * analyse button cuts out the compound's retention window for each ion in the ion combo box,
 * detects peaks and stores the ions in ionarray. The user then enters a concentration and an input
 * volume, whose product n is attached to a copy of the chosen ion and stored as a calibration on
 * the selected compound. Stored calibrations appear as one table per ion, or as a regression chart
 * instead. The panel shares several static Preferences fields with the rest of the program.
 * update_values must supply a compound before the analyse, calibrate or regression-method controls
 * can act on it.
 */
package Eingabe;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import readin.DrawChart;
import readin.GCMSparser;
import readin.Ion;
import readin.NETCDFparser;
import readin.Peak;
import regression.NotEnoughValues;

/**
 * Column 0 of the GridBagLayout holds the input groups and the peak text, and column 2 holds the
 * chart and the calibration tables. Chart, table and regression chart are removed and added again
 * as new components rather than updated in place.
 */
public class CalibrationPanel extends JPanel {

	// Variables*********************************************************************	
	private ArrayList<Ion> ionarray = new ArrayList<Ion>();
	/**
	 * Passed to Preferences.setInternalStandardArea when an internal standard is enabled during
	 * analysis.
	 */
	private CompoundList<Compound4> allcompounds;
	
	// GUI-Variables
	private JLabel file = new JLabel("");
	private JButton filechooser = new JButton("GC/MS File");
	private JPanel ionsandfile = new JPanel();
	private JPanel peaksparam = new JPanel();
	private JPanel calibparam = new JPanel();
	/**
	 * Last accepted GC/MS file. choose_file returns the previous value when the dialog is
	 * cancelled or the file is rejected, so a failed choice keeps the old file.
	 */
	private File datafile = null;
	/**
	 * Compound being calibrated. It stays null until update_values runs, and the regression-method
	 * listener and createTablePanel read it.
	 */
	private Compound4 selected = null;
	/**
	 * Concentration c, input volume and amount n. n is recomputed as c × input on each key release
	 * in either of the first two fields, and it cannot be edited directly.
	 */
	private JTextField tf_c = new JTextField(5);
	private JTextField tf_in = new JTextField(5);
	private JTextField tf_n = new JTextField(5);
	private JPanel chart;
	private JTextArea ta_peaks = new JTextArea(15,30);
	private JScrollPane scroller_peaks = new JScrollPane();
	private JScrollPane scroller_table = new JScrollPane();
	private JButton analysetab = new JButton("Analyse tab");
	private JRadioButton rb1 = new JRadioButton("Retention time");
	private JRadioButton rb2 = new JRadioButton("Retention index");
	private ButtonGroup group = new ButtonGroup();
	private JButton calibrate = new JButton("Calibrate");
	private JCheckBox allions = new JCheckBox("all ions");
	private JButton correction = new JButton("Correction");
	/**
	 * The item order linear, polynomial, power, exponential is the index stored by setRegMethod
	 * and restored by setSelectedIndex.
	 */
	private JComboBox regmethods = new JComboBox();
	private JButton regression = new JButton("Regression");
	/**
	 * Ion chosen through the switch option of the correction dialog. While it is set, the
	 * calibrate button uses it instead of the combo selection. update_values and updatevalueswith
	 * reset it to null.
	 */
	private Ion tempswitchion = null;
	
	public JComboBox comboions = new JComboBox();
	public JPanel regchart;
	/**
	 * Peak threshold and tailing factor, preset from Preferences. analyseallions parses both as
	 * int, and correction parses the threshold.
	 */
	public JTextField tf_pt = new JTextField(5);
	public JTextField tf_tf = new JTextField(5);
	//*********************************************************************************
	
	public void update_values(Compound4 selected) {
		// Rebuilds the ion list for the new compound. Quant ions come first, then confirm ions
		// merged in ascending position, then exclusive ions appended.
		this.selected = selected;
		comboions.removeAllItems();
		for (int ion: selected.getQuant()) {
			comboions.addItem(ion);
		}
		// Worked case: quant [73,147], confirm [100,200,73]. 100 is inserted before 147, giving
		// [73,100,147]. 200 is larger than the last quant ion, so it is appended. 73 equals the
		// first item and is skipped. If the quant list is empty, the combo is empty, the inner
		// loop never runs, and no confirm ion is added.
		for (int ion: selected.getConfirm()) {
			for (int n=0; n<comboions.getItemCount(); n++) {
				if (ion < Integer.parseInt(comboions.getItemAt(n).toString())) {
					comboions.insertItemAt(ion, n);
					break;
				} else {
					if (ion == Integer.parseInt(comboions.getItemAt(n).toString())) {
						break;
					} else {
						if (ion > selected.getQuant().get(selected.getQuant().size()-1)) {
							comboions.addItem(ion);
							break;
						}
					}
				}
			}
		}
		// Exclusive ions are appended in key-set order with no duplicate or order check.
		for (int ion: selected.getExclusive().keySet()) {
			comboions.addItem(ion);
		}
		regmethods.setSelectedIndex(selected.getRegMethod());
		// Starts the compound with an empty chart and a table rebuilt from its stored
		// calibrations. The constraint (2,0,1,3) puts the chart in column 2 across rows 0 to 2.
		this.remove(this.chart);
		this.chart = DrawChart.createPanel(new ArrayList<Ion>(), new ArrayList<Peak>());
		this.chart.setPreferredSize(new Dimension(400,300));
		this.add(this.chart, new GridBagConstraints(2,0,1,3,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.remove(scroller_table);
		scroller_table = createTablePanel();
		this.add(scroller_table, new GridBagConstraints(2,3,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		// When regchart is still null, Container.remove throws, and the exception is ignored.
		try {
			this.remove(this.regchart);
		} catch (Exception e) {
			
		}
		// Drops the previous compound's analysis so its ions cannot be calibrated into this one.
		// Until a new analysis runs, calibrate and correction report that no analysis has been
		// done.
		this.ionarray.clear();
		this.ta_peaks.setText("");
		this.allions.setSelected(false);
		// If the regression view was left on, it is redrawn for the new compound.
		if (Preferences.Calib_regression == true) {
			showregression();
		}
		this.tempswitchion = null;
		this.validate();
		this.repaint();
	}

	/**
	 * Shows the analysed ion with the given name: its peak text, its chart with peaks, and a fresh
	 * table. It is called after analysis, after each calibration and when the combo selection
	 * changes. With an empty ionarray, only the regression method and the regression view are
	 * refreshed.
	 */
	private void updatevalueswith(int ion_name) {		
		if (this.ionarray.size() != 0) {
			int p = 0;
			for (int n=0; n<this.ionarray.size(); n++) {
				if (this.ionarray.get(n).getName() == ion_name) {
					p = n;
				}
			}
			Ion ion = this.ionarray.get(p);
			this.ta_peaks.setText(this.ionarray.get(p).getText());
			this.ta_peaks.setCaretPosition(0);
			this.remove(this.chart);
			this.chart = Peak.showgraphwithpeaks(ion, ion.getPeaks());
			this.chart.setPreferredSize(new Dimension(400,300));
			this.add(this.chart, new GridBagConstraints(2,0,1,3,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
			this.remove(scroller_table);
			scroller_table = createTablePanel();
			this.add(scroller_table, new GridBagConstraints(2,3,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		}
		this.regmethods.setSelectedIndex(this.selected.getRegMethod());
		// With Calib_regression set, a regression chart has been shown, so the old chart is
		// removed before showregression draws a new one.
		if (Preferences.Calib_regression == true) {
			this.remove(this.regchart);
			showregression();
		}
		this.tempswitchion = null;
		this.validate();
		this.repaint();
	}
	
	public CalibrationPanel() {
		
		// Builds the three parameter groups, the peak text area and the empty chart and table,
		// then wires the listeners. No compound is selected yet.
		this.chart = DrawChart.createPanel(new ArrayList<Ion>(), new ArrayList<Peak>());
		this.chart.setPreferredSize(new Dimension(400,300));
		this.setLayout(new GridBagLayout());
		this.ionsandfile.setLayout(new GridBagLayout());
		this.ionsandfile.add(new JLabel("Ions: "), new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.comboions.setToolTipText(Strings.ions);
		this.ionsandfile.add(comboions, new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.ionsandfile.add(new JLabel("File: "), new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.ionsandfile.add(file, new GridBagConstraints(1,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.ionsandfile.add(filechooser, new GridBagConstraints(1,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.filechooser.setIcon(new ImageIcon(getClass().getResource("/res/sc_open.png")));
		this.filechooser.setToolTipText(Strings.filechoose);
		
		this.peaksparam.setLayout(new GridBagLayout());
		this.peaksparam.add(new JLabel("Parameters (Peak recognition):"), new GridBagConstraints(0,0,2,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.peaksparam.add(new JLabel("Peak threshold:"), new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.tf_pt.setText(""+Preferences.pt);
		this.tf_pt.setToolTipText(Strings.pt);
		this.peaksparam.add(this.tf_pt, new GridBagConstraints(1,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.peaksparam.add(new JLabel("Tailing factor:"), new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.tf_tf.setText(""+Preferences.tf);
		this.tf_tf.setToolTipText(Strings.tf);
		this.peaksparam.add(this.tf_tf, new GridBagConstraints(1,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.peaksparam.add(analysetab, new GridBagConstraints(0,3,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.analysetab.setIcon(new ImageIcon(getClass().getResource("/res/analyse.png")));
		this.analysetab.setToolTipText(Strings.CP_analystab);
		this.peaksparam.add(rb1, new GridBagConstraints(1,3,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.peaksparam.add(rb2, new GridBagConstraints(1,4,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.group.add(rb1);
		this.group.add(rb2);
		this.rb1.setToolTipText(Strings.CP_calibtime);
		this.rb2.setToolTipText(Strings.CP_calibindex);
		
		// The radio buttons start from the global quantification method. rb1 and rb2 write it back
		// when they are clicked.
		if (Preferences.getQuantmethod() == Preferences.QUANTIFY_RI) {
			this.rb2.setSelected(true);
		} else {
			this.rb1.setSelected(true);
		}
		
		this.calibparam.setLayout(new GridBagLayout());
		this.calibparam.add(new JLabel("Parameters (Quantification):"), new GridBagConstraints(0,0,2,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.calibparam.add(new JLabel("c (nmol/µl):"), new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.calibparam.add(this.tf_c, new GridBagConstraints(1,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.tf_c.setToolTipText(Strings.c);
		this.calibparam.add(new JLabel("input (µl):"), new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		// Input defaults to 1 µl, so n equals c until it is changed. n starts at 0, which
		// calibrate rejects.
		this.tf_in.setText("1");
		this.calibparam.add(this.tf_in, new GridBagConstraints(1,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.tf_in.setToolTipText(Strings.in);
		this.calibparam.add(new JLabel("n (nmol):"), new GridBagConstraints(0,3,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.tf_n.setText("0");
		this.tf_n.setToolTipText(Strings.CP_n);
		this.tf_n.setEditable(false);
		this.regmethods.addItem("linear");
		this.regmethods.addItem("polynomial");
		this.regmethods.addItem("power");
		this.regmethods.addItem("exponential");
		this.regmethods.setToolTipText(Strings.CP_regmeth);
		this.calibparam.add(this.tf_n, new GridBagConstraints(1,3,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.calibparam.add(this.calibrate, new GridBagConstraints(2,3,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.calibparam.add(this.regression, new GridBagConstraints(1,4,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.regression.setIcon(new ImageIcon(getClass().getResource("/res/regression.png")));
		this.regression.setToolTipText(Strings.CP_regression);
		
		this.calibparam.add(this.regmethods, new GridBagConstraints(0,4,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		
		this.ta_peaks.setLineWrap(true);
		this.ta_peaks.setFont(new Font("Monospaced",Font.PLAIN,12));
		this.ta_peaks.setEditable(false);
		this.ta_peaks.setToolTipText(Strings.pa_result);
		this.scroller_peaks.setViewportView(this.ta_peaks);
		
		// The combo is still empty here, so the table panel is empty and createTablePanel does not
		// read the null compound.
		this.scroller_table = createTablePanel();
		
		this.add(this.ionsandfile, new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.add(this.peaksparam, new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.add(this.calibparam, new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.add(this.chart, new GridBagConstraints(2,0,1,3,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.add(this.scroller_peaks, new GridBagConstraints(0,3,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.add(this.scroller_table, new GridBagConstraints(2,3,1,2,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		
		// calibrate was added to calibparam above. Adding it here moves it, because a component
		// has a single parent. Calibrate, allions and correction share cell (0,4) and are told
		// apart by the WEST, CENTER and EAST anchors.
		this.add(calibrate, new GridBagConstraints(0,4,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.add(allions, new GridBagConstraints(0,4,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.allions.setToolTipText(Strings.CP_allions);
		this.calibrate.setIcon(new ImageIcon(getClass().getResource("/res/im01.png")));
		this.calibrate.setToolTipText(Strings.CP_calib);
		
		this.add(correction, new GridBagConstraints(0,4,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.correction.setIcon(new ImageIcon(getClass().getResource("/res/correction.png")));
		this.correction.setToolTipText(Strings.pa_correct);
		
		this.filechooser.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// choose_file returns the old file on cancel or rejection, so datafile is never
				// cleared here.
				datafile = CalibrationPanel.this.choose_file();
			}
		});
		
		this.analysetab.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				analyseallions();
			}
		});
		
		this.calibrate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Which ion is calibrated: a switched ion from the correction dialog first, then
				// every ion if "all ions" is ticked, otherwise the ion shown in the combo box.
				Ion ion = null;
				if (CalibrationPanel.this.ionarray.size() != 0) {
					if (CalibrationPanel.this.tempswitchion == null) {
						if (CalibrationPanel.this.allions.isSelected()) {
							// Calibrates every analysed ion with the same n value and its own
							// peak text. Each call rebuilds the view through updatevalueswith.
							for (Ion localion: CalibrationPanel.this.ionarray) {
								CalibrationPanel.this.ta_peaks.setText(localion.getText());
								CalibrationPanel.this.calibrate(localion);
							}
							return;
						}
						// Falls back to index 0 when the combo ion is not in ionarray, for example
						// after a double-click restored a single ion.
						int p = 0;
						for (int n=0; n<CalibrationPanel.this.ionarray.size(); n++) {
							if (CalibrationPanel.this.ionarray.get(n).getName() == Integer.parseInt(comboions.getSelectedItem().toString())) {
								p=n;
							}
						}
						ion = CalibrationPanel.this.ionarray.get(p);
						calibrate(ion);
						
					} else {
						calibrate(CalibrationPanel.this.tempswitchion);
					}
				} else {
					JOptionPane.showMessageDialog(null, "No Analysis of Peaks done!", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		this.regression.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				switchview();
			}
		});
		
		this.comboions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only the visible tab redraws. The item-count check skips events fired while
				// update_values empties the combo box.
				if (tabisactive() && comboions.getItemCount() != 0) {
					updatevalueswith(Integer.parseInt(comboions.getSelectedItem().toString()));
				}
			}
		});
		
		this.tf_c.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) { 
				// For example, c = 2.5 nmol/µl and input = 4 µl give n = 10.0 nmol. If tf_in does
				// not parse, n is cleared.
				if (MainPanel.floattfcheck(tf_c)) {
					// For example, c = 2.5 nmol/µl and input = 4 µl give n = 10.0 nmol. If tf_in
					// does not parse, n is cleared.
					try {
						float amount = Float.parseFloat(tf_c.getText())*Float.parseFloat(CalibrationPanel.this.tf_in.getText());
						tf_n.setText(amount+"");
						tf_n.setCaretPosition(0);
					} catch (NumberFormatException nfe) {
						tf_n.setText("");
					}
				} else {
					tf_n.setText("");
				}
			}
		});
		
		this.tf_in.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) { 
				if (MainPanel.floattfcheck(tf_in)) {
					// Only tf_in is validated here; a non-numeric tf_c clears n.
					try {
						float amount = Float.parseFloat(tf_c.getText())*Float.parseFloat(CalibrationPanel.this.tf_in.getText());
						tf_n.setText(amount+"");
						tf_n.setCaretPosition(0);
					} catch (NumberFormatException nfe) {
						tf_n.setText("");
					}
				} else {
					tf_n.setText("");
				}
			}
		});
		
		this.regmethods.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Stores the choice on the compound at once. This requires selected to have been
				// set by update_values.
				CalibrationPanel.this.selected.setRegMethod(CalibrationPanel.this.regmethods.getSelectedIndex());
			}
		});
		
		this.correction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Uses the same lookup by name as calibrate, falling back to index 0. A switched
				// ion is not considered here.
				Ion ion = null;
				if (CalibrationPanel.this.ionarray.size() != 0) {
					int p = 0;
					for (int n=0; n<CalibrationPanel.this.ionarray.size(); n++) {
						if (CalibrationPanel.this.ionarray.get(n).getName() == Integer.parseInt(comboions.getSelectedItem().toString())) {
							p=n;
						}
					}
					ion = CalibrationPanel.this.ionarray.get(p);
					CalibrationPanel.this.correction(ion);
					
				} else {
					JOptionPane.showMessageDialog(null, "No Peak Analysis done!", "Error", JOptionPane.ERROR_MESSAGE);
				}
				
			}
		});
		
		this.rb1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Sets the global method. analyseallions reads rb2 directly when it picks
				// retention time or retention index.
				Preferences.setQuantmethod(Preferences.QUANTIFY_RT);
			}
		});
		this.rb2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Preferences.setQuantmethod(Preferences.QUANTIFY_RI);
			}
		});
		
	}
	
	// Methods************************************************************************************************
	public void setCompoundList(CompoundList<Compound4> allcompounds) {
		// Needed before an analysis with an internal standard, which hands this list to
		// Preferences.
		this.allcompounds = allcompounds;
	}
	
	/**
	 * Toggles between table and regression chart using the button text as state. The == comparison
	 * holds because the text is always set from the same interned literals. If the regression
	 * throws, for example NotEnoughValues, the table stays visible and Calib_regression keeps its
	 * value.
	 */
	private void switchview() {
		if (comboions.getItemCount() != 0) {
			if (regression.getText() == "Regression") {
				try {
					regression();
					regression.setText("Table");
					regression.setIcon(new ImageIcon(getClass().getResource("/res/sc_dbnewtable.png")));
					scroller_table.setVisible(false);
					regchart.setVisible(true);
					Preferences.Calib_regression = true;
				} catch (Exception ex) {
					regression.setText("Regression");
					regression.setIcon(new ImageIcon(getClass().getResource("/res/regression.png")));
					scroller_table.setVisible(true);
				}

			} else {
				if (regression.getText() == "Table") {
					regression.setText("Regression");
					regression.setIcon(new ImageIcon(getClass().getResource("/res/regression.png")));
					scroller_table.setVisible(true);
					regchart.setVisible(false);
					
					Preferences.Calib_regression = false;
				}
			}
			// Prints the current regression preference to standard output.
			System.out.println(Preferences.Calib_regression);
		}
	}
	
	/**
	 * Same as the regression branch of switchview, but it leaves Preferences.Calib_regression
	 * unchanged. Used to redraw the chart after the data changes.
	 */
	private void showregression() {
		if (comboions.getItemCount() != 0) {
			try {
				regression();
				regression.setText("Table");
				regression.setIcon(new ImageIcon(getClass().getResource("/res/sc_dbnewtable.png")));
				scroller_table.setVisible(false);
				regchart.setVisible(true);
				
			} catch (Exception ex) {
				regression.setText("Regression");
				regression.setIcon(new ImageIcon(getClass().getResource("/res/regression.png")));
				scroller_table.setVisible(true);
			}
			System.out.println(Preferences.Calib_regression);
		}
	}
	
	/**
	 * Walks up the parent chain to the enclosing JFrame to own the modal correction dialog. The
	 * peak threshold from tf_pt is passed along. Returns true when the dialog corrected the peak
	 * or switched the ion.
	 */
	private boolean correction(Ion ion) {
		Component c = this;
		while (!(c instanceof JFrame)) {
			c = c.getParent();
		}
		CorrectionDialog cd = new CorrectionDialog((JFrame) c, ion,Integer.parseInt(tf_pt.getText()));
		if (cd.iscorrected()) {
			// The corrected peak is appended to the text, and calibrate copies that text into the
			// stored ion.
			this.ta_peaks.append("Manual correction:\n"+ion.getPeak());
		}
		if (cd.isswitched()) {
			// The switched ion is kept so the next calibrate uses it instead of the combo
			// selection.
			this.tempswitchion = cd.getSwitchedIon();
			showion(tempswitchion);
		}
		if ((!cd.iscorrected()) && (!cd.isswitched())) {
			return false;
		}
		return true;
	}
	
	/**
	 * Displays an ion that need not be in ionarray. It leaves tempswitchion set, unlike
	 * updatevalueswith.
	 */
	private void showion(Ion ion) {
		this.ta_peaks.setText(ion.getText());
		this.ta_peaks.setCaretPosition(0);
		this.remove(this.chart);
		this.chart = Peak.showgraphwithpeaks(ion, ion.getPeaks());
		this.chart.setPreferredSize(new Dimension(400,300));
		this.add(this.chart, new GridBagConstraints(2,0,1,3,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		this.remove(scroller_table);
		scroller_table = createTablePanel();
		this.add(scroller_table, new GridBagConstraints(2,3,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		if (Preferences.Calib_regression == true) {
			this.remove(this.regchart);
			showregression();
		}
		this.validate();
		this.repaint();
	}
	
	/**
	 * NotEnoughValues, and any other failure, propagate to switchview or showregression, whose
	 * catch keeps the table view.
	 */
	private void regression() throws NotEnoughValues {
		MyRegression reg = new MyRegression(this);
		reg.regression();
		reg.printgraph();
	}
	
	public Compound4 getSelected() {
		return this.selected;
	}
	
	/**
	 * Assumes the tab content is a JScrollPane whose viewport holds this panel directly, and
	 * compares by identity.
	 */
	private boolean tabisactive() { // true if this panel is shown in the selected tab
		Component c = this;
		while (!(c instanceof JTabbedPane)) {
			c = c.getParent();
		}
		JTabbedPane tp = (JTabbedPane) c;
		return ((JScrollPane) tp.getSelectedComponent()).getViewport().getComponent(0) == this;
	}

	/**
	 * Builds one column per combo ion that has a calibration: a label, the header and the table.
	 * Grid column n follows the combo index, so ions without calibrations leave empty columns,
	 * which GridBagLayout collapses. Each table deletes its selected row on Delete and restores an
	 * entry on double-click.
	 */
	private JScrollPane createTablePanel() {
        JPanel tablep = new JPanel();
        JScrollPane scroller_t = new JScrollPane();
        scroller_t.setPreferredSize(new Dimension(400,300));
        tablep.setLayout(new GridBagLayout());
        for (int n=0; n<comboions.getItemCount(); n++) {
        	int ion = Integer.parseInt(comboions.getItemAt(n).toString());
        	if (this.selected.getCalibration(ion) != null) {
        		final JTable table = new JTable(this.selected.getCalibrationTableModel(ion));
        		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        		table.getTableHeader().setReorderingAllowed(false);
        		table.addKeyListener(new KeyAdapter() {
        			public void keyPressed(KeyEvent event) {
        				
        				if (event.getKeyCode() == KeyEvent.VK_DELETE) {
        					CalibrationPanel.this.deleteFromTable(event);
        					CalibrationPanel.this.repaint();
        				}
        			}
        		});
        		table.addMouseListener(new MouseAdapter() {
        			public void mouseClicked(MouseEvent e) {
        				CalibrationPanel.this.getBackData(e);
        			}
        		});
        		JLabel label = new JLabel(comboions.getItemAt(n).toString());
        		tablep.add(label, new GridBagConstraints(n,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
        		tablep.add(table.getTableHeader(), new GridBagConstraints(n,1,1,1,0,0,GridBagConstraints.SOUTH,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
        		tablep.add(table, new GridBagConstraints(n,2,1,1,0,0,GridBagConstraints.NORTH,GridBagConstraints.NORTH,new Insets(0,3,0,0),0,0));
        	}
        }
        scroller_t.setViewportView(tablep);
        return scroller_t;
    }

    private void deleteFromTable(KeyEvent e) {
        final JTable table = (JTable) e.getSource();
        CalibrationTableModel model = (CalibrationTableModel) table.getModel();
        // The calibration removes the selected row for this compound. If no row is selected,
        // getSelectedRow passes -1. The table is then rebuilt from the changed data.
        model.getCalibration().removeCalibration(table.getSelectedRow(), this.selected);
        this.remove(this.scroller_table);
        this.scroller_table = createTablePanel();
        this.add(scroller_table, new GridBagConstraints(2,3,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
        this.validate();
    }
    
    /**
     * On a double-click, the stored ion of the clicked row becomes the only analysis result. c and
     * n are filled from column 0 and input is reset to 1, so n equals c. Only the chart is
     * redrawn, and the table stays as it is.
     */
    private void getBackData(MouseEvent e) {
    	if (e.getClickCount() == 2) {
    		JTable table = (JTable) e.getSource();
    		CalibrationTableModel model = (CalibrationTableModel) table.getModel();
    		Ion ion = model.getCalibration().getIons().get(table.getSelectedRow());
    		this.ionarray.clear();
    		this.ionarray.add(ion);
    		this.ta_peaks.setText(ion.getText());
    		this.ta_peaks.setCaretPosition(0);
    		this.tf_c.setText(model.getValueAt(table.getSelectedRow(), 0).toString());
    		this.tf_c.setCaretPosition(0);
    		this.tf_in.setText("1");
    		this.tf_n.setText(model.getValueAt(table.getSelectedRow(), 0).toString());
    		this.tf_n.setCaretPosition(0);
    		this.remove(this.chart);
    		this.chart = Peak.showgraphwithpeaks(ion, ion.getPeaks());
    		this.chart.setPreferredSize(new Dimension(400,300));
    		this.add(this.chart, new GridBagConstraints(2,0,1,3,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
    		this.validate();
    		
    	}
    }
	
    /**
     * Stores a new Ion with the same data, peaks and range, but with the peak text currently
     * shown, so manual corrections are kept. The view is then refreshed through updatevalueswith.
     */
    private void calibrate(Ion ion) {
		if (ion.getPeak() != null) {
			// n is empty when c or input does not parse.
			if (!tf_n.getText().equals("") && Float.parseFloat(tf_n.getText()) != 0) {
				Ion nion = new Ion(ion.getName());
				nion.setHashtable(ion.getTimeandsignal());
				nion.setPeak(ion.getPeak());
				nion.setPeaks(ion.getPeaks());
				nion.setRange(ion.getStart(), ion.getStop());
				nion.settext(this.ta_peaks.getText());
				this.selected.addCalibration(nion, Float.parseFloat(tf_n.getText()));
				this.updatevalueswith(nion.getName());
			
			} else {
				JOptionPane.showMessageDialog(null, "Plaese type in Amount for Calibration!", "Error", JOptionPane.ERROR_MESSAGE);
			}
		} else {
			JOptionPane.showMessageDialog(null, "No Peak found to calibrate!", "Error", JOptionPane.ERROR_MESSAGE);
		}
    }
    
    private void analyseallions() {
    	// Every ion in the combo box is extracted, not only the selected one.
    	ArrayList<Integer> ions = new ArrayList<Integer>();
    	for (int n=0; n<comboions.getItemCount(); n++) {
    		ions.add(Integer.parseInt(comboions.getItemAt(n).toString()));
    	}
    	// Variables**************************************************************
		int pt = Integer.parseInt(this.tf_pt.getText());
		int tf = Integer.parseInt(this.tf_tf.getText());
		// **********************************************************************
		if ((this.datafile != null)&&(this.selected != null)) {
			// The internal standard area is set first, because the peak areas below are normalised
			// against it. Without a standard, intstd_area is set to -1.
			if (Preferences.isInternalStandardSelected()) {
				try {
					if (this.rb2.isSelected()) {
						Preferences.setInternalStandardArea(this.allcompounds,true,this.datafile,pt,tf);
					} else {
						Preferences.setInternalStandardArea(this.allcompounds,false,this.datafile,pt,tf);
					}
				} catch (NullPointerException e) {
					JOptionPane.showMessageDialog(null, "Internal Standard not recognized (no peak?)!", "Error", JOptionPane.ERROR_MESSAGE);
				}
			} else {
				Preferences.intstd_area = -1;
			}
			// Times are kept in milliseconds and converted to minutes. Example: 600000 ms with a
			// left window of 30000 ms gives rettime 10.0 and start 9.5. In retention-index mode,
			// the index divided by 1000 is converted to a time.
			float rettime = this.selected.getRettime()/60000.0F;
			if (rb2.isSelected()) {
				rettime =  AnalysePanel.rettimeoutofretindex(this.selected.getRetindex()/1000.0F);
			}
			float start = rettime-(this.selected.getWindowl()/60000.0F);
			float stop = rettime+(this.selected.getWindowr()/60000.0F);
			try {
				GCMSparser rgcms = GCMSparser.getParser(this.datafile);
				if (rgcms == null) {
					JOptionPane.showMessageDialog(null, "File Format not supported!", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Replaces ionarray with the ions cut from the window [start, stop]. A
				// NullPointerException from missing scans is reported by the handler at the end.
				this.ionarray = rgcms.getIons(start, stop, rettime, ions);
				if (Preferences.isInternalStandardSelected()) {
					// Reset after the loop, or by the NullPointerException handler below.
					Peak.showNormalizedArea = true;
				}
				for (Ion ion:this.ionarray) {
					try {
						ion.setPeaks(Peak.getInstances(this.datafile,ion,pt,tf));
					} catch (Exception e) {
						if (e.getMessage() == "UnknownTypeOfPeak") {
							JOptionPane.showMessageDialog(null, "Unknown type of peak!", "Error", JOptionPane.ERROR_MESSAGE);
						} else {
							JOptionPane.showMessageDialog(null, "Error while peak recognition!", "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
					// Rebuilds each ion's text: compound name, time window and ion, then the
					// earlier text, then the peak list.
					String temppeaktext = ion.getText();
					ion.cleartext();
					ion.appendtext(this.selected.getCompound()+":\n");
					ion.appendtext(MainPanel.formattime(start)+" to "+MainPanel.formattime(stop)+" (Ion "+ion+")\n");
					ion.appendtext(temppeaktext);
					ion.appendtext(Peak.printpeaks(ion.getPeaks()));
					// With several peaks, one is chosen by retention-time proximity or by area,
					// according to Preferences.reducer, and reported as the proposal. A single
					// peak is taken directly, and no peak leaves the ion's peak unset, which
					// calibrate reports.
					if (ion.getPeaks().size() > 1) {
						if (Preferences.reducer == Preferences.REDUCE_BY_RT) {
							ion.setPeak(Peak.reducetoonebyRT(ion.getPeaks(), rettime));
						} else {
							if (Preferences.reducer == Preferences.REDUCE_BY_AREA) {
								ion.setPeak(Peak.reducetoone(ion.getPeaks()));
							}
						}
						ion.appendtext("proposal to quantify:\n");
						ion.appendtext("retentiontime: "+rettime+"\n");
						ArrayList<Peak> pseudpeaks = new ArrayList<Peak>();
						pseudpeaks.add(ion.getPeak());
						ion.appendtext(Peak.printpeaks(pseudpeaks));
					} else {
						if (ion.getPeaks().size() == 1) {
							ion.setPeak(ion.getPeaks().get(0));
						}
					}
					if (Preferences.isInternalStandardSelected()) {
						// Areas are overwritten in place with normalised values after the peak is
						// chosen.
						for (Peak p:ion.getPeaks()) {
							p.area = Preferences.getNormalizedArea(p.area);
						}
					} 
				}
				Peak.showNormalizedArea = false;
				// Shows the ion currently selected in the combo box.
				this.updatevalueswith(Integer.parseInt(comboions.getSelectedItem().toString()));
			} catch (NullPointerException e) {
				Peak.showNormalizedArea = false;
				JOptionPane.showMessageDialog(null, "<html>Required scans not found in chromatogram!<br>Please check retentiontime and window!", "Error", JOptionPane.ERROR_MESSAGE);
			}
		} else {
			JOptionPane.showMessageDialog(null, "Please select filename and compound!", "Error", JOptionPane.ERROR_MESSAGE);
		}
    }
    
	/**
	 * Opens in the last used location and accepts only files that pass GCMSparser.isValidGCMSFile.
	 * For netCDF files, it offers to copy the first scan and scan rate found in the file into
	 * Preferences.
	 */
	private File choose_file() {
		JFileChooser fc = new JFileChooser(Preferences.lastGCMSFileUsed);
		fc.setFileFilter(new GCMSFileFilter());
		int choice = fc.showDialog(this, "Load");
		File f = null;
		if (choice == JFileChooser.APPROVE_OPTION && GCMSparser.isValidGCMSFile(fc.getSelectedFile())) {
			f = fc.getSelectedFile();
			this.file.setText(f.getName());
			this.file.setToolTipText(f.getAbsolutePath());
			Preferences.lastGCMSFileUsed = f.getAbsolutePath();
			if (GCMSparser.check_netcdf(f)) {
				float[] vals = NETCDFparser.getFSandSR(f);
				
				int answer = JOptionPane.showConfirmDialog(null, "<html>Following data for first scan / scan rate has been found in netCDF!<br>first scan: "
						+ vals[0] + "<br>" + "scan rate: " + vals[1] + "<br>" + "Submit data to preferences?",
						"Submit data to preferences?", JOptionPane.YES_NO_OPTION);
				if (answer == JOptionPane.YES_OPTION) {
					Preferences.fs = vals[0];
					Preferences.sr = vals[1];
				}
			}
			return f;
		} else {
			// A cancel, or a non-approved dialog with a valid selection, passes silently. Any
			// other outcome shows the invalid-file message.
			if (choice == JFileChooser.CANCEL_OPTION || GCMSparser.isValidGCMSFile(fc.getSelectedFile())) {
					
			} else {
				JOptionPane.showMessageDialog(null, "Invalid GC/MS file!", "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		// The previous file is returned, so a failed choice does not clear the loaded one.
		return this.datafile;
	}
	
	public void setQuantificationMethod(short method) {
    	// Syncs the radio buttons with the global quantification method, as the constructor does.
    	if (Preferences.getQuantmethod() == Preferences.QUANTIFY_RI) {
			this.rb2.setSelected(true);
		} else {
			this.rb1.setSelected(true);
		}
    }
}
