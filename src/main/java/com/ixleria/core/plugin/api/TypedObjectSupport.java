package com.ixleria.core.plugin.api;

import com.ixleria.beans.IIdentifiable;
import com.ixleria.beans.ILifecycle;
import com.ixleria.beans.ITypedObject;
import com.ixleria.core.application.api.ApplicationException;
import com.ixleria.core.directory.Lookup;
import com.ixleria.naming.IContextual;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 * Supports typed operations by maintaing an in memory repository of typed cofiguration objects.
 * 
 */
public class TypedObjectSupport {
	/**
	 * typedObjects is keyed by type id and instanceObjects by oid.
	 */
	protected HashMap typedObjects = new HashMap();
	protected HashMap instanceObjects = new HashMap();
	protected Log log = LogFactory.getLog(getClass().getName());
	/**
	 * Links oids of instances created by get() to their type id. remove() relies on it, so
	 * instances added through addInstance() or cached by find() are never disposed by remove().
	 */
	protected HashMap oidsToTypeId = new HashMap();

	/** 
	 * Constructs a new <code>TypedObjectSupport</code>.
	 */
	public TypedObjectSupport() {
	}

	/** 
	 * Indicates if this type is already registered with this support.
	 */
	public boolean containsType(String type) {
		return typedObjects.containsKey(type);
	}

	/** 
	 * Adds a instance to the support with a custom oid.
	 */
	public void addInstance(String oid, Object o) {
		if (log.isTraceEnabled()) log.trace("addInstance(" + oid + "," + o + ")");
		// Replaces any instance already under this oid. It is not published to Lookup.
		instanceObjects.put(oid, o);
	}

	/** 
	 * Adds a typed object to the support.
	 */
	public void add(ITypedObject o) {
		if (log.isTraceEnabled()) log.trace("add(" + o + ")");
		if (o == null)
			return;
		// The first registration of a type id wins, and later objects with the same id are
		// ignored. To replace one, remove() it first.
		if (!typedObjects.containsKey(o.getTypeId())) {
			typedObjects.put(o.getTypeId(), (Object) o);
		}
	}

	/** 
	 * Returns a registered typed object.
	 */
	public Object getTypedObject(String type) {
		if (log.isTraceEnabled()) {
			log.trace("getTypedObject(" + type + ")");
			log.trace("<- " + this.typedObjects.get(type));
		}
		return this.typedObjects.get(type);
	}

	/** 
	 * Finds the type object using the oid.
	 */
	public Object find(String oid) {
		if (log.isTraceEnabled()) log.trace("  find(" + oid + ")");

		// The local cache is checked first. Lookup hits are copied into it, so a later dispose()
		// of that oid also removes them from Lookup.
		Object object = (Object)instanceObjects.get(oid);
		
		if (object == null) {
			object = Lookup.get(oid);
			if (object != null) {
				if (log.isTraceEnabled()) log.trace("  <- (from ApplicationDirectory)" + typedObjects.get(oid));
				instanceObjects.put(oid, object);
			} else {
				object = null;
				if (log.isTraceEnabled()) log.trace("  <- null");
			}
		} else {
			if (log.isTraceEnabled()) 
				log.trace("  <- (from instanceeObjects)" + typedObjects.get(oid));			
		}
		
		return object;
	}

	/** 
	 * Returns all the instance objects
	 */
	public List getInstanceObjects() {
		List l = new ArrayList();
		// Returns a copy, so callers may modify the list without affecting this support.
		l.addAll(instanceObjects.values());
		return l;
	}

	/** 
	 * Returns a count of the instance object.
	 */
	public int getInstanceCount() {
		return instanceObjects.size();
	}

	/** 
	 * Returns the oid under which the given instance is tracked, or null.
	 */
	public String findOid(Object o) {
		if (log.isTraceEnabled()) log.trace("  findOid(" + o + ")");

		// check the instance objects
		String oid = null;
		// Linear scan comparing by identity (==), not equals().
		for (Iterator iter = instanceObjects.keySet().iterator(); iter.hasNext();) {
			oid = (String) iter.next();
			if (o == instanceObjects.get(oid)) {
				if (log.isTraceEnabled()) log.trace("  <- " + oid);
				return oid;
			}
		}

		if (log.isTraceEnabled()) log.trace("  <- null");
		return null;
	}

	/** 
	 * Lazy load method for typed objects.  Returns the instance found under the oid
	 * (or under the type if the oid is null).  Otherwise the instance is created from
	 * the registered typed object, tracked by this support and placed in the Lookup
	 * directory under its oid.
	 */
	public Object get(String type, String oid) {
		return get(type, oid, null);
	}

	/** 
	 * Lazy load method for typed objects.  Returns the instance found under the oid
	 * (or under the type if the oid is null).  Otherwise the instance is created from
	 * the registered typed object, tracked by this support and placed in the Lookup
	 * directory under its oid.
	 * @param args additional arguments to the creation process
	 */
	public Object get(String type, String oid, Object[] args) {
		if (args == null)
			args = new Object[0];
		
		if (log.isTraceEnabled()) {
			log.trace("get(" + type + "," + oid + ", Object[" + args.length + "]");
			if (args.length > 0) {
				for (int i = 0; i < args.length; i++) {
					log.trace("  - args[" + i + "] : " + args[i]);
				}
			}
		}

		String checkOid = oid;
		// With no oid, the type id doubles as the oid, giving one shared instance per type.
		if (checkOid == null)
			checkOid = type;
		Object c = find(checkOid);
		if (c != null) {
			if (log.isTraceEnabled()) log.trace("<- " + c);
			return c;
		}

		ITypedObject to = (ITypedObject) typedObjects.get(type);
		if (to == null) {
			if (log.isTraceEnabled()) log.trace("<- null");
			return null;
		}

		// create instance
		Object o = getInstanceFromTypedObject(type, oid, to, args);
		if (o == null) {
			if (log.isTraceEnabled()) log.trace("<- null");
			return null;
		}
		
		// Order matters: properties are copied before init(), and the oid is assigned after init()
		// but before startup(). The instance is registered only after startup(), so during init()
		// or startup() find() cannot see it yet.
		configPreInit(oid, o, to, args);
		if (shouldInit() == true) {
			if (o instanceof ILifecycle) {
				((ILifecycle)o).init();
			}
		}
		
		// assign the oid before startup
		if (oid != null) {
			if (o instanceof IIdentifiable)
				((IIdentifiable)o).setOid(oid);
		} else {
			// When no oid is given, an oid the bean already carries, for example one set by copied
			// properties, is kept. Otherwise the type id is used.
			if (o instanceof IIdentifiable)
				oid = ((IIdentifiable)o).getOid();
	
			if (oid == null)
				oid = type;
			
			// tell the bean what it's new oid is
			if (o instanceof IIdentifiable)
				((IIdentifiable)o).setOid(oid);			
		}
		configPreStartup(oid, o, to, args);
		if (this.shouldStartup() == true) {
			if (o instanceof ILifecycle) {
				((ILifecycle)o).startup();
			}
		}
		
		oidsToTypeId.put(oid, to.getTypeId());

		instanceObjects.put(oid, o);
		// Publishing to Lookup makes the instance visible outside this support and to later find()
		// calls.
		Lookup.put(oid, o);

		if (log.isTraceEnabled()) {
			if (o != null) {
				if (o instanceof IIdentifiable) {
					log.trace("<- " + (IIdentifiable) o);
				} else {
					log.trace("<- " + o);
				}
			} else {
				log.trace("<- " + o);
			}
		}

		return o;
	}
	
	/**
	 * If true, <code>get()</code> will call ILifecycle.init.
	 */
	protected boolean shouldInit() {
		// Subclasses return false to skip ILifecycle.init() in get().
		return true;
	}
	
	/**
	 * If true, <code>get()</code> will call ILifecycle.startup.
	 */
	protected boolean shouldStartup() {
		return true;
	}

	/** 
	 * Removes the instance object from this support with the corresponding oid.  If an object exists then
	 * the object will have <code>shutdown()</code> called on it and will be removed from the Lookup.
	 * Subclasses can make other calls against the object in <code>configurePostShutdown()</code>.
	 */
	public void dispose(String oid) {
		// The instance is unregistered before shutdown(), so it can no longer be found by oid
		// while shutting down. An unknown oid only clears the maps.
		Object c = instanceObjects.get(oid);
		instanceObjects.remove(oid);
		Lookup.remove(oid);
		oidsToTypeId.remove(oid);
		
		if (c != null) {
			if (c instanceof ILifecycle) {
				((ILifecycle)c).shutdown();
			}		
			configurePostShutdown(c);		
			if (c instanceof IIdentifiable) {
				Lookup.remove((IIdentifiable)c);
			}
		}
		instanceObjects.remove(oid);
		Lookup.remove(oid);
	}

	/** 
	 * Removes the typed object from this support.  All instance objects will have <code>dispose()</code> called on them.
	 */
	public void remove(ITypedObject typeObj) {
		// Iterates over a snapshot of the keys because dispose() removes entries from
		// instanceObjects during the loop.
		Iterator it = Arrays.asList(instanceObjects.keySet().toArray()).iterator();
		String typeId = null;
		String oid = null;
		typeId = typeObj.getTypeId();
		while (it.hasNext()) {
			oid = (String) it.next();
			if (typeId.equals((String) oidsToTypeId.get(oid))) {
				dispose(oid);
			}
		}
		typedObjects.remove(typeObj.getTypeId());
	}

	/** 
	 * Returns all typeIds of type objects registered with this support.
	 */
	public Set getTypeIds() {
		// Live key view of the registry: removing from it unregisters types.
		return typedObjects.keySet();
	}

	/** 
	 * Returns all the type objects.
	 */
	public Collection getTypes() {
		return typedObjects.values();
	}

	/** 
	 * Copies the bean properties of the typed object onto the instance and passes on
	 * the context provider when both are <code>IContextual</code>.
	 */
	protected void configPreInit(String oid, Object o, Object to, Object[] args) {
		try {
			// BeanUtils copies readable properties of the typed object onto matching writable ones
			// of the instance. On failure the error is logged and get() continues with a partly
			// configured instance.
			BeanUtils.copyProperties(o, to);
			if (o instanceof IContextual && to instanceof IContextual) {
				((IContextual)o).setContextProvider(((IContextual)to).getContextProvider());
			}
		} catch (Exception e) {
			new ApplicationException("Can't copy bean propeties", e).logException();
		}
	}

	protected void configPreStartup(String oid, Object o, Object to, Object[] args) {
	}

	protected void configurePostShutdown(Object instance) {
	}
	
	/**
	 * Creation errors are logged and turned into null, which makes get() return null.
	 */
	protected Object getInstanceFromTypedObject(String type, String oid, ITypedObject to, Object[] args) {
		Object o = null;
		try {
			o = to.getInstance(args);
		} catch (Exception e) {
			new ApplicationException(e).logException();
			return null;
		}
		return o;
	}
}
