package com.ixleria.designer.application.diagram;

import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.command.api.ICommandManager;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.core.plugin.api.DefaultConfigurable;
import com.ixleria.designer.application.editor.CmdOpenEditorInIde;
import com.ixleria.designer.platform.diagram.api.DiagramElement;
import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.layer.ILayerListener;
import com.ixleria.designer.platform.diagram.api.mode.IMode;
import com.ixleria.designer.platform.diagram.api.mode.ModeEditText;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.selection.ISelectionListener;
import com.ixleria.designer.platform.diagram.api.selection.SelectionEvent;
import com.ixleria.designer.platform.editor.api.EM;
import com.ixleria.designer.platform.editor.api.EditorWorkspacePanel;
import com.ixleria.designer.platform.editor.api.IEditor;
import com.ixleria.designer.platform.editor.api.IEditorManager;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.ui.util.UIUtils;
import com.ixleria.workspace.window.api.IWindowManager;
import com.ixleria.workspace.window.api.WM;
import com.ixleria.workspace.window.api.WorkspaceTabPanel;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * A mouse listener suitable for attaching to a diagram editor to cause
 * that diagram to open an editor for the model entity owning the selected fig.
 */
public class OpenEntityFigNodeEditorDiagramMouseListener extends DefaultConfigurable
                implements MouseListener
                ,           ISelectionListener
                ,           ILayerListener {

    /**
     * The number of milli-seconds to pause after an initial fig click before
     * allowing another to happen.
     */
    protected final static int DOUBLE_CLICK_PAUSE = 0;

    /**
     * The number of milli-seconds to wait after a mouse up before opening the
     * property panel.
     */
    protected final static int MOUSE_UP_OPEN_PROPERTY_PANEL_DELAY = 500;

    /**
     * Indicates if the last click received was a right click.
     */
    protected volatile boolean rightClick = false;

    /**
     * The timestamp for the last mouse click.
     */
    protected volatile long lastMouseClick = 0;

    /**
     * The timestamp for the last mouse release.
     */
    protected volatile long lastMouseReleased = 0;

    /**
     * The timestamp for the last mouse press.
     */
    protected volatile long lastMousePressed = 0;

    /**
     * Last entity for which a property editor was opened.
     */
    protected volatile IModelEntity lastEntity = null;

    /**
     * The entity which will be edited next by this mouse listener. More than
     * one open editor request may be queued; the last one to set this entity
     * decides which entity the queued request opens.
     */
    protected IModelEntity nextEntity = null;

    /**
     * The mouse event belonging to the next open editor request.
     */
    protected MouseEvent nextMouseEvent = null;

    /**
     * Set the last mouse click timestamp to use, note that we enforce
     * synchronized access.
     *
     * @param l
     *            The timestamp which is the number in milli-seconds.
     */
    protected synchronized void setLastMouseClick(long l) {
        // The field is also volatile; this setter and getLastMouseClick share the instance lock,
        // so timestamp reads and writes go through one monitor.
        lastMouseClick = l;
    }

    /**
     * Get the last mouse click timestamp, note that we must ensure we
     * synchronize with {@link #setLastMouseClick(long)}
     *
     * @return The timestamp value.
     */
    protected synchronized long getLastMouseClick() {
        return lastMouseClick;
    }

    /**
     * Only records the press; opening editors is left to mouseClicked and mouseReleased.
     */
    public void mousePressed(MouseEvent e) {
        lastMousePressed = e.getWhen();
        rightClick = UIUtils.isRightClick(e);
    }

    /**
     * rightClick is updated before any early return, so it reflects every click, including ones
     * that open nothing.
     */
    public void mouseClicked(MouseEvent e) {
        rightClick = UIUtils.isRightClick(e);

        // Right clicks and shift clicks never open or close an editor, so context menus and
        // extending a selection are left alone.
        if (UIUtils.isRightClick(e) || e.isShiftDown()) {
            return;
        }

        Editor diagramEditor = Globals.getCurrentEditor();

        // While the mode manager reports an action mode, clicks belong to that mode and are
        // ignored here.
        if ((diagramEditor == null) ||
            diagramEditor.getModeManager().inActionMode()) {
            return;
        }

        Fig f = diagramEditor.getCurrentFig();

        if (f == null) {
            return;
        }

        boolean select = false;

        List selections = diagramEditor.getSelectionManager().getFigs();

        // The clicked fig must be the one and only selected fig, compared by identity; a
        // multi-selection or a different selected fig ends here.
        if ((selections != null) && (selections.size() == 1)) {
            if (selections.get(0) == f) {
                select = true;
            }
        }

        if (!select) {
            return;
        }

        Object owner = f.getOwner();

        // The click time is recorded after the selection check but before the owner check, so
        // clicks on figs without an entity are still timestamped.
        setLastMouseClick(e.getWhen());

        // A fig not owned by a model entity closes the property editor, so no editor for an
        // earlier entity stays open.
        if (!(owner instanceof IModelEntity)) {
            closePropertyEditor();

            return;
        }

        /**
         * On a double click open the editor, unless the text of the node is
         * being edited.
         */
        if (e.getClickCount() == 2) {
            // Only the top mode matters: a ModeEditText that is editing means the double click
            // went to in-place text editing, so no editor opens.
            IMode mode = diagramEditor.getModeManager().top();

            if (mode instanceof ModeEditText && ((ModeEditText) mode).isEditing()) {
                // user actually double clicked on the text of the node, so we
                // allow them to modify the name rather then editing the node.
            }
            else {
                openEditor((IModelEntity) owner, e);
            }
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Single click releases open the properties editor. Unlike mouseClicked, the fig comes only
     * from the selection, not from the editor's current fig.
     */
    public void mouseReleased(MouseEvent e) {
        lastMouseReleased = e.getWhen();

        IWindowManager wm = (IWindowManager) Lookup.get("com.ixleria.workspace.window.api.IWindowManager");

        WorkspaceTabPanel propertyRegion = (WorkspaceTabPanel) wm.findPanel("com.ixleria.designer.PropertiesPanel");

        // Nothing opens unless the properties region exists and already holds at least one tab.
        if ((propertyRegion == null) || (propertyRegion.getTabCount() < 1)) {
            return;
        }

        // The release of a double click has a click count of 2 and stops here; mouseClicked
        // handles double clicks.
        if ((e.getClickCount() != 1) ||
            UIUtils.isRightClick(e) || e.isShiftDown()) {
            return;
        }

        Editor diagramEditor = Globals.getCurrentEditor();

        if ((diagramEditor == null) ||
            diagramEditor.getModeManager().inActionMode()) {
            return;
        }

        Fig f = null;
        List selections = diagramEditor.getSelectionManager().getFigs();

        if ((selections != null) && (selections.size() == 1)) {
            f = (Fig) selections.get(0);
        }

        if (f == null) {
            return;
        }

        Object owner = f.getOwner();

        /**
         * On a single click release open the editor for the selected entity.
         */
        if (owner instanceof IModelEntity &&
            e.getClickCount() == 1) {
            openEditor((IModelEntity) owner, e);
        }
    }

    /**
     * Selection has been changed event. If the {@link #lastEntity} is no longer
     * within the set of figs selected then the editor is closed.
     *
     * @param evt
     *            The selection changed event.
     */
    public void selectionHasBeenChanged(SelectionEvent evt) {
        // Rules: a null selection closes the editor. More than one selected fig keeps it only if
        // one of them is owned by lastEntity. Zero or one selected fig keeps it.
        boolean close = true;

        List selections = evt.getSelections();

        if (selections == null) {
            close = true;
        }

        /**
         * If there's more than one then we iterate through the selections looking
         * for the last entity.
         */
        else if (selections.size() > 1) {
            for (int i = 0; i < selections.size(); i++) {
                Fig f = (Fig) selections.get(i);

                // Owners are compared by identity and null figs are skipped. While lastEntity is
                // null, a fig with a null owner counts as a match.
                if ((f != null) && (f.getOwner() == lastEntity)) {
                    close = false;

                    break;
                }
            }
        }

        /**
         * Otherwise there's at most one selection, so the editor is kept.
         */
        else {
            close = false;
        }

        if (close) {
            closePropertyEditor();
        }
    }

    /**
     * A fig has been added to the layer, so if a fig is added to the layer then
     * open up the property editor for it.
     *
     * @param fig
     *            fig that has been added to the layer.
     */
    public void figHasBeenAdded(Fig fig) {
        // Only figs owned by a model entity open the property editor, and only when the active
        // editor edits a DiagramElement.
        if (!(fig.getOwner() instanceof IModelEntity)) {
            return;
        }

        IEditorManager editorManager = (IEditorManager) Lookup.get("com.ixleria.designer.platform.editor.api.IEditorManager");
        IEditor activeEditor = (IEditor) ((DefaultModule) editorManager)
            .getProperty("com.ixleria.designer.platform.editor.api.IEditorManager.activeEditor");

        if ((activeEditor != null) &&
            (activeEditor.getEditedObjects() instanceof DiagramElement)) {
            // The layer must have at least one editor; an empty list throws here.
            Object editor = fig.getLayer().getEditors().get(0);
            DiagramElement activeDiagramElement =
                (DiagramElement) activeEditor.getEditedObjects();

            // Figs added to a diagram other than the one being edited open nothing. A null mouse
            // event is treated as a single click by CmdOpenEditorInIde.
            if (editor == activeDiagramElement.getDiagram().getEditor()) {
                // bring up the property panel
                IWindowManager wm = (IWindowManager) Lookup.get("com.ixleria.workspace.window.api.IWindowManager");

                openEditor((IModelEntity) fig.getOwner(), null);
            }
        }
    }

    /**
     * Queue up opening an editor for a specific entity on the event dispatch
     * thread.
     *
     * @param m
     *            The entity to open the editor for.
     */
    protected void openEditor(IModelEntity m, MouseEvent event) {
        // The runnable reads these fields when it runs, not when it is queued. Several calls
        // before it runs collapse into one open for the last entity: the first runnable opens it
        // and clears the fields, and the later runnables find null and return.
        nextEntity = m;
        nextMouseEvent = event;

        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (nextEntity == null) {
                        return;
                    }

                    ICommandManager cm = (ICommandManager) Lookup.get("com.ixleria.core.command.api.ICommandManager");
                    IEditorManager em = (IEditorManager) Lookup.get("com.ixleria.designer.platform.editor.api.IEditorManager");

                    // Here `this` is the anonymous Runnable, not the listener, so the Runnable is
                    // what is passed as the source.
                    CmdOpenEditorInIde.openEditor(nextEntity, null, this, nextMouseEvent);

                    // lastEntity is set once the open has been requested, whether or not an editor
                    // actually opens.
                    lastEntity = nextEntity;

                    nextEntity = null;
                    nextMouseEvent = null;
                }
            });
    }

    /**
     * Close the property editor panel.
     */
    protected void closePropertyEditor() {
        // Only the first editor in the properties pane is closed, then the pane itself.
        EditorWorkspacePanel propertyPane =
            (EditorWorkspacePanel) WM.WM.findPanel(CmdOpenEditorInIde.PROPERTIES_EDITOR_PANEL_ID);

        if ((propertyPane != null) &&
            (propertyPane.getTabCount() > 0)) {
            IEditor e = (IEditor) propertyPane.getEditors().get(0);

            // Exceptions are ignored. If closeEditor throws, closePanel is not attempted and the
            // pane stays open.
            try {
                EM.EM.closeEditor(e);
                WM.WM.closePanel(null,
                                 propertyPane);
            }
            catch (Exception ex) {
            }
        }
    }

    public void figHasBeenRemoved(Fig fig) {
    }

    public void figHasBeenChanged(Fig fig) {
    }

    public void figWillBeAdded(Fig fig)
        throws VetoException {
    }

    public void figWillBeRemoved(Fig fig)
        throws VetoException {
    }
}
