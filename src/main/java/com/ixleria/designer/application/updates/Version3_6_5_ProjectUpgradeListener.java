package com.ixleria.designer.application.updates;

import com.ixleria.core.application.api.VetoException;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.MM;
import com.ixleria.designer.platform.model.api.ModelElement;
import com.ixleria.util.StringUtils;
import com.ixleria.util.VersionInfo;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.PM;
import com.ixleria.workspace.project.api.ProjectAdapter;
import com.ixleria.workspace.window.api.OptionDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Upgrades projects to support 'rich' text editing.
 */
public class Version3_6_5_ProjectUpgradeListener extends ProjectAdapter {
	
	/** The project property key to set to true when the upgrade has completed. */
	public static String PROJECT_HAS_BEEN_UPGRADED_KEY = "Version3_6_5_ProjectUpgradeListener.projectHasBeenUpgraded";
	
    /** Projects with a version below this one are upgraded. */
	public static VersionInfo upgradeVersion = new VersionInfo("3.6.5");

    /** The version of a project without version information. */
	public static VersionInfo noVersion = new VersionInfo("0.0.0.0");

	/** Recently checked project oid's. */
	protected List checked = new ArrayList();

	/** The property keys which should be upgraded. */
	public static String [ ] propertyKeys = new String [ ] {
		ModelElement.ELEMENT_COMMENT,
		"com.ixleria.designer.application.processExcellence.form.isoDocument.purpose",
		"com.ixleria.designer.application.processExcellence.form.isoDocument.scope",
		"com.ixleria.designer.application.processExcellence.form.isoDocument.definitions",
		"com.ixleria.designer.application.processExcellence.form.isoDocument.responsibilities",
		"com.ixleria.designer.application.processExcellence.form.isoDocument.procedures",
		"com.ixleria.designer.application.processExcellence.form.isoDocument.records"
	};

	/** @see com.ixleria.workspace.project.api.IProjectListener#projectWillBeOpened(com.ixleria.workspace.project.api.IProject) */
	public void projectWillBeOpened (IProject project) throws VetoException {
		if (project == null) {
			return;
		}

		// prompt to upgrade the project.
		if (shouldUpgrade(project) && !checked.contains(project.getOid())
				&& (project.getOid() != null)) {
			// Prevents prompting multiple times during one project session.
			checked.add(project.getOid());

			// The oid is recorded before the dialog so the user is not prompted again for the same
			// project. Only an explicit NO vetoes the open, and it also clears the oid so the next
			// attempt prompts again.
			if (OptionDialog.confirmYesNo(
					"The project was created with an older version of the Process Modeler.\r\n"
					+ "Would you like to upgrade this project file to support rich text editing?\r\n"
					+ "This file will no longer be compatible with older versions of the Process Modeler.",
					"Upgrade project?", new Object[0]) == OptionDialog.NO) {
				checked.remove(project.getOid());
				throw new VetoException();
			}
		}
	}

	/** @see com.ixleria.workspace.project.api.IProjectListener#projectHasBeenCreated(com.ixleria.workspace.project.api.IProject) */
	public void projectHasBeenCreated (IProject project) {
		// New projects are marked as upgraded so their text is never wrapped in markup.
		project.setProperty(PROJECT_HAS_BEEN_UPGRADED_KEY, true);
	}

	/** @see com.ixleria.workspace.project.api.IProjectListener#projectHasBeenClosed(com.ixleria.workspace.project.api.IProject) */
	public void projectHasBeenClosed(IProject project) {
		// Clearing the oid lets the prompt appear again the next time this project is opened.
		checked.remove(project.getOid());
	}

	/** @see com.ixleria.workspace.project.api.IProjectListener#projectHasBeenOpened(com.ixleria.workspace.project.api.IProject) */
	public void projectHasBeenOpened (IProject project) {
		// The prompt has served its purpose once the open succeeds; after the upgrade, the flag
		// keeps it from reappearing.
		checked.remove(project.getOid());
		if (shouldUpgrade(project)) {
			upgradeProject(project);
		}
	}

	/** Upgrades the current project, if any. */
	public void execute() {
		IProject project = PM.PM.getCurrentProject();
		if (project != null) {
			// This bypasses shouldUpgrade; values already in HTML are left as they are.
			upgradeProject(project);
		}
	}

	/** Returns true if the project should be upgraded. */
	protected boolean shouldUpgrade (IProject project) {
		// if upgrade is already complete then do nothing.
		boolean projectHasBeenUpgraded = project.getProperty(PROJECT_HAS_BEEN_UPGRADED_KEY) != null;
		
		// The flag takes precedence over the version, and only its presence is tested, so any
		// stored value counts as upgraded.
		if (projectHasBeenUpgraded) {
			return false;
		}

		// check version number.
		VersionInfo version = project.getVersion();

		// noVersion is not consulted here, so a project without version information qualifies
		// whenever it compares below 3.6.5.
		return (version.compareTo(upgradeVersion) < 0);
	}

	/** 
	 * Actually perform the upgrade action.
	 * Surrounds property values with XHTML markup.
	 */
	public void upgradeProject (IProject project) {
		List modelEntities = MM.MM.getProjectEntities(project);
		IModelEntity modelEntity = null;
		String value = null;
		
		// update property values.
		for (int i = 0; i < modelEntities.size(); i++) {
			modelEntity = (IModelEntity) modelEntities.get(i);
			for (int j = 0; j < propertyKeys.length; j++) {
				String propertyKey = propertyKeys [ j ];
				// The cast assumes String values; any other type throws ClassCastException and
				// stops the loop partway.
				value = (String) modelEntity.getProperty(propertyKey);
				// Null or empty values are skipped so no empty paragraph is written, and values
				// already starting with "<html>" so running the upgrade again does not wrap twice.
				if (!StringUtils.isEmpty(value) && !value.startsWith("<html>")) {
					// Each value becomes a single paragraph inside a full XHTML document, and any
					// "<br/>" is rewritten to "<br>".
					modelEntity.setProperty(propertyKey, StringUtils.replaceAll(
							"<html><head></head><body><p>\n"
							+ StringUtils.text2XHTML(value) + "\n</p></body></html>",
							"<br/>", "<br>"));
				}
			}
		}

		// Set only after every entity has been processed; if an entity throws midway, the flag is
		// never set.
		project.setProperty(PROJECT_HAS_BEEN_UPGRADED_KEY, true);
	}

	
}
