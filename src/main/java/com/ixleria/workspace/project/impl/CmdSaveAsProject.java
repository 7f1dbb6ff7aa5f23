package com.ixleria.workspace.project.impl;

import com.ixleria.core.application.api.NotificationSupport;
import com.ixleria.core.command.api.ICommand;
import com.ixleria.core.mpc.annotations.InputNames;
import com.ixleria.core.mpc.annotations.OutputNames;
import com.ixleria.io.FileUtils;
import com.ixleria.util.UuidUtils;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.PM;
import com.ixleria.workspace.project.api.ProjectCommands;
import com.ixleria.workspace.project.api.ProjectException;

/**
 * Saves a project to a new file, which it then stays with: the project gets a new oid and the
 * name of the new file, the listeners write all their data into it (saveAs) and the new file is
 * written; the old file is left as it was.
 */
public class CmdSaveAsProject implements ICommand {
	public static final String COMMAND_ID = ProjectCommands.SAVE_AS_PROJECT;

	/**
	 * @param project the project; the current project when null
	 * @param location the new file; ".prj" is added when missing, and the user is asked when it is
	 *            null
	 * @return the project saved, or null when there was none, the user cancelled or a project
	 *         listener vetoed
	 * @throws ProjectException if a listener failed to write its data
	 */
	@InputNames(names = {"project", "location"})
	@OutputNames(names = {"project"})
	public IProject execute(IProject project, String location) throws Exception {
		ProjectManagerImpl pm = (ProjectManagerImpl) PM.PM;
		if (project == null) {
			project = pm.getCurrentProject();
		}
		if (project == null) {
			return null;
		}
		if (location == null) {
			location = ProjectFileChooser.choose(true);
			if (location == null) {
				return null;
			}
		}
		if (!location.endsWith(ProjectImpl.EXTENSION)) {
			location += ProjectImpl.EXTENSION;
		}
		location = FileUtils.getCanonicalPath(location);
		if (pm.fireProjectWillBeSaved(project) < 0) {
			return null;
		}
		String oldLocation = ((ProjectImpl) project).getLocation();
		String oldOid = project.getOid();
		((ProjectImpl) project).setLocation(location);
		project.setOid(UuidUtils.createOid());
		if (pm.fireSaveAs(project) < 0) {
			((ProjectImpl) project).setLocation(oldLocation);
			project.setOid(oldOid);
			throw new ProjectException(ProjectException.UNABLE_TO_SAVE_DATA, null, location, NotificationSupport.getLastException());
		}
		project.saveAs();
		pm.fireProjectHasBeenSaved(project);
		return project;
	}
}
