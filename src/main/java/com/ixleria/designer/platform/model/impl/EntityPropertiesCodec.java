package com.ixleria.designer.platform.model.impl;

import com.ixleria.core.xmlcodec.impl.XmlDecoder;
import com.ixleria.designer.platform.model.api.ModelElement;
import com.ixleria.designer.platform.model.api.ModelEntity;
import com.ixleria.xml.XmlUtils;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The EntityPropertiesCodec class is used to read the standard properties of
 * an IModelEntity from instances of a <code>org.w3c.dom.Element</code>.
 * 
 */
public class EntityPropertiesCodec extends EntityCodec {

  public EntityPropertiesCodec() {
    // Allow the elements and attributes to be in any order
    readAttributes = true;
    readProperties = true;
    readRelationships = false;
  }

  ///////////////// Overridden from EntityCodec ////////////////////
  protected void decodeProperties(ModelEntity entity, Element entityElem,
		   XmlDecoder decoder) {
    // Get the IModelEntity properties
    Map properties = null;
    // Without a properties element, the entity's properties are left as they are.
    Element propsElem = (Element)
      XmlUtils.getImmediateElementByTag(entityElem, PROPERTIES_TAG);
    if (propsElem != null) {

	Element mapElement = XmlUtils.getFirstChildElement(propsElem);
	properties = (Map) decoder.toObject(mapElement);
	remapNames(propertyNameMap, properties);

	// Keep only the standard properties
	Map computedProperties = new HashMap();
	// Only these five standard keys are copied. Keys missing from the decoded map are not added,
	// and all other keys are dropped.
	String[] keys = {ModelElement.RESOURCE_KEY, ModelElement.ELEMENT_NAME, ModelElement.ELEMENT_PATH,
	    ModelElement.ELEMENT_DESCRIPTION, ModelElement.ELEMENT_COMMENT};
	String key = null;
	for (int i = 0; i < keys.length; i++) {
	  key = keys[i];
	  if (properties.containsKey(key)) {
	    computedProperties.put(key, properties.get(key));
	  }
	}

      // This replaces the entity's properties rather than merging into them.
      entity.setProperties(computedProperties);
    }
  }
}
