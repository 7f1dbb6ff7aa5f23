/*
 * Rewrites attachment links on every entity of the current project, turning "/download/" links
 * into "/browse/" links, and reports how many were changed. execute matches each attachment path
 * against the pattern and edits matching attachments in place. It then stores a fresh copy of the
 * list on any entity it changed. main compiles the same pattern against a sample string and prints
 * the escaped pattern.
 */
package com.ixleria.designer.application.tools;

import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.MM;
import com.ixleria.designer.platform.model.api.ModelElement;
import com.ixleria.ui.components.Attachment;
import com.ixleria.util.StringUtils;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.PM;
import com.ixleria.workspace.window.api.OptionDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CmdConvertDownloadLinkToBrowseLink {
    public static String REVISION_LINK_REGEXP = "(http\\://[^/]*)/(download)/(.*)/uuid/(.*)";
    public void execute() {
        Pattern pattern = Pattern.compile(REVISION_LINK_REGEXP);
        Matcher matcher = null;
        IProject project = PM.PM.getCurrentProject();
        List elements = MM.MM.getProjectEntities(project);
        Attachment a = null;
        String path = null;
        String truePath = null;
        String oid = null;
        int numConverted = 0;
        for (int i=0; elements != null && i<elements.size(); i++) {
        	IModelEntity entity = (IModelEntity)elements.get(i);
        	List attachments = (List)entity.getProperty(ModelElement.TYPE_ID+".attachments");
        	boolean dirty = false;
        	for (int j=0; attachments != null && j<attachments.size(); j++) {
        		a = (Attachment)attachments.get(j);
        		path = a.getPath();
        		matcher = pattern.matcher(path);
        		if (matcher.matches()) {
        			System.out.println("CmdConvertDownloadLinkToBrowseLink: match - "+path);
        			a.setPath(matcher.group(1)+"/browse/"+matcher.group(3)+"/uuid/"+matcher.group(4));
        			dirty = true;
        			numConverted++;
        		} else {
        			System.out.println("CmdConvertDownloadLinkToBrowseLink: no match - "+path);
        		}
        	}
        	if (dirty) {
        		// Clearing the property and then setting a new list gives the entity a value that
        		// is not the same instance as the list edited in place.
        		entity.setProperty(ModelElement.TYPE_ID+".attachments",(List)null);
        		entity.setProperty(ModelElement.TYPE_ID+".attachments",new ArrayList(attachments));
        	}
        }
        if (numConverted > 0) {
        	OptionDialog.info("{0} Revision Link(s) were successfully converted.  Please save your project.","Success",new Object[] { numConverted });
        } else {
        	OptionDialog.info("No Revision Links were found.","Success",new Object[] { numConverted });
        }
    }
    public static void main(String[] args) {
        String sAnchorText = "http://server.example/browse/rev/2/uuid/dc74e838-65c-410-048-4d1df3e70f10a57";
	    System.out.println(StringUtils.escapeRegex(REVISION_LINK_REGEXP));
        Pattern pAnchorText = Pattern.compile(REVISION_LINK_REGEXP);
        Matcher m = pAnchorText.matcher(sAnchorText);
        String anchorText = "";
        // The sample contains no "/download/" segment, so it does not match and only the escaped
        // pattern is printed.
        if(m.matches()) {
        	anchorText = m.group(1)+"/browse/perm/"+m.group(2);
        	System.out.println(anchorText);
        }
    }        
}
