package regression;

import java.util.function.DoubleUnaryOperator;

/**
 * The calibration curves and their inverses, for the coefficient arrays
 * that RegressionMethods returns.
 */
public class Functions {

	/**
	 * y = a + b*x for results {a, b}.
	 */
	public static double linear(double[] results, double x) {
		return results[0] + results[1] * x;
	}

	/**
	 * y = a0 + a1*x + a2*x^2 + ... for results {a0, a1, a2, ...}.
	 */
	public static double polynomial(double[] results, double x) {
		double y = 0;
		// Horner's rule from the highest coefficient down. For {1, 2, 3} at x = 2 it gives (3*2 +
		// 2)*2 + 1 = 17. An empty array gives 0.
		for (int k = results.length - 1; k >= 0; k--)
			y = y * x + results[k];
		return y;
	}

	/**
	 * y = a*x^b for results {a, b}.
	 */
	public static double power(double[] results, double x) {
		return results[0] * Math.pow(x, results[1]);
	}

	/**
	 * y = a*e^(b*x) for results {a, b}.
	 */
	public static double exponential(double[] results, double x) {
		return results[0] * Math.exp(results[1] * x);
	}

	/**
	 * The linear curve at every x.
	 */
	public static double[] linear(double[] results, double[] x) {
		return each(x, v -> linear(results, v));
	}

	/**
	 * The polynomial curve at every x.
	 */
	public static double[] polynomial(double[] results, double[] x) {
		return each(x, v -> polynomial(results, v));
	}

	/**
	 * The power curve at every x.
	 */
	public static double[] power(double[] results, double[] x) {
		return each(x, v -> power(results, v));
	}

	/**
	 * The exponential curve at every x.
	 */
	public static double[] exponential(double[] results, double[] x) {
		return each(x, v -> exponential(results, v));
	}

	/**
	 * Returns a new array of the same length as x; an empty x gives an empty result.
	 */
	private static double[] each(double[] x, DoubleUnaryOperator f) {
		double[] y = new double[x.length];
		for (int n = 0; n < x.length; n++)
			y[n] = f.applyAsDouble(x[n]);
		return y;
	}

	/**
	 * x = (y - a)/b, the amount for area y on the linear curve.
	 */
	public static double linear_inv(double[] results, double y) {
		// b = 0 gives an infinite or NaN amount.
		return (y - results[0]) / results[1];
	}

	/**
	 * x = (y/a)^(1/b), the amount for area y on the power curve.
	 */
	public static double power_inv(double[] results, double y) {
		// A negative y/a with a non-integer 1/b gives NaN.
		return Math.pow(y / results[0], 1 / results[1]);
	}

	/**
	 * x = ln(y/a)/b, the amount for area y on the exponential curve.
	 */
	public static double exponential_inv(double[] results, double y) {
		// y/a of zero gives -Infinity, and a negative y/a gives NaN.
		return Math.log(y / results[0]) / results[1];
	}
}
