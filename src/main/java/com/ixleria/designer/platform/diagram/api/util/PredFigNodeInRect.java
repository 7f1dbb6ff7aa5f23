package com.ixleria.designer.platform.diagram.api.util;

import com.ixleria.designer.platform.diagram.api.presentation.FigNode;

import java.awt.Rectangle;

/**
 * Accepts the node figs that lie completely within a rectangle.
 */
public class PredFigNodeInRect extends PredFigInRect {

	public PredFigNodeInRect(Rectangle rect) {
		super(rect);
	}

	public boolean evaluate(Object object) {
		return object instanceof FigNode && super.evaluate(object);
	}
}
