package com.ixleria.core;

import com.ixleria.core.application.api.AM;
import com.ixleria.core.application.api.IApplicationManager;
import com.ixleria.core.application.api.Progress;
import com.ixleria.core.application.api.SplashScreen;
import com.ixleria.core.command.api.ICommandManager;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.core.module.api.IModuleManager;
import com.ixleria.core.module.api.MM;
import com.ixleria.core.module.api.ModuleException;
import com.ixleria.core.plugin.api.IPluginManager;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.core.xmlcodec.api.IXmlCodecManager;
import com.ixleria.naming.ContextManager;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Starts the application: constructing a Launcher (as Main does after the licence check) shows
 * the splash screen, creates and initialises the core managers and starts the application
 * manager, which loads all modules.
 */
public class Launcher {

	/** The Launcher's oid in Lookup; its class loader is the one that loads the modules. */
	public static final String OID = "com.ixleria.core.Launcher";

	/**
	 * The core managers (oid, implementation class) in the order they must be initialised:
	 * every module's init needs the XML codec manager, properties are resolved by the resource
	 * manager, and the module manager needs the application and plugin managers.
	 */
	protected static final String[][] CORE_MANAGERS = {
			{ IXmlCodecManager.OID, "com.ixleria.core.xmlcodec.impl.XmlCodecManagerImpl" },
			{ IResourceManager.OID, "com.ixleria.core.resource.impl.ResourceManagerImpl" },
			{ IApplicationManager.OID, "com.ixleria.core.application.impl.ApplicationManagerImpl" },
			{ IModuleManager.OID, "com.ixleria.core.module.impl.ModuleManagerImpl" },
			{ IPluginManager.OID, "com.ixleria.core.plugin.impl.PluginManagerImpl" },
			{ ICommandManager.OID, "com.ixleria.core.command.impl.CommandManagerImpl" } };

	protected SplashScreen splashScreen = null;

	/**
	 * Boots the application.
	 * 
	 * @throws Exception when a core manager can't be created or initialised
	 */
	public Launcher() throws Exception {
		Lookup.put(OID, this);
		if (!GraphicsEnvironment.isHeadless()) {
			splashScreen = new SplashScreen(null, null, null);
			splashScreen.setVisible(true);
		}
		try {
			List managers = createCoreManagers();
			for (Iterator it = managers.iterator(); it.hasNext();) {
				MM.MM.registerPackagedModule((DefaultModule) it.next());
			}
			AM.AM.start();
		} finally {
			if (splashScreen != null) {
				splashScreen.dispose();
			}
		}
	}

	/**
	 * Creates and initialises the core managers in order and puts them into Lookup.
	 */
	protected List createCoreManagers() throws Exception {
		List managers = new ArrayList();
		Progress.setMaximum(CORE_MANAGERS.length);
		for (int i = 0; i < CORE_MANAGERS.length; i++) {
			String oid = CORE_MANAGERS[i][0];
			Progress.increment(oid);
			DefaultModule manager = (DefaultModule) Class.forName(CORE_MANAGERS[i][1], true,
					getClass().getClassLoader()).newInstance();
			manager.setOid(oid);
			manager.setContextPath(findModuleDir(oid));
			if (!manager.init()) {
				throw new ModuleException(ModuleException.MODULE_FAILED_TO_INIT, null, oid);
			}
			Lookup.put(oid, manager);
			managers.add(manager);
		}
		return managers;
	}

	/**
	 * The directory modules/&lt;oid&gt; of the first module.dirs entry holding it, else the
	 * application directory.
	 */
	protected String findModuleDir(String oid) {
		String[] dirs = System.getProperty("module.dirs", ".").split(",");
		for (int i = 0; i < dirs.length; i++) {
			File dir = new File(ContextManager.getContextPath(dirs[i].trim()), "modules/" + oid);
			if (dir.isDirectory()) {
				return dir.getAbsolutePath();
			}
		}
		return IApplicationManager.APPLICATION_DIRECTORY.getAbsolutePath();
	}
}
