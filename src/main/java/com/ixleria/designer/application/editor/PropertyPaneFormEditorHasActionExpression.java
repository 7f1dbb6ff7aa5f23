/*
 * Reports, as a configurable boolean expression, whether the form selected in the properties
 * editor panel defines an action under the key formAction. The first doEvaluate call registers a
 * window listener, a project listener and one shared property listener on the editor module and
 * the properties panel. Each of these listeners calls update, which works out the flag again. The
 * flag is stored only through setHasAction, which also fires a "hasAction" property change.
 * Between events, doEvaluate returns the cached flag.
 */
package com.ixleria.designer.application.editor;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.core.plugin.api.ConfigurableExpression;
import com.ixleria.designer.platform.editor.api.EM;
import com.ixleria.designer.platform.editor.api.EditorWorkspacePanel;
import com.ixleria.designer.platform.editor.api.IEditor;
import com.ixleria.designer.platform.form.api.IForm;
import com.ixleria.designer.platform.form.api.IFormEditor;
import com.ixleria.designer.platform.model.api.ElementFormEditor;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectManager;
import com.ixleria.workspace.project.api.PM;
import com.ixleria.workspace.project.api.ProjectAdapter;
import com.ixleria.workspace.window.api.WM;
import com.ixleria.workspace.window.api.WindowAdapter;
import com.ixleria.workspace.window.api.WorkspaceLayoutPanel;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PropertyPaneFormEditorHasActionExpression extends ConfigurableExpression {
  protected boolean started = false;
  /**
   * Cached result returned by doEvaluate; every change goes through setHasAction so that listeners
   * are notified.
   */
  protected boolean hasAction = false;
  protected Log log = LogFactory.getLog(this.getClass().getName());  
  /**
   * Key that update looks up in the selected form's action map.
   */
  protected String formAction = null;
  /**
   * Listener shared by the editor module and the properties panel; listenedPanel records the panel
   * instance it was last added to, so the same panel is never subscribed twice.
   */
  private PropertyChangeListener propertyListener = null;
  private PropertyPaneEditorWorkspacePanel listenedPanel = null;

  public boolean doEvaluate(Object input) {
    try {
      // Register the listeners on the first evaluation only
      if(!started) {
        // Set before any listener is added, so if registration throws, later calls skip it and
        // simply return the cached value.
        started = true;
        
        // Any panel opening may bring a new properties panel instance, so the listener is attached
        // again before recomputing.
        WindowAdapter windowListener = new WindowAdapter() {
          public void panelHasBeenOpened(Container pane) {
            listenToPropertiesPanel();
            update();
          }
        };
        WM.WM.addWindowListener(windowListener);

        ProjectAdapter projectListener = new ProjectAdapter() {
          public void projectHasBeenClosed(IProject project) {
            // When there are no more projects set hasAction back to false
            List projects = ((IProjectManager)Lookup.get(IProjectManager.class.getName())).getProjects();
            // A close while other projects stay open leaves hasAction as it is; only a null or
            // empty project list resets it.
            if(   projects         == null
               || projects.size() == 0)
            {
              setHasAction( false );
            }
          }
          public void projectHasBeenOpened(IProject project) {
            update();
          }          
        };
        PM.PM.addProjectListener(projectListener);
        
        propertyListener = new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent changeEvent) {
            update();
          }
        };
        ((DefaultModule)EM.EM).addPropertyChangeListener(propertyListener);
        listenToPropertiesPanel();
      }
      // On the first call no update has run yet, so this is false unless setHasAction was called
      // earlier.
      return hasAction;
    } catch (Exception e) {
      return false;
    }
    
  }

  public void update() 
  { 
    try {
      // Look up the properties editor panel
      PropertyPaneEditorWorkspacePanel propertiesEditorIde = (PropertyPaneEditorWorkspacePanel)WM.WM.findPanel(CmdOpenEditorInIde.PROPERTIES_EDITOR_PANEL_ID);

      // With no properties panel, or no editors open in it, no form can expose the action.
      if(propertiesEditorIde != null && propertiesEditorIde.getEditors().size() > 0) { 
        WorkspaceLayoutPanel leftTabs = (WorkspaceLayoutPanel)WM.WM.findPanel("com.ixleria.designer.PropertiesPanel");
        if (leftTabs != null) {
          leftTabs.getSelectedComponent();

          IEditor editor = propertiesEditorIde.getEditor(propertiesEditorIde.getSelectedComponent());

          IForm form = null;
          // ElementFormEditor is tested before IFormEditor, so an editor that is both takes the
          // tab path; with tabs, only the first tab (index 0) is inspected and any later tab
          // forces false.
          if (editor instanceof ElementFormEditor) {
            if (((ElementFormEditor)editor).getTabs() != null) {
              EditorWorkspacePanel tabs = ((ElementFormEditor)editor).getTabs();
              if (tabs.getSelectedIndex() > 0) {
                setHasAction(false);
                return;
              }
              Component comp = tabs.getSelectedComponent();      
              if (comp != null) {
                IEditor innerEditor = tabs.getEditor(comp);      
                if (innerEditor instanceof IFormEditor) {
                  form = ((IFormEditor)innerEditor).getForm();
                }
              }
            } else {
              form = ((ElementFormEditor)editor).getForm();
            }
          } else if (editor instanceof IFormEditor) {     
            form = ((IFormEditor)editor).getForm();
          }  


          // If no form was found, or the "PropertiesPanel" lookup returned null, hasAction keeps
          // its previous value and no event fires.
          if (form != null) {
            if (form.getActionMap() == null) {
              setHasAction(false);
              return;
            }
            
            // True only when formAction maps to a non-null entry; for example, an action map
            // holding only "save" gives true for formAction "save" and false for "delete".
            if (form.getActionMap().get(formAction) != null) {
              setHasAction(true);
              return;
            }
            setHasAction(false);
            return;
          }
        }
      } else {
        setHasAction(false);
        return;
      }     
    } catch (Exception e) {
      // Any failure while inspecting panels or editors resets the flag to false after printing the
      // trace.
      e.printStackTrace();
      setHasAction(false);
      return;
    }
    
  }
  
  public void setHasAction(boolean hasAction) 
  {
    if (log.isTraceEnabled()) log.trace("setHasAction(" + hasAction + ")");
    this.hasAction   = hasAction;
    // Passing the negation as the old value keeps the old and new values distinct, so the event is
    // raised even when the flag did not change.
    firePropertyChange("hasAction", new Boolean(! this.hasAction), new Boolean(this.hasAction));
  } 
  
  private void listenToPropertiesPanel() {
    PropertyPaneEditorWorkspacePanel panel = (PropertyPaneEditorWorkspacePanel)WM.WM.findPanel(CmdOpenEditorInIde.PROPERTIES_EDITOR_PANEL_ID);
    // The propertyListener check covers window events that arrive before doEvaluate has created
    // the listener.
    if (panel != null && panel != listenedPanel && propertyListener != null) {
      panel.addPropertyChangeListener(propertyListener);
      listenedPanel = panel;
    }
  }

  public String getFormAction() {
    return formAction;
  }
  
  public void setFormAction(String formAction ) {
    this.formAction = formAction;
  }
}
