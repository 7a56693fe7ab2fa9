// Stands in for the gishur.x geometry library, with only what readin.Peak uses.
package gishur.x;

import java.util.ArrayList;
import java.util.List;

/**
 * The places where a segment meets a polyline: points (java.awt.geom.Point2D.Double)
 * and overlapping pieces (XSegment).
 */
public class Intersection {

	private final List<Object> list = new ArrayList<Object>();

	/**
	 * The points and pieces; removing from this list changes the intersection.
	 */
	public List<Object> list() {
		return list;
	}

	/**
	 * The number of points and pieces left.
	 */
	public int length() {
		return list.size();
	}
}
