/*
 * Bean metadata for ModelManagerImpl returning an empty event set array, so introspection reports
 * no events.
 */
package com.ixleria.designer.platform.model.impl;

import java.beans.EventSetDescriptor;
import java.beans.SimpleBeanInfo;

public class ModelManagerImplBeanInfo extends SimpleBeanInfo {

    public EventSetDescriptor[] getEventSetDescriptors() {
        return new EventSetDescriptor[0];
    }

}
