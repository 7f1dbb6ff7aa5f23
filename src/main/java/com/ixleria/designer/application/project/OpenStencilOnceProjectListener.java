/*
 * When runOnce is called for a project, this creates a diagram element and opens it in both the
 * diagram editor panel and the properties editor panel. It then queues a command that opens a
 * stencil. The diagram type, diagram name and stencil type id have defaults and can be changed
 * through the setters. A failure in the diagram step is printed and does not prevent the stencil
 * step from being queued.
 */
package com.ixleria.designer.application.project;

import com.ixleria.core.command.api.CM;
import com.ixleria.core.mpc.Params;
import com.ixleria.core.threads.ThreadManager;
import com.ixleria.designer.application.editor.CmdOpenEditorInIde;
import com.ixleria.designer.platform.diagram.api.DiagramElement;
import com.ixleria.designer.platform.model.api.MM;
import com.ixleria.designer.platform.model.api.ModelElement;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.PM;
import com.ixleria.workspace.project.api.RunOnceProjectListener;

import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

public class OpenStencilOnceProjectListener extends RunOnceProjectListener {
    protected String openStencilCmd = "com.ixleria.designer.platform.diagram.api.IDiagramManager.openStencil";

    protected String stencilTypeId =
        "com.ixleria.designer.application.processExcellence.stencil.isoBasic";

    protected String diagramTypeId = DiagramElement.class.getName();

    protected String diagramName = "Untitled Diagram 1";

    public void runOnce(IProject project) {
        System.out.println("runOnce("+project+")");
        try {
            // The element is built from the current diagramTypeId and diagramName, e.g. "Untitled
            // Diagram 1" unless the setter changed it.
            DiagramElement de = createElement(diagramTypeId, diagramName);
            // Each open passes a synthetic MouseEvent on a throwaway panel with a click count of
            // 2.
            CmdOpenEditorInIde.openEditor(de, CmdOpenEditorInIde.DIAGRAM_EDITOR_PANEL_ID,
                CmdOpenEditorInIde.DIAGRAM_EDITOR_TYPE_ID, null,
                new MouseEvent(new JPanel(), 0, 0, 0, 0, 0, 2, false));
            CmdOpenEditorInIde.openEditor(de, CmdOpenEditorInIde.PROPERTIES_EDITOR_PANEL_ID,
                                  "com.ixleria.designer.element.editor", null,
                                  new MouseEvent(new JPanel(), 0, 0, 0, 0, 0, 2, false));
        } catch (Throwable t) {
            // Any Throwable is caught here, including a ClassCastException from createElement, so
            // the stencil is still queued.
            t.printStackTrace();
        }
        try {
            // open the stencil later on the event queue
            ThreadManager.invokeLater(new Runnable() {
                public void run() {
                    openStencil(stencilTypeId);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected DiagramElement createElement(String typeId, String name) {
        Map properties = new HashMap();
        properties.put(ModelElement.ELEMENT_NAME, name);
        // The cast requires the model manager to return a DiagramElement for the given type id.
        return (DiagramElement)MM.MM.createEntity(typeId, properties);
    }

    protected void openStencil(String stencilTypeId) {
        // The stencil opens only if a project is still current when the deferred call runs.
        // Otherwise nothing happens.
        if (PM.PM.getCurrentProject() != null) {
            Params params = new Params();
            params.put("stencilTypeId", stencilTypeId);
            CM.CM.execute(openStencilCmd, params);
        }
    }

    public String getDiagramName() {
        return diagramName;
    }

    public void setDiagramName(String diagramName) {
        this.diagramName = diagramName;
    }

    public String getDiagramTypeId() {
        return diagramTypeId;
    }

    public void setDiagramTypeId(String diagramTypeId) {
        this.diagramTypeId = diagramTypeId;
    }

    public String getStencilTypeId() {
        return stencilTypeId;
    }

    public void setStencilTypeId(String stencilTypeId) {
        this.stencilTypeId = stencilTypeId;
    }
}
