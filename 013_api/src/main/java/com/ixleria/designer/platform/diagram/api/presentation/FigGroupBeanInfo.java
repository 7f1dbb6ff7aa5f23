package com.ixleria.designer.platform.diagram.api.presentation;

import java.beans.EventSetDescriptor;

public class FigGroupBeanInfo extends FigBeanInfo {

    /**
     * Exposes no event sets, so introspection lists no events for groups.
     */
    public EventSetDescriptor[] getEventSetDescriptors() {
        return new EventSetDescriptor[0];
    }

}
