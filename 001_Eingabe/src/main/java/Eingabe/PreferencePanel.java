package Eingabe;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class PreferencePanel extends JPanel{
	private Compound4 selected = null;
	private JTextField tf_fs = new JTextField(10),
	tf_sr = new JTextField(10),
	tf_pt = new JTextField(5),
	tf_tf = new JTextField(5);
	private ButtonGroup group = new ButtonGroup();
	private JRadioButton
	rb1 = new JRadioButton("Largest area"),
	rb2 = new JRadioButton("Nearest retention time");
	private RiStandardTableModel stdtablemodel = new RiStandardTableModel();
	private JTable table = new JTable(stdtablemodel);
	private TableSorter sorter;
	private JButton
	addition = new JButton("Add standard"),
	removeall = new JButton("Remove all standards");
	private JPanel ristandard = new JPanel();
	private JScrollPane sp_ristandard = new JScrollPane();
	private JButton 
	save = new JButton("Save"),
	discard = new JButton("Discard changes");
	private RIMaster master;
	
	//Dialog elements (RI-standard)
	private JDialog d;
	private JRadioButton
	b1 = new JRadioButton( "<html>" +
			"Select a compound out of list:<br>" +
	"<i>Values for retention time and -index will be transferred</i>" +
	"</html>"),
	b2 = new JRadioButton ("<html>Manual entry:</html>");
	private JComboBox jc = new JComboBox();
	private JTextField
	tf_compname = new JTextField(),
	tf_retindex = new JTextField(),
	tf_rettime = new JTextField();
	
	private JPanel intstandard = new JPanel();
	private JComboBox cb_std = new JComboBox();
	JTextField 
	tf_nv = new JTextField(10), 
	tf_stdion = new JTextField(10);
	
	/**
	 * Only stores the reference; nothing on the panel is refreshed.
	 */
	public void update_values(Compound4 selected){
		this.selected = selected;
	}
	
	public PreferencePanel(RIMaster master) {
		this.master = master;
		setLayout(new GridBagLayout());
		JPanel
		scanparameters	= new JPanel(),
		reductionparameters  = new JPanel(),
		analyseparameters = new JPanel();

		scanparameters.setLayout(new GridBagLayout());
		scanparameters.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(),"Default scanning parameters"));
		scanparameters.add(new JLabel("First scan:"), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
		scanparameters.add(tf_fs, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
		tf_fs.setToolTipText(Strings.PP_fs);
		scanparameters.add(new JLabel("Scanning rate:"), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
		scanparameters.add(tf_sr, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
		tf_sr.setToolTipText(Strings.PP_sr);

		analyseparameters.setLayout(new GridBagLayout());
		analyseparameters.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(),"Default parameters (Peak recognition)"));
		analyseparameters.add(new JLabel("Peak threshold:"), new GridBagConstraints(0, 1, 1, 1, 0.2, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.WEST, new Insets(3, 3, 0, 0), 0, 0));
		analyseparameters.add(tf_pt, new GridBagConstraints(1, 1, 1, 1, 0.8, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.WEST, new Insets(3, 3, 0, 0), 0, 0));
		tf_pt.setToolTipText(Strings.PP_pt);
		analyseparameters.add(new JLabel("Tailing factor:"), new GridBagConstraints(0, 2, 1, 1, 0.2, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.WEST, new Insets(3, 3, 0, 0), 0, 0));
		analyseparameters.add(tf_tf, new GridBagConstraints(1, 2, 1, 1, 0.8, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.WEST, new Insets(3, 3, 0, 0), 0, 0));
		tf_tf.setToolTipText(Strings.PP_tf);

		reductionparameters.setLayout(new GridBagLayout());
		reductionparameters.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(),"Automatic peak selection"));
		reductionparameters.add(rb1, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
		reductionparameters.add(rb2, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
		group.add(rb1);
		rb1.setToolTipText(Strings.PP_reductionbyarea);
		group.add(rb2);
		rb2.setToolTipText(Strings.PP_reductionbyrt);
		rb1.setSelected(true);
		
		intstandard.setLayout(new GridBagLayout());
		intstandard.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(),"Internal standard"));
		setIntStd();
		tf_nv.setText(Preferences.intstd_nv+"");
		tf_stdion.setText(Preferences.intstd_ion+"");
		intstandard.add(new JLabel("Compound:"), new GridBagConstraints(0, 0, 1, 1, 0.2, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.WEST, new Insets(3, 3, 0, 0), 0, 0));
		intstandard.add(cb_std, new GridBagConstraints(1, 0, 1, 1, 0.8, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.WEST, new Insets(3, 3, 0, 0), 0, 0));
		cb_std.setToolTipText(Strings.PP_is);
		intstandard.add(new JLabel("Ion:"), new GridBagConstraints(0, 1, 1, 1, 0.2, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.WEST, new Insets(3, 3, 0, 0), 0, 0));
		intstandard.add(tf_stdion, new GridBagConstraints(1, 1, 1, 1, 0.8, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.WEST, new Insets(3, 3, 0, 0), 0, 0));
		tf_stdion.setToolTipText(Strings.PP_ision);
		intstandard.add(new JLabel("Normalization value:"), new GridBagConstraints(0, 2, 1, 1, 0.2, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.WEST, new Insets(3, 3, 0, 0), 0, 0));
		intstandard.add(tf_nv, new GridBagConstraints(1, 2, 1, 1, 0.8, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.WEST, new Insets(3, 3, 0, 0), 0, 0));
		tf_nv.setToolTipText(Strings.PP_nv);

		ristandard.setLayout(new GridBagLayout());
		ristandard.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(),"RI-standard"));
		table.getColumnModel().getColumn(0).setPreferredWidth(200);
		
		sp_ristandard.getViewport().add(table);
		sp_ristandard.setPreferredSize(new Dimension(500,300));
		ristandard.add(sp_ristandard, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
		addition.setIcon(new ImageIcon(this.getClass().getResource("/res/sc_addtable.png")));
		addition.setToolTipText(Strings.PP_addition);
		removeall.setIcon(new ImageIcon(this.getClass().getResource("/res/sc_dbtabledelete.png")));
		removeall.setToolTipText(Strings.PP_removeall);
		ristandard.add(addition, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
		ristandard.add(removeall, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));

		add(scanparameters, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 0, 0), 0, 0));
		add(analyseparameters, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 0, 0), 0, 0));
		add(reductionparameters, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 0, 0), 0, 0));
		add(intstandard, new GridBagConstraints(1, 1 , 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 0, 0), 0, 0));
		add(ristandard, new GridBagConstraints(0, 2 , 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 0, 0), 0, 0));
		
		save.setIcon(new ImageIcon(this.getClass().getResource("/res/nu07.png")));
		save.setToolTipText(Strings.PP_save);
		discard.setIcon(new ImageIcon(this.getClass().getResource("/res/nu08.png")));
		discard.setToolTipText(Strings.PP_discard);
		add(save, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
		// Shares the same grid cell as Save; the EAST anchor places it on the opposite side of
		// that cell.
		add(discard, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));

		// The selection takes effect in Preferences immediately, independent of Save or Discard.
		rb1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Preferences.reducer = 0;
			}
		});

		rb2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Preferences.reducer = 1;
			}
		});

		addition.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openRIAddDialog();
			}
		});

		removeall.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Removal takes effect in the model at once. Only Discard restores the list, by
				// reloading it from Preferences.std.
				stdtablemodel.deletestandards();
				updatetable();
			}
		});

		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(validated()){
					setdefaultvalues();
				}
			}
		});

		discard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getdefaultvalues();
			}
		});

		// Loads the stored preferences into the fields and builds the first sorted table. This
		// must run after all components exist.
		getdefaultvalues();

	}
	/**
	 * Rebuilds the sorter and table from scratch on every change to the standards model, so
	 * listeners and column widths are set again each time. The Delete-key handler calls this
	 * method again after a removal.
	 */
	private void updatetable(){
		ristandard.remove(table);
		sorter = new TableSorter(stdtablemodel);
		// Sorts Long-typed columns numerically when both cells parse as longs, e.g. "9" before
		// "10". If either cell fails to parse, it falls back to plain string order, so mixed
		// content still yields a stable comparison.
		sorter.setColumnComparator(Long.class, new Comparator(){
			public int compare(Object o1, Object o2) {
				try{
					Long
					i1 = new Long(o1.toString()),
					i2 = new Long(o2.toString());
					return i1.compareTo(i2);}
				catch(NumberFormatException e){
					return o1.toString().compareTo(o2.toString());
				}				
			}
		});
		// The table opens sorted on column 1. The standards saved by setdefaultvalues come out in
		// this sorted view order, not in insertion order.
		sorter.setSortingStatus(1, 1);
		table = new JTable(sorter);
		table.getColumnModel().getColumn(0).setPreferredWidth(200);
		table.setSelectionMode(0);
		table.getTableHeader().setReorderingAllowed(false);
		table.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent event){
				// Column 0 of the selected view row is read through the sorter, not the raw model,
				// so the removed standard is the one the user sees selected.
				if(event.getKeyCode() == KeyEvent.VK_DELETE && table.getSelectedRow() >= 0){
					stdtablemodel.deletestandard(
							sorter.getValueAt(
									table.getSelectedRow(), 0
							).toString()
					);
					updatetable();
				}
			}
		});
		sp_ristandard.getViewport().add(table);
		ristandard.add(sp_ristandard, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
		validate();
		repaint();
	}
	/**
	 * Index 0 is always the "No int. standard" entry, so compound n from the master list lands at
	 * index n. If no name matches Preferences.intstd_name, the selection stays at 0. With
	 * duplicate matches, the last one wins.
	 */
	public void setIntStd(){
		cb_std.removeAllItems();
		cb_std.addItem("No int. standard");
		int
		cnt=0,
		index = 0;
		for(String c :master.getList()){
			cb_std.addItem(c);
			cnt++;
			if(c.equalsIgnoreCase(Preferences.intstd_name))
				index = cnt;
		}
		cb_std.setSelectedIndex(index); 
	}
	public void setFSandSR(){
		tf_fs.setText(Preferences.fs+"");
		tf_sr.setText(Preferences.sr+"");
	}
	private boolean validated(){
		if(MainPanel.floattfcheck(tf_fs)&&
				MainPanel.floattfcheck(tf_sr)&&
				MainPanel.inttfcheck(tf_pt)&&
				MainPanel.inttfcheck(tf_tf))
			return true;
		return false;
	}
	/**
	 * Overwrites every field and the standards table with the values currently in Preferences,
	 * dropping unsaved edits.
	 */
	private void getdefaultvalues(){
		tf_fs.setText(Preferences.fs+"");
		tf_sr.setText(Preferences.sr+"");
		tf_pt.setText(Preferences.pt+"");
		tf_tf.setText(Preferences.tf+"");
		tf_stdion.setText(Preferences.intstd_ion+"");
		tf_nv.setText(Preferences.intstd_nv+"");
		setIntStd();
		stdtablemodel.setStandard(Preferences.std);
		updatetable();
	}
	/**
	 * Only reached after validated() passed for the scan and peak fields. The ion and
	 * normalization fields are not checked there, so non-integer text in them throws
	 * NumberFormatException here.
	 */
	private void setdefaultvalues(){
		Preferences.setPreferences(
			Float.parseFloat(tf_fs.getText()),
			Float.parseFloat(tf_sr.getText()),
			Integer.parseInt(tf_pt.getText()),
			Integer.parseInt(tf_tf.getText()),
			getSortedRis(),
			cb_std.getSelectedItem().toString(),
			Integer.parseInt(tf_stdion.getText()),
			Integer.parseInt(tf_nv.getText())
		);
		updatePreferenceChangeListener();
	}

	/**
	 * Copies the sorter's view order into strings, one row per standard. Returns null rather than
	 * an empty array when no standards are listed.
	 */
	private String [][] getSortedRis(){
		if(sorter.getRowCount()>0){
			String[][] x = new String[sorter.getRowCount()][sorter.getColumnCount()];
			for(int n=0;n<sorter.getRowCount();n++){
				for(int o=0;o<sorter.getColumnCount();o++){
					x[n][o] = sorter.getValueAt(n, o).toString();
				}
			}
			return x;
		}
		return null;
	}
	private ArrayList<PreferenceChangeListener> listener=null;
	/**
	 * Duplicates are not filtered, so adding the same listener twice means it is notified twice.
	 */
	public void addPreferenceChangeListener(PreferenceChangeListener plistener){
		if(listener==null)
			listener = new ArrayList<PreferenceChangeListener>();
		listener.add(plistener);
	}
	/**
	 * Drops every registered listener at once; there is no way to remove a single listener.
	 */
	public void removePreferenceChangeListener(){
		listener.clear();
	}
	/**
	 * Throws NullPointerException if no listener was ever added, because the list is created
	 * lazily on the first add.
	 */
	public void updatePreferenceChangeListener(){
		for(PreferenceChangeListener i : listener)
			i.preferencesChanged();
	}
	private void openRIAddDialog(){
		d = new JDialog(master.getFrame(),"Additon of a RI-standard",true);
		JPanel jp = new JPanel();
		JButton bt_submit = new JButton("Submit");
		bt_submit.setIcon(new ImageIcon(this.getClass().getResource("/res/nu07.png")));

		jp.setLayout(new GridBagLayout());
		jp.add(new JLabel("<html><u>Add a R<sub>I</sub>-standard:</u></html>"), new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 0, 0), 0, 0));
		ButtonGroup group = new ButtonGroup();
		group.add(b1);
		group.add(b2);
		// With an empty compound list, picking from the list is disabled and manual entry is
		// preselected, since the combo box would have nothing to choose.
		if(master.getList().size()!=0){
			b1.setSelected(true);
		}else{
			b1.setEnabled(false);
			b2.setSelected(true);
		}
		jp.add(b1, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(3, 3, 0, 0), 0, 0));
		if(jc.getItemCount()>0){
			jc.removeAllItems();
		}
		for(String c :master.getList()){
			jc.addItem(c);
		}
		jp.add(jc, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.WEST, new Insets(3, 3, 0, 0), 0, 0));
		jp.add(b2, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 0, 0), 0, 0));

		jp.add(new JLabel("Compound:"), new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.WEST, new Insets(3, 3, 0, 0), 0, 0));
		jp.add(tf_compname, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 0, 0), 0, 0));

		jp.add(new JLabel("Retention time:"), new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.WEST, new Insets(3, 3, 0, 0), 0, 0));
		jp.add(tf_rettime, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 0, 0), 0, 0));

		jp.add(new JLabel("Retention index:"), new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.WEST, new Insets(3, 3, 0, 0), 0, 0));
		jp.add(tf_retindex, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 0, 0), 0, 0));

		jp.add(bt_submit, new GridBagConstraints(0, 7, 2, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.WEST, new Insets(3, 3, 0, 0), 0, 0));

		bt_submit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(b1.isSelected()){
					int pos = jc.getSelectedIndex();
					// The combo box was filled from master.getList() in order, so the selected
					// index also addresses the matching entries in getRIs() and getRTs(). Stored
					// values are scaled down: an RI of 1500000 becomes 1500.0 and an RT of 300000
					// becomes 5.0 (divided by 60000).
					stdtablemodel.addstandard(
							(String)master.getList().get(pos), 
							((Long)master.getRIs().get(pos))/1000f,
							((Long)master.getRTs().get(pos))/60000f
					);
					updatetable();
					d.dispose();
				}else if(b2.isSelected()){
					// Names of three characters or fewer are rejected. On any rejection the dialog
					// stays open for correction.
					if(tf_compname.getText().length()<=3){
						JOptionPane.showMessageDialog(null,"Please enter Compound!", "Error",
								JOptionPane.ERROR_MESSAGE);
					}else if(MainPanel.floattfcheck(tf_retindex)&&MainPanel.floattfcheck(tf_rettime)){
						stdtablemodel.addstandard(
								tf_compname.getText(),
								Float.parseFloat(tf_retindex.getText()),
								Float.parseFloat(tf_rettime.getText())
						);
						updatetable();
						d.dispose();
					}
				}
			}
		});
		d.add(jp);
		d.pack();
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension dim = tk.getScreenSize();
		// Centres the dialog on the screen. For example, a 400x300 dialog on a 1920x1080 screen is
		// placed at (760, 390). pack() must run first so the dialog size is known.
		int
		x = (dim.width-d.getWidth())/2,
		y = (dim.height-d.getHeight())/2;
		d.setLocation(x,y);
		// The dialog is modal, so this call blocks until the dialog is disposed or closed.
		d.setVisible(true);
	}
}
