package regression;

/**
 * Thrown when a regression gets fewer points than the curve has coefficients.
 */
public class NotEnoughValues extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message gives the number of values and the number of coefficients.
	 */
	public NotEnoughValues(String message) {
		super(message);
	}
}
