package com.ixleria.designer.platform.diagram.api.presentation;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A display object of a diagram. Fig is the implementation; commands hold figs through this
 * type.
 */
public interface IFig {

	/**
	 * The model element this fig presents, or null.
	 */
	public Object getOwner();

	/**
	 * The bounding box of the fig.
	 */
	public Rectangle getBounds();

	/**
	 * Paint the fig.
	 */
	public void paint(Graphics g);
}
