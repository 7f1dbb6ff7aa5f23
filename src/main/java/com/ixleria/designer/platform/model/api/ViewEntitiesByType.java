/*
 * Indexes each open project's entities by their type id, one ListMap per project kept in projects.
 * Opening a project builds its map from all of the project's entities. Add and remove events keep
 * the map current, and closing the project drops it. getElements reads the lists back for a
 * project.
 */
package com.ixleria.designer.platform.model.api;

import com.ixleria.util.ListMap;
import com.ixleria.workspace.project.api.IProject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ViewEntitiesByType extends EntityViewAdapter {

	public ViewEntitiesByType() {
		super();
	}
  public void entityHasBeenAdded(EntityChangeEvent changeEvent) {
      IModelEntity entity =
          changeEvent.getEntity();
      getProjectEntities(entity.getProject()).put(entity.getTypeId(), entity);
    }
	public void entityHasBeenRemoved(EntityChangeEvent changeEvent) {
	  // Any failure is swallowed, for example when no list exists yet for the entity's type, so a
	  // removal is never reported.
	  try {
	    IModelEntity entity = changeEvent.getEntity();
	    ((List) getProjectEntities(entity.getProject()).get(entity.getTypeId())).remove(entity);
	  }
	  catch (Exception x) {
	  }
	}

  /**
   * Replaces any map already kept for the project with one rebuilt from the model manager's full
   * entity list.
   */
  public void projectHasBeenOpened(IProject project) {
    ListMap m = new ListMap();
	List l = modelManager.getProjectEntities(project);
    Iterator i = l.iterator();
    while (i.hasNext()) {
      IModelEntity o = (IModelEntity) i.next();
	  m.put(o.getTypeId(), o);
	}
	projects.put(project, m);
  }

  public void projectHasBeenClosed(IProject project) {
    ListMap m = (ListMap) projects.get(project);
    if (m != null)
      m.clear();
    projects.remove(project);
  }
  public List getElements(String type) {
  	return(getElements(type, projectManager.getCurrentProject()));
  }
  public List getElements(String type, IProject project) {
    Map m = getProjectEntities(project);
    if (m != null) {
      List r = (List) m.get(type);
      // An ArrayList is returned as a copy. Any other list is the live indexed one. The result is
      // null when the type or the project has no entry.
      if (r != null && r instanceof ArrayList) {
        return((List) ((ArrayList)r).clone());
      }
      return(r);
    }
    else
      return(null);
  }
}
