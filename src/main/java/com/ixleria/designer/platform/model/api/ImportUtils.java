/*
 * Copies entities owned by other projects into a target project and returns the caller's list with
 * those entities swapped for their imported counterparts. getGraph widens a list to each entity's
 * relationship graph. importAll adds folder contents and related entities, imports them keyed by
 * oid through the model manager, and maps the results back by oid in the original order. Both
 * methods fetch the manager through Lookup and cast it to ModelManagerImpl, so any other
 * IModelManager fails with a ClassCastException.
 */
package com.ixleria.designer.platform.model.api;

import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.platform.model.impl.ModelManagerImpl;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImportUtils {

	public static List importGraph(List models, IProject heldIn) {
		return importAll(getGraph(models), heldIn);
	}

	/**
	 * Each entity with its whole relationship graph, taken while its project is open. List items
	 * that are not entities are added unchanged.
	 */
	public static List getGraph(List models) {
		ModelManagerImpl manager = (ModelManagerImpl) Lookup.get(IModelManager.OID);

		List<Object> graphEntities = new ArrayList<Object>();
		Map map = null;
		for (int i = 0; i < models.size(); i++) {
			if (models.get(i) instanceof IModelEntity) {
				map = manager.getRelationshipHelper().getRelationshipGraph((IModelEntity) models.get(i));
				for (Iterator iterator = map.values().iterator(); iterator.hasNext();) {
					Object modelEntity = iterator.next();
					if (!graphEntities.contains(modelEntity)) {
						graphEntities.add(modelEntity);
					}

				}

			} else {
				graphEntities.add(models.get(i));
			}
		}

		return graphEntities;
	}

	public static List importAll(List models, IProject heldIn) {
		// Works on a copy, so the caller's list is never modified; the copy is what gets rebuilt
		// and returned.
		List<Object> copy = new ArrayList<Object>();
		copy.addAll(models);
		Map map = null;
		int i = 0;
		List<IModelEntity> toImport = new ArrayList<IModelEntity>();
		IModelEntity model = null;

		for (i = 0; i < copy.size(); i++) {
			if (copy.get(i) instanceof IModelEntity) {
				model = (IModelEntity) copy.get(i);
				// This is a reference comparison: an entity is imported only if its project object
				// is not heldIn itself.
				if (model.getProject() != heldIn)
					toImport.add(model);
			}

		}
		// Entities of other projects are imported together with their folder contents and related entities
		if (toImport.size() > 0) {
			ModelManagerImpl manager = (ModelManagerImpl) Lookup.get(IModelManager.OID);

			ITreeEntityView tree = (ITreeEntityView) manager.getView("com.ixleria.designer.application.project.tree.viewProjectTreeElements");

			List folderItems = new ArrayList();
			for (i = 0; i < toImport.size(); i++) {
				model = toImport.get(i);
				if (model instanceof Folder) {
					// A folder pulls in everything beneath it in the project tree, and those items
					// are cast to IModelEntity when appended, once each.
					folderItems.addAll(tree.getAllSubelements((Folder) model));
				}
			}
			for (i = 0; i < folderItems.size(); i++) {
				if (!toImport.contains(folderItems.get(i))) {
					toImport.add((IModelEntity) folderItems.get(i));
				}
			}

			// Keyed by oid, so an entity reached both directly and as a relative is imported once;
			// related entities are merged after their owner.
			map = new HashMap();
			for (i = 0; i < toImport.size(); i++) {
				model = toImport.get(i);
				map.put(model.getOid(), model);
				map.putAll(manager.getRelationshipHelper().getRelatedEntities(toImport.get(i)));
			}

			List importModels = manager.importEntities(map, heldIn);
			List<Object> tmp = new ArrayList<Object>();
			tmp.addAll(copy);

			copy.clear();
			model = null;
			String oid = null;
			// Rebuilds the list in input order. Non-entities stay, each entity becomes the first
			// imported entity with the same oid not already placed, and an entity with no match is
			// left out. Example: input [a, s, b] with a string s, where a and b come back as a2
			// and b2, gives [a2, s, b2].
			for (i = 0; i < tmp.size(); i++) {
				if (!(tmp.get(i) instanceof IModelEntity)) {
					copy.add(tmp.get(i));
					continue;
				}
				oid = ((IModelEntity) tmp.get(i)).getOid();
				for (int j = 0; j < importModels.size(); j++) {
					Object imported = importModels.get(j);
					if (imported instanceof IModelEntity && ((IModelEntity) imported).getOid().equals(oid)
							&& !copy.contains(imported)) {
						copy.add(imported);
						break;
					}
				}
			}

			map.clear();
			map = null;
			toImport.clear();
			toImport = null;
			tmp.clear();
			tmp = null;
		}
		((IProjectManager) Lookup.get("com.ixleria.workspace.project.api.IProjectManager")).setCurrentProject((IProject) heldIn);
		// By here heldIn has been made the current project in every case; when nothing needed
		// importing, the result is just a copy of the input.
		return copy;
	}
}
