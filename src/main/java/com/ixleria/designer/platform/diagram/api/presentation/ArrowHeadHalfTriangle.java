package com.ixleria.designer.platform.diagram.api.presentation;

import java.awt.Graphics;
import java.awt.Point;

/**
 * Half an open head: one stroke from the line end back to its left side.
 */
public class ArrowHeadHalfTriangle extends ArrowHead {

	public void paint(Graphics g, Point start, Point end) {
		Point left = pointBack(start, end, arrowLength, -arrowHalfWidth);
		g.setColor(lineColor);
		g.drawLine(left.x, left.y, end.x, end.y);
	}
}
