package com.ixleria.workspace.project.impl;

import com.ixleria.core.application.api.NotificationSupport;
import com.ixleria.core.command.api.ICommand;
import com.ixleria.core.mpc.annotations.InputNames;
import com.ixleria.core.mpc.annotations.OutputNames;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.PM;
import com.ixleria.workspace.project.api.ProjectCommands;
import com.ixleria.workspace.project.api.ProjectException;

/**
 * Saves a project to its file: a project listener may veto, the listeners write their data into
 * the project (save), the file is written and the listeners hear that it has been saved.
 */
public class CmdSaveProject implements ICommand {
	public static final String COMMAND_ID = ProjectCommands.SAVE_PROJECT;

	/**
	 * @param project the project; the current project when null
	 * @return the project saved, or null when there was none or a project listener vetoed
	 * @throws ProjectException if a listener failed to write its data; the file is then not written
	 */
	@InputNames(names = {"project"})
	@OutputNames(names = {"project"})
	public IProject execute(IProject project) throws Exception {
		ProjectManagerImpl pm = (ProjectManagerImpl) PM.PM;
		if (project == null) {
			project = pm.getCurrentProject();
		}
		if (project == null || pm.fireProjectWillBeSaved(project) < 0) {
			return null;
		}
		if (pm.fireSave(project) < 0) {
			throw new ProjectException(ProjectException.UNABLE_TO_SAVE_DATA, null, project.getLocation(),
					NotificationSupport.getLastException());
		}
		project.save();
		pm.fireProjectHasBeenSaved(project);
		return project;
	}
}
