package com.ixleria.designer.platform.diagram.api.presentation;

import java.awt.Graphics;
import java.awt.Point;

/**
 * The plain line end: no head is drawn. TheInstance is shared by all edges.
 */
public class ArrowHeadNone extends ArrowHead {

	public static ArrowHeadNone TheInstance = new ArrowHeadNone();

	/**
	 * Nothing is drawn at a plain end.
	 */
	public void paint(Graphics g, Point start, Point end) {
	}
}
