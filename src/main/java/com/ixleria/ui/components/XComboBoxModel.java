package com.ixleria.ui.components;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * A combo box model over a List. The first element starts selected.
 */
public class XComboBoxModel extends AbstractListModel implements ComboBoxModel {

	/**
	 * The elements.
	 */
	protected List items;

	/**
	 * The selected element, or null.
	 */
	protected Object selectedItem;

	/**
	 * Constructs an empty model.
	 */
	public XComboBoxModel() {
		this(new ArrayList());
	}

	/**
	 * Constructs a model over a list.
	 *
	 * @param items the elements, kept as given
	 */
	public XComboBoxModel(List items) {
		this.items = items == null ? new ArrayList() : items;
		if (this.items.size() > 0) {
			selectedItem = this.items.get(0);
		}
	}

	/**
	 * @see javax.swing.ListModel#getSize()
	 */
	public int getSize() {
		return items.size();
	}

	/**
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	public Object getElementAt(int index) {
		return items.get(index);
	}

	/**
	 * @see javax.swing.ComboBoxModel#getSelectedItem()
	 */
	public Object getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Selects an item and tells the listeners when the selection changed.
	 *
	 * @see javax.swing.ComboBoxModel#setSelectedItem(java.lang.Object)
	 */
	public void setSelectedItem(Object anItem) {
		if (selectedItem == null ? anItem != null : !selectedItem.equals(anItem)) {
			selectedItem = anItem;
			fireContentsChanged(this, -1, -1);
		}
	}
}
