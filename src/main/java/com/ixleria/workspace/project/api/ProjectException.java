/*
 * Application error for project operations. It carries a message key, a bundle name, up to two
 * single parameters or a parameter array, and a nested cause. Every constructor with arguments
 * fills the parent's six slots in the order key, bundle, param1, param2, params, nested, and
 * passes null for the slots it does not use.
 */
package com.ixleria.workspace.project.api;

import com.ixleria.core.application.api.ApplicationException;

public class ProjectException extends ApplicationException {
	/**
	 * Each key is BASE plus a suffix, e.g. UNABLE_TO_CREATE is
	 * "com.ixleria.workspace.project.api.ProjectException.unableToCreate".
	 */
	public static String BASE = "com.ixleria.workspace.project.api.ProjectException";
	public static String UNABLE_TO_CREATE = BASE + ".unableToCreate";
	public static String UNABLE_TO_SAVE_DATA = BASE + ".unableToSaveData";
	public static String UNABLE_TO_LOAD_DATA = BASE + ".unableToLoadData";
	public static String UNABLE_TO_PURGE_REMOVED = BASE + ".unableToRemovePurged";
	public static String ERROR_LOADING_PROJECT_FILE = BASE +".errorLoadingFile";
	public static String CLASS_MISMATCH = BASE + ".classMismatch";

	public ProjectException() {
	}


	public ProjectException(String key) {
		super(key, null, null, null, null, null);
	}
	
	public ProjectException(String key, String bundle) {
		super(key, bundle, null, null, null, null);
	}
	
	public ProjectException(String key, String bundle, Object param1) {
		super(key, bundle, param1, null, null, null);
	}
	

	public ProjectException(String key, String bundle, Object param1, Object param2) {
		super(key, bundle, param1, param2, null, null);
	}
	
	/**
	 * An array goes to the fifth slot and leaves param1 and param2 null, e.g. (key, bundle, {a,
	 * b}) becomes (key, bundle, null, null, {a, b}, null).
	 */
	public ProjectException(String key, String bundle, Object[] params) {
		super(key, bundle, null, null, params, null);
	}	

			
	/**
	 * Wraps a cause with no key and no bundle.
	 */
	public ProjectException(Throwable nested) {
		super(null, null, null,null,null,nested);		
	}	

	public ProjectException(String key, Throwable nested) {
		super(key, null, null, null, null, nested);		
	}
	
	public ProjectException(String key, String bundle, Throwable nested) {
		super(key, bundle, null,null, null, nested);		
	}
	
	public ProjectException(String key, String bundle, Object param1, Throwable nested) {
		super(key, bundle, param1, null, null, nested);
	}	
	public ProjectException(String key, String bundle, Object param1, Object param2, Throwable nested) {
		super(key, bundle, param1, param2, null, nested);
	}	
	public ProjectException(String key, String bundle, Object[] params, Throwable nested) {
		super(key, bundle, null, null, params, nested);		
	}	
}
