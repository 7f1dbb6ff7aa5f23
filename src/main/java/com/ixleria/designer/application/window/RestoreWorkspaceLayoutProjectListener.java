/*
 * Saves and restores which workspace panels a project had open. Just before a project is saved,
 * every panel in the main frame's WorkspaceLayout that has an "open" action contributes that
 * action. The actions are serialised to XML and bound in the persistent context under the
 * project's oid plus ".openPanelCommands". When the project is opened, that entry is read back and
 * each action is fired again on the Swing event thread. After that, the panel named by
 * defaultPanelId, if one is set, is selected and focused. The other project callbacks do nothing.
 */
package com.ixleria.designer.application.window;

import com.ixleria.beans.IIdentifiable;
import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.plugin.api.DefaultConfigurable;
import com.ixleria.core.threads.ThreadManager;
import com.ixleria.core.xmlcodec.api.XCM;
import com.ixleria.logging.LogUtils;
import com.ixleria.ui.util.UIUtils;
import com.ixleria.util.ExceptionUtils;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectListener;
import com.ixleria.workspace.project.api.ProjectException;
import com.ixleria.workspace.window.api.IWindowManager;
import com.ixleria.workspace.window.api.WM;
import com.ixleria.workspace.window.api.WorkspaceLayout;
import com.ixleria.workspace.window.api.WorkspaceLayoutPanel;
import com.ixleria.workspace.window.api.WorkspacePanel;
import com.ixleria.workspace.window.plaf.basic.BasicFocusUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.naming.Context;
import javax.swing.JFrame;

import org.apache.naming.resources.Resource;

/**
 * Saves and restores the open workspace panels of a project
 *  
 * @see com.ixleria.workspace.project.api.IProject
 */
public class RestoreWorkspaceLayoutProjectListener extends DefaultConfigurable implements IProjectListener, IIdentifiable
{
	public static final String OPEN_COMMANDS_PROPERTY_EXTENSION = ".openPanelCommands";
	public static final String LAYOUT_PANEL_SIZES_PROPERTY_EXTENSION = ".layoutPanelSizes";
	public static final String LAYOUT_PANEL_PROPERTY_EXTENSION = ".layout";
	
	protected String oid = this.getClass().getName();
	/**
	 * When this is null, no panel is focused after the panels are restored.
	 */
	protected String defaultPanelId = null;
	
	public void projectHasBeenOpened(final IProject project) {
		
		try {
			// Restoring touches Swing components, so it runs on the event thread. From any other
			// thread, invokeAndWait blocks the caller until restoring and focusing have finished.
			if (ThreadManager.isEventThread()) {				
									
				restoreOpenPanels(project);
				
				if (defaultPanelId != null)
					focusPanel(defaultPanelId);
				
			}
			else	{							
				ThreadManager.invokeAndWait(new Runnable() {
					
					public void run() {
									
						restoreOpenPanels(project);
						
						if (defaultPanelId != null)
							focusPanel(defaultPanelId);
					}
			
				});
			
			}             
		}
		catch (Exception e) {
			// Failures are only printed, so a failed restore never stops the project from opening.
			e.printStackTrace();
		}
		
	}
	
	public void projectHasBeenCreated(IProject project) {}
	
	public void projectHasBeenClosed(IProject project) {}
	
	public void projectWillBeCreated(IProject project) throws VetoException {}
	
	public void projectWillBeClosed(IProject project) throws VetoException {}
	
	public void projectWillBeOpened(IProject project) throws VetoException {}
	
	public void projectPropertyHasBeenChanged(IProject project, String propName, Object oldValue, Object newValue) {}
	
	public void projectPropertyWillBeChanged(IProject project, String propName, Object oldValue, Object newValue) throws VetoException {}
	
	public void projectHasBeenSaved(IProject project) {}
	
	public void projectWillBeSaved(IProject project) {
		
		saveOpenPanelCmds(project);
		
	}
	
	public void save(IProject project) throws ProjectException {}

	public void saveAs(IProject project) throws ProjectException {}

	public void open(IProject project) throws ProjectException {}
	
	protected void saveOpenPanelCmds(IProject project)
	{
		try {

			JFrame mainFrame = WM.WM.getMainFrame();
			// Assumes the main frame holds a WorkspaceLayout. If none is found, the call on
			// landscape fails and the catch below handles it.
			WorkspaceLayout landscape = (WorkspaceLayout)UIUtils.getChildOfClass(WorkspaceLayout.class, (Component)mainFrame);
			List panels = landscape.getPanels();
			List openableComps = new ArrayList();
			
			for (int i = 0; i < panels.size(); i++) {

				// Only panels that provide an "open" action can be reopened
				if ((panels.get(i) instanceof WorkspacePanel) && (((WorkspacePanel)panels.get(i)).getActionMap().get("open") != null))
					openableComps.add(panels.get(i));

			}
			
			// The commands keep the layout's panel order, and restoreOpenPanels replays them in
			// this same order.
			Object[] openCmds = new Object[openableComps.size()];
			for (int i = 0; i < openableComps.size(); i++) {
				WorkspacePanel wp = (WorkspacePanel)openableComps.get(i); 
				openCmds[i] = wp.getActionMap().get("open");
			}

			Context context = getPersistentContext();
			// With no persistent context, nothing is saved and no error is raised. For example, a
			// project with oid "p1" is stored under the key "p1.openPanelCommands".
			if (context != null) {
				context.rebind(project.getOid() + OPEN_COMMANDS_PROPERTY_EXTENSION, new Resource(XCM.XCM.getXmlAsByteArray((Object)openCmds, this.getClass().getClassLoader())));
			}
			
		}	catch (Exception e) {
			LogUtils.warn("Error saving panels settings", e);
			// On failure, this clears the property whose name is built from this listener's oid
			// and the same extension.
			setProperty(oid + OPEN_COMMANDS_PROPERTY_EXTENSION, (Object)null);
		}
		
	}
	
	protected void restoreOpenPanels(IProject project)
	{
		try {		
			Context context = getPersistentContext();
			
			ClassLoader loader = this.getClass().getClassLoader();
			Object o = null;
			Object openCmds[] = null;
			try {
				// If the context is null, this lookup throws; the inner catch swallows that, so no
				// panels are reopened.
				Resource r = (Resource)context.lookup(project.getOid() + OPEN_COMMANDS_PROPERTY_EXTENSION);
				
				if (r != null)					
					openCmds = (Object[])XCM.XCM.getObjectFromXmlByteArray(r.streamContent(), loader);
					
			} catch (Exception e) {
				// Saved commands may not exist; lookup failures are ignored
			}
			
			if (openCmds != null) {
				// Each command is fired with a null event. One that throws is printed and skipped,
				// and the remaining commands still run.
				for (int i = 0; i < openCmds.length; i++) {
					try {
		    			((ActionListener)openCmds[i]).actionPerformed(null);
					}
					catch (Exception e) {
						System.out.println(ExceptionUtils.getStackTraceString(e));
					}
				}
			}
			
		}	catch (Exception e) {
			LogUtils.warn("Error restoring workspace settings", e);
		}
		
	}

	protected void focusPanel(String oid)
	{
		// If the window manager does not find the panel, nothing happens.
		Component c = ((IWindowManager)Lookup.get("com.ixleria.workspace.window.api.IWindowManager")).findPanel(oid);
		if (c != null) {
			Container parent = c.getParent();
			// Walks up the parent chain to the nearest WorkspaceLayoutPanel, selects the panel
			// there (as a tab, for example) and moves the keyboard focus into it. If there is no
			// such ancestor, nothing changes.
			while (parent != null) {
				if (parent instanceof WorkspaceLayoutPanel) {
					((WorkspaceLayoutPanel)parent).setSelectedComponent(c);
					BasicFocusUtils.findFocus(c);
					return;
				}
				parent = parent.getParent();
			}
			
		}
		
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getDefaultPanelId() {
		return defaultPanelId;
	}

	public void setDefaultPanelId(String defaultPanelId) {
		this.defaultPanelId = defaultPanelId;
	}

}
