package com.ixleria.designer.platform.diagram.api.presentation;

import java.beans.EventSetDescriptor;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import com.ixleria.logging.LogUtils;

/**
 * Reports no event sets, so bean introspection of Fig lists no events.
 */
public class FigBeanInfo extends SimpleBeanInfo
{
   
   public EventSetDescriptor[] getEventSetDescriptors()
   {
      return new EventSetDescriptor[0];
   }

   /**
    * Properties that are not written with the fig. The layer is runtime wiring: the layer that
    * holds the fig sets it again (LayerDiagram.setContents).
    */
   protected String[] transientProperties = { "layer" };

   /**
    * The introspected properties of the fig class this BeanInfo describes (its name less
    * "BeanInfo"), with the transientProperties marked transient.
    */
   public PropertyDescriptor[] getPropertyDescriptors()
   {
      try {
         String name = getClass().getName();
         Class beanClass = Class.forName(name.substring(0, name.length() - "BeanInfo".length()), false, getClass().getClassLoader());
         PropertyDescriptor[] properties = Introspector.getBeanInfo(beanClass, Introspector.IGNORE_IMMEDIATE_BEANINFO).getPropertyDescriptors();
         for (int i = 0; i < properties.length; i++)
            for (int j = 0; j < transientProperties.length; j++)
               if (transientProperties[j].equals(properties[i].getName()))
                  properties[i].setValue("transient", Boolean.TRUE);
         return properties;
      } catch (Exception e) {
         LogUtils.error("No bean info for " + getClass().getName(), e);
         return null;
      }
   }
}
