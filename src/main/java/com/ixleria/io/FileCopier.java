package com.ixleria.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Copies files and directory trees.
 */
public class FileCopier {

	/**
	 * Copies the directory and everything below it into the target directory, creating it as
	 * needed and overwriting files of the same name.
	 * 
	 * @throws IOException when the source is not a directory or a copy fails
	 */
	public static void copyDirectory(String source, String target) throws IOException {
		copyDirectory(new File(source), new File(target));
	}

	private static void copyDirectory(File source, File target) throws IOException {
		File[] files = source.listFiles();
		if (files == null)
			throw new IOException("Not a directory: " + source);
		if (!target.isDirectory() && !target.mkdirs())
			throw new IOException("Can't create directory: " + target);
		for (int i = 0; i < files.length; i++) {
			File to = new File(target, files[i].getName());
			if (files[i].isDirectory())
				copyDirectory(files[i], to);
			else {
				FileInputStream in = new FileInputStream(files[i]);
				FileOutputStream out;
				try {
					out = new FileOutputStream(to);
				} catch (IOException e) {
					in.close();
					throw e;
				}
				StreamUtils.pipe(in, out, true, true, null);
			}
		}
	}

}
