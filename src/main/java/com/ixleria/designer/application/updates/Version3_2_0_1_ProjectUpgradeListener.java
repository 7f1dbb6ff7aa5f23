package com.ixleria.designer.application.updates;

import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelManager;
import com.ixleria.io.FileUtils;
import com.ixleria.ui.components.Attachment;
import com.ixleria.util.VersionInfo;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectUpgradeListener;
import com.ixleria.workspace.project.api.ProjectAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Converts path-based attachment properties into Attachment objects
 * for projects older than 3.2.0.1.
 */
public class Version3_2_0_1_ProjectUpgradeListener 
		extends ProjectAdapter 
		implements IProjectUpgradeListener {

	/**
	 * The old key holds a List of path strings and the new key holds a List of Attachment objects.
	 */
	public static final String OLD_ATTACHMENTS_KEY = 
			"com.ixleria.designer.application.common.form.externalFileList.filePath";
	public static final String NEW_ATTACHMENTS_KEY = 
			"com.ixleria.designer.platform.model.api.ModelElement.attachments";

	public static final Log log = LogFactory.getLog(Version3_2_0_1_ProjectUpgradeListener.class.getName());

	/** 
	 * At the point where this gets called we know nothing about the project
	 * data so we can do nothing here.
	 * @see com.ixleria.workspace.project.api.IProjectUpgradeListener#modifyFileFormat(java.lang.String)
	 */
	public void modifyFileFormat (String fileName) { }
    
	/**
	 * Does nothing; the attachments are updated once the project has been opened.
	 * @see com.ixleria.workspace.project.api.IProjectUpgradeListener#modifyProjectData(com.ixleria.workspace.project.api.IProject)
	 */
	public void modifyProjectData(IProject project) {}
	
	/** @see com.ixleria.workspace.project.api.IProjectListener#projectHasBeenOpened(com.ixleria.workspace.project.api.IProject) */
	public void projectHasBeenOpened(IProject project) {
		if (log.isTraceEnabled()) {
			log.trace("projectHasBeenOpened(" + project + ")");
			log.trace("  - project version = " + project.getVersion());
		}
		// we require update?
		if (project.getVersion().compareTo(new VersionInfo("3.2.0.1")) < 0) {
			updateAttachmentProperties(project);
		}
	}

	/**
	 * Update target project attachments.
	 */
	protected void updateAttachmentProperties(IProject project) {
		if (log.isTraceEnabled()) {
			log.trace("updateAttachmentProperties(" + project + ")");
		}
		 
		List projectEntities = ((IModelManager) Lookup.get("com.ixleria.designer.platform.model.api.IModelManager"))
				.getProjectEntities(project);

		IModelEntity modelEntity = null;
		List attachmentPathList = null;
		List modifiedAttachmentList = null;
		String attachmentPath = null;
		Attachment attachment = null;
		
		for (int i = 0; i < projectEntities.size(); i++) {
			modelEntity = (IModelEntity) projectEntities.get(i);
			attachmentPathList =  (List) modelEntity.getProperty(OLD_ATTACHMENTS_KEY);	
			// Entities without the old property are skipped. Because the old key is removed
			// afterwards, a second pass changes nothing.
			if (attachmentPathList != null) {
				if (log.isTraceEnabled()) {
					log.trace("  - updating attachments for:" + modelEntity);
				}
				modifiedAttachmentList = new ArrayList();

				// process old string-based attachments
				for (int j = 0; j < attachmentPathList.size(); j++) {
					attachmentPath = (String) attachmentPathList.get(j);
					// Null paths are dropped, so the new list can end up empty; it is still stored
					// under the new key.
					if (attachmentPath != null) {
						attachment = new Attachment();
						attachment.setName(FileUtils.getFileName(attachmentPath));
						attachment.setPath(attachmentPath);
						modifiedAttachmentList.add(attachment);
					}
				}
				// update this model entity
				modelEntity.removeProperty(OLD_ATTACHMENTS_KEY);
				// The old key is removed first and any value already under the new key is
				// replaced.
				modelEntity.setProperty(NEW_ATTACHMENTS_KEY, modifiedAttachmentList);
				
			} // if old attachment properties are set
		} // for each model entity belonging to project
	} // updateAttachmentProperties method

} // Version3_2_0_1_ProjectUpgradeListener class
