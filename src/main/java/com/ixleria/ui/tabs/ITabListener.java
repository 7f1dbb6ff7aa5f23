package com.ixleria.ui.tabs;

import java.awt.Component;

/**
 * Told when tabs of an {@link ITabContainer} are added, removed or selected.
 */
public interface ITabListener {

	/**
	 * @param container the tab container
	 * @param tabIndex the index of the new tab
	 * @param component the tab's component
	 */
	public void tabAdded(ITabContainer container, int tabIndex, Component component);

	/**
	 * @param container the tab container
	 * @param tabIndex the index the tab had
	 * @param component the tab's component
	 */
	public void tabRemoved(ITabContainer container, int tabIndex, Component component);

	/**
	 * @param container the tab container
	 * @param tabIndex the index of the selected tab
	 * @param component the tab's component
	 */
	public void tabSelected(ITabContainer container, int tabIndex, Component component);
}
