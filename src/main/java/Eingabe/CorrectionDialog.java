package Eingabe;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import readin.Ion;
import readin.Peak;

/**
 * Modal dialog to correct the recognised peak of an ion: choose another of its peaks, or switch
 * a type III ion to type II. The constructor returns once the dialog is closed.
 */
public class CorrectionDialog extends JDialog {

	private boolean corrected = false;
	private boolean switched = false;
	private Ion switchedion;

	private JComboBox peaks = new JComboBox();
	private JButton correct = new JButton("Correct");
	private JButton switchtype = new JButton("Switch to type II");

	/**
	 * Shows the dialog over owner and returns once it is closed; peakThreshold is used for the
	 * switch to type II.
	 */
	public CorrectionDialog(JFrame owner, final Ion ion, final int peakThreshold) {
		// Modal, so setVisible(true) at the end blocks until dispose; callers read the flags after
		// the constructor returns.
		super(owner, "Correction (Ion " + ion + ")", true);
		// With nothing to choose or switch, only a message is shown and both flags stay false. A
		// type III ion passes even with no peaks.
		if (ion.getPeaks().size() < 2 && ion.getTypeofPeak() != 3) {
			JOptionPane.showMessageDialog(owner, Strings.pa_correct, "Correction",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// the peaks are numbered as Peak.printpeaks numbers them
		for (int n = 1; n <= ion.getPeaks().size(); n++)
			peaks.addItem(ion.getPeaks().size() == 1 ? "Peak" : "Peak" + n);
		if (ion.getPeaks().size() > 0)
			peaks.setSelectedIndex(Math.max(0, ion.getPeaks().indexOf(ion.getPeak())));
		// With no peaks the selected index would be -1, so only the type switch is left.
		correct.setEnabled(ion.getPeaks().size() > 0);
		correct.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ion.setPeak(ion.getPeaks().get(peaks.getSelectedIndex()));
				corrected = true;
				dispose();
			}
		});
		switchtype.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				switchedion = ion.switchfrom_to((short) 3, (short) 2, peakThreshold);
				switched = true;
				dispose();
			}
		});

		JTextArea text = new JTextArea(Peak.printpeaks(ion.getPeaks()));
		text.setEditable(false);
		JScrollPane scroller = new JScrollPane(text);
		scroller.setPreferredSize(new Dimension(250, 300));
		JPanel buttons = new JPanel();
		buttons.add(peaks);
		buttons.add(correct);
		if (ion.getTypeofPeak() == 3)
			buttons.add(switchtype);
		add(Peak.showgraphwithpeaks(ion, ion.getPeaks()), BorderLayout.CENTER);
		add(scroller, BorderLayout.EAST);
		add(buttons, BorderLayout.SOUTH);
		// Closing the window without a button leaves both flags false and the switched ion null.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	/**
	 * True if a peak was chosen as the ion's peak.
	 */
	public boolean iscorrected() {
		return corrected;
	}

	/**
	 * True if the type III ion was switched to type II.
	 */
	public boolean isswitched() {
		return switched;
	}

	/**
	 * Returns the type II ion made by the switch, or null.
	 */
	public Ion getSwitchedIon() {
		return switchedion;
	}
}
