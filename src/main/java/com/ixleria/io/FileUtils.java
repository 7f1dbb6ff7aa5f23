package com.ixleria.io;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Helpers for file names and paths.
 */
public class FileUtils {

	/** Characters that may not appear in a file name on common systems. */
	private static final String ILLEGAL_FILE_NAME_CHARS = "\\/:*?\"<>|";

	/**
	 * Returns the canonical path of the file.
	 */
	public static String getCanonicalPath(File file) throws IOException {
		return file.getCanonicalPath();
	}

	/**
	 * Returns the canonical path of the named file; a relative name is taken from the current
	 * directory.
	 */
	public static String getCanonicalPath(String path) throws IOException {
		return new File(path).getCanonicalPath();
	}

	/**
	 * Normalizes a path to forward slashes: backslashes become slashes, repeated slashes and "."
	 * parts are dropped, ".." removes the part before it, and a trailing slash is dropped. A
	 * leading slash is kept, so "/a//b/./c/../d/" becomes "/a/b/d". Null stays null.
	 */
	public static String normalizePath(String path) {
		if (path == null)
			return null;
		String[] parts = path.replace('\\', '/').split("/");
		StringBuffer result = new StringBuffer();
		LinkedList kept = new LinkedList();
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i];
			if (part.length() == 0 || part.equals("."))
				continue;
			if (part.equals("..") && !kept.isEmpty() && !"..".equals(kept.getLast()))
				kept.removeLast();
			else
				kept.add(part);
		}
		if (path.startsWith("/") || path.startsWith("\\"))
			result.append('/');
		for (int i = 0; i < kept.size(); i++) {
			if (i > 0)
				result.append('/');
			result.append(kept.get(i));
		}
		return result.toString();
	}

	/**
	 * Returns the last part of a path, after the last slash or backslash.
	 */
	public static String getFileName(String path) {
		if (path == null)
			return null;
		int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(index + 1);
	}

	/**
	 * Returns the extension of the file name in the path without its dot, for example "png" for
	 * "out/x.png"; an empty string when the name has none.
	 */
	public static String getFileExtension(String path) {
		String name = getFileName(path);
		if (name == null)
			return null;
		int index = name.lastIndexOf('.');
		return index < 0 ? "" : name.substring(index + 1);
	}

	/**
	 * Makes a name usable as a file name by replacing each character that file systems do not
	 * allow (\ / : * ? " < > | and control characters) with an underscore.
	 */
	public static String encodeFileName(String name) {
		if (name == null)
			return null;
		StringBuffer result = new StringBuffer(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			result.append(ILLEGAL_FILE_NAME_CHARS.indexOf(c) >= 0 || Character.isISOControl(c) ? '_' : c);
		}
		return result.toString();
	}

}
