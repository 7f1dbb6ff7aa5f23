package com.ixleria.designer.platform.diagram.api.presentation;

import java.beans.EventSetDescriptor;

/**
 * Bean info for FigEntityEdgeText.
 */
public class FigEntityEdgeTextBeanInfo extends FigBeanInfo {

	public FigEntityEdgeTextBeanInfo() {
		super();

	}

	/**
	 * Reports no event sets to bean introspection.
	 */
	public EventSetDescriptor[] getEventSetDescriptors() {
		return new EventSetDescriptor[0];
	}
}
