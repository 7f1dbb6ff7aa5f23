/*
 * Binds six command ids to handlers. Each handler is tagged with the "project" queue. It passes a
 * new command object from the impl package, with an empty argument array, to the container's
 * doNow. newProject chains create and open. createProject fills in a default parameter before it
 * runs.
 */
package com.ixleria.workspace.project.api;

import com.ixleria.core.command.annotations.CommandId;
import com.ixleria.core.mpc.annotations.QueueId;

public class ProjectCommands {
	/**
	 * Each id is the manager OID plus a suffix, e.g. NEW_PROJECT is
	 * "com.ixleria.workspace.project.api.IProjectManager.newProject". The annotations below can
	 * use these ids because they are compile-time constants.
	 */
	public static final String NEW_PROJECT = IProjectManager.OID + ".newProject";
	public static final String OPEN_PROJECT = IProjectManager.OID + ".openProject";
	public static final String CLOSE_PROJECT = IProjectManager.OID + ".closeProject";	
	public static final String CREATE_PROJECT = IProjectManager.OID + ".createProject";
	public static final String SAVE_PROJECT = IProjectManager.OID + ".saveProject";
	public static final String SAVE_AS_PROJECT = IProjectManager.OID + ".saveAsProject";
	
	@CommandId(id = NEW_PROJECT)
	@QueueId(id = IProjectManager.PROJECT_THREAD)
	public void newProject(com.ixleria.core.mpc.IProcessContainer container) throws Exception {		
		// Create runs first and open second, each through doNow on the same container.
		container.doNow(new com.ixleria.workspace.project.impl.CmdCreateProject(), new Object[0]);
		container.doNow(new com.ixleria.workspace.project.impl.CmdOpenProject(), new Object[0]);
	}
	
	@CommandId(id = OPEN_PROJECT)
	@QueueId(id = IProjectManager.PROJECT_THREAD)
	public void openProject(com.ixleria.core.mpc.IProcessContainer container) throws Exception {
		container.doNow(new com.ixleria.workspace.project.impl.CmdOpenProject(), new Object[0]);
	}

	@CommandId(id = CLOSE_PROJECT)
	@QueueId(id = IProjectManager.PROJECT_THREAD)
	public void closeProject(com.ixleria.core.mpc.IProcessContainer container) throws Exception {
		container.doNow(new com.ixleria.workspace.project.impl.CmdCloseProject(), new Object[0]);
	}
	
	@CommandId(id = CREATE_PROJECT)
	@QueueId(id = IProjectManager.PROJECT_THREAD)
	public void createProject(com.ixleria.core.mpc.IProcessContainer container) throws Exception {
		// useSingleFile is set to TRUE only when the param is missing, that is, when get yields
		// null. An explicit FALSE from the caller stays as it is.
		if (((Boolean) container.getParams().get("useSingleFile", Boolean.class)) == null) {
			container.getParams().put("useSingleFile", Boolean.TRUE);
		}
		container.doNow(new com.ixleria.workspace.project.impl.CmdCreateProject(), new Object[0]);
	}

	@CommandId(id = SAVE_PROJECT)
	@QueueId(id = IProjectManager.PROJECT_THREAD)
	public void saveProject(com.ixleria.core.mpc.IProcessContainer container) throws Exception {
		container.doNow(new com.ixleria.workspace.project.impl.CmdSaveProject(), new Object[0]);
	}
	
	@CommandId(id = SAVE_AS_PROJECT)
	@QueueId(id = IProjectManager.PROJECT_THREAD)
	public void saveAsProject(com.ixleria.core.mpc.IProcessContainer container) throws Exception {
		container.doNow(new com.ixleria.workspace.project.impl.CmdSaveAsProject(), new Object[0]);
	}
	
}
