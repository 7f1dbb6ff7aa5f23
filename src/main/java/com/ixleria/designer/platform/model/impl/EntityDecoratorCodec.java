/*
 * Turns model entity decorators into XML and back for the XML codec framework. On encoding, a
 * decorator that is the only object on the encoder's stack becomes an entityDecorator element
 * carrying its encoded class name, with the wrapped entity encoded inside by the parent codec. Any
 * other decorator becomes a reference element holding only its oid. Decoding reverses this:
 * references are resolved through the model manager, decorator elements rebuild the decorator
 * around the decoded child, and plain entity elements go to the parent codec.
 */
package com.ixleria.designer.platform.model.impl;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.xmlcodec.api.TerminateCodecException;
import com.ixleria.core.xmlcodec.impl.XmlDecoder;
import com.ixleria.core.xmlcodec.impl.XmlEncoder;
import com.ixleria.designer.platform.model.api.IEntityType;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelEntityDecorator;
import com.ixleria.designer.platform.model.api.IModelManager;
import com.ixleria.naming.IContextual;
import com.ixleria.xml.XmlUtils;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;

public class EntityDecoratorCodec extends EntityCodec {

	static public String ENTITY_DECORATOR_TAG = "entityDecorator";

	public Element toXml(Object object, XmlEncoder encoder) {
		IModelEntityDecorator entity = (IModelEntityDecorator) object;
		DocumentImpl document = encoder.getDocument();
		String oid = entity.getOid();
		// if size != 1 then entity is not root of XML doc .. we need to setup secondary split
		// in order to do so we need reference element
		if(encoder.getObjectStack().size() != 1) {
			Element element = document.createElement(ModelEntityCodec.ENTITY_REF_TAG);
			element.setAttribute(OID_ATTR, oid);
			return element;
		}
		Element element = document.createElement(ENTITY_DECORATOR_TAG);
		element.setAttribute("className", encoder.encodeClassName(object.getClass().getName()));
		element.appendChild(super.toXml(entity.getModelEntity(), encoder) );
		return element;
	}

	protected void encodeAttributes(Element element, IModelEntity entity, XmlEncoder encoder) {
		super.encodeAttributes(element, entity, encoder);
		// The parent's attributes are kept except the project oid, which is dropped from the
		// element.
		element.removeAttribute(PROJECT_OID_ATTR);
	}

	public Object toObject(Element element, XmlDecoder decoder) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		if (element.getTagName().equals(ModelEntityCodec.ENTITY_REF_TAG)) {
			String oid = element.getAttribute(OID_ATTR);
			IModelEntity entity = ((IModelManager)Lookup.get("com.ixleria.designer.platform.model.api.IModelManager")).getEntity(oid);

			if(log.isTraceEnabled()) {
				log.trace("toObject("+ tagName + ")");
				log.trace("  - OID = " + element.getAttribute(OID_ATTR));
			}
			if(log.isTraceEnabled())log.trace(" <- " + entity);
			return entity;
		} else if (element.getTagName().equals(ENTITY_DECORATOR_TAG)) {
			String className = getAttribute("className", element);
			IModelEntityDecorator object = null;
			try {
				object = (IModelEntityDecorator) decoder.getInstance(className);
				// The decorator is registered under the element id before its child is decoded, so
				// the id is already known while the child entity is being built.
				decoder.addDecodedObject( element.getAttribute("id"), object);
				IModelEntity ime =(IModelEntity) decoder.toObject( XmlUtils.getFirstChildElement(element) );
				object.setModelEntity(ime);
				// The context provider comes from the type of the inner entity, not from the
				// decorator class.
				IEntityType entityType = ((IModelManager)Lookup.get("com.ixleria.designer.platform.model.api.IModelManager")).getEntityType(ime);
				if(object instanceof IContextual) {
					((IContextual)object).setContextProvider(entityType.getContextProvider());					
				}
			} catch (Exception e) {
				// A terminate request from the decoder's exception listener is passed on
				// unchanged, so it stops the whole decode instead of being wrapped in an
				// IllegalStateException.
				if((Object)e instanceof TerminateCodecException) {
					throw (TerminateCodecException)(Object)e;
				}
				throw new IllegalStateException("Cannot decode entity decorator " + className, e);
			}
			return object;
		} else if (element.getTagName().equals(ENTITY_TAG)) {
			return super.toObject(element, decoder);
		}
		// Any tag other than the three handled ones decodes to null.
		return null;
	}

}
