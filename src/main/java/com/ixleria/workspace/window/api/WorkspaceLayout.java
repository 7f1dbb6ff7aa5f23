package com.ixleria.workspace.window.api;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The content of a workspace window: its layout regions arranged around the center region with
 * split panes (north and south above and below the center, west and east beside them).
 */
public class WorkspaceLayout extends JPanel {

	/**
	 * Regions by id, in the order they were added.
	 */
	protected Map regions = new LinkedHashMap();

	public WorkspaceLayout() {
		super(new BorderLayout());
	}

	/**
	 * Adds a region; call layoutRegions when all regions are added.
	 */
	public void addRegion(WorkspaceLayoutPanel region) {
		regions.put(region.getOid(), region);
	}

	/**
	 * @return the region of this id, or null
	 */
	public WorkspaceLayoutPanel getRegion(String regionId) {
		return (WorkspaceLayoutPanel) regions.get(regionId);
	}

	/**
	 * @return the regions in the order they were added
	 */
	public List getRegions() {
		return new ArrayList(regions.values());
	}

	/**
	 * @return the panels shown as tabs in the regions
	 */
	public List getPanels() {
		List panels = new ArrayList();
		for (Iterator it = regions.values().iterator(); it.hasNext();) {
			WorkspaceLayoutPanel region = (WorkspaceLayoutPanel) it.next();
			for (int i = 0; i < region.getTabCount(); i++) {
				panels.add(region.getComponentAt(i));
			}
		}
		return panels;
	}

	/**
	 * Places the regions by their positions. The first region of a position is used; a missing
	 * center leaves an empty panel there.
	 */
	public void layoutRegions() {
		removeAll();
		WorkspaceLayoutPanel north = find("north"), south = find("south"), west = find("west"), east = find("east");
		Component center = find("center");
		if (center == null)
			center = new JPanel();
		if (north != null)
			center = split(JSplitPane.VERTICAL_SPLIT, north, center, north.getExtent(), 0.0);
		if (south != null)
			center = split(JSplitPane.VERTICAL_SPLIT, center, south, -south.getExtent(), 1.0);
		if (west != null)
			center = split(JSplitPane.HORIZONTAL_SPLIT, west, center, west.getExtent(), 0.0);
		if (east != null)
			center = split(JSplitPane.HORIZONTAL_SPLIT, center, east, -east.getExtent(), 1.0);
		add(center, BorderLayout.CENTER);
		revalidate();
	}

	protected WorkspaceLayoutPanel find(String position) {
		for (Iterator it = regions.values().iterator(); it.hasNext();) {
			WorkspaceLayoutPanel region = (WorkspaceLayoutPanel) it.next();
			if (position.equalsIgnoreCase(region.getPosition()))
				return region;
		}
		return null;
	}

	/**
	 * @param size the size of the first component, or when negative of the second
	 */
	protected JSplitPane split(int orientation, Component first, Component second, final int size, double weight) {
		final JSplitPane pane = new JSplitPane(orientation, true, first, second) {
			protected boolean placed = false;

			public void doLayout() {
				if (!placed && getWidth() > 0 && getHeight() > 0) {
					placed = true;
					int total = getOrientation() == HORIZONTAL_SPLIT ? getWidth() : getHeight();
					setDividerLocation(size >= 0 ? size : Math.max(0, total + size - getDividerSize()));
				}
				super.doLayout();
			}
		};
		pane.setResizeWeight(weight);
		pane.setBorder(null);
		pane.setOneTouchExpandable(true);
		if (first instanceof JComponent)
			((JComponent) first).setMinimumSize(new java.awt.Dimension(0, 0));
		if (second instanceof JComponent)
			((JComponent) second).setMinimumSize(new java.awt.Dimension(0, 0));
		return pane;
	}
}
