package com.ixleria.workspace.window.api;

/**
 * A region of a window's layout: a tab panel that holds the workspace panels opened into it. Its
 * oid is the region id, its position one of "north", "west", "center", "east" and "south", and
 * extent its width (west, east) or height (north, south) in pixels.
 */
public class WorkspaceLayoutPanel extends WorkspaceTabPanel {

	protected String position = "center";

	protected int extent = 250;

	public WorkspaceLayoutPanel() {
		super();
		showTabIcons = true;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public int getExtent() {
		return extent;
	}

	public void setExtent(int extent) {
		this.extent = extent;
	}
}
