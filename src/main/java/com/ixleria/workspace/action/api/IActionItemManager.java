package com.ixleria.workspace.action.api;

import com.ixleria.core.module.api.IConfigurableModule;

import javax.swing.JMenuBar;
import javax.swing.JToolBar;

/**
 * Keeps the action items and groups declared by plugins and builds menu bars and tool bars from
 * the groups.
 */
public interface IActionItemManager extends IConfigurableModule {

	public static final String OID = "com.ixleria.workspace.action.api.IActionItemManager";

	public static final String ADD_ACTION_ITEM_SOCKET_ID = OID + ".addActionItem";

	public static final String ADD_ACTION_GROUP_SOCKET_ID = OID + ".addActionGroup";

	/**
	 * @return the item of this id, or null
	 */
	public ActionItem getActionItem(String itemId);

	/**
	 * @return the group of this id, or null
	 */
	public ActionGroup getActionGroup(String groupId);

	/**
	 * Adds an item and puts it into the groups named by its group property.
	 */
	public void addActionItem(ActionItem item);

	/**
	 * Adds a group and puts it into the groups named by its group property.
	 */
	public void addActionGroup(ActionGroup group);

	/**
	 * @return a menu bar with a menu for each member group of the group
	 */
	public JMenuBar createMenuBar(String groupId);

	/**
	 * @return a tool bar with the members of the group
	 */
	public JToolBar createToolBar(String groupId);
}
