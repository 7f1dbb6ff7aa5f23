package com.ixleria.workspace.richtext;

import com.ixleria.core.directory.Lookup;
import com.ixleria.workspace.action.api.ActionGroup;
import com.ixleria.workspace.action.api.ActionItem;
import com.ixleria.workspace.action.api.IActionItemManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * A group offering a color popup. A chosen color is set on the ISetColorAction item named by
 * colorActionId, which then runs with the current component as source.
 */
public class ColorActionGroup extends ActionGroup {

	protected ColorChooserMenu colorChooser = null;

	protected JPopupMenu popup = null;

	/**
	 * The component the color is applied to; the source of the action event.
	 */
	protected Component currentComponent = null;

	/**
	 * Item id of the ISetColorAction that applies the color.
	 */
	protected String colorActionId = null;

	/**
	 * @return the popup: the color chooser menu; subclasses add entries such as "no color"
	 */
	protected JPopupMenu createPopupMenu() {
		colorChooser = createChooseColorMenu();
		popup = doCreatePopupMenu();
		popup.add(colorChooser);
		return popup;
	}

	/**
	 * @return an empty popup that leaves the focus where it is
	 */
	protected JPopupMenu doCreatePopupMenu() {
		JPopupMenu menu = new JPopupMenu();
		menu.setFocusable(false);
		return menu;
	}

	/**
	 * @return a color chooser menu whose choices are applied with setColor
	 */
	protected ColorChooserMenu createChooseColorMenu() {
		ColorChooserMenu menu = new ColorChooserMenu(getText());
		menu.setFocusable(false);
		menu.addPropertyChangeListener("selectedColor", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				setColor((Color) evt.getNewValue());
			}
		});
		return menu;
	}

	/**
	 * @return the popup, made on first use
	 */
	public JPopupMenu getPopupMenu() {
		if (popup == null)
			createPopupMenu();
		return popup;
	}

	/**
	 * Sets the color on the color action and runs it.
	 */
	protected void setColor(Color color) {
		IActionItemManager manager = (IActionItemManager) Lookup.get(IActionItemManager.OID);
		ActionItem action = (manager == null || colorActionId == null) ? null : manager.getActionItem(colorActionId);
		if (!(action instanceof ISetColorAction)) {
			org.apache.commons.logging.LogFactory.getLog(getClass()).warn("No color action " + colorActionId);
			return;
		}
		((ISetColorAction) action).setColor(color);
		Object source = currentComponent != null ? currentComponent : this;
		action.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, null));
	}

	/**
	 * A tool bar shows the group as a button opening the popup.
	 */
	public void fillToolBar(JToolBar toolBar) {
		final JButton button = new JButton(getIconImage());
		if (button.getIcon() == null)
			button.setText(getText());
		button.setToolTipText(getText());
		button.setFocusable(false);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getPopupMenu().show((AbstractButton) e.getSource(), 0, ((AbstractButton) e.getSource()).getHeight());
			}
		});
		toolBar.add(button);
	}

	public void setColorActionId(String colorActionId) {
		this.colorActionId = colorActionId;
	}
}
