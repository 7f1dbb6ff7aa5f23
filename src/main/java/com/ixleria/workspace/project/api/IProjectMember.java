/*
 * Gives the project an object belongs to; IProject extends it as well.
 */
package com.ixleria.workspace.project.api;

public interface IProjectMember {
	public IProject getProject();
}
