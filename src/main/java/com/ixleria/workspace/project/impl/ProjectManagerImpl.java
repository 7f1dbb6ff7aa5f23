package com.ixleria.workspace.project.impl;

import com.ixleria.core.application.api.NotificationSupport;
import com.ixleria.core.application.api.Notifier;
import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.core.plugin.api.Plugin;
import com.ixleria.core.plugin.impl.ObjectLookupRule;
import com.ixleria.core.plugin.rules.PluginObjectCreatedRule;
import com.ixleria.core.plugin.rules.PluginRuleSet;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectListener;
import com.ixleria.workspace.project.api.IProjectManager;
import com.ixleria.workspace.project.api.IProjectUpgradeListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSet;

/**
 * The project manager module: keeps the open projects and the current one, and notifies the
 * project listeners and the project upgrade listeners, which come through the add methods or as
 * plugins (&lt;projectListener className=".."/&gt; or oid="an object in Lookup", and
 * &lt;projectUpgradeListener .../&gt;). Listeners are notified in the order they were added; the
 * fire methods return the number notified, NotificationSupport.VETO when one vetoed and
 * NotificationSupport.ERROR when one threw, which stops the notification. Its own properties,
 * such as the list of recent projects, are kept with the module's settings.
 */
public class ProjectManagerImpl extends DefaultModule implements IProjectManager {

	protected List projects = new ArrayList();

	protected IProject currentProject = null;

	protected List projectListeners = new ArrayList();

	protected List upgradeListeners = new ArrayList();

	public IProject getCurrentProject() {
		return currentProject;
	}

	/**
	 * @return the open projects, in the order they were opened (a copy)
	 */
	public List getProjects() {
		synchronized (projects) {
			return new ArrayList(projects);
		}
	}

	/**
	 * Makes an open project (or null) the current one. The change is announced to the project
	 * listeners as the project property CURRENT_PROJECT_KEY of the new current project; a veto
	 * keeps the current project.
	 */
	public void setCurrentProject(IProject project) {
		IProject old = currentProject;
		if (old == project) {
			return;
		}
		if (fireProjectPropertyWillBeChanged(project, CURRENT_PROJECT_KEY, old, project) == NotificationSupport.VETO) {
			return;
		}
		currentProject = project;
		fireProjectPropertyHasBeenChanged(project, CURRENT_PROJECT_KEY, old, project);
	}

	public void setCurrentProject(String oid) {
		setCurrentProject(getProject(oid));
	}

	/**
	 * @return the open project with the oid, or null
	 */
	public IProject getProject(String oid) {
		List list = getProjects();
		for (int i = 0; i < list.size(); i++) {
			if (((IProject) list.get(i)).getOid().equals(oid)) {
				return (IProject) list.get(i);
			}
		}
		return null;
	}

	/**
	 * Adds a project to the open projects.
	 */
	public void addProject(IProject project) {
		synchronized (projects) {
			if (!projects.contains(project)) {
				projects.add(project);
			}
		}
	}

	/**
	 * Removes a project from the open projects; if it was the current one, the project opened
	 * last among the others (or none) becomes current.
	 */
	public void removeProject(IProject project) {
		IProject next = null;
		synchronized (projects) {
			projects.remove(project);
			if (projects.size() > 0) {
				next = (IProject) projects.get(projects.size() - 1);
			}
		}
		if (currentProject == project) {
			setCurrentProject(next);
		}
	}

	public void addProjectUpgradeListener(IProjectUpgradeListener listener) {
		add(upgradeListeners, listener);
	}

	public void removeProjectUpgradeListener(IProjectUpgradeListener listener) {
		remove(upgradeListeners, listener);
	}

	public void addProjectListener(IProjectListener listener) {
		add(projectListeners, listener);
	}

	public void removeProjectListener(IProjectListener listener) {
		remove(projectListeners, listener);
	}

	protected static void add(List list, Object listener) {
		synchronized (list) {
			if (!list.contains(listener)) {
				list.add(listener);
			}
		}
	}

	protected static void remove(List list, Object listener) {
		synchronized (list) {
			list.remove(listener);
		}
	}

	protected static List copy(List list) {
		synchronized (list) {
			return new ArrayList(list);
		}
	}

	/**
	 * Lets the upgrade listeners change the format of a project file before it is opened.
	 * 
	 * @param version the path of the project file
	 */
	public void fireModifyFileFormat(final String version) {
		NotificationSupport.notifyListeners(new Notifier() {
			public void notify(Object listener) {
				((IProjectUpgradeListener) listener).modifyFileFormat(version);
			}
		}, copy(upgradeListeners));
	}

	/**
	 * Lets the upgrade listeners change the data of a project about to be opened.
	 */
	public void fireModifyProjectData(final IProject project) {
		NotificationSupport.notifyListeners(new Notifier() {
			public void notify(Object listener) {
				((IProjectUpgradeListener) listener).modifyProjectData(project);
			}
		}, copy(upgradeListeners));
	}

	/** One kind of project event. */
	protected abstract static class ProjectNotifier extends Notifier {
		public void notify(Object listener) throws Exception {
			notify((IProjectListener) listener);
		}

		protected abstract void notify(IProjectListener listener) throws Exception;
	}

	protected int fire(ProjectNotifier notifier) {
		return NotificationSupport.notifyListeners(notifier, copy(projectListeners));
	}

	public int fireProjectWillBeCreated(final IProject project) {
		return fire(new ProjectNotifier() {
			protected void notify(IProjectListener listener) throws Exception {
				listener.projectWillBeCreated(project);
			}
		});
	}

	public int fireProjectHasBeenCreated(final IProject project) {
		return fire(new ProjectNotifier() {
			protected void notify(IProjectListener listener) {
				listener.projectHasBeenCreated(project);
			}
		});
	}

	public int fireProjectWillBeOpened(final IProject project) {
		return fire(new ProjectNotifier() {
			protected void notify(IProjectListener listener) throws Exception {
				listener.projectWillBeOpened(project);
			}
		});
	}

	public int fireProjectHasBeenOpened(final IProject project) {
		return fire(new ProjectNotifier() {
			protected void notify(IProjectListener listener) {
				listener.projectHasBeenOpened(project);
			}
		});
	}

	public int fireProjectWillBeSaved(final IProject project) {
		return fire(new ProjectNotifier() {
			protected void notify(IProjectListener listener) throws Exception {
				listener.projectWillBeSaved(project);
			}
		});
	}

	public int fireProjectHasBeenSaved(final IProject project) {
		return fire(new ProjectNotifier() {
			protected void notify(IProjectListener listener) {
				listener.projectHasBeenSaved(project);
			}
		});
	}

	public int fireProjectWillBeClosed(final IProject project) {
		return fire(new ProjectNotifier() {
			protected void notify(IProjectListener listener) throws Exception {
				listener.projectWillBeClosed(project);
			}
		});
	}

	public int fireProjectHasBeenClosed(final IProject project) {
		return fire(new ProjectNotifier() {
			protected void notify(IProjectListener listener) {
				listener.projectHasBeenClosed(project);
			}
		});
	}

	public int fireProjectPropertyWillBeChanged(final IProject project, final String key, final Object oldValue, final Object value) {
		return fire(new ProjectNotifier() {
			protected void notify(IProjectListener listener) throws Exception {
				listener.projectPropertyWillBeChanged(project, key, oldValue, value);
			}
		});
	}

	public int fireProjectPropertyHasBeenChanged(final IProject project, final String key, final Object oldValue, final Object value) {
		return fire(new ProjectNotifier() {
			protected void notify(IProjectListener listener) {
				listener.projectPropertyHasBeenChanged(project, key, oldValue, value);
			}
		});
	}

	/**
	 * Lets the listeners write their data of the project into its context.
	 */
	public int fireSave(final IProject project) {
		return fire(new ProjectNotifier() {
			protected void notify(IProjectListener listener) throws Exception {
				listener.save(project);
			}
		});
	}

	/**
	 * Lets the listeners write all their data of the project into its context, for a new file.
	 */
	public int fireSaveAs(final IProject project) {
		return fire(new ProjectNotifier() {
			protected void notify(IProjectListener listener) throws Exception {
				listener.saveAs(project);
			}
		});
	}

	/**
	 * Lets the listeners read their data of the project from its context.
	 */
	public int fireOpen(final IProject project) {
		return fire(new ProjectNotifier() {
			protected void notify(IProjectListener listener) throws Exception {
				listener.open(project);
			}
		});
	}

	/**
	 * Rules for a listener element: the object named by the oid attribute in Lookup, or a new
	 * one of the className attribute, with the other attributes set as its properties.
	 */
	protected static class ListenerRuleSet extends PluginRuleSet {
		protected String elementName = null;

		public ListenerRuleSet(String elementName) {
			this.elementName = elementName;
		}

		public void addRuleInstances(Digester digester) {
			String pattern = "*/" + elementName;
			digester.addRule(pattern, new ObjectLookupRule(null));
			digester.addSetProperties(pattern);
			digester.addRule(pattern, new PluginObjectCreatedRule());
		}
	}

	/**
	 * Parses &lt;projectListener/&gt; and &lt;projectUpgradeListener/&gt; plugins.
	 */
	public RuleSet getParserRules(String socketId) {
		if (ADD_PROJECT_LISTENER_SOCKET_ID.equals(socketId)) {
			return new ListenerRuleSet("projectListener");
		}
		if (ADD_PROJECT_UPGRADE_LISTENER_SOCKET_ID.equals(socketId)) {
			return new ListenerRuleSet("projectUpgradeListener");
		}
		log.error("getParserRules() - received an invalid socketId: " + socketId);
		return null;
	}

	public void addPlugin(Plugin plugin) {
		if (ADD_PROJECT_LISTENER_SOCKET_ID.equals(plugin.getSocketId())) {
			addProjectListener((IProjectListener) plugin.getPluginObject());
		} else if (ADD_PROJECT_UPGRADE_LISTENER_SOCKET_ID.equals(plugin.getSocketId())) {
			addProjectUpgradeListener((IProjectUpgradeListener) plugin.getPluginObject());
		} else {
			log.error("addPlugin() - received an invalid socketId: " + plugin.getSocketId());
		}
	}

	public void removePlugin(Plugin plugin) {
		if (ADD_PROJECT_LISTENER_SOCKET_ID.equals(plugin.getSocketId())) {
			removeProjectListener((IProjectListener) plugin.getPluginObject());
		} else if (ADD_PROJECT_UPGRADE_LISTENER_SOCKET_ID.equals(plugin.getSocketId())) {
			removeProjectUpgradeListener((IProjectUpgradeListener) plugin.getPluginObject());
		} else {
			log.error("removePlugin() - received an invalid socketId: " + plugin.getSocketId());
		}
	}
}
