/*
 * Applies one change to an entity's properties or relationships, chosen by the state code, between
 * a vetoable will-be-changed event and a has-been-changed event from the model manager. It first
 * makes the entity's project current. It then builds an EntityChangeEvent whose old value is read
 * from the entity, with related entities reduced to their oids. Only if no listener returns -1
 * does the switch call the entity's do-methods.
 */
package com.ixleria.designer.platform.model.impl;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.annotations.InputNames;
import com.ixleria.core.mpc.annotations.OutputNames;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.designer.platform.model.api.EntityChangeEvent;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelManager;
import com.ixleria.workspace.project.api.IProjectManager;

import java.util.List;
import java.util.Map;

public class PropertyChangeCommand {
   
   public static String COMMAND_ID = "com.ixleria.designer.platform.model.api.IModelManager.propertyChange";

   /**
    * All-purpose property and relationship change method -
    * 
    * @param slave - Entity to change
    * @param propKey - Key of property or relationship to change
    * @param newPropVal - New value
    * @param state - Kind of change: 2xx properties, 3xx relationships,
    *    4xx relationship lists, 5xx relationship maps
    * @param param - List index or map key, where needed
    * @return Object - Old value of the property or relationship, where known
    */
   @InputNames(names={"entity", "key", "newValue", "stateChange", "param"})
   @OutputNames(names = "oldValue")
	public Object execute( IModelEntity slave, String propKey, Object newPropVal, int state, Object param) {
   	Object oldPropVal = null;
   	
      IResourceManager resourceManager = (IResourceManager)Lookup.get("com.ixleria.core.resource.api.IResourceManager");
      IModelManager modelManager = (IModelManager)Lookup.get("com.ixleria.designer.platform.model.api.IModelManager");
      IProjectManager projectManager = (IProjectManager)Lookup.get("com.ixleria.workspace.project.api.IProjectManager");
      
      if (slave != null && slave.getProject() != null) {
         // The entity's project becomes current before any listener runs, and it stays current
         // even if the change is vetoed. An entity not yet added (set up in init) has none.
         projectManager.setCurrentProject(slave.getProject());
      }
      
      EntityChangeEvent event = null;
      Object index = null;

      // 500 and 520 put into a map and 510 removes. A 510 without a key skips this branch and gets
      // a plain property event, but the switch still removes with a null key.
      if ((state == 500) ||
          (state == 520) ||
          ((state == 510) && (param != null))) {
         // Relationship map: param is the map key
         Object oldEntry = null;
         Map relationshipMap = slave.getRelationshipMap(propKey);
         if (relationshipMap != null) {
            oldEntry = relationshipMap.get(param);
         }
         if ((oldEntry != null) && (oldEntry instanceof IModelEntity)) {
            oldEntry = ((IModelEntity)oldEntry).getOid();
         }
         if ((state == 500) || (state == 520)) {
            event = new EntityChangeEvent(slave, propKey, oldEntry, newPropVal, state);
         } else {
            // For removals the value passed in goes in the event's old-value slot and the new
            // value is null, so listeners see what is being taken out.
            event = new EntityChangeEvent(slave, propKey, newPropVal, null, state);
         }
         event.setRelatKey(param);
      } else if (((state == 400) || (state == 410) || (state == 420)) &&
                 ((param != null) || (newPropVal != null))) {
         // Relationship list: param is the list index
         Object oldEntry = null;
         // A list change with neither an index nor a value falls through to the property event at
         // the end. For 410 the switch still removes a null oid.
         if (param != null) {
            List relationshipList = slave.getRelationshipList(propKey);
            // An out-of-range index gives no old entry. With a list of size 2, index 2 leaves
            // oldEntry null, while index 1 reports the second entry's oid.
            if ((relationshipList != null) &&
                (((Integer)param).intValue() >= 0) &&
                (((Integer)param).intValue() < relationshipList.size())) {
               oldEntry = relationshipList.get((Integer)param);
            }
         }
         if ((oldEntry != null) && (oldEntry instanceof IModelEntity)) {
            oldEntry = ((IModelEntity)oldEntry).getOid();
         }
         if ((state == 400) || (state == 420)) {
            event = new EntityChangeEvent(slave, propKey, oldEntry, newPropVal, state);
         } else {
            event = new EntityChangeEvent(slave, propKey, newPropVal, null, state);
         }
         if (param != null) {
            event.setIndex((Integer)param);
         }
      } else if ((state == 300) || (state == 320)) {
         index = slave.getRelationship(propKey);
         if ((index != null) && (index instanceof IModelEntity)) {
            index = ((IModelEntity)index).getOid();
         }
         event = new EntityChangeEvent(slave, propKey, index, newPropVal, state);
      } else if (state == 310) {
         index = slave.getRelationship(propKey);
         if ((index != null) && (index instanceof IModelEntity)) {
            index = ((IModelEntity)index).getOid();
         }
         // 310 clears the relationship, so any value passed in is dropped before the event is
         // built.
         newPropVal = null;
         event = new EntityChangeEvent(slave, propKey, index, newPropVal, state);
      } else {
         // Every other state, the 2xx property codes included, reports the current property value
         // as the old value.
         event = new EntityChangeEvent(slave, propKey, slave.getProperty(propKey), newPropVal, state);
      }

       // -1 means the change was vetoed
       if (modelManager.fireEntityWillBeChanged(event) != -1) {
	   		// Listeners such as EntityImportListener have already run at this point, so a related
	   		// entity may already have been imported before the relationship is set.
	   		switch (state) {
               // 200 sets the property without keeping the old value, so it returns null; 220 does
               // the same set and returns what doSetProperty gave back.
               case 200 :
                    slave.doSetProperty(propKey, newPropVal);
               	break;
               
               case 210 :
                    oldPropVal = slave.doRemoveProperty(propKey);
               	break;
               
               case 220 :
                    oldPropVal = slave.doSetProperty(propKey, newPropVal);
               	break;
               
               case 300 :
                    // Relationship values arrive as oid strings; passing an entity object here
                    // fails the String cast.
                    oldPropVal = slave.doSetRelationship(propKey, (String)newPropVal);
            	 break;
               
               case 310 :
            	   oldPropVal = slave.doSetRelationship(propKey, null);
            	 break;
               
               case 320 :
                   oldPropVal = slave.doSetRelationship(propKey, (String)newPropVal);
            	 break; 
            	 
               case 400 :
            	 if (param == null) {
                    slave.doAddToRelationshipList(propKey, (String)newPropVal);
            	 } else {
                    slave.doAddToRelationshipList(propKey, ((Integer)param).intValue(), (String)newPropVal);
            	 }            	 
            	 break;
               
               case 410 :
            	 // Removing by value, 410 expects an IModelEntity and removes its oid; removing by
            	 // index, it removes the entry at that position.
            	 if (param == null) {
            	    if (newPropVal == null) {
            	       slave.doRemoveFromRelationshipList(propKey, null);
            	     } else {
                      slave.doRemoveFromRelationshipList(propKey, ((IModelEntity)newPropVal).getOid());
            	    }
            	 } else {
                    slave.doRemoveFromRelationshipList(propKey, ((Integer)param).intValue());            	 	
            	 }            	
            	 break;
               
               case 420 :
            	 // 420 removes and then re-adds. Without an index, newPropVal is an entity whose
            	 // oid moves to the end, so [a, b, c] with b gives [a, c, b]. With an index, the
            	 // entry there is replaced by newPropVal as an oid string.
            	 if (param == null) {
                    slave.doRemoveFromRelationshipList(propKey, ((IModelEntity)newPropVal).getOid());            	 	
            	 } else {
                    slave.doRemoveFromRelationshipList(propKey, ((Integer)param).intValue());            	 	
            	 }
            	 if (param == null) {
                    slave.doAddToRelationshipList(propKey, ((IModelEntity)newPropVal).getOid());
            	 } else {
                    slave.doAddToRelationshipList(propKey, ((Integer)param).intValue(), (String)newPropVal);
            	 }            	 
            	 break;
               
               case 500 :
                    slave.doPutInRelationshipMap(propKey, param, (String)newPropVal);
            	 break;
               
               case 510 :
                    slave.doRemoveFromRelationshipMap(propKey, param);
            	 break;
               
               case 520 :
                    slave.doPutInRelationshipMap(propKey, param, (String)newPropVal);
            	 break;
            	 
               // Unknown codes change nothing but still fire the has-been-changed event below.
               default:
            	 break;
            }

            modelManager.fireEntityHasBeenChanged(event);
       } // end if (veto != -1)
  
      // This stays null for list and map states and for 200, even though the event carried an old
      // value.
      return oldPropVal;
   }

   /**
    * The command keeps no state between calls, so a fresh instance serves as a copy.
    */
   public Object clone() {
      return new PropertyChangeCommand();
   }
}
