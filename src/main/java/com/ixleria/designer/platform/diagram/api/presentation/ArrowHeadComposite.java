package com.ixleria.designer.platform.diagram.api.presentation;

import java.awt.Graphics;
import java.awt.Point;

/**
 * A composition end: the diamond filled solid with the line colour.
 */
public class ArrowHeadComposite extends ArrowHeadDiamond {

	public void paint(Graphics g, Point start, Point end) {
		paintDiamond(g, start, end, lineColor);
	}
}
