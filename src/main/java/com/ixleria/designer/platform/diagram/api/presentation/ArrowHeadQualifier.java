package com.ixleria.designer.platform.diagram.api.presentation;

import java.awt.Graphics;
import java.awt.Point;

/**
 * A qualifier box across the line end, filled with the fill colour.
 */
public class ArrowHeadQualifier extends ArrowHead {

	public void paint(Graphics g, Point start, Point end) {
		Point a = pointBack(start, end, 0, -arrowHalfWidth);
		Point b = pointBack(start, end, arrowLength, -arrowHalfWidth);
		Point c = pointBack(start, end, arrowLength, arrowHalfWidth);
		Point d = pointBack(start, end, 0, arrowHalfWidth);
		paintPolygon(g, new int[] { a.x, b.x, c.x, d.x }, new int[] { a.y, b.y, c.y, d.y }, fillColor);
	}
}
