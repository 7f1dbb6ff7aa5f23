package com.ixleria.designer.platform.diagram.api.presentation;

import java.awt.Dimension;

/**
 * Places the child figs of a FigGroup.
 */
public interface IFigLayoutManager {

	/**
	 * Lay out the fig with no constraint.
	 */
	public void addLayoutFig(Fig fig);

	/**
	 * Lay out the fig under the given constraint, whose meaning depends on the layout.
	 */
	public void addLayoutFig(Fig fig, Object constraint);

	public void removeLayoutFig(Fig fig);

	public void removeAllLayoutFigs();

	/**
	 * Set the bounds of the group's laid-out children.
	 */
	public void layoutFigGroup(FigGroup figGroup);

	public Dimension preferredLayoutSize(Fig target);

	public Dimension minimumLayoutSize(Fig target);

	/**
	 * A zero width or height means no limit.
	 */
	public Dimension maximumLayoutSize(Fig target);
}
