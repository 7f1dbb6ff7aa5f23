package com.ixleria.designer.platform.diagram.api.presentation;

import java.beans.EventSetDescriptor;

/**
 * Bean info for FigEntityEdgeText.
 */
public class FigEntityEdgeTextBeanInfo extends FigBeanInfo {

	/**
	 * The port figs are not written either: setupFigEdge takes them again from the node figs.
	 */
	public FigEntityEdgeTextBeanInfo() {
		super();
		transientProperties = new String[] { "layer", "sourcePortFig", "destPortFig" };
	}

	/**
	 * Reports no event sets to bean introspection.
	 */
	public EventSetDescriptor[] getEventSetDescriptors() {
		return new EventSetDescriptor[0];
	}
}
