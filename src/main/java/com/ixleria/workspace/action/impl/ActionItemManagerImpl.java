package com.ixleria.workspace.action.impl;

import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.core.plugin.api.Plugin;
import com.ixleria.core.plugin.impl.ObjectLookupRule;
import com.ixleria.core.plugin.rules.IxleriaObjectCreateRule;
import com.ixleria.core.plugin.rules.PluginObjectCreatedRule;
import com.ixleria.core.plugin.rules.PluginRuleSet;
import com.ixleria.workspace.action.api.ActionGroup;
import com.ixleria.workspace.action.api.ActionItem;
import com.ixleria.workspace.action.api.IActionItemManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuBar;
import javax.swing.JToolBar;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSet;

/**
 * The action item manager: items and groups come from plugins. Each declares the groups it
 * belongs to; a member whose group is not declared yet joins it when the group arrives.
 */
public class ActionItemManagerImpl extends DefaultModule implements IActionItemManager {

	protected Map items = new HashMap();

	protected Map groups = new HashMap();

	/**
	 * Members waiting for a group, by group id.
	 */
	protected Map pending = new HashMap();

	public ActionItem getActionItem(String itemId) {
		return (ActionItem) items.get(itemId);
	}

	public ActionGroup getActionGroup(String groupId) {
		return (ActionGroup) groups.get(groupId);
	}

	public synchronized void addActionItem(ActionItem item) {
		if (item.getItemId() != null)
			items.put(item.getItemId(), item);
		join(item, item.getGroup());
	}

	public synchronized void addActionGroup(ActionGroup group) {
		if (group.getGroupId() != null) {
			groups.put(group.getGroupId(), group);
			List waiting = (List) pending.remove(group.getGroupId());
			if (waiting != null) {
				for (int i = 0; i < waiting.size(); i++)
					group.add(waiting.get(i));
			}
		}
		join(group, group.getGroup());
	}

	/**
	 * Adds the member to each group named in the comma separated list.
	 */
	protected void join(Object member, String groupIds) {
		if (groupIds == null)
			return;
		String[] ids = groupIds.split(",");
		for (int i = 0; i < ids.length; i++) {
			String groupId = ids[i].trim();
			if (groupId.length() == 0)
				continue;
			ActionGroup group = getActionGroup(groupId);
			if (group != null) {
				group.add(member);
			} else {
				List waiting = (List) pending.get(groupId);
				if (waiting == null) {
					waiting = new ArrayList();
					pending.put(groupId, waiting);
				}
				waiting.add(member);
			}
		}
	}

	protected synchronized void removeMember(Object member) {
		for (Iterator it = groups.values().iterator(); it.hasNext();)
			((ActionGroup) it.next()).remove(member);
		for (Iterator it = pending.values().iterator(); it.hasNext();)
			((List) it.next()).remove(member);
	}

	public JMenuBar createMenuBar(String groupId) {
		JMenuBar menuBar = new JMenuBar();
		ActionGroup group = getActionGroup(groupId);
		if (group != null) {
			group.fillMenu(menuBar);
		} else {
			log.warn("No menu bar group " + groupId);
		}
		return menuBar;
	}

	public JToolBar createToolBar(String groupId) {
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		ActionGroup group = getActionGroup(groupId);
		if (group != null) {
			group.fillToolBar(toolBar);
		} else {
			log.warn("No tool bar group " + groupId);
		}
		return toolBar;
	}

	/**
	 * Parses an item or group element: the className (or default class) is created, the
	 * attributes are set as properties, nested property elements call setProperty(name, value) and
	 * a nested enableExpression element becomes the enable expression. An expression with an oid
	 * is made once and shared by every item naming that oid, so that expressions keeping their
	 * state per class (such as AProjectIsOpenExpression) tell all their items of changes.
	 */
	class ActionRuleSet extends PluginRuleSet {
		protected String element;

		protected Class defaultClass;

		ActionRuleSet(String element, Class defaultClass) {
			this.element = element;
			this.defaultClass = defaultClass;
		}

		public void addRuleInstances(Digester digester) {
			String pattern = "*/" + element;
			digester.addRule(pattern, new IxleriaObjectCreateRule(defaultClass));
			digester.addSetProperties(pattern);
			digester.addCallMethod(pattern + "/property", "setProperty", 2);
			digester.addCallParam(pattern + "/property", 0, "name");
			digester.addCallParam(pattern + "/property", 1, "value");
			digester.addRule(pattern + "/enableExpression", new ObjectLookupRule(null));
			digester.addSetProperties(pattern + "/enableExpression");
			digester.addSetNext(pattern + "/enableExpression", "setEnableExpression", "com.ixleria.beans.IExpression");
			digester.addRule(pattern, new PluginObjectCreatedRule());
		}
	}

	/**
	 * Socket addActionItem takes actionItem elements, addActionGroup actionGroup elements.
	 */
	public RuleSet getParserRules(String socketId) {
		if (ADD_ACTION_ITEM_SOCKET_ID.equals(socketId))
			return new ActionRuleSet("actionItem", ActionItem.class);
		if (ADD_ACTION_GROUP_SOCKET_ID.equals(socketId))
			return new ActionRuleSet("actionGroup", ActionGroup.class);
		log.error("getParserRules() - received an invalid socket id: " + socketId);
		return null;
	}

	public void addPlugin(Plugin plugin) {
		String socketId = plugin.getSocketId();
		Object object = plugin.getPluginObject();
		if (ADD_ACTION_ITEM_SOCKET_ID.equals(socketId) && object instanceof ActionItem) {
			addActionItem((ActionItem) object);
		} else if (ADD_ACTION_GROUP_SOCKET_ID.equals(socketId) && object instanceof ActionGroup) {
			addActionGroup((ActionGroup) object);
		} else {
			log.error("addPlugin() - unexpected plugin " + object + " for socket " + socketId);
		}
	}

	public void removePlugin(Plugin plugin) {
		Object object = plugin.getPluginObject();
		if (object instanceof ActionItem) {
			items.remove(((ActionItem) object).getItemId());
		} else if (object instanceof ActionGroup) {
			groups.remove(((ActionGroup) object).getGroupId());
			requeue(((ActionGroup) object).getGroupId());
		}
		removeMember(object);
	}

	/**
	 * Puts the known members of a removed group back to waiting for it.
	 */
	private synchronized void requeue(String groupId) {
		List members = new ArrayList(items.values());
		members.addAll(groups.values());
		for (int i = 0; i < members.size(); i++) {
			Object member = members.get(i);
			String ids = member instanceof ActionItem ? ((ActionItem) member).getGroup() : ((ActionGroup) member).getGroup();
			String[] parts = ids == null ? new String[0] : ids.split(",");
			for (int j = 0; j < parts.length; j++) {
				if (parts[j].trim().equals(groupId)) {
					join(member, groupId);
					break;
				}
			}
		}
	}
}
