/*
 * Keeps an editor tied to a single model entity. When an object is assigned, the editor registers
 * as that entity's change listener, and it unregisters on reassignment and on successful shutdown.
 * Title and icon come from the edited object, or from the first element when a list is edited, and
 * the icon key is resolved through the resource manager found in the directory. When the edited
 * entity is removed, the editor closes, and so does its workspace panel if no tabs remain. Name or
 * resource-key changes on the entity are re-fired to the editor's own listeners as a name change.
 */
package com.ixleria.designer.platform.model.api;

import com.ixleria.beans.IIdentifiable;
import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.command.api.CommandException;
import com.ixleria.core.command.api.ICommandManager;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.designer.platform.editor.api.DefaultEditor;
import com.ixleria.designer.platform.editor.api.EM;
import com.ixleria.designer.platform.editor.api.EditorWorkspacePanel;
import com.ixleria.designer.platform.editor.api.IEditorManager;
import com.ixleria.workspace.project.api.IProjectManager;
import com.ixleria.workspace.window.api.WM;

import java.awt.Container;
import java.beans.PropertyChangeEvent;

import javax.swing.Icon;

public class ElementEditor extends DefaultEditor implements IEntityChangeListener
{
   /**
    * Returns true if this editor can handle the given objects.
    *
    * @param objects an IModelEntity but not a Folder.
    */
   public boolean isApplicableFor(Object objects)
   {
      // Folders are model entities too, but they are explicitly excluded, so a folder never opens
      // in this editor.
      return super.isApplicableFor(objects) && objects instanceof IModelEntity && !(objects instanceof Folder);
   }

   public void setEditedObjects(Object objects)
   {
      // Detach from the old subject before the superclass replaces it; otherwise the previous
      // entity would keep notifying this editor.
      if (subject instanceof IModelEntity)
      {
         ((IModelEntity) subject).removeEntityChangeListener(this);
      }

      super.setEditedObjects(objects);

      // Removing before adding leaves exactly one registration when the same entity is assigned
      // again.
      if (subject instanceof IModelEntity)
      {
         ((IModelEntity) subject).removeEntityChangeListener(this);
         ((IModelEntity) subject).addEntityChangeListener(this);
      }
   }

   /**
    * Makes the project of the edited entity the current project when activated.
    */
   public void setActive(boolean state)
   {
      super.setActive(state);

      // Only activation switches the project; deactivating leaves the current project as it was.
      if (state && getEditedObjects() instanceof IModelEntity)
      {
         IProjectManager projectManager = (IProjectManager) Lookup.get("com.ixleria.workspace.project.api.IProjectManager");
         projectManager.setCurrentProject(((IModelEntity) getEditedObjects()).getProject());
      }
   }

   /**
    * Get the title.
    *
    * @return the name of the edited element, its oid, or the editor oid when nothing is edited.
    */
   public String getTitle()
   {
      if (subject == null)
         return oid;

      Object so = subject;

      // When a selection list is edited, its first element stands for the whole list.
      if (subject instanceof java.util.List)
         so = ((java.util.List) subject).get(0);

      if (so instanceof ModelElement)
         return ((ModelElement) so).getName();

      if (so instanceof IIdentifiable)
         return ((IIdentifiable) so).getOid();

      // Any other object falls back to its string form.
      return so + "";
   }

   public Icon getIcon()
   {
      Object so = subject;

      if (subject instanceof java.util.List)
         so = ((java.util.List) subject).get(0);

      if (so instanceof IModelEntity)
      {
         String key = null;

         // A model element keys its icon by its own resource key, and other entities by their type
         // id; both get the ".icon" suffix.
         if (so instanceof ModelElement)
         {
            key = ((IResourceManager) Lookup.get("com.ixleria.core.resource.api.IResourceManager")).lookupKey
               (((ModelElement) so).getResourceKey(), ".icon");
         } else
         {
            key = ((IResourceManager) Lookup.get("com.ixleria.core.resource.api.IResourceManager")).lookupKey
               (((IModelEntity) so).getTypeId(), ".icon");
         }

         return ((IResourceManager) Lookup.get("com.ixleria.core.resource.api.IResourceManager")).getIcon(key, so);
      }

      return null;
   }

   /**
    * Do nothing.
    */
   public void entityWillBeAdded(EntityChangeEvent ece) throws VetoException
   {
     
   }

   /**
    * Do nothing.
    */
   public void entityHasBeenAdded(EntityChangeEvent ece)
   {
     
   }

   /**
    * Do nothing.
    */
   public void entityWillBeRemoved(final EntityChangeEvent ece) throws VetoException
   {
   }
   
   /**
    * Closes this editor, and its panel once it has no tabs left, when the edited entity is removed.
    */
   public void entityHasBeenRemoved(EntityChangeEvent ece)
   {
      // This is an identity check, so removal events for any other entity are ignored.
      if (ece.getEntity() != getEditedObjects())
         return;
      ICommandManager commandManager = (ICommandManager) Lookup.get("com.ixleria.core.command.api.ICommandManager");

      try
      {
         // The editor is closed first so that the panel's tab count below already reflects its
         // removal.
         EM.EM.closeEditor(this);

         String editorPanelId = ((IEditorManager) Lookup.get("com.ixleria.designer.platform.editor.api.IEditorManager")).
            getEditorPanelIdFromEditorOid(oid);

         if (editorPanelId != null)
         {
            Container obj = WM.WM.getPanel(editorPanelId);

            if (obj != null && obj instanceof EditorWorkspacePanel)
            {
               EditorWorkspacePanel panel = (EditorWorkspacePanel) obj;

               // The panel is closed only when it is empty, so other editors sharing it stay open.
               if (panel.getTabCount() == 0)
               {
                  WM.WM.closePanel(editorPanelId, null);
               }
            }
         }
      } catch (CommandException ex)
      {
         // A command failure is logged, not rethrown, so the removal notification still completes.
         ex.logException();
      }
   }

   public void vetoableChange(PropertyChangeEvent pce) throws VetoException
   {
     
   }

   public void propertyChange(PropertyChangeEvent pce)
   {
      // A rename and a resource-key change are both reported as ELEMENT_NAME with the original old
      // and new values, so listeners on the editor's name hear either change.
      if (ModelElement.ELEMENT_NAME.equals(pce.getPropertyName()) || ModelElement.RESOURCE_KEY.equals(pce.getPropertyName()))
         configurableSupport.firePropertyChange
            (new PropertyChangeEvent(this, ModelElement.ELEMENT_NAME, pce.getOldValue(), pce.getNewValue()));
   }

   public boolean shutdown()
   {
      boolean shutdownOK = super.shutdown();

      // The listener is dropped only if the superclass agrees to shut down; if it refuses, the
      // editor stays registered.
      if (shutdownOK && subject != null)
      {
         ((IModelEntity) subject).removeEntityChangeListener(this);
      }

      return shutdownOK;
   }
}
