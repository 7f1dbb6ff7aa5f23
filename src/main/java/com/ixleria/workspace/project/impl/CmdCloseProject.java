package com.ixleria.workspace.project.impl;

import com.ixleria.core.command.api.ICommand;
import com.ixleria.core.mpc.annotations.InputNames;
import com.ixleria.core.mpc.annotations.OutputNames;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.PM;
import com.ixleria.workspace.project.api.ProjectCommands;

/**
 * Closes a project without saving it. A project listener may veto; otherwise the project leaves
 * the open projects (another open project, or none, becomes current) and the listeners hear that
 * it has been closed.
 */
public class CmdCloseProject implements ICommand {
	public static final String COMMAND_ID = ProjectCommands.CLOSE_PROJECT;

	/**
	 * @param project the project; the current project when null
	 * @return the project closed, or null when there was none or a project listener vetoed
	 */
	@InputNames(names = {"project"})
	@OutputNames(names = {"project"})
	public IProject execute(IProject project) throws Exception {
		ProjectManagerImpl pm = (ProjectManagerImpl) PM.PM;
		if (project == null) {
			project = pm.getCurrentProject();
		}
		if (project == null || pm.fireProjectWillBeClosed(project) < 0) {
			return null;
		}
		pm.removeProject(project);
		pm.fireProjectHasBeenClosed(project);
		if (project instanceof ProjectImpl) {
			((ProjectImpl) project).close();
		}
		return project;
	}
}
