package com.ixleria.naming;

import java.io.File;

import javax.naming.Context;

import org.apache.naming.resources.BaseDirContext;
import org.apache.naming.resources.FileDirContext;

/**
 * Maps names and objects to JNDI directory contexts over directories of the
 * file system. A lookup in such a context returns a
 * <code>org.apache.naming.resources.Resource</code> for a file and a context
 * for a sub directory; rebinding a Resource writes the file.
 * <ul>
 * <li>null: the working directory</li>
 * <li>a Context: itself</li>
 * <li>an IContextProvider: the directory of its context path</li>
 * <li>an IContextual: the context of its context provider</li>
 * <li>a String or a File: that directory</li>
 * </ul>
 * Relative paths are taken relative to the working directory. Other objects
 * have no context.
 * 
 * @see IContextProvider
 */
public class ContextManager {

	/** The directory, under the working directory, of the configuration files. */
	public static final String CONFIG_DIRECTORY = "config";

	/** The directory, under the working directory, holding a settings directory per context provider. */
	public static final String SETTINGS_DIRECTORY = "settings";

	/**
	 * Returns the naming context of the object given (see the class comment).
	 * 
	 * @param object a context name, a directory, a Context, an IContextProvider or IContextual, or null
	 * @return the context, or null if the object has none
	 */
	public static Context getContext(Object object) {
		if (object instanceof Context)
			return (Context) object;
		String path = getDirectoryPath(object);
		if (path == null)
			return null;
		return createContext(new File(path));
	}

	/**
	 * Returns the path of the directory of the object given, the base of
	 * relative file names. Never throws: objects without a directory of their
	 * own give the working directory.
	 * 
	 * @param object anything, including null
	 * @return the absolute directory path
	 */
	public static String getContextPath(Object object) {
		String path = null;
		try {
			path = getDirectoryPath(object);
		} catch (Exception ex) {
			// falls back to the working directory
		}
		if (path == null)
			path = getWorkingDirectory().getAbsolutePath();
		return path;
	}

	/**
	 * Returns the working context: the working directory. It is handed out as
	 * a File so that it can be used before logging is set up;
	 * <code>getContext(getWorkingContext())</code> gives its naming context.
	 * 
	 * @return the working directory
	 */
	public static Object getWorkingContext() {
		return getWorkingDirectory();
	}

	/**
	 * Returns the context over the configuration directory (config/ under the
	 * working directory).
	 * 
	 * @return the configuration context
	 */
	public static Context getConfigContext() {
		return createContext(new File(getWorkingDirectory(), CONFIG_DIRECTORY));
	}

	/**
	 * Returns the context where the settings of a context provider are saved:
	 * settings/&lt;name of the provider's directory&gt; under the working
	 * directory. The directory is created when missing.
	 * 
	 * @param contextProvider the context provider
	 * @return the settings context
	 */
	public static Context getSettingsContext(IContextProvider contextProvider) {
		String name = new File(getContextPath(contextProvider)).getName();
		File dir = new File(new File(getWorkingDirectory(), SETTINGS_DIRECTORY), name);
		dir.mkdirs();
		return createContext(dir);
	}

	/**
	 * Returns the absolute directory path of the object, or null if it has
	 * none.
	 */
	protected static String getDirectoryPath(Object object) {
		File dir = null;
		if (object == null)
			dir = getWorkingDirectory();
		else if (object instanceof BaseDirContext)
			dir = new File(((BaseDirContext) object).getDocBase());
		else if (object instanceof IContextProvider) {
			String path = ((IContextProvider) object).getContextPath();
			if (path != null)
				dir = new File(path);
		}
		else if (object instanceof IContextual)
			return getDirectoryPath(((IContextual) object).getContextProvider());
		else if (object instanceof File)
			dir = (File) object;
		else if (object instanceof String)
			dir = new File((String) object);
		if (dir == null)
			return null;
		if (!dir.isAbsolute())
			dir = new File(getWorkingDirectory(), dir.getPath());
		return dir.getAbsolutePath();
	}

	/**
	 * Creates a directory context over the given directory.
	 * 
	 * @throws IllegalArgumentException if the directory does not exist
	 */
	protected static Context createContext(File dir) {
		FileDirContext context = new FileDirContext();
		context.setDocBase(dir.getAbsolutePath());
		return context;
	}

	/**
	 * The working directory of the program.
	 */
	protected static File getWorkingDirectory() {
		return new File(System.getProperty("user.dir"));
	}
}
