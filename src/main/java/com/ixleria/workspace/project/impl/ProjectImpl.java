package com.ixleria.workspace.project.impl;

import com.ixleria.core.Launcher;
import com.ixleria.core.application.api.ApplicationRuntimeException;
import com.ixleria.core.application.api.NotificationSupport;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.module.api.IModule;
import com.ixleria.core.module.api.MM;
import com.ixleria.core.xmlcodec.api.XCM;
import com.ixleria.db.SimpleHashDB;
import com.ixleria.io.FileUtils;
import com.ixleria.naming.ContextManager;
import com.ixleria.naming.IContextProvider;
import com.ixleria.util.UuidUtils;
import com.ixleria.util.VersionInfo;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectManager;
import com.ixleria.workspace.project.api.ProjectException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.naming.resources.Resource;

/**
 * A project stored in one .prj file, a SimpleHashDB. Its persisted properties (name, designer
 * version, time stamp, oid...) are kept in the store under PROPERTIES_KEY; the data of the
 * managers is reached through the project context. Workspace preference sets are kept outside
 * the project, in the settings of the project manager, per project oid.
 */
public class ProjectImpl implements IProject {

	/** The store key of the persisted project properties. */
	public static final String PROPERTIES_KEY = "IProject/Properties.xml";

	/** The extension of project files. */
	public static final String EXTENSION = ".prj";

	/** The version of projects saved without one. */
	public static final String NO_VERSION = "0.0.0.0";

	protected static Log log = LogFactory.getLog(IProjectManager.OID);

	protected String location = null;

	protected SimpleHashDB db = null;

	protected ProjectContext context = null;

	protected Map properties = new HashMap();

	protected boolean changed = false;

	/**
	 * Opens the project stored at the location, or creates a new one there.
	 * 
	 * @param location the canonical path of the .prj file
	 * @param create true to create a new project, replacing any file at the location
	 * @throws ProjectException if the store can't be created or read
	 */
	public ProjectImpl(String location, boolean create) throws ProjectException {
		this.location = location;
		try {
			if (create) {
				new File(location).delete();
			}
			db = new SimpleHashDB(location, "rw");
			context = new ProjectContext(db);
			if (create) {
				properties.put(OID_KEY, UuidUtils.createOid());
				properties.put(PROJECT_NAME, nameOf(location));
				properties.put(CREATED_DATE, Long.valueOf(System.currentTimeMillis()));
				save();
			} else {
				readProperties();
			}
		} catch (Exception e) {
			if (db != null) {
				db.close();
			}
			throw new ProjectException(create ? ProjectException.UNABLE_TO_CREATE : ProjectException.UNABLE_TO_LOAD_DATA,
					ProjectException.ERROR_LOADING_PROJECT_FILE, location, e);
		}
	}

	/**
	 * Reads the persisted properties from the store; a project without any gets an oid.
	 */
	protected void readProperties() {
		byte[] content = db.get(PROPERTIES_KEY);
		if (content != null) {
			properties = (Map) XCM.XCM.getObjectFromXmlByteArray(new ByteArrayInputStream(content), getClassLoader());
		}
		if (properties.get(OID_KEY) == null) {
			properties.put(OID_KEY, UuidUtils.createOid());
			try {
				db.put(PROPERTIES_KEY, XCM.XCM.getXmlAsByteArray(properties, getClass().getClassLoader()));
				db.save();
			} catch (IOException e) {
				changed = true;
				log.error("Error storing the oid of project " + location, e);
			}
		}
	}

	/**
	 * @return the project name for a location: the file name with its extension
	 */
	public static String nameOf(String location) {
		return FileUtils.getFileName(location);
	}

	/**
	 * Writes the project to its file: the designer version and time stamp are updated, then the
	 * properties and all bound data are written.
	 */
	public void save() {
		properties.put(DESIGNER_VERSION, getDesignerVersion());
		properties.put(PROJECT_TIMESTAMP, Long.valueOf(System.currentTimeMillis()));
		properties.put(PROJECT_MODULES, getLoadedModules());
		try {
			db.put(PROPERTIES_KEY, XCM.XCM.getXmlAsByteArray(properties, getClass().getClassLoader()));
			db.save();
		} catch (IOException e) {
			throw new ApplicationRuntimeException(ProjectException.UNABLE_TO_SAVE_DATA, ProjectException.ERROR_LOADING_PROJECT_FILE,
					location, e);
		}
		changed = false;
	}

	/**
	 * Writes the project to the location set with setLocation: a new store there receives all
	 * data of this one and replaces it; the file the project came from is left as it was.
	 */
	public void saveAs() {
		if (location.equals(db.getPath())) {
			save();
			return;
		}
		SimpleHashDB target = null;
		try {
			new File(location).delete();
			target = new SimpleHashDB(location, "rw");
			List keys = db.keys();
			for (int i = 0; i < keys.size(); i++) {
				target.put((String) keys.get(i), db.get((String) keys.get(i)));
			}
		} catch (IOException e) {
			if (target != null) {
				target.close();
			}
			throw new ApplicationRuntimeException(ProjectException.UNABLE_TO_SAVE_DATA, ProjectException.ERROR_LOADING_PROJECT_FILE,
					location, e);
		}
		db.close();
		db = target;
		context.setDB(target);
		save();
	}

	/**
	 * Sets the file the next saveAs writes to; the name of the project follows the file name.
	 */
	public void setLocation(String location) {
		this.location = location;
		properties.put(PROJECT_NAME, nameOf(location));
		changed = true;
	}

	/**
	 * Closes the store; changes not saved are dropped.
	 */
	public void close() {
		db.close();
	}

	/**
	 * @return the version of this designer: the System property &lt;application.id&gt;.version,
	 *         else platform.version
	 */
	protected static String getDesignerVersion() {
		String version = System.getProperty(System.getProperty("application.id") + ".version");
		if (version == null) {
			version = System.getProperty("platform.version", NO_VERSION);
		}
		return version;
	}

	/**
	 * @return the oids of the modules loaded
	 */
	protected static List getLoadedModules() {
		List modules = new ArrayList();
		if (MM.MM != null) {
			for (Iterator it = MM.MM.getLoadedModules(); it.hasNext();) {
				Object module = it.next();
				modules.add(module instanceof IModule ? ((IModule) module).getOid() : String.valueOf(module));
			}
		}
		return modules;
	}

	/**
	 * The loader of the program's classes, which can load the classes of every module.
	 */
	protected ClassLoader getClassLoader() {
		Object launcher = Lookup.get(Launcher.OID);
		return launcher != null ? launcher.getClass().getClassLoader() : getClass().getClassLoader();
	}

	public String getOid() {
		return (String) properties.get(OID_KEY);
	}

	public void setOid(String oid) {
		properties.put(OID_KEY, oid);
		changed = true;
	}

	/**
	 * @return the designer version that saved the project, 0.0.0.0 for none
	 */
	public VersionInfo getVersion() {
		String version = (String) properties.get(DESIGNER_VERSION);
		return new VersionInfo(version == null ? NO_VERSION : version);
	}

	public String getName() {
		String name = (String) properties.get(PROJECT_NAME);
		return name != null ? name : nameOf(location);
	}

	/**
	 * @return the name the project had before
	 */
	public String setName(String name) {
		String old = getName();
		setProperty(PROJECT_NAME, name);
		return old;
	}

	/**
	 * @return the time of the last save in milliseconds, 0 if never saved
	 */
	public long getProjectTimeStamp() {
		Object time = properties.get(PROJECT_TIMESTAMP);
		return time instanceof Number ? ((Number) time).longValue() : 0;
	}

	public String getLocation() {
		return location;
	}

	/**
	 * @return the oids of the modules loaded when the project was last saved
	 */
	public List getModules() {
		Object modules = properties.get(PROJECT_MODULES);
		return modules instanceof List ? (List) modules : new ArrayList();
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	/**
	 * Sets a persisted property (null removes it) and marks the project changed, unless a project
	 * listener vetoes the change.
	 */
	public void setProperty(String key, Object value) {
		Object old = properties.get(key);
		IProjectManager pm = (IProjectManager) Lookup.get(IProjectManager.OID);
		if (pm != null && pm.fireProjectPropertyWillBeChanged(this, key, old, value) == NotificationSupport.VETO) {
			return;
		}
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
		changed = true;
		if (pm != null) {
			pm.fireProjectPropertyHasBeenChanged(this, key, old, value);
		}
	}

	public void setChanged() {
		changed = true;
	}

	public boolean hasChanged() {
		return changed;
	}

	/**
	 * @return the preference set saved for this project under the key, or null
	 */
	public Map getWorkspacePreferenceSet(String key) {
		try {
			Resource resource = (Resource) getWorkspaceContext().lookup(getWorkspaceFileName(key));
			return (Map) XCM.XCM.getObjectFromXmlByteArray(resource.streamContent(), getClassLoader());
		} catch (NamingException e) {
			return null;
		} catch (Exception e) {
			log.error("Error reading workspace preferences " + getWorkspaceFileName(key), e);
			return null;
		}
	}

	/**
	 * Saves a preference set for this project at once, outside the project file.
	 */
	public void saveWorkspacePreferenceSet(String using, Map preferences) {
		try {
			getWorkspaceContext().rebind(getWorkspaceFileName(using),
					new Resource(XCM.XCM.getXmlAsByteArray(preferences, getClass().getClassLoader())));
		} catch (Exception e) {
			log.error("Error saving workspace preferences " + getWorkspaceFileName(using), e);
		}
	}

	protected Context getWorkspaceContext() {
		return ContextManager.getSettingsContext((IContextProvider) Lookup.get(IProjectManager.OID));
	}

	protected String getWorkspaceFileName(String key) {
		return getOid() + "." + FileUtils.encodeFileName(key) + ".xml";
	}

	public Context getProjectContext() {
		return context;
	}

	public IProject getProject() {
		return this;
	}

	/**
	 * @return the project name
	 */
	public String toString() {
		return getName();
	}
}
