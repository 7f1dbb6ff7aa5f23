package com.ixleria.designer.application.updates;

import com.ixleria.core.xmlcodec.api.XCM;
import com.ixleria.core.xmlcodec.impl.XmlDecoder;
import com.ixleria.io.FileUtils;
import com.ixleria.logging.LogUtils;
import com.ixleria.util.VersionInfo;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectUpgradeListener;

import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.naming.resources.Resource;

/**
 * Project 3.0.1.28 upgrade listener.
 */
public class Version3_0_1_28_ProjectUpgradeListener implements IProjectUpgradeListener {

    /** Projects with a version below this one are upgraded. */
    public static VersionInfo upgradeVersion = new VersionInfo("3.0.1.28");
	
	/** Only projects with a version greater than this one are upgraded. */
	public static VersionInfo noVersion = new VersionInfo("0.0.0.0");

	String fullManagerPrefix = "com.ixleria.designer.platform.model.api.IModelManager/";
	String managerPrefix = "IModelManager/";
	String fullEntityPrefix = "com.ixleria.designer.platform.model.api.IModelEntity/";
	String entityPrefix = "IModelEntity/";
		
	/**
	 * At the point where this gets called we know nothing about the project
	 * data so we can do nothing here.
	 * @see com.ixleria.workspace.project.api.IProjectUpgradeListener#modifyFileFormat(java.lang.String)
	 */
	public void modifyFileFormat (String fileName) { }
    
	/**
	 * Project data is being opened - now we can check the version number and do 
	 * anything with the project data that we need to do.
	 * @see com.ixleria.workspace.project.api.IProjectUpgradeListener#modifyProjectData(com.ixleria.workspace.project.api.IProject)
	 */
	public void modifyProjectData (IProject project) {
		VersionInfo version = project.getVersion();
		if ((version.compareTo(noVersion) > 0) && (version.compareTo(upgradeVersion) < 0)) {
			try {
				Context projectContext = project.getProjectContext();

				XmlDecoder decoder = new XmlDecoder() ;
				decoder.setClassLoader (this.getClass().getClassLoader());
				
				// Get the project manifest so we can update it
				String manifestContents [][] = null;
				try {
					// Without a manifest entry the method returns at once, which also skips the
					// removal of the old prefix keys further down.
					manifestContents = (String [][]) decoder.toObject(((Resource)projectContext.lookup("Manifest.xml")).streamContent());
				} catch (NamingException e) { return; }
	
				// Set when an entity entry could not be moved and its row keeps the old key
				boolean oldEntryKept = false;

				// Check if there is a manifest, i.e., we are upgrading an existing project
				if (manifestContents != null) {
					
					// rename the entity files
					String key = null;

					for (int i = 0; i < manifestContents.length; i++) {
						// Column 2 of each manifest row holds an entity file key; the entry is
						// re-keyed as entityPrefix plus that key's file name.
						key = entityPrefix + FileUtils.getFileName(manifestContents[i][2]);
						try {
							// If the bind fails the row and its old entry are left as they are, and
							// the old entity keys are not removed below; an unbind failure is
							// ignored and the row is still re-keyed.
							projectContext.bind(key,projectContext.lookup(manifestContents[i][2]));
						} catch (Exception e) { oldEntryKept = true; continue; }

						try {
							projectContext.unbind(manifestContents[i][2]);
						} catch (Exception e) { /* do nothing */ }

						manifestContents[i][2] = key;
					}

					// rename the manifest key
					projectContext.bind(managerPrefix + "Manifest.xml", new Resource(XCM.XCM.getXmlAsByteArray(manifestContents, this.getClass().getClassLoader())));				
					// The rewritten manifest is bound before the old one is removed; if the bind
					// throws, the old manifest stays in place.
					projectContext.unbind ("Manifest.xml");


					// add the manager prefix to the manager files
					projectContext.rename(fullManagerPrefix + "One-to-One.xml", managerPrefix + "One-to-One.xml");
					// These renames have no guard of their own; if one throws, the outer catch
					// logs it and the remaining steps, including old-key removal, are skipped.
					projectContext.rename(fullManagerPrefix + "List.xml", managerPrefix + "List.xml");
					projectContext.rename(fullManagerPrefix + "Map.xml", managerPrefix + "Map.xml");

				}
				
				// remove old keys if they exist
				try {
					// Both unbinds share one try, so if the first throws the second never runs.
					projectContext.unbind(fullManagerPrefix);
					if (!oldEntryKept) {
						projectContext.unbind(fullEntityPrefix);
					}
				} catch (Exception ene) { /* do nothing */ }
			} catch (Exception e) { LogUtils.error ("Error upgrading project data", e); }
		}
	}
}
