package com.ixleria.designer.platform.diagram.api.util;

import com.ixleria.designer.platform.diagram.api.presentation.Fig;

import java.awt.Rectangle;

import org.apache.commons.collections.Predicate;

/**
 * Accepts the figs that lie completely within a rectangle (Fig.within).
 */
public class PredFigInRect implements Predicate {

	protected Rectangle rect;

	public PredFigInRect(Rectangle rect) {
		this.rect = rect;
	}

	public boolean evaluate(Object object) {
		return object instanceof Fig && ((Fig) object).within(rect);
	}
}
