package com.ixleria.core.xmlcodec.impl;

import com.ixleria.core.xmlcodec.api.IXmlCodec;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base of the codecs. A codec writes its objects as elements named by its tagName (the tag it is
 * registered under in its library, see XmlCodecLibrary) and reads them back from such elements.
 * Bean properties of a codec can be set from its entry in a codec configuration file.
 */
public abstract class Codec implements IXmlCodec {

  /**
   * The tag of the elements this codec writes. Set by the codec's constructor or by its
   * configuration entry.
   */
  protected String tagName = null;

  /**
   * @return the tag of the elements this codec writes
   */
  public String getTagName() {
    return tagName;
  }

  /**
   * @param tagName the tag of the elements this codec writes
   */
  public void setTagName(String tagName) {
    this.tagName = tagName;
  }

  /**
   * Reads an attribute.
   * 
   * @return the attribute's value, or "" when the element has no such attribute
   */
  public String getAttribute(String name, Element element) {
    if (element == null || !element.hasAttribute(name)) {
      return "";
    }
    return element.getAttribute(name);
  }

  /**
   * @return true for null or ""
   */
  public boolean empty(String value) {
    return value == null || value.length() == 0;
  }

  /**
   * A value codec writes immutable values (strings, numbers, colours...): the encoder gives their
   * elements no id and never writes a back-reference to them.
   */
  public boolean isValueCodec() {
    return false;
  }

  /** Creates an element named by this codec's tagName in the encoder's document. */
  protected Element createElement(XmlEncoder encoder) {
    return encoder.getDocument().createElement(tagName);
  }

  /** The child elements of an element, in document order (text between them is skipped). */
  protected List getChildElements(Element element) {
    List list = new ArrayList();
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        list.add(n);
      }
    }
    return list;
  }

  /** The first child element, or null. */
  protected Element getFirstChildElement(Element element) {
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        return (Element) n;
      }
    }
    return null;
  }

  /** Whether the class can be created by XmlDecoder.getInstance (it has a no-argument constructor). */
  protected boolean isInstantiable(Class cls) {
    try {
      cls.getConstructor(new Class[0]);
      return java.lang.reflect.Modifier.isPublic(cls.getModifiers())
          && !java.lang.reflect.Modifier.isAbstract(cls.getModifiers());
    } catch (NoSuchMethodException e) {
      return false;
    }
  }
}
