package com.ixleria.designer.platform.model.impl;

import com.ixleria.core.xmlcodec.impl.XmlDecoder;
import com.ixleria.designer.platform.model.api.ModelEntity;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * Base of the codecs that decode into entities selectively (references, properties only), under
 * the names its subclasses use: <code>if_</code> = the property name map, <code>a(Map, Map)</code> =
 * remapNames and <code>a(ModelEntity, Element, XmlDecoder)</code> = decodeProperties, which
 * decodeEntity calls, so a subclass overriding it changes how properties are read.
 */
public class a extends d {

   public static String ENTITY_DECORATOR_TAG = EntityDecoratorCodec.ENTITY_DECORATOR_TAG;

   protected Map if_ = propertyNameMap;

   /**
    * Renames the keys of a decoded map through the name map.
    */
   protected void a( Map nameMap, Map target) {
      remapNames( nameMap, target);
   }

   /**
    * Decodes the entity's properties section.
    */
   protected void a( ModelEntity entity, Element element, XmlDecoder decoder) {
      super.decodeProperties( entity, element, decoder);
   }

   protected void decodeProperties( ModelEntity entity, Element element, XmlDecoder decoder) {
      a( entity, element, decoder);
   }
}
