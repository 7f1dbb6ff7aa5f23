/*
 * Converts the AWT values Color, Font, Rectangle, Point and Dimension to elements whose attributes
 * hold their parts, and back again. toXml picks the attributes by the object's runtime type but
 * names the element by the codec's tagName. toObject picks the type to build from the element's
 * tag. A value therefore reads back only when this codec's tagName is the tag of the type it
 * writes. All parts are decimal integers, except the font name, which is stored as text.
 */
package com.ixleria.core.xmlcodec.impl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;

import org.w3c.dom.Element;

/**
 * Writes the AWT values figures hold as attributes, its tagName choosing the type:
 * <code>&lt;color red green blue alpha/&gt;</code>, <code>&lt;font name style size/&gt;</code>,
 * <code>&lt;rectangle x y width height/&gt;</code>, <code>&lt;point x y/&gt;</code>,
 * <code>&lt;dimension width height/&gt;</code>.
 */
public class AwtCodec extends Codec {

  public AwtCodec() {
  }

  /**
   * The tag chosen here decides which type toObject builds and what isValueCodec answers.
   */
  public AwtCodec(String tagName) {
    this.tagName = tagName;
  }

  public Element toXml(Object object, XmlEncoder encoder) {
    Element element = createElement(encoder);
    if (object instanceof Color) {
      Color color = (Color) object;
      set(element, "red", color.getRed());
      set(element, "green", color.getGreen());
      set(element, "blue", color.getBlue());
      set(element, "alpha", color.getAlpha());
    } else if (object instanceof Font) {
      Font font = (Font) object;
      element.setAttribute("name", font.getName());
      set(element, "style", font.getStyle());
      set(element, "size", font.getSize());
    } else if (object instanceof Rectangle) {
      Rectangle rectangle = (Rectangle) object;
      set(element, "x", rectangle.x);
      set(element, "y", rectangle.y);
      set(element, "width", rectangle.width);
      set(element, "height", rectangle.height);
    } else if (object instanceof Point) {
      Point point = (Point) object;
      set(element, "x", point.x);
      set(element, "y", point.y);
    } else if (object instanceof Dimension) {
      Dimension dimension = (Dimension) object;
      set(element, "width", dimension.width);
      set(element, "height", dimension.height);
    } else {
      // Any other type fails here instead of being written as an empty element.
      throw new IllegalArgumentException("Not an AWT value: " + object.getClass().getName());
    }
    return element;
  }

  public Object toObject(Element element, XmlDecoder decoder) {
    String tag = element.getTagName();
    if ("color".equals(tag)) {
      // Alpha is written with every colour, so translucent colours read back with their
      // transparency.
      return new Color(get(element, "red"), get(element, "green"), get(element, "blue"), get(element, "alpha"));
    } else if ("font".equals(tag)) {
      return new Font(element.getAttribute("name"), get(element, "style"), get(element, "size"));
    } else if ("rectangle".equals(tag)) {
      return new Rectangle(get(element, "x"), get(element, "y"), get(element, "width"), get(element, "height"));
    } else if ("point".equals(tag)) {
      return new Point(get(element, "x"), get(element, "y"));
    } else if ("dimension".equals(tag)) {
      return new Dimension(get(element, "width"), get(element, "height"));
    }
    throw new IllegalArgumentException("Not an AWT value: <" + tag + ">");
  }

  /** Colours and fonts are immutable; rectangles, points and dimensions may be shared and changed. */
  public boolean isValueCodec() {
    // This depends only on the configured tagName. An instance made with the no-argument
    // constructor has a null tagName and answers false.
    return "color".equals(tagName) || "font".equals(tagName);
  }

  private static void set(Element element, String name, int value) {
    element.setAttribute(name, String.valueOf(value));
  }

  private static int get(Element element, String name) {
    // A missing attribute reads as "" in DOM, which parseInt rejects with a NumberFormatException;
    // trim lets surrounding spaces pass.
    return Integer.parseInt(element.getAttribute(name).trim());
  }
}
