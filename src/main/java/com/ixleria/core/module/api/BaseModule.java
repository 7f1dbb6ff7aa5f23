package com.ixleria.core.module.api;

import com.ixleria.beans.IConfigurable;
import com.ixleria.core.Launcher;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.plugin.api.DefaultConfigurable;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.core.xmlcodec.api.XCM;
import com.ixleria.naming.ContextManager;
import com.ixleria.util.CompoundImmutableProperties;

import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.naming.Context;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.naming.resources.Resource;

/**
 * This class provides an easy way to have default implementation for IModule
 * methods like handling of configuration files.
 */
public abstract class BaseModule implements IModule {
	/**
	 * Assigned by subclasses. The failure paths of restoreObject and createCompoundProperties call
	 * it directly, so it must be set before either runs.
	 */
	protected Log log = null;

	protected boolean trace = false;

	protected DefaultConfigurable configurableSupport = null;

	/**
	 * Built lazily by getProperties. setProperty and setProperties reset it to null so the next
	 * read rebuilds it from all sources.
	 */
	protected CompoundImmutableProperties compoundProperties = null;

	/**
	 * Constructor for the BaseModule.
	 */
	public BaseModule() {
		// Runs before configurableSupport exists and before any subclass field initializers.
		// Overrides must not touch configurableSupport or getProperties.
		initProperties();
		configurableSupport = new DefaultConfigurable(this);
	}

	public void initProperties() {
		// nothing to do
	}

	/**
	 * This implementation of loadConfiguration restores the configuration object
	 * from the module's context. It then uses BeanUtils to copy the properties
	 * from the restored object to the object which was passed in.
	 */
	public void loadConfiguration(String file, IConfigurable dest) {
		// A null result from a missing or unreadable resource leaves dest unchanged.
		Object src = restoreObject(file);
		if (src != null) {
			try {
				// BeanUtils takes the destination first, then the source.
				BeanUtils.copyProperties(dest, src);
			} catch (Exception e) {
				// log the failure
				new ModuleException("Can't load configuration", e).logException();
			}
		}
	}

	/**
	 * This implementation of saveConfiguration creates a DefaultConfigurable,
	 * copies the properties of the object that was passed in to it and saves it.
	 * The extra DefaultConfigurable is needed to serialize it to XML.
	 */
	public void saveConfiguration(String file, IConfigurable src) {
		if (src != null) {
			try {
				DefaultConfigurable dest = new DefaultConfigurable();
				BeanUtils.copyProperties(dest, src);
				saveObject(file, dest);
			} catch (Exception e) {
				// log the failure
				new ModuleException("Can't save configuration", e).logException();
			}
		}
	}

	/**
	 * This implementation of saveObject saves the passed in source configuration
	 * object as an XML file. The context of this module is acquired with
	 * getContext() and the file path is passed in. From there the XCM is used to
	 * serialize the object.
	 */
	public void saveObject(String fileName, Object src) throws ModuleException {
		try {
			// rebind replaces any existing binding under fileName, so saving overwrites the
			// previous file.
			getContext().rebind(fileName,
					new Resource(XCM.XCM.getXmlAsByteArray(src, this.getClass()
							.getClassLoader())));
		} catch (Exception e) {
			throw new ModuleException("Data could not be saved", e);
		}
	}

	/**
	 * This implementation of restoreObject gets the InputStream of a resource
	 * whos path is based on the module's context and is passed in as a
	 * parameter. It uses the XCM to de-serialize the object.
	 */
	public Object restoreObject(String fileName) {
		try {
			Context context = getContext();
			// Decoding uses the class loader of the object registered under Launcher.OID, while
			// saveObject encodes with this class's loader.
			ClassLoader cl = Lookup.get(Launcher.OID).getClass().getClassLoader();

			Object obj = XCM.XCM.getObjectFromXmlByteArray(
					((Resource) context.lookup(fileName)).streamContent(), cl);

			return obj;
		} catch (Exception e) {
			// Every failure returns null, including a missing binding or a bound value that is not
			// a Resource.
			log.debug("Error restoring object for file: " + fileName, e);
			return null;
		}
	}

	/**
	 * This implementation of setProperty calls the setProperty method on the
	 * DefaultConfigurable.
	 * 
	 * @see com.ixleria.beans.IConfigurable#setProperty(java.lang.String,
	 *      java.lang.Object)
	 */
	public void setProperty(String key, Object value) {
		// The key/value pair may be overwritten by the configuration properties,
		// so invalidate the compound properties
		compoundProperties = null;
		configurableSupport.setProperty(key, value);
	}

	/**
	 * This implementation of getProperties creates properties if they don't
	 * exist.
	 */
	public Map getProperties() {
		// The cached instance is returned until a setter invalidates it.
		if (compoundProperties == null) {
			compoundProperties = createCompoundProperties();
		}
		return compoundProperties;
	}

	/**
	 * Creates a compound properties object with System-, Settings- and
	 * Configuration-Properties.
	 * 
	 * @return the compound properties
	 */
	protected CompoundImmutableProperties createCompoundProperties() {
		// Sources are added in a fixed order: system properties, then settings.properties, then
		// configuration properties.
		CompoundImmutableProperties props = new CompoundImmutableProperties();
		// first try to add system properties
		props.add(System.getProperties());
		// next, try to add settings.properties
		Resource resource;
		try {
			// A failed lookup or load is swallowed below, leaving only system and configuration
			// properties.
			resource = (Resource)ContextManager.getConfigContext().lookup("settings.properties");

			// if the resource exists load the properties
			if (resource == null) {
				log.debug("Can not find settings.properties");
			} else {
				Properties settingsProperties = new Properties();
				settingsProperties.load(resource.streamContent());
				props.add(settingsProperties);
			}
		} catch (Exception e) {
			// settings.properties is optional
		}
		// finally try to add properties from configuration
		// (read directly to avoid recursive creation of compound properties)
		Map configProperties = this.configurableSupport.getProperties();
		// A configurable without properties adds nothing.
		if (configProperties != null) {
			props.add(configProperties);
		}

		return props;
	}

	/**
	 * This implementation of setProperties calls the setProperties method of the
	 * DefaultConfigurable.
	 * 
	 * @see com.ixleria.beans.IConfigurable#setProperties(java.util.Map)
	 */
	public void setProperties(Map properties) {
		// The configurable properties may overwrite some of the properties,
		// so invalidate the compound properties
		compoundProperties = null;
		configurableSupport.setProperties(properties);
	}

	/**
	 * This implementation of getProperty gets the property from the properties
	 * and then checks if it is an InstanceOf String. If it is it tries to
	 * resolve the string using the resource manager.
	 */
	public Object getProperty(String key) {

		// The lookup goes through the compound map, so system properties and settings.properties
		// values are returned here too.
		Object o = getProperties().get(key);
		if (key.equals("machine.name")) {
			String machineName = "true";
		}
		// Only String values go through the resource manager, with no arguments. Other types are
		// returned as stored.
		if (o instanceof String) {
			o = ((IResourceManager) Lookup.get("com.ixleria.core.resource.api.IResourceManager")).getString(
					(String) o, new Object[0]);
		}
		return o;
	}

	/**
	 * This implementation of keySet calls the keySet on the DefaultConfigurable.
	 * 
	 * @see com.ixleria.beans.IConfigurable#keySet()
	 */
	public Set keySet() {
		// Reflects only the configuration keys, not the system or settings keys that getProperty
		// can also return.
		return configurableSupport.keySet();
	}

	/**
	 * This implementation of saveProperties calls the saveProperties method on
	 * the DefaultConfigurable.
	 * 
	 * @see com.ixleria.beans.IConfigurable#saveProperties()
	 */
	public void saveProperties() {
		configurableSupport.saveProperties();
	}

	/**
	 * This implementation of restoreProperties calls the restoreProperties
	 * method on the DefaultConfigurable.
	 * 
	 * @see com.ixleria.beans.IConfigurable#restoreProperties()
	 */
	public void restoreProperties() {
		configurableSupport.restoreProperties();
	}

	/**
	 * This implementation of addPropertyChangeListener simply calls
	 * addPropertyChangeListener on the DefaultConfigurable
	 * 
	 * @see com.ixleria.beans.IConfigurable#addPropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		configurableSupport.addPropertyChangeListener(listener);
	}

	/**
	 * This implementation of removePropertyChangeListener simply calls
	 * removePropertyChangeListener on the DefaultConfigurable
	 * 
	 * @param listener
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		configurableSupport.removePropertyChangeListener(listener);
	}

}
