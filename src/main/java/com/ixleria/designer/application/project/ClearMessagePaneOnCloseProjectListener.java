/*
 * When a project-closed event leaves no current project, this runs the window command that clears
 * the message pane.
 */
package com.ixleria.designer.application.project;

import com.ixleria.core.command.api.ICommandManager;
import com.ixleria.core.directory.Lookup;
import com.ixleria.logging.LogUtils;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectManager;
import com.ixleria.workspace.project.api.ProjectAdapter;

public class ClearMessagePaneOnCloseProjectListener extends ProjectAdapter {
    public void projectHasBeenClosed(IProject project) {
        // if they just closed the last project and there are now none
        if (((IProjectManager)Lookup.get(IProjectManager.class.getName())).getCurrentProject() == null) {
            try {
                // clear the message pane
                ((ICommandManager)Lookup.get(ICommandManager.class.getName())).execute(
                    "com.ixleria.designer.application.window.clearMessagePane");
            } catch (Exception e) {
                // A failure is only logged as a warning, so the close event finishes normally.
                LogUtils.warn("Error clearing message pane", e);
            }
        }
    }
}
