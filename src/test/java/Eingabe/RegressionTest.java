package Eingabe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.List;

import javax.swing.JOptionPane;

import org.junit.Test;

import readin.Ion;
import regression.NotEnoughValues;

/**
 * Calibration curves as Quantification uses them: new MyRegression(calibration, method).
 */
public class RegressionTest {

	/** A compound calibrated on ion 73 with the given method, one point per amount and area. */
	private static Compound4 calibrated(int method, float[] amounts, double[] areas) {
		Compound4 c = TestFiles.compound("Alanine", 600, 73);
		c.setRegMethod(method);
		for (int n = 0; n < amounts.length; n++) {
			Ion ion = new Ion(73);
			ion.getPeak().area = areas[n];
			c.addCalibration(ion, amounts[n]);
		}
		return c;
	}

	/**
	 * Points on a known curve, plus a pair at amount 4 off by the same step up and down (in logs
	 * for power and exponential), which least squares averages out: the area of amount 5 gives
	 * back 5 with every method.
	 */
	@Test
	public void eachMethodGivesBackTheAmount() throws Exception {
		float[] x = { 1, 2, 4, 4, 8 };
		// Runs every method from LINEAR to EXPONENTIAL. This relies on their constants being
		// consecutive.
		for (int m = MyRegression.LINEAR; m <= MyRegression.EXPONENTIAL; m++) {
			double[] y = new double[x.length];
			for (int n = 0; n < x.length; n++)
				y[n] = curve(m, x[n]);
			// Power and exponential fit in logs, so their offsets are a factor of 1.1. The others
			// get ±20 on the area.
			double step = m == MyRegression.POWER || m == MyRegression.EXPONENTIAL ? 1.1 : 20;
			if (step == 20) {
				y[2] += step;
				y[3] -= step;
			} else {
				y[2] *= step;
				y[3] /= step;
			}
			Compound4 c = calibrated(m, x, y);
			MyRegression reg = new MyRegression(c.getCalibration(73), c.getRegMethod());
			// curve(m, 5) is the exact area of amount 5, so the fit must return 5.
			assertEquals("method " + m, 5, reg.getxfory(curve(m, 5)), 1e-6);
			if (m == MyRegression.LINEAR)
				// Pearson r of 150, 200, 320, 280, 500 and the line's 150, 200, 300, 300, 500
				assertEquals(0.9944903161976938, reg.getCorrelation(), 1e-12);
		}
	}

	/**
	 * The true curve per method, for example linear 100 + 50x, which gives 350 at x = 5.
	 */
	private static double curve(int method, double x) {
		switch (method) {
		case MyRegression.LINEAR:
			return 100 + 50 * x;
		case MyRegression.POLYNOMIAL:
			return 10 + 20 * x + 3 * x * x;
		case MyRegression.POWER:
			return 40 * Math.pow(x, 1.5);
		default:
			return 100 * Math.exp(0.3 * x);
		}
	}

	/**
	 * Two points cannot give a degree-2 curve: the regression fails with NotEnoughValues
	 * (Quantification's caller reports "Error in regression!"). Equal areas have no variance:
	 * the message is shown and r is 0.
	 */
	@Test
	public void tooFewPointsAndZeroVariance() throws Exception {
		// A degree-2 curve needs at least three points.
		Compound4 c = calibrated(MyRegression.POLYNOMIAL, new float[] { 1, 2 }, new double[] { 10, 20 });
		try {
			new MyRegression(c.getCalibration(73), c.getRegMethod()).getxfory(15);
			fail("no curve from two points");
		} catch (NotEnoughValues e) {
		}

		// Registered before the zero-variance regression, whose message box would otherwise block.
		List<String> messages = TestFiles.answerDialogs(JOptionPane.OK_OPTION);
		c = calibrated(MyRegression.LINEAR, new float[] { 1, 2, 4 }, new double[] { 500, 500, 500 });
		assertEquals(0, new MyRegression(c.getCalibration(73), c.getRegMethod()).getCorrelation(), 0);
		assertEquals("[Zero Variance Exception!]", messages.toString());
	}
}
