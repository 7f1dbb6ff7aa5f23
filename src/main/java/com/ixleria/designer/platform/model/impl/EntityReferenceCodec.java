/*
 * Decodes entity XML into entities the model manager already holds, instead of creating new ones.
 * Only relationships and the type id are applied from the element, and encoding is inherited
 * unchanged.
 */
package com.ixleria.designer.platform.model.impl;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.xmlcodec.impl.XmlDecoder;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelEntityDecorator;
import com.ixleria.designer.platform.model.api.IModelManager;
import com.ixleria.designer.platform.model.api.ModelEntity;
import com.ixleria.xml.XmlUtils;

import org.w3c.dom.Element;

public class EntityReferenceCodec extends EntityCodec {
      
   public EntityReferenceCodec() {
      super();
      readAttributes = false;
      readRelationships = true;
      readProperties = false;
   }
   
   public Object toObject( Element element, XmlDecoder decoder) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
      
      // When the codec's tagName is ModelEntityCodec.ENTITY_REF_TAG, the element is only a
      // pointer. The entity with that oid is returned as is and nothing is decoded.
      if ( tagName.equals( ModelEntityCodec.ENTITY_REF_TAG)) {
         String oid = element.getAttribute( OID_ATTR);
         return ((IModelManager)Lookup.get( "com.ixleria.designer.platform.model.api.IModelManager")).getEntity( oid);
      } else {
         if ( EntityDecoratorCodec.ENTITY_DECORATOR_TAG.equals( element.getTagName())) {
            element = XmlUtils.getFirstChildElement( element);
         }
         IModelEntity entity = ((IModelManager)Lookup.get( "com.ixleria.designer.platform.model.api.IModelManager")).getEntity( element.getAttribute( OID_ATTR));
         // For a decorated entity the values go into the ModelEntity it wraps, because
         // decodeEntity works on ModelEntity; the decorator itself is returned. Unlike
         // EntityCodec.toObject, nothing is registered with the decoder here.
         if (entity instanceof IModelEntityDecorator) {
            decodeEntity( (ModelEntity)((IModelEntityDecorator)entity).getModelEntity(), element, decoder);
         } else {
            decodeEntity( (ModelEntity)entity, element, decoder);
         }
      
         return entity;
      }
   }
}
