/*
 * Reports no event sets; properties come from FigBeanInfo introspection, with layer marked
 * transient.
 */
package com.ixleria.designer.platform.diagram.api.presentation;

import java.beans.EventSetDescriptor;

public class FigDynPortBeanInfo extends FigBeanInfo
{
   
   public EventSetDescriptor[] getEventSetDescriptors()
   {
      return new EventSetDescriptor[0];
   }

}
