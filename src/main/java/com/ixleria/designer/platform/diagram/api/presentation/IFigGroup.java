package com.ixleria.designer.platform.diagram.api.presentation;

import java.util.List;

/**
 * A fig made of other figs.
 */
public interface IFigGroup extends IFig {

	/**
	 * The figs of the group, never null.
	 */
	public List getFigs();
}
