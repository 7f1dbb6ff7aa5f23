package com.ixleria.designer.platform.diagram.api.presentation;

/**
 * A handle of a selected fig: which point or corner is being dragged. Fig.setPoints(Handle, x, y)
 * moves the point with this index.
 */
public class Handle {

	/**
	 * The index of the point or corner.
	 */
	public int index;

	public Handle(int index) {
		this.index = index;
	}
}
