package com.ixleria.designer.platform.diagram.api.presentation;

import java.beans.EventSetDescriptor;
import java.beans.SimpleBeanInfo;

public class FigEntityNodeImageTextBeanInfo extends SimpleBeanInfo
{

   /**
    * Returns an empty array, so introspection reports no event sets here.
    */
   public EventSetDescriptor[] getEventSetDescriptors()
   {
      return new EventSetDescriptor[0];
   }
}
