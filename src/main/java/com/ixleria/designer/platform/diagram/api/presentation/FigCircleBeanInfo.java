/*
 * Reports no event sets; because it extends SimpleBeanInfo directly, its properties come from
 * default introspection with nothing marked transient.
 */
package com.ixleria.designer.platform.diagram.api.presentation;

import java.beans.EventSetDescriptor;
import java.beans.SimpleBeanInfo;

public class FigCircleBeanInfo extends SimpleBeanInfo
{

   public FigCircleBeanInfo()
   {
   }

   public EventSetDescriptor[] getEventSetDescriptors()
   {
      return new EventSetDescriptor[0];
   }

}
