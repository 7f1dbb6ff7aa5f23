package com.ixleria.designer.platform.diagram.api.presentation;

import java.awt.Color;

/**
 * A rectangle: Fig paints its bounding box filled and outlined, which is this fig's shape.
 */
public class FigRect extends Fig {

	public FigRect() {
		super();
	}

	public FigRect(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	/**
	 * Colours in Fig's order: line colour first, then fill colour.
	 */
	public FigRect(int x, int y, int width, int height, Color lineColor, Color fillColor) {
		super(x, y, width, height, lineColor, fillColor);
	}
}
