/*
 * Rewrites the attachment paths of all entities in the current project from revision-link form to
 * permalink form, then reports the number converted in a dialog. A path must match the whole
 * pattern. The host part and everything after /uuid/ are kept, and the revision number is dropped.
 * main prints the escaped pattern and the conversion of a sample link.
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

/**
 * This command allows us to convert attachment Revision links to Permalinks
 */
public class CmdConvertRevisionlinkToPermalink
{
  public static String REVISION_LINK_REGEXP = "(http\\://[^/]*)/browse/rev/[0-9]*/uuid/(.*)";
  
  public void execute()
  {
    Pattern p = Pattern.compile(REVISION_LINK_REGEXP);
    Matcher m = null;
    
    IProject currentProject = PM.PM.getCurrentProject();
    List entities = MM.MM.getProjectEntities( currentProject );
    boolean modified = false;
    List attachments = null;
    Attachment attachment = null;
    IModelEntity entity = null;
    
    int count = 0;
    
    for (int i = 0 ; entities != null && i < entities.size() ; i++)
    {
      entity = (IModelEntity) entities.get(i);
      attachments = (List) entity.getProperty(ModelElement.TYPE_ID + ".attachments");

      // modified is tracked per entity, while count totals the converted attachments across all
      // entities.
      modified = false;
      for (int i2 = 0; attachments != null && i2 < attachments.size(); i2++)
      {
        attachment = (Attachment) attachments.get(i2);
        
        m = p.matcher(attachment.getPath());
        if (m.matches())
        {
          attachment.setPath(m.group(1) + "/browse/perm/" + m.group(2));
          modified = true;
          
          count++;
        }
      }
      
      // The attachments were changed in place, so the stored list already holds the new paths; the
      // two calls store a new list object in its place.
      if (modified)
      {
        // clear the property, then set a fresh copy of the list
        entity.setProperty(ModelElement.TYPE_ID + ".attachments", null);
        entity.setProperty(ModelElement.TYPE_ID + ".attachments", new ArrayList(attachments));
      }
    }
    
    if (count > 0)
    {
      OptionDialog.info("{0} Revision Link(s) were successfully converted.  Please save your project.", "Success", new Object[] {count});
    }
    else
    {
      OptionDialog.info("No Revision Links were found.", "Success", new Object[] {count});
    }
  }
  
  public static void main(String args[])
  {
    String x = "http://server.example/browse/rev/2/uuid/dc74e838-65c-410-048-4d1df3e70f10a57";
    
    System.out.println(StringUtils.escapeRegex(REVISION_LINK_REGEXP));
    
    Matcher m = Pattern.compile(REVISION_LINK_REGEXP).matcher(x);
    if (m.matches())
    {
      System.out.println(m.group(1) + "/browse/perm/" + m.group(2));
    }
  }
}
