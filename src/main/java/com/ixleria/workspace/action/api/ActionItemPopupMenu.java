package com.ixleria.workspace.action.api;

import com.ixleria.core.directory.Lookup;

import javax.swing.JPopupMenu;

/**
 * A popup menu built from the action group of a menu id. reorder(selection) builds the items for
 * a selection; the user object (usually Params) is what the items' commands receive.
 */
public class ActionItemPopupMenu extends JPopupMenu {

	protected ActionGroup group = null;

	protected Object userObject = null;

	/**
	 * Builds the menu from the group with this id; an unknown id gives an empty menu.
	 */
	public ActionItemPopupMenu(String menuId) {
		super();
		IActionItemManager manager = (IActionItemManager) Lookup.get(IActionItemManager.OID);
		if (manager != null)
			group = manager.getActionGroup(menuId);
		if (group != null)
			group.fillMenu(this);
	}

	/**
	 * Builds the items again for the selection.
	 */
	public void reorder(Object selection) {
		if (group != null) {
			group.reorder(selection);
			removeAll();
			group.fillMenu(this);
		}
	}

	public Object getUserObject() {
		return userObject;
	}

	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}
}
