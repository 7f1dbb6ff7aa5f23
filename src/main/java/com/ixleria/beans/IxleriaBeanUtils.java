package com.ixleria.beans;

import java.beans.BeanInfo;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reflection helpers for beans.
 */
public class IxleriaBeanUtils {

	/**
	 * Reads a field of any visibility, declared by the bean's class or one of its superclasses.
	 * 
	 * @param name the field name
	 * @param bean the object holding the field
	 * @return the field's value
	 * @throws NoSuchFieldException when no class in the hierarchy declares the field
	 * @throws IllegalAccessException when the field cannot be read
	 */
	public static Object getProtectedField(String name, Object bean) throws NoSuchFieldException, IllegalAccessException {
		for (Class c = bean.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(bean);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name + " in " + bean.getClass().getName());
	}

	/**
	 * Collects the readable, non-indexed properties of a bean: its getters (except getClass)
	 * and, for an IReflectiveBean, the properties it holds by name. For a ReflectiveBean the
	 * getters are those of the object it configures.
	 * 
	 * @param bean the bean
	 * @return a map of property name to value
	 */
	public static Map getAllNonIndexedProperties(Object bean) {
		Map result = new HashMap();
		if (bean == null)
			return result;
		Object target = bean instanceof ReflectiveBean ? ((ReflectiveBean) bean).objectToConfigure : bean;
		PropertyDescriptor[] pds = getPropertyDescriptors(target.getClass());
		for (int i = 0; i < pds.length; i++) {
			PropertyDescriptor pd = pds[i];
			if (pd instanceof IndexedPropertyDescriptor || pd.getReadMethod() == null || "class".equals(pd.getName()))
				continue;
			// the accessors of the name/value store itself are not bean properties
			Class declaring = pd.getReadMethod().getDeclaringClass();
			if (declaring == ReflectiveBean.class || declaring == Object.class)
				continue;
			try {
				result.put(pd.getName(), pd.getReadMethod().invoke(target, new Object[0]));
			} catch (Exception e) {
				// an unreadable property is left out
			}
		}
		if (bean instanceof IReflectiveBean) {
			IReflectiveBean rb = (IReflectiveBean) bean;
			for (Iterator it = rb.keySet().iterator(); it.hasNext();) {
				String key = String.valueOf(it.next());
				result.put(key, rb.getProperty(key));
			}
		}
		return result;
	}

	/**
	 * @param c a bean class
	 * @return its property descriptors; none when it cannot be introspected
	 */
	static PropertyDescriptor[] getPropertyDescriptors(Class c) {
		try {
			BeanInfo info = Introspector.getBeanInfo(c);
			PropertyDescriptor[] pds = info.getPropertyDescriptors();
			return pds != null ? pds : new PropertyDescriptor[0];
		} catch (IntrospectionException e) {
			return new PropertyDescriptor[0];
		}
	}
}
