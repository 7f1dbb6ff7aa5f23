package com.ixleria.beans;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps properties of two beans equal. The property map names, for each property of the second
 * bean (the key), the property of the first bean (the value) it mirrors. Once started, this
 * listens to both beans: a change of a mapped property on one side is written to the other side.
 * Changes of the first bean are passed on to the additional listeners afterwards.
 * <p>
 * Properties are read through getProperty when a bean has it, otherwise through its getters, and
 * written through the bean's setter when it has one, otherwise through setProperty; listeners are
 * added through the beans'
 * addPropertyChangeListener/removePropertyChangeListener.
 */
public class PropertySyncSupport implements PropertyChangeListener {

	protected static Log log = LogFactory.getLog(PropertySyncSupport.class);

	protected Object bean1 = null;
	protected Object bean2 = null;

	/** Property of bean2 (key) to property of bean1 (value). */
	protected Map propertyMap = null;

	protected List additionalListeners = new ArrayList();

	protected boolean started = false;

	/** Set while this writes a value, so the change it causes is not written back. */
	protected transient boolean syncing = false;

	/**
	 * @param bean1 the first bean (the designer object)
	 * @param bean2 the second bean (its presentation)
	 */
	public PropertySyncSupport(Object bean1, Object bean2) {
		this.bean1 = bean1;
		this.bean2 = bean2;
	}

	/**
	 * @param propertyMap property of the second bean to property of the first bean; null maps
	 *            nothing
	 */
	public void setPropertyMap(Map propertyMap) {
		this.propertyMap = propertyMap;
	}

	/**
	 * Copies every mapped property from the first bean to the second.
	 */
	public void sync1To2() {
		if (propertyMap == null || bean1 == null || bean2 == null)
			return;
		for (Iterator it = propertyMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			copy(bean1, (String) entry.getValue(), bean2, (String) entry.getKey());
		}
	}

	/**
	 * Starts listening to both beans.
	 */
	public void start() {
		if (started)
			return;
		started = true;
		listen(bean1, "addPropertyChangeListener");
		listen(bean2, "addPropertyChangeListener");
	}

	/**
	 * Stops listening to both beans.
	 */
	public void stop() {
		if (!started)
			return;
		started = false;
		listen(bean1, "removePropertyChangeListener");
		listen(bean2, "removePropertyChangeListener");
	}

	/**
	 * Stops and lets go of the beans and listeners.
	 */
	public void dispose() {
		stop();
		additionalListeners.clear();
		bean1 = null;
		bean2 = null;
		propertyMap = null;
	}

	/**
	 * @param listener told of the first bean's changes after they have been synced
	 */
	public void addAdditionalListener(PropertyChangeListener listener) {
		if (listener != null && !additionalListeners.contains(listener))
			additionalListeners.add(listener);
	}

	/**
	 * Writes a mapped property to the other bean.
	 * 
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {
		if (propertyMap == null || event.getPropertyName() == null)
			return;
		String name = event.getPropertyName();
		Object source = event.getSource();
		if (source == bean1 && bean2 != null) {
			for (Iterator it = propertyMap.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				if (!syncing && name.equals(entry.getValue()))
					write(bean2, (String) entry.getKey(), event.getNewValue());
			}
			for (Iterator it = new ArrayList(additionalListeners).iterator(); it.hasNext();)
				((PropertyChangeListener) it.next()).propertyChange(event);
		} else if (!syncing && source == bean2 && bean1 != null && propertyMap.containsKey(name)) {
			write(bean1, (String) propertyMap.get(name), event.getNewValue());
		}
	}

	protected void copy(Object from, String fromName, Object to, String toName) {
		write(to, toName, read(from, fromName));
	}

	protected Object read(Object bean, String name) {
		try {
			try {
				return MethodUtils.invokeMethod(bean, "getProperty", name);
			} catch (NoSuchMethodException e) {
				return PropertyUtils.getSimpleProperty(bean, name);
			}
		} catch (Exception e) {
			log.debug("Can't read " + name + " of " + bean, e);
			return null;
		}
	}

	protected void write(Object bean, String name, Object value) {
		syncing = true;
		try {
			// a bean property's own setter first (a fig's setText updates what it shows)
			if (PropertyUtils.isWriteable(bean, name)) {
				PropertyUtils.setSimpleProperty(bean, name, value);
			} else {
				MethodUtils.invokeMethod(bean, "setProperty", new Object[] { name, value }, new Class[] { String.class, Object.class });
			}
		} catch (Exception e) {
			log.debug("Can't write " + name + " of " + bean, e);
		} finally {
			syncing = false;
		}
	}

	protected void listen(Object bean, String methodName) {
		if (bean == null)
			return;
		try {
			MethodUtils.invokeMethod(bean, methodName, new Object[] { this }, new Class[] { PropertyChangeListener.class });
		} catch (Exception e) {
			log.debug("Can't " + methodName + " on " + bean, e);
		}
	}
}
