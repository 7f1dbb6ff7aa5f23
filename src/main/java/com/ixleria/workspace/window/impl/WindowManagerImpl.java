package com.ixleria.workspace.window.impl;

import com.ixleria.beans.IIdentifiable;
import com.ixleria.beans.ILifecycle;
import com.ixleria.beans.ReflectiveBean;
import com.ixleria.core.application.api.IApplicationManager;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.core.plugin.api.Plugin;
import com.ixleria.core.plugin.api.TypedObject;
import com.ixleria.core.plugin.rules.IxleriaObjectCreateRule;
import com.ixleria.core.plugin.rules.PluginObjectCreatedRule;
import com.ixleria.core.plugin.rules.PluginRuleSet;
import com.ixleria.core.plugin.rules.SimplePluginRuleSet;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.core.threads.ThreadManager;
import com.ixleria.ui.tabs.ITabContainer;
import com.ixleria.ui.tabs.ITabListener;
import com.ixleria.util.UuidUtils;
import com.ixleria.workspace.action.api.IActionItemManager;
import com.ixleria.workspace.window.api.IWindowListener;
import com.ixleria.workspace.window.api.IWindowManager;
import com.ixleria.workspace.window.api.WM;
import com.ixleria.workspace.window.api.WorkspaceLayout;
import com.ixleria.workspace.window.api.WorkspaceLayoutPanel;
import com.ixleria.workspace.window.api.WorkspacePanel;
import com.ixleria.workspace.window.api.WorkspacePanelType;
import com.ixleria.workspace.window.api.WorkspaceWindowType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSet;

/**
 * The window manager. Window, panel and dialog types come from plugins. Windows are made on
 * first use with their menu bar, tool bar and layout regions; the regions are panels themselves,
 * found under their ids. Panels are made from their types, kept by oid and opened as tabs of the
 * region their type names; each reopenable panel gets an "open" action that opens it again.
 * Panel types marked open are opened when the window of their region is made. Dialogs are built
 * with constructor arguments and kept by oid until disposed.
 */
public class WindowManagerImpl extends DefaultModule implements IWindowManager {

	protected Map windowTypes = new LinkedHashMap();

	protected Map panelTypes = new LinkedHashMap();

	protected Map dialogTypes = new HashMap();

	protected Map windows = new HashMap();

	/**
	 * Open panels and regions by oid.
	 */
	protected Map panels = new HashMap();

	/**
	 * Named components of each panel, by panel oid.
	 */
	protected Map iddComponents = new HashMap();

	protected Map dialogs = new HashMap();

	protected List windowListeners = new ArrayList();

	protected int suspendCount = 0;

	protected Component inputBlocker = null;

	protected Component previousGlassPane = null;

	public WindowManagerImpl() {
		super();
	}

	/**
	 * Closes the dialogs, shuts the panels down and disposes the windows.
	 */
	public boolean shutdown() {
		List open = new ArrayList(dialogs.values());
		for (int i = 0; i < open.size(); i++)
			disposeDialog((JDialog) open.get(i));
		List oids = new ArrayList(panels.keySet());
		for (int i = 0; i < oids.size(); i++)
			disposePanel((String) oids.get(i));
		for (Iterator it = windows.values().iterator(); it.hasNext();)
			((Window) it.next()).dispose();
		windows.clear();
		if (WM.WM == this)
			WM.WM = null;
		return super.shutdown();
	}

	// ------------------------------------------------------------------ windows

	public JFrame getMainFrame() {
		WorkspaceWindowType mainType = null;
		for (Iterator it = windowTypes.values().iterator(); it.hasNext();) {
			WorkspaceWindowType type = (WorkspaceWindowType) it.next();
			if (type.isMain() || (mainType == null && windowTypes.size() == 1))
				mainType = type;
		}
		if (mainType == null)
			return null;
		Window window = getWindow(mainType.getTypeId());
		return (window instanceof JFrame) ? (JFrame) window : null;
	}

	public synchronized Window getWindow(String windowId) {
		Window window = (Window) windows.get(windowId);
		if (window == null) {
			WorkspaceWindowType type = (WorkspaceWindowType) windowTypes.get(windowId);
			if (type == null) {
				log.warn("No window type " + windowId);
				return null;
			}
			window = createWindow(type);
		}
		return window;
	}

	/**
	 * Builds and keeps a window: title, icon, menu bar and tool bar from the action item manager,
	 * the layout of its regions and the panels opened at once.
	 */
	protected Window createWindow(final WorkspaceWindowType type) {
		Object instance = null;
		try {
			instance = type.getInstance(null);
		} catch (Exception e) {
			log.error("Can't create window " + type.getTypeId(), e);
		}
		if (!(instance instanceof Window)) {
			log.error("Window type " + type.getTypeId() + " gives no window: " + instance);
			return null;
		}
		final Window window = (Window) instance;
		window.setName(type.getTypeId());
		// Kept before it is filled, so that panels asking for the window while they open get it.
		windows.put(type.getTypeId(), window);
		if (window instanceof JFrame) {
			JFrame frame = (JFrame) window;
			frame.setTitle(type.getTitle());
			frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			IActionItemManager aim = (IActionItemManager) Lookup.get(IActionItemManager.OID);
			if (aim != null && type.getMenuBarId() != null)
				frame.setJMenuBar(aim.createMenuBar(type.getMenuBarId()));
			if (aim != null && type.getToolBarId() != null)
				frame.getContentPane().add(aim.createToolBar(type.getToolBarId()), BorderLayout.NORTH);
			WorkspaceLayout layout = new WorkspaceLayout();
			for (int i = 0; i < type.getRegions().size(); i++) {
				WorkspaceLayoutPanel region = (WorkspaceLayoutPanel) type.getRegions().get(i);
				region.init();
				region.startup();
				region.addTabListener(new ITabListener() {
					public void tabAdded(ITabContainer container, int tabIndex, Component component) {
					}

					public void tabRemoved(ITabContainer container, int tabIndex, Component component) {
						if (component instanceof Container)
							firePanelHasBeenClosed((Container) component);
					}

					public void tabSelected(ITabContainer container, int tabIndex, Component component) {
					}
				});
				layout.addRegion(region);
				panels.put(region.getOid(), region);
			}
			layout.layoutRegions();
			frame.getContentPane().add(layout, BorderLayout.CENTER);
			openInitialPanels(layout);
			Icon icon = getIcon(type.getIcon(), type);
			if (icon instanceof ImageIcon)
				frame.setIconImage(((ImageIcon) icon).getImage());
		}
		window.setSize(type.getWidth(), type.getHeight());
		window.setLocationRelativeTo(null);
		window.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				fireWindowHasBeenOpened(window);
			}

			public void windowClosed(WindowEvent e) {
				fireWindowHasBeenClosed(window);
			}

			public void windowClosing(WindowEvent e) {
				if (type.isMain()) {
					// the application ends with its main window
					final IApplicationManager am = (IApplicationManager) Lookup.get(IApplicationManager.OID);
					if (am != null) {
						ThreadManager.newThread(new Runnable() {
							public void run() {
								am.exit();
							}
						}).start();
					}
				} else {
					window.dispose();
				}
			}
		});
		return window;
	}

	/**
	 * Opens the panels whose types are marked open and name a region of the layout, in the order
	 * the types were declared.
	 */
	protected void openInitialPanels(WorkspaceLayout layout) {
		List types = new ArrayList(panelTypes.values());
		for (int i = 0; i < types.size(); i++) {
			WorkspacePanelType type = (WorkspacePanelType) types.get(i);
			if (type.isOpen() && type.getRegionId() != null && layout.getRegion(type.getRegionId()) != null) {
				try {
					openPanel(type.getTypeId(), null);
				} catch (RuntimeException e) {
					log.error("Can't open panel " + type.getTypeId(), e);
				}
			}
		}
	}

	protected Icon getIcon(String key, TypedObject type) {
		IResourceManager rm = (IResourceManager) Lookup.get(IResourceManager.OID);
		if (key == null || rm == null)
			return null;
		return rm.getIcon(rm.getString(key, new Object[0]), type.getContextProvider());
	}

	// ------------------------------------------------------------------ panels

	public Container findPanel(String panelOid) {
		return panelOid == null ? null : (Container) panels.get(panelOid);
	}

	public Container getPanel(String panelTypeId) {
		return getPanel(panelTypeId, panelTypeId);
	}

	public synchronized Container getPanel(String panelTypeId, String panelOid) {
		if (panelOid == null)
			panelOid = panelTypeId;
		Container panel = (Container) panels.get(panelOid);
		if (panel != null)
			return panel;
		WorkspacePanelType type = (WorkspacePanelType) panelTypes.get(panelTypeId);
		if (type == null) {
			log.warn("No panel type " + panelTypeId);
			return null;
		}
		Object instance = null;
		try {
			instance = type.getInstance(null);
		} catch (Exception e) {
			log.error("Can't create panel " + panelTypeId, e);
		}
		if (!(instance instanceof Container)) {
			log.error("Panel type " + panelTypeId + " gives no panel: " + instance);
			return null;
		}
		panel = (Container) instance;
		if (type.getProperties().size() > 0)
			new ReflectiveBean(panel).setProperties(type.getProperties());
		if (panel instanceof WorkspacePanel) {
			((WorkspacePanel) panel).setTypeId(panelTypeId);
		}
		if (panel instanceof IIdentifiable) {
			((IIdentifiable) panel).setOid(panelOid);
		}
		panel.setName(panelOid);
		panels.put(panelOid, panel);
		Lookup.put(panelOid, panel);
		if (type.isReopenable() && panel instanceof JComponent) {
			((JComponent) panel).getActionMap().put("open", new OpenPanelAction(panelTypeId, panelOid));
		}
		if (panel instanceof ILifecycle) {
			((ILifecycle) panel).init();
			((ILifecycle) panel).startup();
		}
		iddComponents.put(panelOid, collectNamedComponents(panel, new HashMap()));
		return panel;
	}

	/**
	 * @return the named components of the panel, by name
	 */
	protected Map collectNamedComponents(Container container, Map result) {
		Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i].getName() != null)
				result.put(children[i].getName(), children[i]);
			if (children[i] instanceof Container)
				collectNamedComponents((Container) children[i], result);
		}
		return result;
	}

	/**
	 * @return the named components of the panel made under this oid, or null
	 */
	public Map getIddComponents(String panelOid) {
		return panelOid == null ? null : (Map) iddComponents.get(panelOid);
	}

	public Container openPanel(String panelTypeId, String panelOid) {
		if (panelOid == null)
			panelOid = panelTypeId;
		Container panel = getPanel(panelTypeId, panelOid);
		if (panel == null)
			return null;
		WorkspacePanelType type = (WorkspacePanelType) panelTypes.get(panelTypeId);
		String regionId = type == null ? null : type.getRegionId();
		if (regionId != null && !(panels.get(regionId) instanceof WorkspaceLayoutPanel))
			getMainFrame();
		Object region = regionId == null ? null : panels.get(regionId);
		if (!(region instanceof WorkspaceLayoutPanel)) {
			log.warn("Panel " + panelOid + " has no layout region " + regionId);
			return panel;
		}
		String title = (panel instanceof WorkspacePanel) ? ((WorkspacePanel) panel).getTitle() : null;
		if (title == null)
			title = type.getTitle();
		if (title == null)
			title = panelOid;
		final WorkspaceLayoutPanel layoutPanel = (WorkspaceLayoutPanel) region;
		final String tabTitle = title;
		final Icon icon = type.getIconImage();
		final Container shown = panel;
		onEventThread(new Runnable() {
			public void run() {
				layoutPanel.addTab(tabTitle, icon, shown);
				firePanelHasBeenOpened(shown);
			}
		});
		return panel;
	}

	/**
	 * Runs a change of the shown components on the event thread: at once when called there, else
	 * later, so that a caller on another thread never waits for the event thread.
	 */
	protected void onEventThread(Runnable runnable) {
		if (ThreadManager.isEventThread())
			runnable.run();
		else
			SwingUtilities.invokeLater(runnable);
	}

	/**
	 * @return the region showing the panel, or null
	 */
	protected WorkspaceLayoutPanel findRegionOf(Component panel) {
		Container parent = panel.getParent();
		while (parent != null && !(parent instanceof WorkspaceLayoutPanel))
			parent = parent.getParent();
		return (WorkspaceLayoutPanel) parent;
	}

	public void closePanel(String panelOid, Container panel) {
		if (panel == null)
			panel = findPanel(panelOid);
		if (panel == null)
			return;
		final Container closed = panel;
		onEventThread(new Runnable() {
			public void run() {
				WorkspaceLayoutPanel region = findRegionOf(closed);
				if (region != null && region.getComponentIndex(closed) >= 0)
					region.remove(closed);
			}
		});
	}

	/**
	 * Closes and forgets the panel, then shuts it down outside this manager's lock, since a panel's
	 * shutdown may wait on locks that threads calling into this manager hold.
	 */
	public void disposePanel(Container panel) {
		if (panel == null)
			return;
		synchronized (this) {
			closePanel(null, panel);
			String oid = null;
			for (Iterator it = panels.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				if (entry.getValue() == panel) {
					oid = (String) entry.getKey();
					it.remove();
					break;
				}
			}
			if (oid != null) {
				iddComponents.remove(oid);
				if (Lookup.getLocal(oid) == panel)
					Lookup.remove(oid);
			} else if (panel.getParent() != null) {
				final Container disposed = panel;
				onEventThread(new Runnable() {
					public void run() {
						if (disposed.getParent() != null)
							disposed.getParent().remove(disposed);
					}
				});
			}
		}
		if (panel instanceof ILifecycle)
			((ILifecycle) panel).shutdown();
	}

	public void disposePanel(String panelOid) {
		Container panel = findPanel(panelOid);
		if (panel != null)
			disposePanel(panel);
	}

	// ------------------------------------------------------------------ dialogs

	public synchronized JDialog getDialog(String dialogTypeId, String dialogOid, Object[] args) {
		if (dialogOid != null && dialogs.containsKey(dialogOid))
			return (JDialog) dialogs.get(dialogOid);
		if (dialogOid == null)
			dialogOid = dialogTypeId + ":" + UuidUtils.createOid();
		TypedObject type = (TypedObject) dialogTypes.get(dialogTypeId);
		String className = (type != null && type.getTypeClass() != null) ? type.getTypeClass() : dialogTypeId;
		JDialog dialog = null;
		try {
			Class dialogClass = IxleriaObjectCreateRule.loadClass(className);
			Constructor constructor = findConstructor(dialogClass, args == null ? new Object[0] : args);
			if (constructor == null)
				throw new NoSuchMethodException("No constructor of " + className + " takes the arguments");
			dialog = (JDialog) constructor.newInstance(args == null ? new Object[0] : args);
		} catch (Exception e) {
			log.error("Can't create dialog " + dialogTypeId, e);
			return null;
		}
		if (type != null && type.getProperties().size() > 0)
			new ReflectiveBean(dialog).setProperties(type.getProperties());
		if (dialog instanceof IIdentifiable)
			((IIdentifiable) dialog).setOid(dialogOid);
		dialogs.put(dialogOid, dialog);
		if (dialog instanceof ILifecycle) {
			((ILifecycle) dialog).init();
			((ILifecycle) dialog).startup();
		}
		return dialog;
	}

	/**
	 * @return the first public constructor whose parameters take the arguments (wrappers for
	 *         primitives, null for any object), or null
	 */
	protected static Constructor findConstructor(Class type, Object[] args) {
		Constructor[] constructors = type.getConstructors();
		for (int i = 0; i < constructors.length; i++) {
			Class[] params = constructors[i].getParameterTypes();
			if (params.length != args.length)
				continue;
			boolean fits = true;
			for (int j = 0; j < params.length && fits; j++) {
				Class param = params[j];
				if (args[j] == null)
					fits = !param.isPrimitive();
				else if (param.isPrimitive())
					fits = wrapperOf(param) == args[j].getClass();
				else
					fits = param.isInstance(args[j]);
			}
			if (fits)
				return constructors[i];
		}
		return null;
	}

	protected static Class wrapperOf(Class primitive) {
		if (primitive == boolean.class)
			return Boolean.class;
		if (primitive == int.class)
			return Integer.class;
		if (primitive == long.class)
			return Long.class;
		if (primitive == double.class)
			return Double.class;
		if (primitive == float.class)
			return Float.class;
		if (primitive == char.class)
			return Character.class;
		if (primitive == short.class)
			return Short.class;
		return Byte.class;
	}

	/**
	 * Shuts the dialog down before hiding it, so a dialog that disposes itself when hidden finds
	 * itself stopped. A dialog of this manager that is already disposed is left alone.
	 */
	public void disposeDialog(JDialog dialog) {
		if (dialog == null)
			return;
		boolean known = false;
		synchronized (this) {
			for (Iterator it = dialogs.entrySet().iterator(); it.hasNext();) {
				if (((Map.Entry) it.next()).getValue() == dialog) {
					it.remove();
					known = true;
					break;
				}
			}
		}
		if (!known && dialog instanceof IIdentifiable && ((IIdentifiable) dialog).getOid() != null)
			return;
		if (dialog instanceof ILifecycle)
			((ILifecycle) dialog).shutdown();
		dialog.dispose();
	}

	public void disposeDialog(String dialogOid) {
		JDialog dialog = dialogOid == null ? null : (JDialog) dialogs.get(dialogOid);
		if (dialog != null)
			disposeDialog(dialog);
	}

	// ------------------------------------------------------------------ listeners and input

	public void addWindowListener(IWindowListener listener) {
		if (listener != null && !windowListeners.contains(listener))
			windowListeners.add(listener);
	}

	public void removeWindowListener(IWindowListener listener) {
		windowListeners.remove(listener);
	}

	protected IWindowListener[] getWindowListeners() {
		return (IWindowListener[]) windowListeners.toArray(new IWindowListener[windowListeners.size()]);
	}

	protected void fireWindowHasBeenOpened(Window window) {
		IWindowListener[] l = getWindowListeners();
		for (int i = 0; i < l.length; i++)
			l[i].windowHasBeenOpened(window);
	}

	protected void fireWindowHasBeenClosed(Window window) {
		IWindowListener[] l = getWindowListeners();
		for (int i = 0; i < l.length; i++)
			l[i].windowHasBeenClosed(window);
	}

	protected void firePanelHasBeenOpened(Container panel) {
		IWindowListener[] l = getWindowListeners();
		for (int i = 0; i < l.length; i++)
			l[i].panelHasBeenOpened(panel);
	}

	protected void firePanelHasBeenClosed(Container panel) {
		IWindowListener[] l = getWindowListeners();
		for (int i = 0; i < l.length; i++)
			l[i].panelHasBeenClosed(panel);
	}

	public synchronized void suspendGuiInput() {
		suspendCount++;
		if (suspendCount == 1) {
			JFrame frame = getMainFrame();
			if (frame != null) {
				if (inputBlocker == null) {
					JPanel blocker = new JPanel();
					blocker.setOpaque(false);
					blocker.addMouseListener(new MouseAdapter() {
					});
					blocker.addMouseMotionListener(new MouseAdapter() {
					});
					blocker.addKeyListener(new KeyAdapter() {
					});
					blocker.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					inputBlocker = blocker;
				}
				previousGlassPane = frame.getGlassPane();
				frame.setGlassPane(inputBlocker);
				inputBlocker.setVisible(true);
				inputBlocker.requestFocus();
			}
		}
	}

	public synchronized void resumeGuiInput() {
		if (suspendCount == 0)
			return;
		suspendCount--;
		if (suspendCount == 0 && inputBlocker != null) {
			inputBlocker.setVisible(false);
			JFrame frame = getMainFrame();
			if (frame != null && previousGlassPane != null && frame.getGlassPane() == inputBlocker)
				frame.setGlassPane(previousGlassPane);
			previousGlassPane = null;
		}
	}

	// ------------------------------------------------------------------ plugins

	public void addWindowType(WorkspaceWindowType type) {
		windowTypes.put(type.getTypeId(), type);
	}

	public void addPanelType(WorkspacePanelType type) {
		panelTypes.put(type.getTypeId(), type);
	}

	public void addDialogType(TypedObject type) {
		dialogTypes.put(type.getTypeId(), type);
	}

	/**
	 * windowType: a WorkspaceWindowType with region elements (WorkspaceLayoutPanel or className).
	 */
	class WindowTypeRuleSet extends PluginRuleSet {
		public void addRuleInstances(Digester digester) {
			digester.addRule("*/windowType", new IxleriaObjectCreateRule(WorkspaceWindowType.class));
			digester.addSetProperties("*/windowType");
			digester.addRule("*/windowType/region", new IxleriaObjectCreateRule(WorkspaceLayoutPanel.class));
			digester.addSetProperties("*/windowType/region", "id", "oid");
			digester.addSetNext("*/windowType/region", "addRegion", WorkspaceLayoutPanel.class.getName());
			digester.addRule("*/windowType", new PluginObjectCreatedRule());
		}
	}

	/**
	 * panelType: a WorkspacePanelType (or className) with property elements set on each panel.
	 */
	class PanelTypeRuleSet extends PluginRuleSet {
		public void addRuleInstances(Digester digester) {
			digester.addRule("*/panelType", new IxleriaObjectCreateRule(WorkspacePanelType.class));
			digester.addSetProperties("*/panelType");
			digester.addCallMethod("*/panelType/property", "setProperty", 2);
			digester.addCallParam("*/panelType/property", 0, "name");
			digester.addCallParam("*/panelType/property", 1, "value");
			digester.addRule("*/panelType", new PluginObjectCreatedRule());
		}
	}

	public RuleSet getParserRules(String socketId) {
		if (ADD_WINDOW_TYPE_SOCKET_ID.equals(socketId))
			return new WindowTypeRuleSet();
		if (ADD_PANEL_TYPE_SOCKET_ID.equals(socketId))
			return new PanelTypeRuleSet();
		if (ADD_DIALOG_TYPE_SOCKET_ID.equals(socketId))
			return new SimplePluginRuleSet("dialogType", TypedObject.class);
		if (ADD_WINDOW_LISTENER_SOCKET_ID.equals(socketId))
			return new SimplePluginRuleSet("windowListener", null);
		log.error("getParserRules() - received an invalid socket id: " + socketId);
		return null;
	}

	public void addPlugin(Plugin plugin) {
		String socketId = plugin.getSocketId();
		Object object = plugin.getPluginObject();
		if (ADD_WINDOW_TYPE_SOCKET_ID.equals(socketId) && object instanceof WorkspaceWindowType) {
			addWindowType((WorkspaceWindowType) object);
		} else if (ADD_PANEL_TYPE_SOCKET_ID.equals(socketId) && object instanceof WorkspacePanelType) {
			addPanelType((WorkspacePanelType) object);
		} else if (ADD_DIALOG_TYPE_SOCKET_ID.equals(socketId) && object instanceof TypedObject) {
			addDialogType((TypedObject) object);
		} else if (ADD_WINDOW_LISTENER_SOCKET_ID.equals(socketId) && object instanceof IWindowListener) {
			addWindowListener((IWindowListener) object);
		} else {
			log.error("addPlugin() - unexpected plugin " + object + " for socket " + socketId);
		}
	}

	public void removePlugin(Plugin plugin) {
		String socketId = plugin.getSocketId();
		Object object = plugin.getPluginObject();
		if (ADD_WINDOW_TYPE_SOCKET_ID.equals(socketId) && object instanceof WorkspaceWindowType) {
			windowTypes.remove(((WorkspaceWindowType) object).getTypeId());
		} else if (ADD_PANEL_TYPE_SOCKET_ID.equals(socketId) && object instanceof WorkspacePanelType) {
			panelTypes.remove(((WorkspacePanelType) object).getTypeId());
		} else if (ADD_DIALOG_TYPE_SOCKET_ID.equals(socketId) && object instanceof TypedObject) {
			dialogTypes.remove(((TypedObject) object).getTypeId());
		} else if (ADD_WINDOW_LISTENER_SOCKET_ID.equals(socketId) && object instanceof IWindowListener) {
			removeWindowListener((IWindowListener) object);
		}
	}

	/**
	 * The "open" action of a reopenable panel: opens the panel of its type and oid again. A bean,
	 * so it can be stored with a project's layout.
	 */
	public static class OpenPanelAction extends AbstractAction {

		protected String panelTypeId = null;

		protected String panelOid = null;

		public OpenPanelAction() {
		}

		public OpenPanelAction(String panelTypeId, String panelOid) {
			this.panelTypeId = panelTypeId;
			this.panelOid = panelOid;
		}

		public void actionPerformed(ActionEvent event) {
			WM.WM.openPanel(panelTypeId, panelOid);
		}

		public String getPanelTypeId() {
			return panelTypeId;
		}

		public void setPanelTypeId(String panelTypeId) {
			this.panelTypeId = panelTypeId;
		}

		public String getPanelOid() {
			return panelOid;
		}

		public void setPanelOid(String panelOid) {
			this.panelOid = panelOid;
		}
	}
}
