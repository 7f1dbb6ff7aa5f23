package com.ixleria.io;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * Iterates over the files (not the directories) in a directory and all its subdirectories, each
 * directory's entries in name order.
 */
public class FileIterator implements Iterator {

	/** Files and directories still to visit, the next one first. */
	protected LinkedList pending = new LinkedList();

	protected File next = null;

	/**
	 * @param path the directory to walk
	 */
	public FileIterator(String path) {
		addChildren(new File(path), 0);
		advance();
	}

	private int addChildren(File dir, int index) {
		File[] files = dir.listFiles();
		if (files == null)
			return index;
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++)
			pending.add(index++, files[i]);
		return index;
	}

	private void advance() {
		next = null;
		while (next == null && !pending.isEmpty()) {
			File file = (File) pending.removeFirst();
			if (file.isDirectory())
				addChildren(file, 0);
			else
				next = file;
		}
	}

	public boolean hasNext() {
		return next != null;
	}

	/**
	 * Returns the next File.
	 */
	public Object next() {
		if (next == null)
			throw new NoSuchElementException();
		File result = next;
		advance();
		return result;
	}

}
