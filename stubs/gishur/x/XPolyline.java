// Stands in for the gishur.x geometry library, with only what readin.Peak uses.
package gishur.x;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;

/**
 * An open polyline through the vertices added in order; JTS computes its
 * intersections.
 */
public class XPolyline {

	private static final GeometryFactory FACTORY = new GeometryFactory();

	private final List<Point2D.Double> points = new ArrayList<Point2D.Double>();

	/**
	 * Appends the vertex (x, y).
	 */
	public void add(double x, double y) {
		points.add(new Point2D.Double(x, y));
	}

	/**
	 * Vertex i; equal (by coordinates) to the point listed where a segment meets it.
	 */
	public Point2D.Double point(int i) {
		return points.get(i);
	}

	/**
	 * Where s meets this polyline: points, and XSegments where they overlap.
	 */
	public Intersection intersection(XSegment s) {
		Coordinate[] c = new Coordinate[points.size()];
		for (int i = 0; i < c.length; i++)
			c[i] = new Coordinate(points.get(i).x, points.get(i).y);
		LineString line = FACTORY.createLineString(c);
		LineString seg = FACTORY.createLineString(new Coordinate[] {
				new Coordinate(s.x1, s.y1), new Coordinate(s.x2, s.y2) });
		Geometry g = line.intersection(seg);
		Intersection is = new Intersection();
		for (int n = 0; n < g.getNumGeometries(); n++) {
			Geometry part = g.getGeometryN(n);
			if (part.isEmpty())
				continue;
			Coordinate[] pc = part.getCoordinates();
			if (part instanceof Point)
				is.list().add(new Point2D.Double(pc[0].x, pc[0].y));
			else
				is.list().add(new XSegment(pc[0].x, pc[0].y, pc[pc.length - 1].x, pc[pc.length - 1].y));
		}
		return is;
	}
}
