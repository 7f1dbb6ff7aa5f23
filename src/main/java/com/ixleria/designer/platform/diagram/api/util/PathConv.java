package com.ixleria.designer.platform.diagram.api.util;

import com.ixleria.designer.platform.diagram.api.presentation.Fig;

import java.awt.Point;
import java.io.Serializable;

/**
 * Converts a position given relative to a path fig (such as an edge) into a point of the
 * drawing, so that a fig placed there follows the path when it is rerouted.
 */
public abstract class PathConv implements Serializable {

	/**
	 * The fig whose outline is the path.
	 */
	protected Fig pathFig;

	public PathConv(Fig pathFig) {
		this.pathFig = pathFig;
	}

	/**
	 * The current point.
	 */
	public Point getPoint() {
		Point p = new Point();
		stuffPoint(p);
		return p;
	}

	/**
	 * Write the current point into the given one.
	 */
	public abstract void stuffPoint(Point result);
}
