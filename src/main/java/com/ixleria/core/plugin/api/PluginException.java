/*
 * Exception for plugin failures that carries an id, an optional message, either up to two single
 * arguments or an argument array, and an optional cause. Every constructor forwards to the
 * six-slot ApplicationException constructor in the order id, message, arg1, arg2, args, cause, and
 * passes null for each slot it does not take. The string constants are the ids for failures to
 * load, unload, register or unregister plugins, hosts and providers, and for module XML parsing.
 */
package com.ixleria.core.plugin.api;

import com.ixleria.core.application.api.ApplicationException;

public class PluginException extends ApplicationException{
	/**
	 * Each id is this class's fully qualified name plus a suffix, so the ids stay distinct from
	 * those built the same way in other exception classes.
	 */
	public static final String PLUGIN_COULD_NOT_BE_LOADED = "com.ixleria.core.plugin.api.PluginException.pluginCouldNotBeLoaded";
	
	public static final String PLUGIN_COULD_NOT_BE_UNLOADED = "com.ixleria.core.plugin.api.PluginException.pluginCouldNotBeUnloaded";
	
	public static final String PLUGIN_HOST_COULD_NOT_BE_REGISTERED= "com.ixleria.core.plugin.api.PluginException.pluginHostCouldNotBeRegistered";
	
	public static final String PLUGIN_HOST_COULD_NOT_BE_UNREGISTERED = "com.ixleria.core.plugin.api.PluginException.pluginHostCouldNotBeUnregistered";

	public static final String PLUGIN_PROVIDER_COULD_NOT_BE_REGISTERED= "com.ixleria.core.plugin.api.PluginException.pluginProviderCouldNotBeRegistered";
	
	public static final String PLUGIN_PROVIDER_COULD_NOT_BE_UNREGISTERED = "com.ixleria.core.plugin.api.PluginException.pluginProvidercouldNotBeUnregistered";

	public static final String UNABLE_TO_PARSE_MODULE_XML = "com.ixleria.core.plugin.api.PluginException.unableToParseModuleXml";


	public PluginException(){
		super();
	}

	public PluginException(String id){
		// Only the id is set; message, arguments and cause reach the superclass as null.
		super(id,null,null,null,null,null);
	}

	public PluginException(String id, String message){
		super(id, message,null,null,null,null);
	}

	public PluginException(String id, String message, Object arg1){
		super(id, message,arg1,null,null,null);
	}

	public PluginException(String id, String message, Object arg1, Object arg2){
		super(id, message,arg1,arg2,null,null);
	}

	public PluginException(String id, String message, Object[] args){
		// The array fills the fifth slot and arg1 and arg2 stay null, so single arguments and an
		// array are never passed together.
		super(id,message,null,null,args,null);
	}

	public PluginException(Throwable nestedException){
		// Only the cause is set; id and message stay null.
		super(null,null,null,null,null,nestedException);
	}

	public PluginException(String id, Throwable nestedException){
		super(id,null,null,null,null,nestedException);
	}

	public PluginException(String id, String message, Throwable nestedException){
		super(id,message,null,null,null,nestedException);
	}

	public PluginException(String id, String message, Object arg1, Throwable nestedException){
		super(id,message,arg1,null,null,nestedException);
	}

	public PluginException(String id, String message, Object arg1, Object arg2, Throwable nestedException){
		super(id,message,arg1,arg2,null,nestedException);
	}

	public PluginException(String id, String message, Object[] args, Throwable nestedException){
		// The array form with a cause likewise leaves arg1 and arg2 null.
		super(id,message,null,null,args,nestedException);
	}

}
