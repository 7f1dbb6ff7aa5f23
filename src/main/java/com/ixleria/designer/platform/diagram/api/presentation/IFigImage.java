package com.ixleria.designer.platform.diagram.api.presentation;

/**
 * Marks figs that show an image.
 */
public interface IFigImage extends IFig {
}
