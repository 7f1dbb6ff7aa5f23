package com.ixleria.designer.platform.diagram.api.presentation;

import java.awt.Graphics;
import java.awt.Point;

/**
 * A closed triangle with its tip at the line end, filled with the fill colour.
 */
public class ArrowHeadTriangle extends ArrowHead {

	public void paint(Graphics g, Point start, Point end) {
		Point left = pointBack(start, end, arrowLength, -arrowHalfWidth);
		Point right = pointBack(start, end, arrowLength, arrowHalfWidth);
		paintPolygon(g, new int[] { end.x, left.x, right.x }, new int[] { end.y, left.y, right.y }, fillColor);
	}
}
