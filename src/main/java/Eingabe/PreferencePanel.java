/*
 * Builds a Swing settings panel that shows and edits the static values held in Preferences: scan
 * and peak-recognition defaults, the automatic peak-selection mode, an internal standard chosen
 * from the master's compound list, and a table of RI standards. The constructor lays out the
 * sub-panels and wires the listeners, then calls getdefaultvalues, which copies Preferences into
 * the fields and rebuilds the sorted table. Discard repeats that copy. Save goes through validated
 * and setdefaultvalues, which pass the parsed fields and the sorted table rows to
 * Preferences.setPreferences and then notify the registered PreferenceChangeListeners. The
 * add-standard dialog and the Delete key change the table model and then rebuild the view through
 * updatetable.
 */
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
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

public class PreferencePanel extends JPanel{

	/** current selected compound (calculation panel)*/
	private Compound4 selected = null;


	/**
	 * First-scan and scanning-rate text is parsed as float on save; the peak threshold and tailing
	 * factor below are parsed as int.
	 */
	private JTextField tf_fs = new JTextField(10);
	private JTextField tf_sr = new JTextField(10);

	private JTextField tf_pt = new JTextField(5);
	private JTextField tf_tf = new JTextField(5);


	//radio buttons
	private ButtonGroup group = new ButtonGroup();
	/**
	 * rb1 starts selected. Each radio button writes Preferences.reducer as soon as it is clicked,
	 * without waiting for Save, and Discard does not reset them.
	 */
	private JRadioButton rb1 = new JRadioButton("Largest area");
	private JRadioButton rb2 = new JRadioButton("Nearest retention time");

	//riStandards table
    private RiStandardTableModel stdtablemodel = new RiStandardTableModel();
    private JTable table = new JTable(stdtablemodel);
    /**
     * A new sorter is built on every updatetable call. getSortedRis and the Delete-key handler
     * read rows through it, so it stays null until the first updatetable, which the constructor
     * triggers through getdefaultvalues.
     */
    private TableSorter sorter;
    private JButton addition = new JButton("Add standard");
    private JButton removeall = new JButton("Remove all standards");
    private JPanel ristandard = new JPanel();
    private JScrollPane sp_ristandard = new JScrollPane();

    //save button
    private JButton save= new JButton("Save");
    private JButton discard= new JButton("Discard changes");

    //reference to mastersuite
    private RIMaster master;

  //add riStandard components
    private JDialog d;
    /**
     * The dialog widgets are fields, so every opening of the add dialog reuses them, and text
     * typed into the manual fields stays there for the next opening.
     */
    private JRadioButton b1 = new JRadioButton("<html>Select a compound out of list:<br><i>Values for retention time and -index will be transferred</i></html>");
    private JRadioButton b2 = new JRadioButton("<html>Manual entry:</html>");
    private JComboBox jc = new JComboBox();
    private JTextField tf_compname = new JTextField();
    private JTextField tf_retindex = new JTextField();
    private JTextField tf_rettime = new JTextField();

    //internal standard
    private JPanel intstandard = new JPanel();
    /**
     * Item 0 of this combo is always the "No int. standard" entry; items 1 to n follow
     * master.getList() in order.
     */
    private JComboBox cb_std = new JComboBox();
    JTextField tf_nv = new JTextField(10);
    JTextField tf_stdion = new JTextField(10);

//---------------------------------------------------------------------------------------------------------------

	/**
	 * store the currently selected compound
	 * @param current the selected compound
	 */
	public void update_values(Compound4 current){
		selected = current;

	}

//constructor
	/** main class constructor*/
	public PreferencePanel(RIMaster master){

		// master must be stored first because setIntStd, called further down, reads
		// master.getList().
		this.master = master;

		setLayout(new GridBagLayout());

		//create & init panels
		JPanel scanparameters = new JPanel();
		scanparameters.setLayout(new GridBagLayout());
		scanparameters.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), "Default scanning parameters"));
		scanparameters.add(new JLabel("First scan:"), new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		scanparameters.add(tf_fs, new GridBagConstraints(1,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));	
		tf_fs.setToolTipText(Strings.PP_fs);
		scanparameters.add(new JLabel("Scanning rate:"),new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		scanparameters.add(tf_sr,new GridBagConstraints(1,2,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		tf_sr.setToolTipText(Strings.PP_sr);

		JPanel analyseparameters = new JPanel();
		analyseparameters.setLayout(new GridBagLayout());
		analyseparameters.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), "Default parameters (Peak recognition)"));
		analyseparameters.add(new JLabel("Peak threshold:"),new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		analyseparameters.add(tf_pt, new GridBagConstraints(1,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		tf_pt.setToolTipText(Strings.PP_pt);
		analyseparameters.add(new JLabel("Tailing factor:"),new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		analyseparameters.add(tf_tf, new GridBagConstraints(1,2,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		tf_tf.setToolTipText(Strings.PP_tf);

		JPanel reductionparameters = new JPanel();
		reductionparameters.setLayout(new GridBagLayout());
		reductionparameters.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), "Automatic peak selection"));
		reductionparameters.add(rb1,new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		reductionparameters.add(rb2,new GridBagConstraints(0,3,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		group.add(rb1);
		rb1.setToolTipText(Strings.PP_reductionbyarea);
		group.add(rb2);
		rb2.setToolTipText(Strings.PP_reductionbyrt);
		rb1.setSelected(true);

		intstandard.setLayout(new GridBagLayout());
		intstandard.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), "Internal standard"));

		// The two text fields filled here are overwritten again by getdefaultvalues at the end of
		// the constructor.
		setIntStd();
		tf_nv.setText(""+Preferences.intstd_nv);
		tf_stdion.setText(""+Preferences.intstd_ion);

		intstandard.add(new JLabel("Compound:"),new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		intstandard.add(cb_std,new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		cb_std.setToolTipText(Strings.PP_is);
		intstandard.add(new JLabel("Ion:"),new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		intstandard.add(tf_stdion,new GridBagConstraints(1,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		tf_stdion.setToolTipText(Strings.PP_ision);
		intstandard.add(new JLabel("Normalization value:"),new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		intstandard.add(tf_nv,new GridBagConstraints(1,2,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		tf_nv.setToolTipText(Strings.PP_nv);
		

		ristandard.setLayout(new GridBagLayout());
		ristandard.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), "RI-standard"));
		
		// This table instance is replaced inside updatetable, which sets the same column width
		// again.
		table.getColumnModel().getColumn(0).setPreferredWidth(200);
		sp_ristandard.getViewport().add(table);
		sp_ristandard.setPreferredSize(new Dimension(500,300));
		ristandard.add(sp_ristandard, new GridBagConstraints(0,2,2,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		addition.setIcon(new ImageIcon(getClass().getResource("/res/sc_addtable.png")));
		addition.setToolTipText(Strings.PP_addition);		
		removeall.setIcon(new ImageIcon(getClass().getResource("/res/sc_dbtabledelete.png")));
		removeall.setToolTipText(Strings.PP_removeall);
		ristandard.add(addition, new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		ristandard.add(removeall, new GridBagConstraints(1,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));

		//add panels to window
		add(scanparameters, new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(3,3,0,0),0,0));
		add(analyseparameters, new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(3,3,0,0),0,0));
		add(reductionparameters, new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(3,3,0,0),0,0));
		add(intstandard, new GridBagConstraints(1,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(3,3,0,0),0,0));
		add(ristandard, new GridBagConstraints(0,2,2,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(3,3,0,0),0,0));

		//save button
		save.setIcon(new ImageIcon(getClass().getResource("/res/nu07.png")));
		save.setToolTipText(Strings.PP_save);
		discard.setIcon(new ImageIcon(getClass().getResource("/res/nu08.png")));
		discard.setToolTipText(Strings.PP_discard);		
		// Save and Discard share grid cell (0,3); the WEST and EAST anchors push them to opposite
		// sides of that cell.
		add(save,new GridBagConstraints(0,3,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		add(discard,new GridBagConstraints(0,3,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));
		
//listeners
		rb1.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e) {Preferences.reducer=Preferences.REDUCE_BY_AREA;}});
		rb2.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e) {Preferences.reducer=Preferences.REDUCE_BY_RT;}});
		addition.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e) {openRIAddDialog();}});
		removeall.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){
			// The model is emptied first, and the view is then rebuilt so that a fresh sorter
			// wraps the empty model.
			stdtablemodel.deletestandards(); updatetable();}});
		// Values are written to Preferences only when all number fields pass validation.
		save.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e) {if(validated()) setdefaultvalues();}});
		discard.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e) {getdefaultvalues();}});

//init
	getdefaultvalues();

	}

//------------------------------------------------------------------------------------
	/** update table values*/
	private void updatetable(){

		ristandard.remove(table);

		// Each call wraps the model in a new sorter and a new JTable rather than refreshing the
		// old ones, sorted ascending on column 1.
		sorter = new TableSorter(stdtablemodel);
		// Values in Long columns are compared as numbers when both parse, so "9" sorts before
		// "10". If either parse fails, both values fall back to string order, e.g. "abc" against
		// "9".
		sorter.setColumnComparator(Long.class, new Comparator(){public int compare(Object o1, Object o2) {
			try{
				Long i1 = new Long(o1.toString());
				Long i2 = new Long(o2.toString());
				return i1.compareTo(i2);
			}
			catch(NumberFormatException e){}
			return o1.toString().compareTo(o2.toString());
		}});
		sorter.setSortingStatus(1,TableSorter.ASCENDING);
		table = new JTable(sorter);
		table.getColumnModel().getColumn(0).setPreferredWidth(200);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);
		//delete the selected standard with the delete key
		table.addKeyListener(new KeyAdapter(){
        	public void keyPressed(KeyEvent event) {
                // getSelectedRow is a view index, so the column-0 value is read through the sorter
                // rather than the model, and that value is the key passed to deletestandard.
                if (event.getKeyCode() == KeyEvent.VK_DELETE && table.getSelectedRow() >= 0) {    
                	stdtablemodel.deletestandard(sorter.getValueAt(table.getSelectedRow(),0).toString());
                	// Rebuilding creates a new table and a new copy of this key listener, so the
                	// handler keeps working after each deletion.
                	updatetable();
                	}
                } 
            });

		// The new table is placed in the scroll pane's viewport; validate and repaint make the
		// container lay out and draw the replacement.
		sp_ristandard.getViewport().add(table);
		ristandard.add(sp_ristandard, new GridBagConstraints(0,2,2,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,0,0),0,0));

		validate();
		repaint();

	}
	/** set cb_std*/
	public void setIntStd(){
		
		// The combo is rebuilt from scratch so that repeated calls do not pile up duplicate items.
		cb_std.removeAllItems();
		cb_std.addItem("No int. standard");
		int cnt=0;
		int index=0;
		for(String c: master.getList()){
			cb_std.addItem(c);
			cnt++;
			// The name is matched ignoring case, and a later match overwrites an earlier one. With
			// list [A, B, C] and intstd_name "b", cnt reaches 2 at B, so index is 2.
			if(c.equalsIgnoreCase(Preferences.intstd_name))
				index=cnt;
		}
		// If no name matches, index stays 0 and the "No int. standard" entry is selected.
		cb_std.setSelectedIndex(index);
	}
	/** set text fields fs and sr */
	public void setFSandSR(){
		tf_fs.setText(""+Preferences.fs);
		tf_sr.setText(""+ Preferences.sr);
	}
	/** if values are valid*/
	private boolean validated(){
		// The checks short-circuit in the order fs, sr, pt, tf, ion, nv, so the first field that
		// fails stops the remaining checks.
		if(MainPanel.floattfcheck(tf_fs)&&
				MainPanel.floattfcheck(tf_sr)&&
				MainPanel.inttfcheck(tf_pt)&&
				MainPanel.inttfcheck(tf_tf)&&
				MainPanel.inttfcheck(tf_stdion)&&
				MainPanel.inttfcheck(tf_nv))
						return true;
		else
			return false;
	}
	/** get defaultvalues from Preferences and put them into the textfields*/
	private void getdefaultvalues(){
		// Every field is refilled from Preferences, which is how Discard throws away unsaved
		// edits.
		tf_fs.setText(""+Preferences.fs);
		tf_sr.setText(""+Preferences.sr);
		tf_pt.setText(""+Preferences.pt);
		tf_tf.setText(""+Preferences.tf);
		tf_stdion.setText(""+Preferences.intstd_ion);
		tf_nv.setText(""+Preferences.intstd_nv);
		setIntStd();
		// The model is loaded with the stored standards; updatetable must follow so that the
		// sorted view reflects them.
		stdtablemodel.setStandard(Preferences.std);
		updatetable();
	}
	/** set defaultvalues to Preferences*/
	private void setdefaultvalues(){
			// The parse calls depend on validated having accepted each field. The combo item is
			// passed as text, so with item 0 selected the literal "No int. standard" reaches
			// Preferences. Listeners are notified only after setPreferences returns.
			Preferences.setPreferences(	Float.parseFloat(tf_fs.getText()),
									Float.parseFloat(tf_sr.getText()),
									Integer.parseInt(tf_pt.getText()),
									Integer.parseInt(tf_tf.getText()),
									getSortedRis(),
									cb_std.getSelectedItem().toString(),
									Integer.parseInt(tf_stdion.getText()),
									Integer.parseInt(tf_nv.getText())
									);

			//publish changes to listeners
			updatePreferenceChangeListener();

	}
	/** get sorted ri standards for saving */
	private String[][] getSortedRis(){
		// The rows are copied in the sorter's view order, ascending on column 1, with each cell
		// converted by toString. An empty table yields null rather than a zero-length array.
		if(sorter.getRowCount()>0){
			// For example, 3 standards in a 3-column model produce a 3 by 3 array.
			String[][] x = new String[sorter.getRowCount()][sorter.getColumnCount()];
			for(int n=0;n<sorter.getRowCount();n++)
				for(int o=0;o<sorter.getColumnCount();o++)
					x[n][o] = sorter.getValueAt(n,o).toString();
			return x;
		}
		else
			return null;
	}

	//--------------PreferenceChange Listener----------
	private ArrayList<PreferenceChangeListener> listener = null;
	/**
	 * Adds a PreferenceChangeListener to the instanced object
	 * @param plistener
	 */
	public void addPreferenceChangeListener(PreferenceChangeListener plistener){if(listener == null) listener = new ArrayList<PreferenceChangeListener>(); listener.add(plistener);};
	/**
	 * Despite the name, this takes no argument and removes every registered listener at once.
	 */
	public void removePreferenceChangeListener(){if(listener != null) listener.clear();};
	/** publish changes to listeners */
	public void updatePreferenceChangeListener(){
			// A null list means addPreferenceChangeListener was never called, so there is nobody
			// to notify.
			if(listener == null) return;
			// Listeners are called in the order they were added.
			for(PreferenceChangeListener i:listener){
				i.preferencesChanged();
			}
	}
//----------------------components (popup panels)-------------
	/** open a pop up dialog to add a retention standard*/
	private void openRIAddDialog(){

		// The dialog is modal, so setVisible at the end blocks until a successful submit disposes
		// it or the user closes it.
		d = new JDialog(master.getFrame(),"Additon of a RI-standard",true);

		JPanel jp = new JPanel();
		JButton bt_submit = new JButton("Submit");
		bt_submit.setIcon(new ImageIcon(getClass().getResource("/res/nu07.png")));
		
		jp.setLayout(new GridBagLayout());
		jp.add(new JLabel("<html><u>Add a R<sub>I</sub>-standard:</u></html>"),new GridBagConstraints(0,0,2,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(3,3,0,0),0,0));

		// A new group is created on each opening to keep b1 and b2 mutually exclusive.
		ButtonGroup group = new ButtonGroup();
		group.add(b1);
		group.add(b2);
		// With an empty compound list the list option is disabled and manual entry is preselected.
		if(master.getList().size()!= 0)
			b1.setSelected(true);
		else{
			b1.setEnabled(false);
			b2.setSelected(true);
		}
		jp.add(b1,new GridBagConstraints(0,1,2,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,new Insets(3,3,0,0),0,0));
		// The combo is refilled so that its indices line up with master.getList().
		if(jc.getItemCount()>0) jc.removeAllItems();
		for(String c:master.getList()){
			jc.addItem(c);
		}
		jp.add(jc,new GridBagConstraints(1,2,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.WEST,new Insets(3,3,0,0),0,0));
		jp.add(b2,new GridBagConstraints(0,3,2,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(3,3,0,0),0,0));
		jp.add(new JLabel("Compound:"), new GridBagConstraints(0,4,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.WEST,new Insets(3,3,0,0),0,0));
		jp.add(tf_compname, new GridBagConstraints(1,4,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(3,3,0,0),0,0));
		jp.add(new JLabel("Retention time:"), new GridBagConstraints(0,5,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.WEST,new Insets(3,3,0,0),0,0));
		jp.add(tf_rettime, new GridBagConstraints(1,5,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(3,3,0,0),0,0));
		jp.add(new JLabel("Retention index:"), new GridBagConstraints(0,6,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.WEST,new Insets(3,3,0,0),0,0));
		jp.add(tf_retindex, new GridBagConstraints(1,6,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(3,3,0,0),0,0));
		jp.add(bt_submit, new GridBagConstraints(0,7,2,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.WEST,new Insets(3,3,0,0),0,0));

		bt_submit.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				//put ri standard to table
				if(b1.isSelected()){
					// pos indexes getList, getRIs and getRTs in parallel, so those lists must have
					// the same order and length. A stored RI of 1500000 becomes 1500.0, and an RT
					// of 120000 becomes 2.0.
					int pos =jc.getSelectedIndex();
					stdtablemodel.addstandard(	master.getList().get(pos),
								master.getRIs().get(pos)/1000.0F,
								master.getRTs().get(pos)/60000.0F);
					updatetable();
					d.dispose();
				}
				else if(b2.isSelected()){
					// Names of three characters or fewer are rejected: "C16" is refused, "C16:0"
					// is accepted. If a number field fails its check, nothing is added and the
					// dialog stays open.
					if(tf_compname.getText().length() <= 3) JOptionPane.showMessageDialog(null, "Please enter Compound!", "Error", JOptionPane.ERROR_MESSAGE);
					else if(!MainPanel.floattfcheck(tf_retindex) || !MainPanel.floattfcheck(tf_rettime)) {}
					else {
						// Manual values are stored exactly as typed, without the /1000 and /60000
						// scaling applied to entries chosen from the list.
						stdtablemodel.addstandard(	tf_compname.getText(),
								Float.parseFloat(tf_retindex.getText()),
								Float.parseFloat(tf_rettime.getText()));
						updatetable();
						d.dispose();
					}
				}	//end else if
			}});	//end actionlistener


		d.add(jp);
		// pack sizes the dialog first so that its width and height are known for centring.
		d.pack();

		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension dim = tk.getScreenSize();
		// The dialog is centred on the screen: a 1920-pixel-wide screen and a 400-pixel-wide
		// dialog give x = 760.
		int x = (dim.width - d.getWidth())/2;
		int y = (dim.height - d.getHeight())/2;
		d.setLocation(x, y);
		d.setVisible(true);

	}
}
