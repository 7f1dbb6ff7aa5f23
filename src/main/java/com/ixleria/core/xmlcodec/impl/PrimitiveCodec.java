package com.ixleria.core.xmlcodec.impl;

import org.w3c.dom.Element;

/**
 * Writes a primitive wrapper as its text in an element named after the primitive type:
 * <code>&lt;int&gt;5&lt;/int&gt;</code>, and likewise long, short, byte, float, double, boolean
 * and char. The tagName chooses the type.
 */
public class PrimitiveCodec extends Codec {

  public PrimitiveCodec() {
  }

  public PrimitiveCodec(String tagName) {
    this.tagName = tagName;
  }

  /** @return the tag for a wrapper class: the name of its primitive type */
  static String tagFor(Class wrapper) {
    if (wrapper == Integer.class) {
      return "int";
    }
    if (wrapper == Character.class) {
      return "char";
    }
    return wrapper.getSimpleName().toLowerCase();
  }

  public Element toXml(Object object, XmlEncoder encoder) {
    Element element = createElement(encoder);
    element.appendChild(encoder.getDocument().createTextNode(String.valueOf(object)));
    return element;
  }

  public Object toObject(Element element, XmlDecoder decoder) {
    String text = element.getTextContent();
    String tag = element.getTagName();
    if ("int".equals(tag)) {
      return Integer.valueOf(text.trim());
    } else if ("long".equals(tag)) {
      return Long.valueOf(text.trim());
    } else if ("short".equals(tag)) {
      return Short.valueOf(text.trim());
    } else if ("byte".equals(tag)) {
      return Byte.valueOf(text.trim());
    } else if ("float".equals(tag)) {
      return Float.valueOf(text.trim());
    } else if ("double".equals(tag)) {
      return Double.valueOf(text.trim());
    } else if ("boolean".equals(tag)) {
      return Boolean.valueOf(text.trim());
    } else if ("char".equals(tag)) {
      if (text.length() != 1) {
        throw new IllegalArgumentException("Not a single character in <char>: \"" + text + "\"");
      }
      return Character.valueOf(text.charAt(0));
    }
    throw new IllegalArgumentException("Not a primitive type: <" + tag + ">");
  }

  public boolean isValueCodec() {
    return true;
  }
}
