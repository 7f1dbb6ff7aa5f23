/*
 * Bean info for FigTextArea that reports an empty set of event descriptors.
 */
package com.ixleria.designer.platform.diagram.api.presentation;

import java.beans.EventSetDescriptor;

public class FigTextAreaBeanInfo extends FigBeanInfo {
    public EventSetDescriptor[] getEventSetDescriptors() {
        return new EventSetDescriptor[0];
    }
}
