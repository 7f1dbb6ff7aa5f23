package com.ixleria.ui.tabs;

/**
 * A container of tabs that tells {@link ITabListener}s when its tabs are added, removed or
 * selected.
 */
public interface ITabContainer {

	/**
	 * @param listener told of tab changes
	 */
	public void addTabListener(ITabListener listener);

	/**
	 * @param listener the listener to remove
	 */
	public void removeTabListener(ITabListener listener);
}
