package com.ixleria.ui.components;

/**
 * A file or link attached to a model element: a display name and the path or URL it points to.
 */
public class Attachment {

	/**
	 * The display name.
	 */
	protected String name;

	/**
	 * The file path or URL.
	 */
	protected String path;

	/**
	 * Constructs an empty attachment.
	 */
	public Attachment() {
	}

	/**
	 * @return the display name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the display name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the file path or URL
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @param path the file path or URL
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * @return the name, or the path when there is no name
	 */
	public String toString() {
		return name != null ? name : (path != null ? path : "");
	}
}
