/*
 * Controls forms for model elements: it rejects element names containing a slash or backslash, and
 * it connects entity-aware Swing models to the edited entity. On startup, and only if the
 * superclass succeeds, a document listener is bound to each view's root component. Each view's
 * component tree is then walked recursively to collect every model implementing IEntityAwareModel,
 * which is bound to the first edited model and started. Shutdown, again only after the superclass
 * succeeds, stops those models and empties the list, so a later startup begins without stale
 * entries.
 */
package com.ixleria.designer.platform.model.api;

import com.ixleria.designer.platform.form.api.BeanFormController;
import com.ixleria.designer.platform.form.api.IFormView;
import com.ixleria.ui.bindings.UIBindings;
import com.ixleria.workspace.window.api.OptionDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class ElementFormController extends BeanFormController
{
   /**
    * Holds the models started by registerEntityAwareModels so that doShutdown can stop each one.
    */
   List entityAwareModels = new ArrayList();

   // Set while the name warning is shown, so it is not shown twice.
   volatile boolean showingWarning = false;

   public void doKeyReleased(KeyEvent keyEvent)
   {
      // Intentionally empty.

   }

   public synchronized boolean doVerify(JComponent jComponent)
   {
      // While the warning dialog is open, any re-entrant verification returns false at once
      // instead of opening a second dialog.
      if (showingWarning)
         return false;

      // Check that the user did not enter a "/" or "\" in a name.
      if (jComponent instanceof JTextComponent && ModelElement.ELEMENT_NAME.equals(jComponent.getName()))
      {
         String s = ((JTextComponent) jComponent).getText();

         if (s.indexOf('/') >= 0 || s.indexOf('\\') >= 0 && !showingWarning)
         {
            // The finally block clears the flag even if the dialog throws, so later verifications
            // are not blocked for good.
            try
            {
               showingWarning = true;
               OptionDialog.warn("Element names cannot contain / or \\ characters.", "Element Name Warning", new Object[0]);
            } finally
            {
               showingWarning = false;
            }
            return false;
         }
      }

      return super.doVerify(jComponent);
   }

   /**
    * Extension point to set up the document listener.
    */
   protected void applyDocumentListener()
   {
      DocumentListener documentListener = new DocumentListener()
      {
         public void changedUpdate(DocumentEvent e)
         {
            if (started)
            {
            }
         }

         public void removeUpdate(DocumentEvent e)
         {
            if (started)
            {
            }
         }

         public void insertUpdate(DocumentEvent e)
         {
            if (started)
            {
            }
         }

         protected void markChanged()
         {
            List models = getModels();

            for (int i = 0; i < models.size(); i++)
            {
               if (models.get(i) instanceof IModelEntity)
                  ((IModelEntity) models.get(i)).setChanged();
            }
         }
      };

      IFormView formView = null;

      if (views != null)
      {
         Iterator viewIt = views.iterator();

         while (viewIt.hasNext())
         {
            formView = (IFormView) viewIt.next();
            // The same listener instance is bound to every view's root component.
            UIBindings.bindListener(formView.getRootComponent(), documentListener, DocumentListener.class);
         }
      }
   }

   /**
    * Extension point to start up the controller.
    */
   public boolean doStartup()
   {
      if (super.doStartup())
      {
         applyDocumentListener();

         // A null view list counts as zero views, so startup still succeeds with nothing
         // registered.
         int viewsSize = views == null ? 0 : views.size();

         for (int i = 0; i < viewsSize; i++)
         {
            registerEntityAwareModels(((IFormView) views.get(i)).getRootComponent());
         }

         return true;
      }

      return false;
   }

   public boolean doShutdown()
   {
      if (super.doShutdown())
      {
         for (int i = 0; i < entityAwareModels.size(); i++)
         {
            ((IEntityAwareModel) entityAwareModels.get(i)).shutdown();
         }
         entityAwareModels.clear();

         return true;
      }

      return false;
   }

   protected void registerEntityAwareModels(Component component)
   {
      IEntityAwareModel m = null;

      // The tests run in order: list, tree, table and combo-box models, then the component itself.
      // The first match wins, so each component yields at most one model.
      if (component instanceof JList && ((JList) component).getModel() instanceof IEntityAwareModel)
         m = (IEntityAwareModel) ((JList) component).getModel();
      else if (component instanceof JTree && ((JTree) component).getModel() instanceof IEntityAwareModel)
         m = (IEntityAwareModel) ((JTree) component).getModel();
      else if (component instanceof JTable && ((JTable) component).getModel() instanceof IEntityAwareModel)
         m = (IEntityAwareModel) ((JTable) component).getModel();
      else if (component instanceof JComboBox && ((JComboBox) component).getModel() instanceof IEntityAwareModel)
         m = (IEntityAwareModel) ((JComboBox) component).getModel();
      else if (component instanceof IEntityAwareModel)
         m = (IEntityAwareModel) component;

      if (m != null)
      {
         // Every model is bound to the first edited object, which must exist and be an
         // IModelEntity; it is started before being recorded for shutdown.
         m.setEntity((IModelEntity) models.get(0));
         m.startup();
         entityAwareModels.add(m);
      }

      // Children are searched whether or not this component matched, so models nested in panels or
      // scroll panes are found too.
      if (component instanceof Container)
      {
         Component[] cs = ((Container) component).getComponents();
         for (int i = 0; i < cs.length; i++)
         {
            registerEntityAwareModels(cs[i]);
         }
      }
   }
}
