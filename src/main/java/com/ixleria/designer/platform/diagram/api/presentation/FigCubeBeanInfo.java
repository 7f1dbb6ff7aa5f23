/*
 * Reports no event sets; properties come from FigBeanInfo, with layer marked transient.
 */
package com.ixleria.designer.platform.diagram.api.presentation;

import java.beans.EventSetDescriptor;

public class FigCubeBeanInfo extends FigBeanInfo
{
  
   public EventSetDescriptor[] getEventSetDescriptors()
   {
      return new EventSetDescriptor[0];
   }

  
}
