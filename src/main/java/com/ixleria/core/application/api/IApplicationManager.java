package com.ixleria.core.application.api;

import com.ixleria.beans.ReflectiveBean;
import com.ixleria.core.directory.ILookup;
import com.ixleria.core.module.api.IConfigurableModule;

import java.io.File;

/**
 * Interface for the top-level application.  It provides a common launch
 * interface that enables access to all modules in the application.
 *
 */
public interface IApplicationManager extends IConfigurableModule {

    /**
     * Lookup key for the manager, equal to the interface's fully qualified name.
     */
    public static final String OID = 
        "com.ixleria.core.application.api.IApplicationManager";
    
    /**
     * Service that can be used to add an instance of an
     * IApplicationListener to at runtime.
     */
    public static final String ADD_APPLICATION_LISTENER_SOCKET_ID =
        "com.ixleria.core.application.api.IApplicationManager.addApplicationListener";
    
    /**
     * Resolved once from the user.dir property when the interface is initialized; later changes to
     * the property have no effect here.
     */
    public static final File APPLICATION_DIRECTORY =
        new File(System.getProperty("user.dir"));
    
	/**
	 * Edition codes 1 to 4.
	 */
	public static final int COMMUNITY_EDITION = 1;
	public static final int DEVELOPER_EDITION = 2;
	public static final int ENTERPRISE_EDITION = 3;
	public static final int TRIAL_EDITION = 4;
    /**
     * These reuse the values 1 to 3 of the edition codes above, so a number only has meaning
     * together with which set it belongs to.
     */
    public static final int FUSEBOX_COMMUNITY_EDITION = 1;
    public static final int STRUTS_COMMUNITY_EDITION = 2;
    public static final int WIREFRAME_COMMUNITY_EDITION = 3;    
    /**
     * Each modifier is a single distinct bit, so they can be combined with | and tested with &;
     * for example 2 | 8 gives 10.
     */
    public static final int ALPHA_EDITION_MODIFIER = 2;
    public static final int BETA_EDITION_MODIFIER = 4;
    public static final int PREVIEW_EDITION_MODIFIER = 8;
    
    public File getApplicationDirectory();
    
    /**
     * Whether the IApplicationManager has been started.
     *
     * @return Whether the IApplicationManager has been started.
     */
    public boolean isRunning();
    
    /**
     * Whether the application has been exited.
     *
     * @return Whether the application has been exited.
     */
    public boolean exited();

    /**
     * Requests that the IApplicationManager start the application.
     */
    public void start();

    /**
     * Requests that the IApplicationManager exit the application.
     */
    public void exit();
    
    /**
     * Gets the application preferences.
     *
     * @return The application preferences.
     */
    public ReflectiveBean getPreferences();

    /**
     * Sets a preference using the reflective bean contract.
     *
     * @param name The name of the preference.
     * @param property The preference value.
     */
    public void setPreference(String name, Object property);

    /**
     * Returns a preference using the reflective bean contract.
     *
     * @param name The name of the preference property to get.
     * @return The preference property or null if it does not exist.
     */
    public Object getPreference(String name);
    
    /**
     * Adds an application listener to the application.
     *
     * @param listener The application listener.
     */
    public void addApplicationListener(IApplicationListener listener);

    /**
     * Removes an application listener from the application.
     *
     * @param listener The application listener.
     */
    public void removeApplicationListener(IApplicationListener listener);

    /**
     * Adds a lookup that the IApplicationManager can use to discover
     * modules that it does not know about.
     *
     * @param lookup The lookup to add.
     */
    public void addLookup(ILookup lookup);
}
