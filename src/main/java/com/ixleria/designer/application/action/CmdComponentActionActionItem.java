package com.ixleria.designer.application.action;

import com.ixleria.core.command.api.CM;
import com.ixleria.core.directory.Lookup;
import com.ixleria.logging.LogUtils;
import com.ixleria.workspace.action.api.ActionItem;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectManager;
import com.ixleria.workspace.project.api.ProjectAdapter;
import com.ixleria.workspace.window.plaf.basic.BasicFocusUtils;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * A Command ActionItem which is enable from application start up.<br>
 * It disables if the default implementation from javax.swing.TextAction
 * is not avaliable on the last component which had the focus.
 * It enables if another component gets the relevant focus.<br>
 * The method <i>getActionName()</i> needs to be overwritten in derived
 * types to return the propper actionName which will be looked up in
 * the actionMap of the last component which had the relevant focus ...<br>
 * <i>getKeyStroke()</i> gives back the accelerator in order to fire the
 * action as well.<br>
 */
public class CmdComponentActionActionItem extends ActionItem {

	/**
	 * Guards the one-time listener registration done in isEnabled(); it is set once and never
	 * reset to false.
	 */
	protected boolean started = false;
	/**
	 * Counts project open and close notifications received after registration; it starts at 0 and
	 * is not seeded from projects that were already open.
	 */
	protected int openProjectCount = 0;
	protected JComponent previousFocusOwner = null; //the last comp which was a focusowner

	/**
	 * Does nothing until a focus change or project event has recorded a focus owner. The action is
	 * looked up by getActionName() in that component's own ActionMap and fired with the
	 * accelerator as if it came from the key.
	 */
	public void execute() {
		if (previousFocusOwner != null) {
			KeyEvent keyEvent = getKeyEvent(previousFocusOwner);
			Component findField = BasicFocusUtils.findFocus(previousFocusOwner);
			//using the actionMap from the previously recognized field ...
			Action action = previousFocusOwner.getActionMap().get(getActionName());
			//executing the action as if it was the action from action entrys of the main menu ...
			SwingUtilities.notifyAction(action, getKeyStroke(), getKeyEvent(previousFocusOwner), previousFocusOwner, 0);
		}
	}

	protected Object getActionName() {
		return getComponentAction();
	}

	protected KeyStroke getKeyStroke() {
		return getAccelerator();
	}

	/**
	 * The event carries the accelerator's modifiers and key code; both are 0 when there is no
	 * accelerator.
	 */
	protected KeyEvent getKeyEvent(Component owner) {
		return new KeyEvent(owner, KeyEvent.KEY_RELEASED, System.currentTimeMillis(),
										getKeyModifiers(), getKeyCode());
	}

	protected int getKeyCode() {
		if (getKeyStroke() == null)
			return 0;
		return getKeyStroke().getKeyCode();
	}

	protected int getKeyModifiers() {
		if (getKeyStroke() == null)
			return 0;
		return getKeyStroke().getModifiers();
	}

	protected char getKeyChar() {
		if (getKeyStroke() == null)
			return (char)0;
		return getKeyStroke().getKeyChar();
	}

	/**
	 * The first call registers the focus and project listeners and computes an initial state, so
	 * the item keeps its initial enabled value until someone asks. Later calls only return the
	 * stored flag.
	 */
	public boolean isEnabled() {
		if (!started) {
			started = true;
			BasicFocusUtils.addRelevantFocusChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
					Object newFocusOwner = propertyChangeEvent.getNewValue();
					updateEnabled(newFocusOwner, openProjectCount);
				}
			});
			((IProjectManager) Lookup.get("com.ixleria.workspace.project.api.IProjectManager")).addProjectListener(new ProjectAdapter() {
				public void projectHasBeenOpened(IProject project) {
					openProjectCount++;
					updateEnabled(previousFocusOwner, openProjectCount);
				}
				public void projectHasBeenClosed(IProject project) {
					openProjectCount--;
					updateEnabled(previousFocusOwner, openProjectCount);
				}
			});
			// The count passed here is only a hint; updateEnabled checks the current project again
			// itself.
			if (((IProjectManager) Lookup.get("com.ixleria.workspace.project.api.IProjectManager")).getCurrentProject() != null) {
				//suppose we still have the project but don't know how many ...
				updateEnabled(previousFocusOwner, 1);
			} else {
				//no project ... no interest ...
				updateEnabled(previousFocusOwner, 0);
			}
		}
		return enabled;
	}

	/**
	 * Enabled only while a current project exists, and either the new owner is a visible, enabled
	 * JComponent whose ActionMap holds getActionName(), or, for windows, root panes, toolbars,
	 * menus, menu bars and non-components, the previous owner is still visible and enabled. The
	 * count argument is not used here; subclasses may use it.
	 */
	protected void updateEnabled(Object focusOwner, int openProjectCount) {
		boolean enabled = false;
		boolean qualifying = focusOwner != null && focusOwner instanceof JComponent
				  && !(focusOwner instanceof Window) && !(focusOwner instanceof JRootPane)
				  //we should look for the next parent ... startint a "retro jump like BasicUtils.findFocus()
				  && !(focusOwner instanceof JToolBar) && !(focusOwner instanceof JMenu)
				  && !(focusOwner instanceof JMenuBar);
		if (qualifying) {

			JComponent cComp = (JComponent) focusOwner;
			if (cComp.isEnabled() && cComp.isVisible()) {
				ActionMap map = cComp.getActionMap();
				if (map != null) {
					if (map.get(getActionName()) != null) {
						enabled = true;
					}
				}
			} else {
				enabled = false;
			}
		} else {
			if (previousFocusOwner != null && previousFocusOwner.isEnabled() && previousFocusOwner.isVisible()) {
				enabled = true;
			} else {
				enabled = false;
			}
		}
		enabled = enabled & ((IProjectManager) Lookup.get("com.ixleria.workspace.project.api.IProjectManager")).getCurrentProject() != null;
		// Only a qualifying owner is remembered, so focus passing through a menu or toolbar keeps
		// the component the user came from as the target.
		if (enabled && qualifying) {
			previousFocusOwner = (JComponent)focusOwner;
		}
		setEnabled(enabled);
	}

	/**
	 * Any failure of the command run is logged and not rethrown to the caller.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			CM.CM.execute(this);
		} catch (Throwable t) {
			LogUtils.error("Error executing command", t);
		}
	}
}
