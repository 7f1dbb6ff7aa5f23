package com.ixleria.designer.platform.generate.api;

import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.command.api.CommandException;
import com.ixleria.core.command.api.ICommandManager;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.Params;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectManager;
import com.ixleria.workspace.project.api.ProjectException;
import com.ixleria.workspace.project.impl.CmdSaveProject;
import com.ixleria.workspace.window.api.Option;
import com.ixleria.workspace.window.api.OptionDialog;

/**
 * SaveProjectGenerationListener provides validation that the project must be
 * saved before generating.
 *
 */
public class SaveProjectGenerationListener implements IGenerationListener
{
  /**
   * Called before generation starts.
   *
   * @param generator that will generate content
   * @throws VetoException if the user cancels or the project can't be saved
   */
  public void generatorWillBeRun(IGenerator generator)  throws VetoException
  {
    // A current project is required, since hasChanged() is called on it.
    IProjectManager projectManager = (IProjectManager)Lookup.get("com.ixleria.workspace.project.api.IProjectManager");
    IProject project = projectManager.getCurrentProject();

    // confirm save the project
    if (project.hasChanged())
    {
      // YES is the default button. The project name is the message argument.
      Option result = OptionDialog.showOptionDialog("generate.project.saveprompt",
                                                    "generate.project.saveprompt.title",
                                                    "OptionPane.warningIcon",
                                                    OptionDialog.YES_NO_CANCEL_GROUP,
                                                    OptionDialog.YES, new Object[]{project.getName()});
      // Cancel vetoes the run. NO lets generation go ahead with the unsaved project.
      if (result == OptionDialog.CANCEL)
      {
        throw(new VetoException());
      }
      if (result == OptionDialog.YES)
      {
        ICommandManager cm = (ICommandManager)Lookup.get("com.ixleria.core.command.api.ICommandManager");
        // A failed save is logged and vetoes generation, so the run does not go ahead after the
        // user asked for a save that did not happen.
        try { cm.execute(CmdSaveProject.COMMAND_ID, new Params(new Object[]{"project", project})); }
        catch (CommandException ce) { new ProjectException(ProjectException.UNABLE_TO_SAVE_DATA, ce).logException(); throw(new VetoException()); }
      }
    }
  }

  /**
   * Called when a Generator has been completely run.
   *
   * @param generator that was run.
   */
  public void generatorHasBeenRun(IGenerator generator)
  {
  }

  /**
   * Called before a Generator will generate the content.  This method can
   * optionally veto the generation by throwing a VetoException.
   * 
   * @param content which is to be generated
   */
  public void contentWillBeGenerated(GeneratedContent content)  
  throws VetoException
  {
  }

  /**
   * Called after a Generator has generated the content. 
   *
   * @param content which will be run
   */
  public void contentHasBeenGenerated(GeneratedContent content)
  {
  }

  
  /**
   * Called when a Generator first starts to generate.
   * 
   * @param generator that will be run
   */
  public void generatorStarted(IGenerator generator)
  {
    // nothing to do here
  }

  
  /**
   * Called when a Generator has been stopped.
   * 
   * @param generator that was run
   */
  public void generatorStopped(IGenerator generator)
  {
    // nothing to do here
  }
}
