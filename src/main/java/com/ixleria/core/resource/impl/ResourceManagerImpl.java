package com.ixleria.core.resource.impl;

import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.core.plugin.api.FilePlugin;
import com.ixleria.core.plugin.api.Plugin;
import com.ixleria.core.plugin.rules.SimplePluginRuleSet;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.core.resource.api.ResourceException;
import com.ixleria.naming.ContextManager;
import com.ixleria.naming.IContextProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.digester.RuleSet;

/**
 * The resource manager. Modules add their resource documents (java.util.Properties XML files
 * relative to the module directory) through the addResourceFile socket; a later document overrides
 * the keys of earlier ones, and a value equal to DELETED_KEY removes a key. Strings are
 * MessageFormat patterns. Icons and other resources are files found relative to the context
 * given, the directories of the resource documents, the working directory or the class path.
 */
public class ResourceManagerImpl extends DefaultModule implements IResourceManager {

	/** The loaded documents (Properties) by their file, in load order. */
	protected Map documents = new LinkedHashMap();

	/** The strings of all documents. */
	protected Map strings = new HashMap();

	/** The icons found, by name and directory. */
	protected Map icons = new HashMap();

	public ResourceManagerImpl() {
		super();
	}

	/**
	 * Returns the string for the key; see getString(String, Object[]).
	 */
	public String getString(String key) {
		return getString(key, null);
	}

	/**
	 * Returns the string for the key with the arguments filled in. A key with no string is
	 * reported in the log and returned itself, so that plain values (as module properties are)
	 * pass unchanged.
	 */
	public String getString(String key, Object[] args) {
		if (key == null) {
			return null;
		}
		String value = (String) strings.get(key);
		if (value == null) {
			if (log != null && log.isDebugEnabled()) {
				log.debug("No resource string for key: " + key);
			}
			return key;
		}
		if (args == null || args.length == 0) {
			return value;
		}
		return MessageFormat.format(value, args);
	}

	/**
	 * Returns the key that holds the child key of the key: key + childKey, or else the child key
	 * of the nearest enclosing dotted key (a.b.c.icon, a.b.icon, a.icon). Without any, key +
	 * childKey.
	 */
	public String lookupKey(String key, String childKey) {
		String qualified = key + childKey;
		for (String parent = key; parent != null;) {
			if (strings.containsKey(parent + childKey)) {
				return parent + childKey;
			}
			int dot = parent.lastIndexOf('.');
			parent = dot > 0 ? parent.substring(0, dot) : null;
		}
		return qualified;
	}

	public boolean containsKey(String key) {
		return key != null && strings.containsKey(key);
	}

	/**
	 * Loads a resource document; a relative url is taken relative to the context's directory.
	 */
	public void loadResourceDocument(String url, IContextProvider currentContext) throws ResourceException {
		File file = resolve(url, currentContext);
		Properties document = new Properties();
		try {
			InputStream in = new FileInputStream(file);
			try {
				document.loadFromXML(in);
			} finally {
				in.close();
			}
		} catch (java.util.InvalidPropertiesFormatException e) {
			throw new ResourceException(ResourceException.ERROR_LOADING_RESOURCE_FILE, ResourceException.XML_PARSE_ERROR,
					file.getPath(), e);
		} catch (IOException e) {
			throw new ResourceException(ResourceException.ERROR_LOADING_RESOURCE_FILE,
					ResourceException.UNABLE_TO_READ_FILE, file.getPath(), e);
		}
		documents.put(file, document);
		mergeDocuments();
	}

	public void unloadResourceDocument(String url, IContextProvider currentContext) {
		if (documents.remove(resolve(url, currentContext)) != null) {
			mergeDocuments();
		}
	}

	/**
	 * Rebuilds the strings from the documents in load order.
	 */
	protected void mergeDocuments() {
		Map merged = new HashMap();
		for (Iterator it = documents.values().iterator(); it.hasNext();) {
			Properties document = (Properties) it.next();
			for (Iterator keys = document.stringPropertyNames().iterator(); keys.hasNext();) {
				String key = (String) keys.next();
				String value = document.getProperty(key);
				if (DELETED_KEY.equals(value)) {
					merged.remove(key);
				} else {
					merged.put(key, value);
				}
			}
		}
		strings = merged;
		icons.clear();
	}

	/**
	 * The file of a name: absolute, or relative to the context's directory.
	 */
	protected File resolve(String name, Object context) {
		File file = new File(name);
		if (file.isAbsolute()) {
			return file;
		}
		return new File(ContextManager.getContextPath(context), name);
	}

	public byte[] findResource(String name) {
		return findResource(name, null);
	}

	/**
	 * Returns the contents of the named resource, looked for relative to the context's directory,
	 * the directories of the resource documents, the working directory, then on the class path;
	 * null when not found.
	 */
	public byte[] findResource(String name, Object currentContext) {
		if (name == null) {
			return null;
		}
		try {
			File file = findFile(name, currentContext);
			if (file != null) {
				return read(new FileInputStream(file));
			}
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			InputStream in = cl == null ? null : cl.getResourceAsStream(name);
			if (in == null) {
				in = getClass().getClassLoader().getResourceAsStream(name);
			}
			return in == null ? null : read(in);
		} catch (IOException e) {
			new ResourceException(ResourceException.UNABLE_TO_READ_FILE, null, name, e).logException();
			return null;
		}
	}

	/**
	 * The existing file of a name, or null.
	 */
	protected File findFile(String name, Object currentContext) {
		List dirs = new ArrayList();
		if (currentContext != null) {
			dirs.add(ContextManager.getContextPath(currentContext));
		}
		for (Iterator it = documents.keySet().iterator(); it.hasNext();) {
			dirs.add(((File) it.next()).getParent());
		}
		dirs.add(ContextManager.getContextPath(null));
		File file = new File(name);
		if (file.isAbsolute()) {
			return file.isFile() ? file : null;
		}
		for (Iterator it = dirs.iterator(); it.hasNext();) {
			file = new File((String) it.next(), name);
			if (file.isFile()) {
				return file;
			}
		}
		return null;
	}

	/**
	 * Reads and closes the stream.
	 */
	protected static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public Icon getIcon(String name) {
		return getIcon(name, null);
	}

	/**
	 * Returns the icon of the named image resource, or null when there is none. A name that is a
	 * resource key stands for the file name its string gives.
	 */
	public Icon getIcon(String name, Object currentContext) {
		if (name == null) {
			return null;
		}
		if (strings.containsKey(name)) {
			name = (String) strings.get(name);
		}
		String cacheKey = name + "|" + (currentContext == null ? "" : ContextManager.getContextPath(currentContext));
		Icon icon = (Icon) icons.get(cacheKey);
		if (icon == null) {
			byte[] image = findResource(name, currentContext);
			if (image != null) {
				icon = new ImageIcon(image);
				icons.put(cacheKey, icon);
			}
		}
		return icon;
	}

	/**
	 * Rules for the resource file socket.
	 */
	public RuleSet getParserRules(String socketId) {
		if (ADD_RESOURCE_FILE_SOCKET_ID.equals(socketId)) {
			return new SimplePluginRuleSet("resourceFile", FilePlugin.class);
		}
		log.error("getParserRules() - received an invalid socketId: " + socketId);
		return null;
	}

	/**
	 * Loads the resource file of the plugin relative to its provider's directory.
	 */
	public void addPlugin(Plugin plugin) {
		if (ADD_RESOURCE_FILE_SOCKET_ID.equals(plugin.getSocketId())) {
			try {
				loadResourceDocument(((FilePlugin) plugin.getPluginObject()).getFile(), plugin.getPluginProvider());
			} catch (ResourceException e) {
				e.logException();
			}
		} else {
			log.error("addPlugin() received an invalid socketId: " + plugin.getSocketId());
		}
	}

	public void removePlugin(Plugin plugin) {
		if (ADD_RESOURCE_FILE_SOCKET_ID.equals(plugin.getSocketId())) {
			unloadResourceDocument(((FilePlugin) plugin.getPluginObject()).getFile(), plugin.getPluginProvider());
		}
	}
}
