/*
 * Declares no event sets for FigLine beans, returning an empty descriptor array to bean
 * introspection.
 */
package com.ixleria.designer.platform.diagram.api.presentation;

import java.beans.EventSetDescriptor;

public class FigLineBeanInfo extends FigBeanInfo {

    public EventSetDescriptor[] getEventSetDescriptors() {
        EventSetDescriptor[] new_esds = new EventSetDescriptor[] {
        };
        return new_esds;
    }

}
