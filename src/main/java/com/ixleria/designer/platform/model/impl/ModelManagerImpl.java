/*
 * Keeps the designer's model registry: entity types, stereotypes, views, change listeners and
 * entities, each held in lazily created maps keyed by the GLOBALS string or by an IProject.
 * Plugins reach it through addPlugin and removePlugin by socket id. Before startup, stereotypes
 * and types are queued; startup applies parent and stereotype properties and then registers them.
 * createEntity, addEntity and importEntities hand work to the command manager, while
 * doCreateEntity, doAddEntity and doRemoveEntity change the maps directly. The fire methods merge
 * views, global listeners and the entity's own listeners and notify them, usually after switching
 * the current project to the entity's.
 */
package com.ixleria.designer.platform.model.impl;

import com.ixleria.core.application.api.NotificationSupport;
import com.ixleria.core.application.api.Notifier;
import com.ixleria.core.command.api.CM;
import com.ixleria.core.command.api.CommandException;
import com.ixleria.core.command.api.ICommandManager;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.core.mpc.Params;
import com.ixleria.core.plugin.api.Plugin;
import com.ixleria.core.plugin.impl.ObjectLookupRule;
import com.ixleria.core.plugin.rules.PluginObjectCreatedRule;
import com.ixleria.core.plugin.rules.PluginRuleSet;
import com.ixleria.core.plugin.rules.SimplePluginRuleSet;
import com.ixleria.core.plugin.rules.IxleriaObjectCreateRule;
import com.ixleria.designer.platform.model.api.EntityChangeAdapter;
import com.ixleria.designer.platform.model.api.EntityChangeEvent;
import com.ixleria.designer.platform.model.api.EntityProperty;
import com.ixleria.designer.platform.model.api.EntityStereotypeImpl;
import com.ixleria.designer.platform.model.api.EntityTypeImpl;
import com.ixleria.designer.platform.model.api.EntityViewAdapter;
import com.ixleria.designer.platform.model.api.IEntityChangeListener;
import com.ixleria.designer.platform.model.api.IEntityStereotype;
import com.ixleria.designer.platform.model.api.IEntityType;
import com.ixleria.designer.platform.model.api.IEntityView;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelEntityDecorator;
import com.ixleria.designer.platform.model.api.IModelManager;
import com.ixleria.designer.platform.model.api.ModelEntity;
import com.ixleria.designer.platform.model.api.ModelException;
import com.ixleria.naming.IContextual;
import com.ixleria.util.UuidUtils;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectManager;

import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Factory;
import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.collections.ListUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSet;

public class ModelManagerImpl extends DefaultModule implements IModelManager {

	/**
	 * Map key used for registrations that belong to no project; project-scoped data is keyed by
	 * the IProject object itself.
	 */
	protected static final String GLOBALS="GLOBALS";
	protected static final String entityDir = "IModelEntity/";
	protected static final String relationshipDir = "IModelManager/";
	
	/**
	 * Factories for the lazy maps below: the first lookup of a missing key stores and returns a
	 * new empty HashMap or ArrayList, so lookups on these maps do not return null.
	 */
	protected Factory mapFactory = new Factory() {
	    public Object create() {
	        return new HashMap();
	    }
	};
	protected Factory listFactory = new Factory() {
	    public Object create() {
	        return new ArrayList();
	    }
	};
	/**
	 * Used by the entity add and remove notifications to validate the merged listener list.
	 */
	protected Predicate entityChangeListenerPredicate = new Predicate() {
	    public boolean evaluate(Object o) { return o instanceof IEntityChangeListener; }
	};
	
	/**
	 * GLOBALS to a list of plugin-registered change listeners; only the GLOBALS key is read or
	 * written here.
	 */
	protected Map entityChangeListeners = MapUtils.lazyMap(new HashMap(), listFactory);
	/**
	 * GLOBALS or IProject to a map of typeId to IEntityType; stereotypes are kept the same way by
	 * typeId.
	 */
	protected Map entityTypes = MapUtils.lazyMap(new HashMap(), mapFactory);
	protected Map entityStereotypes = MapUtils.lazyMap(new HashMap(), mapFactory);
	protected List entityViews = new ArrayList();
	/**
	 * IProject to a map of oid to IModelEntity; deleted entities stay here and are filtered out on
	 * read.
	 */
	protected Map entities = MapUtils.lazyMap(new HashMap(), mapFactory);
	/**
	 * Determines if setting properties based on data loaded from the plugins
	 * is handled in a deferred fashion (e.g. during startup), or in real time.
	 */
	protected boolean alwaysSetProperties = false;
	/**
	 * Stereotypes and types received before startup; they are drained first-in first-out by
	 * configurePendingStereotypes and configurePendingTypes.
	 */
	protected transient LinkedList pendingStereotypes = new LinkedList();
	protected transient LinkedList pendingTypes = new LinkedList();
	protected transient IProjectManager projectManager=null;
	protected ModelManager_SaveHelper saveHelper=null;
	protected ModelManager_RelationshipHelper relationshipHelper=null;
	
	

	
	/**
	 * The save helper is published through Lookup before the relationship helper is made, and the
	 * relationship view becomes the first entry in entityViews. The project manager may still be
	 * null here; currentProject looks it up again later.
	 */
	public ModelManagerImpl() {
		saveHelper = new ModelManager_SaveHelper(this);
		
		Lookup.put("com.ixleria.designer.platform.model.api.IModelManager.saveHelper",saveHelper);
		
		
		relationshipHelper = new ModelManager_RelationshipHelper(this);
		
		entityViews.add(relationshipHelper.getRelationshipView());
		projectManager = (IProjectManager)Lookup.get("com.ixleria.workspace.project.api.IProjectManager");
	}
	
	public ModelManager_RelationshipHelper getRelationshipHelper() {
		return relationshipHelper;
	}

	/**
	 * Applies any pending stereotypes and entity types, then switches
	 * to setting properties immediately.
	 */
	public boolean startup() {
		// Stereotypes go first so that types drained next can copy properties from them. The &=
		// operator still evaluates every right side, so super.startup runs even if an earlier step
		// returned false.
		boolean result = configurePendingStereotypes();
		result &= configurePendingTypes();
		
		alwaysSetProperties = true;
		result &= super.startup();
		return result;
	}
	
	/**
	 * Reset the alwaysSetProperties flag to false.
	 */
	public boolean shutdown() {
		alwaysSetProperties = false;
		return super.shutdown();
	}

	/**
	 * A type is accepted only if every stereotype it names is registered or still pending;
	 * otherwise it is dropped, and stereotypeExists logs each missing name. After startup it goes
	 * into the current project's map, or the global one when no project is loaded.
	 */
	protected void addEntityType(IEntityType type){
		boolean allStereotypesExist = true;
		
		// Perform validity check of entity type
		for (String stereotypeName : (List<String>)type.getStereotypes()) {
			allStereotypesExist &= stereotypeExists(stereotypeName);
		}
		
		if (allStereotypesExist) {
			if (alwaysSetProperties) {
				applyStereotypes(type);
				getCurrentEntityTypes().put(type.getTypeId(),type);
			}
			else pendingTypes.add(type);
		}
	}
	
	/**
	 * Removes the typeId from both the project and the global maps, whichever holds it.
	 */
	protected void removeEntityType(IEntityType type) {
		this.getProjectEntityTypes().remove(type.getTypeId());
		this.getGlobalEntityTypes().remove(type.getTypeId());
	}
	
	/**
	 * Returns a map of the current entityTypes.  That is, if a
	 * project is loaded, it returns the entity types loaded into
	 * that project, otherwise it returns the global entity types.
	 */
	public Map getCurrentEntityTypes() {
		Map result=null;
		
		if (this.currentProject()==null) result = getGlobalEntityTypes();
		else result = this.getProjectEntityTypes();
		
		return result;
	}
	
	/**
	 * Keys of a freshly merged map of global and current-project types, so the set is a snapshot
	 * and later registrations are not reflected in it.
	 */
	public Set getCurrentEntityTypeIds() {
		return this.getAllEntityTypes().keySet();
	}
	
	private Map getGlobalEntityTypes() {
		// MapUtils.getMap calls get on the lazy map, so an empty map is created and stored for a
		// key not seen before, including a null project key.
		return MapUtils.getMap(entityTypes,GLOBALS);
	}
	
	private Map getProjectEntityTypes() {
		return MapUtils.getMap(entityTypes,this.currentProject());
	}
	
	/**
	 * Removing first relies on equals and moves an existing view to the end, so each view is
	 * notified once per event.
	 */
	public void addView(IEntityView view) {
		// We only allow one instance per view.
		entityViews.remove(view);
		
		entityViews.add(view);
	}
	
	public void removeView(IEntityView view) {
		entityViews.remove(view);
	}
	
	/**
	 * Linear scan in registration order; the first view whose oid equals viewId wins, and null is
	 * returned when none matches.
	 */
	public IEntityView getView(String viewId) {
		IEntityView result = null;
		
		int max = entityViews.size();
		for (int i=0; i<max; i++) {
			if (((IEntityView)entityViews.get(i)).getOid().equals(viewId)) {
				result = (IEntityView)entityViews.get(i);
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * A null parent counts as existing, so root stereotypes pass; a parent that is only pending
	 * also passes. Before startup the stereotype is queued without copying any parent properties.
	 */
	protected void addEntityStereotype(IEntityStereotype stereotype){
		
		
		/* 
		 * The parent stereotype must exist. Until startup is called,
		 * the stereotype is deferred.
		 */
		
		if (this.stereotypeExists(stereotype.getParent())) {
			
			if (alwaysSetProperties) {
				applyParentProperties(stereotype);
				getCurrentStereotypes().put(stereotype.getTypeId(),stereotype);
			}
			else pendingStereotypes.add(stereotype);
		}
		else {
			log.error("Stereotype " + stereotype.getName() + " refers to nonexistant parent " + stereotype.getParent());
		}
	}
	
	/**
	 * Only the current scope is searched, unlike removeEntityType, which clears both maps.
	 */
	protected void removeEntityStereotype(IEntityStereotype stereotype) {
		this.getCurrentStereotypes().remove(stereotype.getTypeId());
	}

	
	/**
	 * Runs in queue order, and each stereotype is registered right after it is processed. A parent
	 * queued before its child has already been registered and so carries its own inherited
	 * properties when the child copies them. With queue order A then B (parent A), B receives A's
	 * properties; with B first, B gets none from A.
	 */
	protected boolean configurePendingStereotypes() {
		/*
		 * Take the pending stereotypes and add them one at a time
		 * since the parent stereotypes should all be good by now.
		 */
		IEntityStereotype temp = null;
		
		while (!pendingStereotypes.isEmpty()) {
			temp = (IEntityStereotype)pendingStereotypes.removeFirst();
			applyParentProperties(temp);			
			this.getCurrentStereotypes().put(temp.getTypeId(),temp);
		}
		return true;
	}
	
	/**
	 * Same drain as for stereotypes; each type takes the properties of its named stereotypes and
	 * is registered in the current scope.
	 */
	protected boolean configurePendingTypes() {
		IEntityType temp = null;
		
		while (!pendingTypes.isEmpty()) {
			temp = (IEntityType)pendingTypes.removeFirst();
			this.applyStereotypes(temp);
			this.getCurrentEntityTypes().put(temp.getTypeId(),temp);
		}
		
		return true;
	}

	/**
	 * null means "no parent" and is treated as present. After the registered stereotypes, pending
	 * ones are searched by typeId, so a name counts as existing even before startup has registered
	 * it.
	 */
	private boolean stereotypeExists(String stereotypeName) {
		if (stereotypeName==null) return true;
		if (getAllStereotypes().containsKey(stereotypeName))  return true;
		boolean result = false;
		
		Iterator iter = pendingStereotypes.iterator();
		
		
		while (iter.hasNext()) {
			if (result = ((IEntityStereotype)iter.next()).getTypeId().equals(stereotypeName)) break;
		}
		
		if (!result) {
			log.error("stereotype \"" + stereotypeName + "\" is referenced but does not exist");
		}
		
		return result;
	}
	
	/**
	 * Adds each named stereotype's properties to the type definition itself, so entities created
	 * later see them through type.getProperties as well.
	 */
	private void applyStereotypes(IEntityType type) {
		for (String key : (List<String>)type.getStereotypes()) {
			if (this.stereotypeExists(key)) {
				type.addProperties(((IEntityStereotype)getAllStereotypes().get(key)).getProperties());
			}
		}
	}

	
	/**
	 * This applies the properties from the parent stereotype.
	 * @param stereotype
	 */
	private void applyParentProperties(IEntityStereotype stereotype) {
		// Only the direct parent is read; deeper ancestors count only if the parent already took
		// their properties when it was configured.
		IEntityStereotype parent = (IEntityStereotype)getAllStereotypes().get(stereotype.getParent());
		if (parent!=null) {
			stereotype.addProperties(parent.getProperties());
		}
	}	
	
	/**
	 * This returns a map containing all the stereotypes.  It returns the 
	 * global stereotypes as well as any in the current project (if applicable),
	 *
	 */
	private Map getAllStereotypes() {
		// Globals are copied first and current-project entries second, so a project stereotype
		// with the same typeId replaces the global one in the result. The result is a new map, and
		// changing it does not change the registry.
		Map result = new HashMap();
		Map.Entry entry = null;
		
		for (Object obj : MapUtils.getMap(entityStereotypes, GLOBALS).entrySet()) {
			entry = (Map.Entry)obj;
			result.put(entry.getKey(),entry.getValue());
		}
		
		for (Object obj : MapUtils.getMap(entityStereotypes,currentProject()).entrySet()) {
			entry = (Map.Entry)obj;
			result.put(entry.getKey(),entry.getValue());				
		}
	
		return result;
	}
	
	/**
	 * For each of the stereotypes referenced in the entity type, set the
	 * properties. The stereotype configuration chain is followed up
	 * to the root stereotype, and then properties are set going down the
	 * chain starting at the root stereotype and working down to the 
	 * actual stereotypes referenced. This allows for properties to be
	 * inherited such that more specialized stereotypes can override
	 * the properties specified by their parent stereotypes.
	 * @param entity
	 * @param type
	 */
	protected void setStereotypeProperties(IModelEntity entity, IEntityType type) {
		Iterator stereotypes = type.getStereotypes().iterator();
		while (stereotypes.hasNext()) {
			setStereotypeProperties(entity, (String)stereotypes.next());
		}
	}

	/**
	 * Recurses to the root first and sets the defaults of each stereotype on the way back down.
	 * For C with parent B and B with parent A, A's defaults are set, then B's, then C's, so a
	 * later value for the same key is applied last. The name must resolve in getAllStereotypes.
	 */
	protected void setStereotypeProperties(IModelEntity entity, String stereotypeName) {
		IEntityStereotype stereotypeDef = (IEntityStereotype)getAllStereotypes().get(stereotypeName);
		
		String name = stereotypeDef.getParent();
		
		if ((name!=null) && (!name.equals(""))) {
				setStereotypeProperties(entity, name);
		}
		
		
		setPropertiesOnEntity(entity, stereotypeDef.getProperties());
	}


	public IModelEntity createEntity(String typeId) {
		return createEntity(typeId,null,null);
	}

	public IModelEntity createEntity(String typeId, Map initialProperties) {
		return createEntity(typeId,initialProperties,null);
	}
	
	/**
	 * Builds a trace message of the initial properties, then runs the createEntity command. The
	 * optional maps are put into the parameters only when they are non-null. The entity is read
	 * from the output under the IModelEntity class key. A CommandException is logged and null is
	 * returned.
	 */
	public IModelEntity createEntity(String typeId, Map initialProperties, Map initialRelationships) {
		IModelEntity result = null;
		final String CLASS_NAME_STRING = "createEntity(" + typeId + ")\r\n";
		StringBuffer logBuff = new StringBuffer("\r\n" + CLASS_NAME_STRING);
		
		logBuff.append("createEntity(" + typeId + ")\r\n");
		logBuff.append("  - initialProperties:\r\n");
		
		if (initialProperties!=null) {
			for (Object temp : initialProperties.keySet()) {
				logBuff.append("     - ");
				logBuff.append(temp);
				logBuff.append(" = ");
				logBuff.append(initialProperties.get(temp));
				logBuff.append("\r\n");
			}
		}
		
		log.trace(logBuff);

		ICommandManager commandManager = (ICommandManager)Lookup.get("com.ixleria.core.command.api.ICommandManager");
		
		Params inputParams = new Params();
		inputParams.put("typeId",typeId);
		
		if (initialProperties!=null) inputParams.put("initialProperties", initialProperties);
		if (initialRelationships!=null) inputParams.put("initialRelationships", initialRelationships);
		
		try {
			Params outputParams = commandManager.execute("com.ixleria.designer.platform.model.api.IModelManager.createEntity", inputParams);
			result = (IModelEntity)outputParams.get(IModelEntity.class);	
		}
		catch (CommandException e) {
			e.logException();
		}

		return result;
	}
	
	
	/**
	 * An unknown typeId is logged, and a blank ModelEntity with no type or oid is returned instead
	 * of null.
	 */
	public IModelEntity doCreateEntity(String typeId, String oid) {
		IModelEntity entity = new ModelEntity();
		IEntityType type = (IEntityType)this.getAllEntityTypes().get(typeId);

		if (type!=null) entity = prepareEntity(type,oid);
		else {
			log.error("Entity typeId \"" + typeId + "\" is invalid");
			new ModelException("com.ixleria.designer.platform.model.api.unableToCreateEntity", "com.ixleria.designer.platform.model.api.invalidTypeId", typeId).logException();
		}
		
		return entity;
	}

	
	/**
	 * Copies the type's stereotype list into a new ArrayList for the entity. Stereotype chain
	 * defaults are set before the type's own property defaults, so for a key set by both, the
	 * type's value is applied last.
	 */
	protected IModelEntity prepareEntity(IEntityType type, String oid) {
		IModelEntity entity = new ModelEntity();

		if (type!=null) {
		    entity.setTypeId(type.getTypeId());
		    entity.setVersion(type.getVersion());
          
		    List stereotypes = type.getStereotypes();
          
	        if (stereotypes!=null) {
	        	ArrayList temp = new ArrayList();
	        	temp.addAll(stereotypes);
	        	entity.setStereotypes(temp);
	        }
          
	        setStereotypeProperties(entity,type);
	        setPropertiesOnEntity(entity,type.getProperties());
        
	        // Use the given OID or generate one
		    if (oid!=null) entity.setOid(oid);
		    else entity.setOid(this.generateEntityOid());
		    
		    
		    // Mark the entity as changed so it gets saved
		    entity.setChanged();

		    
		    IProject proj = this.currentProject();
		    if (proj != null) {
		    	entity.setProjectOid(proj.getOid());
		    }
        
			// If this entity type uses a decorator, wrap the entity in the decorator.
			String decoratorClass = type.getDecorator();

			// The decorator class is loaded by name and built through its no-argument constructor,
			// and then wraps the plain entity. If the class cannot be found or instantiated, the
			// error is ignored and the undecorated entity is returned.
			if (decoratorClass!=null) {
				Class factoryClass;

				try {
					factoryClass = Class.forName(decoratorClass);
					IModelEntityDecorator temp = (IModelEntityDecorator)factoryClass.newInstance();
					temp.setModelEntity(entity);
					entity = temp;
				}
				catch (ClassNotFoundException e) { } 
				catch (InstantiationException e) { }
				catch (IllegalAccessException e) { } 
			}

		}
		
		// Done after decorating, since the decorator determines the class of the entity.
		if (entity instanceof IContextual) {
			((IContextual)entity).setContextProvider(type.getContextProvider());
		}
		
		return entity;
	}

	
	
	/**
	 * Removes the entity from the project's map entirely, which is different from an entity
	 * flagged as deleted.
	 */
	public void doRemoveEntity(String oid, IProject project) { MapUtils.getMap(entities, project).remove(oid);}
 
	/**
	 * Marks the entity changed, stamps the project oid and stores it under its oid, replacing any
	 * entity already stored with that oid in the project.
	 */
	public void doAddEntity(IModelEntity entity, IProject project) {
		    entity.setChanged();
		    entity.setProjectOid(project.getOid());
		    MapUtils.getMap(entities, project).put(entity.getOid(), entity);
	}
	
	/**
	 * Passes the work to the addEntity command; failures are only logged.
	 */
	public void addEntity(IModelEntity entity, IProject project) {
		
		try {
			Params inputParams = new Params();
			
			inputParams.put("entity", entity);
			inputParams.put("project",project);
			
			CM.CM.execute("com.ixleria.designer.platform.model.api.IModelManager.addEntity", inputParams);
		}
		catch (CommandException e) {
			e.logException();
		}
	}
	
	public List importEntity(IModelEntity entity, IProject project) {
		// Imports the entity together with everything the relationship helper collects in its
		// relationship graph.
		return importEntities(relationshipHelper.getRelationshipGraph(entity), project);
	}
	
	/**
	 * Returns the list the import command outputs, or an immutable empty list if the command
	 * throws.
	 */
	public List importEntities(Map entities, IProject project) {
		List result = Collections.EMPTY_LIST;
		
		try {
			Params inputParams = new Params();
			
			inputParams.put("entities", entities);
			inputParams.put("project",project);
			
			Params outParams = CM.CM.execute("com.ixleria.designer.platform.model.impl.CmdImportEntities", inputParams);
			
			result = (List)outParams.get(List.class);
		}
		catch (CommandException e) {
			e.logException();
		}
		
		return result;
	}
	
	

	protected IProject findOwnerProject(IModelEntity entity) {
		return findOwnerProject(entity.getOid());
	}
	
	protected IProject findOwnerProject(String oid) {
		IProject result = null;
		
		Iterator<IProject> iter = this.entities.keySet().iterator();
		
		// Only keys already in the map are probed. The loop stops at the first project whose map
		// holds a non-deleted entity with this oid, and null is returned if none does.
		while (iter.hasNext()) {
			IProject candidate = iter.next();
			if (getEntity(oid,candidate)!=null) {
				result = candidate;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Both cache methods pass straight through to the relationship helper.
	 */
	public void rebuildRelationshipCache(IProject project) {
		relationshipHelper.rebuildRelationshipCache(project);
	}
	
	public void clearRelationshipCache() {
		relationshipHelper.clearRelationshipCache();
	}
	
	/**
	 * Gets a list of entities associated with the specified project. 
	 * 
	 */
	public List getProjectEntities(IProject proj) {
		// The lazy map supplies an empty map for an unknown project, so the result is never null.
		// Deleted entities are skipped, and the caller gets its own ArrayList copy.
		List result = IteratorUtils.toList(IteratorUtils.filteredIterator(((Map)entities.get(proj)).values().iterator(), new NotDeletedPredicate()));
		
		return new ArrayList(result);
	}
	
	
	/**
	 * A null oid gives null. An entity that is present but flagged as deleted is reported as
	 * absent, the same as a missing one.
	 */
	public IModelEntity getEntity(String oid, IProject proj) {
		IModelEntity result = null;
		
		if (oid!=null) {
			Map temp = (Map)entities.get(proj);
			
			if (temp!=null) {
				result = (IModelEntity)temp.get(oid);
				
				if ((result!=null) && (result.isDeleted())) result=null;
			}
		}
		
		return result;
	}
	
	public IModelEntity getEntity(String oid) {
		return getEntity(oid,currentProject());
	}
	
	public void addEntityChangeListener(IEntityChangeListener listener) {
		getGlobalChangeListeners().add(listener);
	}
	public void removeEntityChangeListener(IEntityChangeListener listener) {
		// Both getters return the same GLOBALS list. The do-while removes every duplicate
		// registration of the listener, not just the first.
		List temp = getDefaultListeners();
		
		if (temp!=null) {
			do {
				temp.remove(listener);
			} while (temp.contains(listener));
		}

		temp = getGlobalListeners();
		if (temp!=null) {
			do {
				temp.remove(listener);
			} while (temp.contains(listener));
		}
	}


	
	
	/**
	 * Views come before plugin listeners, and a new list is built on each call so a notification
	 * never iterates the live registry.
	 */
	private List getAllListeners() {
		List allListeners = new ArrayList();
		
		allListeners.addAll(this.entityViews);
		allListeners.addAll(getGlobalListeners());
		
		return allListeners;
	}
	
	
	
	
	
	private List getGlobalChangeListeners() { return (List)entityChangeListeners.get(GLOBALS); }
	private Map getCurrentStereotypes() {
		Map result = null;
		if (currentProject()==null) result = (Map)entityStereotypes.get(GLOBALS);
		else result=(Map)entityStereotypes.get(currentProject());
		return result;
	}
	
	/**
	 * This returns a list containing the global listeners.  These are the 
	 * listeners registered through plugins.
	 */
	private List getGlobalListeners() {
		return (List)entityChangeListeners.get(GLOBALS);
	}
	
	/**
	 * This returns the default listeners.  Note: This returns all of the
	 * global listeners.
	 */
	private List getDefaultListeners() {
		return getGlobalListeners();
	}
	
	/**
	 * The current project is switched to the entity's project before listeners run, so
	 * currentProject lookups made during notification resolve to that project. predicatedList
	 * checks every element when it is created and throws IllegalArgumentException if any is not an
	 * IEntityChangeListener; it does not filter them out.
	 */
	public int fireEntityHasBeenAdded(final EntityChangeEvent event) {
		if (event.getEntity().getProject() != null) {
			projectManager.setCurrentProject(event.getEntity().getProject());
		}
		
		List allListeners = new ArrayList();
		allListeners.addAll(this.getAllListeners());
		
		List entityListeners = event.getEntity().getEntityChangeListeners();
		if (entityListeners!=null) allListeners.addAll(entityListeners);
		
		return NotificationSupport.<IEntityChangeListener>notifyListeners(new Notifier<IEntityChangeListener>() {
			public void notify(IEntityChangeListener listener)	throws Exception {
				listener.entityHasBeenAdded(event);
			}
		}, ListUtils.predicatedList(allListeners, entityChangeListenerPredicate));
	}
	
	public int fireEntityHasBeenRemoved(final EntityChangeEvent event) {
		if (event.getEntity().getProject() != null) {
			projectManager.setCurrentProject(event.getEntity().getProject());
		}

		
		List allListeners = new ArrayList();
		allListeners.addAll(this.getAllListeners());
		
		List entityListeners = event.getEntity().getEntityChangeListeners();
		if (entityListeners!=null) allListeners.addAll(entityListeners);
		
		return NotificationSupport.<IEntityChangeListener>notifyListeners(new Notifier<IEntityChangeListener>() {
			public void notify(IEntityChangeListener listener)	throws Exception {
				listener.entityHasBeenRemoved(event);
			}
		}, ListUtils.predicatedList(allListeners, entityChangeListenerPredicate));
	}
	
	/**
	 * Unlike the other fire methods, this one leaves the current project unchanged before
	 * notifying.
	 */
	public int fireEntityWillBeAdded(final EntityChangeEvent event) {
		List allListeners = new ArrayList();
		allListeners.addAll(this.getAllListeners());
		
		List entityListeners = event.getEntity().getEntityChangeListeners();
		if (entityListeners!=null) allListeners.addAll(entityListeners);
		
		return NotificationSupport.<IEntityChangeListener>notifyListeners(new Notifier<IEntityChangeListener>() {
			public void notify(IEntityChangeListener listener)	throws Exception {
				listener.entityWillBeAdded(event);
			}
		}, ListUtils.predicatedList(allListeners, entityChangeListenerPredicate));		
	}

	public int fireEntityWillBeRemoved(final EntityChangeEvent event) {
		if (event.getEntity().getProject() != null) {
			projectManager.setCurrentProject(event.getEntity().getProject());
		}
		
		List allListeners = new ArrayList();
		allListeners.addAll(this.getAllListeners());
		
		List entityListeners = event.getEntity().getEntityChangeListeners();
		if (entityListeners!=null) allListeners.addAll(entityListeners);
		
		return NotificationSupport.<IEntityChangeListener>notifyListeners(new Notifier<IEntityChangeListener>() {
			public void notify(IEntityChangeListener listener)	throws Exception {
				listener.entityWillBeRemoved(event);
			}
		}, ListUtils.predicatedList(allListeners, entityChangeListenerPredicate));			
	}

	/**
	 * Uses the entity's vetoable-change listeners and passes the event itself to vetoableChange,
	 * which compiles only because EntityChangeEvent is a PropertyChangeEvent. The merged list is
	 * not validated, unlike the add and remove notifications.
	 */
	public int fireEntityWillBeChanged(final EntityChangeEvent event) {
		if (event.getEntity().getProject() != null) {
			projectManager.setCurrentProject(event.getEntity().getProject());
		}
		
		List allListeners = new ArrayList();
		allListeners.addAll(this.getAllListeners());
		
		List entityListeners = event.getEntity().getVetoableChangeListeners();
		if (entityListeners!=null) allListeners.addAll(entityListeners);
		
		return NotificationSupport.<VetoableChangeListener>notifyListeners(new Notifier<VetoableChangeListener>() {
			public void notify(VetoableChangeListener listener)throws Exception {
				listener.vetoableChange(event);
			}
		}, allListeners);
	}

	/**
	 * Same as fireEntityWillBeChanged but uses the entity's property-change listeners and calls
	 * propertyChange.
	 */
	public int fireEntityHasBeenChanged(final EntityChangeEvent event) {
		if (event.getEntity().getProject() != null) {
			projectManager.setCurrentProject(event.getEntity().getProject());
		}

		List allListeners = new ArrayList();
		allListeners.addAll(this.getAllListeners());
		
		List entityListeners = event.getEntity().getPropertyChangeListeners();
		if (entityListeners!=null) allListeners.addAll(entityListeners);
		
		return NotificationSupport.<PropertyChangeListener>notifyListeners(new Notifier<PropertyChangeListener>() {
			public void notify(PropertyChangeListener listener)throws Exception {
				listener.propertyChange(event);
			}
		}, allListeners);
	}

	
	
	/**
	 * Each stereotype element is bound to an EntityStereotypeImpl, and its attributes set bean
	 * properties. Each entityProperty child calls addProperty with name, key, type and default
	 * value, taken in that order from the four child elements. The plugin-created rule is
	 * registered last for the same pattern.
	 */
	class StereotypeRuleSet extends PluginRuleSet {
		public void addRuleInstances(Digester digester) {
			digester.addRule("*/stereotype",new ObjectLookupRule(EntityStereotypeImpl.class));
			digester.addSetProperties("*/stereotype");
			
			digester.addCallMethod("*/stereotype/entityProperty","addProperty",4);
			digester.addCallParam("*/stereotype/entityProperty/property-name",0);
			digester.addCallParam("*/stereotype/entityProperty/property-key",1);
			digester.addCallParam("*/stereotype/entityProperty/property-type",2);
			digester.addCallParam("*/stereotype/entityProperty/property-defaultValue",3);
			digester.addRule("*/stereotype",new PluginObjectCreatedRule());
		}
	}
	
	
	/**
	 * Same layout as the stereotype rules, but for entity elements bound to EntityTypeImpl.
	 */
	class EntityTypeRuleSet extends PluginRuleSet {
		public void addRuleInstances(Digester digester) {
			digester.addRule("*/entity",new ObjectLookupRule(EntityTypeImpl.class));
			digester.addSetProperties("*/entity");
			
			digester.addCallMethod("*/entity/entityProperty","addProperty",4);
			digester.addCallParam("*/entity/entityProperty/property-name",0);
			digester.addCallParam("*/entity/entityProperty/property-key",1);
			digester.addCallParam("*/entity/entityProperty/property-type",2);
			digester.addCallParam("*/entity/entityProperty/property-defaultValue",3);
			digester.addRule("*/entity",new PluginObjectCreatedRule());
		}
	}
	
	/**
	 * Each entityView element is created as an EntityViewAdapter and then reported as a plugin
	 * object.
	 */
	class EntityViewRuleSet extends PluginRuleSet {
		public void addRuleInstances(Digester digester) {
			digester.addRule("*/entityView", new IxleriaObjectCreateRule(EntityViewAdapter.class));
			digester.addRule("*/entityView", new PluginObjectCreatedRule());
		}
	}
	
	/**
	 * Gets an object which can be used to parse the specified plugin.
	 *
	 * @param socketId the identifier of the plugin that requires parsing.
	 *
	 * @return the {@link org.apache.commons.digester.RuleSet} which can be used to parse
	 * the associated plugin's configuration location.
	 *
	 * @see org.apache.commons.digester.Rule
	 * @see org.apache.commons.digester.RuleSet
	 */	
	public RuleSet getParserRules(String socketId) {
		// The four socket ids accepted here are the same ones handled by addPlugin and
		// removePlugin; any other id is logged and gives null.
		RuleSet rules = null;
		
		if (socketId.equals("com.ixleria.designer.platform.model.api.IModelManager.addEntityListener")) {
			rules = new SimplePluginRuleSet("entityChangeListener", EntityChangeAdapter.class);
		}
		
		else if (socketId.equals("com.ixleria.designer.platform.model.api.IModelManager.registerEntityType")) {
			rules = new EntityTypeRuleSet();
		}
				
		else if (socketId.equals("com.ixleria.designer.platform.model.api.IModelManager.registerEntityView")) {
			rules = new SimplePluginRuleSet("entityView", EntityViewAdapter.class);
		}
		
		else if (socketId.equals("com.ixleria.designer.platform.model.api.IModelManager.registerStereotype")) {
			rules = new StereotypeRuleSet();
		}
		
		else {
			log.error("getParserRules() - received an invalid pluginId: " + socketId);
		}
		
		return rules;
	}
	

	/**
	 * Plugs a specific plugin into this service.  The details of how the plugin is used will
	 * depend on the particular nature of the service.
	 *
	 * @param plugin the {@link Plugin} to be plugged into the service.
	 */
	public void addPlugin(Plugin plugin) {
		// A plugin object of the wrong type for its socket is logged and ignored. Types and
		// stereotypes sent here before startup are only queued.
		String socketId = plugin.getSocketId();
		Object pluginObj = plugin.getPluginObject();
		
		if (socketId.equals("com.ixleria.designer.platform.model.api.IModelManager.addEntityListener")) {
			try {
				this.addEntityChangeListener((IEntityChangeListener)pluginObj);
			} catch (ClassCastException e) {
				log.error("Expected IEntityListener, got " + pluginObj.getClass().getName());
			}
		}
		
		else if (socketId.equals("com.ixleria.designer.platform.model.api.IModelManager.registerEntityType")) {
			try {
				this.addEntityType((IEntityType)pluginObj);
			} catch (ClassCastException e) {
				e.printStackTrace();
				log.error("Expected IEntityType, got " + pluginObj.getClass());
			}
		}
		
		else if (socketId.equals("com.ixleria.designer.platform.model.api.IModelManager.registerEntityView")) {
			try {
				this.addView((IEntityView)pluginObj);
			} catch (ClassCastException e) {
				log.error("Expected IEntityView, got " + pluginObj.getClass());
			}
		}
		
		else if (socketId.equals("com.ixleria.designer.platform.model.api.IModelManager.registerStereotype")) {
			try {
				this.addEntityStereotype((IEntityStereotype)pluginObj);
			} catch (ClassCastException e) {
				log.error("Expected IEntityStereotype, got " + pluginObj.getClass());
			}
		}
		else {
			log.error("plugin() Received invalid socketId " + socketId);
		}
	}

	/**
	 * Unplugs a specific plugin from this service.  The details of how the plugin is unloaded
	 * from the service will depend on the particular nature of the service.
	 *
	 * @param plugin the {@link Plugin} to remove from the service.
	 */
	public void removePlugin(Plugin plugin) {
		// Views and listeners are removed by equals. A stereotype is removed only from the current
		// scope, and a type from both scopes.
		String socketId = plugin.getSocketId();
		
		
		if (socketId.equals("com.ixleria.designer.platform.model.api.IModelManager.addEntityListener")) {
			try {
				this.removeEntityChangeListener((IEntityChangeListener)plugin.getPluginObject());
			} catch (ClassCastException e) {
				log.error("Excepted IEntityListener, got " + plugin.getPluginObject().getClass().getName());
			}
		}
		
		else if (socketId.equals("com.ixleria.designer.platform.model.api.IModelManager.registerEntityType")) {
			try {
				this.removeEntityType((IEntityType)plugin.getPluginObject());
			} catch (ClassCastException e) {
				log.error("Expected IEntityType, got " + plugin.getPluginObject().getClass().getName());
			}
		}
		
		else if (socketId.equals("com.ixleria.designer.platform.model.api.IModelManager.registerEntityView")) {
			try {
				this.removeView((IEntityView)plugin.getPluginObject());				
			} catch (ClassCastException e) {
				log.error("Expected IEntityView, got " + plugin.getPluginObject().getClass().getName());
			}
		}
		
		else if (socketId.equals("com.ixleria.designer.platform.model.api.IModelManager.registerStereotype")) {
			try {
				this.removeEntityStereotype((IEntityStereotype)plugin.getPluginObject());
			} catch (ClassCastException e) {
				log.error("Expected IEntityStereotype, got " + plugin.getPluginObject().getClass().getName());
			}
		}
		else {
			log.error("removePlugin() Received invalid socketId " + socketId);
		}
	}
	
	/**
	 * Both lookups use the merged global and current-project map, so a project type hides a global
	 * type with the same typeId.
	 */
	public IEntityType getEntityType(String typeId) { return (IEntityType)getAllEntityTypes().get(typeId); }
	public IEntityType getEntityType(IModelEntity entity) { return (IEntityType)getAllEntityTypes().get(entity.getTypeId()); }

	
	public Map getReverseRelatedEntities(IModelEntity entity) { return relationshipHelper.getReverseRelatedEntities(entity); }
	public Map getReverseRelatedEntities(IModelEntity entity, String relationship) { return relationshipHelper.getReverseRelatedEntities(entity, relationship); }
	
	
	
	protected String generateEntityOid() { return UuidUtils.createOid(); }
	
	/**
	 * Returns null when no project manager is registered yet or when no project is loaded; callers
	 * then use the GLOBALS or null-keyed maps.
	 */
	protected IProject currentProject() { 
		
		// The project manager may not exist yet when plugins load,
		// so it is looked up lazily.
		if (projectManager == null) {
			projectManager = (IProjectManager)Lookup.get("com.ixleria.workspace.project.api.IProjectManager");
		}
		
		IProject result=null;
		
		// The project manager could be null if it has not been
		// loaded yet.
		if (projectManager!=null) result = projectManager.getCurrentProject();
		
		return result;
	}

	/**
	 * This method is used to collect the full list of all configured entity
	 * types.  This list will include:
	 * <ol>
	 *   <li>Entity types specified globally.</li>
	 *   <li>Entity types specified in the current project (if one has been loaded)</li>
	 * </ol>
	 */
	private Map getAllEntityTypes() {
		// Globals are copied first and then the current project's types, so on a shared typeId the
		// project's definition wins. For example, global "X"→g and project "X"→p give "X"→p.
		Map result = new HashMap();
		Map.Entry entry = null;
		
		for (Object obj : MapUtils.getMap(entityTypes, GLOBALS).entrySet()) {
			entry = (Map.Entry)obj;
			result.put(entry.getKey(),entry.getValue());
		}
		
		for (Object obj : MapUtils.getMap(entityTypes,currentProject()).entrySet()) {
			entry = (Map.Entry)obj;
			result.put(entry.getKey(),entry.getValue());				
		}
	
		return result;
	}


	/**
	 * Sets each property's default value in list order, so a later entry with the same key is
	 * applied last. The list must not be null.
	 */
	protected void setPropertiesOnEntity(IModelEntity result, List properties) {
		EntityProperty temp;
		
		for (Object key : properties) {
			temp = (EntityProperty)key;
			result.doSetProperty(temp.getKey(), temp.getDefaultValue());
		}
	}
	
	/**
	 * Return an iterator of the entities for the current project.
	 * 
	 */
	protected Iterator entities() {
		// A live filtered iterator over the current project's map, not a copy; deleted entities
		// are skipped as they are reached.
		Iterator result = null;
		result = MapUtils.getMap(entities, currentProject()).values().iterator();
		result = IteratorUtils.filteredIterator(result, new NotDeletedPredicate());
		return result;
	}
	
	protected static class NotDeletedPredicate implements Predicate {
		public boolean evaluate(Object input) {
			return ((IModelEntity)input).isDeleted() == false;
		}
	}

}
