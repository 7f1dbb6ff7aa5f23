/*
 * Resolves an oid to an instance using the inherited instanceObjects cache first and
 * Lookup.getLocal second.
 */
package com.ixleria.core.plugin.api;

import com.ixleria.core.directory.Lookup;

public class LocalTypedObjectSupport extends TypedObjectSupport{

	public LocalTypedObjectSupport(){
		super();
	}

	public Object find(String oid){
		if (log.isTraceEnabled()) log.trace("  find("+oid+")");
		Object instance=instanceObjects.get(oid);
		// A cache miss falls back to Lookup.getLocal; only a non-null hit is cached, so an oid
		// that is not found is looked up again on every call.
		if (instance==null){
			instance=Lookup.getLocal(oid);
			if (instance!=null){
				if (log.isTraceEnabled()) log.trace("  <- (from ApplicationDirectory)"+typedObjects.get(oid));
				instanceObjects.put(oid,instance);
			}else{
				instance=null;
				if (log.isTraceEnabled()) log.trace("  <- null");
			}
		}else{
			if (log.isTraceEnabled()) log.trace("  <- (from instanceeObjects)"+typedObjects.get(oid));
		}
		return instance;
	}
}
