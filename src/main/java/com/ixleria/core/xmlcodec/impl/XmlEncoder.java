package com.ixleria.core.xmlcodec.impl;

import com.ixleria.core.xmlcodec.api.IXmlCodec;
import com.ixleria.core.xmlcodec.api.XCM;

import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Stack;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Turns object graphs into XML. Each object is written by the codec its class has in the library
 * (setLibraryName; null means the default library of XCM). Every object that is not a plain value
 * gets an "id" attribute; when it is met again the encoder writes
 * <code>&lt;ref idref="id"/&gt;</code> instead, so shared and cyclic references come back as one
 * object. null is written as <code>&lt;null/&gt;</code>.
 */
public class XmlEncoder {

  /** Tag written for null. */
  public static final String NULL_TAG = "null";

  /** Tag written for an object already encoded; its idref attribute holds the object's id. */
  public static final String REF_TAG = "ref";

  public static final String ID_ATTR = "id";

  public static final String IDREF_ATTR = "idref";

  protected DocumentImpl document = new DocumentImpl();

  protected Stack objectStack = new Stack();

  /** Object (by identity) to the id it was encoded with. */
  protected Map ids = new IdentityHashMap();

  protected int nextId = 1;

  protected String libraryName = null;

  protected XmlCodecLibrary library = null;

  protected boolean resetBeforeEncode = true;

  public XmlEncoder() {
  }

  /**
   * Encodes an object into a new document, whose root element is the object's element. The ids of
   * earlier encodings are forgotten first if resetBeforeEncode is set (the default).
   */
  public Document toXmlDocument(Object object) {
    if (resetBeforeEncode) {
      reset();
    }
    document = new DocumentImpl();
    document.appendChild(toXml(object));
    return document;
  }

  /** Encodes an object as with toXmlDocument and returns the document as text. */
  public String toXmlString(Object object) {
    StringWriter writer = new StringWriter();
    print(toXmlDocument(object), new StreamResult(writer));
    return writer.toString();
  }

  /**
   * Encodes an object as an element of the current document (getDocument); the element is not
   * appended anywhere. Codecs call this for the objects inside theirs. A call from outside a codec
   * always writes the object in full, even if it was met before.
   */
  public Element toXml(Object object) {
    if (object == null) {
      return document.createElement(NULL_TAG);
    }
    String id = (String) ids.get(object);
    if (id != null && !objectStack.isEmpty()) {
      Element ref = document.createElement(REF_TAG);
      ref.setAttribute(IDREF_ATTR, id);
      return ref;
    }
    IXmlCodec codec = getCodecForClass(object.getClass());
    if (codec == null) {
      throw new IllegalArgumentException("No XML codec for " + object.getClass().getName() + " in " + getLibrary());
    }
    boolean tracked = !(codec instanceof Codec) || !((Codec) codec).isValueCodec();
    if (tracked && id == null) {
      id = String.valueOf(nextId++);
      ids.put(object, id);
    }
    Element element;
    objectStack.push(object);
    try {
      element = codec.toXml(object, this);
    } finally {
      objectStack.pop();
    }
    if (tracked && element != null && !element.hasAttribute(ID_ATTR)) {
      element.setAttribute(ID_ATTR, id);
    }
    return element;
  }

  /**
   * @return the codec that encodes objects of this class in this encoder's library
   */
  public IXmlCodec getCodecForClass(Class cls) {
    return getLibrary().getCodecForClass(cls);
  }

  /**
   * @return the document new elements are created in
   */
  public DocumentImpl getDocument() {
    return document;
  }

  /**
   * @return the objects being encoded, outermost first: size 1 while the codec of the object given
   *         to toXml/toXmlDocument runs
   */
  public Stack getObjectStack() {
    return objectStack;
  }

  /**
   * @return the name to write for a class name: its mapping in XCM (see
   *         IXmlCodecManager.mapClassNames), or the name itself
   */
  public String encodeClassName(String className) {
    return XCM.XCM != null ? XCM.XCM.encodeClassName(className) : className;
  }

  /** Forgets the objects encoded so far: later encodings write them in full again. */
  public void reset() {
    ids.clear();
    objectStack.clear();
    nextId = 1;
  }

  /** Releases what this encoder holds. */
  public void dispose() {
    reset();
    library = null;
  }

  /**
   * @param resetBeforeEncode whether toXmlDocument forgets earlier encodings first (default true)
   */
  public void setResetBeforeEncode(boolean resetBeforeEncode) {
    this.resetBeforeEncode = resetBeforeEncode;
  }

  /**
   * @param libraryName the codec library to use, null for the default library of XCM
   */
  public void setLibraryName(String libraryName) {
    this.libraryName = libraryName;
    this.library = null;
  }

  /**
   * @return the library in use
   * @throws IllegalArgumentException if the library is unknown
   */
  public XmlCodecLibrary getLibrary() {
    if (library == null) {
      library = XmlCodecLibrary.resolve(libraryName);
    }
    return library;
  }

  /** Writes a DOM node as UTF-8 XML text. */
  static void print(Node node, OutputStream out) {
    print(node, new StreamResult(out));
  }

  /** Writes a DOM node as XML text. */
  static void print(Node node, Writer out) {
    print(node, new StreamResult(out));
  }

  private static void print(Node node, Result result) {
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      if (!(node instanceof Document)) {
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      }
      transformer.transform(new DOMSource(node), result);
    } catch (Exception e) {
      throw new IllegalStateException("Cannot write XML: " + e, e);
    }
  }
}
