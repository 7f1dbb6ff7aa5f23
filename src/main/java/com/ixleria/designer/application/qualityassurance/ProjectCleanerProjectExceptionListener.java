/*
 * Remembers the project being opened. On the first exception whose message or stack trace mentions
 * the open-project command, it makes that project current again, if the manager still lists it,
 * and schedules the bad-link cleanup command for it. handlingException latches after that first
 * exception, so later ones are ignored until a project finishes opening or a different project
 * starts opening.
 */
package com.ixleria.designer.application.qualityassurance;

import com.ixleria.common.exception.api.ExceptionEvent;
import com.ixleria.common.exception.api.IExceptionListener;
import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.command.api.ICommandManager;
import com.ixleria.core.command.impl.CommandManagerImpl;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.Params;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectManager;
import com.ixleria.workspace.project.api.ProjectAdapter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * This is a listener that monitors the project manager and exceptions.  If an exception occurs while opening a project it schedules a cleanup of bad links.
 */
public class ProjectCleanerProjectExceptionListener extends ProjectAdapter implements IExceptionListener
{
  protected boolean willExecute = true;
  protected IProject project = null;
  boolean handlingException = false;

  public void projectHasBeenOpened( IProject p )
  {
    this.project = p;
    handlingException = false;
  }

  /**
   * Reopening the same project leaves the latch set, so a failure that repeats for that project is
   * not handled twice.
   */
  public void projectWillBeOpened( IProject p ) throws VetoException
  {
    if (this.project != null && this.project != p)
    {
      handlingException = false;
    }
    this.project = p;
  }

  public void exceptionHappened(ExceptionEvent e)
  {
    if (handlingException)
    {
      return;
    }

    IProject p = this.project;
    handlingException = true; 

    String message = e.getMessage();
    StringWriter writer = new StringWriter();
    PrintWriter pw = new PrintWriter(writer);

    // When an exception is attached, its full stack trace replaces the message, so the check below
    // matches if the open command appears in any frame.
    if (e.getException() != null)
    {
      e.getException().printStackTrace(pw);

      StringBuffer buffer = writer.getBuffer();
      message = buffer.toString();
    }

    pw.close();

    if (message != null && message.indexOf("com.ixleria.workspace.project.impl.CmdOpenProject") >= 0)
    {
      IProjectManager m = (IProjectManager) Lookup.get("com.ixleria.workspace.project.api.IProjectManager");
      ICommandManager c = (ICommandManager) Lookup.get("com.ixleria.core.command.api.ICommandManager");

      // re-select the project and remove its bad links
      if (p != null)
      {
        List l = m.getProjects();
        boolean found = false;

        for (int i = 0; i < l.size(); ++i)
        {
          // Projects are compared by oid rather than identity.
          if ((((IProject)l.get(i))).getOid().equals(p.getOid()))
          {
            found = true;
            break;
          }
        }

        if (found)
        {
          // The cleanup goes through executeLater with the project passed as its "project"
          // parameter.
          m.setCurrentProject(p);
          ((CommandManagerImpl) c).executeLater( "com.ixleria.designer.application.diagram.deleteBadLinks", new Params( new Object [] { "project", p } ));
        }
      }
    }
  }
}
