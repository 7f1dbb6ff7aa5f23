package com.ixleria.designer.platform.diagram.api.presentation;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

/**
 * A diamond with its front tip at the line end, filled with the fill colour (an aggregation end).
 */
public class ArrowHeadDiamond extends ArrowHead {

	public void paint(Graphics g, Point start, Point end) {
		paintDiamond(g, start, end, fillColor);
	}

	protected void paintDiamond(Graphics g, Point start, Point end, Color fill) {
		Point left = pointBack(start, end, arrowLength / 2, -arrowHalfWidth);
		Point back = pointBack(start, end, arrowLength, 0);
		Point right = pointBack(start, end, arrowLength / 2, arrowHalfWidth);
		paintPolygon(g, new int[] { end.x, left.x, back.x, right.x }, new int[] { end.y, left.y, back.y, right.y }, fill);
	}
}
