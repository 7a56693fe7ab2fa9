/*
 * Runs the main window of a compound editor as a split pane: the left side lists the compounds
 * with load, save and exit buttons, and the right side holds tabs for data entry, calibration,
 * autocalibration, analysis, batch analysis, preferences and free-text notes. One shared compound
 * list is read from an autosave file at startup or from a user-chosen file through Java
 * serialization, sorted by name, and handed to each analysis panel. A double click copies a
 * compound into the form and the panels. Saving the form writes its values into that compound or a
 * new one, re-sorts the list and autosaves it. Classification and mix data live in maps on
 * Preferences, keyed by compound name, and are written to disk whenever the list is.
 */
package Eingabe;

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
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

    /**
     * As a PreferenceChangeListener it is told when preferences change, and as an RIMaster it
     * supplies the names, retention indices and retention times of the current list, all in the
     * same order.
     */
    public class MainPanel extends JSplitPane implements PreferenceChangeListener, RIMaster {

        /**
         * Static, so every instance shares this one frame; getFrame returns it. The local
         * variables named f in graphInit, saver and loader hide this field.
         */
        private static JFrame f=new JFrame();
        /**
         * The four analysis panels receive the same list object through setCompoundList, and must
         * be given it again whenever loadFromDisk replaces the list.
         */
        private CalibrationPanel panel_calib=new CalibrationPanel();
        private AutoCalibrationPanel panel_autocalib=new AutoCalibrationPanel();
        private AnalysePanel panel_analyse=new AnalysePanel();
        private BatchAnalysePanel panel_banalyse=new BatchAnalysePanel();
        /**
         * Built in graphInit only after the autosave may already have been loaded, which is why
         * loadFromDisk checks it for null.
         */
        private PreferencePanel panel_preference;
        private JTabbedPane tabs = new JTabbedPane();

        private JTextField tf_compname = new JTextField(38);
        private JScrollPane scroller = new JScrollPane();
       private JScrollPane scroller_compound = new JScrollPane();
        /**
         * Serves both as the list model of graphlist and as the list shared with the panels.
         * loadFromDisk may swap it for a newly deserialized object.
         */
        private CompoundList<Compound4> allcompounds=new CompoundList<Compound4>();
        /**
         * Scratch list that saveToDisk fills with converted entries when the loaded list does not
         * hold Compound4 elements.
         */
        private CompoundList<Compound4> allcompounds2 = new CompoundList<Compound4>();
        private JList graphlist=new JList(allcompounds);
        private JTextArea ta_comment=new JTextArea(5,62);
        private JTextArea ta_notes=new JTextArea();
        private JTextField tf_class_user= new JTextField(5);
        private JTextField tf_class_kegg= new JTextField(15);
        private JTextField tf_class_cas= new JTextField(15);
        private JTextField tf_mixes= new JTextField(5);
        private JTextField tf_rettime=new JTextField(5);
        private JTextField tf_windowr=new JTextField(5);
        private JTextField tf_windowl=new JTextField(5);
        private JTextField tf_retindex=new JTextField(5);
        private JTextField tf_excperc=new JTextField(5);
        private JButton save=new JButton("");
        private JButton load=new JButton();
        private JButton exit=new JButton("");
        private JButton next=new JButton("Save");
        private JButton clear=new JButton("Clear");
        private MyList quantlist=new MyList();
        private MyList confirmlist=new MyList();
        private MyExcludeList excludelist=new MyExcludeList();
        /**
         * Autosave file: read at startup, and written after every save, every delete and on exit.
         */
        private File temp_file = new File(Preferences.tempfilename);

        /**
         * Compound currently being edited in the form. Null means the form describes a new entry.
         * A double click sets it, and save and clear reset it.
         */
        private Compound4 selected=null;

        /**
         * Setting the dismiss delay to Integer.MAX_VALUE keeps tooltips open until the mouse
         * leaves, so the long help texts stay readable.
         */
        public MainPanel() {
            ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
            graphInit();
        }





        /**
         * Builds the whole UI, loads the data, fills the notes tab and wires every listener. The
         * order matters: the list is loaded before the preference panel exists, and the listeners
         * are attached only after all components have been created.
         */
        public void graphInit() {

            JPanel panel_input1=new JPanel();
            JPanel panel_input2=new JPanel();
            JPanel panel_main=new JPanel();
            JPanel panel_compound=new JPanel();
            JScrollPane sp1 = new JScrollPane();
            JScrollPane sp2 = new JScrollPane();
            JScrollPane sp3 = new JScrollPane();
            JScrollPane sp4 = new JScrollPane();
            JScrollPane sp5=new JScrollPane();

            // If the autosave exists, loadFromDisk supplies the list and passes it to the panels.
            // Otherwise the panels get the empty list created with the field.
            if (temp_file.exists()){
                loadFromDisk(temp_file);
            }
            else{
                panel_calib.setCompoundList(allcompounds);
                panel_autocalib.setCompoundList(allcompounds);
                panel_analyse.setCompoundList(allcompounds);
                panel_banalyse.setCompoundList(allcompounds);
            }


            save.setIcon(new ImageIcon(getClass().getResource("/res/lc_saveas.png")));
            save.setToolTipText(Strings.MAIN_save);
            load.setIcon(new ImageIcon(getClass().getResource("/res/lc_open.png")));
            // The load tooltip shows the last file used. saver and loader rebuild it after every
            // choice.
            load.setToolTipText("<html>"+Strings.MAIN_load+"<br><b>"+Preferences.lastCompoundFileUsed+"</b></html>");
            exit.setIcon(new ImageIcon(getClass().getResource("/res/lc_quit.png")));
            exit.setToolTipText(Strings.MAIN_quit);
            next.setIcon(new ImageIcon(getClass().getResource("/res/nu07.png")));
            next.setToolTipText(Strings.MAIN_next);
            clear.setIcon(new ImageIcon(getClass().getResource("/res/nu08.png")));
            clear.setToolTipText(Strings.MAIN_clear);
            panel_main.setLayout(new GridBagLayout());

            panel_compound.setLayout(new GridBagLayout());

            scroller_compound.getViewport().add(graphlist);

            panel_compound.add(scroller_compound,new GridBagConstraints(0, 0, 3, 1, 0.0, 1.0,
                    GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3,3,0,0), 0, 0));
            panel_compound.add(load,new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,3,0,0), 0, 0));
            panel_compound.add(save,new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3,3,0,0), 0, 0));
            panel_compound.add(exit,new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0,
                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3,3,0,0), 0, 0));

            // Row counter for the grid. Each rc++ moves the next label and field down one row.
            int rc=0;
            panel_input1.setLayout(new GridBagLayout());
            panel_input1.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(),"Compound and classification"));
            panel_input1.add(new JLabel("Compound:"),new GridBagConstraints(1, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,3,0,0), 0, 0));
            panel_input1.add(tf_compname,new GridBagConstraints(3, rc, 4, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,0,0,0), 0, 0));
            tf_compname.setToolTipText(Strings.MAIN_compname);
            JLabel label=new JLabel("Comment (optional):");
            rc++;
            panel_input1.add(label,new GridBagConstraints(1, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,3,0,0), 0, 0));
            ta_comment.setLineWrap(true);
            ta_comment.setWrapStyleWord(true);
            scroller.setViewportView(ta_comment);
            panel_input1.add(scroller,new GridBagConstraints(3, rc, 4, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,0,0,0), 0, 0));
            ta_comment.setToolTipText(Strings.MAIN_comment);
            JLabel label1= new JLabel("KEGG:");
            rc++;
            panel_input1.add(label1,new GridBagConstraints(1, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,3,0,0), 0, 0));
            panel_input1.add(tf_class_kegg,new GridBagConstraints(3, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,0,0,0), 0, 0));
            tf_class_kegg.setText("-");
            tf_class_kegg.setToolTipText(Strings.MAIN_class_kegg);
            JLabel label2= new JLabel("CAS:");
            rc++;
            panel_input1.add(label2,new GridBagConstraints(1, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,3,0,0), 0, 0));
            panel_input1.add(tf_class_cas,new GridBagConstraints(3, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,0,0,0), 0, 0));
            tf_class_cas.setText("-");
            tf_class_cas.setToolTipText(Strings.MAIN_class_cas);
            JLabel label3= new JLabel("User classification:");
            rc++;
            panel_input1.add(label3,new GridBagConstraints(1, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,3,0,0), 0, 0));
            panel_input1.add(tf_class_user,new GridBagConstraints(3, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,0,0,0), 0, 0));
            tf_class_user.setToolTipText(Strings.MAIN_class);
            tf_class_user.setText("0.0");
            JLabel label4= new JLabel("Mix:");
            rc++;
            panel_input1.add(label4, new GridBagConstraints(1, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,3,0,0), 0, 0));
            panel_input1.add(tf_mixes,new GridBagConstraints(3, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,0,0,0), 0, 0));
            tf_mixes.setText("-");

            // The counter is reset and then incremented before the first row is added, so rows in
            // this panel start at 1, not 0.
            rc=0;
            panel_input2.setLayout(new GridBagLayout());
            panel_input2.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(),"GC/MS data"));
            // This tooltip belongs to the mix field of the first panel, even though it is set
            // while the second panel is being built.
            tf_mixes.setToolTipText(Strings.MAIN_mixes);
            JLabel label5= new JLabel("Retention time:");
            rc++;
            panel_input2.add(label5,new GridBagConstraints(1, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,3,0,0), 0, 0));
            panel_input2.add(tf_rettime,new GridBagConstraints(3, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3,0,0,0), 0, 0));
            tf_rettime.setToolTipText(Strings.MAIN_rettime);
            panel_input2.add(new JLabel("min"),new GridBagConstraints(5, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,9,0,0), 0, 0));
            JLabel label6= new JLabel("Time window:");
            rc++;
            panel_input2.add(label6,new GridBagConstraints(1, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,3,0,0), 0, 0));
            panel_input2.add(new JLabel("+"),new GridBagConstraints(2, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));
            panel_input2.add(tf_windowr,new GridBagConstraints(3, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3,0,0,0), 0, 0));
            tf_windowr.setToolTipText(Strings.MAIN_windowr);
            panel_input2.add(new JLabel("min"),new GridBagConstraints(5, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,9,0,0), 0, 0));
            JLabel label7= new JLabel("-");
            rc++;
            panel_input2.add(label7,new GridBagConstraints(2, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3,3,0,0), 0, 0));
            panel_input2.add(tf_windowl,new GridBagConstraints(3, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3,0,0,0), 0, 0));
            tf_windowl.setToolTipText(Strings.MAIN_windowl);
            panel_input2.add(new JLabel("min"),new GridBagConstraints(5, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,9,0,0), 0, 0));
            JLabel label8= new JLabel("Retention index:");
            rc++;
            panel_input2.add(label8,new GridBagConstraints(1, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,3,0,0), 0, 0));
            panel_input2.add(tf_retindex,new GridBagConstraints(3, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3,0,0,0), 0, 0));
            tf_retindex.setToolTipText(Strings.MAIN_retindex);
            JLabel label9= new JLabel("NOT GO limit:");
            rc++;
            panel_input2.add(label9,new GridBagConstraints(1, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,3,0,0), 0, 0));
            // Defaults to 0 percent. clear restores the same value.
            tf_excperc.setText("0");
            tf_excperc.setToolTipText(Strings.MAIN_excperc);
            panel_input2.add(tf_excperc,new GridBagConstraints(3, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,9,0,0), 0, 0));
            panel_input2.add(new JLabel("%"),new GridBagConstraints(5, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,9,0,0), 0, 0));
            JLabel label10= new JLabel("Quantifier ions:");
            rc++;
            panel_input2.add(label10,new GridBagConstraints(1, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,3,0,0), 0, 0));
            panel_input2.add(new JLabel("Confirmed ions:"),new GridBagConstraints(7, rc, 3, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,3,0,0), 0, 0));
            panel_input2.add(new JLabel("Excluded ions:"),new GridBagConstraints(8, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,9,0,0), 0, 0));
            rc++;
            panel_input2.add(quantlist,new GridBagConstraints(1, rc, 5, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3,3,0,0), 0, 0));
            quantlist.setToolTipText(Strings.MAIN_quantlist);
            panel_input2.add(confirmlist,new GridBagConstraints(7, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3,3,0,0), 0, 0));
            confirmlist.setToolTipText(Strings.MAIN_confirmlist);
            panel_input2.add(excludelist,new GridBagConstraints(8, rc, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3,3,0,0), 0, 0));
            excludelist.setToolTipText(Strings.MAIN_excludelist);

            panel_main.add(panel_input1,new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));
            panel_main.add(panel_input2,new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));
            // The save and clear buttons share grid cell (0,2). Opposite anchors and 80-pixel
            // insets keep them apart.
            panel_main.add(next,new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10,80,0,0), 0, 0));
            panel_main.add(clear,new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10,0,0,80), 0, 0));

            sp1.getViewport().add(panel_main);
            sp2.getViewport().add(panel_calib);
            sp3.getViewport().add(panel_autocalib);
            sp4.getViewport().add(panel_analyse);
            // Receives this panel so it can call back into it. It is created after the possible
            // load from the autosave.
            panel_preference = new PreferencePanel(this);
            sp5.getViewport().add(panel_preference);


            // The tab order fixes the indices: Preferences is index 5, which the change listener
            // below depends on.
            tabs.addTab("Input",sp1);
            tabs.addTab("Calibration",sp2);
            tabs.addTab("Autocalibration",sp3);
            tabs.addTab("Analysis",sp4);
            // Batch analysis is added without a scroll pane, unlike the other panels.
            tabs.addTab("Batch-Analysis",panel_banalyse);
            tabs.addTab("Preferences",sp5);
            tabs.add("Notes", new JScrollPane(ta_notes));
            ta_notes.setWrapStyleWord(true);
            ta_notes.setLineWrap(true);

            try{
                // Creates an empty notes file if none exists, so the reader below opens without a
                // FileNotFoundException on the first run.
                File f = new File(Preferences.notesfilename);
                if (!f.exists()) f.createNewFile();
                StringBuffer textBuffer = new StringBuffer();
                String currentLine;
                BufferedReader br = new BufferedReader(new FileReader(Preferences.notesfilename));
                // readLine strips line terminators, so each line gets a "\n" appended. The last
                // one is removed afterwards, so "a\nb" reads back as "a\nb".
                while((currentLine = br.readLine()) != null){
                    textBuffer.append(currentLine + "\n");
                }
                br.close();
                // drop the trailing line break added after the last line
                if (textBuffer.length()>0)
                    textBuffer.deleteCharAt(textBuffer.lastIndexOf("\n"));
                ta_notes.setText(textBuffer.toString());
            }catch (Exception e){
                e.printStackTrace();
            }



            setLeftComponent(panel_compound);
            setRightComponent(tabs);
            // Gives the compound list a 180-pixel-wide column, with a thin divider that repaints
            // while it is dragged.
            this.setDividerLocation(180);
            this.setDividerSize(2);
            this.setContinuousLayout(true);


            graphlist.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    graphlist_mouseClicked(e);
                }
            });

            next.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Checks are ordered, and && short-circuits: a name shorter than 3 characters
                    // or an empty quantifier list stops at a message. Otherwise the numeric fields
                    // are parsed in turn, and the first bad one is reported and cleared while the
                    // later ones are left unchecked. save runs only if all five parse.
                    if (tf_compname.getText().length()<3) JOptionPane.showMessageDialog(null, "Please enter Compound!","Error",JOptionPane.ERROR_MESSAGE);
                    else if (quantlist.gsize()==0) JOptionPane.showMessageDialog(null, "List of quantifiers is empty!","Error",JOptionPane.ERROR_MESSAGE);
                    else if (floattfcheck(tf_rettime) &&
                            floattfcheck(tf_windowr) &&
                            floattfcheck(tf_windowl) &&
                            floattfcheck(tf_retindex) &&
                            floattfcheck(tf_excperc))
                        save();
                }
            });

            clear.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    clear();
                }
            });

            exit.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    exit();
                }
            });

            save.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    saver();
                }
            });

            load.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    loader();
                }
            });

            // Both handlers see every key pressed on the list, and each one filters by key code:
            // Delete removes an entry, Space links an excluded ion.
            graphlist.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent event) {
                    delete_compound(event);
                    linkExcludeToCompound(event);
                }
            });

            excludelist.addKeyListener(new KeyAdapter(){
                public void keyPressed(KeyEvent event){
                    linkExcludeToCompound(event);
                }
            });

            tabs.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    // Index 5 is the Preferences tab. Its fields are refreshed each time it is
                    // shown. Adding or reordering tabs means changing this index.
                    if(tabs.getSelectedIndex()==5 ) updatepreferencepanel();
                }
            });

            // Registers with both the panel and the static Preferences, so preferencesChanged can
            // be called from either source.
            panel_preference.addPreferenceChangeListener(this);
            Preferences.addPreferenceChangeListener(this);

        }


        private void updatepreferencepanel() {
            panel_preference.setFSandSR();
        }

        /**
         * Only a double click loads the selected compound. It fills this form and the calibration,
         * autocalibration, analysis and preference panels, but not the batch panel.
         */
        private void graphlist_mouseClicked(MouseEvent e) {
            if (e.getClickCount()==2) {
                selected=allcompounds.get(graphlist.getSelectedIndex());
                update_values(selected);
                panel_calib.update_values(selected);
                panel_autocalib.update_values(selected);
                panel_analyse.update_values(selected);
                panel_preference.update_values(selected);
            }
        }

        /**
         * Lets the user save the whole list under a chosen name. A name without a .comp or .ser
         * ending gets ".comp" appended, so "mylist" becomes "mylist.comp", while "old.ser" is kept
         * as it is. An existing file is replaced only after confirmation.
         */
        private void saver() {
            JFileChooser fc = new JFileChooser(Preferences.lastCompoundFileUsed);

            fc.setFileFilter(new FileFilter() {
                public boolean accept(File pathname) {
                    if (pathname.getName().toLowerCase().endsWith(".ser") || pathname.getName().toLowerCase().endsWith(".comp") || pathname.isDirectory()) return true;
                    else return false;
                }
                public String getDescription() {
                    return "Compound Files(.comp, .ser)";
                }
            });
            // showDialog uses the given text as the approve button's label. Cancel or closing the
            // dialog returns a value other than APPROVE_OPTION, and nothing happens.
            int choice = fc.showDialog(this, "Save");
            if (choice == JFileChooser.APPROVE_OPTION) {
                File f = fc.getSelectedFile();
                if (!f.getName().toLowerCase().endsWith(".comp") && !f.getName().toLowerCase().endsWith(".ser")){
                    f = new File(f.getAbsolutePath() + ".comp");
                }
                if (f.exists()){
                    int var = JOptionPane.showConfirmDialog(this,"Overwrite existing file?","Question",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
                    if (var == JOptionPane.YES_OPTION){
                        saveToDisk(f);
                    }
                } else {
                    saveToDisk(f);
                }

                Preferences.lastCompoundFileUsed = f.getAbsolutePath();
                load.setToolTipText("<html>"+Strings.MAIN_load+"<br><b>"+Preferences.lastCompoundFileUsed+"</b></html>");
            }
        }

        /**
         * Replaces the in-memory list with a chosen file, but only after the user confirms that
         * the current data may be overwritten. The chosen path becomes the new start folder either
         * way.
         */
        private void loader() {
            JFileChooser fc = new JFileChooser(Preferences.lastCompoundFileUsed);

            fc.setFileFilter(new FileFilter() {
                public boolean accept(File pathname) {
                    if (pathname.getName().toLowerCase().endsWith(".ser") || pathname.getName().toLowerCase().endsWith(".comp") || pathname.isDirectory()) return true;
                    else return false;
                }
                public String getDescription() {
                    return "Compound Files(.comp, .ser)";
                }
            });
            int choice = fc.showDialog(this, "Load");
            if (choice == JFileChooser.APPROVE_OPTION){
                File f = fc.getSelectedFile();
                int var = JOptionPane.showConfirmDialog(this,"Overwrite existing data?","Question",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
                if (var == JOptionPane.YES_OPTION) {
                    loadFromDisk(f);
                }
                Preferences.lastCompoundFileUsed = f.getAbsolutePath();
                load.setToolTipText("<html>"+Strings.MAIN_load+"<br><b>"+Preferences.lastCompoundFileUsed+"</b></html>");
            }
        }

        /**
         * Reloads the classification and mix maps, then gives every compound that has no entry a
         * default: user class 0, KEGG and CAS "-", mix "-". update_values reads these maps without
         * null checks, so every listed name needs an entry.
         */
        private void loadClassifications(){
            Preferences.loadClassification();
            Preferences.loadMixClassification();
            for (Compound4 c : allcompounds){
                if (!Preferences.cclasses.containsKey(c.getCompound())){
                    Classification cl = new Classification();
                    cl.user_class = 0f;
                    cl.cas_ids = "-";
                    cl.kegg_ids = "-";
                    Preferences.cclasses.put(c.getCompound(), cl);
                }
                if (!Preferences.cmixes.containsKey(c.getCompound()))
                    Preferences.cmixes.put(c.getCompound(),"-");
            }
        }

        /**
         * Copies a compound into the form. English decimal symbols force "." as the separator,
         * matching what Float.parseFloat in save accepts. Stored units differ from the shown ones:
         * a retention time of 754200 ms shows as 12.570 min, an exclude value of 2550 shows as
         * 25.500, and a retention index of 1234500 shows as 1234.5.
         */
        private void update_values(Compound4 selected) {
            DecimalFormat df = new DecimalFormat("0.000");
            df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
            tf_compname.setText(selected.getCompound());
            ta_comment.setText(selected.getComment());
            tf_class_user.setText(Preferences.cclasses.get(selected.getCompound()).user_class+"");
            tf_class_kegg.setText(Preferences.cclasses.get(selected.getCompound()).kegg_ids);
            tf_class_cas.setText(Preferences.cclasses.get(selected.getCompound()).cas_ids);
            tf_mixes.setText(Preferences.cmixes.get(selected.getCompound()).toString());
            // times are stored in milliseconds and shown in minutes
            tf_rettime.setText(df.format(selected.getRettime()/60000f));
            tf_windowr.setText(df.format(selected.getWindowr()/60000f));
            tf_windowl.setText(df.format(selected.getWindowl()/60000f));
            tf_excperc.setText(df.format(selected.getExcludepercent()/100f));
            // Unlike the times, the retention index is shown through float concatenation rather
            // than DecimalFormat, so it has no fixed number of decimals.
            tf_retindex.setText(selected.getRetindex()/1000f+"");
            quantlist.clear();
            for (int x : selected.getQuant()) quantlist.add(x);
            confirmlist.clear();
            for (int x : selected.getConfirm()) confirmlist.add(x);
            excludelist.clear();
            // The table is passed in before its keys are listed, so the exclude list works on this
            // compound's table, which linkExcludeToCompound then changes in place.
            excludelist.setHashtable(selected.getExclusive());
            for (Enumeration<Integer> e=selected.getExclusive().keys();e.hasMoreElements();) excludelist.add(e.nextElement());
            repaint();
        }

        /**
         * Delete key with confirmation: removes the compound selected in the list and autosaves at
         * once, so the deletion persists even if the program is closed without saving.
         */
        private void delete_compound(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.VK_DELETE) {
                int var = JOptionPane.showConfirmDialog(this,"<html> <font color =red> Really delete complete entry? </font> </html>","Question",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
                if (var == JOptionPane.YES_OPTION){
                    allcompounds.remove(graphlist.getSelectedValue());
                    repaint();
                    saveToDisk(temp_file);
                }
            }
        }

        /**
         * Space links the compound selected on the left to the ion selected in the exclude list.
         * The compound is appended to the list stored under that ion in the edited compound's
         * table. Both lists need a selection, and a compound must have been opened by double
         * click. The table is changed in place and reaches disk at the next saveToDisk.
         */
        private void linkExcludeToCompound(KeyEvent e){
            if (e.getKeyCode() == KeyEvent.VK_SPACE && !excludelist.isSelectionEmpty() && !graphlist.isSelectionEmpty()){
                if (selected == null) JOptionPane.showMessageDialog(null, "Please save entry to link and select with doublecklick!","Error",JOptionPane.ERROR_MESSAGE);
                else{
                    int var = JOptionPane.showConfirmDialog(this,"<html> <font color =red> Would you like to link " + excludelist.getSelectedValue() + " with compound " + allcompounds.getElementAt(graphlist.getSelectedIndex()) + " because of an overlay effect? </font> </html>" ,"Question",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
                    if (var == JOptionPane.YES_OPTION){
                        Hashtable<Integer,ArrayList<Compound>> ht = selected.getExclusive();
                        ArrayList<Compound> comparray = ht.get(excludelist.getSelectedValue());
                        comparray.add(allcompounds.get(graphlist.getSelectedIndex()));
                        excludelist.clearSelection();
                        excludelist.setHashtable(ht);
                    }
                }
            }
        }

        /**
         * Returns true if the text parses as a float. Float.parseFloat also accepts forms such as
         * "1e3", "NaN" and surrounding spaces. An empty field throws, so it shows an error, is
         * emptied and yields false.
         */
        public static boolean floattfcheck(JTextField tf) {
            try{
                Float.parseFloat(tf.getText());
                return true;
            } catch(NumberFormatException e){
                JOptionPane.showMessageDialog(null, "Please enter Float in following form: xxx.yy!","Error",JOptionPane.ERROR_MESSAGE);
                tf.setText("");
                return false;
            }
        }
        /**
         * Integer counterpart of floattfcheck: "12" passes, while "12.0" and "" fail and clear the
         * field.
         */
        public static boolean inttfcheck(JTextField tf) {
            try{
                Integer.parseInt(tf.getText());
                return true;
            } catch(NumberFormatException e){
                JOptionPane.showMessageDialog(null, "Please enter Integer in following form: xxx!","Error",JOptionPane.ERROR_MESSAGE);
                tf.setText("");
                return false;
            }
        }

        /**
         * Formats to three decimals with "." as the separator, so 12.5f becomes "12.500" whatever
         * the default locale.
         */
        public static String formattime(float time){
            DecimalFormat df = new DecimalFormat("0.000");
            df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
            return df.format(time);
        }

        /**
         * Reads a serialized list. If that read or cast fails, the user may import the older
         * ArrayList<Compound> format, which is converted entry by entry through Compoundconverter.
         * If the user declines, the previous list stays. On success the list is sorted and handed
         * to every view. Classifications are reloaded even after an error.
         */
        private void loadFromDisk(File f){
            try{
                ObjectInputStream oin = new ObjectInputStream(new BufferedInputStream(new FileInputStream(f)));
                try{
                    allcompounds =  (CompoundList)oin.readObject();
                } catch (Exception e){
                    int var = JOptionPane.showConfirmDialog(this,"Would you like to import old file format?","Question",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
                    if (var == JOptionPane.YES_OPTION){
                        oin.close();
                        // The first stream has already been partly consumed, so the file is
                        // reopened from the start. The finally block closes whichever stream is
                        // current.
                        oin = new ObjectInputStream(new BufferedInputStream(new FileInputStream(f)));
                        ArrayList<Compound> oldformat = (ArrayList<Compound>) oin.readObject();
                        // The old-format import clears and refills the existing list object
                        // instead of replacing it.
                        allcompounds.clear();
                        for (Compound c : oldformat){
                            allcompounds.add(Compoundconverter.convert(c));
                        }
                    }
                } finally {
                    oin.close();
                }
                // Sorts by name, ignoring case, so "alanine", "Benzoate" and "citrate" come out in
                // that order.
                Collections.sort(allcompounds, new Comparator<Compound>(){
                    public int compare(Compound o1,Compound o2){
                        return o1.getCompound().compareToIgnoreCase(o2.getCompound());
                    }
                });
                // allcompounds may now be a different object, so the JList model and every panel
                // have to be pointed at it again.
                graphlist.setModel(allcompounds);
                panel_calib.setCompoundList(allcompounds);
                panel_autocalib.setCompoundList(allcompounds);
                panel_analyse.setCompoundList(allcompounds);
                panel_banalyse.setCompoundList(allcompounds);
                // This is null during the startup load, because graphInit builds the preference
                // panel afterwards.
                if (panel_preference != null) panel_preference.setIntStd();
            } catch (Exception e){
                JOptionPane.showMessageDialog(null, "Error while loading CompoundListFile!","Error",JOptionPane.ERROR_MESSAGE);
                e.printStackTrace();
            }
            loadClassifications();
        }

        /**
         * Writes the list as one serialized object. Only the first element is checked: if it is
         * not a Compound4, every entry is converted into allcompounds2 and that list is written.
         * An empty list is written directly. Write errors are printed and shown in a message.
         */
        private void saveToDisk(File f){
               if (allcompounds.size() != 0 && !(allcompounds.get(0) instanceof Compound4)) {
                   allcompounds2.clear();
                   for (Compound c : allcompounds) allcompounds2.add(Compoundconverter.convert(c));
                   try {
                       ObjectOutputStream oout = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
                       oout.writeObject(allcompounds2);
                       oout.close();
                   } catch (FileNotFoundException e) {
                       e.printStackTrace();
                       JOptionPane.showMessageDialog(null, "Error while saving CompoundListFile!","Error",JOptionPane.ERROR_MESSAGE);
                   } catch (IOException e) {
                       e.printStackTrace();
                       JOptionPane.showMessageDialog(null, "Error while saving CompoundListFile!","Error",JOptionPane.ERROR_MESSAGE);
                   }
               } else
                   try {
                       ObjectOutputStream oout = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
                       oout.writeObject(allcompounds);
                       oout.close();
                   } catch (FileNotFoundException e) {
                       e.printStackTrace();
                       JOptionPane.showMessageDialog(null, "Error while saving CompoundListFile!","Error",JOptionPane.ERROR_MESSAGE);
                   } catch (IOException e) {
                       e.printStackTrace();
                       JOptionPane.showMessageDialog(null, "Error while saving CompoundListFile!","Error",JOptionPane.ERROR_MESSAGE);
                   }

            // The classification and mix maps are saved even if writing the list failed.
            Preferences.saveClassification();
            Preferences.saveMixClassification();
        }


        /**
         * If a compound is being edited, the user may save first. save sets selected to null
         * before it calls clear again, so that inner call resets the form without asking a second
         * time. The defaults match those set in graphInit.
         */
        private void clear() {
            if (selected!=null){
                int var = JOptionPane.showConfirmDialog(this,"Save changes?","Question",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
                if (var == JOptionPane.YES_OPTION)
                    save();
            }
            tf_compname.setText("");
            ta_comment.setText("");
            tf_class_user.setText("0.0");
            tf_class_kegg.setText("-");
            tf_class_cas.setText("-");
            tf_mixes.setText("-");
            tf_rettime.setText("");
            tf_windowr.setText("");
            tf_windowl.setText("");
            tf_retindex.setText("");
            tf_excperc.setText("0");
            quantlist.clear();
            confirmlist.clear();
            excludelist.clear();
            // A fresh table, so the next new entry does not share the exclude table of the
            // compound just edited.
            excludelist.setHashtable(new Hashtable<Integer, ArrayList<Compound>>());
            selected=null;
            graphlist.clearSelection();
        }


        /**
         * Exits only after confirmation. It autosaves the list, stores the defaults, writes the
         * notes text back to its file and then ends the JVM. A failure writing the notes is
         * reported, but the program still exits.
         */
        protected void exit() {
            int var = JOptionPane.showConfirmDialog(this,"Would you really like to exit program?","Question",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
            if (var == JOptionPane.YES_OPTION){
                saveToDisk(temp_file);
                Preferences.savedefaults();
                try{
                    PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(new File(Preferences.notesfilename))));
                    pw.write(ta_notes.getText());
                    pw.close();
                }catch (IOException e){
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(null, "Error while saving notes!","Error",JOptionPane.ERROR_MESSAGE);
                }
                System.exit(0);
            }
        }

        /**
         * Writes the form into the compound being edited, or into a new Compound4. Minutes become
         * milliseconds and the other values are scaled: 12.5 min is stored as 750000, a window of
         * 0.25 as 15000, a limit of 25.5 % as 2550, and an index of 1234.5 as 1234500. Each cast
         * truncates toward zero.
         */
        private void save() {
            Compound4 comp;
            if (selected==null) comp=new Compound4();
            else comp=selected;
            comp.setCompound(tf_compname.getText());
            comp.setComment(ta_comment.getText());
            Classification cl = new Classification();
            cl.user_class = Float.parseFloat(tf_class_user.getText());
            cl.cas_ids = tf_class_cas.getText();
            cl.kegg_ids = tf_class_kegg.getText();
            // The maps are keyed by name. After a rename the new name gets its own entry, and the
            // entry under the old name is left in place.
            Preferences.cclasses.put(comp.getCompound(), cl);
            Preferences.cmixes.put(comp.getCompound(),tf_mixes.getText());
            comp.setRettime((long)(60000f*Float.parseFloat(tf_rettime.getText())));
            comp.setWindowl((int)(60000f*Float.parseFloat(tf_windowl.getText())));
            comp.setWindowr((int)(60000f*Float.parseFloat(tf_windowr.getText())));
            comp.setRetindex((long)(Float.parseFloat(tf_retindex.getText())*1000f));
            comp.setExcludepercent((short)(Float.parseFloat(tf_excperc.getText())*100f));
            ArrayList<Integer> temp=new ArrayList<Integer>();
            for (int n=0;n<quantlist.gsize();n++) temp.add(quantlist.getIntValueAt(n));
            comp.setQuant(temp);
            ArrayList<Integer> temp2=new ArrayList<Integer>();
            for (int n=0;n<confirmlist.gsize();n++) temp2.add(confirmlist.getIntValueAt(n));
            comp.setConfirm(temp2);
            // Stores the table object held by the exclude list, not a copy made here.
            comp.setExclusive(excludelist.getHashtable());
            // Only a new compound is appended. An edited one is already in the list and is changed
            // in place.
            if (selected == null) allcompounds.add(comp);
            // Resetting selected first makes the following clear skip its save prompt, which would
            // otherwise call save again.
            selected=null;
            clear();
            Collections.sort(allcompounds, new Comparator<Compound>(){
                public int compare(Compound o1,Compound o2){
                    return o1.getCompound().compareToIgnoreCase(o2.getCompound());
                }
            });
            allcompounds.rebuildList();
            repaint();
            // Every save autosaves the full list along with the classification maps.
            saveToDisk(temp_file);
        }



        /**
         * Pushes the current pt and tf values and the quantification method into the calibration,
         * autocalibration and analysis panels. The batch panel is not updated here.
         */
        @Override
        public void preferencesChanged() {
            panel_calib.tf_pt.setText(Preferences.pt+"");
            panel_calib.tf_tf.setText(Preferences.tf+"");
            panel_autocalib.tf_pt.setText(Preferences.pt+"");
            panel_autocalib.tf_tf.setText(Preferences.tf+"");
            panel_analyse.tf_pt.setText(Preferences.pt+"");
            panel_analyse.tf_tf.setText(Preferences.tf+"");
            panel_calib.setQuantificationMethod(Preferences.getQuantmethod());
            panel_autocalib.setQuantificationMethod(Preferences.getQuantmethod());
            panel_analyse.setQuantificationMethod(Preferences.getQuantmethod());
        }

        /**
         * Names come back in list order, which is the sorted order after any load or save.
         */
        @Override
        public ArrayList<String> getList() {
            ArrayList<String> a = new ArrayList<String>();
            for (Compound4 c : allcompounds) a.add(c.getCompound());
            return a;
        }

        /**
         * Same order as getList, so index i of every RIMaster list refers to the same compound.
         */
        @Override
        public ArrayList<Long> getRIs() {
            ArrayList<Long> a = new ArrayList<Long>();
            for (Compound4 c : allcompounds) a.add(c.getRetindex());
            return a;

        }

        /**
         * Retention times come back in stored milliseconds, not the minutes shown in the form.
         */
        @Override
        public ArrayList<Long> getRTs() {
            ArrayList<Long> a = new ArrayList<Long>();
            for (Compound4 c : allcompounds) a.add(c.getRettime());
            return a;
        }

    /**
     * Returns the static frame shared by all instances.
     */
    public JFrame getFrame() {
        return f;
    }
}
