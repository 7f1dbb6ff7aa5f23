/*
 * Serializes an object as its readable and writable bean properties and its public instance
 * fields, and rebuilds it by setting them back. toXml compares each value with the one held by a
 * freshly constructed instance of the same class and writes only the values that differ. These
 * fresh instances are cached per class in defaults. toObject creates an instance from className,
 * or for the document's root fills the decoder's object to populate. It registers the object and
 * then applies each property element. A failing property is logged when writing and handed to
 * decoder.exceptionThrown when reading, so the remaining properties are still processed.
 */
package com.ixleria.core.xmlcodec.impl;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * Writes a bean by its properties:
 * <code>&lt;object className="..."&gt;&lt;property name="..."&gt;VALUE&lt;/property&gt;...&lt;/object&gt;</code>.
 * The properties are those with a getter and a setter (java.beans introspection, so BeanInfo
 * classes apply) plus the public non-final, non-static, non-transient fields. Left out are
 * properties marked transient in their descriptor and those whose value equals the one a new instance of the class has. Decoding creates the class with its
 * no-argument constructor, or fills the object to populate for the document's root element.
 */
public class BeanCodec extends Codec {

  private static Log log = LogFactory.getLog(BeanCodec.class);

  public static final String PROPERTY_TAG = "property";

  /** Marks a class whose new instance could not be made. */
  private static final Object NO_DEFAULT = new Object();

  /** Class to a new instance of it, for comparing property values with the defaults. */
  protected Map defaults = new HashMap();

  public BeanCodec() {
    tagName = "object";
  }

  public Element toXml(Object object, XmlEncoder encoder) {
    Class cls = object.getClass();
    Element element = createElement(encoder);
    element.setAttribute("className", encoder.encodeClassName(cls.getName()));
    // This is null when the class has no usable public no-argument constructor, and then every
    // property is written.
    Object defaultBean = getDefault(cls);
    Set written = new HashSet();
    PropertyDescriptor[] properties = getProperties(cls);
    for (int i = 0; i < properties.length; i++) {
      PropertyDescriptor pd = properties[i];
      Method getter = pd.getReadMethod();
      // Properties without both a getter and a setter are skipped, since they could not be set
      // again on decoding.
      if (getter == null || pd.getWriteMethod() == null
          || Boolean.TRUE.equals(pd.getValue("transient"))) {
        continue;
      }
      // The name is recorded before the value is read or compared. A public field with the same
      // name as a property is therefore never written a second time below, even when the property
      // itself was left out.
      written.add(pd.getName());
      try {
        Object value = invoke(getter, object);
        // Example: when a new instance's width is 0, a bean whose width is 0 gets no property
        // element for width.
        if (defaultBean == null || !same(value, invoke(getter, defaultBean))) {
          element.appendChild(createProperty(pd.getName(), value, encoder));
        }
      } catch (Exception e) {
        log.warn("Property " + pd.getName() + " of " + cls.getName() + " not written: " + e, e);
      }
    }
    Field[] fields = cls.getFields();
    for (int i = 0; i < fields.length; i++) {
      Field field = fields[i];
      int modifiers = field.getModifiers();
      // Final fields could not be set on decoding, and static fields belong to no single instance.
      if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || Modifier.isTransient(modifiers)
          || written.contains(field.getName())) {
        continue;
      }
      try {
        Object value = field.get(object);
        if (defaultBean == null || !same(value, field.get(defaultBean))) {
          element.appendChild(createProperty(field.getName(), value, encoder));
        }
      } catch (Exception e) {
        log.warn("Field " + field.getName() + " of " + cls.getName() + " not written: " + e, e);
      }
    }
    return element;
  }

  private Element createProperty(String name, Object value, XmlEncoder encoder) {
    Element property = encoder.getDocument().createElement(PROPERTY_TAG);
    property.setAttribute("name", name);
    property.appendChild(encoder.toXml(value));
    return property;
  }

  public Object toObject(Element element, XmlDecoder decoder) throws ClassNotFoundException,
      IllegalAccessException, InstantiationException {
    Object bean = decoder.getObjectToPopulate();
    // Only the root element, at tag stack depth 1, fills the object to populate. Nested beans
    // always get a new instance of their className.
    if (bean == null || decoder.getCurrentTagStack().size() != 1) {
      bean = decoder.getInstance(getAttribute("className", element));
    }
    decoder.addDecodedObject(element.getAttribute(XmlEncoder.ID_ATTR), bean);
    Class cls = bean.getClass();
    PropertyDescriptor[] properties = getProperties(cls);
    List children = getChildElements(element);
    for (int i = 0; i < children.size(); i++) {
      Element property = (Element) children.get(i);
      String name = property.getAttribute("name");
      // Only the property element's first child element is read as its value; any later children
      // are ignored.
      Object value = decoder.toObject(getFirstChildElement(property));
      try {
        setValue(bean, cls, properties, name, value);
      } catch (Exception e) {
        decoder.exceptionThrown(e);
      }
    }
    return bean;
  }

  private void setValue(Object bean, Class cls, PropertyDescriptor[] properties, String name, Object value)
      throws Exception {
    for (int i = 0; i < properties.length; i++) {
      // A matching property name that has a setter wins. When none matches, a public field of that
      // name is tried.
      if (properties[i].getName().equals(name) && properties[i].getWriteMethod() != null) {
        Method setter = properties[i].getWriteMethod();
        // Null cannot be passed to a primitive setter, so the property keeps its current value.
        if (value == null && setter.getParameterTypes()[0].isPrimitive()) {
          return;
        }
        invoke(setter, bean, value);
        return;
      }
    }
    try {
      Field field = cls.getField(name);
      if (value != null || !field.getType().isPrimitive()) {
        field.set(bean, value);
      }
    } catch (NoSuchFieldException e) {
      // The exception is rethrown naming the property and the class; toObject passes it on to
      // decoder.exceptionThrown.
      throw new NoSuchFieldException("No property \"" + name + "\" in " + cls.getName());
    }
  }

  private static Object invoke(Method method, Object target, Object... args) throws Exception {
    // A public method declared in a non-public class cannot be invoked reflectively from outside
    // its package unless it is made accessible first.
    if (!Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
      method.setAccessible(true);
    }
    try {
      return method.invoke(target, args);
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      // An Exception thrown by the getter or setter is rethrown unwrapped. Any other cause, such
      // as an Error, stays inside the InvocationTargetException.
      throw cause instanceof Exception ? (Exception) cause : e;
    }
  }

  private static boolean same(Object a, Object b) {
    if (a == b) {
      return true;
    }
    if (a == null || b == null) {
      return false;
    }
    if (a.getClass().isArray() && b.getClass().isArray()) {
      // Wrapping both values in one-element arrays lets deepEquals compare primitive and nested
      // arrays by content, so two separate int[]{1, 2} count as the same.
      return Arrays.deepEquals(new Object[] { a }, new Object[] { b });
    }
    return a.equals(b);
  }

  private static PropertyDescriptor[] getProperties(Class cls) {
    try {
      BeanInfo info = Introspector.getBeanInfo(cls);
      PropertyDescriptor[] properties = info.getPropertyDescriptors();
      return properties != null ? properties : new PropertyDescriptor[0];
    } catch (Exception e) {
      log.warn("Cannot introspect " + cls.getName() + ": " + e, e);
      // A class that cannot be introspected yields no properties, so only its public fields are
      // written or set.
      return new PropertyDescriptor[0];
    }
  }

  /** A new instance of the class, or null if it cannot be made. */
  private Object getDefault(Class cls) {
    synchronized (defaults) {
      Object result = defaults.get(cls);
      if (result == null) {
        try {
          // Any failure, including an Error from a static initialiser or the constructor, marks
          // the class NO_DEFAULT, so it is never tried again.
          result = cls.getConstructor(new Class[0]).newInstance(new Object[0]);
        } catch (Throwable e) {
          result = NO_DEFAULT;
        }
        defaults.put(cls, result);
      }
      // The marker is stored because a null entry would look like a class not yet tried.
      return result == NO_DEFAULT ? null : result;
    }
  }

}
