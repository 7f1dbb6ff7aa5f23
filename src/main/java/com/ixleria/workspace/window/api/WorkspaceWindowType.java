package com.ixleria.workspace.window.api;

import com.ixleria.core.plugin.api.TypedObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A window declared by a plugin: a frame (the type class, JFrame by default) with a title, an
 * icon, a menu bar and a tool bar from the action item manager, and a layout of regions.
 */
public class WorkspaceWindowType extends TypedObject {

	protected String title = null;

	protected String icon = null;

	protected String menuBarId = null;

	protected String toolBarId = null;

	/**
	 * True for the main window of the application.
	 */
	protected boolean main = false;

	protected int width = 1024;

	protected int height = 768;

	protected List regions = new ArrayList();

	public WorkspaceWindowType() {
		super();
		typeClass = "javax.swing.JFrame";
	}

	/**
	 * Adds a layout region; regions are made once, for the one window of this type.
	 */
	public void addRegion(WorkspaceLayoutPanel region) {
		regions.add(region);
	}

	public List getRegions() {
		return regions;
	}

	/**
	 * @return the title, resolved as a resource key when it is one
	 */
	public String getTitle() {
		if (title == null)
			return null;
		return getResourceManager().getString(title, new Object[0]);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getMenuBarId() {
		return menuBarId;
	}

	public void setMenuBarId(String menuBarId) {
		this.menuBarId = menuBarId;
	}

	public String getToolBarId() {
		return toolBarId;
	}

	public void setToolBarId(String toolBarId) {
		this.toolBarId = toolBarId;
	}

	public boolean isMain() {
		return main;
	}

	public void setMain(boolean main) {
		this.main = main;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
