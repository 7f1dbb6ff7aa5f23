package com.ixleria.workspace.window.api;

import com.ixleria.ui.tabs.ITabContainer;
import com.ixleria.ui.tabs.ITabListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A workspace panel showing its components as tabs. Tab listeners hear of tabs added, removed
 * and selected. initTabs runs once, from init or, when init was skipped, from startup, so that
 * subclass fields are set by then.
 */
public class WorkspaceTabPanel extends WorkspacePanel implements ITabContainer {

	protected Log log = LogFactory.getLog(getClass());

	/**
	 * Whether tabs show the icons they are given.
	 */
	protected boolean showTabIcons = false;

	/**
	 * Whether a right click on a tab offers to close it; read by initTabs.
	 */
	protected boolean addClosePopup = true;

	protected JTabbedPane tabbedPane = null;

	protected List tabListeners = new ArrayList();

	protected boolean tabsInitialized = false;

	/**
	 * The component selected last, so that a selection event is fired only on a change.
	 */
	protected Component lastSelected = null;

	public WorkspaceTabPanel() {
		super();
		tabbedPane = new JTabbedPane();
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				Component selected = tabbedPane.getSelectedComponent();
				if (selected != lastSelected) {
					lastSelected = selected;
					if (selected != null)
						fireTabSelected(tabbedPane.getSelectedIndex(), selected);
				}
			}
		});
		super.addImpl(tabbedPane, BorderLayout.CENTER, -1);
	}

	/**
	 * Sets up the tabs once.
	 */
	public boolean init() {
		if (!tabsInitialized) {
			tabsInitialized = true;
			initTabs();
		}
		return true;
	}

	/**
	 * Sets up the tabs if init has not run, then starts the panel.
	 */
	public boolean startup() {
		init();
		return super.startup();
	}

	/**
	 * Installs the close popup on the tabs when addClosePopup is set. Subclasses add their tab
	 * listeners here.
	 */
	protected void initTabs() {
		if (addClosePopup) {
			tabbedPane.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					showPopup(e);
				}

				public void mouseReleased(MouseEvent e) {
					showPopup(e);
				}

				protected void showPopup(MouseEvent e) {
					if (!e.isPopupTrigger() && !SwingUtilities.isRightMouseButton(e))
						return;
					int index = tabbedPane.indexAtLocation(e.getX(), e.getY());
					if (index < 0 || e.getID() != MouseEvent.MOUSE_PRESSED)
						return;
					final Component component = tabbedPane.getComponentAt(index);
					JPopupMenu popup = new JPopupMenu();
					JMenuItem close = new JMenuItem(javax.swing.UIManager.getString("InternalFrameTitlePane.closeButtonText"));
					if (close.getText() == null || close.getText().length() == 0)
						close.setText("Close");
					close.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							remove(component);
						}
					});
					popup.add(close);
					popup.show(tabbedPane, e.getX(), e.getY());
				}
			});
		}
	}

	public void addTabListener(ITabListener listener) {
		if (listener != null && !tabListeners.contains(listener))
			tabListeners.add(listener);
	}

	public void removeTabListener(ITabListener listener) {
		tabListeners.remove(listener);
	}

	protected void fireTabAdded(int index, Component component) {
		ITabListener[] l = (ITabListener[]) tabListeners.toArray(new ITabListener[tabListeners.size()]);
		for (int i = 0; i < l.length; i++)
			l[i].tabAdded(this, index, component);
	}

	protected void fireTabRemoved(int index, Component component) {
		ITabListener[] l = (ITabListener[]) tabListeners.toArray(new ITabListener[tabListeners.size()]);
		for (int i = 0; i < l.length; i++)
			l[i].tabRemoved(this, index, component);
	}

	protected void fireTabSelected(int index, Component component) {
		ITabListener[] l = (ITabListener[]) tabListeners.toArray(new ITabListener[tabListeners.size()]);
		for (int i = 0; i < l.length; i++)
			l[i].tabSelected(this, index, component);
	}

	/**
	 * Adds a tab and selects it. A component that is already a tab is only selected.
	 */
	public void addTab(String title, Icon icon, Component component) {
		int index = tabbedPane.indexOfComponent(component);
		if (index < 0) {
			tabbedPane.addTab(title, showTabIcons ? icon : null, component);
			index = tabbedPane.indexOfComponent(component);
			fireTabAdded(index, component);
		}
		tabbedPane.setSelectedIndex(index);
	}

	/**
	 * Adds the component as a tab with this title.
	 */
	public Component add(String title, Component component) {
		addTab(title, null, component);
		return component;
	}

	/**
	 * Removes the tab of the component without telling the tab listeners. Nothing happens when
	 * the component is not a tab.
	 */
	public void removeTab(Component component) {
		int index = tabbedPane.indexOfComponent(component);
		if (index >= 0)
			tabbedPane.removeTabAt(index);
	}

	/**
	 * Removes the tab of the component and tells the tab listeners; a component that is no tab is
	 * removed from the panel itself.
	 */
	public void remove(Component component) {
		int index = tabbedPane.indexOfComponent(component);
		if (index >= 0) {
			tabbedPane.removeTabAt(index);
			fireTabRemoved(index, component);
		} else if (component != null && component.getParent() == this) {
			super.remove(component);
		}
	}

	public int getTabCount() {
		return tabbedPane.getTabCount();
	}

	public int getSelectedIndex() {
		return tabbedPane.getSelectedIndex();
	}

	public void setSelectedIndex(int index) {
		if (index >= 0 && index < tabbedPane.getTabCount())
			tabbedPane.setSelectedIndex(index);
	}

	public Component getSelectedComponent() {
		return tabbedPane.getSelectedComponent();
	}

	/**
	 * Selects the tab of the component; throws IllegalArgumentException when it is no tab.
	 */
	public void setSelectedComponent(Component component) {
		tabbedPane.setSelectedComponent(component);
	}

	/**
	 * @return the component of the tab at index
	 */
	public Component getComponentAt(int index) {
		return tabbedPane.getComponentAt(index);
	}

	/**
	 * @return the index of the tab of the component, or -1
	 */
	public int getComponentIndex(Component component) {
		return tabbedPane.indexOfComponent(component);
	}

	public void setTitleAt(int index, String title) {
		tabbedPane.setTitleAt(index, title);
	}

	public String getTitleAt(int index) {
		return tabbedPane.getTitleAt(index);
	}

	public void setIconAt(int index, Icon icon) {
		tabbedPane.setIconAt(index, showTabIcons ? icon : null);
	}

	/**
	 * @param placement "top", "bottom", "left" or "right"; other values are ignored
	 */
	public void setTabPlacement(String placement) {
		if ("top".equalsIgnoreCase(placement))
			tabbedPane.setTabPlacement(JTabbedPane.TOP);
		else if ("bottom".equalsIgnoreCase(placement))
			tabbedPane.setTabPlacement(JTabbedPane.BOTTOM);
		else if ("left".equalsIgnoreCase(placement))
			tabbedPane.setTabPlacement(JTabbedPane.LEFT);
		else if ("right".equalsIgnoreCase(placement))
			tabbedPane.setTabPlacement(JTabbedPane.RIGHT);
	}

	public void setAddClosePopup(boolean addClosePopup) {
		this.addClosePopup = addClosePopup;
	}

	public void setShowTabIcons(boolean showTabIcons) {
		this.showTabIcons = showTabIcons;
	}
}
