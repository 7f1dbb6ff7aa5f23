package com.ixleria.workspace.window.api;

import com.ixleria.core.plugin.api.TypedObject;

import javax.swing.Icon;

/**
 * A panel type declared by a plugin. The panel is made from the type class, the xml or the object
 * looked up under the type id; the type's properties are then set on the panel.
 */
public class WorkspacePanelType extends TypedObject {

	/**
	 * Id of the layout region the panel is shown in.
	 */
	protected String regionId = null;

	protected String title = null;

	protected String icon = null;

	/**
	 * True when an opened panel gets an "open" action that opens it again.
	 */
	protected boolean reopenable = true;

	/**
	 * True when the panel is opened as soon as the window holding its region is made.
	 */
	protected boolean open = false;

	public WorkspacePanelType() {
		super();
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	/**
	 * @return the title; resolved from the resource "typeId.title" when none is set
	 */
	public String getTitle() {
		if (title != null)
			return getResourceManager().getString(title, new Object[0]);
		String key = getTypeId() + ".title";
		if (getResourceManager().containsKey(key))
			return getResourceManager().getString(key, new Object[0]);
		return null;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the icon resource key
	 */
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * @return the icon of the icon key, or null when no key is set
	 */
	public Icon getIconImage() {
		if (icon == null)
			return null;
		return getResourceManager().getIcon(icon, getContextProvider());
	}

	public boolean isReopenable() {
		return reopenable;
	}

	public void setReopenable(boolean reopenable) {
		this.reopenable = reopenable;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}
}
