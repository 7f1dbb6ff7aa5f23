/*
 * Reacts to a removed diagram by walking every figure on its layers. For each edge figure whose
 * model owner is not yet deleted, it searches all diagrams in the model manager's entities-by-type
 * view for another presentation of that owner. An owner with none found is marked deleted. Node
 * figures and owners that are not model entities are left alone.
 */
package com.ixleria.designer.application.diagram;

import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.platform.diagram.api.DiagramElement;
import com.ixleria.designer.platform.diagram.api.layer.Layer;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.presentation.FigEdge;
import com.ixleria.designer.platform.model.api.EntityChangeAdapter;
import com.ixleria.designer.platform.model.api.EntityChangeEvent;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelManager;
import com.ixleria.designer.platform.model.api.ViewEntitiesByType;

import java.util.List;

/**
 * Marks the owners of edges as deleted when a removed diagram leaves them
 * without a presentation on any diagram.
 */
public class DeleteUnrepresentedLinksListener extends EntityChangeAdapter {

	public static final String VIEW_ENTITIES_BY_TYPE = "com.ixleria.designer.platform.model.api.IModelManager.viewEntitiesByType";

	public DeleteUnrepresentedLinksListener() {
		super();
	}

	public void entityHasBeenRemoved(EntityChangeEvent entityChangeEvent) {
		IModelEntity modelEntity = entityChangeEvent.getEntity();
		if (modelEntity instanceof DiagramElement) {
			DiagramElement diagram = (DiagramElement)modelEntity;
			List layers = diagram.getLayers();
			Layer layer = null;
			Fig fig = null;
			List figs = null;
			// A null layer list yields no iterations, and null layers or null layer contents are
			// skipped.
			for (int j = 0; layers != null && j < layers.size(); j++) {
				layer = (Layer)layers.get(j);
				if (layer == null) {
					continue;
				}
				figs = layer.getContents();
				if (figs == null) {
					continue;
				}
				for (int k = 0; k < figs.size(); k++) {
					fig = (Fig)figs.get(k);
					figHasBeenRemoved(fig);
				}
			}
		}
	}

	public void figHasBeenRemoved(Fig fig) {
		Object modelElementInFig = fig.getOwner();
		if (fig instanceof FigEdge && modelElementInFig instanceof IModelEntity && !((IModelEntity)modelElementInFig).isDeleted()) {
			boolean figIsRepresented = false;
			// Every diagram the view returns is scanned, including the removed one if the view
			// still lists it.
			List diagrams = ((ViewEntitiesByType) ((IModelManager) Lookup.get("com.ixleria.designer.platform.model.api.IModelManager"))
					.getView(VIEW_ENTITIES_BY_TYPE)).getElements(DiagramElement.TYPE_ID);
			Layer layer = null;
			List layers = null;
			if (diagrams != null) {
				DiagramElement diagram = null;
				for (int dn = 0; dn < diagrams.size(); dn++) {
					diagram = (DiagramElement)diagrams.get(dn);
					layers = diagram.getLayers();
					if (layers != null) {
						for (int l = 0; l < layers.size(); l++) {
							layer = (Layer)layers.get(l);
							// One layer holding a presentation for the owner is enough; the scan
							// does not stop early, so later hits only set the flag again.
							if (layer.findPresentationFor(modelElementInFig) != null) {
								figIsRepresented = true;
							}
						}
					}
				}
			}
			// The isDeleted check above turns a repeat visit into a no-op, for example when two
			// edge figures of the removed diagram share one owner.
			if (!figIsRepresented) {
				((IModelEntity)modelElementInFig).markDeleted();
			}
		}
	}
}
