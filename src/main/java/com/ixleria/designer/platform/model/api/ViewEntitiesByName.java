package com.ixleria.designer.platform.model.api;

import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.util.ListMap;
import com.ixleria.util.StringUtils;
import com.ixleria.workspace.project.api.IProject;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Per-project index from element name to entities; a ListMap lets several entities share one name.
 */
public class ViewEntitiesByName extends EntityViewAdapter {
  /**
   * The OID that is used to get the instance from the Directory.
   */
  public static final String OID = "com.ixleria.designer.platform.model.api.IModelManager.viewEntitiesByName";

  /**
   * Resource key telling whether generated names may contain spaces.
   */
  public static final String ALLOW_SPACES_KEY = OID  + ".allowSpaces";

	public ViewEntitiesByName() {
		oid = OID;
	}

	protected void add(IModelEntity entity) {
		String name = (String) entity.getProperty(ModelElement.ELEMENT_NAME);
		// Unnamed entities, entities with no project yet (a copy being decoded) and projects
		// without a map are not indexed. Every property change calls add, so an entity already
		// listed under its name is not listed again.
		if (name != null && entity.getProject() != null) {
	    if (getProjectEntities(entity.getProject()) != null && !getEntities(name, entity.getProject()).contains(entity))
		    getProjectEntities(entity.getProject()).put(name, entity);
		}
	}

	/**
	 * Takes the name explicitly so that a rename can remove the entry under the old name.
	 */
	protected void remove(IModelEntity entity, String name) {
		if (name != null) {
	    if (getProjectEntities(entity.getProject()) != null) {
		    List l = (List) getProjectEntities(entity.getProject()).get(name);
		    if (l != null) {
  			  l.remove(entity);
	    	}
		  }
		}
	}

	protected void remove(IModelEntity entity) {
		remove(entity, (String) entity.getProperty(
				ModelElement.ELEMENT_NAME));
	}

	protected void changed(PropertyChangeEvent changeEvent) {
		if (ModelElement.ELEMENT_NAME.equals(changeEvent
				.getPropertyName())) {
			// On a rename the old-name entry is dropped first; add then runs for every property
			// change.
			remove(((EntityChangeEvent) changeEvent).getEntity(),
					(String) changeEvent.getOldValue());
		}
		add(((EntityChangeEvent) changeEvent).getEntity());
	}

  public void propertyChange(PropertyChangeEvent changeEvent) {
		changed(changeEvent);
	}

	/**
	 * Returns the entities within this view that have the given name.
	 * @param name The element name to get.
	 * @return     The list of DomainObjects with the indicated name in the current Project.
	 *             May return an empty list.
	 */
  public List getEntities(String name) {
    return(getEntities(name, projectManager.getCurrentProject()));
  }


	/**
	 * Returns the entities within this view that have the given name.
	 * @param name The element name to get.
	 * @param project   The project to query.
	 * @return     The list of DomainObjects with the indicated name in the indicated Project.
	 *             May return an empty list.
	 */
  public List getEntities(String name, IProject project) {
    // The project must have a map. ArrayLists are returned as copies so callers cannot alter the
    // index.
    List l = (List) ((ListMap) projects.get(project)).get(name);
		if (l == null) {
			return new ArrayList();
    }
    if (l instanceof ArrayList) {
		  return(List) ((ArrayList) l).clone();
		}
		else {
		  return(l);
		}
	}

	/**
	 *  Generates a name for a newly created object which is not used by
	 *  another object in the given Project, of the form "Untitled xxxx".
	 *
	 *  The name that is returned will be the indicated Element type followed by an
	 *  integer counting number which is unique within this view.
	 *
	 *  @param  elementType  The element type.
	 *  @param  project    The project to use.
	 */
	public String generateElementName(String elementType, IProject project) {
    IResourceManager rm =
      (IResourceManager) Lookup.get("com.ixleria.core.resource.api.IResourceManager");
    // Appending "" turns a missing resource into "null", so spaces are only allowed when the value
    // reads "true".
    boolean allowSpace = (rm.getString(ALLOW_SPACES_KEY, new Object[0]) + "").equalsIgnoreCase("true");
    
	  IEntityType et = modelManager.getEntityType(elementType);
    String rname = null;
    if (elementType != null) {
      String tname = cleanElementName(elementType, et.getTypeName());
	    List l = null;
	    String candidate = null;
	    // Takes the first suffix from 1 to 100000 that no entity uses, checked in the given
	    // project.
	    for (int i=1; i <= 100000; i++) {
	      if (allowSpace) {
	        candidate = "Untitled " + tname + " " + i;
	      }
	      else {
	        candidate = "Untitled_" + tname + i;
          // Strips spaces from the type name as well; for example, type "Use Case" gives
          // "Untitled_UseCase1".
          candidate = StringUtils.replaceAll(candidate, " ", "");
	      }
	      l = getEntities(candidate, project);
	      if (l == null || l.size() == 0) {
	        rname = candidate;
	        break;
	      }
	    }
  	  if (rname == null) {
	      // Used only when all 100000 suffixes are taken; time and a random number make the name
	      // unlikely to clash.
	      rname = "Untitled " + tname + " " + System.currentTimeMillis() + "." + Math.random();
  	  }
    }
  	if (rname == null) {
  	  rname = "Untitled " + System.currentTimeMillis() + "." + Math.random();
  	}
  	if (!allowSpace) {
      // Fallback names are also stripped of spaces when spaces are not allowed.
      rname = StringUtils.replaceAll(rname, " ", "");
    }
	  return(rname);
	}
  
/**
 * For folders, replaces characters that may not appear in folder names with spaces.
 */
	public String cleanElementName(String elementType, String tname) {
	  if (tname != null) {
	    // Only folder names are cleaned; other types and a null name pass through unchanged.
	    if (elementType.equals(Folder.TYPE_ID)) {
	    	tname = tname.replace('~',' ');
	    	tname = tname.replace('`',' ');
	    	tname = tname.replace('@',' ');
	    	tname = tname.replace('#',' ');
	    	tname = tname.replace('$',' ');
	    	tname = tname.replace('%',' ');
	    	tname = tname.replace('^',' ');
	    	tname = tname.replace('&',' ');
	    	tname = tname.replace('*',' ');
	    	tname = tname.replace('+',' ');
	    	tname = tname.replace('/',' ');
		tname = tname.replace('\\', ' ');
		tname = tname.replace('|',' ');
	    }
	  }
	  return tname;
	}

  public void vetoableChange(PropertyChangeEvent evt) throws VetoException {
    if (ModelElement.ELEMENT_NAME.equals(evt.getPropertyName())) {
      String newValue = (String) evt.getNewValue();
      if (newValue != null) {
        // Renames to any name containing a forward or back slash are vetoed.
        if (newValue.indexOf('/') > -1 || newValue.indexOf('\\') > -1) {
          throw new VetoException("Entity names may not have slashes (' or \") in them");
        }
      }
      else {
        System.out.println("found null named element" + evt.getSource());
      }
    }
  }

  public void entityWillBeAdded(EntityChangeEvent changeEvent) throws VetoException {
    IModelEntity entity = changeEvent.getEntity();
    String name = (String) entity.getProperty(ModelElement.ELEMENT_NAME);
    if (name != null) {
      // Slashes are replaced before indexing so that added entities obey the same rule as renames.
      // Paths are normalised to forward slashes.
      name = name.replace('/', ' ');
      name = name.replace('\\', ' ');
      entity.doSetProperty(ModelElement.ELEMENT_NAME, name);
    }
    String path = (String) entity.getProperty(ModelElement.ELEMENT_PATH);
    if (path != null) {
      path = path.replace('\\', '/');
      entity.doSetProperty(ModelElement.ELEMENT_PATH, path);
    }
    super.entityWillBeAdded(changeEvent);
  }
  
  /**
   *  Like the above method, but assumes the current Project is selected.
   */
  public String generateElementName(String elementType) {
    return(generateElementName(elementType, projectManager.getCurrentProject()));
  }
}
