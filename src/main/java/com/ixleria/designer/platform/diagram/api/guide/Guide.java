package com.ixleria.designer.platform.diagram.api.guide;

import com.ixleria.designer.platform.diagram.api.presentation.Fig;

import java.awt.Point;
import java.io.Serializable;

/**
 * An object to determine how to snap new points.
 */
public abstract class Guide implements Serializable {
	/**
	 * Snaps a copy, so the caller's point is left unchanged.
	 */
	public final Point snapTo(Point original) {
		Point snapped = new Point(original.x, original.y);
		snap(snapped);
		return snapped;
	}

	/**
	 * Implementations move the given point in place.
	 */
	public abstract void snap(Point p);

	public abstract void snap(Point p, Fig theNote);

	public abstract void snap(Point p, int scale);

	/**
	 * Adjust anything you might need to for ongoing or past diagrams.
	 */
	public void adjust() {
	}
}
