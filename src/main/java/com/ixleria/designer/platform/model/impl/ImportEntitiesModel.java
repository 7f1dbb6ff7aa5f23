/*
 * Holds the state behind the import dialog. The constructor compares a map of source entities with
 * a target project and sorts each entity into new, updated or conflict maps. It also builds an
 * overview tree of the clashing entities. When the user confirms, importEntities gathers the
 * chosen categories and hands them to doImport. doImport copies each entity through XML codecs
 * into the target project, re-oids conflicting target entities, adds new ones, runs further codec
 * passes, resumes the decoded objects and fires export-manager events. The dialog is closed
 * through shutdown on every path.
 */
package com.ixleria.designer.platform.model.impl;

import com.ixleria.beans.IResumeable;
import com.ixleria.beans.ReflectiveBean;
import com.ixleria.core.command.api.CommandException;
import com.ixleria.core.command.api.ICommandManager;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.Params;
import com.ixleria.core.xmlcodec.impl.XmlDecoder;
import com.ixleria.core.xmlcodec.impl.XmlEncoder;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.ModelElement;
import com.ixleria.designer.platform.model.api.ViewEntitiesByName;
import com.ixleria.ui.tree.BaseNode;
import com.ixleria.workspace.export.api.IExportManager;
import com.ixleria.workspace.export.api.ImportExportEvent;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectManager;
import com.ixleria.workspace.window.api.WorkspaceDialog;
import com.ixleria.xml.XMLPrinter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 An instance of this class is set as the model for the importEntities dialog view.

 */
public class ImportEntitiesModel extends ReflectiveBean {

    public static String CLOSE_ACTION_ADD = "import";
    public static String CLOSE_ACTION_CANCLE = "cancle";

    protected String closeAction;
    /**
     * When true, importEntities takes only newEntities, and importAllEntities is ignored because
     * it is checked second.
     */
    protected boolean importNewEntities;
    /**
     * Selects new, same-oid, same-name-path and updated entities; the two out-of-date maps join
     * only when dontOverwriteNewer is false.
     */
    protected boolean importAllEntities;
    /**
     * Defaults to true, so entities whose target copy is as new or newer stay out of an import-all
     * unless the user clears it.
     */
    protected boolean dontOverwriteNewer;
    protected BaseNode rootNode;
    protected BaseNode overviewNode;
    protected BaseNode importNode;
    protected BaseNode conflictsNode;
    protected BaseNode newEntitiesNode;
    /**
     * Its root is replaced in the constructor by an unnamed node whose children wrap the clashing
     * entities.
     */
    protected DefaultTreeModel overviewTree;

    protected WorkspaceDialog dialog;

    /**
     * Looked up by interface name and cast to the implementation class; a differently typed
     * registration fails here with ClassCastException.
     */
    protected ModelManagerImpl modelManager;
    protected IProjectManager projectManager;

    protected IProject targetProject;
    protected IProject sourceProject;

    /**
     * Produced once by sortEntities and keyed by source oid; doImport and changeAllExistingOids
     * consult it again to decide how each entity is handled.
     */
    protected SortedEntities sortedEntities;

    protected Log log;

    /**
     * Filled near the end of doImport with target-project entities, one per clone found under its
     * oid; getImportedEntities returns this same list.
     */
    protected List importedEntities;
    /**
     * Receives every clone passed to importNewEntity.
     */
    protected List addedEntities;
    protected List pendingEntities;

    /**
     * entityChanges must hold at least one value, because its first value is read unconditionally.
     */
    public ImportEntitiesModel(Map entityChanges, IProject targetProject) {
        dialog = null;
        closeAction = null;

        importNewEntities = false;
        importAllEntities = false;
        dontOverwriteNewer = true;

        rootNode = new BaseNode(null, null);
        overviewNode = null;
        importNode = null;
        conflictsNode = null;
        newEntitiesNode = null;

        overviewTree = new DefaultTreeModel(rootNode);

        modelManager = (ModelManagerImpl) Lookup.get("com.ixleria.designer.platform.model.api.IModelManager");
        projectManager = (IProjectManager) Lookup.get("com.ixleria.workspace.project.api.IProjectManager");

        this.targetProject = null;
        sourceProject = null;

        sortedEntities = null;

        log = LogFactory.getLog(getClass().getName());

        importedEntities = new ArrayList();
        addedEntities = new ArrayList();
        pendingEntities = new ArrayList();

        // Must be assigned before sortEntities runs, since every lookup there reads this field.
        this.targetProject = targetProject;

        //look for newer elements
        IModelEntity e = (IModelEntity) entityChanges.values().iterator().next();
        // The first value of the map sets the source project; an empty map fails at next() with
        // NoSuchElementException.
        sourceProject = e.getProject();
        sortedEntities = sortEntities(entityChanges);
        // The dialog's overview lists the clashing elements, one node each below its hidden root.
        Map clashes = new HashMap(sortedEntities.updatedOutOfDateConflicts);
        // Merging by oid means an entity listed in several conflict maps still gets only one node.
        clashes.putAll(sortedEntities.sameOidConflicts);
        clashes.putAll(sortedEntities.sameNameAndPathConflicts);
        clashes.putAll(sortedEntities.sameNameAndPathOutOfDateConflicts);
        // The root carries no user object, and its children follow HashMap iteration order, so
        // their order is unspecified.
        DefaultMutableTreeNode clashing = new DefaultMutableTreeNode();
        for (Iterator it = clashes.values().iterator(); it.hasNext();) {
            clashing.add(new DefaultMutableTreeNode(it.next()));
        }
        overviewTree.setRoot(clashing);
        log.trace("Sorted Import Entities");
        log.trace("----------------------------------------------------");
        // Traces toString, which lists all six sorted maps.
        log.trace(this);
    }

    /**
     Based on the given list of imported elements, this
     list is scanned through and the elements are compared
     with the contents of the current target project. Elements
     are sorted into the following lists:
     <ul>
     <li>new entities</li>
     <li>updated entities</li>
     <li>conflict entities</li>
     <ul>
     <li>updated but out of date</li>
     </ul>
     </ul>
     */
    protected SortedEntities sortEntities(Map entityChanges) {

        IModelEntity toMatch = null;
        IModelEntity entityFromList = null;
        IModelEntity matchDef = null;

        SortedEntities sorted = new SortedEntities();

        // for each element does a use case occur?
        Iterator entited = entityChanges.values().iterator();
        while (entited.hasNext()) {

            // Each source entity is looked up twice in the target: once by oid, and once by name
            // and path through findByNameAndPath.
            matchDef = (IModelEntity) entited.next();

            entityFromList = modelManager.getEntity(matchDef.getOid(), targetProject);

            //try and find an element with the same name+path
            toMatch = findByNameAndPath(matchDef);

            // Neither lookup found anything, so the entity is new; for example, source oid A with
            // no A in the target and no unique same-typed entity of equal name and path.
            if (entityFromList == null && toMatch == null) {

                //new entity
                sorted.newEntities.put(matchDef.getOid(), matchDef);

            } else {

                //reference matches?
                if (entityFromList == toMatch) {

                    //ignore elements with same time stamps
                    if (entityFromList.getTimeStamp() == matchDef.getTimeStamp()) {

                    } // (1) - (1)
                    else if (entityFromList.getTimeStamp() < matchDef.getTimeStamp()) {

                        // Reached when both lookups return the same target object, typically the
                        // oid match whose matches() holds. Equal timestamps put the entity in no
                        // map, so it is never imported. Example: target stamp 4, source stamp 7
                        // puts it here.
                        sorted.updatedEntities.put(matchDef.getOid(), matchDef);

                    } // (1) = (1) && (4 < 7)
                    else if (entityFromList.getTimeStamp() > matchDef.getTimeStamp()) {

                        // Here the target copy is newer, for example target 4 against source 2, so
                        // it is imported only when dontOverwriteNewer is cleared.
                        sorted.updatedOutOfDateConflicts.put(matchDef.getOid(), matchDef);

                    }  // (1) = (1) && (4 > 2)

                } else {

                    // The lookups disagree: one of them is null, or they found different objects.
                    // Each found object is judged on its own, so one source entity can land in two
                    // maps.
                    if (entityFromList != null) {
                        if (sameEntity(entityFromList, matchDef)) {

                            // Unlike the reference-match case above, equal stamps fall to the
                            // out-of-date branch here.
                            if (entityFromList.getTimeStamp() < matchDef.getTimeStamp()) {

                                sorted.updatedEntities.put(matchDef.getOid(), matchDef);

                            } else { //out of date data

                                sorted.updatedOutOfDateConflicts.put(matchDef.getOid(), matchDef);

                            }

                        } else {

                            // The oid exists in the target but sameEntity fails, so doImport later
                            // moves that target entity to a freshly generated oid.
                            sorted.sameOidConflicts.put(matchDef.getOid(), matchDef);

                        }
                    }

                    // A same-typed target entity with equal name and path that differs from the
                    // oid lookup; doImport later gives it the source oid.
                    if (toMatch != null) {

                        // Only a strictly newer source counts as a plain conflict: target 3 with
                        // source 5 lands here, while 5 against 5 or 3 against 5 is out of date.
                        if (toMatch.getTimeStamp() < matchDef.getTimeStamp()) //new data cool ;)
                        {
                            sorted.sameNameAndPathConflicts.put(matchDef.getOid(), matchDef);

                        } else { //out of date data

                            sorted.sameNameAndPathOutOfDateConflicts.put(matchDef.getOid(), matchDef);

                        }

                    }
                }
            }
        }

        return sorted;
    }

    /**
     * Returns true only when both oids are non-null and equal and find.matches(match) holds; a
     * null oid on either side yields false.
     */
    protected boolean sameEntity(IModelEntity find, IModelEntity match) {

        int i = 0;
        boolean matches = false;

        if (find == null || match == null) {
            System.out.println("found null");
        }

        String find_oid = find.getOid();
        String match_oid = match.getOid();

        if (find_oid == null || match_oid == null) {

        } else {

            matches = find_oid.equals(match_oid);

            if (matches) {
                matches = find.matches(match);

            }

        }

        return matches;
    }

    /**
     *
     * Find the entity in the targetProject whose name and
     * path matches the given elemnt.
     *
     * @param matchDef
     * @return
     */
    protected IModelEntity findByNameAndPath(IModelEntity matchDef) {

        IModelEntity match = null;

            // Shortcut: a target entity with the same oid that matches() is returned at once,
            // giving the same reference as sortEntities' oid lookup.
            IModelEntity found = modelManager.getEntity(matchDef.getOid(), targetProject);

            if(found != null) {

                if(found.matches(matchDef))
                    return found;

            }

        // The view is not given targetProject, so candidates are filtered only by identity, type
        // id and path.
        ViewEntitiesByName view = (ViewEntitiesByName) this.modelManager.getView("com.ixleria.designer.platform.model.api.IModelManager.viewEntitiesByName");

        String nameToMatch = (String) matchDef.getProperty(ModelElement.ELEMENT_NAME);
        String pathToMatch = (String) matchDef.getProperty(ModelElement.ELEMENT_PATH);

        String path = null;

        IModelEntity toMatch = null;

        List matches = new ArrayList();

        // A null or empty name skips the search, and the method returns null.
        if (nameToMatch != null) {

            if (!"".equals(nameToMatch)) {

                List elements = view.getEntities(nameToMatch);

                for (int i = 0; i < elements.size(); i++) {

                    toMatch = (IModelEntity)elements.get(i);
                    // Skips the source entity itself, compared by reference.
                    if(toMatch != matchDef) {
                        
                        if (toMatch.getTypeId().equals(matchDef.getTypeId())) {

                            path = (String) toMatch.getProperty(ModelElement.ELEMENT_PATH);

                            // Missing paths on either side compare as empty, so a null path
                            // matches an empty one.
                            if (path == null) {
                                path = "";
                            }

                            if (pathToMatch == null) {
                                pathToMatch = "";
                            }

                            if (pathToMatch.equals(path)) {
                                matches.add(toMatch);
                            }

                        }

                    }

                }

            }

        }

        // Only a unique candidate counts: two equally named, typed and placed entities give null,
        // and the source entity may then be classed as new.
        if (matches.size() == 1) {

            match = (IModelEntity) matches.get(0);
            return match;

        } else {

            return null;

        }

    }

    /**
     * Stays empty until doImport gets past its listener check.
     */
    public List getImportedEntities() {
        return importedEntities;
    }

    /**
     * Action handler: it builds the import list from the option flags, drops duplicates and
     * imports. With neither flag set the list is empty and doImport returns at once.
     */
    public void importEntities(ActionEvent e) {

        List entitiesToImport = new ArrayList();

        try {

            List entities = new ArrayList();
            List keepEntities = null;

            //this is the default entities presently
            //included for import. 'importNewEntities' has
            //been checked
            if (this.importNewEntities) {

                // If both flags are set, the new-only choice wins.
                entities.addAll(this.sortedEntities.newEntities.values());

            } else if (this.importAllEntities) { //overrite all entity options checked

                entities.addAll(this.sortedEntities.newEntities.values());
                entities.addAll(this.sortedEntities.sameOidConflicts.values());
                entities.addAll(this.sortedEntities.sameNameAndPathConflicts.values());

                if (!this.dontOverwriteNewer)
                    entities.addAll(this.sortedEntities.sameNameAndPathOutOfDateConflicts.values());

                entities.addAll(this.sortedEntities.updatedEntities.values());


                if (!this.dontOverwriteNewer)
                    entities.addAll(this.sortedEntities.updatedOutOfDateConflicts.values());

            }

            //assemble entities
            keepEntities = entities;

            List trueImports = new ArrayList();

            // Duplicates are removed with List.contains, keeping the first occurrence. This is
            // needed because one entity can sit in an oid-based map and a name/path map at once.
            for (int i = 0; i < keepEntities.size(); i++) {

                if (!trueImports.contains(keepEntities.get(i))) {

                    trueImports.add(keepEntities.get(i));

                }

            }

            this.doImport(trueImports);

        } finally {
            // Runs even when doImport throws, so the dialog closes either way.
            shutdown();
        }
    }

    /**
     * Imports copies, not the given objects: each entity is encoded to XML and decoded again while
     * the target is the current project. An empty list returns immediately.
     */
    protected void doImport(List keepEntities) {

        int size = keepEntities.size();

        if (size <= 0) {

            return;

        }

        // A private copy, so the clears in finally leave the caller's list intact; its index i
        // pairs with clonedEntities index i.
        List origionalEntities = new ArrayList(keepEntities);
        List clonedEntities = new ArrayList(size);
        List xmlList = new ArrayList(size);

        Element xml = null;
        Object obj = null;

        XmlEncoder enc = null;
        XmlDecoder dec = null;

        try {
            IExportManager exportManager = (IExportManager) Lookup.get("com.ixleria.workspace.export.api.IExportManager");

            ImportExportEvent event = new ImportExportEvent();
            event.setTarget(100);

            // A negative answer from the export manager skips the whole import body; only the
            // cleanup still runs.
            int ok = exportManager.fireExportWillBeRun(event);
            if (ok > -1) {

                //need to clone register and minime references
                enc = new XmlEncoder();
                enc.setLibraryName("export_codecs");

                for (int i = 0; i < size; i++) {

                    // One XML element per entity, in list order, all produced by the same encoder
                    // before it is reset.
                    xmlList.add(enc.toXml(origionalEntities.get(i)));

                }

                enc.reset();

                // Made current before decoding; importNewEntity sets it again for each added
                // entity.
                projectManager.setCurrentProject(this.targetProject);

                //use import codecs firstPass,xml nodes -> entities
                //the marshelling process provides us with a list of
                //elements from all three scans...
                String[] libraries = {
                    "import_codecs_firstPass",
                };

                // True only during the first library's iteration, when every XML element is
                // printed to standard output; the for-update then sets it false.
                boolean singlePass = true; //flag allows the dumping of each entity.

                dec = new XmlDecoder();
                // With autoresume off, decoded objects wait for the explicit resume loop further
                // down, which runs after oids are settled and entities are added.
                dec.setAutoresume(false); //defer resuming.

                // The update clause also resets the decoder after each library.
                for (int i = 0; i < libraries.length; i++, singlePass = false, dec.reset()) {

                    dec.setLibraryName(libraries[i]);
                    dec.configureLibrary();

                    for (int j = 0; j < size; j++) {

                        if (singlePass) {

                            System.out.println( XMLPrinter.nodeToString((Element)xmlList.get(j)) );

                        }

                        // Exactly one clone per element, which keeps the two lists index-aligned
                        // for the loops below.
                        obj = dec.toObject((Element) xmlList.get(j));
                        clonedEntities.add(obj);

                    }

                }

                obj = null;
                xml = null;

                IModelEntity ent = null;

                //remove all project oid's
                for (int i = 0; i < size; i++) {

                    ent = (IModelEntity) clonedEntities.get(i);
                    ent.setProjectOid(null);

                    //sync clone with 'new slate' timeStamp
                    IModelEntity orig = (IModelEntity) origionalEntities.get(i);

                    // Checks the index pairing. A mismatch is only logged, and that clone keeps
                    // its decoded timestamp.
                    if (orig.getOid().equals(ent.getOid())) {

                        if (ent.getTimeStamp() != orig.getTimeStamp()) {

                            ent.setTimeStamp(orig.getTimeStamp());

                        }

                    } else {

                        log.error("origional list != cloned list");

                    }

                }

                Iterator it = clonedEntities.iterator();
                while (it.hasNext()) {

                    ent = (IModelEntity) it.next();
                    // Every clone is assigned the target project's oid before any clone is added
                    // to the target.
                    ent.setProjectOid(this.targetProject.getOid());

                }

                //resolve oid conflicts with entities already in the targetProject
                this.changeAllExistingOids(origionalEntities);

                Object o = null;

                // Runs after existing target entities have been re-oided. Only new entities, and
                // same-oid conflicts not also listed as name/path conflicts, are added here;
                // entities in the other maps are not added.
                it = clonedEntities.iterator();
                while (it.hasNext()) {

                    try {

                        o = it.next();
                        IModelEntity e = (IModelEntity) o;

                        // The maps are keyed by source oid, and the clones carry the same oids, as
                        // checked above.
                        if (this.sortedEntities.newEntities.containsKey(e.getOid())) {

                            importNewEntity(e);

                        }

                        if (this.sortedEntities.sameOidConflicts.containsKey(e.getOid())) {

                            // An entity also listed as a name/path conflict is skipped, because
                            // its existing target counterpart has just been given this oid.
                            if (!this.sortedEntities.sameNameAndPathConflicts.containsKey(e.getOid())) {

                                importNewEntity(e);

                            }

                        }

                    } catch (Exception e) {

                        // A failure for one entity is logged and the loop continues with the next.
                        log.error("Error importing elements.", e);
                    }

                }


                //use import codecs secondPass, xml nodes -> entities
                String[] secondPassLibraries = {
                    "import_codecs_secondPass",
                    "import_codecs_thirdPass"
                };

                // The same XML is decoded again with each later library; the returned objects are
                // not kept.
                for (int i = 0; i < secondPassLibraries.length; i++) {

                    dec.reset();
                    dec.setLibraryName(secondPassLibraries[i]);
                    dec.configureLibrary();

                    for (int j = 0; j < size; j++) {

                        obj = dec.toObject((Element) xmlList.get(j));

                    }

                }

                //this is the list of objects that where newly created, as
                //components of the steps outlined in the codec library
                List resumeable = dec.getResumeableObjects();
                int len = resumeable.size();
                for (int i = 0; i < len; i++) {

                    try {

                        // Both branches call resume. Failures from model entities reach the outer
                        // catch and the others reach the inner one; both are only logged, and the
                        // loop goes on.
                        if (resumeable.get(i) instanceof IModelEntity) {

                            ((IResumeable) resumeable.get(i)).resume();

                        } else 
                        {

                            try {

                                ((IResumeable) resumeable.get(i)).resume();

                            } catch (Exception projException) {
                            	
                                log.error("Error resuming object: ", projException);
                                
                            }

                        }

                    } catch (Exception e) {

                        log.error("Error resuming object.", e);
                    }

                }

                it = clonedEntities.iterator();
                while (it.hasNext()) {

                    ent = (IModelEntity) it.next();
                    // Marks each clone changed before the timestamps are restored below.
                    ent.setChanged();

                }
                

                //set imported timestamps to the timestamp of the
                //entity each was copied from, whose project may be closed by now
                for (int i = 0; i < clonedEntities.size(); i++) {

                    // Runs last among the entity updates, so the stored stamp ends up as the
                    // source's whatever the earlier steps set.
                    ent = (IModelEntity) clonedEntities.get(i);
                    IModelEntity e1 = (IModelEntity) origionalEntities.get(i);

                    if (e1 != null) {

                        if (ent.getTimeStamp() != e1.getTimeStamp()) {

                            ent.setTimeStamp(e1.getTimeStamp());

                        }

                    }

                }

                try {

                    // A listener failure is printed and the import still completes.
                    exportManager.fireDoImport(event);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Rebuilt once, after all additions and codec passes.
                modelManager.getRelationshipHelper().rebuildRelationshipCache(this.targetProject);

                // The result is the target project's entity for each imported oid, not the source
                // entity.
                for (it = clonedEntities.iterator(); it.hasNext();) {
                    // Clones that the target project does not hold under their oid are left out of
                    // the result.
                    ent = modelManager.getEntity(((IModelEntity) it.next()).getOid(), this.targetProject);
                    if (ent != null) {
                        importedEntities.add(ent);
                    }
                }

                try {

                    exportManager.fireImportHasBeenRun(event);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            xmlList.clear();
            clonedEntities.clear();
            origionalEntities.clear();

        } catch (Exception e) {

            log.error("Error importing elements.", e);
            // Any failure is logged and rethrown unchecked; importEntities' finally still closes
            // the dialog.
            throw new RuntimeException("Error importing elements.", e);

        } finally {

            // The encoder and decoder are disposed on every path, including a negative
            // export-manager answer.
            if (enc != null) {
                enc.dispose();
            }

            if (dec != null) {
                dec.dispose();
            }

            if (clonedEntities != null) {
                clonedEntities.clear();
            }

            if (origionalEntities != null) {
                origionalEntities.clear();
            }

        }

    }

    /**
     * Adds the clone to the target project and records it in addedEntities; logEntity reports only
     * a null entity, at debug level.
     */
    protected void importNewEntity(IModelEntity entity) {

        if (log.isTraceEnabled()) {
            log.trace("importNewEntity(" + entity + ")");
            logEntity(entity);
        }

        projectManager.setCurrentProject(this.targetProject);
        modelManager.addEntity(entity, targetProject);
        addedEntities.add(entity);
    }

    /**
     Changes the oids of entities in the targetProject that conflict
     with the given entities, before they are imported.
     */
    protected void changeAllExistingOids(List entities) {

        if (log.isTraceEnabled()) {

            log.trace("- changeAllExistingOids( entities[" + entities.size() + "])");

            IModelEntity e = null;

            for (int i = 0; i < entities.size(); i++) {

                e = (IModelEntity) entities.get(i);
                log.trace("  - " + e.getOid() + " : " + e);

            }
        }

        // Order matters: target entities holding a conflicting oid move to fresh oids first,
        // freeing those oids, and only then do name/path matches take source oids. Example: source
        // X with oid A and target Y with oid A that does not match; Y gets a generated oid, and
        // the clone of X is then added as A.
        IModelEntity ent = null;

        //change elements with same oid conflicts
        for (int i = 0; i < entities.size(); i++) {

            ent = (IModelEntity) entities.get(i);
            if (sortedEntities.sameOidConflicts.containsKey(ent.getOid())) {

                this.changeOidConflictToNewOid(ent);

            }

        }

        //match elements with same name and path
        for (int i = 0; i < entities.size(); i++) {

            ent = (IModelEntity) entities.get(i);
            // ent is the original source entity, not its clone; both share the oid used as key.
            if (sortedEntities.sameNameAndPathConflicts.containsKey(ent.getOid())) {

                this.changeOidOfNamePathMatchToSameOid(ent);

            }

        }

    }

    /**
     * Finds the target entity holding the clashing oid and moves it to a generated oid; a
     * CommandException is logged and not rethrown.
     */
    protected void changeOidConflictToNewOid(IModelEntity ent) {

        if (log.isTraceEnabled()) {
            log.trace("  - changeOidConflictToNewOid(" + ent + ")");
        }

        IModelEntity existingEntity = modelManager.getEntity(ent.getOid(), this.targetProject);

        try {

            changeEntityOid(existingEntity.getOid(), modelManager.generateEntityOid(), existingEntity);

        } catch (CommandException e) {
            e.logException();
        }

    }

    /**
     * Renames the target entity found by name and path to the source entity's oid. doImport adds
     * no clone for such entities, because of its sameNameAndPathConflicts check.
     */
    protected void changeOidOfNamePathMatchToSameOid(IModelEntity entity) {

        if (log.isTraceEnabled()) {
            log.trace("  - changeOidOfNamePathMatchToSameOid(" + entity + ")");
        }

        // get the existing element
        IModelEntity existing = findByNameAndPath(entity);

        String existingOid = existing.getOid();
        String newOid = entity.getOid();

        try {

            changeEntityOid(existingOid, newOid, existing);

        } catch (CommandException e) {

            e.logException();

        }

    }

    protected void changeEntityOid(String existingOid, String newOid, IModelEntity entity) throws CommandException {

        if (log.isTraceEnabled()) {

            log.trace("    - changeEntityOid(" + existingOid
                    + ", " + newOid + ", " + entity + "[" + entity.getTypeId() + "]");
            log.trace("       - oldOid = " + existingOid);
            log.trace("       - newOid = " + newOid);
            log.trace("       - entity = " + entity);
        }

        ICommandManager commandManager = (ICommandManager) Lookup.get("com.ixleria.core.command.api.ICommandManager");
        
        Params params = new Params();
        
        params.put("oldOid", existingOid);
        params.put("newOid", newOid);
        params.put("entity", entity);

        // The oid change is delegated to a command found by class name, with its inputs under the
        // keys oldOid, newOid and entity.
        commandManager.execute("com.ixleria.designer.platform.model.impl.CmdChangeEntityOid", params);

    }

    public String getCloseAction() {
        return closeAction;
    }

    public void cancle(ActionEvent e) {
        shutdown();
    }

    public void advanced(ActionEvent e) {
    }

    /**
     * Closes the dialog only if one was given through setDialog; returns true in every case.
     */
    public boolean shutdown() {
        if (this.dialog != null) {
            dialog.shutdown();
        }
        return true;
    }

    public void setDialog(WorkspaceDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Returns false only if sorting never happened; otherwise it reports the four conflict maps.
     */
    public boolean getHasConflicts() {
        if (sortedEntities != null) {
            return sortedEntities.hasConflicts();
        } else {
            return false;
        }
    }

    public boolean getImportAllEntitiesOption() {
        return importAllEntities;
    }

    public boolean getImportNewEntitiesOption() {
        return importNewEntities;
    }

    public void setImportAllEntitiesOption(boolean flag) {
        this.importAllEntities = flag;
        enableImportOptions();
    }

    public void setImportNewEntitiesOption(boolean flag) {
        importNewEntities = flag;
        enableImportOptions();
    }

    /**
     * Sets both bean properties to TRUE on every option change, whichever value the flag took.
     */
    protected void enableImportOptions() {
        //fire prop change
        this.setProperty("importEntities.enabled", Boolean.TRUE);
        this.setProperty("importEntities.focus", Boolean.TRUE);
    }

    /**
     * Lists the target project followed by all six maps.
     */
    public String toString() {

        if (sortedEntities != null) {

            StringBuffer buffer = new StringBuffer("ImportEntitiesModel:\r\n");
            buffer.append("  - targetProject = ");
            buffer.append(this.targetProject);
            buffer.append("\r\n").append(sortedEntities.toString());
            return buffer.toString();

        } else {

            return "ImportEntitiesModel: no elements";

        }

    }

    public DefaultTreeModel getOverviewTree() {
        return overviewTree;
    }

    public void setOverviewTree(DefaultTreeModel tree) {
        this.overviewTree = tree;
    }

    public boolean isDontOverwriteNewerOption() {
        return dontOverwriteNewer;
    }

    public void setDontOverwriteNewerOption(boolean flag) {
        this.dontOverwriteNewer = flag;
    }

    protected void logEntity(IModelEntity e) {

        if (e == null) {
            log.debug("  - ENTITY == NULL!!!!!");
        }

    }

    /**
     * Six maps, each keyed by source oid and holding source entities; one entity may appear both
     * in an oid-based map and in a name/path map.
     */
    protected class SortedEntities {

        Map newEntities;
        Map updatedEntities;
        Map updatedOutOfDateConflicts;
        Map sameOidConflicts;
        Map sameNameAndPathConflicts;
        Map sameNameAndPathOutOfDateConflicts;

        SortedEntities() {

            newEntities = new HashMap();
            updatedEntities = new HashMap();
            updatedOutOfDateConflicts = new HashMap();
            sameOidConflicts = new HashMap();
            sameNameAndPathConflicts = new HashMap();
            sameNameAndPathOutOfDateConflicts = new HashMap();

        }

        public String toString() {

            StringBuffer buffer = new StringBuffer();

            buffer.append("newEntities:");
            buffer.append(formatMap(newEntities));

            buffer.append("\r\n");
            buffer.append("updatedEntities:");
            buffer.append(formatMap(updatedEntities));

            buffer.append("\r\n");
            buffer.append("updatedEntities_outOfDate_conflicts:");
            buffer.append(formatMap(updatedOutOfDateConflicts));

            buffer.append("\r\n");
            buffer.append("sameOid_conflicts:");
            buffer.append(formatMap(sameOidConflicts));

            buffer.append("\r\n");
            buffer.append("sameNameAndPath_conflicts:");
            buffer.append(formatMap(sameNameAndPathConflicts));

            buffer.append("\r\n");
            buffer.append("sameNameAndPath_outOfDate_conflicts:");
            buffer.append(formatMap(sameNameAndPathOutOfDateConflicts));

            return buffer.toString();

        }

        /**
         * Writes each entry on its own line as the key, " = " and the value, then a trailing line
         * break; an empty map yields only that break.
         */
        protected String formatMap(Map map) {

            StringBuffer buffer = new StringBuffer();
            Iterator iterator = map.keySet().iterator();
            Object o = null;

            while (iterator.hasNext()) {
                o = iterator.next();

                buffer.append("\r\n");
                buffer.append("  - ");
                buffer.append(o);
                buffer.append(" = ");
                buffer.append(map.get(o));
            }

            buffer.append("\r\n");

            return buffer.toString();

        }

        /**
         * New and updated entities do not count as conflicts.
         */
        public boolean hasConflicts() {

            boolean hasConflicts = ((updatedOutOfDateConflicts.size() > 0)
                    || (sameNameAndPathOutOfDateConflicts.size() > 0)
                    || (sameOidConflicts.size() > 0)
                    || (sameNameAndPathConflicts.size() > 0));

            return hasConflicts;

        }

        public boolean hasUpdatedEntities() {
            return (updatedEntities.size() > 0);
        }

        public boolean hasNewEntities() {
            return (newEntities.size() > 0);
        }

    }

}
