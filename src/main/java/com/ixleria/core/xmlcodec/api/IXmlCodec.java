package com.ixleria.core.xmlcodec.api;

import com.ixleria.core.xmlcodec.impl.XmlDecoder;
import com.ixleria.core.xmlcodec.impl.XmlEncoder;

import org.w3c.dom.Element;

/**
 * A codec handles one mapping in both directions. toXml builds an Element for an object, and
 * toObject rebuilds the object from that Element. Nested values go back through the passed encoder
 * or decoder.
 */
public interface IXmlCodec {
  /**
   * Figure out the mapping of the object passed in.
   * And return an element that has this object encoded as XML.
   * @param object
   * An object to encode as xml. If anything below 'object' needs to be automatically
   * encoded then the encoder must be notified.
   * @param encoder
   * The XmlEnocder that encodeds bits of this object
   * @return
   * An element that represents this object as XML.
   */
  public abstract Element toXml(Object object, XmlEncoder encoder);

  /**
   * Get the object from its XML Element representation.
   * @param element
   * The Element to decode.
   * @param decoder
   * The XmlDecoder that decodes bits of this element.
   * @return
   * The decoded object.
   */
  public abstract Object toObject(Element element, XmlDecoder decoder) throws ClassNotFoundException,
      IllegalAccessException, InstantiationException;


}
