package com.ixleria.beans;

/**
 * An object that can be selected or not, such as a toggle.
 */
public interface ISelectable {

	/**
	 * @return true when selected
	 */
	public boolean isSelected();

	/**
	 * @param selected the new selection state
	 */
	public void setSelected(boolean selected);
}
