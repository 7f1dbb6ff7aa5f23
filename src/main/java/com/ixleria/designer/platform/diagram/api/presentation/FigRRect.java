package com.ixleria.designer.platform.diagram.api.presentation;

import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

/**
 * A rectangle with rounded corners.
 */
public class FigRRect extends FigRect {

	/**
	 * Radius of the corners.
	 */
	protected int radius = 16;

	public FigRRect() {
		super();
	}

	public FigRRect(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	/**
	 * The rounded outline, used for both the fill and the border.
	 */
	public Shape getShape() {
		return new RoundRectangle2D.Double(getX(), getY(), getWidth(), getHeight(), 2 * radius, 2 * radius);
	}
}
