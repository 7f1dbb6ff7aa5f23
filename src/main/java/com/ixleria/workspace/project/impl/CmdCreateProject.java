package com.ixleria.workspace.project.impl;

import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.command.api.ICommand;
import com.ixleria.core.mpc.annotations.InputNames;
import com.ixleria.core.mpc.annotations.OutputNames;
import com.ixleria.io.FileUtils;
import com.ixleria.workspace.project.api.PM;
import com.ixleria.workspace.project.api.ProjectCommands;
import com.ixleria.workspace.project.api.ProjectException;

import java.io.File;

/**
 * Creates a new project file. The project is not opened: newProject runs CmdOpenProject on the
 * location given back.
 */
public class CmdCreateProject implements ICommand {
	public static final String COMMAND_ID = ProjectCommands.CREATE_PROJECT;

	/**
	 * @param location the project file; ".prj" is added when missing, and the user is asked when
	 *            it is null
	 * @param useSingleFile must not be FALSE: a project is always one file
	 * @return the project created (closed) and its canonical location
	 * @throws VetoException when the user cancelled or a project listener vetoed, so that
	 *             newProject opens nothing
	 * @throws ProjectException if the file can't be created
	 */
	@InputNames(names = {"location", "useSingleFile"})
	@OutputNames(names = {"project", "location"})
	public Object[] execute(String location, Boolean useSingleFile) throws Exception {
		if (Boolean.FALSE.equals(useSingleFile)) {
			throw new ProjectException(ProjectException.UNABLE_TO_CREATE, CmdCreateProject.class.getName() + ".singleFileOnly", location);
		}
		if (location == null) {
			location = ProjectFileChooser.choose(true);
			if (location == null) {
				throw new VetoException();
			}
		}
		if (!location.endsWith(ProjectImpl.EXTENSION)) {
			location += ProjectImpl.EXTENSION;
		}
		location = FileUtils.getCanonicalPath(location);
		ProjectManagerImpl pm = (ProjectManagerImpl) PM.PM;
		ProjectImpl project = new ProjectImpl(location, true);
		if (pm.fireProjectWillBeCreated(project) < 0) {
			project.close();
			new File(location).delete();
			throw new VetoException();
		}
		try {
			pm.fireProjectHasBeenCreated(project);
			project.save();
		} catch (Exception e) {
			project.close();
			new File(location).delete();
			throw e;
		}
		project.close();
		return new Object[] {project, location};
	}
}
