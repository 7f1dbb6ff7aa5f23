package com.ixleria.designer.platform.diagram.api.util;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

/**
 * Plane geometry helpers for figs.
 */
public class Geometry {

	/**
	 * The point on the outline of the rectangle closest to the given point. A point outside is
	 * clamped onto the rectangle; a point inside is moved straight out to the nearest side. For
	 * example, (0,0,10,10) and (20,5) give (10,5); (0,0,10,10) and (2,5) give (0,5).
	 */
	public static Point ptClosestTo(Rectangle r, Point p) {
		int x = Math.max(r.x, Math.min(p.x, r.x + r.width));
		int y = Math.max(r.y, Math.min(p.y, r.y + r.height));
		if (x != p.x || y != p.y)
			return new Point(x, y);
		// Inside (or on the outline): the side with the smallest distance wins, left first on ties.
		int left = p.x - r.x;
		int right = r.x + r.width - p.x;
		int top = p.y - r.y;
		int bottom = r.y + r.height - p.y;
		int min = Math.min(Math.min(left, right), Math.min(top, bottom));
		if (min == left)
			return new Point(r.x, p.y);
		if (min == right)
			return new Point(r.x + r.width, p.y);
		if (min == top)
			return new Point(p.x, r.y);
		return new Point(p.x, r.y + r.height);
	}

	/**
	 * The angle of the segment against the horizontal, in radians, whichever way it runs
	 * horizontally: from -PI/2 (straight up, screen y grows downwards) through 0 to PI/2 (straight
	 * down). Its cosine is never negative and its sine has the sign of the vertical step, so
	 * callers pick the horizontal direction themselves. For example, (0,0) to (-10,-10) gives
	 * -PI/4.
	 */
	public static double segmentAngle(Point from, Point to) {
		return Math.atan2(to.y - from.y, Math.abs(to.x - from.x));
	}

	/**
	 * The point where the lines through the two segments cross, rounded to whole pixels, or null
	 * when they are parallel. For example, (0,0)-(10,10) and (0,10)-(10,0) give (5,5).
	 */
	public static Point getIntersectionPoint(Line2D a, Line2D b) {
		double x1 = a.getX1(), y1 = a.getY1(), x2 = a.getX2(), y2 = a.getY2();
		double x3 = b.getX1(), y3 = b.getY1(), x4 = b.getX2(), y4 = b.getY2();
		double d = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
		if (d == 0)
			return null;
		double t = ((x1 - x3) * (y3 - y4) - (y1 - y3) * (x3 - x4)) / d;
		return new Point((int) Math.round(x1 + t * (x2 - x1)), (int) Math.round(y1 + t * (y2 - y1)));
	}
}
