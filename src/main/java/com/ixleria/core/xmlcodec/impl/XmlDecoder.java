package com.ixleria.core.xmlcodec.impl;

import com.ixleria.beans.IResumeable;
import com.ixleria.core.xmlcodec.api.IXmlCodec;
import com.ixleria.core.xmlcodec.api.TerminateCodecException;
import com.ixleria.core.xmlcodec.api.XCM;

import java.beans.ExceptionListener;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Turns XML written by XmlEncoder back into objects. Each element is read by the codec its tag has
 * in the library (setLibraryName; null means the default library of XCM).
 * <p>
 * Errors (unparsable XML, unknown tags or classes, failing codecs) go to the exception listener and
 * the element concerned decodes as null; without a listener they are logged. A listener stops the
 * decoding by throwing TerminateCodecException, which leaves toObject.
 * <p>
 * Decoded IResumeable objects are resumed once the outermost toObject has finished
 * (setAutoresume(true), the default); otherwise they are collected for getResumeableObjects.
 */
public class XmlDecoder {

  private static Log log = LogFactory.getLog(XmlDecoder.class);

  /** Id to decoded object, for the back-references (&lt;ref idref="..."/&gt;). */
  protected Map decodedObjects = new HashMap();

  protected Stack tagStack = new Stack();

  protected List resumeableObjects = new ArrayList();

  protected Map resumeableSet = new IdentityHashMap();

  protected Object objectToPopulate = null;

  protected ClassLoader classLoader = null;

  protected ExceptionListener exceptionListener = null;

  protected boolean resetBeforeDecode = true;

  protected boolean autoresume = true;

  protected String libraryName = null;

  protected XmlCodecLibrary library = null;

  public XmlDecoder() {
  }

  /** Decodes an XML document read from the stream (which is closed afterwards). */
  public Object toObject(InputStream in) {
    return toObject(in, null);
  }

  /**
   * Decodes an XML document read from the stream (which is closed afterwards). Codecs that support
   * it fill objectToPopulate from the document's root element instead of creating a new object.
   */
  public Object toObject(InputStream in, Object objectToPopulate) {
    Document document = null;
    try {
      document = parse(new InputSource(in));
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (Exception e) {
        // nothing left to do with it
      }
    }
    return document == null ? null : toObject(document, objectToPopulate);
  }

  /** Decodes an XML document given as text. */
  public Object toObject(String xmlText) {
    Document document = parse(new InputSource(new StringReader(xmlText)));
    return document == null ? null : toObject(document, null);
  }

  /** Decodes the root element of a document. */
  public Object toObject(Document document) {
    return toObject(document, null);
  }

  private Object toObject(Document document, Object populate) {
    if (resetBeforeDecode) {
      reset();
    }
    objectToPopulate = populate;
    try {
      return toObject(document.getDocumentElement());
    } finally {
      objectToPopulate = null;
    }
  }

  /**
   * Decodes an element. Codecs call this for the elements inside theirs; ids already decoded stay
   * known (see reset).
   */
  public Object toObject(Element element) {
    boolean outermost = tagStack.isEmpty();
    Object result = decodeElement(element);
    if (outermost && autoresume) {
      resumeAll();
    }
    return result;
  }

  private Object decodeElement(Element element) {
    if (element == null) {
      return null;
    }
    String tag = element.getTagName();
    if (XmlEncoder.NULL_TAG.equals(tag)) {
      return null;
    }
    if (XmlEncoder.REF_TAG.equals(tag)) {
      String idref = element.getAttribute(XmlEncoder.IDREF_ATTR);
      if (!decodedObjects.containsKey(idref)) {
        exceptionThrown(new IllegalStateException("Reference to an unknown id: " + idref));
      }
      return decodedObjects.get(idref);
    }
    tagStack.push(tag);
    try {
      IXmlCodec codec = getCodecForTagName(tag);
      if (codec == null) {
        throw new ClassNotFoundException("No XML codec for <" + tag + "> in " + getLibrary());
      }
      Object object = codec.toObject(element, this);
      String id = element.getAttribute(XmlEncoder.ID_ATTR);
      if (id.length() > 0 && decodedObjects.get(id) == null) {
        decodedObjects.put(id, object);
      }
      if (object instanceof IResumeable && !resumeableSet.containsKey(object)) {
        resumeableSet.put(object, object);
        resumeableObjects.add(object);
      }
      return object;
    } catch (TerminateCodecException e) {
      throw e;
    } catch (Exception e) {
      exceptionThrown(e);
      return null;
    } finally {
      tagStack.pop();
    }
  }

  private void resumeAll() {
    List list = getResumeableObjects();
    for (int i = 0; i < list.size(); i++) {
      try {
        ((IResumeable) list.get(i)).resume();
      } catch (TerminateCodecException e) {
        throw e;
      } catch (Exception e) {
        exceptionThrown(e);
      }
    }
  }

  private Document parse(InputSource source) {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(false);
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      factory.setXIncludeAware(false);
      return factory.newDocumentBuilder().parse(source);
    } catch (Exception e) {
      exceptionThrown(e);
      return null;
    }
  }

  /**
   * Reports a decoding error to the exception listener, or logs it when there is none. The
   * listener may throw TerminateCodecException to stop decoding.
   */
  void exceptionThrown(Exception e) {
    if (exceptionListener != null) {
      exceptionListener.exceptionThrown(e);
    } else {
      log.warn("Error decoding XML: " + e, e);
    }
  }

  /**
   * Creates an object of the class named (after mapping the name through decodeClassName) with
   * its no-argument constructor.
   */
  public Object getInstance(String className) throws ClassNotFoundException, IllegalAccessException,
      InstantiationException {
    Class cls = classForName(className);
    try {
      Constructor constructor = cls.getDeclaredConstructor(new Class[0]);
      if (!Modifier.isPublic(constructor.getModifiers()) || !Modifier.isPublic(cls.getModifiers())) {
        constructor.setAccessible(true);
      }
      return constructor.newInstance(new Object[0]);
    } catch (NoSuchMethodException e) {
      InstantiationException ie = new InstantiationException(cls.getName() + " has no no-argument constructor");
      ie.initCause(e);
      throw ie;
    } catch (InvocationTargetException e) {
      InstantiationException ie = new InstantiationException("Constructor of " + cls.getName() + " failed: " + e.getCause());
      ie.initCause(e.getCause());
      throw ie;
    }
  }

  /**
   * Loads the class named (after mapping the name through decodeClassName) with the decoder's class
   * loader, else the thread's context class loader, else this class's loader.
   */
  Class classForName(String className) throws ClassNotFoundException {
    String name = decodeClassName(className);
    if (name == null) {
      name = className;
    }
    ClassLoader loader = classLoader != null ? classLoader : Thread.currentThread().getContextClassLoader();
    if (loader != null) {
      try {
        return Class.forName(name, true, loader);
      } catch (ClassNotFoundException e) {
        if (loader == XmlDecoder.class.getClassLoader()) {
          throw e;
        }
      }
    }
    return Class.forName(name, true, XmlDecoder.class.getClassLoader());
  }

  /**
   * @return the class name a name read from XML stands for (see
   *         IXmlCodecManager.decodeClassName), or null when it is not mapped
   */
  public String decodeClassName(String className) {
    return XCM.XCM != null ? XCM.XCM.decodeClassName(className) : null;
  }

  /** Registers a decoded object under its id, so later back-references to that id find it. */
  public void addDecodedObject(String id, Object object) {
    if (id != null && id.length() > 0) {
      decodedObjects.put(id, object);
    }
  }

  /**
   * @return the object given to toObject(InputStream, Object) while that decoding runs, else null
   */
  public Object getObjectToPopulate() {
    return objectToPopulate;
  }

  /**
   * @return the tags of the elements being decoded, outermost first: size 1 while the codec of a
   *         document's root element runs
   */
  public Stack getCurrentTagStack() {
    return tagStack;
  }

  /** @return the codec that decodes elements with this tag in this decoder's library, or null */
  public IXmlCodec getCodecForTagName(String tagName) {
    return getLibrary().getCodecForTagName(tagName);
  }

  /**
   * Hands over the IResumeable objects decoded (and not resumed) since the last call: the list
   * returned is the caller's and the decoder starts a new one.
   */
  public List getResumeableObjects() {
    List list = resumeableObjects;
    resumeableObjects = new ArrayList();
    resumeableSet.clear();
    return list;
  }

  /** Forgets the ids decoded so far (the resumeable objects are kept). */
  public void reset() {
    decodedObjects.clear();
    tagStack.clear();
    objectToPopulate = null;
  }

  /** Releases what this decoder holds. */
  public void dispose() {
    reset();
    resumeableObjects.clear();
    resumeableSet.clear();
    library = null;
  }

  /** Resolves the library named by setLibraryName now. */
  public void configureLibrary() {
    library = XmlCodecLibrary.resolve(libraryName);
  }

  /**
   * @return the library in use
   * @throws IllegalArgumentException if the library is unknown
   */
  public XmlCodecLibrary getLibrary() {
    if (library == null) {
      configureLibrary();
    }
    return library;
  }

  /** @param libraryName the codec library to use, null for the default library of XCM */
  public void setLibraryName(String libraryName) {
    this.libraryName = libraryName;
    this.library = null;
  }

  /** @param classLoader the loader of the classes named in the XML (null: the context loader) */
  public void setClassLoader(ClassLoader classLoader) {
    this.classLoader = classLoader;
  }

  /** @param listener receives the decoding errors; may throw TerminateCodecException */
  public void setExceptionListener(ExceptionListener listener) {
    this.exceptionListener = listener;
  }

  /** @param resetBeforeDecode whether each document decoding forgets earlier ids (default true) */
  public void setResetBeforeDecode(boolean resetBeforeDecode) {
    this.resetBeforeDecode = resetBeforeDecode;
  }

  /** @param autoresume false leaves resuming to the caller through getResumeableObjects */
  public void setAutoresume(boolean autoresume) {
    this.autoresume = autoresume;
  }
}
