/*
 * Keeps at most one project open. Before another project opens, this runs the close command on the
 * current one. The opening is vetoed if that command throws or if the same project is still
 * current afterwards.
 */
package com.ixleria.designer.application.project;

import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.command.api.ICommandManager;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.Params;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectManager;
import com.ixleria.workspace.project.api.ProjectAdapter;
import com.ixleria.workspace.project.impl.CmdCloseProject;

public class EnforceSingletonProjectListener extends ProjectAdapter {
    public EnforceSingletonProjectListener() {}
    public void projectWillBeOpened(IProject project) throws VetoException {
        IProjectManager pm = (IProjectManager)Lookup.get(IProjectManager.class.getName());
        IProject currentProject = pm.getCurrentProject();
        if (currentProject != null) {
            // The current project is marked changed before the close command runs on it.
            currentProject.setChanged();
            try {
                ((ICommandManager)Lookup.get(ICommandManager.class.getName())).execute(
                    CmdCloseProject.COMMAND_ID,
                    new Params(new Object[] {"project", currentProject}));
            } catch (Exception e) {
                throw new VetoException();
            }
            // The close command returned without closing the project, so the new project is
            // refused rather than opened alongside it.
            if (pm.getCurrentProject() == currentProject) {
                throw new VetoException();
            }
        }
    }
}
