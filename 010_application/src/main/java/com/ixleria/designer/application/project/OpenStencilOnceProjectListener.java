/*
 * Creates a starter diagram in a project, opens it in the diagram editor and in the properties
 * editor, and then asks for a stencil to be opened. runOnce builds the element through
 * createElement, opens both editors with a synthetic double-click event, and afterwards schedules
 * openStencil through ThreadManager.invokeLater. The three protected fields hold the type ids and
 * the diagram name that these steps use, and the setters can change them before the listener runs.
 * The fields are read when each step runs: openStencil reads stencilTypeId inside the scheduled
 * Runnable, not when the task is queued.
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
    protected String stencilTypeId= "com.ixleria.designer.application.processExcellence.stencil.isoBasic";
    protected String diagramTypeId = "com.ixleria.designer.platform.diagram.api.DiagramElement";
    protected String diagramName = "Untitled Diagram 1";
    
    public void runOnce(IProject project) {
        
    	try {
	        // Any Throwable from creating the element or opening the editors is printed and
	        // swallowed, so the stencil step below is still scheduled even if this block fails.
	        DiagramElement e = createElement(diagramTypeId,diagramName);
	        
	        // The MouseEvent arguments are source, id, time, modifiers, x, y, clickCount and
	        // popupTrigger, so clickCount is 2, a double-click on a throwaway JPanel.
	        CmdOpenEditorInIde.openEditor(e, CmdOpenEditorInIde.DIAGRAM_EDITOR_PANEL_ID, 
	                                      CmdOpenEditorInIde.DIAGRAM_EDITOR_TYPE_ID, 
	                                      null, new MouseEvent(new JPanel(), 0, 0, 0, 0, 0, 2, false));
	        // Opens the same element a second time, in the properties panel, using the element
	        // editor type id.
	        CmdOpenEditorInIde.openEditor(e, CmdOpenEditorInIde.PROPERTIES_EDITOR_PANEL_ID, 
	                "com.ixleria.designer.element.editor", 
	                null, new MouseEvent(new JPanel(), 0, 0, 0, 0, 0, 2, false));
    	} catch (Throwable te) {
    		te.printStackTrace();
    	}
        
        try {
            // openStencil runs as a later task, after this method has returned, not inline with
            // the editor opening above.
            ThreadManager.invokeLater(new Runnable() {
                public void run() {
                    openStencil(stencilTypeId);
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    
    /**
     * The name goes in under ModelElement.ELEMENT_NAME. The result of MM.createEntity is cast to
     * DiagramElement, so a typeId that builds another kind of entity throws ClassCastException.
     */
    protected DiagramElement createElement(String typeId, String name) {
        Map parameters = new HashMap();
        parameters.put(ModelElement.ELEMENT_NAME, name);
        return (DiagramElement)MM.MM.createEntity(typeId, parameters);
    }
    
    protected void openStencil(String typeId) {
        IProject project = PM.PM.getCurrentProject();
        // With no current project this does nothing; otherwise it executes the command named by
        // openStencilCmd with one parameter, "stencilTypeId".
        if (project != null) {
            Params p = new Params();
            p.put("stencilTypeId", typeId);
            CM.CM.execute(openStencilCmd, p);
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
