package regression;

/**
 * Least squares fits of the calibration curves (x = amounts, y = areas) and
 * the correlation coefficient of a fit.
 */
public class RegressionMethods {

	/**
	 * Fits y = a + b*x.
	 * @return {a, b}
	 */
	public static double[] linear(double[] x, double[] y) throws NotEnoughValues {
		return polynomial(x, y, 1);
	}

	/**
	 * Fits y = a0 + a1*x + ... + ad*x^d for degree d.
	 * @return {a0, a1, ..., ad}
	 */
	public static double[] polynomial(double[] x, double[] y, int degree) throws NotEnoughValues {
		// At least m points are needed for m coefficients. y is read at the same indices as x.
		int m = degree + 1;
		if (x.length < m)
			throw new NotEnoughValues(x.length + " values for " + m + " coefficients");
		// x is scaled to at most 1 so the normal equations stay well conditioned.
		double s = 0;
		for (double v : x)
			s = Math.max(s, Math.abs(v));
		// When every x is 0, s = 1 avoids dividing by zero.
		if (s == 0)
			s = 1;
		// The fit is made for y - y[0], so constant areas give exactly constant coefficients.
		// normal equations A c = r, A[j][k] = sum (x/s)^(j+k), r[j] = sum (y-y[0])*(x/s)^j
		double[][] a = new double[m][m + 1];
		for (int n = 0; n < x.length; n++) {
			double[] p = new double[2 * m];
			p[0] = 1;
			// p[k] is (x/s)^k up to k = 2m-1, which covers every index j+k of A.
			for (int k = 1; k < 2 * m; k++)
				p[k] = p[k - 1] * x[n] / s;
			for (int j = 0; j < m; j++) {
				for (int k = 0; k < m; k++)
					a[j][k] += p[j + k];
				a[j][m] += (y[n] - y[0]) * p[j];
			}
		}
		// Gaussian elimination with partial pivoting
		for (int col = 0; col < m; col++) {
			int piv = col;
			for (int row = col + 1; row < m; row++)
				if (Math.abs(a[row][col]) > Math.abs(a[piv][col]))
					piv = row;
			double[] t = a[col];
			a[col] = a[piv];
			a[piv] = t;
			for (int row = col + 1; row < m; row++) {
				// A zero pivot, for example with all x equal and degree 1, yields Infinity or NaN
				// coefficients and no exception.
				double f = a[row][col] / a[col][col];
				for (int k = col; k <= m; k++)
					a[row][k] -= f * a[col][k];
			}
		}
		double[] c = new double[m];
		for (int j = m - 1; j >= 0; j--) {
			double sum = a[j][m];
			for (int k = j + 1; k < m; k++)
				sum -= a[j][k] * c[k];
			c[j] = sum / a[j][j];
		}
		for (int j = 0; j < m; j++)
			c[j] /= Math.pow(s, j);
		// This restores the y[0] shift removed before the fit.
		c[0] += y[0];
		return c;
	}

	/**
	 * Fits y = a*x^b as ln y = ln a + b*ln x.
	 * @return {a, b}
	 */
	public static double[] power(double[] x, double[] y) throws NotEnoughValues {
		double[] lx = new double[x.length];
		double[] ly = new double[y.length];
		for (int n = 0; n < x.length; n++) {
			// Non-positive x or y give NaN or -Infinity logarithms, which reach the fit unchanged.
			lx[n] = Math.log(x[n]);
			ly[n] = Math.log(y[n]);
		}
		double[] c = linear(lx, ly);
		// The intercept is ln a, so a = e^intercept.
		return new double[] { Math.exp(c[0]), c[1] };
	}

	/**
	 * Fits y = a*e^(b*x) as ln y = ln a + b*x.
	 * @return {a, b}
	 */
	public static double[] exponential(double[] x, double[] y) throws NotEnoughValues {
		double[] ly = new double[y.length];
		for (int n = 0; n < y.length; n++)
			ly[n] = Math.log(y[n]);
		double[] c = linear(x, ly);
		return new double[] { Math.exp(c[0]), c[1] };
	}

	/**
	 * Pearson's correlation coefficient r of the measured values y and the
	 * curve's values.
	 */
	public static double corrCoeff(double[] y, double[] values) throws ZeroVarianceException {
		// values must be at least as long as y. Empty input throws ZeroVarianceException.
		int len = y.length;
		// Shifted by the first values, so values without variance give exactly 0.
		double my = 0, mv = 0;
		for (int n = 0; n < len; n++) {
			my += (y[n] - y[0]) / len;
			mv += (values[n] - values[0]) / len;
		}
		double syy = 0, svv = 0, syv = 0;
		for (int n = 0; n < len; n++) {
			double dy = y[n] - y[0] - my;
			double dv = values[n] - values[0] - mv;
			syy += dy * dy;
			svv += dv * dv;
			syv += dy * dv;
		}
		// Exact comparison works because the shift makes constant series give exactly 0.
		if (syy == 0 || svv == 0)
			throw new ZeroVarianceException("no variance");
		return syv / Math.sqrt(syy * svv);
	}
}
