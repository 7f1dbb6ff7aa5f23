/*
 * Builds a menu group offering one action to open an editor on the current selection. reorder
 * clears the previous items, asks for the editor type ids applicable to the selection and wraps
 * only the first of them in an item. Performing that item opens the chosen type on the selection.
 * A null selection leaves the group empty and fires no property change.
 */
package com.ixleria.designer.platform.editor.api;

import com.ixleria.logging.LogUtils;
import com.ixleria.workspace.action.api.ActionGroup;
import com.ixleria.workspace.action.api.ActionItem;

import java.awt.event.ActionEvent;
import java.util.List;

public class OpenEditorActionGroup extends ActionGroup {

  public OpenEditorActionGroup() {
    super();    
    // The group is marked reordered from the start, and reorder sets the flag again after each
    // rebuild.
    reordered = true;
  }
  
  public void reorder(Object selection) {
    orderedGroupsAndItems.clear();
    
    Object selectedObject = selection;
    
    if (selectedObject == null) {
      return;
    }
    
    if (selectedObject != null) {
      List typeIds = EM.EM.getApplicableEditorTypeIds(selectedObject);
      EditorType editorType = null;
      if (typeIds != null && typeIds.size() > 0) {
        // only the first applicable editor type is offered
        editorType = EM.EM.getEditorType((String) typeIds.get(0));
        
         // The item takes the group's own id as its item id and shares the group's context
         // provider.
         ActionItem openEditorActionItem =
           new OpenEditorActionItem(
             selectedObject, 
             editorType.getTypeId());
         openEditorActionItem.setContextProvider(getContextProvider());
         openEditorActionItem.setItemId(getGroupId());
         orderedGroupsAndItems.add(openEditorActionItem);

      }
    }
    reordered = true;
    firePropertyChange(id, "?", selection);
  }
  
  class OpenEditorActionItem extends ActionItem {
    protected String editorTypeId = null;
    protected Object subject = null;
    
    public OpenEditorActionItem(Object subject,
                                String editorTypeId) {
      super();
      this.editorTypeId = editorTypeId;
      this.subject = subject;
    }
    
    public void actionPerformed(ActionEvent e) {
      LogUtils.trace("OpenEditorActionItem.actionPerformed()");
      
      EM.EM.openEditor(subject, null, editorTypeId, null, null);
    }
  }
}
