package com.ixleria.designer.platform.model.api;

import com.ixleria.util.ListMap;
import com.ixleria.workspace.project.api.IProject;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Per-project index from stereotype to entities; an entity is listed once under each of its
 * stereotypes.
 */
public class ViewEntitiesByStereotype extends EntityViewAdapter {
	
	protected void add(IModelEntity entity) {
		List stList = entity.getStereotypes();
		if (stList != null) {
			for (int i = 0, l = stList.size(); i < l; i++) {
				getProjectEntities(entity.getProject()).put(stList.get(i), entity);
			}
		}
	}

	protected void remove(IModelEntity entity) {
		List stList = entity.getStereotypes();
		if (stList != null) {
			for (int i = 0, l = stList.size(); i < l; i++) {
				// A stereotype gained after the entity was added may have no list.
				List dOList = (List) getProjectEntities(entity.getProject()).get(stList.get(i));
				if (dOList != null) {
					dOList.remove(entity);
				}
			}
		}
	}

	/**
	 * Empty, so stereotype changes after an entity is added do not update this index.
	 */
	protected void changed(PropertyChangeEvent changeEvent) {
	}

  /**
   *  Returns the entities which have the indicated stereotype, for the current Project
   */
  public List getEntities(String stereotype) {
    return(getEntities(stereotype, projectManager.getCurrentProject()));
  }
  
  /**
   *  Returns the entities which have the indicated stereotype, for the indicated Project.
   *  @param stereotype The sterotype to search for.
   *  @param project The Project to search.
   */
  public List getEntities(String stereotype, IProject project) {
    // The project must have a map; ArrayLists are returned as copies.
    List l = (List) ((ListMap) projects.get(project)).get(stereotype);
    if (l == null) {
      return(new ArrayList());
    }
    if (l instanceof ArrayList) {
      return((List) ((ArrayList)l).clone());
    }
    else {
      return(l);
    }
  }
}
