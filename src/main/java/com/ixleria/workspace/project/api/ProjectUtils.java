/*
 * Tells whether a file is a project file: its canonical path must end in ".prj" and it must open
 * read-only as a SimpleHashDB. Any exception gives false.
 */
package com.ixleria.workspace.project.api;

import com.ixleria.db.SimpleHashDB;
import com.ixleria.io.FileUtils;

import java.io.File;

public class ProjectUtils {
	public static boolean isProjectFile(File file) {
		try {
			String path = FileUtils.getCanonicalPath(file);
			if (!path.endsWith(".prj")) {
				return false;
			}
			SimpleHashDB db = new SimpleHashDB(path, "r");
			db.close();
			
			return true;
			
		} catch (Exception ex) {
		}
		
		return false;
	}
}
