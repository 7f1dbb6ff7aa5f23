/*
 * Contract of the module that holds the projects and the current one, registers project and
 * upgrade listeners, and fires their events. AProjectIsOpenExpression finds it with
 * Lookup.get(IProjectManager.OID). That class treats a getProjects() list with one or more entries
 * as an open project.
 */
package com.ixleria.workspace.project.api;

import com.ixleria.core.module.api.IConfigurableModule;

import java.util.List;

public interface IProjectManager extends IConfigurableModule {
	public static final String PROJECT_THREAD =	"project"; 	
	public static final String OID = "com.ixleria.workspace.project.api.IProjectManager";
	/**
	 * Socket ids are the OID plus a suffix, e.g.
	 * "com.ixleria.workspace.project.api.IProjectManager.addProjectListener".
	 */
	public static final String ADD_PROJECT_LISTENER_SOCKET_ID = OID + ".addProjectListener";
	public static final String ADD_PROJECT_UPGRADE_LISTENER_SOCKET_ID = OID + ".addProjectUpgradeListener"; 
	/**
	 * Built the same way as the socket ids: the OID followed by ".currentProject".
	 */
	public static final String CURRENT_PROJECT_KEY = OID + ".currentProject";
	
	public IProject getCurrentProject();
	public List getProjects();
	public void setCurrentProject(IProject project);
	/**
	 * The current project can be set either by object or by its oid string; getProject looks a
	 * project up by oid.
	 */
	public void setCurrentProject(String oid);
	public IProject getProject(String oid);
	public void addProjectUpgradeListener(IProjectUpgradeListener listener);
	public void removeProjectUpgradeListener(IProjectUpgradeListener listener);
	public void fireModifyFileFormat(String version);
	public void fireModifyProjectData(IProject project);
	public void addProjectListener(IProjectListener listener);		
	public void removeProjectListener(IProjectListener listener);
	/**
	 * Each fire method mirrors one IProjectListener callback by name, e.g. fireProjectWillBeOpened
	 * for projectWillBeOpened, and fireOpen for open.
	 */
	public int fireProjectWillBeCreated(IProject project);
	public int fireProjectHasBeenCreated(IProject project);
	public int fireProjectWillBeOpened(IProject project);
	public int fireProjectHasBeenOpened(IProject project);
	public int fireProjectWillBeSaved(IProject project);
	public int fireProjectHasBeenSaved(IProject project);
	public int fireProjectWillBeClosed(IProject project);
	public int fireProjectHasBeenClosed(IProject project);
	public int fireProjectPropertyWillBeChanged(IProject project, String key, Object oldValue, Object value);
	public int fireProjectPropertyHasBeenChanged(IProject project, String key, Object oldValue, Object value);
	public int fireSave(IProject project);
	public int fireSaveAs(IProject project);
	public int fireOpen(IProject project);
	
}
