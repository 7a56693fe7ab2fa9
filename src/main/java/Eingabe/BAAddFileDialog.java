/*
 * A modal dialog that adds or edits one batch-analysis job. A job is a GC/MS file, an integer peak
 * threshold and tailing factor, a quantification method (retention time or index) and a
 * peak-selection rule (largest area or nearest retention time). The fields start from Preferences.
 * Submit checks the input and appends a row to the batch panel's table model. setData switches the
 * dialog to edit mode: it fills in an existing job and swaps Submit for a Change button that
 * overwrites the batch table's selected row.
 */
package Eingabe;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import readin.GCMSparser;
import readin.NETCDFparser;

public class BAAddFileDialog extends JDialog 
{
	private JRadioButton rb1 = new JRadioButton("Retention time");
	private JRadioButton rb2 = new JRadioButton("Retention index");
	private JTextField tf_pt = new JTextField(5);
	private JTextField tf_tf = new JTextField(5);
	private JRadioButton rb3 = new JRadioButton("Largest area");
	private JRadioButton rb4 = new JRadioButton("Nearest retention time");
	private JPanel jp = new JPanel();
	private JButton bt_submit = new JButton("Submit");
	private JLabel file = new JLabel("");
	/**
	 * Stays null until a valid file is chosen or setData sets one; while it is null, addEntry and
	 * changeEntry refuse to save.
	 */
	private File datafile = null;
	private BatchAnalysePanel bap = null;

	BAAddFileDialog(BatchAnalysePanel bap, JFrame frame)
	{
		// The third argument makes the dialog modal, so setVisible(true) blocks the caller until
		// dispose runs.
		super(frame, "Add a batch job", true);
		this.bap = bap;
		JPanel ionsandfile = new JPanel();
		JPanel peaksparam = new JPanel();
		ButtonGroup group = new ButtonGroup();
		JButton filechooser = new JButton("GC/MS File");
		
		
	
		
		bt_submit.setIcon(new ImageIcon(getClass().getResource("/res/nu07.png")));
		
		//Layout
		
		jp.setLayout(new GridBagLayout());
		
		jp.add(ionsandfile,	new GridBagConstraints(	0, 0, 	1, 1, 	0, 0, 	GridBagConstraints.WEST,		GridBagConstraints.NONE, 	new Insets(3, 3, 0, 0), 0, 0));
		jp.add(peaksparam,		new GridBagConstraints(	0, 1, 	1, 1, 	0, 0, 	GridBagConstraints.WEST,		GridBagConstraints.NONE, 		new Insets(3, 3, 0, 0), 0, 0));
		jp.add(bt_submit,		new GridBagConstraints(	0, 2,  	1, 1, 	0, 0, 	GridBagConstraints.CENTER,			GridBagConstraints.NONE, 		new Insets(3, 3, 0, 0), 0, 0));
	
		ionsandfile.setLayout(new GridBagLayout());
		
		ionsandfile.add(new JLabel("<html><u>Add a chromatogram for Batch-Analysis:</u></html>"),	new GridBagConstraints(	0, 0, 	2, 1, 	0, 0, 	GridBagConstraints.WEST,		GridBagConstraints.NONE, 		new Insets(3, 3, 0, 0), 0, 0));
		ionsandfile.add(new JLabel("File: "), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,3,0,0), 0,0));
		
		datafile = null;
		file.setText("");
		file.setToolTipText("");
		ionsandfile.add(file, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,3,0,0), 0,0 ));
		
		ionsandfile.add(filechooser, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,3,0,0), 0,0));
		filechooser.setIcon(new ImageIcon(getClass().getResource("/res/sc_open.png")));
		filechooser.setToolTipText(Strings.filechoose);
		
		peaksparam.setLayout(new GridBagLayout());
		
		peaksparam.add(new JLabel("Parameters (Peak recogniton):"),	new GridBagConstraints(	0, 0, 	2, 1, 	0, 0, 	GridBagConstraints.WEST,		GridBagConstraints.NONE, 	new Insets(3, 3, 0, 0), 0, 0));
		peaksparam.add(new JLabel("Peak threshold:"),	new GridBagConstraints(	0, 1, 	1, 1, 	0, 0, 	GridBagConstraints.WEST,		GridBagConstraints.NONE, 	new Insets(3, 3, 0, 0), 0, 0));
		
		tf_pt.setText(""+Preferences.pt);
		tf_pt.setToolTipText(Strings.pt);
		peaksparam.add(tf_pt,	new GridBagConstraints(	1, 1, 	1, 1, 	0, 0, 	GridBagConstraints.WEST,		GridBagConstraints.NONE, 	new Insets(3, 3, 0, 0), 0, 0));
	
		peaksparam.add(new JLabel("Tailing factor:"),	new GridBagConstraints(	0, 2, 	1, 1, 	0, 0, 	GridBagConstraints.WEST,		GridBagConstraints.NONE, 	new Insets(3, 3, 0, 0), 0, 0));
		
		tf_tf.setText(""+Preferences.tf);
		tf_tf.setToolTipText(Strings.tf);
		peaksparam.add(tf_tf,		new GridBagConstraints(	1, 2, 	1, 1, 	0, 0, 	GridBagConstraints.WEST,		GridBagConstraints.NONE, 	new Insets(3, 3, 0, 0), 0, 0));
		
		peaksparam.add(new JLabel("Analyse:"),	new GridBagConstraints(	0, 3, 	1, 1, 	0, 0, 	GridBagConstraints.WEST,		GridBagConstraints.NONE, 	new Insets(3, 3, 0, 0), 0, 0));
		
		group.add(rb1);
		group.add(rb2);


		// Any stored method other than QUANTIFY_RI preselects retention time.
		if(Preferences.getQuantmethod()==Preferences.QUANTIFY_RI)
			rb2.setSelected(true);
		else
			rb1.setSelected(true);

		rb1.setToolTipText(Strings.AP_quanttime);
		rb2.setToolTipText(Strings.AP_quantindex);

		peaksparam.add(rb1,		new GridBagConstraints(	1, 3, 	1, 1, 	0, 0, 	GridBagConstraints.WEST,		GridBagConstraints.NONE, 	new Insets(3, 3, 0, 0), 0, 0));
		peaksparam.add(rb2,		new GridBagConstraints(	1, 4, 	1, 1, 	0, 0, 	GridBagConstraints.WEST,		GridBagConstraints.NONE, 	new Insets(3, 3, 0, 0), 0, 0));
		
		peaksparam.add(new JLabel("Automatic peak selection:"),	new GridBagConstraints(	0, 5, 	2, 1, 	0, 0, 	GridBagConstraints.WEST,		GridBagConstraints.NONE, 	new Insets(3, 3, 0, 0), 0, 0));
		peaksparam.add(rb3,		new GridBagConstraints(	1, 6, 	1, 1, 	0, 0, 	GridBagConstraints.WEST,		GridBagConstraints.NONE, 	new Insets(3, 3, 0, 0), 0, 0));
		peaksparam.add(rb4,		new GridBagConstraints(	1, 7, 	1, 1, 	0, 0, 	GridBagConstraints.WEST,		GridBagConstraints.NONE, 	new Insets(3, 3, 0, 0), 0, 0));
	
		ButtonGroup group2 = new ButtonGroup();
		group2.add(rb3);
		rb3.setToolTipText(Strings.PP_reductionbyarea);
		group2.add(rb4);
		rb4.setToolTipText(Strings.PP_reductionbyrt);
		
		// If Preferences.reducer matches neither constant, neither button is selected; addEntry
		// and changeEntry then fall back to REDUCE_BY_AREA.
		if(Preferences.reducer==Preferences.REDUCE_BY_AREA)
		{
			rb3.setSelected(true);
		}
		else if(Preferences.reducer==Preferences.REDUCE_BY_RT)
		{
			rb4.setSelected(true);
		}		
		
		
		
		
		
		
		
		
		
		//addressing:
		
		filechooser.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// choose_file returns the earlier datafile when the user cancels or picks an
				// invalid file, so a failed choice keeps the previous file.
				datafile = choose_file();
			}
		});
		
		
		bt_submit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addEntry();
			}
		}
		);
		
		// The method buttons write to the global Preferences at once, even if the dialog is later
		// closed without saving. The peak-selection buttons only change this dialog.
		rb1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Preferences.setQuantmethod(Preferences.QUANTIFY_RT);
			}
		}
		);
		
		rb2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Preferences.setQuantmethod(Preferences.QUANTIFY_RI);
			}
		}
		);
		
		
		
		add(jp);
	}
	
	private void addEntry()
	{
		// The method is stored as its display text; setData later tells the two apart by looking
		// for "index" in it.
		String method = "Retention time";
		if(rb2.isSelected())
			method = "Retention index";
		
		// Starts at REDUCE_BY_AREA so that a value is set even when neither peak-selection button
		// is selected.
		short reducer = Preferences.REDUCE_BY_AREA;
		if(rb3.isSelected())
			reducer = Preferences.REDUCE_BY_AREA;
		else if(rb4.isSelected())
			reducer = Preferences.REDUCE_BY_RT;
		
		// Both number fields must pass MainPanel.inttfcheck and a file must be chosen; the same
		// file message is shown whichever of these fails.
		if(MainPanel.inttfcheck(tf_pt)&&MainPanel.inttfcheck(tf_tf)&&datafile!=null)
		{
			bap.getBatm().addEntry(datafile.getAbsolutePath(),	Integer.parseInt(tf_pt.getText()),	Integer.parseInt(tf_tf.getText()),	method, reducer);
			bap.updatetable();
			dispose();
		}
		else
			JOptionPane.showMessageDialog(null, "Please choose a GC/MS-file for Batch-Analysis!", "Error", JOptionPane.ERROR_MESSAGE);
	}
	
	private void changeEntry()
	{
		String method = "Retention time";
		if(rb2.isSelected())
			method = "Retention index";
		
		short reducer = Preferences.REDUCE_BY_AREA;
		if(rb3.isSelected())
			reducer = Preferences.REDUCE_BY_AREA;
		else if(rb4.isSelected())
			reducer = Preferences.REDUCE_BY_RT;
		
		if(MainPanel.inttfcheck(tf_pt)&&MainPanel.inttfcheck(tf_tf)&&datafile!=null)
		{
			// Replaces the row the batch table has selected right now, which may differ from the
			// row whose data setData loaded.
			bap.getBatm().changeEntry(datafile.getAbsolutePath(),	Integer.parseInt(tf_pt.getText()),	Integer.parseInt(tf_tf.getText()),	method, reducer, bap.getselectedRowinBatchTable());
			bap.updatetable();
			dispose();
		}
		else
			JOptionPane.showMessageDialog(null, "Please choose a GC/MS-file for Batch-Analysis!", "Error", JOptionPane.ERROR_MESSAGE);
		
	}
	
	
	public void setData(String f, int pt, int tf, String method, short reducer)
	{
		// Any method string containing "index" selects retention index; anything else selects
		// retention time.
		if(method.contains("index"))
			rb2.setSelected(true);
		else
			rb1.setSelected(true);
		
		if(reducer==Preferences.REDUCE_BY_AREA)
		{
			rb3.setSelected(true);
		}
		else if(reducer==Preferences.REDUCE_BY_RT)
		{
			rb4.setSelected(true);
		}
		
		tf_pt.setText(""+pt);
		
		tf_tf.setText(""+tf);
		
		datafile = new File(f);
		file.setText(datafile.getName());
		file.setToolTipText(datafile.getAbsolutePath());
		
		// Removing the old button also drops its addEntry listener. The field then points to the
		// new Change button, so only changeEntry is reachable from here on.
		jp.remove(bt_submit);
		
		bt_submit = new JButton("Change");
		
		jp.add(bt_submit, new GridBagConstraints(	0, 2,  	1, 1, 	0, 0, 	GridBagConstraints.CENTER,			GridBagConstraints.NONE, 		new Insets(3, 3, 0, 0), 0, 0));
		
		bt_submit.setIcon(new ImageIcon(getClass().getResource("/res/nu07.png")));
		
		bt_submit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				changeEntry();
			}
		}
		);
		
	}
	
	private File choose_file()
	{
	
		// The chooser opens at the last GC/MS file used, and that path is updated below on each
		// valid choice.
		JFileChooser fc = new JFileChooser(Preferences.lastGCMSFileUsed);
		
		
		fc.setFileFilter(new GCMSFileFilter());
		int choice = fc.showDialog(this, "Load");
		File f = null;
		// Only an approved file that passes GCMSparser.isValidGCMSFile is accepted.
		if (choice == JFileChooser.APPROVE_OPTION && GCMSparser.isValidGCMSFile(fc.getSelectedFile()))
		{
			f = fc.getSelectedFile();
		
			file.setText(f.getName());
			file.setToolTipText(f.getAbsolutePath());
			Preferences.lastGCMSFileUsed = f.getAbsolutePath();
			if(GCMSparser.check_netcdf(f))
			{
				// The dialog below shows vals[0] as the first scan and vals[1] as the scan rate;
				// they are copied into Preferences.fs and sr only if the user agrees.
				float[] vals = NETCDFparser.getFSandSR(f);
				
				int answer = JOptionPane.showConfirmDialog(null, "<html>Following data for first scan / scan rate has been found in netCDF!<br>first scan: "+vals[0]+"<br>scan rate: "+vals[1]+"<br>"+"Submit data to preferences?", "Submit data to preferences?", JOptionPane.YES_NO_OPTION);
				if (answer == JOptionPane.OK_OPTION)
				{
					Preferences.fs = vals[0];
					Preferences.sr = vals[1];
				}
			}
			
			
			
			
		
			
		
			
			
			
			return f;
	
		}
		
		else if (choice == JFileChooser.CANCEL_OPTION)
		{
			//do nothing
		}
		
		else if (!GCMSparser.isValidGCMSFile(fc.getSelectedFile()))
		{
			JOptionPane.showMessageDialog(null, "Invalid GC/MS file!", "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		return datafile;
	}
	
}
