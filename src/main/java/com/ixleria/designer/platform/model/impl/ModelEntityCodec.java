package com.ixleria.designer.platform.model.impl;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.xmlcodec.impl.XmlDecoder;
import com.ixleria.core.xmlcodec.impl.XmlEncoder;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelEntityDecorator;
import com.ixleria.designer.platform.model.api.IModelManager;
import com.ixleria.designer.platform.model.api.ModelEntity;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;

/**
 * The ModelEntityCodec class is used to translate a ModelEntity object to/from
 * instances of a <code>org.w3c.dom.Element</code>.
 * 
 */
public class ModelEntityCodec extends EntityCodec {

  /////////////////// Constants ///////////////////
  /**
   * The &lt;entityRef&gt; tag used for making a reference to an
   * ModelEntity that is defined elsewhere in the document.
   */
  public static String ENTITY_REF_TAG = "entityRef";

  public ModelEntityCodec() {
  }

  ///////////////////////////////////////////////////////////
  // XmlCodec interface methods
  ///////////////////////////////////////////////////////////

  public Element toXml(Object object, XmlEncoder encoder) {
    IModelEntity entity =  (IModelEntity) object;
    DocumentImpl document = encoder.getDocument();
    // The oid must be a String or the cast throws.
    String oid = (String) entity.getOid();

    // Nested entities with an oid are written as references
    if (encoder.getObjectStack().size() != 1 &&
        oid != null && ! "".equals(oid)) {
      // An object stack of size 1 means this entity is the root. A nested entity with a non-empty
      // oid is written as an entityRef holding only its oid. On decoding it is resolved through
      // the model manager, so it must be registered there.
      Element entityRef = document.createElement(ENTITY_REF_TAG);
      entityRef.setAttribute(OID_ATTR, oid);
      return entityRef;
    }
    else {
      // Otherwise encode the full entity
      return encodeEntity(object, encoder);
    }
  }

  /**
   * Writes the full entity element. className is written only for non-default classes; when it is
   * absent, decoding falls back to a plain ModelEntity.
   */
  protected Element encodeEntity(Object object,
			       XmlEncoder encoder) {
    IModelEntity entity =  (IModelEntity) object;
    DocumentImpl document = encoder.getDocument();

    Element entityElem = document.createElement(ENTITY_TAG);

    if (entity.getClass() != DEFAULT_ENTITY_CLASS) {
      // Record the concrete class when it is not the default one
      entityElem.setAttribute("className",
                              encoder.encodeClassName(entity.getClass().getName()));
    }

    // Top-level entity only
    if (encoder.getObjectStack().size() == 1) {
      encodeAttributes(entityElem, entity, encoder);
    }

    encodeProperties(entityElem, entity, encoder);
    encodeRelationships(entityElem, entity, encoder);
    
    return entityElem;
  }

  /**
   * Decodes either an entityRef, which is looked up by oid, or a full entity element, which fills
   * an existing object or a new instance.
   */
  public Object toObject(Element objectElem, XmlDecoder decoder)
    throws ClassNotFoundException, IllegalAccessException, InstantiationException {
    Object obj = null;
    ModelEntity entity = null;
    String tagName = objectElem.getTagName();

    if (tagName.equalsIgnoreCase(ENTITY_REF_TAG)) {
      // Fetch the OID from the element, then retrieve the ModelEntity it
      // represents
      String oid = objectElem.getAttribute(OID_ATTR);
      IModelManager modelManager =
        (IModelManager) Lookup.get(IModelManager.class.getName());
      // Whatever the model manager returns for this oid is returned unchanged.
      IModelEntity entityRef = modelManager.getEntity(oid);

      if (log.isTraceEnabled()) {
        log.trace("toObject(" + tagName + ")");
        log.trace("  - OID = " + objectElem.getAttribute(OID_ATTR));
      }

      // Keep unique ID tracking
      String id = objectElem.getAttribute("id");
      if (! empty(id)) {
        decoder.addDecodedObject(id, entityRef);
      }

      if (log.isTraceEnabled()) {
        log.trace(" <- " + entityRef);
      }

      return entityRef;
    }
    else {
      // Extract the object to populate
      Object objectToPopulate = decoder.getObjectToPopulate();

      // The object to populate is used only for the outermost tag (tag stack size 1). Nested
      // entities always get their own instance.
      if (objectToPopulate != null &&
          objectToPopulate instanceof IModelEntity &&
          decoder.getCurrentTagStack().size() == 1) {
        if (objectToPopulate instanceof ModelEntity) {
          obj = (ModelEntity) objectToPopulate;
          entity = (ModelEntity) objectToPopulate;
        }
        else if (objectToPopulate instanceof IModelEntityDecorator) {
          obj = (IModelEntityDecorator) objectToPopulate;
          // For a decorator, its wrapped entity is filled in and the decorator itself is returned.
          entity = (ModelEntity) (((IModelEntityDecorator) objectToPopulate).getModelEntity());
        }
      }
      else {
        // A non-empty className chooses the concrete class, which must be a ModelEntity subclass
        // or the cast throws.
        if (! "".equals(getAttribute("className", objectElem))) {
          // If there's a 'className' attribute, use it
          entity = (ModelEntity)decoder.getInstance(getAttribute("className", objectElem));
        }
        else {
          // Otherwise use the default
          entity = new ModelEntity();
        }
      }

      // Keep unique ID tracking
      String id = objectElem.getAttribute("id");
      if (! empty(id)) {
        decoder.addDecodedObject(id, obj != null ? obj : entity);
      }

      // The populated entity may be a different instance, so it is set back on the decorator.
      entity = (ModelEntity) decodeEntity(entity, objectElem, decoder);
      if (obj instanceof IModelEntityDecorator) {
        ((IModelEntityDecorator) obj).setModelEntity(entity);
      }
      else {
        obj = entity;
      }

      return obj;
    }
  }
}
