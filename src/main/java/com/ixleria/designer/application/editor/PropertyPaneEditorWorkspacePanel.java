package com.ixleria.designer.application.editor;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.designer.platform.editor.api.EM;
import com.ixleria.designer.platform.editor.api.EditorWorkspacePanel;
import com.ixleria.designer.platform.editor.api.IEditor;
import com.ixleria.designer.platform.editor.api.IEditorManager;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.PM;
import com.ixleria.workspace.project.api.ProjectAdapter;
import com.ixleria.workspace.window.api.WM;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class PropertyPaneEditorWorkspacePanel extends EditorWorkspacePanel {
    /**
     * The properties editor panel id
     */
    public static String PROPERTIES_EDITOR_PANEL_ID =
        "com.ixleria.designer.propertyPaneEditorWorkspacePanel";

    /**
     * The property change listener for when the editor panel is active
     */
    protected PropertyChangeListener pcl = null;

    /**
     * The project listener registered while the panel is started
     */
    private ProjectAdapter projectListener = null;

    /**
     * Method called to start this service
     *
     * @return True if the service started without error; false otherwise.
     */
    @Override
    public boolean startup() {
        // Startup is idempotent: a second call returns true without registering the listeners
        // again.
        if (this._started) {
            return true;
        }

        if (super.startup()) {

            /**
             * add the project listener when the panel has been started. When a
             * project has been closed remove the panel if there are no tabs
             * remaining or no projects left open.
             *
             */
            projectListener = new ProjectAdapter() {
                    @Override
                    public void projectHasBeenClosed(IProject project) {
                        // The panel closes when it is started and has no tabs, or whenever no
                        // projects remain (a null or empty list). The no-projects case applies
                        // even before startup completes.
                        if ((_started && (getTabCount() == 0)) ||
                            ((PM.PM.getProjects() == null) ||
                            (PM.PM.getProjects().size() == 0))) {
                            WM.WM.closePanel(null,
                                             PropertyPaneEditorWorkspacePanel.this);
                        }
                    }
                };
            PM.PM.addProjectListener(projectListener);

            /**
             * add the property listener whenever the editor panel active
             *
             */
            final IEditorManager editorManager =
                (IEditorManager) Lookup.get("com.ixleria.designer.platform.editor.api.IEditorManager");

            pcl = new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        // Only changes of the active editor are handled, and a null new value is
                        // ignored.
                        if (evt.getPropertyName()
                                   .equals("com.ixleria.designer.platform.editor.api.IEditorManager.activeEditor")) {
                            IEditor editor = (IEditor) evt.getNewValue();

                            if (editor != null) {
                                String oid = editor.getOid();
                                String editorPanelId =
                                    editorManager.getEditorPanelIdFromEditorOid(oid);

                                // Activating an editor that lives in the properties pane itself
                                // never closes anything.
                                if (CmdOpenEditorInIde.PROPERTIES_EDITOR_PANEL_ID.equals(editorPanelId)) {
                                    // editors within the properties pane are left alone
                                    return;
                                }

                                String editorTypeId =
                                    editorManager.getEditorTypeIdFromEditorOid(oid);
                                String droSubjectOid =
                                    editorManager.getSubjectOidFromEditorOid(oid);

                                List<IEditor> editors =
                                    PropertyPaneEditorWorkspacePanel.this.getEditors();
                                IEditor existingEditor = null;

                                // close the properties pane editor if it edits the same
                                // objects as the newly active editor
                                if (editors.size() > 0) {
                                    existingEditor = editors.get(0);

                                    // Only the first properties pane editor is checked. Edited
                                    // objects and type ids are both compared by reference, not
                                    // with equals.
                                    if ((existingEditor.getEditedObjects() == editor.getEditedObjects()) &&
                                        (existingEditor.getTypeId() == editor.getTypeId())) {
                                        try {
                                            EM.EM.closeEditor(existingEditor);
                                            // Any exception from closing the editor or the panel
                                            // is ignored.
                                            WM.WM.closePanel(CmdOpenEditorInIde.PROPERTIES_EDITOR_PANEL_ID,
                                                             null);
                                        }
                                        catch (Exception ex) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                };

            // shutdown removes this same pcl instance, so pcl must not be replaced between startup
            // and shutdown.
            DefaultModule em = (DefaultModule) editorManager;
            em.addPropertyChangeListener(pcl);

            return true;
        }

        return false;
    }

    /**
     * Flags the component as being selected.
     *
     * @param comp
     *            The component to flag as selected.
     */
    @Override
    public void setSelectedComponent(Component comp) {
        super.setSelectedComponent(comp);

        // The action expression is refreshed so the form buttons follow the newly selected tab.
        updateActionsItems();
    }

    /**
     * Removes the component from the panel.
     *
     * @param comp
     *            The component to remove
     */
    @Override
    public void remove(Component comp) {
        super.remove(comp);

        // The action expression is refreshed after a tab is removed, since the buttons may no
        // longer apply.
        updateActionsItems();
    }

    /**
     * Method called to shutdown this service
     *
     * @return True if the service shutdown without error; false otherwise.
     */
    @Override
    public boolean shutdown() {
        List nodes = new ArrayList(editorsToComponents.values());

        if (super.shutdown()) {
            // Passing null means no component is active once the panel has shut down.
            deactivateComponent(null);

            DefaultModule em = (DefaultModule) Lookup.get("com.ixleria.designer.platform.editor.api.IEditorManager");

            em.removePropertyChangeListener(pcl);
            PM.PM.removeProjectListener(projectListener);

            return true;
        }

        return false;
    }

    /**
     * Called when the given component is not active in the panel. If null then no
     * component is active.
     *
     * @param currentComponent
     *            The component that is no longer active.
     */
    protected void deactivateComponent(Component currentComponent) {
        updateActionsItems();
    }

    /**
     * Called when the given component is made active. If null then no component
     * is active.
     *
     * @param newComponent
     *            The component that just became active.
     */
    protected void activateComponent(Component newComponent) {
        updateActionsItems();
    }

    /**
     * Update the {@link PropertyPaneFormEditorHasActionExpression} to ensure that
     * the buttons are enabled for the current form action state.
     */
    protected void updateActionsItems() {
        PropertyPaneFormEditorHasActionExpression exp =
            (PropertyPaneFormEditorHasActionExpression) Lookup.get("com.ixleria.designer.application.editor.PropertyPaneFormEditorHasActionExpression");

        // If the expression is not registered, the buttons are left as they are.
        if (exp != null) {
            exp.update();
        }
    }
}
