/*
 * Copies each diagram's path onto the model entities it contains. All diagram elements are fetched
 * from the model manager's entities-by-type view. Each contained entity that is not itself a
 * diagram and whose path property differs receives the diagram's path.
 */
package com.ixleria.designer.application.diagram;

import com.ixleria.core.command.api.ICommand;
import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.platform.diagram.api.DiagramElement;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelManager;
import com.ixleria.designer.platform.model.api.ModelElement;
import com.ixleria.designer.platform.model.api.ViewEntitiesByType;

import java.util.List;

/**
 * hook .. to set the diagram path on contained entities where it differs
 */
public class CmdSortEntitiesByDiagram implements ICommand {

	public static final String diagramTypeId = "com.ixleria.designer.platform.diagram.api.DiagramElement";

	/**
	 * Runs the command: sets the diagram path on the entities of every diagram.
	 */
	public void execute() {
		// Runs with a null input, which busyExecute never reads.
		busyExecute(null);
	}

	protected void busyExecute(Object input) {
		List list = ((ViewEntitiesByType) ((IModelManager) Lookup.get("com.ixleria.designer.platform.model.api.IModelManager"))
				.getView("com.ixleria.designer.platform.model.api.IModelManager.viewEntitiesByType")).getElements(diagramTypeId);
		DiagramElement diagram = null;
		IModelEntity currentEntity = null;
		String currentPath = null;
		for (int i = 0; i < list.size(); i++) {
			// get the path ...
			diagram = (DiagramElement)list.get(i);
			currentPath = diagram.getPath();
			List diagramContainedEntities = diagram.findEntities();
			for (int j = 0; j < diagramContainedEntities.size(); j++) {
				currentEntity = (IModelEntity)diagramContainedEntities.get(j);
				// Nested diagrams are skipped, so their own paths stay untouched; appending an
				// empty string turns a null diagram path into the text "null" before the equals
				// check.
				if (!diagramTypeId.equals(currentEntity.getTypeId()) && !(currentPath + "").equals(currentEntity.getProperty(ModelElement.ELEMENT_PATH))) {
					System.out.println("setting path on: " + currentEntity);
					// When an entity appears on several diagrams, the diagram the view lists last
					// wins, because each later iteration overwrites the property again.
					currentEntity.setProperty(ModelElement.ELEMENT_PATH, currentPath);
				}
			}
		}
	}
}
