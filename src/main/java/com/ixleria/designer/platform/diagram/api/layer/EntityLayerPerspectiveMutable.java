package com.ixleria.designer.platform.diagram.api.layer;

import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.platform.diagram.api.DiagramElement;
import com.ixleria.designer.platform.diagram.api.IDiagramManager;
import com.ixleria.designer.platform.diagram.api.JDiagram;
import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.graph.DefaultGraphModel;
import com.ixleria.designer.platform.diagram.api.graph.IEdge;
import com.ixleria.designer.platform.diagram.api.graph.INode;
import com.ixleria.designer.platform.diagram.api.graph.IPort;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.presentation.FigEdge;
import com.ixleria.designer.platform.diagram.api.presentation.FigGroup;
import com.ixleria.designer.platform.diagram.api.presentation.FigNode;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelManager;
import com.ixleria.designer.platform.model.api.ViewEntitiesByType;

import java.util.List;

/**
 * Layer whose Figs present model entities. When a Fig is removed, its entity is marked deleted
 * only if no other layer still presents it, and graph objects the graph model no longer holds are
 * disposed.
 */
public class EntityLayerPerspectiveMutable extends LayerPerspectiveMutable {
	/**
	 * Key passed to the model manager to get the view that lists entities by type.
	 */
	public static final String VIEW_ENTITIES_BY_TYPE = "com.ixleria.designer.platform.model.api.IModelManager.viewEntitiesByType";
	/**
	 * cached value, the DiagramElement that owns this ELP
	 */
	protected DiagramElement diagramElement = null;

	/**
	 * Answers with the DiagramElement that owns this ELP
	 * @return the DiagramElement
	 */
	protected DiagramElement getDiagramElement() {
		// Computed lazily from the first editor's diagram. It stays null, and is retried on the
		// next call, while there is no editor or no diagram.
		if (diagramElement == null) {
			if (getEditors().size() > 0) {
				JDiagram diag = ((Editor)getEditors().get(0)).getDiagram();
				if (diag != null) {
					IDiagramManager dm = (IDiagramManager)Lookup.get(IDiagramManager.class.getName());
					diagramElement = dm.getDiagramElement(diag);
				}
			}
		}
		return diagramElement;
	}

	/**
	 * Add a specific Fig to this layer.
	 *
	 * @param f  the Fig to be added to the layer.
	 * @see Layer#addFig(Fig)
	 */
	public void addFig(Fig f) {
		
		// instanceof is false for null, so this rejects a null Fig.
		if (f instanceof Fig == false)
			throw new RuntimeException("argument must be a Fig");
		super.addFig(f);
	}

	/**
	 * Remove a specific Fig and if nec. its corresponding graph 
	 * objects from the layer.
	 *
	 * @param f  the Fig to be removed from the layer.
	 */
	public void removeFig(Fig f) {
		superRemoveFig(f);

		// A group that is not a node disposes its members' owners, not its own. A null member list
		// counts as empty.
		if (f instanceof FigGroup && !(f instanceof FigNode)) {
			List figs = ((FigGroup)f).getFigs();
			int cnt = figs == null ? 0 : figs.size();
			for (int i = 0; i < cnt; i++)
				diposeGraphObjects((Fig)figs.get(i));
		}
		else
			diposeGraphObjects(f);
	}

	/**
	 * Edge Figs owned by a live entity that this layer no longer presents take the first branch.
	 * Every other Fig falls through to the graph model check.
	 */
	protected void diposeGraphObjects(Fig f) {
		Object mg = f.getOwner();
		if ((f instanceof FigEdge) && (mg instanceof IModelEntity) && 
				(!((IModelEntity)mg).isDeleted()) && findPresentationFor(mg) == null) {
			// we only want to remove an edge if it is no longer contained in any entity
			// layer perspective

			boolean found = false;
			IModelManager iMM = (IModelManager)Lookup.get(IModelManager.class.getName());
			ViewEntitiesByType vet = (ViewEntitiesByType)(Object)iMM.getView(VIEW_ENTITIES_BY_TYPE);
			//  get all diagramElements
			List elements = vet.getElements(DiagramElement.TYPE_ID);
			// All layers of every diagram element are searched, skipping this one; a single hit
			// anywhere keeps the entity alive.
			if (elements != null) {
				Object layer = null;
				for (int i = 0; i < elements.size(); i++) {
					DiagramElement elem = (DiagramElement)elements.get(i);
					List layers = elem.getLayers();
					if (layers != null) {
						for (int j = 0; j < layers.size(); j++) {
							Layer lyr = (Layer)layers.get(j);
							if (this != lyr) {    // check for itself
								Fig fig = lyr.findPresentationFor(mg);
								if (fig != null) {
									found = true;
								}	
							}
						}	
					}
				}
			}
			if (!found) {  //nowhere to be found
				((IModelEntity)mg).markDeleted();  // entity deleted 
			}
		} else {
			// An owner is disposed only when the graph model no longer holds it, and at most one
			// dispose runs per call: port, then edge, then node.
			DefaultGraphModel gm = (DefaultGraphModel)getGraphModel();
			if (gm != null) {
				// IPort
				if (mg instanceof IPort && !((DefaultGraphModel)gm).containsPort((IPort)mg)) {
					((IPort)mg).dispose();
					return;
				}

				// IEdge
				if (mg instanceof IEdge && !((DefaultGraphModel)gm).containsEdge((IEdge)mg)) {
					((IEdge)mg).dispose();
					return;
				}

				// INode
				if (mg instanceof INode && !((DefaultGraphModel)gm).containsNode((INode)mg)) {
					((INode)mg).dispose();
					return;
				}

			}
		}
	}


}
