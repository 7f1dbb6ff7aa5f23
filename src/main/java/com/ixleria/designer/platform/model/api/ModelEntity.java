/*
 * Keeps a model element's state in plain maps (simple properties, one-to-one links, ordered link
 * lists and keyed link maps), storing related entities by oid and resolving them through the model
 * manager in the entity's own project when read. The public mutators such as setProperty,
 * setRelationship, addToRelationshipList and putInRelationshipMap do not touch the maps; they go
 * through setPropertyHelper, which runs a property-change command with a numeric change code. The
 * do* methods write the maps directly, with no command and no change marking. A successful command
 * marks the entity and its project changed and refreshes the timestamp. Deletion and restore fire
 * paired will/has events through the model manager, and copyFrom clears this entity and then
 * rebuilds it from another one.
 */
package com.ixleria.designer.platform.model.api;

import com.ixleria.core.command.api.CommandException;
import com.ixleria.core.command.api.ICommandManager;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.Params;
import com.ixleria.designer.platform.model.impl.PropertyChangeCommand;
import com.ixleria.util.StringUtils;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectManager;

import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mozilla.javascript.ScriptableObject;

/**
 * Base class for model entities
 */
public class ModelEntity implements IModelEntity {

    /**
     * Looked up in the constructor and used by setPropertyHelper for every command-based change;
     * being transient, it is not restored by Java serialization.
     */
    protected transient ICommandManager commandManager = null;
    /**
     * Simple property values keyed by name; getProperties hands out this live map, not a copy.
     */
    protected Map properties = new HashMap();
    /**
     * Relationship key to related oid for one-to-one links; created lazily by
     * checkRelationshipsOneToOne.
     */
    protected Map relationshipsOneToOne = null;
    /**
     * Relationship key to a List of related oids, in order; a list may hold the same oid more than
     * once.
     */
    protected Map relationshipsList = null;
    /**
     * Relationship key to an inner Map from caller-chosen map key to related oid.
     */
    protected Map relationshipsMap = null;
    /**
     * getProject resolves the owning project from this oid on every call; while it is null, the
     * entity has no project.
     */
    protected String projectOid;
    /**
     * Cached from the entity type on the first getStereotypes call and replaced only by
     * setStereotypes.
     */
    protected List stereotypes = null;
    /**
     * Time of the last change; setChanged refreshes it, and copyFrom and setTimeStamp overwrite
     * it.
     */
    protected long timestamp = System.currentTimeMillis();
    protected String version = null;
    protected String typeId = null;
    protected String oid = null;
    protected transient IModelManager modelManager;
    /**
     * Starts true, so a newly built entity reports itself as changed until setUnchanged or
     * setTimeStamp clears the flag.
     */
    protected transient boolean hasChanged = true;
    protected transient boolean deleted = false;
    /**
     * The three listener vectors are transient, so the add methods recreate a vector when it is
     * null.
     */
    protected transient Vector entityChangeListeners = new Vector();
    protected transient Vector vetoableChangeListeners = new Vector();
    protected transient Vector propertyChangeListeners = new Vector();
    protected static Log log = LogFactory.getLog(ModelEntity.class.getName());

    /**
     * Service lookups run in the constructor; a missing service is only logged, so construction
     * still succeeds but leaves the field null.
     */
    public ModelEntity(){
        if (modelManager == null) {
            modelManager = ((IModelManager)
            Lookup.get("com.ixleria.designer.platform.model.api.IModelManager"));
        }
        if (modelManager == null){
            new ModelException("com.ixleria.designer.platform.model." +
                    "api.modelManagerUnavailable").logException();
        }
        if (commandManager == null){
            commandManager = (ICommandManager)
                Lookup.get("com.ixleria.core.command.api.ICommandManager");
        }
        if (commandManager == null){
            new ModelException("com.ixleria.designer.platform.model." +
                    "api.commandManagerUnavailable").logException();
        }
    }

    /**
     * Provide string representation
     */
    public String toString() {
       // Concatenation turns an unset oid into the text "null" rather than throwing.
       return oid+"";
    }

    /**
     * provide hashcode for collections
     */
    public int hashCode() {
        // Identity hash, so two distinct instances for which matches returns true still hash
        // differently in collections.
        return System.identityHashCode(this);
    }

    /**
     * Two entities match when both the type id and the oid are equal; this entity's type id and
     * oid must be non-null, since equals is called on them.
     */
    public boolean matches(IModelEntity entity){

        return getTypeId().equals(entity.getTypeId()) && getOid().equals(entity.getOid());

    }


    /**
     * Rewrites every stored reference to oldOid as newOid, for each of the three relationship
     * kinds, through setPropertyHelper so each rewrite runs as a command, and then marks the
     * entity changed.
     */
    public void relatedEntityOidChanged(String oldOid, String newOid, IModelEntity source) {
        if (this.relationshipsOneToOne != null) {
            // A null key makes updateMapValues use each matching one-to-one key as the property
            // key.
            updateMapValues(null, oldOid, newOid, this.relationshipsOneToOne, 320);
        }

        if (this.relationshipsList != null) {
            for (Iterator iterator = relationshipsList.keySet().iterator(); iterator.hasNext();) {
                String key = (String) iterator.next();
                // For lists, each matching position is rewritten with its index as the command
                // param.
                updateListValues(key, oldOid, newOid, (List) this.relationshipsList.get(key), 420);
            }
        }
        if (this.relationshipsMap != null) {
            for (Iterator iterator = relationshipsMap.keySet().iterator(); iterator.hasNext();) {
                String key = (String) iterator.next();
                // For keyed maps, the relationship name is the key and the matching inner map key
                // is the param.
                updateMapValues(key, oldOid, newOid, (Map) this.relationshipsMap.get(key), 520);
            }
        }
        setChanged();
    }

    /**
     * Scans the map for entries whose value equals value; with a null key the matching map key
     * itself becomes the property key, otherwise key is used and the matching map key is passed as
     * param. value must be non-null.
     */
    protected void updateMapValues(String key, Object value, Object newValue, Map map, int stateChange) {
        if (map == null)
            return;
        Object searchKey = null;
        for (Iterator iterator = map.keySet().iterator(); iterator.hasNext();) {
            searchKey = iterator.next();
            if (value.equals(map.get(searchKey))) {
                if (key == null) {
                    setPropertyHelper((String) searchKey, newValue, stateChange);
                } else {
                    setPropertyHelper(key, newValue, stateChange, searchKey);
                }
            }
        }
    }

    /**
     * For each position holding value, issues one command with that position as an Integer param;
     * with [a, b, a] and value a, two commands run, for indices 0 and 2.
     */
    protected void updateListValues(String key, String value, Object newValue, List list, int stateChange) {
        if (list == null)
            return;
        for (int i =0; i<list.size(); i++) {
            if (value.equals(list.get(i))) {
                setPropertyHelper((String) key, newValue, stateChange,new Integer(i));
            }
        }
    }

    /**
     * Looks in the property map first and falls back to a bean getter only when the key is absent,
     * so a key stored with a null value returns null without the fallback.
     */
    public Object getProperty(String key) {
        if (properties == null) {
            // A null map is recreated and null is returned straight away, skipping the bean
            // fallback.
            properties = new HashMap();
            return null;
        }
        Object value = null;
        if (key != null) {
            value = properties.get(key);
        }
        if (value == null && !properties.containsKey(key)) {
            try {
            // Reflective bean-property read on this object; any failure is ignored and the value
            // stays null.
            value = BeanUtils.getProperty(this, key);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * The typed getters below return defValue only for a null value; a stored value of another
     * class makes the cast throw ClassCastException.
     */
    public boolean getBooleanProperty(String key, boolean defValue) {
        Boolean value = (Boolean) getProperty(key);
        if (value == null)
            return defValue;
        return value.booleanValue();
    }

    public int getIntProperty(String key, int defValue) {
        Integer value = (Integer) getProperty(key);
        if (value == null)
            return defValue;
        return value.intValue();
    }

    public float getFloatProperty(String key, float defValue) {
        Float value = (Float) getProperty(key);
        if (value == null)
            return defValue;
        return value.floatValue();
    }

    public long getLongProperty(String key, long defValue) {
        Long value = (Long) getProperty(key);
        if (value == null)
            return defValue;
        return value.longValue();
    }

    public double getDoubleProperty(String key, double defValue) {
        Double value = (Double) getProperty(key);
        if (value == null)
            return defValue;
        return value.doubleValue();
    }

    public byte getByteProperty(String key, byte defValue) {
        Byte value = (Byte) getProperty(key);
        if (value == null)
            return defValue;
        return value.byteValue();
    }

    public char getCharProperty(String key, char defValue) {
        Character value = (Character) getProperty(key);
        if (value == null)
            return defValue;
        return value.charValue();
    }

    /**
     * Writes only when the value differs from the current one, as judged by compareValues; an
     * unchanged value issues no command and does not mark the entity changed.
     */
    public void setProperty(String key, Object obj) {
        if (obj instanceof ScriptableObject) {
            // Script objects are reduced to their String default value before comparing and
            // storing.
            obj = ((ScriptableObject) obj).getDefaultValue(String.class);
        }
        Object existingValue = getProperty(key);

        if (!compareValues(existingValue, obj)) {
            // Code 220 is used when a value already exists and 200 when the current value is null.
            int stateChange = 220;
            if (getProperty(key) == null) {
                stateChange = 200;
            }
            setPropertyHelper(key, obj, stateChange);
        }
    }
    
    /**
     * Decides whether two property values count as equal, so setProperty can skip a no-op write.
     */
    protected boolean compareValues(Object newValue, Object existingValue){
        // When either side is a String and StringUtils treats both as empty, the values are equal,
        // so replacing an empty value with "" issues no command.
        if (((newValue instanceof String) || (existingValue instanceof String))
                &&(StringUtils.isEmpty(newValue) && StringUtils.isEmpty(existingValue))){
            return true;
        }
        // Two nulls are equal, and exactly one null is unequal.
        if (newValue == null && existingValue == null){
            return true;
        }
        else if (newValue == null || existingValue == null){
            return false;
        }
        if (newValue == existingValue){
            return true;
        }
        Class cls = newValue.getClass();
        if (newValue.getClass().isPrimitive()) {
            try {

                if ((cls == Boolean.class)){
                    return ((Boolean) newValue).booleanValue() == ((Boolean) existingValue).booleanValue();
                }
                if ((cls == Byte.class)){
                    return ((Byte) newValue).byteValue() == ((Byte) existingValue).byteValue();
                }
                if ((cls == Character.class)){
                    return ((Character) newValue).charValue() == ((Character) existingValue).charValue();
                }
                if ((cls == Integer.class)){
                    return ((Integer) newValue).intValue() == ((Integer) existingValue).intValue();
                }
                if ((cls == Long.class)){
                    return ((Long) newValue).longValue() == ((Long) existingValue).longValue();
                }
                if ((cls == Float.class)){
                    return ((Float) newValue).floatValue() == ((Float) existingValue).floatValue();
                }
                if ((cls == Double.class)){
                    return ((Double) newValue).doubleValue() == ((Double) existingValue).doubleValue();
                }
            } catch (Exception e) {
                return false;
            }
        }
        // Final decision uses equals on the first argument.
        return newValue.equals(existingValue);
    }

    /**
     * Raw write into the property map, with no command and no change marking; returns the previous
     * value or null.
     */
    public Object doSetProperty(String key, Object value) {
        if (log.isTraceEnabled()) {
            log("doSetProperty(" + key + ", " + value + ")");
        }
        Object requiredValue = properties.put(key, value);
        return requiredValue;
    }

    /**
     * Before an entity is linked, the current project is set to this entity's project, and a
     * related entity from a different project object is imported into this one. The project
     * manager lookup must succeed, since its result is used without a null check.
     */
    protected void checkForImport(IModelEntity entity){
        if (entity != null){
            IProjectManager projectManager = (IProjectManager) Lookup.get("com.ixleria.workspace.project.api.IProjectManager");
            projectManager.setCurrentProject(getProject());
            if (entity.getProject() != getProject())
                modelManager.importEntity(entity, getProject());
       
        }
    }

    /**
     * Convenience form with no param for the command.
     */
    protected Object setPropertyHelper(String key, Object obj, int changeState) {
        return setPropertyHelper(key, obj, changeState, null);
    }

    /**
     * Every model change goes through this helper. The command manager runs PropertyChangeCommand.COMMAND_ID with the
     * entity, key, new value, change code and optional param, and the previous value is read from
     * the "oldValue" entry of the result. On CommandException the error is only logged, null is
     * returned, and the entity is not marked changed.
     */
    protected Object setPropertyHelper(String key, Object obj, int changeState, Object map) {
        Object oldValue = null;
        try {
                    // The command receives the entity, key, new value, change code and optional
                    // param as name/value pairs.
                    Map returnMap = commandManager.execute(PropertyChangeCommand.COMMAND_ID, new Params(new Object[]{"entity", this, "key", key, "newValue", obj, "stateChange", new Integer(changeState), "param", map }));
    oldValue = returnMap.get("oldValue");
        setChanged();
        } catch (CommandException e) {
            e.logException();

        }
    return oldValue;
    }

    /**
     * Import happens first, so an entity from another project can pass the lookup below once it
     * has been imported.
     */
    public IModelEntity setRelationship(String key, IModelEntity relatedEntity) {
        if (relatedEntity != null){
            checkForImport(relatedEntity);
         
        }
        // A related entity that still cannot be found in this project makes the call return null
        // with no change.
        if (relatedEntity != null
            && modelManager.getEntity(relatedEntity.getOid(), getProject()) ==
            null) {
            return null;
        }
        int changeState = 300;

        if (relatedEntity == null) {
            // A null entity unlinks the key; code 310 is used, and the oid currently stored under
            // the key is passed as the value.
            changeState = 310;
        }

        String oidVal = null;
        if (relatedEntity != null) {
            oidVal = relatedEntity.getOid();
        } else {
            checkRelationshipsOneToOne();
            oidVal = (String) this.relationshipsOneToOne.get(key);
        }

        Object value = setPropertyHelper(key, oidVal, changeState);
        // Resolves the previous oid returned by the command, using the model manager's overload
        // without a project.
        return modelManager.getEntity((String) value);

    }

    /**
     * Raw one-to-one write: a null oid removes the key, otherwise the key is set; either way the
     * previous oid or null is returned.
     */
    public String doSetRelationship(String key, String oid) {
        if (log.isTraceEnabled()) {
            log("doSetRelationship(" + key + ", " + oid + ")");
        }
        checkRelationshipsOneToOne();
        String value = null;
        if (oid == null) {
            value = (String) this.relationshipsOneToOne.remove(key);
        } else {
            value = (String) this.relationshipsOneToOne.put(key, oid);
        }
        return value;
    }

    /**
     * The argument is used as the one-to-one relationship key, and its stored oid is resolved in
     * this entity's project.
     */
    public IModelEntity getRelationship(String oid) {
        checkRelationshipsOneToOne();
        return modelManager.getEntity((String) this.relationshipsOneToOne.get(oid),
                getProject());
    }

    /**
     * Appends only when the entity resolves in this project; otherwise the call does nothing and
     * gives no signal. Uses code 400 with no index param.
     */
    public void addToRelationshipList(String key, IModelEntity relatedEntity) {
            if (relatedEntity != null){
                checkForImport(relatedEntity);
            }
            if (relatedEntity != null &&
                modelManager.getEntity(relatedEntity.getOid(), getProject()) != null) {
            setPropertyHelper(key, relatedEntity.getOid(), 400);
        }
    }

    public void doAddToRelationshipList(String key, String value){
        doAddToRelationshipList(key, -1, value);
    }

    /**
     * Same as the appending form but passes the target index as the param.
     */
    public void addToRelationshipList(String key, int index,IModelEntity relatedEntity) {
            if (relatedEntity != null){
                checkForImport(relatedEntity);
            }
            if (relatedEntity != null &&
                modelManager.getEntity(relatedEntity.getOid(), getProject()) != null) {
            setPropertyHelper(key, relatedEntity.getOid(), 400, new Integer(index));
        }
    }

    /**
     * Raw list insert. An index of -1, or one past the end, appends; otherwise the oid is inserted
     * and later items shift right. With [a, b], index 1 gives [a, x, b] and index 5 gives [a, b,
     * x]. A negative index other than -1 makes ArrayList.add throw.
     */
    public void doAddToRelationshipList(String key, int index, String oid) {
        if (log.isTraceEnabled()) {
            log("doAddToRelationshipList(" + key + ", " + index
                + ", " + oid + ")");
        }
        checkRelationshipsList();
        // The inner list is created the first time a key is used.
        List oidMap = (List) this.relationshipsList.get(key);
        if (oidMap == null) {
            oidMap = new ArrayList();
            this.relationshipsList.put(key, oidMap);
        }
        if (index == -1) {
            oidMap.add(oid);
        } else if (index > oidMap.size()) {
            oidMap.add(oid);
        } else {
            oidMap.add(index,oid);
        }
    }

    /**
     * Raw keyed-map write; the inner map is created on first use, and any oid already under mapKey
     * is replaced.
     */
    public void doPutInRelationshipMap(String key, Object mapKey, String oid) {
        if (log.isTraceEnabled()) {
            log("doPutInRelationshipMap(" + key + ", "
                + mapKey + ", " + oid + ")");
        }
        checkRelationshipsMap();
        Map oidMap = (Map) this.relationshipsMap.get(key);
        if (oidMap == null) {
            oidMap = new HashMap();
            this.relationshipsMap.put(key, oidMap);
        }
        oidMap.put(mapKey, oid);
    }

    /**
     * Returns null without change when the entity is null or does not resolve in this project;
     * otherwise it returns the entity whose oid was previously stored under mapKey, resolved
     * through the model manager.
     */
    public IModelEntity putInRelationshipMap(String key, Object mapKey, IModelEntity relatedEntity) {
        if (relatedEntity != null){
            checkForImport(relatedEntity);
        }
        if (relatedEntity == null || modelManager.getEntity(relatedEntity.getOid(), getProject()) == null){
            return null;
        }
        String oldOID = (String) setPropertyHelper(key, relatedEntity.getOid(), 500, mapKey);
         return modelManager.getEntity(oldOID);
    }

    public Object removeProperty(String key) {
        // Removal is a command that sets a null value with code 210 and returns the old value.
        return setPropertyHelper(key, null, 210);
    }

    /**
     * Raw removal from the property map with no command; returns the removed value.
     */
    public Object doRemoveProperty(String key) {
        if (log.isDebugEnabled()) {
            log("doRemoveProperty(" + key + ")");
        }
        return properties.remove(key);
    }

    /**
     * Removes every occurrence of oid, not just the first; for example [a, b, a] becomes [b]. An
     * unknown key does nothing.
     */
    public void doRemoveFromRelationshipList(String key, String oid) {
        if (log.isTraceEnabled()) {
            log("doRemoveFromRelationshipList(" + key + ", " + oid + ")");
        }
        checkRelationshipsList();
        if (this.relationshipsList.containsKey(key)) {
            List oidMap = (List) this.relationshipsList.get(key);
            // The do-while removes at least once; a list without the oid is left as it was.
            do{
               oidMap.remove(oid);
            } while (oidMap.contains(oid));
        }
    }

    /**
     * Removes by position; an index outside the list makes List.remove throw.
     */
    public void doRemoveFromRelationshipList(String key, int index) {
        if (log.isTraceEnabled()) {
            log("doRemoveFromRelationshipList(" + key + ", " + index + ")");
        }
        checkRelationshipsList();
        if (this.relationshipsList.containsKey(key)) {
            List oidMap = (List) this.relationshipsList.get(key);
            oidMap.remove(index);
        }
    }

    public void doRemoveFromRelationshipMap(String key, Object mapKey) {
        if (log.isTraceEnabled()) {
            log("doRemoveFromRelationshipMap(" + key + ", " + mapKey + ")");
        }
        checkRelationshipsMap();
        if (this.relationshipsMap.containsKey(key)) {
            Map oidMap = (Map) this.relationshipsMap.get(key);
            oidMap.remove(mapKey);
        }
    }

    /**
     * Passes the entity itself, not its oid, as the value, with code 410 and no index param.
     */
    public void removeFromRelationshipList(String key, IModelEntity relatedEntity) {
        setPropertyHelper(key, relatedEntity, 410);
    }

    /**
     * The index is checked against, and read from, the resolved entity list from
     * getRelationshipList, so the value sent is an entity and the index param is that index. An
     * unknown key or an index at or past the end does nothing.
     */
    public void removeFromRelationshipList(String key, int index) {
        List list = getRelationshipList(key);
        if(list == null || list.size() <= index)
            return;
        setPropertyHelper(key, list.get(index), 410, new Integer(index));
    }

    /**
     * Finds the first inner entry whose oid equals the entity's oid and removes it through a
     * command with code 510, passing the map key as a String; later matches are left alone.
     */
    public void removeFromRelationshipMap(String key, IModelEntity value) {
        checkRelationshipsMap();
        if (this.relationshipsMap.containsKey(key)) {
            Map oidMap = (Map) this.relationshipsMap.get(key);
            for (Iterator iterator = oidMap.entrySet().iterator();
                 iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (((String) entry.getValue()).equals(value.getOid())) {
                    setPropertyHelper(key, value.getOid(), 510,entry.getKey().toString());
                    return;
                }
            }

        }
    }

    /**
     * Returns null when the key was never used; otherwise it returns a new list of entities
     * resolved in this project, in stored order, dropping oids that no longer resolve, so its size
     * can be smaller than the stored list.
     */
    public List getRelationshipList(String key) {
        checkRelationshipsList();
        List list = (List) this.relationshipsList.get(key);
        if (list == null) {
            return null;
        } else {

            int count = list.size();
            List results = new ArrayList(list.size());
            IProject project = getProject();
            IModelEntity entity = null;
            for (int i = 0; i < count; i++) {
                entity = modelManager.getEntity((String)list.get(i), project);
                if (entity != null) {
                    results.add(entity);
                }
            }
            return results;
        }
    }

    /**
     * Never returns null: a missing or empty key gives an empty map. Otherwise each oid is
     * resolved in this project, unresolved entries are dropped, and a fresh copy is returned.
     */
    public Map getRelationshipMap(String key) {
        checkRelationshipsMap();
        Map relationsMap = null;
        Map inMap = (Map) this.relationshipsMap.get(key);
        if (inMap != null && !inMap.isEmpty()) {
            relationsMap = new HashMap(inMap.size());
            Map.Entry entry = null;
            IProject project = getProject();
            for (Iterator iterator = inMap.entrySet().iterator();
                 iterator.hasNext(); ) {
                entry = (Map.Entry) iterator.next();
                IModelEntity entity = modelManager.getEntity((String) entry.getValue(), project);
                if (entity != null) {
                    relationsMap.put(entry.getKey(), entity);
                }
            }
        }

        if (relationsMap == null) {
            relationsMap = new HashMap();

        }
        return new HashMap(relationsMap);
    }

    /**
     * The three check methods create an empty relationship map on first use, so callers can
     * dereference the field afterwards.
     */
    protected void checkRelationshipsList() {
        if (this.relationshipsList == null) {
            this.relationshipsList = new HashMap();
        }
    }

    protected void checkRelationshipsMap() {
        if (this.relationshipsMap == null) {
            this.relationshipsMap = new HashMap();
        }
    }

    protected void checkRelationshipsOneToOne() {
        if (this.relationshipsOneToOne == null) {
            this.relationshipsOneToOne = new HashMap();
        }
    }

    public Map getProperties() {
        return properties;
    }

    /**
     * Replaces the whole property map, with no command or events, and marks the entity changed.
     */
    public void setProperties(Map properties) {
        this.properties = properties;
            setChanged();
    }

    public Map getRelationshipsList() {
        return relationshipsList;
    }

    /**
     * The relationship setters replace the maps directly and, unlike setProperties, do not mark
     * the entity changed.
     */
    public void setRelationshipsList(Map relationshipsList) {
        this.relationshipsList = relationshipsList;
    }

    public Map getRelationshipsMap() {
        return relationshipsMap;
    }

    public void setRelationshipsMap(Map relationshipsMap) {
        this.relationshipsMap = relationshipsMap;
    }

    public Map getRelationshipsOneToOne() {
        return relationshipsOneToOne;
    }

    public void setRelationshipsOneToOne(Map relationshipsOneToOne) {
        this.relationshipsOneToOne = relationshipsOneToOne;
    }

    public String getProjectOid() {
        return projectOid;
    }

    public void setProjectOid(String projectOid) {
        this.projectOid = projectOid;
    }

    public long getTimeStamp() {
        return timestamp;
    }

    /**
     * Sets the timestamp, clears the changed flag and returns the previous timestamp.
     */
    public long setTimeStamp(long timeStamp) {
        long oldTS = this.timestamp;
        this.timestamp = timeStamp;
        this.hasChanged = false;
        return oldTS;
    }

    public String getTypeId() {
        return typeId;
    }
    public IEntityType getType(){
        // Resolved by the model manager on each call rather than cached.
        return modelManager.getEntityType(this);
    }
    public void setTypeId(String type) {
        typeId = type;
            setChanged();
    }

    public void setVersion(String version) {
        this.version = version;
            setChanged();
    }

    public String getVersion() {
        return this.version;
    }

    public String getOid() {
        return oid;
    }

    /**
     * Only the first assignment of a non-null oid over a null one fires an entity-changed event,
     * with old value null and code 220; later reassignments change the oid with no event. The
     * entity is marked changed in every case.
     */
    public void setOid(String type) {
        if((this.oid == null) && (type != null)){
            String oldOid = this.oid;
            this.oid = type;
            EntityChangeEvent evt = new EntityChangeEvent(this, "oid", oldOid, this.oid, 220);
            modelManager.fireEntityHasBeenChanged(evt);
        } else {
            this.oid = type;
        }
            setChanged();
    }

    /**
     * Get the stereotypes for this entity based on the entity type
     */
    public List getStereotypes() {

        // Cached after the first lookup that finds the entity type; when no type is found, null is
        // returned and the lookup runs again next time.
        if (stereotypes == null) {
            IModelManager modelManager = (IModelManager) Lookup.get(
                    "com.ixleria.designer.platform." +
                    "model.api.IModelManager");
            IEntityType entityType = modelManager.getEntityType(this.
                    getTypeId());
            if (entityType != null) {
                stereotypes = entityType.getStereotypes();
            }
        }
        return stereotypes;
    }

    public void addStereotype(String stereotypeTypeId) {
        throw new RuntimeException("Operation not supported addStereotype");
    }

    /**
     * Needs getStereotypes to return a list; when no entity type is found, it returns null and
     * this call throws NullPointerException.
     */
    public boolean isStereotype(String stereoTypeTypeId) {
        return getStereotypes().contains(stereoTypeTypeId);
    }

    public void setStereotypes(List stereotypes) {
        this.stereotypes = stereotypes;
    }

    /**
     * Looked up on each call; returns null when the project manager is missing or no project oid
     * is set.
     */
    public IProject getProject() {
        IProjectManager projectManager = (IProjectManager) Lookup.get(
            "com.ixleria.workspace.project.api.IProjectManager");
        IProject project = null;

        if (projectManager != null && this.projectOid != null) {
            project = projectManager.getProject(projectOid);
        }

        return project;
    }

    /**
     * keySet and values return copies, so changing them does not change the property map.
     */
    public Set keySet() {
        return new HashSet(this.properties.keySet());
    }

    public List values() {
        return new ArrayList(this.properties.values());
    }

    /**
     * Determines if the entity has been changed since the last save
     */
    public boolean isChanged() {
        return hasChanged;
    }

    /**
     * Propagates the change to the owning project, when there is one, then refreshes the timestamp
     * and sets the flag; always returns true.
     */
    public boolean setChanged() {
        if (getProject() != null) {
            getProject().setChanged();
        } 
        timestamp = System.currentTimeMillis();
        hasChanged = true;
        return true;
    }

    public void setUnchanged() {
        hasChanged = false;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isReadOnly() {
        return false;
    }

    /**
     * Sets the current project and marks the entity changed before firing the will-be-removed
     * event, so a veto still leaves the entity marked changed.
     */
    public void markDeleted() {
        IProjectManager projectManager = (IProjectManager) Lookup.get("com.ixleria.workspace.project.api.IProjectManager");
        projectManager.setCurrentProject(getProject());
        setChanged();
        EntityChangeEvent evt = new EntityChangeEvent(this, null, null, null, 110);
        int value = modelManager.fireEntityWillBeRemoved(evt);
        // A result of -1 from the will-be-removed listeners cancels the deletion: the deleted flag
        // stays false and no has-been-removed event is fired.
        if (value != -1) {
            this.deleted = true;
            modelManager.fireEntityHasBeenRemoved(evt);
        }
    }

    /**
     * Restore has no veto step: both events always fire, with the flag cleared between them.
     */
    public void markRestored() {
        setChanged();
        EntityChangeEvent evt = new EntityChangeEvent(this, null, null, null, 120);
        modelManager.fireEntityWillBeAdded(evt);
        this.deleted = false;
        modelManager.fireEntityHasBeenAdded(evt);
    }

    /**
     * The current data is cleared first. Properties are then copied through setProperty, so each
     * one goes through the command path, and per-key failures are logged at trace level and
     * skipped. Each relationship's list or map of oids is copied, so the two entities do not share
     * them.
     */
    public void copyFrom(IModelEntity modelEntity){
        if (log.isTraceEnabled()){
            log.trace("copyFrom(" +  modelEntity + ")");
        }
        clearData();

        Map properties = modelEntity.getProperties();
         for (Iterator iterator = properties.keySet().iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            try {
                // The element path is skipped here and applied after all other properties.
                if (ModelElement.ELEMENT_PATH.equals(key)){
                    continue;
                }
                if (log.isTraceEnabled()){
                    log.trace("  - key = " + key + ", value=" +
                            properties.get(key));
                }
               setProperty(key, properties.get(key));
            } catch (Exception e) {
                log.trace(e);
            }
        }

        String previousPath = (String) modelEntity.getProperty(ModelElement.ELEMENT_PATH);
        if (previousPath != null){
            // Only a non-null source path is copied; otherwise the path cleared by clearData stays
            // empty.
            setProperty(ModelElement.ELEMENT_PATH, modelEntity.getProperty(ModelElement.ELEMENT_PATH));
        }
        Map oneToOne = modelEntity.getRelationshipsOneToOne();
        if (oneToOne != null) {
            if (relationshipsOneToOne == null) {
                relationshipsOneToOne = new HashMap();
            }
            // One-to-one oids are merged into any existing map with putAll.
            relationshipsOneToOne.putAll(oneToOne);
        }

        Map listMap = modelEntity.getRelationshipsList();
        if (listMap != null){

              if (relationshipsList == null){
                relationshipsList = new HashMap();
            }

            for (Iterator iterator = listMap.keySet().iterator(); iterator.hasNext();) {
                Object key = iterator.next();
                // Each list is copied into a new ArrayList, so later edits on either entity do not
                // affect the other.
                relationshipsList.put(key, new ArrayList((List) listMap.get(key)));
            }
        }
        Map mapMap = modelEntity.getRelationshipsMap();
        if (mapMap != null){
            if (relationshipsMap == null){
                relationshipsMap = new HashMap();
            }
            for (Iterator iterator = mapMap.keySet().iterator(); iterator.hasNext();) {
                Object key = iterator.next();
                relationshipsMap.put(key, new HashMap((Map) mapMap.get(key)));
            }
        }
        // Copied last so that the source's timestamp replaces the ones set by the setProperty
        // calls above; the changed flag stays set.
        this.timestamp = modelEntity.getTimeStamp();
    }

    /**
     * Empties this entity through the command-based methods, so each removal runs as a command
     * just like a user edit.
     */
    protected void clearData() {
        // work on copies, the helpers below modify the live maps
        Map map = new HashMap();
        map.putAll(this.properties);
        for (Object key : map.keySet()) {
            // Properties are overwritten with "" rather than removed, so their keys remain in the
            // map.
            setProperty((String) key, "");
       }
        map.clear();
        if ((relationshipsOneToOne != null) && (relationshipsOneToOne.size() > 0)){
            map.putAll(relationshipsOneToOne);
            for (Object key : map.keySet()) {
                // Each one-to-one key is unlinked through setRelationship with a null entity.
                setRelationship((String) key, null);
            }
        }
        map.clear();
        if ((relationshipsList != null) && (relationshipsList.size() > 0)){
            map.putAll(relationshipsList);
            Set keySet = map.keySet();
            Iterator iterator = keySet.iterator();
            List entityValues = new ArrayList();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                entityValues.clear();
                // A copy of the key's oids is taken because the removals below can change the live
                // list while it is being walked.
                entityValues.addAll((List) relationshipsList.get(key));
                for (int i = 0; i < entityValues.size(); i++) {
                    // Each oid is resolved in this project before removal, and the result is
                    // passed on even when it is null.
                    removeFromRelationshipList(key, modelManager.getEntity((String) entityValues.get(i), getProject()));

                }
            }
            entityValues.clear();
        }
        map.clear();
        if ((relationshipsMap != null) && (relationshipsMap.size() > 0)) {
            map.putAll(relationshipsMap);

            Map entityValues = new HashMap();
            Set keySet = map.keySet();
            Iterator iterator = keySet.iterator();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                entityValues.clear();
                // A copy of the inner map is taken, and only oids that resolve to an entity are
                // removed; the rest are skipped.
                entityValues.putAll((Map) relationshipsMap.get(key));
                Iterator iterator1 = entityValues.values().iterator();
                while (iterator1.hasNext()) {
                    IModelEntity entity = modelManager.getEntity((String) iterator1.next(), getProject());
                    if (entity != null) {
                        removeFromRelationshipMap(key, entity);
                    }
                }
            }

            entityValues.clear();
        }
        map.clear();
    }

    public Object getInstance(Object constraint) throws IllegalAccessException,
            InstantiationException, ClassNotFoundException {
          // Always throws; this base class creates no instances.
          throw new UnsupportedOperationException();
    }

        /*  Change event listener management API  */

    public void addPropertyChangeListener(PropertyChangeListener listener) {

        if (propertyChangeListeners == null) {
            propertyChangeListeners = new Vector();
        }
        // The add methods skip a listener that is already registered and log the duplicate at
        // trace level.
        if (!propertyChangeListeners.contains(listener)) {
            propertyChangeListeners.add(listener);
        } else {
            log("trying to add listener twice: " + listener);
        }
    }

    public void addVetoableChangeListener(VetoableChangeListener listener) {

        if (vetoableChangeListeners == null) {
            vetoableChangeListeners = new Vector();
        }
        if (!vetoableChangeListeners.contains(listener)) {
            vetoableChangeListeners.add(listener);
        } else {
            log("trying to add listener twice: " + listener);
        }
    }

    public void addEntityChangeListener(IEntityChangeListener listener) {

        if (entityChangeListeners == null) {
            entityChangeListeners = new Vector();
        }
        if (!entityChangeListeners.contains(listener)) {
            entityChangeListeners.add(listener);
        } else {
            log("trying to add listener twice: " + listener);
        }
    }


    /**
     * The remove methods repeat until every copy of the listener is gone.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        if (propertyChangeListeners != null) {
            while (propertyChangeListeners.remove(listener));
        }
    }


    public void removeVetoableChangeListener(VetoableChangeListener listener) {
        if (vetoableChangeListeners != null) {
            while (vetoableChangeListeners.remove(listener));
        }
    }


    public void removeEntityChangeListener(IEntityChangeListener listener) {
        if (entityChangeListeners != null) {
            while (entityChangeListeners.remove(listener));
        }
    }

    /**
     * Returns a copy, so callers can iterate while listeners are added or removed.
     */
    public List getEntityChangeListeners() {
        List out = new ArrayList(entityChangeListeners);
        return out;
    }

    /**
     * Combines the vetoable listeners with the entity change listeners; entity listeners therefore
     * also appear in the property listener list below.
     */
    public List getVetoableChangeListeners() {
        List out = new ArrayList();
        if (vetoableChangeListeners != null) {
            out.addAll(vetoableChangeListeners);
        }
        if (entityChangeListeners != null) {
            out.addAll(entityChangeListeners);
        }
        return new ArrayList(out);
    }

    public List getPropertyChangeListeners() {
        List out = new ArrayList();
        if (propertyChangeListeners != null) {
            out.addAll(propertyChangeListeners);
        }
        if(entityChangeListeners != null){
            out.addAll(entityChangeListeners);
        }
        return new ArrayList(out);
    }

    /**
     * The entity change listeners are replaced by a copy of the given list.
     */
    public void setEntityChangeListeners(List listeners) {
        this.entityChangeListeners = new Vector(listeners);

    }
    /**
     * Every log message is prefixed with the entity's oid and written at trace level, whatever
     * level the caller checked before calling.
     */
    protected void log(Object obj) {
        log.trace(this.toString() + " - " + obj);

    }
 }
