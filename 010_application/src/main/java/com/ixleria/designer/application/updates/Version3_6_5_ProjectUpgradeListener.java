/*
 * Converts plain-text descriptive properties of older projects into HTML, and asks the user for
 * approval before such a project opens. Before a project opens, the listener confirms the upgrade
 * once per project oid; a "No" answer vetoes the opening. Once the project is open, it runs
 * upgradeProject when shouldUpgrade still holds. The checked list is shared state between those
 * two callbacks and the close callback, and it stops the question being asked twice for one oid. A
 * marker property records the upgrade, so newly created or already upgraded projects are never
 * converted again.
 */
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

public class Version3_6_5_ProjectUpgradeListener extends ProjectAdapter {
    
    /**
     * Project property whose presence alone, whatever its value, marks a project as already
     * upgraded or created in the new format.
     */
    public static String PROJECT_HAS_BEEN_UPGRADED_KEY = "Version3_6_5_ProjectUpgradeListener.projectHasBeenUpgraded";
    public static VersionInfo upgradeVersion = new VersionInfo("3.6.5");
    public static VersionInfo noVersion = new VersionInfo("0.0.0.0");
    /**
     * Oids of projects that have been confirmed but not yet opened or closed.
     */
    protected List checked = new ArrayList();
    
    /**
     * The properties converted on every entity: the element comment plus six ISO document form
     * fields.
     */
    public static String[] propertyKeys = {
        ModelElement.ELEMENT_COMMENT, 
        "com.ixleria.designer.application.processExcellence.form.isoDocument.purpose", 
        "com.ixleria.designer.application.processExcellence.form.isoDocument.scope", 
        "com.ixleria.designer.application.processExcellence.form.isoDocument.definitions", 
        "com.ixleria.designer.application.processExcellence.form.isoDocument.responsibilities", 
        "com.ixleria.designer.application.processExcellence.form.isoDocument.procedures", 
        "com.ixleria.designer.application.processExcellence.form.isoDocument.records"
    }; 
    
    public void projectWillBeOpened(IProject p) throws VetoException  {
        if ((p != null) && shouldUpgrade(p) && !checked.contains(p.getOid()) && p.getOid() != null) {
            checked.add(p.getOid());
            // On "No" the oid is removed again so a later attempt asks anew, and the VetoException
            // stops the project from opening. On any other answer the oid stays in checked until
            // projectHasBeenOpened or projectHasBeenClosed removes it.
            if (OptionDialog.confirmYesNo(
                    "The project was created with an older version of the Process Modeler.\r\n" +
                    "Would you like to upgrade this project file to support rich text editing?\r\n" +
                    "This file will no longer be compatible with older versions of the Process Modeler.", "Upgrade project?", new Object[0]) == OptionDialog.NO) {
                checked.remove(p.getOid());
                throw new VetoException();
            }            
        }
            
    }
    
    public void projectHasBeenCreated(IProject p) {
        // New projects get the marker at once, so shouldUpgrade is false for them from then on.
        p.setProperty(PROJECT_HAS_BEEN_UPGRADED_KEY, Boolean.TRUE);
    }
    
    public void projectHasBeenClosed(IProject p) {
        checked.remove(p.getOid());
    }
    
    public void projectHasBeenOpened(IProject p) {
        checked.remove(p.getOid());
        // This runs after the user accepted in projectWillBeOpened, or when no question was needed
        // because shouldUpgrade was already false there.
        if (shouldUpgrade(p)) {
            upgradeProject(p);
        }
    }
    
    /**
     * Upgrades the current project directly, without checking shouldUpgrade or asking the user.
     */
    public void execute() {
        IProject p = PM.PM.getCurrentProject();
        if (p != null) {
            upgradeProject(p);
        }
    }
    
    protected boolean shouldUpgrade(IProject p) {
        boolean result = false;
        boolean isUpgrade = (p.getProperty(PROJECT_HAS_BEEN_UPGRADED_KEY) != null);
        // Only unmarked projects are compared by version. Example: a project at 3.6.4 is ordered
        // before 3.6.5 and is upgraded, while one at 3.6.5 or later is not.
        if (!isUpgrade) {
        	VersionInfo projectVersion = p.getVersion();
        	result = (projectVersion.compareTo(upgradeVersion) < 0);
        }
        return result;
    }
    
    public void upgradeProject(IProject p) {
        List entities = MM.MM.getProjectEntities(p);        
        IModelEntity entity = null;
        String html = null;
        String key = null;
        String value = null;   
        for (int i = 0; i < entities.size(); i++) {
            entity = (IModelEntity)entities.get(i);
            for (int j = 0; j < propertyKeys.length; j++) {
                key = propertyKeys[j];
                // The cast assumes each listed property holds a String; any other type throws
                // ClassCastException.
                value = (String)entity.getProperty(key);                            
                // Empty values are skipped. Values already starting with "<html>" are skipped too,
                // which keeps a second run from wrapping them again.
                if (!StringUtils.isEmpty(value) && !value.startsWith("<html>")) {
                    // With X as the text2XHTML output, the result is
                    // "<html><head></head><body><p>\nX\n</p></body></html>". Every "<br/>" is then
                    // rewritten to "<br>".
                    html = "<html><head></head><body><p>\n"+ StringUtils.text2XHTML(value) + "\n</p></body></html>";
                    html = StringUtils.replaceAll(html, "<br/>", "<br>"); 
                    entity.setProperty(key, html);
                }
            }
        }
        // The marker is set after all entities are processed; an exception part way through leaves
        // it unset, so the project is still a candidate next time.
        p.setProperty(PROJECT_HAS_BEEN_UPGRADED_KEY, Boolean.TRUE);
    }
}
