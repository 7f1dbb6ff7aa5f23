/*
 * Supplies JavaBeans introspection metadata for ModelEntity: a bean descriptor named ModelEntity,
 * ten property descriptors, four optional icons and a "propertyorder" attribute. The constructor
 * builds the descriptor first, then merges the superclass's property order with this class's
 * property names and stores the result on the descriptor. Each property descriptor is first tried
 * as read-write. When introspection rejects that, it falls back to read-only with a named getter.
 */
package com.ixleria.designer.platform.model.api;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;
import java.util.Vector;

public class ModelEntityBeanInfo extends SimpleBeanInfo {
  /** The defined bean descriptor. */
  protected BeanDescriptor bd;
  /** The defined bean images. */
  protected java.awt.Image iconMono16;
  protected java.awt.Image iconColor16;
  protected java.awt.Image iconMono32;
  protected java.awt.Image iconColor32;

  public ModelEntityBeanInfo() throws IntrospectionException {
    // Must be assigned before the getBeanDescriptor calls below, which return this field.
    bd = new BeanDescriptor(ModelEntity.class);

    bd.setName("ModelEntity");

    // Introspects ModelEntity's superclass to inherit its property order; an
    // IntrospectionException here propagates out of the constructor.
    BeanInfo parent = Introspector.getBeanInfo(this.getBeanDescriptor().getBeanClass().getSuperclass());

    // A missing attribute is treated as an empty order string.
    String propertyOrder = (parent.getBeanDescriptor().getValue("propertyorder") == null) ? "" : (String) parent.getBeanDescriptor().getValue("propertyorder");
    PropertyDescriptor[] thisProps = this.getPropertyDescriptors();
    for (int i = 0; i != thisProps.length; i++) {
      // indexOf is a substring test, so a name that appears inside an already listed name counts
      // as present and is not appended. With an empty parent order the result is the ten names
      // joined by colons, starting "properties:relationshipsList".
      if (propertyOrder.indexOf(thisProps[i].getName()) == -1) {
        propertyOrder = propertyOrder + ((propertyOrder.length() == 0) ? "" : ":") + thisProps[i].getName();
      }
    }
    // Stored on bd itself, so later getBeanDescriptor calls see the merged order.
    this.getBeanDescriptor().setValue("propertyorder", propertyOrder);
  }

  public BeanInfo[] getAdditionalBeanInfo() {
    Vector beans = new Vector();

    // null means there are no additional BeanInfo objects to merge.
    return null;
  }

  /*
   * A business bean may also be a visual bean. That is, a bean visible in a GUI used as a building block in a layout.
   */
  public BeanDescriptor getBeanDescriptor() {
    // Returns the descriptor built in the constructor, including the merged propertyorder value.
    return bd;
  }

  /**
   * Returns the default property of the ModelEntity
   *
   * @return An index into the property descriptor array for this ModelEntity indicating which property should be treated as the default property, or -1 if no default property is
   *         indicated.
   */
  public int getDefaultPropertyIndex() {
    String defaultProperty = "";
    // The default name is empty, so -1 is returned before any scan, meaning no default property.
    if (defaultProperty.equals("")) return -1;
    PropertyDescriptor[] props = getPropertyDescriptors();
    for (int i = 0; i < props.length; i++)
      if (props[i].getName().equals(defaultProperty)) return i;

    return -1;
  }

  /*
   * Returns an icon for a specified Icon Type: ICON_COLOR_16x16 = 1; ICON_COLOR_32x32 = 2; ICON_MONO_16x16 = 3; ICON_MONO_32x32 = 4;
   */
  public java.awt.Image getIcon(int iconType) {
    // Each BeanInfo icon constant maps to its own field, and these fields are not assigned in this
    // class; any other value gives null.
    if (iconType == BeanInfo.ICON_COLOR_16x16) {
      return iconColor16;
    }
    if (iconType == BeanInfo.ICON_MONO_16x16) {
      return iconMono16;
    }
    if (iconType == BeanInfo.ICON_COLOR_32x32) {
      return iconColor32;
    }
    if (iconType == BeanInfo.ICON_MONO_32x32) {
      return iconMono32;
    }
    return null;
  }

  /**
   * Builds a new array on every call, in a fixed order that the constructor uses for
   * propertyorder.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      Vector properties = new Vector();
      PropertyDescriptor xproperties = null;
      try {
        // The two-argument form needs a getter and a setter that follow bean naming. When that
        // fails, the fallback declares the property read-only through the named getter.
        xproperties = new PropertyDescriptor("properties", ModelEntity.class);
      } catch (IntrospectionException ex) {
        xproperties = new PropertyDescriptor("properties", ModelEntity.class, "getProperties", null);
      }

      properties.add(xproperties);

      PropertyDescriptor xrelationshipsList = null;
      try {
        xrelationshipsList = new PropertyDescriptor("relationshipsList", ModelEntity.class);
      } catch (IntrospectionException ex) {
        xrelationshipsList = new PropertyDescriptor("relationshipsList", ModelEntity.class, "getRelationshipsList", null);
      }

      properties.add(xrelationshipsList);

      PropertyDescriptor xrelationshipsMap = null;
      try {
        xrelationshipsMap = new PropertyDescriptor("relationshipsMap", ModelEntity.class);
      } catch (IntrospectionException ex) {
        xrelationshipsMap = new PropertyDescriptor("relationshipsMap", ModelEntity.class, "getRelationshipsMap", null);
      }

      properties.add(xrelationshipsMap);

      PropertyDescriptor xrelationshipsOneToOne = null;
      try {
        xrelationshipsOneToOne = new PropertyDescriptor("relationshipsOneToOne", ModelEntity.class);
      } catch (IntrospectionException ex) {
        xrelationshipsOneToOne = new PropertyDescriptor("relationshipsOneToOne", ModelEntity.class, "getRelationshipsOneToOne", null);
      }

      properties.add(xrelationshipsOneToOne);

      PropertyDescriptor xprojectId = null;
      try {
        xprojectId = new PropertyDescriptor("projectOid", ModelEntity.class);
      } catch (IntrospectionException ex) {
        xprojectId = new PropertyDescriptor("projectOid", ModelEntity.class, "getProjectOid", null);
      }

      properties.add(xprojectId);

      PropertyDescriptor xtimeStamp = null;
      try {
        xtimeStamp = new PropertyDescriptor("timeStamp", ModelEntity.class);
      } catch (IntrospectionException ex) {
        xtimeStamp = new PropertyDescriptor("timeStamp", ModelEntity.class, "getTimeStamp", null);
      }

      properties.add(xtimeStamp);

      PropertyDescriptor xentityTypeId = null;
      try {
        xentityTypeId = new PropertyDescriptor("typeId", ModelEntity.class);
      } catch (IntrospectionException ex) {
        xentityTypeId = new PropertyDescriptor("typeId", ModelEntity.class, "getTypeId", null);
      }

      properties.add(xentityTypeId);

      PropertyDescriptor xentityTypeIdVersion = null;
      try {
        xentityTypeIdVersion = new PropertyDescriptor("version", ModelEntity.class);
      } catch (IntrospectionException ex) {
        xentityTypeIdVersion = new PropertyDescriptor("version", ModelEntity.class, "getVersion", null);
      }

      properties.add(xentityTypeIdVersion);

      PropertyDescriptor xoid = null;
      try {
        xoid = new PropertyDescriptor("oid", ModelEntity.class);
      } catch (IntrospectionException ex) {
        xoid = new PropertyDescriptor("oid", ModelEntity.class, "getOid", null);
      }

      properties.add(xoid);

      PropertyDescriptor xmodelEntityTypeStereotypes = null;
      try {
        xmodelEntityTypeStereotypes = new PropertyDescriptor("stereotypes", ModelEntity.class);
      } catch (IntrospectionException ex) {
        xmodelEntityTypeStereotypes = new PropertyDescriptor("stereotypes", ModelEntity.class, "getStereotypes", null);
      }

      properties.add(xmodelEntityTypeStereotypes);

      PropertyDescriptor array[] = new PropertyDescriptor[properties.size()];
      return (PropertyDescriptor[]) properties.toArray(array);
    } catch (Exception e) {
      // Any other failure, including one thrown by a fallback, is printed and yields null instead
      // of descriptors.
      e.printStackTrace();
    }
    return null;
  }

  public MethodDescriptor[] getMethodDescriptors() {
    Vector methods = new Vector();
    MethodDescriptor md = null;

    Method[] m = null;
    try {
      m = Class.forName("com.ixleria.designer.platform.model.api.ModelEntity").getMethods();
    } catch (ClassNotFoundException e) {
      // Returns an empty array rather than null when ModelEntity cannot be loaded by name.
      return new MethodDescriptor[0];
    }
    MethodDescriptor descriptors[] = new MethodDescriptor[methods.size()];

    return (MethodDescriptor[]) methods.toArray(descriptors);
  }
}
