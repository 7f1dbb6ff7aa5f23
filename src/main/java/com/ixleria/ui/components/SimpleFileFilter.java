package com.ixleria.ui.components;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that accepts directories and files ending in one of its extensions,
 * ignoring case.
 */
public class SimpleFileFilter extends FileFilter {

	/**
	 * The accepted extensions, e.g. ".jpg"; the first is the main one.
	 */
	protected List extensions = new ArrayList();

	/**
	 * The text shown in the chooser.
	 */
	protected String description;

	/**
	 * Constructs a filter.
	 *
	 * @param extension the main extension, e.g. ".jpg"
	 * @param description the text shown in the chooser
	 */
	public SimpleFileFilter(String extension, String description) {
		this.description = description;
		addExtension(extension);
	}

	/**
	 * @param extension another accepted extension, e.g. ".jpeg"
	 */
	public void addExtension(String extension) {
		extensions.add(extension);
	}

	/**
	 * @return the main extension
	 */
	public String getExtension() {
		return (String) extensions.get(0);
	}

	/**
	 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
	 */
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName().toLowerCase();
		for (int i = 0; i < extensions.size(); i++) {
			if (name.endsWith(((String) extensions.get(i)).toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @see javax.swing.filechooser.FileFilter#getDescription()
	 */
	public String getDescription() {
		return description;
	}
}
