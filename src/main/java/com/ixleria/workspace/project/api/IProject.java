/*
 * Defines a project: a name, a version, a timestamp, a location, a module list, a key-value
 * property store, a changed flag, named workspace preference maps and a JNDI naming context, along
 * with save and saveAs. It extends IIdentifiable and IProjectMember. Every key constant has the
 * same form: the interface's fully qualified name, a dot, then a suffix.
 */
package com.ixleria.workspace.project.api;

import com.ixleria.beans.IIdentifiable;
import com.ixleria.util.VersionInfo;

import java.util.List;
import java.util.Map;

import javax.naming.Context;

public interface IProject extends IIdentifiable, IProjectMember{
	public static final String PROJECT_NAME = "com.ixleria.workspace.project.api.IProject.projectName";
	public static final String DESIGNER_VERSION = "com.ixleria.workspace.project.api.IProject.designerVersion";
	public static final String PROJECT_TIMESTAMP = "com.ixleria.workspace.project.api.IProject.projectTimestamp";
	public static final String PROJECT_MODULES = "com.ixleria.workspace.project.api.IProject.projectModules";
	public static final String CREATED_DATE = "com.ixleria.workspace.project.api.IProject.createdDate";
	public static final String OID_KEY = "com.ixleria.workspace.project.api.IProject.OID";	
	
	public void save();
	public void saveAs();
	public VersionInfo getVersion();
	public String getName();
	public String setName(String name);	
	public long getProjectTimeStamp();
	public String getLocation();	
	public List getModules();
	public Object getProperty(String key);
	/**
	 * RunOnceProjectListener stores the string "true" through this method and passes null to reset
	 * a key, so implementations receive null values.
	 */
	public void setProperty(String key, Object value);		
	public void setChanged();
	public boolean hasChanged();
	public Map getWorkspacePreferenceSet(String key);
	public void saveWorkspacePreferenceSet(String using, Map preferences);	
	public Context getProjectContext();
}
