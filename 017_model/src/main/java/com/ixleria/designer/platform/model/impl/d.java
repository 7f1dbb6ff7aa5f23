package com.ixleria.designer.platform.model.impl;

import com.ixleria.core.xmlcodec.impl.XmlEncoder;
import com.ixleria.core.xmlcodec.impl.XmlDecoder;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.ModelEntity;

import org.w3c.dom.Element;

/**
 * The base entity codec under the names its subclasses and callers use: {@link EntityCodec}, with
 * <code>a</code> = encodeAttributes, <code>do_</code> = encodeProperties, <code>if_</code> =
 * encodeRelationships and <code>for_</code> = decodeEntity. Attributes are encoded through
 * <code>a</code>, so a subclass overriding it changes what encodeEntity writes.
 */
public class d extends EntityCodec {

   /**
    * Encodes the entity's attributes.
    */
   protected void a( Element element, IModelEntity entity, XmlEncoder encoder) {
      super.encodeAttributes( element, entity, encoder);
   }

   protected void encodeAttributes( Element element, IModelEntity entity, XmlEncoder encoder) {
      a( element, entity, encoder);
   }

   /**
    * Encodes the entity's properties section.
    */
   protected void do_( Element element, IModelEntity entity, XmlEncoder encoder) {
      encodeProperties( element, entity, encoder);
   }

   /**
    * Encodes the entity's relationship sections.
    */
   protected void if_( Element element, IModelEntity entity, XmlEncoder encoder) {
      encodeRelationships( element, entity, encoder);
   }

   /**
    * Decodes the type id and, as the read flags allow, attributes, properties and relationships
    * into the given entity.
    */
   protected ModelEntity for_( ModelEntity entity, Element element, XmlDecoder decoder) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
      return decodeEntity( entity, element, decoder);
   }
}
