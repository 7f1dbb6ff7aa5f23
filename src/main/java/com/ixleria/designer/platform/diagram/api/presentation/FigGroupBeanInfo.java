package com.ixleria.designer.platform.diagram.api.presentation;

import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class FigGroupBeanInfo extends FigBeanInfo {

    /**
     * Exposes no event sets, so introspection lists no events for groups.
     */
    public EventSetDescriptor[] getEventSetDescriptors() {
        return new EventSetDescriptor[0];
    }

    /**
     * The introspected properties, but "figs" is set with setFigsAbsolute: the children are
     * saved at their absolute positions, which setFigs would move by the group's origin again.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        PropertyDescriptor[] properties = super.getPropertyDescriptors();
        try {
            for (int i = 0; properties != null && i < properties.length; i++) {
                if ("figs".equals(properties[i].getName())) {
                    properties[i] = new PropertyDescriptor("figs", FigGroup.class, "getFigs", "setFigsAbsolute");
                }
            }
            return properties;
        } catch (IntrospectionException e) {
            return null;
        }
    }

}
