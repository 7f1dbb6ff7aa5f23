package com.ixleria.workspace.window.plaf.basic;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Focus helpers of the workspace.
 */
public class BasicFocusUtils {

	/**
	 * Gives the focus to the component, or when it cannot take it, to its first focusable,
	 * showing and enabled descendant.
	 * 
	 * @return the component asked to take the focus, or null when there is none
	 */
	public static Component findFocus(Component component) {
		Component target = findFocusable(component);
		if (target != null) {
			target.requestFocus();
		}
		return target;
	}

	/**
	 * @return the component itself or its first descendant that can take the focus, or null
	 */
	protected static Component findFocusable(Component component) {
		if (component == null || !component.isVisible()) {
			return null;
		}
		if (component.isFocusable() && component.isEnabled() && component.isShowing()) {
			return component;
		}
		if (component instanceof Container) {
			Component[] children = ((Container) component).getComponents();
			for (int i = 0; i < children.length; i++) {
				Component found = findFocusable(children[i]);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Tells the listener of each new permanent focus owner; changes to no owner (while another
	 * window or a menu has the focus) are not passed on. The new owner is the event's new value.
	 */
	public static void addRelevantFocusChangeListener(final PropertyChangeListener listener) {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner",
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						if (evt.getNewValue() != null) {
							listener.propertyChange(evt);
						}
					}
				});
	}
}
