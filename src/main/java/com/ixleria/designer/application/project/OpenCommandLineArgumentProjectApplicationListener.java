/*
 * When the application has started with no current project, this looks at the "args[0]" system
 * property. If that names an existing file, it queues the open-project command with the file's
 * canonical path.
 */
package com.ixleria.designer.application.project;

import com.ixleria.core.application.api.ApplicationAdapter;
import com.ixleria.core.command.api.CommandException;
import com.ixleria.core.command.api.ICommandManager;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.Params;
import com.ixleria.core.threads.ThreadManager;
import com.ixleria.io.FileUtils;
import com.ixleria.logging.LogUtils;
import com.ixleria.workspace.project.api.IProjectManager;
import com.ixleria.workspace.project.impl.CmdOpenProject;

import java.io.File;

public class OpenCommandLineArgumentProjectApplicationListener extends ApplicationAdapter {
    public void applicationHasBeenStarted() {
        if (((IProjectManager)Lookup.get(
            IProjectManager.class.getName()))
                .getCurrentProject() == null) {

            // A missing property or a path that does not exist is skipped quietly, and no project
            // is opened.
            String arg = System.getProperty("args[0]");
            if (arg != null) {
                final File file = new File(arg);
                if (file.exists()) {
                    // The open is deferred through ThreadManager instead of running inside the
                    // start-up callback. The file is final so the runnable can capture it.
                    ThreadManager.invokeLater(new Runnable() {
                        public void run() {
                            try {
                                ((ICommandManager)Lookup.get(ICommandManager.class.getName())).execute(
                                    CmdOpenProject.COMMAND_ID,
                                    new Params(new Object[] {"location", FileUtils.getCanonicalPath(file)}));
                            } catch (CommandException e) {
                                // Command failures log themselves. Any other exception is logged
                                // at info level, so a bad argument never stops start-up.
                                e.logException();
                            } catch (Exception e) {
                                LogUtils.info("Unable to open reqested project.", e);
                            }
                        }
                    });
                }
            }
        }
    }
}
