package com.ixleria.core.resource.api;

import com.ixleria.core.module.api.IConfigurableModule;
import com.ixleria.naming.IContextProvider;
import com.ixleria.resources.IStringManager;
import com.ixleria.resources.IStringManagerFactory;

import javax.swing.Icon;

/**
 * Defines the typical functionality of a multilingual resource 
 * manager internationalize applications.
 *
 */
public interface IResourceManager extends IConfigurableModule, IStringManager, IStringManagerFactory {

	/**
	 * Delete key to use in resource properties.
	 */
	public final static String DELETED_KEY = IResourceManager.class.getName() + "DELETED_KEY_MARKER";

	/**
	 * Token used to identify a dependency on the resource manager.
	 */
	public final static String OID = "com.ixleria.core.resource.api.IResourceManager";
	
	/**
	 * Token used to identify the add resource file socket id.
	 */
	public final static String ADD_RESOURCE_FILE_SOCKET_ID = ("com.ixleria.core.resource.api.IResourceManager.addResourceFile");
	
	/**
	 * Loads the resource description file defined by the url into the resource 
	 * manager specifying the context provider for the default parameters.
	 */
	public void loadResourceDocument(String url, IContextProvider currentContext) throws ResourceException;
	
	/**
	 * Unloads the resource document from the resource manager.
	 */
	public void unloadResourceDocument(String url, IContextProvider currentContext);

	/**
	 * Returns the qualified resource key for the given key and child key.
	 */
	public String lookupKey(String key, String childKey);
	
	/**
	 * Indicates if the key is meaningful to the resource manager.
	 */
	public boolean containsKey(String key);
	
	/**
	 * Fetches the byte contents of the resource description identified by
	 * name and specifying the context provider for the default parameters.
	 * 
	 * @param name The name of the resource.
	 * @param currentContext The context provider.
	 * @return The byte contents of the resource description
	 */
	public byte[] findResource(String name, Object currentContext);
	
	/**
	 * Fetches the byte contents of the resource description identified by
	 * name.
	 * 
	 * @param name The name of the resource.
	 * @return The byte contents of the resource description
	 */
	public byte[] findResource(String name);

	/**
	 * Retrieve an icon by resource location.
	 * 
	 * @param name Name of the icon.
	 * @return An icon.
	 */
	public Icon getIcon(String name);

	/**
	 * Retrieve an icon by resource location.
	 * 
	 * @param name Name of the icon.
	 * @param currentContext The default parameter context provider.
	 * @return An icon.
	 */
	public Icon getIcon(String name, Object currentContext);
}
