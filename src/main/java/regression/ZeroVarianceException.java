package regression;

/**
 * Thrown when a correlation coefficient is asked for values without variance.
 */
public class ZeroVarianceException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Thrown when either series is constant or empty.
	 */
	public ZeroVarianceException(String message) {
		super(message);
	}
}
