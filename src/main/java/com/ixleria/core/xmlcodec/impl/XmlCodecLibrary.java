package com.ixleria.core.xmlcodec.impl;

import com.ixleria.core.xmlcodec.api.IXmlCodec;
import com.ixleria.core.xmlcodec.api.IXmlCodecManager;
import com.ixleria.core.xmlcodec.api.XCM;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A named (and optionally versioned) set of codecs: codecs for encoding are found by the class of
 * the object, codecs for decoding by the tag of the element. What a library does not define is
 * taken from its parent library; the libraries of the manager have the root library as parent
 * unless their configuration names another one.
 * <p>
 * Class lookup: the class itself and its superclasses (Object excepted), then the interfaces of
 * those, then Object. Every array class uses the codec registered for Object[].
 */
public class XmlCodecLibrary {

  /** The library used when no IXmlCodecManager is running. */
  private static XmlCodecLibrary standaloneLibrary = null;

  protected String name = null;

  protected String version = null;

  protected XmlCodecLibrary parent = null;

  protected Map classCodecs = new HashMap();

  protected Map tagCodecs = new HashMap();

  public XmlCodecLibrary() {
  }

  public XmlCodecLibrary(String name) {
    this.name = name;
  }

  /**
   * Creates a library holding the built-in codecs: null and back-references (handled by the
   * encoder and decoder themselves), String, the primitive wrappers, Map, List, Set (any other
   * Collection as a list), arrays, Color, Font, Rectangle, Point, Dimension and, for every other
   * object, the bean codec.
   */
  public static XmlCodecLibrary createRootLibrary() {
    XmlCodecLibrary lib = new XmlCodecLibrary("root");
    lib.addCodec(String.class, new StringCodec());
    Class[] wrappers = { Integer.class, Long.class, Short.class, Byte.class, Float.class,
        Double.class, Boolean.class, Character.class };
    for (int i = 0; i < wrappers.length; i++) {
      lib.addCodec(wrappers[i], new PrimitiveCodec(PrimitiveCodec.tagFor(wrappers[i])));
    }
    lib.addCodec(Map.class, new MapCodec());
    lib.addCodec(Collection.class, new CollectionCodec("list", ArrayList.class.getName()));
    lib.addCodec(List.class, (IXmlCodec) lib.classCodecs.get(Collection.class));
    lib.addCodec(Set.class, new CollectionCodec("set", java.util.HashSet.class.getName()));
    lib.addCodec(Object[].class, new ArrayCodec());
    lib.addCodec(Color.class, new AwtCodec("color"));
    lib.addCodec(Font.class, new AwtCodec("font"));
    lib.addCodec(Rectangle.class, new AwtCodec("rectangle"));
    lib.addCodec(Point.class, new AwtCodec("point"));
    lib.addCodec(Dimension.class, new AwtCodec("dimension"));
    lib.addCodec(Object.class, new BeanCodec());
    return lib;
  }

  /**
   * Finds a library: by name through the running XCM (a null name means its default library, and
   * no default means the root library). Without a running XCM only unnamed use is possible.
   * 
   * @throws IllegalArgumentException if the library is unknown
   */
  static XmlCodecLibrary resolve(String libraryName) {
    IXmlCodecManager manager = XCM.XCM;
    if (manager == null) {
      if (libraryName != null) {
        throw new IllegalArgumentException("Unknown XML codec library (no codec manager): " + libraryName);
      }
      synchronized (XmlCodecLibrary.class) {
        if (standaloneLibrary == null) {
          standaloneLibrary = createRootLibrary();
        }
        return standaloneLibrary;
      }
    }
    String name = libraryName != null ? libraryName : manager.getDefaultLibraryName();
    XmlCodecLibrary library = name == null ? manager.getRootCodecLibrary() : manager.getXmlCodecLibrary(name, null);
    if (library == null) {
      throw new IllegalArgumentException("Unknown XML codec library: " + name);
    }
    return library;
  }

  /**
   * Registers a codec for a class (and its subclasses/implementations) and, if it is a Codec with a
   * tagName, for that tag.
   */
  public synchronized void addCodec(Class cls, IXmlCodec codec) {
    classCodecs.put(cls, codec);
    if (codec instanceof Codec && ((Codec) codec).getTagName() != null) {
      tagCodecs.put(((Codec) codec).getTagName(), codec);
    }
  }

  /** Registers a codec that decodes the elements with the given tag. */
  public synchronized void addCodec(String tagName, IXmlCodec codec) {
    tagCodecs.put(tagName, codec);
  }

  /**
   * @return the codec that encodes objects of the class, or null if neither this library nor its
   *         parents have one
   */
  public IXmlCodec getCodecForClass(Class cls) {
    IXmlCodec codec = null;
    synchronized (this) {
      if (cls.isArray()) {
        codec = (IXmlCodec) classCodecs.get(Object[].class);
      } else {
        for (Class c = cls; c != null && c != Object.class && codec == null; c = c.getSuperclass()) {
          codec = (IXmlCodec) classCodecs.get(c);
        }
        for (Class c = cls; c != null && codec == null; c = c.getSuperclass()) {
          codec = findForInterfaces(c.getInterfaces());
        }
        if (codec == null) {
          codec = (IXmlCodec) classCodecs.get(Object.class);
        }
      }
    }
    if (codec == null && parent != null) {
      codec = parent.getCodecForClass(cls);
    }
    return codec;
  }

  private IXmlCodec findForInterfaces(Class[] interfaces) {
    for (int i = 0; i < interfaces.length; i++) {
      IXmlCodec codec = (IXmlCodec) classCodecs.get(interfaces[i]);
      if (codec != null) {
        return codec;
      }
    }
    for (int i = 0; i < interfaces.length; i++) {
      IXmlCodec codec = findForInterfaces(interfaces[i].getInterfaces());
      if (codec != null) {
        return codec;
      }
    }
    return null;
  }

  /**
   * @return the codec that decodes elements with this tag, or null if neither this library nor its
   *         parents have one
   */
  public IXmlCodec getCodecForTagName(String tag) {
    IXmlCodec codec;
    synchronized (this) {
      codec = (IXmlCodec) tagCodecs.get(tag);
    }
    if (codec == null && parent != null) {
      codec = parent.getCodecForTagName(tag);
    }
    return codec;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /** @return the version given by the library's configuration, or null */
  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  /** @return the library asked for what this one does not define, or null */
  public XmlCodecLibrary getParent() {
    return parent;
  }

  public void setParent(XmlCodecLibrary parent) {
    this.parent = parent;
  }

  public String toString() {
    return "XmlCodecLibrary[" + name + (version != null ? " " + version : "") + "]";
  }
}
