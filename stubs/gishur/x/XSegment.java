// Stands in for the gishur.x geometry library, with only what readin.Peak uses.
package gishur.x;

/**
 * A line segment from (x1, y1) to (x2, y2).
 */
public class XSegment {

	final double x1, y1, x2, y2;

	public XSegment(double x1, double y1, double x2, double y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}
}
