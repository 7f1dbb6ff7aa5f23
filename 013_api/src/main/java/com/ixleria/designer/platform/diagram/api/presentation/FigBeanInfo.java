package com.ixleria.designer.platform.diagram.api.presentation;

import java.beans.EventSetDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Reports no event sets, so bean introspection of Fig lists no events.
 */
public class FigBeanInfo extends SimpleBeanInfo
{
   
   public EventSetDescriptor[] getEventSetDescriptors()
   {
      return new EventSetDescriptor[0];
   }

   
}
