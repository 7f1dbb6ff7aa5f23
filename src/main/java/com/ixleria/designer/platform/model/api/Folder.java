/*
 * A model element that carries a super-folder flag, stored as a boxed Boolean property and read
 * back as false when unset.
 */
package com.ixleria.designer.platform.model.api;

public class Folder extends ModelElement {

	public static final String TYPE_ID = Folder.class.getName();

	public static final String IS_SUPER_FOLDER = Folder.class.getName() + ".isSuperFolder";

	public boolean isSuperFolder() {

		return getBooleanProperty(IS_SUPER_FOLDER, false);

	}

	public void setSuperFolder(boolean value) {

		setProperty(IS_SUPER_FOLDER, new Boolean(value));

	}

}
