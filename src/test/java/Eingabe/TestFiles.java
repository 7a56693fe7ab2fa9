package Eingabe;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Builds the small inputs the tests run on, in the scratch working folder (the current folder).
 * Scan s lies at FS + (s-1)/SR minutes.
 */
public class TestFiles {
	/**
	 * With FS 5 and SR 60, scan 61 lies at 5 + 60/60 = 6.0 minutes.
	 */
	public static final float FS = 5.0f;
	public static final float SR = 60f;
	/**
	 * PT and TF go to Preferences as pt and tf.
	 */
	public static final int PT = 100;
	public static final int TF = 5;

	/** Minutes of a scan. */
	public static float minutes(int scan) {
		// The int scan - 1 is divided by the float SR, so the fraction is kept: scan 600 gives
		// about 14.983 minutes.
		return FS + (scan - 1) / SR;
	}

	/**
	 * Writes a text-format ("allMass") GC/MS file of the given scans and m/z columns: a baseline
	 * of 5, plus a Gaussian of sigma 4 scans for each {m/z, centre scan, height} of peaks.
	 */
	public static File gcms(String name, int scans, int[] mzs, double[][] peaks) throws Exception {
		File f = new File(name).getAbsoluteFile();
		PrintWriter pw = new PrintWriter(f);
		pw.println("Abundances from test");
		pw.println("Mass Range, 1, 100");
		pw.println("Scan Range, 1, " + scans);
		pw.println("Scan number is in the first column");
		StringBuilder head = new StringBuilder("Scan");
		for (int mz : mzs)
			head.append(", ").append(mz);
		pw.println(head);
		for (int s = 1; s <= scans; s++) {
			StringBuilder row = new StringBuilder().append(s);
			for (int mz : mzs) {
				double v = 5;
				for (double[] p : peaks)
					if (p[0] == mz)
						v += p[2] * Math.exp(-(s - p[1]) * (s - p[1]) / 32.0);
				// Abundances are written as whole numbers.
				row.append(", ").append(Math.round(v));
			}
			pw.println(row);
		}
		pw.close();
		return f;
	}

	/** A compound at the given scan, window 0.1 min on each side, with its quantifier ions. */
	public static Compound4 compound(String name, int scan, int... quant) {
		Compound4 c = new Compound4();
		c.setCompound(name);
		c.setComment("");
		// Retention is in milliseconds: scan 300 is 5 + 299/60 = 9.9833 minutes, so 599000 ms. The
		// windows of 6000 ms are 0.1 minutes.
		c.setRettime(Math.round(minutes(scan) * 60000));
		c.setWindowl(6000);
		c.setWindowr(6000);
		for (int q : quant)
			c.getQuant().add(q);
		return c;
	}

	/** Sets and writes preferences.txt with the test's first scan, scan rate, pt and tf. */
	public static void preferences() {
		Preferences.setPreferences(FS, SR, PT, TF, null, "No int. standard", 0, 1000000);
	}

	/** Object-serializes o to the file, as the program's .comp, .ser and .mres files are. */
	public static File save(Object o, String name) throws Exception {
		File f = new File(name).getAbsoluteFile();
		ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
		out.writeObject(o);
		// close flushes the buffer; without it the file can be cut short when a test reads it
		// back.
		out.close();
		return f;
	}

	/** The field of the given name of o or of its superclasses, made accessible. */
	private static Field declared(Object o, String name) throws Exception {
		// The loop ends only by returning the field or by rethrowing once the top class has no
		// such field.
		for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null)
					throw e;
			}
		}
	}

	/** Reads a private field, so a test can drive a panel's own components. */
	public static Object field(Object o, String name) throws Exception {
		return declared(o, name).get(o);
	}

	/** Sets a private field, e.g. the file a file chooser would have set. */
	public static void set(Object o, String name, Object value) throws Exception {
		declared(o, name).set(o, value);
	}

	/**
	 * volatile, so that older answerer threads see a newer call and stop.
	 */
	private static volatile int answerer;

	/**
	 * Answers the option panes the program shows from now on, from a daemon thread, since the
	 * panes block: the n-th with answers[n] (e.g. JOptionPane.YES_OPTION), the later ones with the
	 * last answer, until the next call takes over. The returned list collects their messages in
	 * order.
	 */
	public static List<String> answerDialogs(final Object... answers) {
		// Each call starts a new generation, and the loops of earlier calls end at their next
		// check.
		final int generation = ++answerer;
		final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
		// Keyed by identity, so each pane is counted and answered once, whatever its equals does.
		final Map<JOptionPane, Object> answered = new IdentityHashMap<JOptionPane, Object>();
		Thread t = new Thread() {
			public void run() {
				while (generation == answerer) {
					for (Window w : Window.getWindows()) {
						JOptionPane p = w instanceof JDialog && w.isShowing() ? pane(w) : null;
						if (p != null && !answered.containsKey(p)) {
							messages.add(String.valueOf(p.getMessage()));
							// After the add, messages.size() is n for the n-th pane. With two
							// answers, the third pane also gets answers[1]. At least one answer is
							// needed.
							answered.put(p, answers[Math.min(messages.size(), answers.length) - 1]);
						}
						// Answered from the next look on, once the dialog has entered its modal
						// loop (closing it before then leaves show() waiting for good), and set
						// again while it shows, on the event thread: the dialog resets the value
						// once it is shown, and setting an equal value changes nothing.
						else if (p != null) {
							final Window dialog = w;
							final JOptionPane pane = p;
							final Object answer = answered.get(p);
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									if (dialog.isShowing()) {
										pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
										pane.setValue(answer);
									}
								}
							});
						}
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		// A daemon thread, so a leftover answerer does not keep the JVM running.
		t.setDaemon(true);
		t.start();
		return messages;
	}

	/**
	 * Depth-first search for the first JOptionPane in the component tree.
	 */
	private static JOptionPane pane(Component c) {
		if (c instanceof JOptionPane)
			return (JOptionPane) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				JOptionPane p = pane(child);
				if (p != null)
					return p;
			}
		return null;
	}
}
