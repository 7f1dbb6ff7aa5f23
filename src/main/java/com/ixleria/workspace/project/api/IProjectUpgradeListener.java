/*
 * Upgrade callbacks for a file format or a project's data, registered with
 * IProjectManager.addProjectUpgradeListener.
 */
package com.ixleria.workspace.project.api;

public interface IProjectUpgradeListener {
	public void modifyFileFormat(String fileFormat);
	public void modifyProjectData(IProject project);
}
