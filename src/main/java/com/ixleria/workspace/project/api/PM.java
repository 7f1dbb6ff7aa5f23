/*
 * Holds one static, shared project manager reference, which is null until something assigns it.
 */
package com.ixleria.workspace.project.api;

public class PM {		
	public static IProjectManager PM = null;
}
