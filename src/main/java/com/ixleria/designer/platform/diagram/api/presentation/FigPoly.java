package com.ixleria.designer.platform.diagram.api.presentation;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

/**
 * A polyline through its points, kept as a Polygon in the "polygon" property. It is drawn open
 * (the last point is not joined to the first) and filled only when "filled" is set. The bounds
 * follow the points.
 */
public class FigPoly extends Fig {

	/**
	 * Distance in pixels within which a point or line counts as hit.
	 */
	public static int HIT_TOLERANCE = 4;

	public FigPoly() {
		super();
		doSetProperty("polygon", new Polygon());
	}

	/**
	 * A polyline starting with one point at (x, y).
	 */
	public FigPoly(int x, int y) {
		this();
		addPoint(x, y);
	}

	/**
	 * The points. Change them through setPolygon or the point methods, which keep the bounds.
	 */
	public Polygon getPolygon() {
		Polygon p = (Polygon) getProperty("polygon");
		return p != null ? p : new Polygon();
	}

	/**
	 * Replace the points; the bounds become the points' bounds. The same points again change
	 * nothing.
	 */
	public void setPolygon(Polygon polygon) {
		Polygon old = getPolygon();
		if (!samePoints(old, polygon))
			setProperty("polygon", polygon);
		applyBounds(polygon.getBounds());
		damage();
	}

	/**
	 * The index of the point within HIT_TOLERANCE of (x, y), or -1 when there is none.
	 */
	public int findHandle(int x, int y) {
		Polygon p = getPolygon();
		for (int i = 0; i < p.npoints; i++) {
			if (Math.abs(p.xpoints[i] - x) <= HIT_TOLERANCE && Math.abs(p.ypoints[i] - y) <= HIT_TOLERANCE)
				return i;
		}
		return -1;
	}

	public int getNumPoints() {
		return getPolygon().npoints;
	}

	public Point[] getPoints() {
		Polygon p = getPolygon();
		Point[] points = new Point[p.npoints];
		for (int i = 0; i < p.npoints; i++)
			points[i] = new Point(p.xpoints[i], p.ypoints[i]);
		return points;
	}

	public Point getPoints(int i) {
		Polygon p = getPolygon();
		if (i < 0 || i >= p.npoints)
			return null;
		return new Point(p.xpoints[i], p.ypoints[i]);
	}

	public void setPoints(Point[] points) {
		Polygon p = new Polygon();
		for (int i = 0; i < points.length; i++)
			p.addPoint(points[i].x, points[i].y);
		setPolygon(p);
	}

	/**
	 * Move the point with the given index; an index out of range changes nothing.
	 */
	public void setPoints(int i, int x, int y) {
		Polygon old = getPolygon();
		if (i < 0 || i >= old.npoints)
			return;
		Polygon p = new Polygon(old.xpoints, old.ypoints, old.npoints);
		p.xpoints[i] = x;
		p.ypoints[i] = y;
		p.invalidate();
		setPolygon(p);
	}

	public void addPoint(int x, int y) {
		insertPoint(getNumPoints(), x, y);
	}

	/**
	 * Insert the point so that it gets the given index.
	 */
	public void insertPoint(int i, int x, int y) {
		Polygon old = getPolygon();
		i = Math.max(0, Math.min(i, old.npoints));
		Polygon p = new Polygon();
		for (int j = 0; j < i; j++)
			p.addPoint(old.xpoints[j], old.ypoints[j]);
		p.addPoint(x, y);
		for (int j = i; j < old.npoints; j++)
			p.addPoint(old.xpoints[j], old.ypoints[j]);
		setPolygon(p);
	}

	public void removePoint(int i) {
		Polygon old = getPolygon();
		if (i < 0 || i >= old.npoints)
			return;
		Polygon p = new Polygon();
		for (int j = 0; j < old.npoints; j++) {
			if (j != i)
				p.addPoint(old.xpoints[j], old.ypoints[j]);
		}
		setPolygon(p);
	}

	public Point getFirstPoint() {
		Point p = getPoints(0);
		return p != null ? p : new Point();
	}

	public Point getLastPoint() {
		Point p = getPoints(getNumPoints() - 1);
		return p != null ? p : new Point();
	}

	/**
	 * Moves every point.
	 */
	public void translate(int dx, int dy) {
		Polygon old = getPolygon();
		Polygon p = new Polygon(old.xpoints, old.ypoints, old.npoints);
		p.translate(dx, dy);
		setPolygon(p);
	}

	/**
	 * Scales the points from the current bounds into the new ones. Without points, or with a
	 * zero-sized box, the bounds are only stored.
	 */
	public void setBounds(Rectangle r) {
		Polygon old = getPolygon();
		Rectangle b = old.getBounds();
		if (old.npoints == 0) {
			super.setBounds(r);
			return;
		}
		Polygon p = new Polygon();
		for (int i = 0; i < old.npoints; i++) {
			int x = b.width == 0 ? r.x + old.xpoints[i] - b.x : r.x + (old.xpoints[i] - b.x) * r.width / b.width;
			int y = b.height == 0 ? r.y + old.ypoints[i] - b.y : r.y + (old.ypoints[i] - b.y) * r.height / b.height;
			p.addPoint(x, y);
		}
		setPolygon(p);
	}

	/**
	 * The sum of the segment lengths.
	 */
	public int getPerimeterLength() {
		Polygon p = getPolygon();
		double length = 0;
		for (int i = 1; i < p.npoints; i++)
			length += Point.distance(p.xpoints[i - 1], p.ypoints[i - 1], p.xpoints[i], p.ypoints[i]);
		return (int) length;
	}

	/**
	 * The point the given distance along the line from its first point; before the start this is
	 * the first point, past the end the last one.
	 */
	public void stuffPointAlongPerimeter(int position, Point pt) {
		Polygon p = getPolygon();
		if (p.npoints == 0) {
			pt.setLocation(getX(), getY());
			return;
		}
		pt.setLocation(p.xpoints[0], p.ypoints[0]);
		double left = position;
		for (int i = 1; i < p.npoints && left > 0; i++) {
			double seg = Point.distance(p.xpoints[i - 1], p.ypoints[i - 1], p.xpoints[i], p.ypoints[i]);
			if (left <= seg) {
				double f = left / seg;
				pt.setLocation((int) Math.round(p.xpoints[i - 1] + f * (p.xpoints[i] - p.xpoints[i - 1])),
						(int) Math.round(p.ypoints[i - 1] + f * (p.ypoints[i] - p.ypoints[i - 1])));
				return;
			}
			left -= seg;
			pt.setLocation(p.xpoints[i], p.ypoints[i]);
		}
	}

	/**
	 * Near a segment (within HIT_TOLERANCE and half the line width), or inside when filled.
	 */
	public boolean contains(int x, int y) {
		Polygon p = getPolygon();
		if (getFilled() && p.npoints > 2 && p.contains(x, y))
			return true;
		double tolerance = HIT_TOLERANCE + getLineWidth() / 2.0;
		for (int i = 1; i < p.npoints; i++) {
			if (Line2D.ptSegDist(p.xpoints[i - 1], p.ypoints[i - 1], p.xpoints[i], p.ypoints[i], x, y) <= tolerance)
				return true;
		}
		return p.npoints == 1 && findHandle(x, y) == 0;
	}

	/**
	 * A segment crosses the rectangle, or the rectangle lies on the line or, when filled, inside.
	 */
	public boolean hit(Rectangle r) {
		Polygon p = getPolygon();
		if (getFilled() && p.npoints > 2 && p.intersects(r))
			return true;
		for (int i = 1; i < p.npoints; i++) {
			if (r.intersectsLine(p.xpoints[i - 1], p.ypoints[i - 1], p.xpoints[i], p.ypoints[i]))
				return true;
		}
		return contains(r.x + r.width / 2, r.y + r.height / 2);
	}

	/**
	 * The open line through the points.
	 */
	public Shape getShape() {
		Polygon p = getPolygon();
		GeneralPath path = new GeneralPath();
		for (int i = 0; i < p.npoints; i++) {
			if (i == 0)
				path.moveTo(p.xpoints[i], p.ypoints[i]);
			else
				path.lineTo(p.xpoints[i], p.ypoints[i]);
		}
		return path;
	}

	/**
	 * Draws the line with the line width and, when set, the dash pattern.
	 */
	public void paintBorder(Graphics2D g) {
		if (!getOpaque() || getLineWidth() <= 0 || getNumPoints() < 2)
			return;
		Stroke old = g.getStroke();
		int[] dashes = getDashes();
		if (dashes != null && dashes.length > 0) {
			float[] pattern = new float[dashes.length];
			for (int i = 0; i < dashes.length; i++)
				pattern[i] = dashes[i];
			g.setStroke(new BasicStroke(getLineWidth(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, pattern, 0f));
		}
		else {
			g.setStroke(new BasicStroke(getLineWidth()));
		}
		g.setColor(getLineColor());
		g.draw(getShape());
		g.setStroke(old);
	}

	public boolean isReshapable() {
		return true;
	}

	private static boolean samePoints(Polygon a, Polygon b) {
		if (a == b)
			return true;
		if (a.npoints != b.npoints)
			return false;
		for (int i = 0; i < a.npoints; i++) {
			if (a.xpoints[i] != b.xpoints[i] || a.ypoints[i] != b.ypoints[i])
				return false;
		}
		return true;
	}
}
