/*
 * Keeps a per-project reverse index of model relationships, recording for each related entity oid
 * which parent entities point at it and under which relationship key, for one-to-one, list and map
 * kinds. Forward lookups (getRelatedEntities, getRelationshipGraph) read the oids stored on an
 * entity itself, while reverse lookups read the cache. The listener from getRelationshipView keeps
 * the cache current: relationship state-change events go through handleRelationshipChange to the
 * add and remove methods, and removing an entity clears each reference that other entities still
 * hold to it. Cache access goes through three getters that pick the maps of the model manager's
 * current project and create them on first use. rebuildRelationshipCache refills them from the
 * entities' own relationship maps.
 */
package com.ixleria.designer.platform.model.impl;

import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.platform.model.api.EntityChangeEvent;
import com.ixleria.designer.platform.model.api.IEntityView;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelManager;
import com.ixleria.designer.platform.model.api.ModelElement;
import com.ixleria.designer.platform.model.api.Relationship;
import com.ixleria.logging.LogUtils;
import com.ixleria.workspace.project.api.IProject;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Owned by a ModelManagerImpl, which it calls back for entity lookups, the current project and a
 * project's entity list.
 */
public class ModelManager_RelationshipHelper {

	/**
	 * Each map is keyed by project. Its value maps a related oid to a List of Relationship
	 * (one-to-one and list kinds) or to a map from [parent oid, relationship key, map key] to
	 * Relationship (map kind; the Map.xml of a project older than 3.0.1.28 has the map key alone).
	 */
	protected Map relationshipsOneToOne = new HashMap();
	protected Map relationshipsList = new HashMap();
	protected Map relationshipsMap = new HashMap();

	/**
	 * Source of the current project that selects which cache maps are used, and of the entity
	 * lookups by oid.
	 */
	protected ModelManagerImpl modelManager = null;
	/**
	 * Used here only for trace output of list and map changes; errors and warnings go through
	 * LogUtils.
	 */
	protected Log log = LogFactory.getLog( getClass().getName() );

	public ModelManager_RelationshipHelper( ModelManagerImpl modelManager ) {
		this.modelManager = modelManager;
	}


	//-------------------------------------------------------
	// relationship accessor methods:


	public Map getRelatedEntities( IModelEntity entity ) {
		// Collects the live entities this entity points to, read from its own forward maps:
		// one-to-one values are single oids, list values are lists of oids, and map values are
		// maps whose values are oids. Each oid is resolved within the entity's own project, and
		// unresolved or deleted entities are dropped. Keying the result by oid collapses an entity
		// reached through several relationships into one entry.
		Map result = new HashMap();

		IModelEntity related = null;
		String oid = null;

		// handle one to one relationships
		Map relatsOneToOne = entity.getRelationshipsOneToOne();
		if ( relatsOneToOne != null ) {
			Iterator iter = relatsOneToOne.values().iterator();

			while ( iter.hasNext() ) {
				oid = ( String ) iter.next();
				related = modelManager.getEntity( oid, entity.getProject() );
				if ( related != null && !related.isDeleted() ) {
					result.put( related.getOid(), related );
				}
			}
		}


		// handle list relationships
		Map relatsList = entity.getRelationshipsList();
		if ( relatsList != null ) {
			List list = null;
			int listSize = 0;

			for ( Iterator iter = relatsList.values().iterator(); iter.hasNext(); ) {
				list = ( List ) iter.next();
				// A null list under a key counts as empty rather than failing.
				listSize = ( list == null ) ? 0 : list.size();

				for ( int i = 0; i < listSize; i++ ) {
					oid = ( String ) list.get( i );
					related = modelManager.getEntity( oid, entity.getProject() );

					if ( related != null && !related.isDeleted() ) {
						result.put( related.getOid(), related );
					}
				}
			}
		}


		// handle map relationships
		Map relatsMap = entity.getRelationshipsMap();
		if ( relatsMap != null ) {
			Iterator iter = null;
			Map map = null;

			// 'map' represents the entire map
			for ( Iterator iterMap = relatsMap.values().iterator(); iterMap.hasNext(); ) {
				map = ( Map ) iterMap.next();

				if ( map != null ) {
					// 'iter' represents the iterator in the map
					for ( iter = map.values().iterator(); iter.hasNext(); ) {
						oid = ( String ) iter.next();
						related = modelManager.getEntity( oid, entity.getProject() );

						if ( related != null && !related.isDeleted() ) {
							result.put( related.getOid(), related );
						}
					}
				}
			}
		}

		return result;
	}

	public Map getRelationshipGraph( IModelEntity rootEntity ) {
		// Starts the walk with nothing processed; the result always includes the root itself, even
		// when it has no relationships.
		return getRelationshipGraph( rootEntity, new ArrayList(), new HashMap() );
	}

	/**
	 * Depth-first walk that fills results with every entity reachable through forward
	 * relationships, keyed by oid. processedEntities records expanded oids so each entity is
	 * expanded once and cycles end: for A to B to A, it expands A, then B, then returns at the
	 * second A. That list is searched linearly on each call.
	 */
	protected Map getRelationshipGraph( IModelEntity entity, List processedEntities, Map results ) {

		if ( processedEntities.contains( entity.getOid() ) ) {
			return results;
		}

		results.put( entity.getOid(), entity );

		Map relatEntities = getRelatedEntities( entity );
		// Direct neighbours are added before recursing, so they are in results even when they are
		// later skipped as already processed.
		results.putAll( relatEntities );

		// Marked before recursing so that a neighbour pointing back to this entity stops at the
		// check above.
		processedEntities.add( entity.getOid() );

		for ( Iterator iter = relatEntities.values().iterator(); iter.hasNext(); ) {
			entity = ( IModelEntity ) iter.next();

			getRelationshipGraph( entity, processedEntities, results );
		}

		return results;
	}


	/**
	 * Returns the entities that refer to the given entity through the given relationship key.
	 */
	public Map getReverseRelatedEntities( IModelEntity entity, String aKey ) {
		// Reads the current project's reverse cache, where each kind stores Relationship entries
		// naming the parent oid and key that point at this entity. Only entries whose key equals
		// aKey are kept. The result maps each parent oid to the parent looked up by that oid, so
		// several entries from one parent collapse into one.
		Map result = new HashMap();

		if ( entity == null || aKey == null ) {
			return result;
		}

		// handle one to one relationships
		List temp = null;
		Relationship relat = null;
		if ( getRelationshipsOneToOne().containsKey( entity.getOid() ) ) {
			temp = ( List ) getRelationshipsOneToOne().get( entity.getOid() );
			for ( Iterator iter = temp.iterator(); iter.hasNext(); ) {
				relat = ( Relationship ) iter.next();

				if ( aKey.equals( relat.getKey() ) ) {
					result.put( relat.parentId, modelManager.getEntity( relat.parentId ) );
				}
			}
		}


		// handle list relationships
		if ( getRelationshipsList().containsKey( entity.getOid() ) ) {
			temp = ( List ) getRelationshipsList().get( entity.getOid() );

			// The cast holds because every list in this cache is created in this class as an
			// ArrayList; the map cast below likewise relies on inner maps being created as
			// HashMaps.
			temp = ( List ) ( ( ArrayList ) temp ).clone(); // prevents ConcurrentModificationException

			for ( Iterator iter = temp.iterator(); iter.hasNext(); ) {
				relat = ( Relationship ) iter.next();
				if ( aKey.equals( relat.getKey() ) ) {
					result.put( relat.parentId, modelManager.getEntity( relat.parentId ) );
				}
			}
		}


		// handle map relationships
		if ( getRelationshipsMap().containsKey( entity.getOid() ) ) {
			Map relatsMap = ( Map ) getRelationshipsMap().get( entity.getOid() );

			relatsMap = ( Map ) ( ( HashMap ) relatsMap ).clone(); // prevents ConcurrentModificationException

			for ( Iterator iter = relatsMap.entrySet().iterator(); iter.hasNext(); ) {
				// Map entries are keyed by the [parent, key, map key] list, or by the map key
				// alone for older projects; only the Relationship value is used here.
				relat = ( Relationship ) ( ( Map.Entry ) iter.next() ).getValue();

				if ( aKey.equals( relat.getKey() ) ) {
					result.put( relat.parentId, modelManager.getEntity( relat.parentId ) );
				}
			}
		}

		return result;
	}


	public Map getReverseRelatedEntities( IModelEntity entity ) {
		// Same lookup as the filtered overload, but it keeps every parent that points at this
		// entity through any relationship key. The entity must not be null, since its oid is read
		// at once.
		Map result = new HashMap();

		// handle one to one relationships
		List temp = null;
		Relationship relat = null;
		if ( getRelationshipsOneToOne().containsKey( entity.getOid() ) ) {
			temp = ( List ) getRelationshipsOneToOne().get( entity.getOid() );
			for ( Iterator iter = temp.iterator(); iter.hasNext(); ) {
				relat = ( Relationship ) iter.next();
				result.put( relat.parentId, modelManager.getEntity( relat.parentId ) );
			}
		}


		// handle list relationships
		if ( getRelationshipsList().containsKey( entity.getOid() ) ) {
			temp = ( List ) getRelationshipsList().get( entity.getOid() );

			temp = ( List ) ( ( ArrayList ) temp ).clone(); // prevents ConcurrentModificationException

			for ( Iterator iter = temp.iterator(); iter.hasNext(); ) {
				relat = ( Relationship ) iter.next();
				result.put( relat.parentId, modelManager.getEntity( relat.parentId ) );
			}
		}


		// handle map relationships
		if ( getRelationshipsMap().containsKey( entity.getOid() ) ) {
			Map relatsMap = ( Map ) getRelationshipsMap().get( entity.getOid() );

			relatsMap = ( Map ) ( ( HashMap ) relatsMap ).clone(); // prevents ConcurrentModificationException

			for ( Iterator iter = relatsMap.entrySet().iterator(); iter.hasNext(); ) {
				relat = ( Relationship ) ( ( Map.Entry ) iter.next() ).getValue();

				result.put( relat.parentId, modelManager.getEntity( relat.parentId ) );
			}
		}

		return result;
	}


	/**
	 * Answers the one-to-one relationships map for the current project.
	 */
	public Map getRelationshipsOneToOne() {

		// Creates and stores the current project's map on first use, so callers can add to it
		// directly. Every cache read and write in this class goes through this getter or the two
		// below, so each acts on whichever project is current at that moment.
		Map oneToOne = ( Map ) relationshipsOneToOne.get( modelManager.currentProject() );

		if ( oneToOne == null ) {
			oneToOne = new HashMap();
			relationshipsOneToOne.put( modelManager.currentProject(), oneToOne );
		}

		return oneToOne;
	}


	/**
	 * Answers the list relationships map for the current project.
	 */
	public Map getRelationshipsList() {
		// Values are ArrayLists of Relationship, so several parents, and the same parent more than
		// once, may point at one oid.
		Map list = ( Map ) relationshipsList.get( modelManager.currentProject() );

		if ( list == null ) {
			list = new HashMap();
			relationshipsList.put( modelManager.currentProject(), list );
		}

		return list;
	}


	/**
	 * Answers the map relationships map for the current project.
	 */
	public Map getRelationshipsMap() {
		// Values are HashMaps of Relationship keyed by [parent oid, key, map key], so one parent
		// may point at the same oid under many map keys.
		Map map = ( Map ) relationshipsMap.get( modelManager.currentProject() );

		if ( map == null ) {
			map = new HashMap();
			relationshipsMap.put( modelManager.currentProject(), map );
		}

		return map;
	}

	/**
	 * <p>
	 *   Answers with an IEntityView instance that deals with relationship changes.
	 * </p>
	 */
	protected IEntityView getRelationshipView() {
		// The view reacts only to removal and to property changes; its will-be and veto callbacks
		// accept every change.
		return new IEntityView() {
			public String getOid() {
				// Returns the anonymous class's name as a fixed identifier, and setOid ignores its
				// argument, so every view made here reports the same oid.
				return this.getClass().getName();
			}

			public void setOid( String oid ) {}

			public void entityWillBeAdded( EntityChangeEvent event ) throws VetoException {}

			public void entityHasBeenAdded( EntityChangeEvent event ) {}

			public void entityWillBeRemoved( EntityChangeEvent event ) throws VetoException {}

			public void vetoableChange( PropertyChangeEvent event ) throws VetoException {}

			public void entityHasBeenRemoved( EntityChangeEvent event ) {
				// When an entity is gone, the back pointers in the cache are used to clear each
				// reference other entities still hold to it.
				removeAllRelationships( ( EntityChangeEvent ) event );
			}

			/**
			 * Updates the relationship cache on relationship state changes and marks the
			 * reverse-related entities as changed when an entity's name or path changes.
			 **/
			public void propertyChange( PropertyChangeEvent evt ) {
				// Every event arriving here is cast to EntityChangeEvent, so the view must only
				// receive events of that type.
				EntityChangeEvent event = ( EntityChangeEvent ) evt;
				// add/remove state changes for one-to-one (300/310), list (400/410) and map (500/510) relationships
				if ( event.getStateChange() == 300
					|| event.getStateChange() == 310
					|| event.getStateChange() == 400
					|| event.getStateChange() == 410
					|| event.getStateChange() == 500
					|| event.getStateChange() == 510) {
					handleRelationshipChange( ( EntityChangeEvent ) evt );
				}

				// On a name or path change, each entity that the reverse cache shows pointing at
				// the source is flagged with setChanged, whatever its relationship key.
				if ( event.getPropertyName().equals( ModelElement.ELEMENT_NAME )
					|| event.getPropertyName().equals( ModelElement.ELEMENT_PATH ) ) {
					if ( evt.getSource() instanceof IModelEntity ) {

						IModelEntity source = ( IModelEntity ) evt.getSource();

						if ( source != null ) {
							Map relatedElements = getReverseRelatedEntities( source );

							if ( relatedElements != null ) {
								IModelEntity element = null;

								for ( Iterator iter = relatedElements.values().iterator(); iter.hasNext(); ) {
									element = ( IModelEntity ) iter.next();
									if ( element != null ) {
										element.setChanged();
									}
								}
							}
						}
					}
				}
			}
		};
	}


	protected void removeAllRelationships( EntityChangeEvent evt ) {

		// For each back pointer to the removed entity, looks up the parent by oid and removes the
		// reference there: a one-to-one key is set to null, and list and map entries are removed
		// through the parent's own methods. A parent that is no longer found is skipped; only the
		// one-to-one and list branches trace it.
		IModelEntity entity = evt.getEntity();

		List clonedList = null;
		Relationship relat = null;
		IModelEntity relatedEntity = null;


		// remove 1-to-1 relationships (simple references)
		if ( getRelationshipsOneToOne().containsKey( entity.getOid() ) ) {
			clonedList = ( List ) getRelationshipsOneToOne().get( entity.getOid() );

			for ( Iterator iter = clonedList.iterator(); iter.hasNext(); ) {
				relat = ( Relationship ) iter.next();
				relatedEntity = modelManager.getEntity( relat.parentId );

				if ( relatedEntity != null ) {
					relatedEntity.setProperty( relat.key, null );
				}
				else
					LogUtils.trace( "Related element was null.  Entity=" + entity.getOid() );
			}
		}


		// remove list relationships
		if ( getRelationshipsList().containsKey( entity.getOid() ) ) {
			clonedList = ( List ) getRelationshipsList().get( entity.getOid() );

			clonedList = ( List ) ( ( ArrayList ) clonedList ).clone(); // prevents ConcurrentModificationException

			for ( Iterator iter = clonedList.iterator(); iter.hasNext(); ) {
				relat = ( Relationship ) iter.next();
				relatedEntity = modelManager.getEntity( relat.parentId );

				if ( relatedEntity != null ) {
					relatedEntity.removeFromRelationshipList( relat.key, entity );
				}
				else
					LogUtils.trace( "was null" );
			}
		}


		// remove map relationships
		clonedList = null;

		if ( getRelationshipsMap().containsKey( entity.getOid() ) ) {
			Map map = ( Map ) ( ( HashMap ) getRelationshipsMap().get( entity.getOid() ) ).clone(); // prevents ConcurrentModificationException


			for ( Iterator iter = map.entrySet().iterator(); iter.hasNext(); ) {
				relat = ( Relationship ) ( ( Map.Entry ) iter.next() ).getValue();
				relatedEntity = modelManager.getEntity( relat.parentId );

				if ( relatedEntity != null ) {
					relatedEntity.removeFromRelationshipMap( relat.key, entity );
				}
			}
		}
	}


	/**
	 * Handles the operation of all the relationship types
	 */
	protected void handleRelationshipChange( EntityChangeEvent event ) {

		// Resolves the event's new and old values to entities, accepting either an entity or any
		// value whose string form is an oid. It then dispatches on the state-change code, where
		// adds use the new value and removes use the old one. The property name is the
		// relationship key, the relat key is the map key and the index is the list position. Any
		// exception, such as an add whose value resolves to no entity, is logged and not rethrown,
		// so the event source never sees it.
		try {
			IModelEntity parentEntity = event.getEntity();
			IModelEntity relatedEntity = null;

			if ( event.getNewValue() != null ) {
				relatedEntity = ( event.getNewValue() instanceof IModelEntity )
					? ( IModelEntity ) event.getNewValue()
					: modelManager.getEntity( event.getNewValue() + "" );
			}
			IModelEntity oldRelatedElement = null;
			if ( event.getOldValue() != null ) {
				oldRelatedElement = ( event.getOldValue() instanceof IModelEntity )
					? ( IModelEntity ) event.getOldValue()
					: modelManager.getEntity( event.getOldValue() + "" );
			}

			String key = event.getPropertyName();
			Object mapKey = event.getRelatKey();
			int index = event.getIndex();

			// Codes other than these six do nothing; propertyChange only calls this for the six.
			switch ( event.getStateChange() ) {
				case 300:
					addRelationshipOneToOne( parentEntity, relatedEntity, key );
					break;

				case 310:
					removeRelationshipOneToOne( parentEntity, oldRelatedElement, key );
					break;

				case 400:
					addRelationshipList( parentEntity, relatedEntity, key, index );
					break;

				case 410:
					removeRelationshipList( parentEntity, oldRelatedElement, key, index );
					break;

				case 500:
					addRelationshipMap( parentEntity, relatedEntity, key, mapKey );
					break;

				case 510:
					removeRelationshipMap( parentEntity, oldRelatedElement, key, mapKey );
					break;

			}
		}
		catch ( ClassCastException e ) {
			LogUtils.error( "Error handling relationship change", e );
		}
		catch ( Throwable t ) {
			LogUtils.error( "exception: ", t );
		}
	}


	/**
	 * Adds the backpointer to the relationship cache
	 */
	protected void addRelationshipOneToOne( IModelEntity parentEntity,
		IModelEntity relatedEntity,
		String key ) {

		// A null related entity throws here; handleRelationshipChange catches and logs it.
		addRelationshipOneToOne( parentEntity.getOid(), relatedEntity.getOid(), key );
	}

	/**
	 * Adds the backpointer to the relationship cache
	 */
	protected void addRelationshipOneToOne( String parent,
		String related,
		String key ) {

		// add to the cache
		if ( !getRelationshipsOneToOne().containsKey( related ) ) {
			getRelationshipsOneToOne().put( related, new ArrayList() );
		}

		// Keeps at most one entry per parent for this related oid. If an entry already names this
		// parent, it stays with its old key, so pointing at the same oid from a second key of the
		// same parent adds nothing.
		List relatsTo = ( List ) getRelationshipsOneToOne().get( related );
		Relationship relat = null;

		// check to see if a relationship from this parent already exists
		for ( Iterator iter = relatsTo.iterator(); iter.hasNext(); ) {
			relat = ( Relationship ) iter.next();
			if ( relat.parentId.equals( parent ) ) {
				// match
				break;
			}
			// Reset so that relat is null after the loop unless the break fired on a matching
			// parent.
			relat = null;
		}

		if ( relat == null ) {
			relatsTo.add( new Relationship( key, parent ) );
		}
		else {
			relat.parentId = parent;
		}
	}


	/**
	 * Removes the backpointer from the relationship cache
	 */
	protected void removeRelationshipOneToOne( IModelEntity parentEntity,
		IModelEntity removed,
		String key ) {
		// A null removed value does nothing. When the related oid has no list yet, an empty list
		// is created and a warning logged instead of removing anything.
		if ( removed != null ) {
			String oid = removed.getOid();

			// remove relationship from the cache
			if ( !getRelationshipsOneToOne().containsKey( oid ) ) {
				getRelationshipsOneToOne().put( oid, new ArrayList() );
				LogUtils.warn( "removeRelationshipOneToOne(): asked to remove relationship before any one-to-one relationships existed." );
			}
			else {
				List relatsTo = ( List ) getRelationshipsOneToOne().get( oid );
				Relationship relat = new Relationship( key, parentEntity.getOid() );

				// List.remove drops only the first entry equal to a Relationship of this key and
				// parent.
				relatsTo.remove( relat );
			}
		}
	}


	/**
	 * Adds the backpointer to the relationship cache
	 */
	protected void addRelationshipList( IModelEntity parentEntity,
		IModelEntity relatedEntity,
		String key,
		int index ) {

		addRelationshipList( parentEntity.getOid(), relatedEntity.getOid(), key, index );
	}


	/**
	 * Adds the backpointer to the relationship cache
	 */
	protected void addRelationshipList( String parent,
		String addedRelated,
		String key,
		int index ) {
		// get the instances
		IModelManager m = ( IModelManager ) Lookup.get( "com.ixleria.designer.platform.model.api.IModelManager" );
		// The two entities are used only by the trace dumps; the cache itself stores oids.
		IModelEntity parentEntity = m.getEntity( parent );
		IModelEntity relatedEntity = m.getEntity( addedRelated );

		if ( !getRelationshipsList().containsKey( addedRelated ) ) {
			getRelationshipsList().put( addedRelated, new ArrayList() );
		}
		List relatsTo = ( List ) getRelationshipsList().get( addedRelated );

		if ( log.isTraceEnabled() ) {
			dumpRelationshipList( relatsTo, parentEntity, relatedEntity, key, index );
		}

		Relationship relat = new Relationship( key, parent );

		// Index -1 or past the end appends, and 0 to size inserts and shifts later entries; any
		// other negative value adds nothing. With 3 entries, index 5 appends at position 3, index
		// 1 inserts at position 1, and index -2 leaves the list unchanged.
		if ( index == -1 || index > relatsTo.size() ) {
			relatsTo.add( relat );

			if ( log.isTraceEnabled() ) {
				log.trace( "  - adding[" + relatsTo.size() + "]:" + relat );
			}
		}
		else if ( index >= 0 ) {
			relatsTo.add( index, relat );

			if ( log.isTraceEnabled() ) {
				log.trace( "  - adding[" + index + "]:" + relat );
			}
		}

		if ( log.isTraceEnabled() ) {
			dumpRelationshipList( relatsTo, parentEntity, relatedEntity, key, index );
		}
	}

	/**
	 * Removes the backpointer from the relationship cache
	 */
	protected void removeRelationshipList( IModelEntity parentEntity,
		IModelEntity removed,
		String key,
		int index ) {

		if ( log.isTraceEnabled() ) {
			log.trace( "removeRelationshipList(" + parentEntity + ", " + removed + ", " + key + "," + index + ")" );
		}

		IModelEntity relatedEntity = removed;
		// With no removed entity, the entity is taken from the parent's current relationship list
		// at the given index when it is in range; that list's elements are cast to IModelEntity.
		// An out-of-range index with no removed entity leaves nothing to remove.
		if ( relatedEntity == null || index >= 0 ) {
			// retrieve the correct entity
			List temp = parentEntity.getRelationshipList( key );

			if ( relatedEntity == null && index >= 0 && index < temp.size() ) {
				relatedEntity = ( IModelEntity ) temp.get( index );
			}
		}

		if ( relatedEntity != null ) {
			String oid = relatedEntity.getOid();

			// remove backpointer
			if ( getRelationshipsList().containsKey( oid ) ) {
				List relatsTo = ( List ) getRelationshipsList().get( oid );

				if ( log.isTraceEnabled() ) {
					dumpRelationshipList( relatsTo, parentEntity, relatedEntity, key, index );
				}

				Relationship relat = new Relationship( key, parentEntity.getOid() );

				// Removes every entry of this key and parent, not just the first, so if the parent
				// held the same entity twice under this key, both back pointers go. The do loop
				// calls remove at least once, which does nothing when no entry matches.
				do {
					if ( log.isTraceEnabled() ) {
						log.trace( "  - removing[" + relatsTo.indexOf( relat ) + "]:" + relat );
					}
					relatsTo.remove( relat );
				}
				while ( relatsTo.contains( relat ) );

				if ( log.isTraceEnabled() ) {
					dumpRelationshipList( relatsTo, parentEntity, relatedEntity, key, index );
				}
			}
		}
	}


	/**
	 * Writes the list and the call's arguments at trace level, and returns at once when tracing is
	 * off; callers also check before calling.
	 */
	protected void dumpRelationshipList( List relatsTo,
		IModelEntity parentEntity,
		IModelEntity relatedEntity,
		String key,
		int index ) {
		if ( !log.isTraceEnabled() ) {
			return;
		}

		log.trace( "   - + Relationship List " );
		log.trace( "     | -------------------------------" );
		log.trace( "     | parentEntity : " + parentEntity );
		log.trace( "     | relatedEntity: " + relatedEntity );
		log.trace( "     | key          : " + key );
		log.trace( "     | index        : " + index );
		log.trace( "     | ----" );

		if ( relatsTo != null ) {
			for ( Iterator iter = relatsTo.iterator(); iter.hasNext(); ) {
				log.trace( "     | " + iter.next() );
			}
		}

		log.trace( "     | -------------------------------" );
	}


	/**
	 * Adds the backpointer to the relationship cache
	 */
	protected void addRelationshipMap( IModelEntity parentEntity,
		Object relatedEntityOid,
		String key,
		Object mapKey ) {
		// The cache is keyed by oid; relationship changes hand the related entity itself.
		addRelationshipMap( parentEntity.getOid(), relatedEntityOid instanceof IModelEntity ? ( ( IModelEntity ) relatedEntityOid ).getOid() : relatedEntityOid, key, mapKey );
	}


	/**
	 * Adds the backpointer to the relationship cache
	 */
	protected void addRelationshipMap( String parent,
		Object relatedEntityOid,
		String key,
		Object mapKey ) {

		// Stores at most one back pointer per parent, key and map key. Adding the same triple
		// again replaces the entry, while the same parent under another map key adds a second one.
		// For example, parent P putting R under key items at map keys a and b leaves two entries
		// in R's inner map.
		if ( log.isTraceEnabled() ) {
			log.trace( "addRelationshipMap(" + parent + ", " + relatedEntityOid + ", " + key + "," + mapKey + ")" );
		}

		// add to the cache
		if ( !getRelationshipsMap().containsKey( relatedEntityOid ) ) {
			getRelationshipsMap().put( relatedEntityOid, new HashMap() );
		}
		Map relatsTo = ( Map ) getRelationshipsMap().get( relatedEntityOid );

		// back pointer, keyed by parent, relationship key and map key
		relatsTo.put( Arrays.asList( new Object[] { parent, key, mapKey } ), new Relationship( key, parent ) );
	}


	/**
	 * Removes the backpointer from the relationship cache
	 */
	protected void removeRelationshipMap( IModelEntity parentEntity,
		Object relatedEntityOid,
		String key,
		Object mapKey ) {

		if ( log.isTraceEnabled() ) {
			log.trace( "removeRelationshipMap(" + parentEntity.getOid() + ", " + relatedEntityOid + ", " + key + "," + mapKey + ")" );
		}

		// remove backpointer, keyed by oid like the rest of the cache
		if ( relatedEntityOid instanceof IModelEntity ) relatedEntityOid = ( ( IModelEntity ) relatedEntityOid ).getOid();
		if ( getRelationshipsMap().containsKey( relatedEntityOid ) ) {
			Map relatsTo = ( Map ) getRelationshipsMap().get( relatedEntityOid );
			// Removing an absent key changes nothing, so the current form and the older form can
			// both be tried in turn.
			relatsTo.remove( Arrays.asList( new Object[] { parentEntity.getOid(), key, mapKey } ) );
			// the Map.xml of a project older than 3.0.1.28 keys its back pointers by the map key alone
			if ( new Relationship( key, parentEntity.getOid() ).equals( relatsTo.get( mapKey ) ) ) relatsTo.remove( mapKey );

			// clean up
			if ( relatsTo.isEmpty() ) {
				// Dropping the empty inner map makes containsKey false again for this oid, as if
				// it had never had back pointers.
				getRelationshipsMap().remove( relatedEntityOid );
			}
		}
	}


	/**
	 * Clears the entire relationship cache
	 */
	public void clearRelationshipCache() {
		// Drops every project's maps; the getters create fresh empty ones on their next call.
		relationshipsOneToOne.clear();
		relationshipsList.clear();
		relationshipsMap.clear();
	}

	public void rebuildRelationshipCache( IProject project ) {

		// Removes the given project's maps before refilling them. The adds below go through the
		// getters, so they fill the maps of the project current at the time of the call.
		relationshipsOneToOne.remove( project );
		relationshipsList.remove( project );
		relationshipsMap.remove( project );

		List projectEntities = modelManager.getProjectEntities( project );

		if ( projectEntities != null && projectEntities.size() > 0 ) {

			IModelEntity entity = null;

			for ( Iterator iter = projectEntities.iterator(); iter.hasNext(); ) {

				entity = ( IModelEntity ) iter.next();

				// Replays each entity's forward maps as adds with that entity as parent, so the
				// reverse cache reflects what the listed entities currently point at.
				rebuildRelationshipOneToOneCache( entity );
				rebuildRelationshipListCache( entity );
				rebuildRelationshipMapCache( entity );
			}
		}

	}

	protected void rebuildRelationshipOneToOneCache( IModelEntity entity ) {

		Map relatsOneToOne = entity.getRelationshipsOneToOne();

		if ( relatsOneToOne != null ) {
			Set entrySet = null;
			Map.Entry mapEntry = null;

			String keyString = null;

			entrySet = relatsOneToOne.entrySet();

			for ( Iterator iter = entrySet.iterator(); iter.hasNext(); ) {

				mapEntry = ( Map.Entry ) iter.next();
				keyString = ( String ) mapEntry.getKey();

				// The forward one-to-one map is relationship key to related oid, and both are cast
				// to String.
				addRelationshipOneToOne( entity.getOid(), ( String ) mapEntry.getValue(), keyString );
			}
		}
	}

	protected void rebuildRelationshipListCache( IModelEntity entity ) {

		Map relatsList = entity.getRelationshipsList();

		if ( relatsList != null ) {
			Set entrySet = null;
			Map.Entry mapEntry = null;

			String keyString = null;

			List list = null;

			entrySet = relatsList.entrySet();

			for ( Iterator iter = entrySet.iterator(); iter.hasNext(); ) {

				mapEntry = ( Map.Entry ) iter.next();

				keyString = ( String ) mapEntry.getKey();
				list = ( List ) mapEntry.getValue();
				if ( list != null ) {
					for ( int i = 0; i < list.size(); i++ ) {
						// Index -1 appends, so back pointers follow the order of the entities and
						// of each list.
						addRelationshipList( entity.getOid(), ( String ) list.get( i ), keyString, -1 );
					}
				}
			}
		}
	}


	protected void rebuildRelationshipMapCache( IModelEntity entity ) {

		Map relatsMap = entity.getRelationshipsMap();

		if ( relatsMap != null ) {

			Map.Entry mapEntry1 = null;
			Set entrySet1 = null;
			String keyString1 = null;

			Map.Entry mapEntry2 = null;
			Set entrySet2 = null;
			String keyString2 = null;

			Map realMap = null;

			entrySet1 = relatsMap.entrySet();

			String parent = entity.getOid();

			for ( Iterator iter = entrySet1.iterator(); iter.hasNext(); ) {

				mapEntry1 = ( Map.Entry ) iter.next();
				keyString1 = ( String ) mapEntry1.getKey();
				// The outer map is relationship key to an inner map of map key to related oid.
				// Both key levels are cast to String, so a non-String map key throws
				// ClassCastException in the inner loop.
				realMap = ( Map ) mapEntry1.getValue();
				if ( realMap == null ) {
					continue;
				}
				entrySet2 = realMap.entrySet();

				for ( Iterator iter2 = entrySet2.iterator(); iter2.hasNext(); ) {

					mapEntry2 = ( Map.Entry ) iter2.next();
					keyString2 = ( String ) mapEntry2.getKey();

					// Rebuilt entries always use the [parent, key, map key] form, never the older
					// form keyed by the map key alone.
					addRelationshipMap( parent, ( String ) mapEntry2.getValue(), keyString1, keyString2 );
				}
			}
		}
	}
}
