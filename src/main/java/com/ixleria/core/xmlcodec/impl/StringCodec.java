/*
 * Encodes a String as the text of a string element and decodes it as that element's text content.
 */
package com.ixleria.core.xmlcodec.impl;

import org.w3c.dom.Element;

/**
 * Writes a String as <code>&lt;string&gt;text&lt;/string&gt;</code>.
 */
public class StringCodec extends Codec {

  public StringCodec() {
    tagName = "string";
  }

  public Element toXml(Object object, XmlEncoder encoder) {
    Element element = createElement(encoder);
    String text = (String) object;
    // An empty string gets no text node, and a childless element's text content is empty, so it
    // still decodes as "".
    if (text.length() > 0) {
      element.appendChild(encoder.getDocument().createTextNode(text));
    }
    return element;
  }

  public Object toObject(Element element, XmlDecoder decoder) {
    return element.getTextContent();
  }

  public boolean isValueCodec() {
    return true;
  }
}
