package com.ixleria.designer.platform.diagram.api.presentation;

import java.awt.Graphics;

/**
 * Paints a fig in place of the fig's own paint, for layers painted with a painter.
 */
public interface IFigPainter {

	/**
	 * Paint the fig onto the graphics context.
	 */
	public void paint(Graphics g, Fig fig);
}
