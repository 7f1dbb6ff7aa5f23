package com.ixleria.core.xmlcodec.impl;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Writes a Collection as <code>&lt;list className="..."&gt;ITEM...&lt;/list&gt;</code> (tag "set"
 * for sets). className is left out for the default class and for classes without a public
 * no-argument constructor; those come back as defaultClassName.
 */
public class CollectionCodec extends Codec {

  protected String defaultClassName = "java.util.ArrayList";

  public CollectionCodec() {
    tagName = "list";
  }

  public CollectionCodec(String tagName, String defaultClassName) {
    this.tagName = tagName;
    this.defaultClassName = defaultClassName;
  }

  public Element toXml(Object object, XmlEncoder encoder) {
    Collection collection = (Collection) object;
    Element element = createElement(encoder);
    if (isInstantiable(collection.getClass()) && !collection.getClass().getName().equals(defaultClassName)) {
      element.setAttribute("className", encoder.encodeClassName(collection.getClass().getName()));
    }
    for (Iterator it = collection.iterator(); it.hasNext();) {
      element.appendChild(encoder.toXml(it.next()));
    }
    return element;
  }

  public Object toObject(Element element, XmlDecoder decoder) throws ClassNotFoundException,
      IllegalAccessException, InstantiationException {
    String className = getAttribute("className", element);
    Collection collection = (Collection) decoder.getInstance(empty(className) ? defaultClassName : className);
    decoder.addDecodedObject(element.getAttribute(XmlEncoder.ID_ATTR), collection);
    List items = getChildElements(element);
    for (int i = 0; i < items.size(); i++) {
      collection.add(decoder.toObject((Element) items.get(i)));
    }
    return collection;
  }

  /** @param defaultClassName the collection class made when the element names none */
  public void setDefaultClassName(String defaultClassName) {
    this.defaultClassName = defaultClassName;
  }
}
