package com.ixleria.designer.platform.diagram.api.presentation;

import java.beans.EventSetDescriptor;

public class FigEntityNodeImageTextBeanInfo extends FigBeanInfo
{
   /**
    * The image and text children are not written either: setupFigNode builds them again.
    */
   public FigEntityNodeImageTextBeanInfo()
   {
      transientProperties = new String[] { "layer", "figs" };
   }

   /**
    * Returns an empty array, so introspection reports no event sets here.
    */
   public EventSetDescriptor[] getEventSetDescriptors()
   {
      return new EventSetDescriptor[0];
   }
}
