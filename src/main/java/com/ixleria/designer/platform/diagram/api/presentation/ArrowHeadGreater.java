package com.ixleria.designer.platform.diagram.api.presentation;

import java.awt.Graphics;
import java.awt.Point;

/**
 * An open head: two strokes meeting at the line end, like "&gt;".
 */
public class ArrowHeadGreater extends ArrowHead {

	public void paint(Graphics g, Point start, Point end) {
		Point left = pointBack(start, end, arrowLength, -arrowHalfWidth);
		Point right = pointBack(start, end, arrowLength, arrowHalfWidth);
		g.setColor(lineColor);
		g.drawLine(left.x, left.y, end.x, end.y);
		g.drawLine(right.x, right.y, end.x, end.y);
	}
}
