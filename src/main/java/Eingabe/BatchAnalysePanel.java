package Eingabe;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Batch-Analysis tab: a list of jobs (GC/MS file and analysis settings), run one after another
 * into a result table with one column group per probe. The content is the viewport's view.
 */
@SuppressWarnings("serial")
public class BatchAnalysePanel extends JScrollPane
{
	private CompoundList<Compound4> allcompounds;
	private BAFileListTableModel batm = new BAFileListTableModel();
	private BAResultStructure structure = new BAResultStructure();
	private BAResultsTableModel barm = new BAResultsTableModel();
	private BATQResultsTableModel barm_tq = new BATQResultsTableModel();
	private ArrayList<Integer> quantified = new ArrayList<Integer>(); // structure index of each probe in barm
	private TableSorter sorter;
	/**
	 * The jobs table shows batm. loadConfig swaps in a new model, and the listeners below read the
	 * field, so they follow the swap.
	 */
	private JTable jobs = new JTable(batm);
	private JTable table = new JTable();
	private JButton addjob = new JButton("Add job");
	private JButton start = new JButton("Start");
	private JButton savecfg = new JButton("Save config");
	private JButton loadcfg = new JButton("Load config");
	private JButton save = new JButton("Save results");
	private JButton load = new JButton("Load results");
	private JButton export = new JButton("Export");
	private JCheckBox cb_class = new JCheckBox("Class");
	private JCheckBox cb_kegg = new JCheckBox("KEGG");
	private JCheckBox cb_cas = new JCheckBox("CAS");
	private JCheckBox cb_mix = new JCheckBox("Mix");
	private JCheckBox cb_ri = new JCheckBox("RI");
	private JCheckBox cb_rt = new JCheckBox("RT");
	private JCheckBox cb_scan = new JCheckBox("Scan");

	public BatchAnalysePanel()
	{
		JPanel jp = new JPanel(new GridBagLayout());
		JPanel jobbuttons = new JPanel();
		JPanel resultbuttons = new JPanel();
		JScrollPane scroller_jobs = new JScrollPane(jobs);
		JScrollPane scroller_table = new JScrollPane(table);
		
		addjob.setIcon(new ImageIcon(getClass().getResource("/res/sc_addtable.png")));
		addjob.setToolTipText(Strings.BAP_addJob);
		start.setIcon(new ImageIcon(getClass().getResource("/res/analyse.png")));
		savecfg.setIcon(new ImageIcon(getClass().getResource("/res/lc_saveas.png")));
		savecfg.setToolTipText(Strings.BAP_saveCFG);
		loadcfg.setIcon(new ImageIcon(getClass().getResource("/res/lc_open.png")));
		loadcfg.setToolTipText(Strings.BAP_loadCFG);
		save.setIcon(new ImageIcon(getClass().getResource("/res/sc_saveas.png")));
		save.setToolTipText(Strings.BAP_save);
		load.setIcon(new ImageIcon(getClass().getResource("/res/sc_open.png")));
		load.setToolTipText(Strings.BAP_load);
		export.setIcon(new ImageIcon(getClass().getResource("/res/sn078.png")));
		
		//Layout
		
		jobbuttons.add(addjob);
		jobbuttons.add(start);
		jobbuttons.add(savecfg);
		jobbuttons.add(loadcfg);
		resultbuttons.add(save);
		resultbuttons.add(load);
		resultbuttons.add(export);
		resultbuttons.add(new JLabel("with:"));
		resultbuttons.add(cb_class);
		resultbuttons.add(cb_kegg);
		resultbuttons.add(cb_cas);
		resultbuttons.add(cb_mix);
		resultbuttons.add(cb_ri);
		resultbuttons.add(cb_rt);
		resultbuttons.add(cb_scan);
		scroller_jobs.setPreferredSize(new Dimension(800,150));
		scroller_table.setPreferredSize(new Dimension(800,300));
		jobs.getTableHeader().setReorderingAllowed(false);
		table.getTableHeader().setReorderingAllowed(false);
		
		jp.add(jobbuttons,		new GridBagConstraints(	0, 0, 	1, 1, 	0, 0, 	GridBagConstraints.WEST,		GridBagConstraints.NONE, 	new Insets(3, 3, 0, 0), 0, 0));
		jp.add(scroller_jobs,	new GridBagConstraints(	0, 1, 	1, 1, 	0, 0, 	GridBagConstraints.WEST,		GridBagConstraints.NONE, 	new Insets(3, 3, 0, 0), 0, 0));
		jp.add(resultbuttons,	new GridBagConstraints(	0, 2, 	1, 1, 	0, 0, 	GridBagConstraints.WEST,		GridBagConstraints.NONE, 	new Insets(3, 3, 0, 0), 0, 0));
		jp.add(scroller_table,	new GridBagConstraints(	0, 3, 	1, 1, 	0, 0, 	GridBagConstraints.WEST,		GridBagConstraints.NONE, 	new Insets(3, 3, 0, 0), 0, 0));
		setViewportView(jp);
		// Runs with the empty structure, so the result table starts as an empty area table.
		update();
		
		//addressing:
		
		addjob.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showJobDialog(new BAAddFileDialog(BatchAnalysePanel.this, frame()));
			}
		});
		
		jobs.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				int r = jobs.getSelectedRow();
				// A double-click opens the job dialog filled with the selected row's settings.
				if (e.getClickCount() == 2 && r != -1)
				{
					BAAddFileDialog dialog = new BAAddFileDialog(BatchAnalysePanel.this, frame());
					dialog.setData(batm.getFileName(r), batm.getPT(r), batm.getTF(r), batm.getMethod(r), batm.getReducer(r));
					showJobDialog(dialog);
				}
			}
		});
		
		jobs.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_DELETE && jobs.getSelectedRow() != -1)
				{
					batm.deleteEntry(jobs.getSelectedRow());
					// BAFileListTableModel fires no events itself, so the delete needs this
					// refresh.
					updatetable();
				}
			}
		});
		
		start.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				start();
			}
		});
		
		table.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2 && table.getSelectedRow() != -1)
					openProbe(table.columnAtPoint(e.getPoint()), table.getSelectedRow());
			}
		});
		
		// The file buttons choose a file, then hand it to the method that reads or writes it.
		ActionListener files = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Object b = e.getSource();
				// Config buttons use .mcfg, the result buttons .mres and export .xls.
				String ext = "mcfg";
				if (b == save || b == load)
					ext = "mres";
				else if (b == export)
					ext = "xls";
				// Only the two load buttons pass "Load". Every other button passes "Save", which
				// lets choose add the extension.
				File f = choose(ext, b == load || b == loadcfg ? "Load" : "Save");
				if (f == null)
					return;
				if (b == save)
					saveResults(f);
				else if (b == load)
					loadResults(f);
				else if (b == savecfg)
					saveConfig(f);
				else if (b == loadcfg)
					loadConfig(f);
				else
					export(f);
			}
		};
		save.addActionListener(files);
		load.addActionListener(files);
		savecfg.addActionListener(files);
		loadcfg.addActionListener(files);
		export.addActionListener(files);
	}
	
	/**
	 * The window that holds the panel, or null outside a frame.
	 */
	private JFrame frame()
	{
		return (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this);
	}
	
	private void showJobDialog(BAAddFileDialog dialog)
	{
		dialog.pack();
		dialog.setVisible(true);
	}
	
	/**
	 * Runs every job in order, each as CommandLineAnalyse analyses a file, into a new result
	 * structure. Retention-index jobs need at least two RI standards, or nothing is run.
	 */
	private void start()
	{
		for (int i = 0; i < batm.getRowCount(); i++)
		{
			// A method name containing "index" marks a retention-index job. All jobs are checked
			// before any job runs, so a failed check leaves the old results in place.
			if (batm.getMethod(i).contains("index") && (Preferences.std == null || Preferences.std.length < 2))
			{
				JOptionPane.showMessageDialog(null, "No Quantification over Retention indices possible without Ri-Standard!", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		// Each start replaces the previous results, and all jobs then append to this one new
		// structure.
		structure = new BAResultStructure();
		CommandLineAnalyse cla = new CommandLineAnalyse();
		for (int i = 0; i < batm.getRowCount(); i++)
			cla.analyse(allcompounds, structure, batm.getFileName(i), batm.getPT(i), batm.getTF(i), batm.getMethod(i), batm.getReducer(i));
		update();
	}
	
	/**
	 * Opens the probe of the clicked column in an AnalyseDialog; the name columns open the first
	 * probe shown. The amount table's column groups map to the structure through quantified.
	 */
	private void openProbe(int column, int row)
	{
		int probe = 0;
		// Amount columns come in pairs from column 2: column 5 gives (5-2)/2 = 1, the second
		// amount probe, whose structure index quantified holds. With no amount probes, every probe
		// is in the area table in structure order, so area column c maps to probe c-2.
		if (barm.getProbes() > 0)
			probe = quantified.get(column >= 2 ? (column-2)/2 : 0);
		else if (column >= 2)
			probe = column-2;
		// Probe numbers shown to the user start at 1.
		AnalyseDialog dialog = new AnalyseDialog(frame(), "Probe #"+(probe+1));
		dialog.config(this, probe, row);
		dialog.pack();
		dialog.setVisible(true);
	}
	
	/**
	 * Lets the user pick a file of the given extension; a saved file gets the extension added.
	 * Returns null on cancel.
	 */
	private File choose(String ext, String action)
	{
		JFileChooser fc = new JFileChooser(Preferences.lastAnalyseFileUsed);
		fc.setFileFilter(new FileNameExtensionFilter("."+ext, ext));
		if (fc.showDialog(this, action) != JFileChooser.APPROVE_OPTION)
			return null;
		File f = fc.getSelectedFile();
		// The extension test ignores case, so "run.MRES" is kept as it is.
		if (action.equals("Save") && !f.getName().toLowerCase().endsWith("."+ext))
			f = new File(f.getAbsolutePath()+"."+ext);
		// Remembered for loads and saves alike, as the start folder of the next chooser.
		Preferences.lastAnalyseFileUsed = f.getAbsolutePath();
		return f;
	}
	
	/**
	 * Writes the results as the .mres file CommandLineAnalyse writes.
	 */
	void saveResults(File f)
	{
		CommandLineAnalyse.savetoMRES(structure, f.getAbsolutePath());
	}
	
	/**
	 * Reads an .mres file and shows its results.
	 */
	void loadResults(File f)
	{
		try
		{
			ObjectInputStream oin = new ObjectInputStream(new BufferedInputStream(new FileInputStream(f)));
			// On any failure, including a file holding another type, structure keeps its previous
			// value because the assignment never happens.
			structure = (BAResultStructure) oin.readObject();
			oin.close();
			update();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(null, "Error while loading file!", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Writes the config CommandLineAnalyse reads with -c: first scan, scan rate, the compound file
	 * (the last one used, else temp.ser in the working folder), then one tab-separated line per job
	 * in the jobs table's column order.
	 */
	void saveConfig(File f)
	{
		try
		{
			PrintWriter pw = new PrintWriter(f);
			pw.println(Preferences.fs);
			pw.println(Preferences.sr);
			String compounds = Preferences.lastCompoundFileUsed;
			if (compounds == null || !new File(compounds).exists())
				compounds = new File("temp.ser").getAbsolutePath();
			pw.println(compounds);
			for (int r = 0; r < batm.getRowCount(); r++)
			{
				// Column 0 is the row number, so each line starts with the 1-based job number. The
				// reducer is written as its display text, such as "Largest area".
				String line = ""+batm.getValueAt(r, 0);
				for (int c = 1; c < batm.getColumnCount(); c++)
					line += "\t"+batm.getValueAt(r, c);
				pw.println(line);
			}
			pw.close();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(null, "Error while writing file!", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Reads the jobs and the first scan and scan rate of a config; the compound list stays.
	 */
	void loadConfig(File f)
	{
		CommandLineAnalyse cla = new CommandLineAnalyse();
		if (cla.readconfigFile(f, false))
		{
			batm = cla.getBatm();
			// The table must be pointed at the new model; otherwise it keeps showing the old jobs.
			jobs.setModel(batm);
		}
		else
			JOptionPane.showMessageDialog(null, "Invalid config file (.mcfg)!", "Error", JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Writes the amount table with the chosen extra columns (getCustomTable) to an .xls file; with
	 * areas only, the area table as shown.
	 */
	void export(File f)
	{
		// With no amount probes, the area table is exported through the sorter, in the order it is
		// shown.
		TableModel model = sorter;
		if (barm.getProbes() > 0)
		{
			ArrayList<String> header = new ArrayList<String>();
			header.add(barm.getColumnName(0));
			// The header order must match the order in which getCustomTable packs the extra
			// columns: class, KEGG, CAS, mix, RI, RT.
			JCheckBox[] extra = {cb_class, cb_kegg, cb_cas, cb_mix, cb_ri, cb_rt};
			for (JCheckBox cb : extra)
				if (cb.isSelected())
					header.add(cb.getText());
			header.add(barm.getColumnName(1));
			for (int p = 0; p < barm.getProbes(); p++)
			{
				// 2p+2 and 2p+3 name probe p+1; for example, p = 0 gives "Amount (#1)" and
				// "Average (#1)".
				header.add(barm.getColumnName(2*p+2));
				header.add(barm.getColumnName(2*p+3));
				if (cb_scan.isSelected())
					header.add("Scan (#"+(p+1)+")");
			}
			model = new DefaultTableModel(barm.getCustomTable(allcompounds, cb_class.isSelected(), cb_kegg.isSelected(), cb_cas.isSelected(), cb_mix.isSelected(), cb_ri.isSelected(), cb_rt.isSelected(), cb_scan.isSelected()), header.toArray());
		}
		CommandLineAnalyse.savetoXLS(model, f.getAbsolutePath());
	}
	
	public void setCompoundList(CompoundList<Compound4> allcompounds)
	{
		this.allcompounds = allcompounds;
	}

	public CompoundList<Compound4> getAllcompounds()
	{
		return allcompounds;
	}

	/**
	 * The jobs table's model.
	 */
	public BAFileListTableModel getBatm()
	{
		return batm;
	}

	/**
	 * Refreshes the jobs table after its model was changed.
	 */
	public void updatetable()
	{
		batm.fireTableDataChanged();
	}

	public int getselectedRowinBatchTable()
	{
		return jobs.getSelectedRow();
	}

	public BAResultStructure getResultStructure()
	{
		return structure;
	}

	/**
	 * Rebuilds the result tables from the result structure: probes with quantifications give the
	 * amount table, the others the area table. The amount table is shown when it has probes.
	 */
	public void update()
	{
		// Fresh models are built on each call, so probes of an earlier structure do not pile up.
		// quantified is rebuilt in step with barm.
		barm = new BAResultsTableModel();
		barm_tq = new BATQResultsTableModel();
		quantified = new ArrayList<Integer>();
		for (int p = 0; p < structure.getSize(); p++)
		{
			// A probe with any result goes to the amount table; only probes with no results go to
			// the area table.
			if (structure.getResults(p).size() != 0)
			{
				barm.addQuantification(structure.getQuantification(p));
				quantified.add(p);
			}
			else
				barm_tq.addNotAnalysed(structure.getNotanalysed(p));
		}
		if (barm.getProbes() > 0)
			sorter = CommandLineAnalyse.sorter(barm);
		else
			sorter = CommandLineAnalyse.sorter(barm_tq);
		table.setModel(sorter);
	}
}
