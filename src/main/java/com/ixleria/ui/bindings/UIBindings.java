package com.ixleria.ui.bindings;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import com.ixleria.ui.components.JListComponent;

/**
 * Binds listeners to the components of a form and reads the values the components hold. The
 * bound components are the root and every named component below it, since a component's name
 * is the property it stands for.
 */
public class UIBindings {

	/**
	 * Adds a listener of the given type to the root and to every named component below it that
	 * takes such listeners. An InputVerifier is set as the component's verifier, and a
	 * DocumentListener is added to the document of text components.
	 *
	 * @param root the component to start at
	 * @param listener the listener
	 * @param listenerType the listener's type, e.g. ActionListener.class
	 */
	public static void bindListener(Component root, Object listener, Class listenerType) {
		if (root == null || listener == null) {
			return;
		}
		bind(root, listener, listenerType);
		bindNamedChildren(root, listener, listenerType);
	}

	/**
	 * Binds the listener, as {@link #bindListener} does, for every listener interface it
	 * implements.
	 *
	 * @param root the component to start at
	 * @param listener the listener
	 */
	public static void bindListeners(Component root, EventListener listener) {
		List types = new ArrayList();
		for (Class c = listener.getClass(); c != null; c = c.getSuperclass()) {
			collectListenerInterfaces(c, types);
		}
		for (int i = 0; i < types.size(); i++) {
			bindListener(root, listener, (Class) types.get(i));
		}
	}

	/**
	 * Gets the value a component holds: the text of text components and labels, the selection
	 * state of toggle buttons, the selected item of combo boxes, the value of sliders, spinners and
	 * progress bars, the elements of lists and the models of trees and tables.
	 *
	 * @param component the component
	 * @return its value, or null for components that hold none
	 */
	public static Object getComponentValue(JComponent component) {
		if (component instanceof JTextComponent) {
			return ((JTextComponent) component).getText();
		} else if (component instanceof JToggleButton) {
			return Boolean.valueOf(((JToggleButton) component).isSelected());
		} else if (component instanceof JComboBox) {
			return ((JComboBox) component).getSelectedItem();
		} else if (component instanceof JLabel) {
			return ((JLabel) component).getText();
		} else if (component instanceof JSlider) {
			return Integer.valueOf(((JSlider) component).getValue());
		} else if (component instanceof JSpinner) {
			return ((JSpinner) component).getValue();
		} else if (component instanceof JProgressBar) {
			return Integer.valueOf(((JProgressBar) component).getValue());
		} else if (component instanceof JList) {
			return toList(((JList) component).getModel());
		} else if (component instanceof JListComponent) {
			return toList(((JListComponent) component).getModel());
		} else if (component instanceof JTree) {
			return ((JTree) component).getModel();
		} else if (component instanceof JTable) {
			return ((JTable) component).getModel();
		}
		return null;
	}

	/**
	 * @return the model's elements as a list; null for no model
	 */
	protected static List toList(ListModel model) {
		if (model == null) {
			return null;
		}
		List list = new ArrayList();
		for (int i = 0; i < model.getSize(); i++) {
			list.add(model.getElementAt(i));
		}
		return list;
	}

	/**
	 * Binds the listener to the named components below the container, at any depth.
	 */
	protected static void bindNamedChildren(Component c, Object listener, Class listenerType) {
		if (c instanceof Container) {
			Component[] children = ((Container) c).getComponents();
			for (int i = 0; i < children.length; i++) {
				if (children[i].getName() != null) {
					bind(children[i], listener, listenerType);
				}
				bindNamedChildren(children[i], listener, listenerType);
			}
		}
	}

	/**
	 * Binds the listener to one component, when the component takes that listener type.
	 */
	protected static void bind(Component c, Object listener, Class listenerType) {
		if (listenerType == InputVerifier.class) {
			if (c instanceof JComponent) {
				((JComponent) c).setInputVerifier((InputVerifier) listener);
			}
		} else if (listenerType == DocumentListener.class) {
			if (c instanceof JTextComponent) {
				((JTextComponent) c).getDocument().addDocumentListener((DocumentListener) listener);
			}
		} else {
			String name = listenerType.getName();
			name = "add" + name.substring(name.lastIndexOf('.') + 1);
			try {
				Method m = c.getClass().getMethod(name, new Class[] { listenerType });
				m.invoke(c, new Object[] { listener });
			} catch (NoSuchMethodException e) {
				// the component takes no listener of this type
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds the EventListener sub-interfaces a class implements, directly or through other
	 * interfaces.
	 */
	protected static void collectListenerInterfaces(Class c, List types) {
		Class[] interfaces = c.getInterfaces();
		for (int i = 0; i < interfaces.length; i++) {
			if (interfaces[i] != EventListener.class && EventListener.class.isAssignableFrom(interfaces[i])) {
				if (!types.contains(interfaces[i])) {
					types.add(interfaces[i]);
				}
				collectListenerInterfaces(interfaces[i], types);
			}
		}
	}
}
