/*
 * A dialog that wraps an AnalysePanel with a Submit button. config has to run before Submit: it
 * fills the panel from one probe and compound of a BatchAnalysePanel's result structure and keeps
 * that panel. Submit writes the edits back into the same result structure, asks the batch panel to
 * update, and closes the dialog.
 */
package Eingabe;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class AnalyseDialog extends JDialog
{
	private AnalysePanel ap;
	private BatchAnalysePanel bap;
	

	public AnalyseDialog(JFrame frame, String title)
	{
		super(frame,title);
		JPanel jp = new JPanel();
		ap = new AnalysePanel();
	
		JButton jb = new JButton("Submit");
		
		jb.setIcon(new ImageIcon(getClass().getResource("/res/nu07.png")));
		
		//Layout
		
		jp.setLayout(new GridBagLayout());
		
		jp.add(ap,	new GridBagConstraints(	0, 0, 	1, 1, 	0, 0, 	GridBagConstraints.WEST,		GridBagConstraints.BOTH, 	new Insets(3, 3, 0, 0), 0, 0));
		jp.add(jb,	new GridBagConstraints(	0, 1, 	1, 1, 	0, 0, 	GridBagConstraints.CENTER,			GridBagConstraints.NONE, 		new Insets(3, 3, 0, 0), 0, 0));
	
		add(jp);
		
		
		
		//addressing:
		
		jb.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// bap stays null until config is called, so pressing Submit before that throws
				// NullPointerException.
				ap.getChangesForBA(bap.getResultStructure());
				bap.update();
				dispose();
			}
		}
		);
		
		
	}
	
	public void config(BatchAnalysePanel bap,  int probe, int selectedCompound)
	{
		ap.configureFromBA(bap.getResultStructure(), bap.getAllcompounds(), probe, selectedCompound);
		this.bap = bap;
	}
	
}
