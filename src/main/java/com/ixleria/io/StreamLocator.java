package com.ixleria.io;

import com.ixleria.naming.ContextManager;
import com.ixleria.naming.IContextProvider;
import com.ixleria.naming.IContextual;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

import javax.naming.Context;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.naming.resources.Resource;

/**
 * A utility class that locates streams to resources in various ways.
 * 
 * @see	IContextProvider
 */
public class StreamLocator 
{
	//--- class members -------
	
	protected static Log log = null;
	/**
	 * Whether the logger traces. Read on each call: Main reads config/log4j.xml through
	 * findStream before it configures log4j, so a level read once would miss the configuration.
	 */
	static boolean trace() {
		if(log == null)
			log = LogFactory.getLog(StreamLocator.class.getName());
		return log.isTraceEnabled();
	}
	
	public static final String CONTEXT_PROTOCOL = "context://";

	//--- public static methods ------
	public static InputStream findStream(Object resource){
		return findStream(resource, null);
	}

	/**
	 * Global method, that locates a stream on the resource specified, using the context (of various types)
	 * specified. If the resource specified is a stream, simply returns it.
	 * 
	 * @param	resource the object pointing to the resource we want as a stream
	 * @param	context the context of various types in which to locate the resource.
	 */
	public static InputStream findStream(Object resource, Object context)
	{
		if(trace())
			log("findStream(" + resource + "," + context + ")");
		
		if((resource instanceof String) && context == null){
			String resName = (String)resource;
			// check protocol context
			if(resName.startsWith(CONTEXT_PROTOCOL)){
				int pathSlash = CONTEXT_PROTOCOL.length();
				pathSlash = resName.indexOf('/', pathSlash);
				String contextName = resName.substring(CONTEXT_PROTOCOL.length(), pathSlash);
				return findStream(
								  resName.substring(pathSlash + 1, resName.length()),
								  ContextManager.getContext(contextName));
			}
		}
		
		InputStream fis = null;

		// Any other resource is looked up by its toString, so null becomes "null".
		String resourceName  = resource + "";
		// The naming context is tried first. The class loader, the file system and URLs are tried
		// only when the context is not a Context, IContextual or IContextProvider. Each later
		// lookup runs only while all earlier ones returned null.
		if(resource instanceof InputStream)
			fis = (InputStream)resource;

		//
		// CHECK 1.
		// first, see if we are looking up a naming context "wrapped" resource
		//
		if(fis == null)
			fis = lookupInNamingContext(resourceName, context);
		//
		// CHECK 2.
		// should we even look at the other alternatives?
		//
		
		if( !(context instanceof Context) 
			&& !(context instanceof IContextual)
			&& !(context instanceof IContextProvider)) {
			//
			// CHECK 3.
			// look on the class loader (java resource path)
			//
			if(fis == null)
				fis = lookupInClassLoader(resourceName, context);
			//
			// CHECK 4.
			// look in the local file system
			//
			if(fis == null)
				fis = lookupAsFile(resourceName, context);
			//
			// CHECK 5.
			// look in a local or distant URL
			//
			if(fis == null)
				fis = lookupAsURL(resourceName, context);
		}
		if(trace())
			log(" <- returning stream: " + fis);
		return fis;
	}

	/**
	 * Looks for a resource on the file system
	 */
	public static InputStream lookupAsFile(String resourceName, Object context) {	
		if(trace())
			log("  lookupAsFile(" + resourceName + "," + context + ")");

		File file = null;
		FileInputStream fis = null;
		// The path is tried relative to the context path, then as given. Any exception yields
		// null.
		String basePath = ContextManager.getContextPath(context); 
		try {
			file = new File(basePath, resourceName);
			if(!file.exists())
				file = new File(resourceName);
			if(file.exists()) {
				fis = new FileInputStream(file);
			}
		} catch (Exception ex) {
		}				
		if(trace())
			log("   <- " + fis);
		return fis;
	}

	/**
	 * Looks for a resource on the net or the file system, using the java.net.URL
	 */
	public static InputStream lookupAsURL(String resourceName, Object context) {	
		if(trace())
			log("  lookupAsURL(" + resourceName + "," + context + ")");

		URL url = null;
		InputStream is = null;
		try {
			// The context's toString is the base URL, and a missing trailing slash is added. A
			// null context gives "null/...", which fails and falls through to the next try.
			String basePath = context + "";
			String suffix = "";
			if(!basePath.endsWith("/"))
				suffix = "/";
			url = new URL(basePath + suffix + resourceName);
			is = url.openStream();
		} catch (Exception ex) {
		}
		//
		// now see if resourceName is already a full proof URL
		if(is == null) {
			// Treats resourceName as a complete URL on its own.
			try {
				url = new URL(resourceName);
				is = url.openStream();
			} catch (Exception ex2) {
			}
		}				
		if(trace())
			log("   <- " + is);
		return is;
	}

	/**
	 * Looks for a resource on the classpath, given the class or class loader of the resource.
	 */
	public static InputStream lookupInClassLoader(String resourceName, Object context) {	
		if(trace())
			log("  lookupInClassLoader(" + resourceName + "," + context + ")");
		InputStream is = null;
		ClassLoader classLoader = null;
		// Exceptions, such as from a null context, are swallowed so the next source is tried.
		try {
			classLoader = null;
			if(context instanceof ClassLoader)
				classLoader = (ClassLoader)context;
			else
				classLoader = context.getClass().getClassLoader();
			is = classLoader.getResourceAsStream(resourceName);
		} catch (Exception ex) {
		}

		if(is == null) {
			try {
				classLoader = Thread.currentThread().getContextClassLoader();
				is = classLoader.getResourceAsStream(resourceName);
			} catch (Exception ex) {
			}
		}
		// Class.getResourceAsStream resolves relative to that class's package unless the name
		// starts with a slash.
		if(is == null && (context instanceof Class)) {
			try {
				is = ((Class)context).getResourceAsStream(resourceName);
			} catch (Exception ex) {
			}
		}
		if(is == null && context != null) {
			try {
				// classLoader here is the thread context loader. A context of class com.a.B with
				// "x.txt" gives "com/a/x.txt".
				String pack = context.getClass().getPackage().getName();
				pack = pack.replace(".", "/");
				is = classLoader.getResourceAsStream(pack + "/" + resourceName);
			} catch (Exception ex) {
			}
		}
		if(trace())
			log("   <- " + is);
		return is;
	}

	/**
	 * Looks for a resource in a naming context. 
	 */
	public static InputStream lookupInNamingContext(String resourceName, Object context) {	
		if(trace())
			log("  lookupInNamingContext(" + resourceName + "," + context + ")");
		InputStream is = null;
		try {
			// Any failure, including a lookup result that is not a Resource, yields null.
			Context ctx = ContextManager.getContext(context);
			Resource res = (Resource)ctx.lookup(resourceName);
			if(trace())
				log("    - resource = " + res);
			if(res != null)
				is = res.streamContent();
		} catch (Exception ex) {
		}
		if(trace())
			log("   <- " + is);
		return is;
	}

	protected static void log(String msg)
	{
		log(msg, null);
	}

	
	protected static void log(String msg, Throwable err)
	{
		// The logger is created lazily on first use.
		if(log == null){
			log = LogFactory.getLog(StreamLocator.class.getName());
		}
		if(err == null)
			log.trace(msg);
		else
			log.trace(msg, err);
	}
}
