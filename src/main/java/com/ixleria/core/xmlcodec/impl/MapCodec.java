/*
 * Encodes a Map as an element with one entry child per mapping, holding the encoded key and then
 * the encoded value, and decodes it back. toObject creates the named class or defaultClassName,
 * registers it under the element's id, then decodes and puts the entries in document order.
 */
package com.ixleria.core.xmlcodec.impl;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Writes a Map as <code>&lt;map className="..."&gt;&lt;entry&gt;KEY VALUE&lt;/entry&gt;...&lt;/map&gt;</code>,
 * key and value being encoded elements. className is left out for map classes without a public
 * no-argument constructor; such maps come back as defaultClassName (java.util.HashMap).
 */
public class MapCodec extends Codec {

  public static final String ENTRY_TAG = "entry";

  protected String defaultClassName = "java.util.HashMap";

  public MapCodec() {
    tagName = "map";
  }

  public Element toXml(Object object, XmlEncoder encoder) {
    Map map = (Map) object;
    Element element = createElement(encoder);
    // A class is named only when isInstantiable accepts it and it differs from defaultClassName,
    // so a HashMap gets no className and decodes as the default.
    if (isInstantiable(map.getClass()) && !map.getClass().getName().equals(defaultClassName)) {
      element.setAttribute("className", encoder.encodeClassName(map.getClass().getName()));
    }
    for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      Element entryElement = encoder.getDocument().createElement(ENTRY_TAG);
      entryElement.appendChild(encoder.toXml(entry.getKey()));
      entryElement.appendChild(encoder.toXml(entry.getValue()));
      element.appendChild(entryElement);
    }
    return element;
  }

  public Object toObject(Element element, XmlDecoder decoder) throws ClassNotFoundException,
      IllegalAccessException, InstantiationException {
    String className = getAttribute("className", element);
    Map map = (Map) decoder.getInstance(empty(className) ? defaultClassName : className);
    // The map is registered before its entries are decoded, so a back-reference to it inside its
    // own keys or values finds it.
    decoder.addDecodedObject(element.getAttribute(XmlEncoder.ID_ATTR), map);
    List entries = getChildElements(element);
    for (int i = 0; i < entries.size(); i++) {
      List keyAndValue = getChildElements((Element) entries.get(i));
      // An entry without exactly two child elements is reported and skipped, and the later entries
      // still decode.
      if (keyAndValue.size() != 2) {
        decoder.exceptionThrown(new IllegalArgumentException("A map entry needs a key and a value element"));
        continue;
      }
      // A repeated key keeps the value of its last entry, since put replaces the earlier one.
      map.put(decoder.toObject((Element) keyAndValue.get(0)), decoder.toObject((Element) keyAndValue.get(1)));
    }
    return map;
  }

  /** @param defaultClassName the map class made when the element names none */
  public void setDefaultClassName(String defaultClassName) {
    this.defaultClassName = defaultClassName;
  }
}
