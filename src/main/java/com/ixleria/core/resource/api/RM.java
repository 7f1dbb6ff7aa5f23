package com.ixleria.core.resource.api;

/** 
 * RM ( Resource Manager ) holds a static reference to the resource manager.
 * 
 */
public class RM
{
	/** Reference to resource module */
	public static IResourceManager RM = null;
}
