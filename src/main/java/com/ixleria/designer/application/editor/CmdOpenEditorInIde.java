package com.ixleria.designer.application.editor;

import com.ixleria.core.command.api.CM;
import com.ixleria.core.command.api.CommandException;
import com.ixleria.core.command.api.ICommand;
import com.ixleria.core.mpc.Params;
import com.ixleria.core.mpc.annotations.InputNames;
import com.ixleria.core.mpc.annotations.OutputNames;
import com.ixleria.core.mpc.annotations.QueueId;
import com.ixleria.designer.platform.diagram.api.DiagramElement;
import com.ixleria.designer.platform.editor.api.EM;
import com.ixleria.designer.platform.editor.api.EditorType;
import com.ixleria.designer.platform.editor.api.EditorWorkspacePanel;
import com.ixleria.designer.platform.editor.api.IEditor;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.util.StringUtils;
import com.ixleria.workspace.window.api.WM;
import com.ixleria.workspace.window.api.WorkspaceLayoutPanel;
import com.ixleria.workspace.window.api.WorkspacePanel;
import com.ixleria.workspace.window.api.WorkspaceTabPanel;
import com.ixleria.workspace.window.plaf.basic.BasicFocusUtils;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * A command which tries to load an editor according to what has been supplied to
 * and used the editor manager to do it.
 */
public class CmdOpenEditorInIde implements ICommand {

    /**
     * The entity diagram editor type id.
     */
    public static String DIAGRAM_EDITOR_TYPE_ID = "com.ixleria.designer.platform.diagram.entityDiagram.editor";

    /**
     * The diagram editor panel id.
     */
    public static String DIAGRAM_EDITOR_PANEL_ID = "com.ixleria.designer.defaultEditorWorkspacePanel";

    /**
     * The default editor panel id.
     */
    public static String DEFAULT_EDITOR_PANEL_ID = "com.ixleria.designer.defaultEditorWorkspacePanel";

    /**
     * The properties editor panel id .
     */
    public static String PROPERTIES_EDITOR_PANEL_ID =
        PropertyPaneEditorWorkspacePanel.PROPERTIES_EDITOR_PANEL_ID;

    /**
     * Execute the command with default parameters.
     *
     * @param subject
     *            The subject of the editor type.
     * @param editorPanelId
     *            The editor panel id for the editor panel.
     */
    public static Future openEditor(Object subject, String editorPanelId, Object source,
                                    MouseEvent mouseEvent) {
        // A null editor type id lets doOpenEditor pick a type for model entities in the properties
        // panel.
        return openEditor(subject, editorPanelId, null, source, mouseEvent);
    }

    /**
     * Execute the command with default parameters.
     *
     * @param subject
     *            The subject of the editor type.
     * @param editorPanelId
     *            The editor panel id for the editor panel.
     * @param editorTypeId
     *            The id of the editor type id.
     */
    public static Future openEditor(Object subject, String editorPanelId, String editorTypeId,
                                    Object source, MouseEvent mouseEvent) {
        // These keys must match the names in execute's @InputNames.
        Params p = new Params();
        p.put("subject", subject);
        p.put("editorPanelId", editorPanelId);
        p.put("editorTypeId", editorTypeId);
        p.put("source", source);
        p.put("mouseEvent", mouseEvent);

        // The command is handed to the command manager, and the caller gets back a Future rather
        // than the opened editors.
        return CM.CM.executeLater(new CmdOpenEditorInIde(), p);
    }

    /**
     * Opens an editor for the subject. The subject may be a single object or a
     * list of objects, in which case an editor is opened for each of them.
     *
     * @param subject
     *            The subject of the editor type.
     * @param editorPanelId
     *            The editor panel id for the editor panel.
     * @param editorTypeId
     *            The id of the editor type id.
     *
     * @return The list of editors that were opened.
     */
    @InputNames(names = { "subject", "editorPanelId", "editorTypeId", "source", "mouseEvent" })
    @OutputNames(names = { "openedEditors" })
    @QueueId(id = "event")
    public List execute(Object subject, String editorPanelId, String editorTypeId, Object source,
                        MouseEvent mouseEvent) {
        // A List subject opens one editor per element. Any other subject, including null, becomes
        // a one-element list.
        List subjects = new ArrayList();

        if (subject instanceof List) {
            subjects.addAll((List) subject);
        }
        else {
            subjects.add(subject);
        }

        List editors = new ArrayList();

        for (int i = 0; i < subjects.size(); i++) {
            IEditor editor =
                doOpenEditor(subjects.get(i), editorPanelId, editorTypeId, source, mouseEvent);

            // Subjects that opened nothing are left out, so the result may be empty but is never
            // null.
            if (editor != null) {
                editors.add(editor);
            }
        }

        return editors;
    }

    /**
     * Opens an editor for a single subject.
     *
     * @param subject
     *            The subject of the editor type.
     * @param editorPanelId
     *            The editor panel id for the editor panel.
     * @param editorTypeId
     *            The id of the editor type id.
     *
     * @return The opened editor or <code>null</code> if none was opened.
     */
    protected IEditor doOpenEditor(Object subject, String editorPanelId, String editorTypeId,
                                   Object source, MouseEvent mouseEvent) {
        IEditor result = null;

        /**
         * If editor panel id not defined, then pick one according to the subject
         * and the mouse event.
         */
        if (StringUtils.isEmpty(editorPanelId)) {
            /**
             * If the subject is a diagram element which was double clicked then
             * we select the diagram panel, unless another editor type is asked for.
             */
            if (subject instanceof DiagramElement &&
                mouseEvent != null &&
                mouseEvent.getClickCount() > 1) {

                if (!StringUtils.isEmpty(editorTypeId)) {
                    // This literal has the same value as DIAGRAM_EDITOR_TYPE_ID.
                    if (editorTypeId.equals("com.ixleria.designer.platform.diagram.entityDiagram.editor")) {
                        editorPanelId = DIAGRAM_EDITOR_PANEL_ID;
                    }
                    else {
                        editorPanelId = PROPERTIES_EDITOR_PANEL_ID;
                    }
                }
                else {
                    // DIAGRAM_EDITOR_PANEL_ID and DEFAULT_EDITOR_PANEL_ID currently hold the same
                    // string.
                    editorPanelId = DIAGRAM_EDITOR_PANEL_ID;
                }

            }
            else if (subject instanceof IModelEntity) {
                editorPanelId = PROPERTIES_EDITOR_PANEL_ID;
            }
            else {
                editorPanelId = DEFAULT_EDITOR_PANEL_ID;
            }
        }

        /**
         * Else If the editor type is undefined and the panel id is defined as the
         * properties panel
         */
        if ((editorTypeId == null) && (editorPanelId != null) &&
            (subject instanceof IModelEntity)) {
            if (editorPanelId.equals(PROPERTIES_EDITOR_PANEL_ID)) {
                List availableEditorTypes = EM.EM.getApplicableEditorTypeIds(subject);

                // The first applicable type that is not a diagram stereotype wins. If every type
                // is a diagram type, editorTypeId stays null.
                for (int i = 0; i < availableEditorTypes.size(); i++) {
                    EditorType editorType =
                        EM.EM.getEditorType((String) availableEditorTypes.get(i));

                    if (!editorType.isStereotype("com.ixleria.designer.diagram")) {
                        editorTypeId = editorType.getTypeId();

                        break;
                    }
                }
            }
        }

        // when opening into the properties panel, remember the tab selected
        // in its layout panel and the focus owner so they can be restored
        int selectedIndex = -1;
        WorkspaceTabPanel workspaceTabPanel = null;
        Component comp = null;

        try {
            boolean returnToTab = false;

            // Tab and focus state is saved only for non-double-click opens into the properties
            // panel. The walk goes up to the nearest WorkspaceLayoutPanel.
            if (((mouseEvent == null) || (mouseEvent.getClickCount() < 2)) &&
                PROPERTIES_EDITOR_PANEL_ID.equals(editorPanelId)) {
                EditorWorkspacePanel editorWorkspacePanel =
                    (EditorWorkspacePanel) WM.WM.findPanel(editorPanelId);

                if (editorWorkspacePanel != null) {
                    Component parent = editorWorkspacePanel.getParent();

                    while ((parent != null) && !(parent instanceof WorkspaceLayoutPanel)) {
                        parent = parent.getParent();
                    }

                    if (parent != null) {
                        workspaceTabPanel = (WorkspaceLayoutPanel) parent;

                        Component selectedComp =
                            workspaceTabPanel.getSelectedComponent();

                        if ((selectedComp != null) &&
                            (selectedComp instanceof WorkspacePanel)) {
                            String typeId =
                                ((WorkspacePanel) selectedComp).getTypeId();

                            // getTypeId must not return null here. When the selected tab is the
                            // property pane or the message pane, nothing is restored.
                            if (!typeId.equals("com.ixleria.designer.propertyPaneEditorWorkspacePanel") &&
                                !typeId.equals("com.ixleria.designer.application.window.MessagePane")) {
                                selectedIndex = workspaceTabPanel.getSelectedIndex();
                                returnToTab = true;
                                comp = KeyboardFocusManager.getCurrentKeyboardFocusManager()
                                                           .getFocusOwner();
                            }
                        }
                    }
                }
            }

            // a non focused editor is only opened when the properties region has tabs
            boolean editable = true;
            WorkspaceTabPanel propertyRegion =
                (WorkspaceTabPanel) WM.WM.findPanel("com.ixleria.designer.PropertiesPanel");

            // Without tabs in the properties region, single-click opens are skipped. A double
            // click still opens and focuses the editor.
            if ((propertyRegion == null) || (propertyRegion.getTabCount() < 1)) {
                editable = false;
            }

            // returnToTab can only be true when the click count is below 2, so every double click
            // takes this branch.
            if (!returnToTab &&
                (mouseEvent != null) &&
                (mouseEvent.getClickCount() >= 2)) {
                result =
                    EM.EM.openAndFocusEditor(subject, editorPanelId, editorTypeId, source,
                                             mouseEvent);
            }
            else if (editable) {
                result =
                    EM.EM.openEditor(subject, editorPanelId, editorTypeId, source, mouseEvent);
            }
        }
        catch (CommandException e) {
            e.printStackTrace();
        }
        finally {
            // The saved tab is reselected first, then focus goes back to the component that had it
            // before the open.
            if (selectedIndex > -1) {
                workspaceTabPanel.setSelectedIndex(selectedIndex);
                BasicFocusUtils.findFocus(comp);
            }
        }

        System.gc();

        return result;
    }

}
