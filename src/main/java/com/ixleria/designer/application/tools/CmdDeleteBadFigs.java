/*
 * Deletes text figures that have no owner from the active layer of every diagram, and prints
 * figures related to one specific node label. execute finds all diagram elements through the model
 * manager's by-type view. It walks a copy of each active layer's contents and deletes edge-text
 * and node-image-text figures whose getOwner() is null. Figures with that label, and edge figures
 * whose source or destination node has it, are printed to standard output without being changed.
 */
package com.ixleria.designer.application.tools;

import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.platform.diagram.api.DiagramElement;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.presentation.FigEntityEdgeText;
import com.ixleria.designer.platform.diagram.api.presentation.FigEntityNodeImageText;
import com.ixleria.designer.platform.diagram.api.presentation.FigNode;
import com.ixleria.designer.platform.model.api.IModelManager;
import com.ixleria.designer.platform.model.api.ViewEntitiesByType;

import java.util.ArrayList;
import java.util.List;

public class CmdDeleteBadFigs {
    public void execute() {
        // The model manager is found through the Lookup directory by its interface name, and the
        // view is found by that name plus ".viewEntitiesByType".
        IModelManager modelMgr = (IModelManager)Lookup.get("com.ixleria.designer.platform.model.api.IModelManager");
        ViewEntitiesByType view = (ViewEntitiesByType)modelMgr.getView("com.ixleria.designer.platform.model.api.IModelManager"+"."+"viewEntitiesByType");
        List elements = view.getElements("com.ixleria.designer.platform.diagram.api.DiagramElement");
        FigEntityNodeImageText n = null;
        for (int i=0; elements != null && i<elements.size(); i++) {
        	DiagramElement d = (DiagramElement)elements.get(i);
        	// A copy, since deleting a fig takes it out of the layer's list.
        	List contents = new ArrayList(d.getDiagram().getEditor().getLayerManager().getActiveLayer().getContents());
        	for (int j=0; j<contents.size(); j++) {
        		Fig f = (Fig)contents.get(j);
        		// Only these two figure types are deleted, and only when getOwner() returns null;
        		// every deleted figure is printed first.
        		if ((f instanceof FigEntityEdgeText || f instanceof FigEntityNodeImageText) && f.getOwner()==null) {
        			System.out.println(f);
        			f.doDelete();
        		}
        		// These checks still run for a figure that was just deleted, since the copied list
        		// still holds it.
        		if ((f instanceof FigEntityNodeImageText) && "Medicion Analisis y Mejora".equals(((FigEntityNodeImageText)f).getText())) {
        			System.out.println(f);
        		}
        		// For edge figures, the endpoint nodes are checked as well, and the edge is
        		// printed when either end carries the label.
        		if ((f instanceof FigEntityEdgeText)) {
        			FigEntityEdgeText et = (FigEntityEdgeText)f;
        			FigNode bf = et.getSourceFigNode();
        			FigNode ef = et.getDestFigNode();
        			if ((bf instanceof FigEntityNodeImageText) && "Medicion Analisis y Mejora".equals(((FigEntityNodeImageText)bf).getText())) {
            			System.out.println(f);
            		}
        			if ((ef instanceof FigEntityNodeImageText) && "Medicion Analisis y Mejora".equals(((FigEntityNodeImageText)ef).getText())) {
            			System.out.println(f);
            		}
        		}
        	}
        }
    }
}
