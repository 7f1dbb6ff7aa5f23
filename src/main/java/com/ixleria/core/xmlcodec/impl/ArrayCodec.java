/*
 * Converts arrays of any element type and any number of dimensions to and from XML elements. toXml
 * peels nested array types down to the innermost component, records that component's name plus one
 * "[]" per peeled level, and writes each item through the encoder. toObject reverses this: it
 * strips the "[]" suffixes, finds the component class, rebuilds the item type level by level, and
 * decodes each child element into its slot. The new array is registered with the decoder before
 * any of its items are decoded.
 */
package com.ixleria.core.xmlcodec.impl;

import java.lang.reflect.Array;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Writes an array of any type as
 * <code>&lt;array componentType="java.lang.String[]" length="2"&gt;ITEM...&lt;/array&gt;</code>;
 * componentType is the (mapped) class name of the items, with "[]" per further dimension, so a
 * String[][] has items of componentType "java.lang.String[]". Primitive items are written as their
 * wrappers.
 */
public class ArrayCodec extends Codec {

  /**
   * Primitive component types that toObject matches by name before it falls back to
   * decoder.classForName.
   */
  private static final Class[] PRIMITIVES = { int.class, long.class, short.class, byte.class,
      float.class, double.class, boolean.class, char.class };

  public ArrayCodec() {
    tagName = "array";
  }

  public Element toXml(Object object, XmlEncoder encoder) {
    Element element = createElement(encoder);
    Class component = object.getClass().getComponentType();
    String dimensions = "";
    // Example: for an int[][] this loop runs once, which leaves component int and dimensions "[]",
    // so componentType is "int[]".
    while (component.isArray()) {
      component = component.getComponentType();
      dimensions += "[]";
    }
    // Primitive names are written as they are; only class names pass through the encoder's name
    // mapping.
    String name = component.isPrimitive() ? component.getName() : encoder.encodeClassName(component.getName());
    element.setAttribute("componentType", name + dimensions);
    int length = Array.getLength(object);
    element.setAttribute("length", String.valueOf(length));
    for (int i = 0; i < length; i++) {
      // Array.get boxes primitive items, so an int[] writes Integer items.
      element.appendChild(encoder.toXml(Array.get(object, i)));
    }
    return element;
  }

  public Object toObject(Element element, XmlDecoder decoder) throws ClassNotFoundException {
    String name = getAttribute("componentType", element);
    int dimensions = 0;
    // Example: "java.lang.String[]" leaves name "java.lang.String" and dimensions 1.
    while (name.endsWith("[]")) {
      name = name.substring(0, name.length() - 2);
      dimensions++;
    }
    Class component = null;
    for (int i = 0; i < PRIMITIVES.length && component == null; i++) {
      if (PRIMITIVES[i].getName().equals(name)) {
        component = PRIMITIVES[i];
      }
    }
    if (component == null) {
      component = decoder.classForName(name);
    }
    // Each pass adds one array level, so String with dimensions 1 becomes String[], the item type
    // of a String[][].
    for (int i = 0; i < dimensions; i++) {
      component = Array.newInstance(component, 0).getClass();
    }
    List items = getChildElements(element);
    String length = getAttribute("length", element);
    // An empty length falls back to the number of child elements. A stated length is kept even
    // when it differs from the child count, and the loop below stops at the shorter of the two, so
    // any extra slots keep their default.
    Object array = Array.newInstance(component, empty(length) ? items.size() : Integer.parseInt(length));
    decoder.addDecodedObject(element.getAttribute(XmlEncoder.ID_ATTR), array);
    for (int i = 0; i < items.size() && i < Array.getLength(array); i++) {
      Object item = decoder.toObject((Element) items.get(i));
      try {
        // A null item is skipped for a primitive array, because Array.set rejects null there; the
        // slot keeps its default value.
        if (item != null || !component.isPrimitive()) {
          Array.set(array, i, item);
        }
      } catch (IllegalArgumentException e) {
        // A wrong-typed item is reported to the decoder instead of ending the decode, and that
        // slot keeps its default value.
        decoder.exceptionThrown(new IllegalArgumentException("Item " + i + " does not fit an array of "
            + component.getName() + ": " + item, e));
      }
    }
    return array;
  }
}
