package com.ixleria.workspace.action.api;

import com.ixleria.beans.IExpression;
import com.ixleria.beans.IOrderable;
import com.ixleria.beans.ReflectiveBean;
import com.ixleria.core.command.api.CommandException;
import com.ixleria.core.command.api.ICommandManager;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.Params;
import com.ixleria.core.plugin.api.DefaultConfigurable;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.naming.IContextProvider;
import com.ixleria.naming.IContextual;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * A Swing action declared by a plugin and shown as menu item or tool bar button. By default it
 * runs its command id through the command manager, with the user object of the popup menu it was
 * chosen from as parameters. Text and icon are resource keys or literal values; without a text
 * the resource "itemId.text" is used. An enable expression, when set, keeps the item enabled only
 * while the expression is true.
 */
public class ActionItem extends AbstractAction implements IOrderable, IContextual {

	/**
	 * The item id, also its order key.
	 */
	protected String id = null;

	protected String commandId = null;

	protected String text = null;

	/**
	 * Resource key (or file name) of the icon.
	 */
	protected String icon = null;

	/**
	 * An icon given directly, taking precedence over the icon key.
	 */
	protected Icon iconImage = null;

	protected KeyStroke accelerator = null;

	/**
	 * Key of a Swing action in the action map of the focused component.
	 */
	protected Object componentAction = null;

	/**
	 * Comma separated ids of the groups the item belongs to.
	 */
	protected String group = null;

	protected String placeBefore = null;

	protected String placeAfter = null;

	protected int priority = 0;

	protected IExpression enableExpression = null;

	protected boolean expressionBound = false;

	protected IContextProvider contextProvider = null;

	protected transient ICommandManager cm = null;

	protected transient org.apache.commons.logging.Log log = null;

	protected DefaultConfigurable configurableSupport = null;

	public ActionItem() {
		super();
		cm = (ICommandManager) Lookup.get(ICommandManager.OID);
		log = org.apache.commons.logging.LogFactory.getLog(getClass());
		configurableSupport = new DefaultConfigurable(this);
	}

	/**
	 * Runs the command id with the user object of the source's popup menu as parameters. Failures
	 * are logged.
	 */
	public void actionPerformed(ActionEvent event) {
		if (commandId == null) {
			log.warn("Action item " + id + " has no command id");
			return;
		}
		Object userObject = (event != null && event.getSource() instanceof Component) ? getUserObject((Component) event
				.getSource()) : null;
		try {
			if (userObject instanceof Params) {
				cm.execute(commandId, (Params) userObject);
			} else if (userObject != null) {
				cm.execute(commandId, new Params(new Object[] { "userObject", userObject }));
			} else {
				cm.execute(commandId);
			}
		} catch (CommandException e) {
			e.logException();
		}
		updateProperties();
	}

	/**
	 * Walks up from the component to the popup menu it belongs to (through invokers of sub menus)
	 * and returns that menu's user object.
	 * 
	 * @return the user object, or null when the component is not in an ActionItemPopupMenu
	 */
	public Object getUserObject(Component source) {
		Component c = source;
		while (c != null) {
			if (c instanceof ActionItemPopupMenu) {
				return ((ActionItemPopupMenu) c).getUserObject();
			}
			c = (c instanceof JPopupMenu) ? ((JPopupMenu) c).getInvoker() : c.getParent();
		}
		return null;
	}

	/**
	 * Name, icon, accelerator and tool tip are computed from the item's settings.
	 */
	public Object getValue(String key) {
		if (NAME.equals(key))
			return getText();
		if (SMALL_ICON.equals(key))
			return getIconImage();
		if (ACCELERATOR_KEY.equals(key))
			return getAccelerator();
		if (SHORT_DESCRIPTION.equals(key))
			return getToolTipText();
		if (ACTION_COMMAND_KEY.equals(key))
			return commandId;
		return super.getValue(key);
	}

	/**
	 * Tells the menus and buttons of the item to show its current text, icon and accelerator and
	 * updates the enabled state from the enable expression.
	 */
	public void updateProperties() {
		firePropertyChange(NAME, null, getText());
		firePropertyChange(SMALL_ICON, null, getIconImage());
		firePropertyChange(ACCELERATOR_KEY, null, getAccelerator());
		updateEnabled();
	}

	/**
	 * Sets the enabled state to the value of the enable expression, if there is one.
	 */
	public void updateEnabled() {
		if (enableExpression != null) {
			setEnabled(enableExpression.evaluate(this));
		}
	}

	/**
	 * The first call binds the enable expression, so it is evaluated only once the managers it
	 * asks are running.
	 */
	public boolean isEnabled() {
		if (enableExpression != null && !expressionBound) {
			expressionBound = true;
			if (enableExpression instanceof ReflectiveBean) {
				((ReflectiveBean) enableExpression).addPropertyChangeListener(new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						updateEnabled();
					}
				});
			}
			updateEnabled();
		}
		return enabled;
	}

	protected IResourceManager getResourceManager() {
		return (IResourceManager) Lookup.get(IResourceManager.OID);
	}

	/**
	 * @return the text resolved as resource key, else the resource "itemId.text", else the item id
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
		String old = getText();
		this.text = text;
		firePropertyChange(NAME, old, getText());
	}

	/**
	 * @return the resource "itemId.tooltip", or null
	 */
	public String getToolTipText() {
		IResourceManager rm = getResourceManager();
		if (id != null && rm != null && rm.containsKey(id + ".tooltip"))
			return rm.getString(id + ".tooltip", new Object[0]);
		return null;
	}

	/**
	 * @return the icon set directly, else the icon of the icon key, else of the resource
	 *         "itemId.icon", else null
	 */
	public Icon getIconImage() {
		if (iconImage != null)
			return iconImage;
		IResourceManager rm = getResourceManager();
		if (rm == null)
			return null;
		String key = icon;
		if (key == null && id != null && rm.containsKey(id + ".icon"))
			key = id + ".icon";
		if (key == null)
			return null;
		return rm.getIcon(rm.getString(key, new Object[0]), contextProvider);
	}

	public void setIconImage(Icon iconImage) {
		this.iconImage = iconImage;
		firePropertyChange(SMALL_ICON, null, getIconImage());
	}

	public String getIcon() {
		return icon;
	}

	/**
	 * @param icon resource key (or file name) of the icon
	 */
	public void setIcon(String icon) {
		this.icon = icon;
		firePropertyChange(SMALL_ICON, null, getIconImage());
	}

	public KeyStroke getAccelerator() {
		return accelerator;
	}

	/**
	 * @param accelerator a key stroke such as "ctrl S" or "DELETE"
	 */
	public void setAccelerator(String accelerator) {
		this.accelerator = accelerator == null ? null : KeyStroke.getKeyStroke(accelerator);
	}

	public Object getComponentAction() {
		return componentAction;
	}

	public void setComponentAction(String componentAction) {
		this.componentAction = componentAction;
	}

	public String getItemId() {
		return id;
	}

	public void setItemId(String itemId) {
		this.id = itemId;
	}

	public String getCommandId() {
		return commandId;
	}

	public void setCommandId(String commandId) {
		this.commandId = commandId;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setEnableExpression(IExpression enableExpression) {
		this.enableExpression = enableExpression;
		this.expressionBound = false;
	}

	public IContextProvider getContextProvider() {
		return contextProvider;
	}

	public void setContextProvider(IContextProvider contextProvider) {
		this.contextProvider = contextProvider;
	}

	public Object getProperty(String key) {
		return configurableSupport.getProperty(key);
	}

	public void setProperty(String key, Object value) {
		configurableSupport.setProperty(key, value);
	}

	public Map getProperties() {
		return configurableSupport.getProperties();
	}

	public void setProperties(Map properties) {
		configurableSupport.setProperties(properties);
	}

	public Set keySet() {
		return configurableSupport.keySet();
	}

	/** The id by which siblings name this item in their place lists. */
	public String getOrderKey() {
		return id;
	}

	/** The priority by which this item is ordered among its siblings. */
	public int getPriority() {
		return priority;
	}

	/** Sets the priority by which this item is ordered among its siblings. */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/** The comma separated ids of the siblings this item is placed before. */
	public String getPlaceBefore() {
		return placeBefore;
	}

	/** Sets the comma separated ids of the siblings this item is placed before. */
	public void setPlaceBefore(String placeBefore) {
		this.placeBefore = placeBefore;
	}

	/** The comma separated ids of the siblings this item is placed after. */
	public String getPlaceAfter() {
		return placeAfter;
	}

	/** Sets the comma separated ids of the siblings this item is placed after. */
	public void setPlaceAfter(String placeAfter) {
		this.placeAfter = placeAfter;
	}

	/** The ids of the siblings this item is placed before. */
	public List getPlaceBeforeList() {
		return split(placeBefore);
	}

	/** The ids of the siblings this item is placed after. */
	public List getPlaceAfterList() {
		return split(placeAfter);
	}

	/**
	 * Splits a comma separated list of ids.
	 */
	protected static List split(String ids) {
		List list = new ArrayList();
		if (ids != null) {
			String[] parts = ids.split(",");
			for (int i = 0; i < parts.length; i++) {
				if (parts[i].trim().length() > 0)
					list.add(parts[i].trim());
			}
		}
		return list;
	}

	public String toString() {
		return getClass().getName() + "[" + id + "]";
	}
}
