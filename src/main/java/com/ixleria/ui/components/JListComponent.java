package com.ixleria.ui.components;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A panel that shows every element of a ListModel as a component of its own, side by side, and
 * follows the model's changes. Its list data listeners hear of every change of the shown list,
 * including a new model.
 */
public class JListComponent extends JPanel {

	/**
	 * The shown model, or null.
	 */
	protected ListModel model;

	/**
	 * Listeners told of changes to the shown list.
	 */
	protected EventListenerList listDataListeners = new EventListenerList();

	/**
	 * Rebuilds the element components and passes the model's events on.
	 */
	protected ListDataListener modelListener = new ListDataListener() {
		public void intervalAdded(ListDataEvent e) {
			rebuild();
			fireListDataEvent(new ListDataEvent(JListComponent.this, e.getType(), e.getIndex0(), e.getIndex1()));
		}

		public void intervalRemoved(ListDataEvent e) {
			rebuild();
			fireListDataEvent(new ListDataEvent(JListComponent.this, e.getType(), e.getIndex0(), e.getIndex1()));
		}

		public void contentsChanged(ListDataEvent e) {
			rebuild();
			fireListDataEvent(new ListDataEvent(JListComponent.this, e.getType(), e.getIndex0(), e.getIndex1()));
		}
	};

	/**
	 * Constructs an empty list component.
	 */
	public JListComponent() {
		super(new FlowLayout(FlowLayout.LEFT, 4, 0));
	}

	/**
	 * @return the shown model, or null
	 */
	public ListModel getModel() {
		return model;
	}

	/**
	 * Shows another model and tells the listeners that the contents changed.
	 *
	 * @param model the model to show; null shows nothing
	 */
	public void setModel(ListModel model) {
		if (this.model != null) {
			this.model.removeListDataListener(modelListener);
		}
		this.model = model;
		if (model != null) {
			model.addListDataListener(modelListener);
		}
		rebuild();
		int last = model == null ? -1 : model.getSize() - 1;
		fireListDataEvent(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, last));
	}

	/**
	 * @param l told of changes to the shown list
	 */
	public void addListDataListener(ListDataListener l) {
		listDataListeners.add(ListDataListener.class, l);
	}

	/**
	 * @param l the listener to remove
	 */
	public void removeListDataListener(ListDataListener l) {
		listDataListeners.remove(ListDataListener.class, l);
	}

	/**
	 * Makes the component that shows one element.
	 *
	 * @param element the element
	 * @param index its index in the model
	 * @return a label with the element's text
	 */
	protected Component createElementComponent(Object element, int index) {
		return new JLabel(element == null ? "" : element.toString());
	}

	/**
	 * Replaces the element components with ones for the model's current elements.
	 */
	protected void rebuild() {
		removeAll();
		for (int i = 0; model != null && i < model.getSize(); i++) {
			add(createElementComponent(model.getElementAt(i), i));
		}
		revalidate();
		repaint();
	}

	/**
	 * Tells every listener of the event.
	 *
	 * @param e the event
	 */
	protected void fireListDataEvent(ListDataEvent e) {
		Object[] listeners = listDataListeners.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			ListDataListener l = (ListDataListener) listeners[i + 1];
			switch (e.getType()) {
				case ListDataEvent.INTERVAL_ADDED:
					l.intervalAdded(e);
					break;
				case ListDataEvent.INTERVAL_REMOVED:
					l.intervalRemoved(e);
					break;
				default:
					l.contentsChanged(e);
			}
		}
	}
}
