/*
 * Builds a menu group with one open action per editor type applicable to the selection. reorder
 * clears the previous items and then, for each type id in order, creates an item keyed by that id
 * that uses the type's context provider. Performing an item opens that editor type on the
 * selection. A null selection leaves the group empty and fires no property change.
 */
package com.ixleria.designer.platform.editor.api;

import com.ixleria.logging.LogUtils;
import com.ixleria.workspace.action.api.ActionGroup;
import com.ixleria.workspace.action.api.ActionItem;

import java.awt.event.ActionEvent;
import java.util.List;

public class OpenSelectedEditorActionGroup extends ActionGroup {

  public OpenSelectedEditorActionGroup() {
    super();    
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
        
        // one action item per applicable editor type
        for (int i = 0; i < typeIds.size(); i++) {
          
          editorType = EM.EM.getEditorType((String) typeIds.get(i));
          
           OpenSelectedEditorActionItem openEditorActionItem =
              new OpenSelectedEditorActionItem(
                selectedObject, 
                editorType.getTypeId());
           // Ids and context providers come from each editor type, so two applicable types, for
           // example, give two items with distinct ids.
           openEditorActionItem.setItemId(editorType.getTypeId());
           openEditorActionItem.setContextProvider(editorType.getContextProvider());
           orderedGroupsAndItems.add(openEditorActionItem);

        }
      }
    }
    reordered = true;
    // Listeners get the selection as the new value after every non-null rebuild, even when no type
    // applies and the group stays empty.
    firePropertyChange(id, "?", selection);
  }
  
  class OpenSelectedEditorActionItem extends ActionItem {
    protected String editorTypeId = null;
    protected Object subject = null;
    
    public OpenSelectedEditorActionItem(Object subject,
                                String editorTypeId) {
      super();
      this.editorTypeId = editorTypeId;
      this.subject = subject;
    }
    
    public void actionPerformed(ActionEvent e) {
      LogUtils.trace("OpenSelectedEditorActionItem.actionPerformed()");
      EM.EM.openEditor(subject, null, editorTypeId, null, null);
    }
  }
}
