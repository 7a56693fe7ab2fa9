/*
 * Loads a GC/MS data file, finds peaks for each compound's ions inside its retention window,
 * quantifies the calibrated compounds, and shows the outcome as peak text, a chart, a protocol log
 * and a sortable table that can be exported to XLS, XML, SBML or CSV. The GC/MS File button sets
 * datafile through choose_file. The Analyse button runs analyse(), which refills the three
 * Hashtables analysed, notanalysed and results, keyed by compound, and then calls quantify() and
 * buildtable(). Double-clicking a table row runs getBackData, which picks selectedion and redraws
 * the chart; Correction edits that ion and requantifies. configureFromBA and getChangesForBA load
 * and store this same per-probe state through a BAResultStructure, so the table, q and the maps
 * must be filled by analyse or configureFromBA before the table, correction or export paths touch
 * them.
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableModel;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import readin.DrawChart;
import readin.GCMSparser;
import readin.Ion;
import readin.NETCDFparser;
import readin.Peak;

@SuppressWarnings("serial")
public class AnalysePanel extends JPanel{
	/**
	 * Compound whose ions fill comboions; update_values sets it and updatevalueswith uses it as
	 * the key into analysed and notanalysed.
	 */
	private Compound4 selected = null;
	/**
	 * Per-compound ion lists. analysed holds the quantifier and exclusion ions of calibrated
	 * compounds, results holds only the quantifier ions kept for quantification, and notanalysed
	 * holds the ions of uncalibrated compounds. Whether results is empty decides the table model
	 * and the export headers.
	 */
	private Hashtable<Compound4, ArrayList<Ion>> results, analysed, notanalysed;
	private CompoundList<Compound4> allcompounds;
	/**
	 * Ion picked last from the table; the Correction button only works while this is non-null.
	 */
	private Ion selectedion;
	private JLabel label1 = new JLabel("Ions: ");
	private JLabel label2 = new JLabel("File: ");
	private JLabel label3 = new JLabel("Parameters (Peak recogniton):");
	private JLabel label4 = new JLabel("Peak threshold:");
	private JLabel label5 = new JLabel("Tailing factor:");
	private JLabel file = new JLabel("");
	private JButton filechooser = new JButton("GC/MS File");
	private JPanel ionsandfile = new JPanel();
	private JPanel peaksparam = new JPanel();
	private JTable table;
	/**
	 * Stays on the previous file when the chooser is cancelled or given an invalid file, because
	 * choose_file returns the old value in those cases.
	 */
	private File datafile = null;
	private JComboBox comboions = new JComboBox();
	/**
	 * Current chart component; every ion selection removes it and adds a new one at grid cell
	 * (2,0), so this field must always hold a component that is attached to the panel.
	 */
	private JPanel chart;
	private JTextArea ta_peaks = new JTextArea(15,30);
	private JTextArea ta_protocol = new JTextArea();
	private JScrollPane scroller_peaks = new JScrollPane();
	private JScrollPane scroller_protocol = new JScrollPane();
	private JScrollPane scroller_table = new JScrollPane();
	private JButton analyse = new JButton("Analyse");
	private JRadioButton rb1 = new JRadioButton("Retention time");
	private JRadioButton rb2 = new JRadioButton("Retention index");
	private ButtonGroup group = new ButtonGroup();
	/**
	 * Its label also serves as the view state: "Table" means the protocol is showing, and
	 * "Protocol" means the table is showing.
	 */
	private JButton table_b = new JButton("Table");
	private JButton correction = new JButton("Correction");
	private JButton saver = new JButton("Export to");
	/**
	 * Item order sets the export format: index 0 XLS, 1 XML, 2 SBML and 3 CSV, matching the
	 * branches in the saver listener.
	 */
	private JComboBox format = new JComboBox();
	private Quantification q;
	/**
	 * Probe index inside a BAResultStructure; it is set only by configureFromBA and shown to the
	 * user as probe+1.
	 */
	private int probe;

	/**
	 * Peak threshold and tailing factor, read with Integer.parseInt in analyse, correction and
	 * getChangesForBA, so any text that is not an integer throws NumberFormatException there.
	 */
	public JTextField tf_pt = new JTextField(5), tf_tf = new JTextField(5);
	/**
	 * SBML level 2 namespace; savetoSBML places every element in it.
	 */
	private static final Namespace sbml = Namespace.getNamespace("http://www.sbml.org/sbml/level2");
	
	/**
	 * Fills the ion combo with the quantifier ions in their given order, then the confirmation
	 * ions merged in ascending position, then the exclusive ion keys. Example: quant [73, 147] and
	 * confirm 100: at n=1, 100<147, so it is inserted to give [73, 100, 147]. Confirm 200 is
	 * larger than the last quant ion, so it is appended. A confirm ion equal to an item is
	 * skipped. With no quant ions the inner loop never runs, so confirmation ions are not added.
	 */
	public void update_values(Compound4 selected){
			this.selected = selected;
			comboions.removeAllItems();
			for (int ion : selected.getQuant()) {
				comboions.addItem(ion);
			}
			for (int ion : selected.getConfirm()) {
				for (int n=0;n<comboions.getItemCount();n++){
					if (ion<Integer.parseInt(comboions.getItemAt(n).toString())){
						comboions.insertItemAt(ion, n);
						break;
					}
					if (ion==Integer.parseInt(comboions.getItemAt(n).toString()))
							break;
					if (ion>selected.getQuant().get(selected.getQuant().size()-1)){
						comboions.addItem(ion);
						break;
					}
				}
			}
			for (int ion : selected.getExclusive().keySet()) {
				comboions.addItem(ion);
			}
	}
	
	/**
	 * Shows the chart and peak text for the ion named iion of the selected compound. It looks
	 * first in analysed, and if more than one ion matches, the last one wins because the loop does
	 * not break.
	 */
	private void updatevalueswith(int iion){
		if (analysed!=null){
			try{
				Ion sion=null;
				// When selected has no entry in analysed, get returns null and the for-each throws
				// NullPointerException, which sends control to the catch branch below.
				for (Ion ion : analysed.get(selected)) {
					if (ion.getName()==iion)
						sion=ion;
				}
				if (sion!=null){
					// The old chart is removed and the new one added with the same constraints, so
					// it takes over the cell at column 2 spanning rows 0–2; validate re-lays the
					// panel out.
					remove(chart);
					chart = Peak.showgraphwithpeaks(sion, sion
							.getPeaks());
					chart.setPreferredSize(new Dimension(400,300));
					add(
							chart,
							new GridBagConstraints(2, 0, 1, 3, 0,
									0, GridBagConstraints.WEST,
									GridBagConstraints.NONE,
									new Insets(3, 3, 0, 0), 0, 0));
					ta_peaks.setText(sion.getText());
					ta_peaks.setCaretPosition(0);
					repaint();
					validate();
				}
			}
			catch (RuntimeException e) {
				// compound not among the calibrated ones, look in the uncalibrated results
				Ion sion=null;
				// Both null checks are needed here, because an exception in this branch would not
				// be caught.
				if (notanalysed!=null && notanalysed.get(selected)!=null)
					for (Ion ion : notanalysed.get(selected)) {
						if (ion.getName()==iion)
							sion=ion;
					}
				if (sion!=null){
					remove(chart);
					chart = Peak.showgraphwithpeaks(sion, sion.getPeaks());
					chart.setPreferredSize(new Dimension(400,300));
					add(
							chart,
							new GridBagConstraints(2, 0, 1, 3, 0,
									0, GridBagConstraints.WEST,
									GridBagConstraints.NONE,
									new Insets(3, 3, 0, 0), 0, 0));
					ta_peaks.setText(sion.getText());
					ta_peaks.setCaretPosition(0);
					repaint();
					validate();
				}
			}
		}
	}
	
	public AnalysePanel (){
		// An empty placeholder chart, so that the first remove(chart) during an ion selection
		// always has a component to remove.
		chart = DrawChart.createPanel(new ArrayList<Ion>(), new ArrayList<Peak>());
		chart.setPreferredSize(new Dimension(400,300));
		this.setLayout(new GridBagLayout());
		ionsandfile.setLayout(new GridBagLayout());
		ionsandfile.add(label1,
				new GridBagConstraints(0, 0, 1, 1, 0, 0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(3, 3,
								0, 0), 0, 0));
		ionsandfile.add(comboions,
				new GridBagConstraints(1, 0, 1, 1, 0, 0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(3, 3,
								0, 0), 0, 0));
		comboions.setToolTipText(Strings.ions);
		ionsandfile.add(label2,
				new GridBagConstraints(0, 1, 1, 1, 0, 0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(3, 3,
								0, 0), 0, 0));
		ionsandfile.add(file,
				new GridBagConstraints(1, 1, 1, 1, 0, 0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(3, 3,
								0, 0), 0, 0));
		ionsandfile.add(filechooser,
				new GridBagConstraints(1, 2, 1, 1, 0, 0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(3, 3,
								0, 0), 0, 0));
		filechooser.setIcon(new ImageIcon(getClass().getResource("/res/sc_open.png")));
		filechooser.setToolTipText(Strings.filechoose);
		peaksparam.setLayout(new GridBagLayout());
		peaksparam.add(label3, new GridBagConstraints(0, 0, 2, 1, 0,
				0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(3, 3,
						0, 0), 0, 0));
		peaksparam.add(label4, new GridBagConstraints(0, 1, 1, 1, 0,
				0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(3, 3,
						0, 0), 0, 0));
		tf_pt.setText(Preferences.pt+"");
		tf_pt.setToolTipText(Strings.pt);
		peaksparam.add(tf_pt, new GridBagConstraints(1, 1, 1, 1, 0,
				0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(3, 3,
						0, 0), 0, 0));
		peaksparam.add(label5, new GridBagConstraints(0, 2, 1, 1, 0,
				0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(3, 3,
						0, 0), 0, 0));
		tf_tf.setText(Preferences.tf+"");
		tf_tf.setToolTipText(Strings.tf);
		peaksparam.add(tf_tf, new GridBagConstraints(1, 2, 1, 1, 0,
				0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(3, 3,
						0, 0), 0, 0));
		peaksparam.add(analyse, new GridBagConstraints(0, 3, 1, 1, 0,
				0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(3, 3,
						0, 0), 0, 0));
		analyse.setIcon(new ImageIcon(getClass().getResource("/res/analyse.png")));
		analyse.setToolTipText(Strings.AP_analyse);
		group.add(rb1);
		group.add(rb2);
		// The radio buttons start from the stored quantification method.
		if (Preferences.getQuantmethod()==Preferences.QUANTIFY_RI)
			rb2.setSelected(true);
		else
			rb1.setSelected(true);
		rb1.setToolTipText(Strings.AP_quanttime);
		rb2.setToolTipText(Strings.AP_quantindex);
		peaksparam.add(rb1, new GridBagConstraints(1, 3, 1, 1, 0,
				0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(3, 3,
						0, 0), 0, 0));
		peaksparam.add(rb2, new GridBagConstraints(1, 4, 1, 1, 0,
				0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(3, 3,
						0, 0), 0, 0));
		ta_peaks.setLineWrap(true);
		ta_peaks.setFont(new Font("Monospaced",Font.PLAIN,12));
		ta_peaks.setEditable(false);
		ta_protocol.setLineWrap(true);
		scroller_peaks.setViewportView(ta_peaks);
		ta_peaks.setToolTipText(Strings.pa_result);
		scroller_protocol.setPreferredSize(new Dimension(400,300));
		scroller_protocol.setViewportView(ta_protocol);
		// Main grid: column 0 holds the controls and the peak text, column 2 holds the chart in
		// rows 0–2 and the protocol or table in rows 3–4.
		add(ionsandfile, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(3, 3,
						0, 0), 0, 0));
		add(peaksparam, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(3, 3,
						0, 0), 0, 0));
		add(table_b, new GridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(3, 3,
						0, 0), 0, 0));
		table_b.setIcon(new ImageIcon(getClass().getResource("/res/sc_dbnewtable.png")));
		table_b.setToolTipText(Strings.AP_table);
		
		format.addItem(new ImageIcon(getClass().getResource("/res/sn078.png")));
		format.addItem(new ImageIcon(getClass().getResource("/res/xml.png")));
		format.addItem(new ImageIcon(getClass().getResource("/res/SBMLLogo.png")));
		format.addItem(new ImageIcon(getClass().getResource("/res/sn043.png")));
	    
	    // saver and format share cell (0,2) with table_b and are told apart only by their CENTER
	    // and EAST anchors; they stay hidden until showTable reveals them.
	    add(saver, new GridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(3, 3,
						0, 0), 0, 0));
	    add(format, new GridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(3, 3,
						0, 0), 0, 0));
		saver.setVisible(false);
		format.setVisible(false);
		saver.setToolTipText(Strings.AP_save);
		format.setToolTipText(Strings.AP_format);
		add(chart, new GridBagConstraints(2, 0, 1, 3, 0, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(3, 3, 0, 0), 0, 0));
		add(scroller_peaks, new GridBagConstraints(0, 3, 1, 1, 0,
				0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(3, 3,
						0, 0), 0, 0));
		add(scroller_protocol, new GridBagConstraints(2, 3, 1, 2, 0,
				0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(3, 3,
						0, 0), 0, 0));
		add(correction, new GridBagConstraints(0, 4, 1, 1, 0, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(3, 3,
						0, 0), 0, 0));
		correction.setIcon(new ImageIcon(getClass().getResource("/res/correction.png")));
		correction.setToolTipText(Strings.pa_correct);
		
		filechooser.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {						
				datafile=choose_file();
			}
		});
		analyse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Quantifying by retention index needs Preferences.std, the standards table that
				// rettimeoutofretindex interpolates over.
				if (rb1.isSelected() || (rb2.isSelected() && Preferences.std!=null)){
					analyse();
				}
				else{
					JOptionPane
					.showMessageDialog(
							null,
							"No Quantification over Retention indices possible without Ri-Standard!",
							"Error",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		comboions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With no items, getSelectedItem returns null, so the count check keeps toString
				// from being called on it.
				if (comboions.getItemCount()!=0)
					updatevalueswith(Integer.parseInt(comboions.getSelectedItem().toString()));
			}
		});
		table_b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With the label "Table" and a built table, the table is shown; the label
				// "Protocol" switches back; the label "Table" with no table yet reports that
				// nothing was quantified.
				if ((table_b.getText()=="Table")&&(table!=null)){
					showTable();
				}
				else if (table_b.getText()=="Protocol")
					showProtocol();
				else
					JOptionPane
							.showMessageDialog(
									null,
									"No quantifications found!",
									"Error",
									JOptionPane.ERROR_MESSAGE);
			}
		});
		correction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A correction changes the selected Ion object, which is shared with results, so
				// quantify rebuilds q and the table from the changed peak.
				if (selectedion!=null){
					if (correction(selectedion)){
						quantify();
						validate();
					}
				}
				else
					JOptionPane
							.showMessageDialog(
									null,
									"No Correction posible, because no entry in table selected!",
									"Error",
									JOptionPane.ERROR_MESSAGE);
			}
		});
		saver.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (format.getSelectedIndex()==0)
					savetoXLS();
				else if (format.getSelectedIndex()==1)
					savetoXML();
				else if (format.getSelectedIndex()==2)
					savetoSBML();
				else if (format.getSelectedIndex()==3)
					savetoCSV();
			}
		});
		
		// The radio buttons write the method straight into Preferences, so it holds for later runs
		// as well as for the next analyse.
		rb1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Preferences.setQuantmethod(Preferences.QUANTIFY_RT);
			}
		});
		rb2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Preferences.setQuantmethod(Preferences.QUANTIFY_RI);
			}
		});
	}
	
	/**
	 * Writes the table as XML: an analysis root holding one probe element, with one compound
	 * element per run of rows that share a compound and one ion element per row.
	 */
	private void savetoXML() {
		JFileChooser fc = new JFileChooser(Preferences.lastAnalyseFileUsed);
		fc.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.getName().toLowerCase().endsWith(".xml")
						|| pathname.isDirectory())
					return true;
				return false;
			}

			@Override
			public String getDescription() {
				return "Extensible Markup Language File (.xml)";
			}
		});
		int choice = fc.showDialog(this, "Save");
		File f = null;
		if (choice == JFileChooser.APPROVE_OPTION) {
			f = fc.getSelectedFile();
			// A missing .xml extension is appended, so "out" becomes "out.xml"; the full path is
			// kept as the starting folder for the next export.
			if (!f.getName().toLowerCase().endsWith(".xml")) {
				f = new File(f.getAbsolutePath() + ".xml");
			}

			Preferences.lastAnalyseFileUsed = f.getAbsolutePath();
			
			Document doc = new Document(new Element("analysis").setText("Results of MetaQuant-Analysis"));
			
			Element compound = null;
			Element probe = new Element("probe");
			probe.setAttribute("no","1");
			for (int i=0;i<table.getRowCount();i++){
				// Grouping relies on rows of the same compound being next to each other, which
				// buildtable asks for by sorting column 0 ascending. Example: rows A/73, A/147,
				// B/100 give one A element holding two ions, then one B element.
				if ((compound==null)||(compound.getText().compareTo(table.getValueAt(i, 0).toString())!=0)){
					compound = new Element("compound");
					compound.setText(table.getValueAt(i, 0).toString());
				}
				Element ion = new Element("ion");
				ion.setText(table.getValueAt(i, 1).toString());
				Element peaks = new Element("peaks");
				peaks.setText(table.getValueAt(i, 2).toString());
				Element areaoramount,averageamount = null;
				// In quantified mode, column 3 is the amount and column 4 the average. Otherwise
				// only column 3 is used, as the area.
				if (results.size()!=0){
					areaoramount = new Element("amount");
					areaoramount.setText(table.getValueAt(i, 3).toString());
					averageamount = new Element("average");
					averageamount.setText(table.getValueAt(i, 4).toString());
				}else{
					areaoramount = new Element("area");
					areaoramount.setText(table.getValueAt(i, 3).toString());
				}
				ion.addContent(peaks);
				ion.addContent(areaoramount);
				compound.addContent(ion);
				// A compound element is closed at the last row or when the next row names another
				// compound; the average added is the one from that closing row.
				if ((i+1==table.getRowCount())||(compound.getText().compareTo(table.getValueAt(i+1, 0).toString())!=0)){
					if (results.size()!=0)
						compound.addContent(averageamount);
					probe.addContent(compound);
				}
			}
			doc.getRootElement().addContent(probe);
			
			XMLOutputter serializer = new XMLOutputter();
			serializer.setFormat(Format.getPrettyFormat());
			try {
				FileOutputStream fileout = new FileOutputStream(f);
				serializer.output(doc, fileout);
				fileout.close();
			} catch (IOException e) {
				JOptionPane
				.showMessageDialog(
						null,
						"Error while writing file!",
						"Error",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	/**
	 * Writes the table as an SBML level 2 version 1 model with one compartment "gcms" and one
	 * species per table row.
	 */
	private void savetoSBML() {
		JFileChooser fc = new JFileChooser(Preferences.lastAnalyseFileUsed);
		fc.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.getName().toLowerCase().endsWith(".sbml")
						|| pathname.isDirectory())
					return true;
				return false;
			}

			@Override
			public String getDescription() {
				return "Systems Biology Markup Language File (.sbml)";
			}
		});
		int choice = fc.showDialog(this, "Save");
		File f = null;
		if (choice == JFileChooser.APPROVE_OPTION) {
			f = fc.getSelectedFile();
			if (!f.getName().toLowerCase().endsWith(".sbml")) {
				f = new File(f.getAbsolutePath() + ".sbml");
			}

			Preferences.lastAnalyseFileUsed = f.getAbsolutePath();
			
			Element esbml = new Element("sbml",sbml);
			esbml.addNamespaceDeclaration(sbml);
			esbml.setAttribute("level","2");
			esbml.setAttribute("version","1");
			Document doc = new Document(esbml);
			
			Element model = new Element("model",sbml);
			// The nmol unit definition (mole at scale -9) is only declared when amounts exist, so
			// species in area mode give no unit.
			if (results.size()!=0){
				Element listOfUnitsDef = new Element("listOfUnitDefinitions",sbml);
				Element UnitDef = new Element("unitDefinition",sbml);
				UnitDef.setAttribute("id","nmol");
				Element listOfUnits = new Element("listOfUnits",sbml);
				Element unit = new Element("unit",sbml);
				unit.setAttribute("kind","mole");
				unit.setAttribute("scale","-9");
				listOfUnits.addContent(unit);
				UnitDef.addContent(listOfUnits);
				listOfUnitsDef.addContent(UnitDef);
				model.addContent(listOfUnitsDef);
			}
			Element listOfComp = new Element("listOfCompartments",sbml);
			Element comp = new Element("compartment",sbml);
			comp.setAttribute("id", "gcms");
			listOfComp.addContent(comp);
			model.addContent(listOfComp);
			
			Element listOfSpecies = new Element("listOfSpecies",sbml);
			for (int i=0;i<table.getRowCount();i++){
				Element compound = new Element("species",sbml);
				// The ids are built from the row index, so each is unique even when several rows
				// (ions) share one compound name.
				compound.setAttribute("id", ("a" + i));
				compound.setAttribute("name", table.getValueAt(i, 0).toString());
				compound.setAttribute("compartment", "gcms");
				// Both branches take initialAmount from column 3; only the substanceUnits
				// attribute differs.
				if (results.size()!=0){
					compound.setAttribute("initialAmount", table.getValueAt(i, 3).toString());
					compound.setAttribute("substanceUnits", "nmol");
				}else
					compound.setAttribute("initialAmount", table.getValueAt(i, 3).toString());
				listOfSpecies.addContent(compound);
			}
			model.addContent(listOfSpecies);
			
			esbml.addContent(model);
			XMLOutputter serializer = new XMLOutputter();
			serializer.setFormat(Format.getPrettyFormat());

			try {
				FileOutputStream fileout = new FileOutputStream(f);
				serializer.output(doc, fileout);
				fileout.close();
			} catch (IOException e) {
				JOptionPane
				.showMessageDialog(
						null,
						"Error while writing file!",
						"Error",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	/**
	 * Writes the table to a single-sheet Excel workbook through Apache POI HSSF, with a bold
	 * header row and the data from row 1 on.
	 */
	private void savetoXLS() {
		JFileChooser fc = new JFileChooser(Preferences.lastAnalyseFileUsed);
		fc.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.getName().toLowerCase().endsWith(".xls")
						|| pathname.isDirectory())
					return true;
				return false;
			}

			@Override
			public String getDescription() {
				return "Microsoft Excel File(.xls)";
			}
		});
		int choice = fc.showDialog(this, "Save");
		File f = null;
		if (choice == JFileChooser.APPROVE_OPTION) {
			f = fc.getSelectedFile();
			if (!f.getName().toLowerCase().endsWith(".xls")) {
				f = new File(f.getAbsolutePath() + ".xls");
			}

			Preferences.lastAnalyseFileUsed = f.getAbsolutePath();
			HSSFWorkbook wb = new HSSFWorkbook();
			HSSFSheet sheet = wb.createSheet("MetaQuant");
			HSSFFont f1 = wb.createFont();
			f1.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			HSSFCellStyle cs1 = wb.createCellStyle();
			cs1.setFont(f1);
		     
			HSSFRow row = sheet.createRow(0);
			HSSFCell cell = row.createCell((short)0);
			cell.setCellStyle(cs1);
			cell.setCellValue("Compound");
			cell = row.createCell((short) 1);
			cell.setCellStyle(cs1);
			cell.setCellValue("Ion");
			cell = row.createCell((short) 2);
			cell.setCellStyle(cs1);
			cell.setCellValue("Peaks");
			cell = row.createCell((short) 3);
			// The header for column 3 and whether column 4 has one follow the same test on results
			// that chose the table model.
			if (results.size()!=0){
				cell.setCellStyle(cs1);
				cell.setCellValue("Amount [nmol]");
				cell = row.createCell((short) 4);
				cell.setCellStyle(cs1);
				cell.setCellValue("Average [nmol]");
			}else{
				cell.setCellStyle(cs1);
				cell.setCellValue("Area");
			}
			// Cell values are first copied out of the table into a plain array, then written one
			// sheet row below their table row.
			Object [][] arr = new Object[table.getRowCount()][table.getColumnCount()];
			for (int i=0;i<table.getRowCount();i++){
				for (int j=0;j<table.getColumnCount();j++)
					arr[i][j]=table.getValueAt(i, j);
			}
			for (int i = 0; i < arr.length; i++) {
				row = sheet.createRow(i + 1);
				for (short j = 0; j < table.getColumnCount(); j++) {
					cell = row.createCell(j);
					// Doubles and Integers are stored as numbers. Any other value is tried as a
					// double, so the text "12.5" becomes numeric; if parsing fails, its toString
					// goes in as text.
					if (arr[i][j] instanceof Double)
						cell.setCellValue((Double) arr[i][j]);
					else if (arr[i][j] instanceof Integer)
						cell.setCellValue((Integer) arr[i][j]);
					else{
						try{
							cell.setCellValue(Double.parseDouble(arr[i][j].toString()));
						}catch(Exception e){
							cell.setCellValue(arr[i][j].toString());
						}
					}
				}
			}

			try {
				FileOutputStream fileout = new FileOutputStream(f);
				wb.write(fileout);
				fileout.close();
			} catch (Exception e) {
				JOptionPane
				.showMessageDialog(
						null,
						"Error while writing file!",
						"Error",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	/**
	 * Writes the column names and then each row, with values joined by ",\t" and one line per row.
	 */
	private void savetoCSV() {
		JFileChooser fc = new JFileChooser(Preferences.lastAnalyseFileUsed);
		fc.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.getName().toLowerCase().endsWith(".csv")
						|| pathname.isDirectory())
					return true;
				return false;
			}

			@Override
			public String getDescription() {
				return "Comma Seperated Values (.csv)";
			}
		});
		int choice = fc.showDialog(this, "Save");
		File f = null;
		if (choice == JFileChooser.APPROVE_OPTION) {
			f = fc.getSelectedFile();
			if (!f.getName().toLowerCase().endsWith(".csv")) {
				f = new File(f.getAbsolutePath() + ".csv");
			}

			Preferences.lastAnalyseFileUsed = f.getAbsolutePath();
			try{
				PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(f)));
				StringBuffer sb = new StringBuffer();
				for (int n=0;n<table.getColumnCount();n++)
					sb.append(table.getColumnName(n) + ",\t");
				// This drops the trailing ",\t". For example, "a,\tb,\t" becomes "a,\tb".
				sb.delete(sb.length()-2, sb.length());
				pw.print(sb.toString() + "\n");
				for (int o=0;o<table.getRowCount();o++){
					sb = new StringBuffer();
					for (int n=0;n<table.getColumnCount();n++)
						sb.append(table.getValueAt(o, n) + ",\t");
					// Same trim of the trailing separator as for the header row.
					sb.delete(sb.length()-2, sb.length());
					pw.print(sb.toString() + "\n");
				}
				pw.close();
			}catch(IOException e1){
				JOptionPane
						.showMessageDialog(
								null,
								"Error while writing file!",
								"Error",
								JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	/**
	 * Opens a CorrectionDialog for the ion and copies any peak switch into it. It returns true if
	 * the ion was either corrected or switched, which tells the caller to requantify.
	 */
	private boolean correction(Ion ion){
		Component c = this;
		// Walks up to the enclosing JFrame to own the dialog; the panel must sit inside a JFrame,
		// or getParent eventually returns null and the loop throws.
		while (!(c instanceof JFrame))
			c = c.getParent();
		CorrectionDialog cd = new CorrectionDialog((JFrame)c, ion, Integer.parseInt(tf_pt.getText()));
		// The dialog's state is read straight after construction, and a manual correction is
		// recorded in the peak text.
		if(cd.iscorrected())
			ta_peaks.append("Manual correction:\n" + ion.getPeak());
		if (cd.isswitched()){
			// Peaks, chosen peak and text are copied into the existing Ion instead of swapping the
			// object, so the lists in results and analysed that hold it see the change.
			ion.setPeaks(cd.getSwitchedIon().getPeaks());
			ion.setPeak(cd.getSwitchedIon().getPeak());
			ion.settext(cd.getSwitchedIon().getText());
		}
		if (cd.iscorrected() || cd.isswitched())
			return true;
		else
			return false;
	}
	
	/**
	 * Builds a new Quantification from every compound in results. A compound whose regression
	 * throws is only logged, and the others still go in. The table is then rebuilt.
	 */
	private void quantify(){
		q = new Quantification();
		for (Iterator<Compound4> iterator = results.keySet().iterator(); iterator.hasNext();) {
			Compound4 c = iterator.next();
			try {
				q.addQuantification(c, results.get(c));
			} catch (Exception e1) {
				ta_protocol.append("Error in regression!\n");
			}
		}
		buildtable();
	}
	
	/**
	 * Wraps either the quantification's model, when results is non-empty, or a total-area model
	 * over notanalysed in a TableSorter, then creates a fresh JTable on it.
	 */
	private void buildtable(){
		TableSorter sorter;
		if (results.size() != 0) {
			TableModel dataModel = this.q.getTableModel();
			sorter = new TableSorter(dataModel);
		} else {
			TableModel dataModel = new TotalQuantificationTableModel(
					notanalysed);
			sorter = new TableSorter(dataModel);
		}
		// Integer and Double columns are compared through their text parsed as numbers, so "73"
		// sorts before "147". If either side fails to parse, the two texts are compared as
		// strings.
		sorter.setColumnComparator(Integer.class, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				try {
					Integer first = new Integer(o1.toString());
					Integer second = new Integer(o2.toString());
					return first.compareTo(second);

				} catch (NumberFormatException e) {
					return o1.toString().compareTo(o2.toString());
				}
			}

		});
		sorter.setColumnComparator(Double.class, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				try {
					Double first = new Double(o1.toString());
					Double second = new Double(o2.toString());
					return first.compareTo(second);

				} catch (NumberFormatException e) {
					return o1.toString().compareTo(o2.toString());
				}
			}

		});
		// Sorting by compound and then by ion keeps the rows of one compound together in ion
		// order, which the XML grouping depends on.
		sorter.setSortingStatus(0, TableSorter.ASCENDING);
		sorter.setSortingStatus(1, TableSorter.ASCENDING);
		table = new JTable(sorter);
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				getBackData(e);
			}
		});
		table.getTableHeader().setReorderingAllowed(false);
		table.getColumnModel().getColumn(1).setPreferredWidth(10);
		table.getColumnModel().getColumn(2).setPreferredWidth(20);
		table.getColumnModel().getColumn(3).setPreferredWidth(20);
		new ExcelAdapter(table);
		// If the table view is already showing, it is refreshed so the scroller holds the new
		// JTable instead of the old one.
		if (table_b.getText().compareTo("Protocol")==0)
			showTable();
	}

	/**
	 * @param allcompounds the allcompounds to set
	 */
	public void setCompoundList (CompoundList<Compound4> allcompounds) {
		this.allcompounds = allcompounds;
	}
	
	/**
	 * Lets the user pick a GC/MS file and returns it only if GCMSparser accepts it as valid;
	 * otherwise the current datafile is returned, so the earlier choice stays.
	 */
	private File choose_file(){
		JFileChooser fc = new JFileChooser(Preferences.lastGCMSFileUsed);
		fc.setFileFilter(new GCMSFileFilter());
		int choice = fc.showDialog(this,"Load");
		File f = null;
		if (choice == JFileChooser.APPROVE_OPTION && GCMSparser.isValidGCMSFile(fc.getSelectedFile())) {
			f = fc.getSelectedFile();
			file.setText(f.getName());
			file.setToolTipText(f.getAbsolutePath());
			Preferences.lastGCMSFileUsed = f.getAbsolutePath();
			// For netCDF files, the first scan and scan rate read from the file can be copied into
			// Preferences if the user answers yes.
			if (GCMSparser.check_netcdf(f)){
				float[] vals = NETCDFparser.getFSandSR(f);
				int answer = JOptionPane.showConfirmDialog(null,"<html>Following data for first scan / scan rate has been found in netCDF!<br>first scan: " +
								vals[0] + "<br>scan rate: " + vals[1] + "<br>" + "Submit data to preferences?",
								"Submit data to preferences?",
								JOptionPane.YES_NO_OPTION);
				if (answer==JOptionPane.YES_OPTION){
					Preferences.fs = vals[0];
					Preferences.sr = vals[1];
				}
			}
			return f;
		} else if (choice != JFileChooser.CANCEL_OPTION && !GCMSparser.isValidGCMSFile(fc.getSelectedFile()))
			JOptionPane.showMessageDialog(null,"Invalid GC/MS file!","Error",JOptionPane.ERROR_MESSAGE);
		return datafile;
	}
	
	/**
	 * Runs peak recognition for every compound against datafile. It resets the three result maps
	 * and the protocol on each call, fills them per compound, and then quantifies.
	 */
	private void analyse(){
		analysed = new Hashtable<Compound4, ArrayList<Ion>>();
		notanalysed = new Hashtable<Compound4, ArrayList<Ion>>();
		results = new Hashtable<Compound4, ArrayList<Ion>>();
		ta_protocol.setText("");
		if ((this.datafile != null)&&(this.allcompounds!=null)) {
			float rettime,start,stop;
			// Both parameters are parsed before the file is opened, so bad text stops the run with
			// a NumberFormatException after the maps have already been cleared.
			int pt = (Integer.parseInt(tf_pt.getText()));
			int tf = (Integer.parseInt(tf_tf.getText()));
			GCMSparser rgcms = GCMSparser.getParser(this.datafile);
			if (rgcms==null){
				JOptionPane.showMessageDialog(null,"File Format not supported!","Error",JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The internal-standard area is set from the same file and parameters, by index or by
			// time to match the radio button. If it fails, the user is warned but the run goes on.
			if (Preferences.isInternalStandardSelected()){
				try{
					if (rb2.isSelected())
						Preferences.setInternalStandardArea(this.allcompounds, true, this.datafile,pt,tf);
					else
						Preferences.setInternalStandardArea(this.allcompounds, false, this.datafile,pt,tf);
				}catch(NullPointerException e){
					JOptionPane.showMessageDialog(null,"Internal Standard not recognized (no peak?)!\nCheck by using the Calibration tab and analyse the internal standard!","Error",JOptionPane.ERROR_MESSAGE);
				}
			}else
				Preferences.intstd_area = -1;
			// Stays true for the whole compound loop and is reset to false after it.
			if (Preferences.isInternalStandardSelected())
				Peak.showNormalizedArea = true;
			for (Iterator<Compound4> iterator = this.allcompounds.iterator(); iterator.hasNext();) {
				Compound4 c = iterator.next();
				// Retention time and window widths are stored in milliseconds and turned into
				// minutes here. Example: rettime 300000 ms gives 5.0 min, and windowl 6000 ms
				// gives start 4.9 min.
				rettime = c.getRettime()/60000.0F;
				if (rb2.isSelected())
					rettime = rettimeoutofretindex(c.getRetindex()/1000.0F);
				start = rettime - c.getWindowl()/60000.0F;
				stop = rettime +  c.getWindowr()/60000.0F;
				// Compounds whose window falls outside the file's scans are skipped and only
				// logged.
				if (rgcms.rangetest(start, stop)) {
					// exclude ions to confirm
					ArrayList<Integer> excludes = c.getExcluders();
					ArrayList<Ion> testionarray = rgcms.getIons(start,
							stop, rettime, excludes);
					for (Iterator<Ion> iterator2 = testionarray.iterator(); iterator2
							.hasNext();) {
						Ion ion = iterator2.next();
						try {
							ion.setPeaks(Peak.getInstances(this.datafile,
									ion, pt, tf));
						} catch (Exception e) {
							if (e.getMessage()=="Scans not found")
								this.ta_protocol
										.append("Ion"
												+ ion
												+ ": Required scans for Analysis cannot be found\n");
							else if (e.getMessage()=="UnknownTypeOfPeak")
								this.ta_protocol
								.append("Ion"
										+ ion
										+ ": Excludelist-unknown type of peak\n");
							else
								this.ta_protocol
								.append("Ion"
										+ ion
										+ ": Excludelist-peak recognition failure\n");
						}
						// The ion text is rebuilt as a compound and window header followed by the
						// text the peak search left, then the list of peaks.
						String temppeaktext = ion.getText();
						ion.cleartext();
						ion.appendtext((c.getCompound() + ":\n"));
						ion.appendtext((""
								+ MainPanel.formattime(start)
								+ " to " + MainPanel.formattime(stop ) + " (Ion " + ion + ")\n"));
						ion.appendtext(temppeaktext);
						ion.appendtext(Peak.printpeaks(ion.getPeaks()));
						// With several peaks, the one kept is the peak nearest the retention time
						// or the largest, depending on Preferences.reducer; with any other reducer
						// value the kept peak is left as it was. With one peak that peak is kept,
						// and with none no peak is set.
						if (ion.getPeaks().size() > 1) {
							if (Preferences.reducer == Preferences.REDUCE_BY_RT) {
								ion.setPeak(Peak.reducetoonebyRT(ion
										.getPeaks(), rettime));
							}
							else if (Preferences.reducer == Preferences.REDUCE_BY_AREA) {
								ion.setPeak(Peak.reducetoone(ion
										.getPeaks()));
							}
							ion.appendtext(("proposed to quantify:\n"));
							ion.appendtext(("retentiontime: "
									+ rettime
									+ "\n"));
							ArrayList<Peak> pseudpeaks = new ArrayList<Peak>();
							pseudpeaks.add(ion.getPeak());
							ion.appendtext(Peak
									.printpeaks(pseudpeaks));
						} else if (ion.getPeaks().size() == 1)
							ion.setPeak(ion.getPeaks().get(0));
						// When an internal standard is in use, every peak area of the ion is
						// replaced by its normalized area.
						if (Preferences.isInternalStandardSelected())
							for (Peak p : ion.getPeaks())
								p.area = Preferences.getNormalizedArea(p.area);
					}
					ArrayList<Integer> quants = c.getQuantifiers();
					ArrayList<Ion> ionarray = rgcms.getIons(start, stop,
							rettime, quants);
					ArrayList<Ion> deleteion = new ArrayList<Ion>();
					// Calibrated compounds go through calibration checks and then into results;
					// all others go to notanalysed for total-area display.
					if (c.calibrated()) {
						ArrayList<Ion> an = new ArrayList<Ion>();
						// ArrayList.clone is shallow, so the ions in analysed are the same objects
						// as in ionarray, and peak detection below shows up in both.
						an.addAll(new ArrayList<Ion>((ArrayList<Ion>) ionarray.clone()));
						an.addAll(testionarray);
						analysed.put(c, an);
						this.ta_protocol
								.append((c.toString() + "\n"));
						for (Iterator<Ion> iterator2 = ionarray.iterator(); iterator2
								.hasNext();) {
							Ion ion = iterator2.next();
							// An ion needs a calibration with more than one point; without one it
							// is logged and marked for removal.
							if ((c.getCalibration(ion.getName()) != null)
									&& (c.getCalibration(ion.getName())
											.getSize() > 1)) {
								try {
									ion.setPeaks(Peak.getInstances(
											this.datafile, ion, pt, tf));
								} catch (Exception e) {
									if (e.getMessage()=="Scans not found")
										this.ta_protocol
												.append(ion
														+ ": Required scans for Analysis cannot be found\n");
									else if (e.getMessage()=="UnknownTypeOfPeak")
										this.ta_protocol
										.append(ion
												+ ": unknown type of peak\n");
									else
										this.ta_protocol
										.append(ion
												+ ": peak recognition failure\n");
								}
								String temppeaktext = ion.getText();
								ion.cleartext();
								ion.appendtext((c.getCompound() + ":\n"));
								ion.appendtext((""
												+ MainPanel.formattime(start)
												+ " to "
												+ MainPanel.formattime(stop) + " (Ion " + ion + ")\n"));
								ion.appendtext(temppeaktext);
								ion.appendtext(Peak.printpeaks(ion
										.getPeaks()));
								if (ion.getPeaks().size() > 1) {
									if (Preferences.reducer == Preferences.REDUCE_BY_RT) {
										ion.setPeak(Peak.reducetoonebyRT(ion
												.getPeaks(),rettime));
										}
									else if (Preferences.reducer == Preferences.REDUCE_BY_AREA) {
										ion.setPeak(Peak.reducetoone(ion
												.getPeaks()));
									}
									ion.appendtext(("proposed to quantify:\n"));
									ion.appendtext(("retentiontime: "
											+ rettime
											+ "\n"));
									ArrayList<Peak> pseudpeaks = new ArrayList<Peak>();
									pseudpeaks.add(ion.getPeak());
									ion.appendtext(Peak.printpeaks(pseudpeaks));
								} else if (ion.getPeaks().size() == 1)
									ion.setPeak(ion.getPeaks().get(0));
								if (Preferences.isInternalStandardSelected())
									for (Peak p : ion.getPeaks())
										p.area = Preferences.getNormalizedArea(p.area);
							} else {
								deleteion.add(ion);
								this.ta_protocol
										.append(ion
												+ ": Deleted: too less calibrations!\n");
								continue;
							}
							// A near-zero area or an empty peak list is only logged; the ion is
							// not put in deleteion, so it stays in results.
							if (((ion.getPeak().area - 0) < 0.0001)
									|| (ion.getPeaks().size() == 0)) {
								this.ta_protocol.append(ion
										+ ": Nullarea found, not analysed!\n");
								continue;
							}
						}
						// Removal happens after the loop, because removing from ionarray while its
						// iterator is running would throw ConcurrentModificationException.
						ionarray.removeAll(deleteion);
						for (Iterator<Ion> iterator2 = ionarray.iterator(); iterator2
								.hasNext();) {
							Ion ionc = iterator2.next();
							for (Iterator<Ion> iterator3 = testionarray.iterator(); iterator3
									.hasNext();) {
								Ion ionc2 = iterator3.next();
								// Each remaining quantifier peak is checked against every
								// exclusion ion. Example: quant area 10000 and excludepercent 500
								// give 10000*500/10000 = 500, so an exclusion peak with area above
								// 500 is logged. The ion is still kept.
								if ((ionc.getPeak().area * c.getExcludepercent())/10000 < ionc2
										.getPeak().area) {
									this.ta_protocol.append(ionc
											+ ": excluded ion " + ionc2
											+ " found!\n");
								}
							}
						}
						results.put(c, ionarray);
					} else {
						// Uncalibrated compounds run peak detection on all their quantifier ions
						// with no calibration filter. Their window header prints start and stop as
						// raw minutes instead of formattime.
						ArrayList<Ion> an = new ArrayList<Ion>();
						an.addAll(new ArrayList<Ion>((ArrayList<Ion>) ionarray.clone()));
						an.addAll(testionarray);
						notanalysed.put(c, an);
						for (Iterator<Ion> iterator2 = ionarray.iterator(); iterator2.hasNext();) {
							Ion ion = iterator2.next();
							try {
								ion.setPeaks(Peak.getInstances(this.datafile, ion, pt, tf));
							} catch (Exception e) {
								if (e.getMessage()=="Scans not found")
									this.ta_protocol.append(ion + ": Required scans for Analysis cannot be found\n");
								else if (e.getMessage()=="UnknownTypeOfPeak")
									this.ta_protocol.append(ion + ": unknown type of peak\n");
								else
									this.ta_protocol.append(ion + ": peak recognition failure\n");
							}
							String temppeaktext = ion.getText();
							ion.cleartext();
							ion.appendtext((c.getCompound() + ":\n"));
							ion.appendtext((""
									+ start
									+ " to " + stop + " (Ion " + ion + ")\n"));
							ion.appendtext(temppeaktext);
							ion.appendtext(Peak.printpeaks(ion.getPeaks()));
							if (ion.getPeaks().size() > 1) {
								if (Preferences.reducer == Preferences.REDUCE_BY_RT) {
									ion.setPeak(Peak.reducetoonebyRT(ion.getPeaks(),rettime));
								}
								else if (Preferences.reducer == Preferences.REDUCE_BY_AREA) {
									ion.setPeak(Peak.reducetoone(ion.getPeaks()));
								}
								ion.appendtext(("proposed to quantify:\n"));
								ion.appendtext(("retentiontime: "+ rettime + "\n"));
								ArrayList<Peak> pseudpeaks = new ArrayList<Peak>();
								pseudpeaks.add(ion.getPeak());
								ion.appendtext(Peak.printpeaks(pseudpeaks));
							} else if (ion.getPeaks().size() == 1)
								ion.setPeak(ion.getPeaks().get(0));
							if (Preferences.isInternalStandardSelected())
								for (Peak p : ion.getPeaks())
									p.area = Preferences.getNormalizedArea(p.area);
						}
					}
				} else {
					this.ta_protocol.append(c + "\n" + "Required scans for Analysis cannot be found. Check for Retentiontime!\n");
				}
			}
			// The flag is cleared before quantify, so only the peaks built in this run were
			// created while it was set.
			Peak.showNormalizedArea = false;
			quantify();
			// With no calibrated compound, quantify leaves an empty Quantification and buildtable
			// falls back to the total-area model over notanalysed.
			if (analysed.size()==0)
				this.ta_protocol.append("No Quantification done because of missing calibrations.\nSee Table for total area analysis.");
		} else
			JOptionPane.showMessageDialog(null,
					"Please select file!", "Error", JOptionPane.ERROR_MESSAGE);
		this.ta_protocol.setCaretPosition(0);
	}
	
	/**
	 * Converts a retention index to a retention time in minutes by linear interpolation between
	 * standards in Preferences.std, where column 1 is the index and column 2 the time, both as
	 * text. An exact index match returns its time directly.
	 */
	public static float rettimeoutofretindex(float ri) {
		String[][] data = Preferences.std;
		// Float.MIN_VALUE and Float.MAX_VALUE act as markers for "no standard found yet" below and
		// above ri.
		float leftirange = Float.MIN_VALUE, lefttrange = Float.MIN_VALUE, rightirange = Float.MAX_VALUE, righttrange = Float.MIN_VALUE;
		for (int n = 0; n < data.length; n++) {
			if (Float.parseFloat(data[n][1]) == ri)
				return Float.parseFloat(data[n][2]);
			else if ((Float.parseFloat(data[n][1]) > leftirange)
					&& (Float.parseFloat(data[n][1]) < ri)) {
				leftirange = Float.parseFloat(data[n][1]);
				lefttrange = Float.parseFloat(data[n][2]);
			} else if ((Float.parseFloat(data[n][1]) < rightirange)
					&& (Float.parseFloat(data[n][1]) > ri)) {
				rightirange = Float.parseFloat(data[n][1]);
				righttrange = Float.parseFloat(data[n][2]);
			}
		}
		// With no standard below ri, the two nearest standards above are used and the line is
		// extrapolated downward; the next branch does the same upward when none lies above.
		if (leftirange == Float.MIN_VALUE) {
			leftirange = rightirange;
			lefttrange = righttrange;
			rightirange = Float.MAX_VALUE;
			for (int n = 0; n < data.length; n++) {
				if ((Float.parseFloat(data[n][1]) > leftirange)
						&& (Float.parseFloat(data[n][1]) < rightirange)) {
					rightirange = Float.parseFloat(data[n][1]);
					righttrange = Float.parseFloat(data[n][2]);
				}
			}
		} else if (rightirange == Float.MAX_VALUE) {
			rightirange = leftirange;
			righttrange = lefttrange;
			leftirange = Float.MIN_VALUE;
			for (int n = 0; n < data.length; n++) {
				if ((Float.parseFloat(data[n][1]) < rightirange)
						&& (Float.parseFloat(data[n][1]) > leftirange)) {
					leftirange = Float.parseFloat(data[n][1]);
					lefttrange = Float.parseFloat(data[n][2]);
				}
			}
		}
		// Slope and intercept of index over time. Example: standards (1000, 5.0) and (1200, 7.0)
		// give m=100 and b=500, so ri 1100 maps to (1100-500)/100 = 6.0. Results below the first
		// scan time Preferences.fs are raised to fs.
		float m = (rightirange - leftirange) / (righttrange - lefttrange);
		float b = -1 * (m * lefttrange - leftirange);
		if ((ri - b) / m > Preferences.fs)
			return (ri - b) / m;
		else
			return Preferences.fs;
	}
	
	/**
	 * On a double click, finds the ion for the clicked row and shows its text and chart. The
	 * compound in column 0 and the ion number in column 1 are read from the sorter, which is the
	 * table's own model, so the view row indexes it directly.
	 */
	private void getBackData(MouseEvent e) {
		if (e.getClickCount() == 2) {
			JTable table = (JTable) e.getSource();
			TableSorter model = (TableSorter) table.getModel();
			Compound4 comp = (Compound4) model.getValueAt(table.getSelectedRow(),0);
			ArrayList<Ion> allions;
			// The map is picked by the same test on results that buildtable used, so the row's
			// compound is looked up in the map that the table shows.
			if (results.size()!=0)
				allions = results.get(comp);
			else 
				allions = notanalysed.get(comp);
			int iion = Integer.parseInt(model.getValueAt(table.getSelectedRow(),1).toString());
			Ion action = null;
			for (Ion ion : allions) {
				if (ion.getName()==iion)
					action=ion;
			}
			this.selectedion=action;
			ta_peaks.setText(action.getText());
			ta_peaks.setCaretPosition(0);
			remove(chart);
			chart = Peak.showgraphwithpeaks(action, action.getPeaks());
			chart.setPreferredSize(new Dimension(400,300));
			add(chart,new GridBagConstraints(2, 0, 1, 3, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
			validate();
		}
	}
	
	/**
	 * Same lookup as the mouse handler, but for a given row index; configureFromBA uses it to open
	 * a preselected row.
	 */
	private void getBackData(int selectedRow) {
			TableSorter model = (TableSorter) table.getModel();
			Compound4 comp = (Compound4) model.getValueAt(selectedRow,0);
			ArrayList<Ion> allions;
			if (results.size()!=0)
				allions = results.get(comp);
			else 
				allions = notanalysed.get(comp);
			int iion = Integer.parseInt(model.getValueAt(selectedRow,1).toString());
			Ion action = null;
			for (Ion ion : allions) {
				if (ion.getName()==iion)
					action=ion;
			}
			selectedion=action;
			ta_peaks.setText(action.getText());
			ta_peaks.setCaretPosition(0);
			remove(chart);
			chart = Peak.showgraphwithpeaks(action, action.getPeaks());
			chart.setPreferredSize(new Dimension(400,300));
			add(chart,new GridBagConstraints(2, 0, 1, 3, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
			validate();
	}
	
	/**
	 * Puts the table scroller in the protocol's cell (2,3), shows the export controls and relabels
	 * the toggle button "Protocol".
	 */
	private void showTable(){
		scroller_protocol.setVisible(false);
		scroller_table.setPreferredSize(new Dimension(400,300));
		scroller_table.setViewportView(table);
		add(scroller_table,new GridBagConstraints(2, 3, 1, 2, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
		scroller_table.setVisible(true);
		saver.setVisible(true);
		format.setVisible(true);
		table_b.setText("Protocol");
		table_b.setIcon(new ImageIcon(getClass().getResource("/res/sn043.png")));
		validate();
	}
	
	/**
	 * Reverses showTable: the protocol shows again, the export controls hide and the button reads
	 * "Table".
	 */
	private void showProtocol(){
		scroller_protocol.setVisible(true);
		scroller_table.setVisible(false);
		saver.setVisible(false);
		format.setVisible(false);
		table_b.setText("Table");
		table_b.setIcon(new ImageIcon(getClass().getResource("/res/sc_dbnewtable.png")));
	}

	/**
	 * Loads one probe's stored maps, protocol, quantification, file and parameters from rs, so the
	 * panel shows an earlier batch result without running analyse.
	 */
	public void configureFromBA(BAResultStructure rs, CompoundList<Compound4> allcompounds, int probe, int selectedCompound) {
		this.probe=probe;
		this.analysed=rs.getAnalysed(probe);
		this.allcompounds=allcompounds;
		this.notanalysed=rs.getNotanalysed(probe);
		this.results=rs.getResults(probe);
		this.ta_protocol.append(rs.getProtocol(probe));
		this.ta_protocol.setCaretPosition(0);
		this.q=rs.getQuantification(probe);
		this.ionsandfile.remove(label1);
		label1 = new JLabel("Probe #" + (probe+1));
		this.ionsandfile.add(label1, new GridBagConstraints(0, 0, 1, 1, 0,
				0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(3, 3,
						0, 0), 0, 0));
		// The ion combo and file chooser are hidden, since this view's data and file come from the
		// result structure.
		this.comboions.setVisible(false);
		this.filechooser.setVisible(false);
		this.datafile=new File(rs.getFilename(probe));
		this.file.setText(datafile.getName());
		this.file.setToolTipText(datafile.getAbsolutePath());
		this.tf_pt.setText(rs.getPT(probe)+"");
		this.tf_tf.setText(rs.getTF(probe)+"");
		// Matches the method text written by getChangesForBA; setSelected fires no ActionEvent, so
		// Preferences is not changed here.
		if (rs.getMethod(probe).contains("index"))
			this.rb2.setSelected(true);
		else
			this.rb1.setSelected(true);
		buildtable();
		showTable();
		// selectedCompound is used as a row index in the sorted table, and it must lie within the
		// row count.
		table.setRowSelectionInterval(selectedCompound, selectedCompound);
		getBackData(selectedCompound);
		this.repaint();
		this.validate();
	}

	/**
	 * Writes the panel's current maps, quantification, protocol text, parameters and method back
	 * into rs under this probe's index. The method text is the one configureFromBA checks for
	 * "index".
	 */
	public void getChangesForBA(BAResultStructure rs) {
		String method;
		if (rb1.isSelected())
			method="Retention time";
		else
			method="Retention index";
		rs.change(probe, results, analysed, notanalysed, q,
				this.ta_protocol.getText(), Integer
						.parseInt(this.tf_pt.getText()), Integer
						.parseInt(this.tf_tf.getText()),method);
	}
	
	/**
	 * Sets the radio buttons from the stored preference. Because setSelected fires no action
	 * event, their listeners do not write the preference back.
	 */
	public void setQuantificationMethod(short method){
		if (Preferences.getQuantmethod()==Preferences.QUANTIFY_RI)
			rb2.setSelected(true);
		else
			rb1.setSelected(true);
	}
}
