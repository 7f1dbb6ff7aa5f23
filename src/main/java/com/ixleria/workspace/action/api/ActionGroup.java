package com.ixleria.workspace.action.api;

import com.ixleria.beans.IOrderable;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.naming.IContextProvider;
import com.ixleria.naming.IContextual;
import com.ixleria.util.OrderUtils;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * An ordered group of action items and groups: a menu bar, a menu, a tool bar, a popup menu or a
 * section of one. Its members are ordered by priority and place-before/after. reorder(selection)
 * orders the members again for a selection and passes the selection on to the member groups;
 * subclasses build their members for the selection instead. A member group is shown as a sub
 * menu, or, when inline, as a section between separators.
 */
public class ActionGroup implements IOrderable, IContextual {

	/**
	 * The group id, also its order key.
	 */
	protected String id = null;

	protected String text = null;

	protected String icon = null;

	/**
	 * Comma separated ids of the groups this group belongs to.
	 */
	protected String group = null;

	protected boolean inline = false;

	protected String placeBefore = null;

	protected String placeAfter = null;

	protected int priority = 0;

	protected boolean enabled = true;

	/**
	 * The members as declared.
	 */
	protected List groupsAndItems = new ArrayList();

	/**
	 * The members in order, as shown.
	 */
	protected List orderedGroupsAndItems = new ArrayList();

	/**
	 * False while orderedGroupsAndItems has to be built again.
	 */
	protected boolean reordered = false;

	protected IContextProvider contextProvider = null;

	protected PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	public ActionGroup() {
	}

	/**
	 * Adds a member (an ActionItem or ActionGroup).
	 */
	public void add(Object groupOrItem) {
		if (!groupsAndItems.contains(groupOrItem)) {
			groupsAndItems.add(groupOrItem);
			reordered = false;
		}
	}

	public void remove(Object groupOrItem) {
		if (groupsAndItems.remove(groupOrItem))
			reordered = false;
	}

	/**
	 * Orders the declared members and passes the selection on to the member groups.
	 */
	public void reorder(Object selection) {
		orderedGroupsAndItems = OrderUtils.order(groupsAndItems);
		for (int i = 0; i < orderedGroupsAndItems.size(); i++) {
			if (orderedGroupsAndItems.get(i) instanceof ActionGroup)
				((ActionGroup) orderedGroupsAndItems.get(i)).reorder(selection);
		}
		reordered = true;
		firePropertyChange(id, "?", selection);
	}

	/**
	 * @return the members in order, ordering them first if needed
	 */
	public Iterator getOrderedItems() {
		if (!reordered)
			reorder(null);
		return orderedGroupsAndItems.iterator();
	}

	/**
	 * Adds the members to a menu, popup menu or menu bar: items as menu items, inline groups as
	 * sections between separators and other groups as sub menus.
	 */
	public void fillMenu(JComponent menu) {
		for (Iterator it = getOrderedItems(); it.hasNext();) {
			Object member = it.next();
			if (member instanceof ActionItem) {
				menu.add(new JMenuItem((ActionItem) member));
			} else if (member instanceof ActionGroup) {
				ActionGroup child = (ActionGroup) member;
				if (child.isInline()) {
					addSeparator(menu);
					child.fillMenu(menu);
					addSeparator(menu);
				} else {
					menu.add(child.createMenu());
				}
			}
		}
		removeTrailingSeparator(menu);
	}

	protected static void addSeparator(JComponent menu) {
		int count = menu instanceof JMenu ? ((JMenu) menu).getMenuComponentCount() : menu.getComponentCount();
		if (count == 0)
			return;
		Component last = menu instanceof JMenu ? ((JMenu) menu).getMenuComponent(count - 1) : menu.getComponent(count - 1);
		if (last instanceof JPopupMenu.Separator)
			return;
		if (menu instanceof JMenu)
			((JMenu) menu).addSeparator();
		else if (menu instanceof JPopupMenu)
			((JPopupMenu) menu).addSeparator();
	}

	protected static void removeTrailingSeparator(JComponent menu) {
		JComponent target = menu instanceof JMenu ? ((JMenu) menu).getPopupMenu() : menu;
		int count = target.getComponentCount();
		if (count > 0 && target.getComponent(count - 1) instanceof JPopupMenu.Separator)
			target.remove(count - 1);
	}

	/**
	 * @return a menu showing this group; it is filled again each time it opens, so it follows the
	 *         group's current members
	 */
	public JMenu createMenu() {
		final JMenu menu = new JMenu(getText());
		Icon iconImage = getIconImage();
		if (iconImage != null)
			menu.setIcon(iconImage);
		menu.setEnabled(enabled);
		fillMenu(menu);
		menu.addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
				menu.removeAll();
				fillMenu(menu);
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}
		});
		final PropertyChangeListener enabledListener = new PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent evt) {
				if ("enabled".equals(evt.getPropertyName()))
					menu.setEnabled(isEnabled());
			}
		};
		menu.addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) == 0)
					return;
				removePropertyChangeListener(enabledListener);
				if (menu.isDisplayable()) {
					addPropertyChangeListener(enabledListener);
					menu.setEnabled(isEnabled());
				}
			}
		});
		return menu;
	}

	/**
	 * Adds the members to a tool bar: items as buttons (text hidden when they have an icon) and
	 * member groups between separators.
	 */
	public void fillToolBar(JToolBar toolBar) {
		for (Iterator it = getOrderedItems(); it.hasNext();) {
			Object member = it.next();
			if (member instanceof ActionItem) {
				AbstractButton button = toolBar.add((ActionItem) member);
				button.setHideActionText(((ActionItem) member).getIconImage() != null);
				button.setFocusable(false);
			} else if (member instanceof ActionGroup) {
				if (toolBar.getComponentCount() > 0)
					toolBar.addSeparator();
				((ActionGroup) member).fillToolBar(toolBar);
			}
		}
	}

	protected IResourceManager getResourceManager() {
		return (IResourceManager) Lookup.get(IResourceManager.OID);
	}

	/**
	 * @return the text resolved as resource key, else the resource "groupId.text", else the id
	 */
	public String getText() {
		IResourceManager rm = getResourceManager();
		if (text != null)
			return rm == null ? text : rm.getString(text, new Object[0]);
		if (id != null && rm != null && rm.containsKey(id + ".text"))
			return rm.getString(id + ".text", new Object[0]);
		return id;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @return the icon of the icon key, or null
	 */
	public Icon getIconImage() {
		IResourceManager rm = getResourceManager();
		if (icon == null || rm == null)
			return null;
		return rm.getIcon(rm.getString(icon, new Object[0]), contextProvider);
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getGroupId() {
		return id;
	}

	public void setGroupId(String groupId) {
		this.id = groupId;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public boolean isInline() {
		return inline;
	}

	public void setInline(boolean inline) {
		this.inline = inline;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		boolean old = this.enabled;
		this.enabled = enabled;
		firePropertyChange("enabled", Boolean.valueOf(old), Boolean.valueOf(enabled));
	}

	public IContextProvider getContextProvider() {
		return contextProvider;
	}

	public void setContextProvider(IContextProvider contextProvider) {
		this.contextProvider = contextProvider;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		pcs.firePropertyChange(propertyName, oldValue, newValue);
	}

	/** The id by which siblings name this group in their place lists. */
	public String getOrderKey() {
		return id;
	}

	/** The priority by which this group is ordered among its siblings. */
	public int getPriority() {
		return priority;
	}

	/** Sets the priority by which this group is ordered among its siblings. */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/** The comma separated ids of the siblings this group is placed before. */
	public String getPlaceBefore() {
		return placeBefore;
	}

	/** Sets the comma separated ids of the siblings this group is placed before. */
	public void setPlaceBefore(String placeBefore) {
		this.placeBefore = placeBefore;
	}

	/** The comma separated ids of the siblings this group is placed after. */
	public String getPlaceAfter() {
		return placeAfter;
	}

	/** Sets the comma separated ids of the siblings this group is placed after. */
	public void setPlaceAfter(String placeAfter) {
		this.placeAfter = placeAfter;
	}

	/** The ids of the siblings this group is placed before. */
	public List getPlaceBeforeList() {
		return ActionItem.split(placeBefore);
	}

	/** The ids of the siblings this group is placed after. */
	public List getPlaceAfterList() {
		return ActionItem.split(placeAfter);
	}
}
