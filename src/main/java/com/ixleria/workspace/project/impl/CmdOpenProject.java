package com.ixleria.workspace.project.impl;

import com.ixleria.core.application.api.NotificationSupport;
import com.ixleria.core.command.api.ICommand;
import com.ixleria.core.mpc.annotations.InputNames;
import com.ixleria.core.mpc.annotations.OutputNames;
import com.ixleria.io.FileUtils;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.PM;
import com.ixleria.workspace.project.api.ProjectCommands;
import com.ixleria.workspace.project.api.ProjectException;
import com.ixleria.workspace.project.api.ProjectUtils;

import java.io.File;
import java.util.List;

/**
 * Opens a project file and makes it the current project. The steps: the upgrade listeners may
 * change the file format, the project listeners may veto, the upgrade listeners may change the
 * data, the project joins the open projects, the listeners read their data (open), the project
 * becomes current and the listeners hear that it has been opened. A project already open is made
 * current.
 */
public class CmdOpenProject implements ICommand {
	public static final String COMMAND_ID = ProjectCommands.OPEN_PROJECT;

	/**
	 * @param location the project file; the user is asked when it is null
	 * @return the project opened, or null when the user cancelled or a project listener vetoed
	 * @throws ProjectException if the file is not a project or its data can't be read; a project
	 *             whose data failed to load stays open and current, so that it can be cleaned
	 */
	@InputNames(names = {"location"})
	@OutputNames(names = {"project"})
	public IProject execute(String location) throws Exception {
		if (location == null) {
			location = ProjectFileChooser.choose(false);
			if (location == null) {
				return null;
			}
		}
		location = FileUtils.getCanonicalPath(location);
		ProjectManagerImpl pm = (ProjectManagerImpl) PM.PM;
		List projects = pm.getProjects();
		for (int i = 0; i < projects.size(); i++) {
			if (location.equals(((IProject) projects.get(i)).getLocation())) {
				pm.setCurrentProject((IProject) projects.get(i));
				return (IProject) projects.get(i);
			}
		}
		pm.fireModifyFileFormat(location);
		if (!ProjectUtils.isProjectFile(new File(location))) {
			throw new ProjectException(ProjectException.UNABLE_TO_LOAD_DATA, ProjectException.ERROR_LOADING_PROJECT_FILE, location);
		}
		ProjectImpl project = new ProjectImpl(location, false);
		if (pm.fireProjectWillBeOpened(project) < 0) {
			project.close();
			return null;
		}
		pm.fireModifyProjectData(project);
		pm.addProject(project);
		int opened = pm.fireOpen(project);
		Exception cause = NotificationSupport.getLastException();
		pm.setCurrentProject(project);
		pm.fireProjectHasBeenOpened(project);
		if (opened < 0) {
			throw new ProjectException(ProjectException.UNABLE_TO_LOAD_DATA, ProjectException.ERROR_LOADING_PROJECT_FILE, location, cause);
		}
		return project;
	}
}
