/*
 * Keeps a Swing tree model of the open projects' model entities: a hidden "root" node holds one
 * node per project, and folder and element nodes sit below it, placed by each entity's root-folder
 * property and path. Model events drive it: the veto hooks refuse duplicate folder paths and the
 * renaming or removal of super folders, while the added, removed and property-change hooks insert,
 * detach, move and re-sort nodes, and opening a project builds its whole subtree folders first.
 * Nodes are cached in two maps (project to node, project plus entity to node); lookups fill them
 * on demand and closing a project clears that project's entries. Paths resolve by matching each
 * segment against the toString of child user objects. Drag and drop re-homes an element by
 * rewriting its root folder and path from the drop target's tree path.
 */
package com.ixleria.designer.application.project.tree;

import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.designer.platform.diagram.api.Link;
import com.ixleria.designer.platform.model.api.EntityChangeEvent;
import com.ixleria.designer.platform.model.api.EntityViewAdapter;
import com.ixleria.designer.platform.model.api.Folder;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelManager;
import com.ixleria.designer.platform.model.api.ITreeEntityView;
import com.ixleria.designer.platform.model.api.ModelElement;
import com.ixleria.io.FileUtils;
import com.ixleria.logging.LogUtils;
import com.ixleria.ui.tree.TreeUtils;
import com.ixleria.util.DoubleKeyHashMap;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectManager;
import com.ixleria.workspace.window.api.IWindowManager;

import java.awt.dnd.DropTargetDropEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Tree view of project entities that also handles drops of its own nodes onto other nodes.
 */
public class ViewProjectTreeElements extends EntityViewAdapter implements ITreeEntityView, INodeDropHandler {
    public static final String TYPE_ID = "com.ixleria.designer.application.project.tree.viewProjectTreeElements";
    /**
     * Entity property naming the super (root) folder an entity lives under; its value is a plain
     * folder name such as "Models".
     */
    public static final String ROOT_FOLDER = TYPE_ID + ".rootFolder";
    public static final String CAN_CHANGE_ROOT_FOLDER = ROOT_FOLDER;

    /**
     * Project to its DefaultMutableTreeNode under the hidden root; filled by lookupProjectNode and
     * cleared per project on close.
     */
    protected Map projectNodes = new HashMap();
    /**
     * Entity nodes keyed by (project, entity); closing a project passes only the project to
     * remove, dropping that project's entries.
     */
    protected DoubleKeyHashMap entityNodes = new DoubleKeyHashMap();
    protected String oid = null;
    protected DefaultTreeModel treeModel = null;
    /**
     * Orders siblings each time sortNodeChildren runs.
     */
    protected ElementNodeComparator sortComparator = new ElementNodeComparator();
    /**
     * When true, renaming or moving a folder rewrites the stored path of every entity below its
     * node (see updateChildPaths).
     */
    protected boolean setFolderOnEntities = false;
    /**
     * When false, shouldShow hides every entity that is not a folder.
     */
    protected boolean showNonFolders = true;

    /**
     * Managers are looked up in the constructor.
     */
    protected transient IProjectManager projectManager = null;
    protected transient IWindowManager windowManager = null;
    protected transient IResourceManager resourceManager = null;
    protected transient IModelManager modelManager = null;

    /**
     * Set while updateChildPaths runs, so a nested call made while children are being re-pathed
     * returns at once.
     */
    protected boolean updatingPath = false;
    /**
     * True during projectHasBeenOpened, so addToTree skips its per-node insert events; one
     * nodeStructureChanged at the end covers them.
     */
    protected boolean openingProject = false;

    protected Log log = LogFactory.getLog(getClass());

    /**
     * Returns true only after the element's root folder and path are rewritten from the target
     * path. It returns false when the target is the element or lies below it, when the element is
     * a super folder, or when the target's root folder differs from the folder's own or from the
     * one configured for its type. Any exception, such as a source that is not a ModelElement, is
     * logged at debug level and yields false.
     */
    public boolean dropNode(Object source, TreePath path, DropTargetDropEvent event) {
        boolean result = false;

        try {
            ModelElement entity = (ModelElement) source;

            // first check to make sure it is not dropped on itself or anywhere below itself.
            Object[] targetChunks = path.getPath();

            // The tree path runs from the hidden root down to the target, so finding the element
            // anywhere on it means the drop would land on itself or a descendant.
            for (int i = 0; i < targetChunks.length; i++) {
                if (entity == TreeUtils.getUserObject(targetChunks[i])) {
                    return false;
                }
            }

            // Can't drop a root folder on anything...
            if (entity instanceof Folder && ((Folder) entity).isSuperFolder()) {
                return false;
            }

            IResourceManager rMgr = (IResourceManager) Lookup.get("com.ixleria.core.resource.api.IResourceManager");
            // Resource key for the type's configured root folder, built from its type id and the
            // ".rootFolder" suffix.
            String key = rMgr.lookupKey(entity.getTypeId(), ".rootFolder");
            // Both values come from the target's ancestors: super folder names give the root
            // folder, ordinary folder names give the path.
            String currentRootFolder = getCurrentRootFolder(path);
            String currentPath = getCurrentPath(path);

            // Folders can only be dropped on other folders (child folders...) of the root folder
            if (entity instanceof Folder) {
                String rootFolder = (String) entity.getProperty(ROOT_FOLDER);
                // A folder with no root folder property counts as "" and so only matches a target
                // path that contains no super folder.
                rootFolder = rootFolder == null ? "" : rootFolder;

                if (!rootFolder.equals(currentRootFolder)) {
                    return false;
                }
            }

            // Types with a configured root folder may only be dropped beneath that folder.
            if (rMgr.containsKey(key)) {
                // get root folder from resources...
                String rootFolder = rMgr.getString(key, new Object[0]);

                if (!rootFolder.equals(currentRootFolder)) {
                    return false;
                }
            }

            if (!(entity instanceof Folder)) {
                entity.setPath("");
            }

            // The root folder is written before the path, so by the time the path is set,
            // getFullPath on the element combines the new root folder with the new path.
            entity.setProperty(ROOT_FOLDER, currentRootFolder);
            entity.setPath(currentPath);
            result = true;
        } catch (Exception ex) {
            LogUtils.debug(ex);
        }

        return result;
    }

    /**
     * Joins the names of every super folder on the path with "/", sanitizes the result and trims
     * one trailing slash. Example: one super folder named Models builds "Models/", which comes
     * back as "Models".
     */
    protected String getCurrentRootFolder(TreePath path) {
        LogUtils.trace("getCurrentRootFolder(" + path + ")");

        Object[] chunks = path.getPath();
        String result = "";
        String key = "";
        Object value = null;

        for (int i = 0; i < chunks.length; i++) {
            // getUserObject unwraps the tree node; the hidden root and project nodes are not
            // Folders, so they add nothing.
            Object chunk = TreeUtils.getUserObject(chunks[i]);

            if ((chunk instanceof Folder) && ((Folder) chunk).isSuperFolder()) {
                result += ((Folder) chunk).getName() + "/";
            }
        }

        result = ModelElement.sanitizePath(result);

        if (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }

        LogUtils.trace("  <- \"" + result + "\"");

        return result;
    }

    /**
     * Same walk as getCurrentRootFolder but over ordinary folders only. Example: Models (super) /
     * a / b builds "a/b/" before sanitizing; no trailing slash is trimmed here.
     */
    protected String getCurrentPath(TreePath path) {
        LogUtils.trace("getCurrentPath(" + path + ")");

        Object[] chunks = path.getPath();
        String result = "";
        String key = "";
        Object value = null;

        for (int i = 0; i < chunks.length; i++) {
            Object chunk = TreeUtils.getUserObject(chunks[i]);

            if ((chunk instanceof Folder) && !((Folder) chunk).isSuperFolder()) {
                result += ((Folder) chunk).getName() + "/";
            }
        }

        result = ModelElement.sanitizePath(result);

        LogUtils.trace("  <- \"" + result + "\"");

        return result;
    }

    public ViewProjectTreeElements() {
        // No tree, folder path rewriting off, non-folders shown.
        this(null, false, true);
    }

    /**
     * Looks up the managers and creates an empty tree model with a "root" node.
     */
    public ViewProjectTreeElements(JTree jTreeDesignElements, boolean setFolderOnEntities, boolean showNonFolders) {
        this.projectManager = (IProjectManager) Lookup.get("com.ixleria.workspace.project.api.IProjectManager");
        this.windowManager = (IWindowManager) Lookup.get("com.ixleria.workspace.window.api.IWindowManager");
        this.resourceManager = (IResourceManager) Lookup.get("com.ixleria.core.resource.api.IResourceManager");
        this.modelManager = (IModelManager) Lookup.get("com.ixleria.designer.platform.model.api.IModelManager");

        // Single hidden root whose children are the project nodes that lookupProjectNode adds.
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root");

        this.showNonFolders = showNonFolders;
        this.setFolderOnEntities = setFolderOnEntities;

        this.treeModel = new DefaultTreeModel(rootNode);
    }

    public TreeModel getTreeModel() {
        return treeModel;
    }

    public MutableTreeNode getCurrentProjectNode() {
        // Null when the current project has no node in projectNodes yet.
        return (MutableTreeNode) projectNodes.get(this.projectManager.getCurrentProject());
    }

    public static boolean isFolder(IModelEntity entity) {
        // Plain ModelElements carrying the folder type id also count, so their nodes are allowed
        // children.
        return (entity instanceof Folder) || ((entity instanceof ModelElement) && ((ModelElement) entity).getTypeId().equals(Folder.TYPE_ID));
    }

    public String getRootFolder(IModelEntity entity) {
        return getRootFolder(entity.getTypeId());
    }

    /**
     * Returns the root folder configured for the type, or null when none is configured; callers
     * treat null as "leave the entity's own value".
     */
    public String getRootFolder(String typeId) {
        IResourceManager rMgr = (IResourceManager) Lookup.get("com.ixleria.core.resource.api.IResourceManager");
        String key = rMgr.lookupKey(typeId, ".rootFolder");

        if (rMgr.containsKey(key)) {
            return rMgr.getString(key, new Object[0]);
        }

        return null;
    }

    /**
     * Gets all of the model element entities within the specified folder.
     * (Not any sub-folders though!)
     */
    public List getElementsInFolder(Folder folder) {
        // Direct children whose user object is a ModelElement; subfolder entities are included,
        // which getAllSubelements relies on.
        return getLeafEntities(folder, ModelElement.class);
    }

    /**
     * Gets all of the model element entities within the specified folder and
     * all subfolders!
     */
    public List getAllSubelements(Folder folder) {
        // Recursion over subfolders. Each recursive result ends with its own folder, which is
        // removed because the direct child list already holds it, and the folder itself is
        // appended last. Example: F holds a and G, and G holds b, so the result is [a, G, b, F].
        List result = getElementsInFolder(folder);
        Object obj = null;
        List folders = new ArrayList();

        // The nested results go into a separate list and are added after the loop, so the list
        // being iterated does not grow during iteration.
        for (int i = 0; i < result.size(); i++) {
            obj = result.get(i);

            if (obj instanceof Folder) {
                List sub = getAllSubelements((Folder) obj);
                sub.remove(obj);
                folders.addAll(sub);
            }
        }

        result.addAll(folders);

        // We must also add the folder...
        if (!result.contains(folder)) {
            result.add(folder);
        }

        return result;
    }

    /**
     * Gets all of the model element entities within the folder specified by the
     * path given.
     */
    public List getElementsInFolder(String path, IProject project) {
        // A null or empty path means the project level: the user objects of the project node's
        // direct children.
        if ((path == null) || "".equals(path)) {
            List result = new ArrayList();
            TreeNode node = (TreeNode) projectNodes.get(project);
            int childCount = node.getChildCount();

            for (int i = 0; i < childCount; i++) {
                result.add(TreeUtils.getUserObject(node.getChildAt(i)));
            }

            return result;
        }

        // Otherwise this returns null when no folder is found at that path.
        Folder folder = findFolderByPath(path, project);

        if (folder != null) {
            return getElementsInFolder(folder);
        } else {
            return null;
        }
    }

    /**
     * Gets all of the folders within the specified folder.
     */
    public List getSubFolders(Folder folder) {
        return getLeafEntities(folder, Folder.class);
    }

    /**
     * lookupEntityNode is called with create on, so an entity without a node gets a fresh,
     * detached, cached one and the result is empty.
     */
    protected List getLeafEntities(IModelEntity entity, Class clazz) {
        DefaultMutableTreeNode node = lookupEntityNode(entity);
        List result = new ArrayList();
        DefaultMutableTreeNode child = null;
        Object obj = null;

        if (node != null) {
            int childCount = node.getChildCount();

            for (int i = 0; i < childCount; i++) {
                obj = ((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject();

                if ((obj != null) && clazz.isAssignableFrom(obj.getClass())) {
                    result.add(obj);
                }
            }
        }

        return result;
    }

    /**
     * The parent folder path of an entity, without its own name: root folder plus "/" plus element
     * path, with missing properties counted as "". Example: root "Models" and path "a/b" give
     * sanitizePath("Models/a/b").
     */
    public static String getFullPath(IModelEntity entity) {
        String rootFolder = (String) entity.getProperty(ROOT_FOLDER);
        rootFolder = rootFolder == null ? "" : rootFolder;
        String currentPath = (String) entity.getProperty(ModelElement.ELEMENT_PATH);
        currentPath = currentPath == null ? "" : currentPath;
        currentPath = ModelElement.sanitizePath(rootFolder + "/" + currentPath);

        return currentPath;
    }

    /**
     * Finds the object that represents the path given.
     */
    public Object findObjectByPath(String path, IProject project) {
        // findFolder defaults to true, so leaf element nodes are never matched.
        return findObjectByPath(path, true, project);
    }

    /**
     * Finds the object that represents the path given.
     */
    public Object findObjectByPath(String path, boolean findFolder, IProject project) {
        // Turns backslashes into slashes, drops blank segments, then walks down from the project
        // node, taking at each level the first child whose user object's toString equals the
        // segment. The result is null when the project has no node or any segment fails to match;
        // an empty path yields the project itself.
        if (path == null) {
            path = "";
        }

        path = path.replace('\\', '/');

        String[] pathChunks = path.split("/");
        pathChunks = removeEmptyChunks(pathChunks);

        DefaultMutableTreeNode node = null;
        MutableTreeNode root = (MutableTreeNode) projectNodes.get(project);
        Enumeration children = null;

        for (int i = 0; (i < pathChunks.length) && (root != null); i++) {
            // Skip empty chunks...
            if (pathChunks[i].trim().equals("")) {
                continue;
            }

            // Otherwise, look for this chunk among the children of the current node...
            children = root.children();
            // Cleared before scanning, so a segment with no match ends the loop with null.
            root = null;

            while (children.hasMoreElements()) {
                node = (DefaultMutableTreeNode) children.nextElement();

                if ((node.getUserObject() != null) && (node.getUserObject().toString() != null) && node.getUserObject().toString().equals(pathChunks[i])) {
                    // Folders and projects (or anything, when looking for folders) must be able to hold children
                    if (node.getAllowsChildren() || !((node.getUserObject() instanceof Folder) || (node.getUserObject() instanceof IProject) || findFolder)) {
                        root = node;

                        break;
                    }
                }
            }
        }

        return (root == null) ? null : ((DefaultMutableTreeNode) root).getUserObject();
    }

    public IModelEntity findEntityByPath(String path, IProject project) {
        // Non-entity results, such as the project returned for an empty path, become null.
        Object obj = findObjectByPath(path, project);

        IModelEntity result = null;

        if (obj instanceof IModelEntity) {
            result = (IModelEntity) obj;
        }

        return result;
    }

    public ModelElement findElementByPath(String path, IProject project) {
        // A folder of that path comes first, as the folder nodes that call this expect; else a
        // non-folder element, whose leaf node allows no children.
        IModelEntity entity = findEntityByPath(path, project);
        if (entity == null) {
            Object obj = findObjectByPath(path, false, project);
            entity = (obj instanceof IModelEntity) ? (IModelEntity) obj : null;
        }

        return (entity instanceof ModelElement) ? (ModelElement) entity : null;
    }

    public Folder findFolderByPath(String path, IProject project) {
        // Entities found at the path that are not Folders give null.
        IModelEntity entity = findEntityByPath(path, project);

        return (entity instanceof Folder) ? (Folder) entity : null;
    }

    /**
     * Creates the project node on first use, appends it under the hidden root and reports its
     * index with nodesWereInserted so a JTree on this model shows it.
     */
    public DefaultMutableTreeNode lookupProjectNode(IProject project) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) projectNodes.get(project);

        if (node == null) {
            DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
            node = new DefaultMutableTreeNode(project);
            rootNode.add(node);
            projectNodes.put(project, node);

            int idx = rootNode.getIndex(node);
            treeModel.nodesWereInserted(rootNode, new int[] { idx });
        }

        return node;
    }

    public DefaultMutableTreeNode lookupEntityNode(IModelEntity entity) {
        return lookupEntityNode(entity, true);
    }

    /**
     * With create on, an unknown entity gets a new node cached under (project, entity) and allowed
     * children only if it is a folder. The node is not attached here; addToTree attaches it. With
     * create off, unknown entities give null.
     */
    public DefaultMutableTreeNode lookupEntityNode(IModelEntity entity, boolean create) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) entityNodes.get(entity.getProject(), entity);

        if ((node == null) && create) {
            node = new DefaultMutableTreeNode(entity);
            entityNodes.put(entity.getProject(), entity, node);

            node.setAllowsChildren(isFolder(entity));
        }

        return node;
    }

    /**
     * Resolves the parent of a ModelElement from its full path. A blank full path, or one that no
     * child-capable node matches, falls back to the project node; non-ModelElements get null.
     */
    public DefaultMutableTreeNode lookupParentNode(IModelEntity entity) {
        DefaultMutableTreeNode parent = null;

        if (entity instanceof ModelElement) {
            Object obj = null;
            String fullPath = getFullPath(entity);

            // We look up our full path to get the parent...
            if ((fullPath != null) && !"".equals(fullPath)) {
                obj = findObjectByPath(fullPath, entity.getProject());
            } else // of course if there is no root folder,
             {
                obj = entity.getProject(); // the parent is the project
            }

            if (obj == null) {
                obj = entity.getProject(); // of course if the root folder does not
            } // exist, then the parent is the project.

            // If we get it, then we will have our parent node.
            if (obj instanceof IModelEntity) {
                // A folder found in the tree already has a cached node, so this returns the node
                // that holds it.
                parent = lookupEntityNode((IModelEntity) obj, true);
            } else if (obj instanceof IProject) {
                parent = lookupProjectNode((IProject) obj);
            }
        }

        return parent;
    }

    /* Veto folder renames if one already exists with that name */
    public void vetoableChange(PropertyChangeEvent evt) throws VetoException {
        // It's a folder...
        if (evt.getSource() instanceof Folder) {
            // It's being renamed...
            if (evt.getPropertyName().equals(ModelElement.ELEMENT_NAME)) {
                // and it's a root folder!
                if (((Folder) evt.getSource()).isSuperFolder()) {
                    throw new VetoException("Can't rename super folder");
                }
            }

            // It's being renamed or moved...
            if (evt.getPropertyName().equals(ModelElement.ELEMENT_NAME) || evt.getPropertyName().equals(ModelElement.ELEMENT_PATH)) {
                // Get the source path...
                String path = (String) ((EntityChangeEvent) evt).getEntity().getProperty(ModelElement.ELEMENT_PATH);

                // If it is being renamed, use the old path...
                path = evt.getPropertyName().equals(ModelElement.ELEMENT_PATH) ? ((String) evt.getNewValue()) : path;
                // The path comes from the new value only when the path itself changes; otherwise
                // it is the stored one. Example: moving folder b to path "a" under root "Models"
                // checks "Models/a/b".
                path = path == null ? "" : path;

                // Do the same thing for the name...
                String name = (String) ((EntityChangeEvent) evt).getEntity().getProperty(ModelElement.ELEMENT_NAME);
                name = evt.getPropertyName().equals(ModelElement.ELEMENT_NAME) ? ((String) evt.getNewValue()) : name;
                name = name == null ? "" : name;

                // Combine the path and name...
                path = path + "/" + name;

                String rootFolder = (String) ((EntityChangeEvent) evt).getEntity().getProperty(ROOT_FOLDER);

                if (rootFolder != null) {
                    path = rootFolder + "/" + path;
                }

                IProject findProject = ((EntityChangeEvent) evt).getEntity().getProject();
                findProject = (findProject != null) ? findProject : projectManager.getCurrentProject();

                // See if it is already in use as either a folder or an element...
                Folder folder = findFolderByPath(path, findProject);

                // Compared by identity, so finding the folder itself at the target path is not a
                // conflict.
                if ((folder != null) && (folder != ((EntityChangeEvent) evt).getEntity())) {
                    throw new VetoException("Can't create a folder with the same name as an existing one.");
                }
            }
        }
    }

    /**
     * Only super folders are protected; every other removal passes.
     */
    public void entityWillBeRemoved(EntityChangeEvent evt) throws VetoException {
        // It's a folder...
        if (evt.getSource() instanceof Folder) {
            // and it's a root folder!
            if (((Folder) evt.getSource()).isSuperFolder()) {
                throw new VetoException("Can't delete super folder");
            }
        }
    }

    /**
     * Only entities with the folder type id are checked. The root folder, path and name are joined
     * and normalized, and the add is vetoed when a different folder already exists at that path.
     */
    public void entityWillBeAdded(EntityChangeEvent evt) throws VetoException {
        // It's a folder...
        if (Folder.TYPE_ID.equals(evt.getEntity().getTypeId())) {
            // Get the source path...
            String path = (String) evt.getEntity().getProperty(ModelElement.ELEMENT_PATH);
            path = path == null ? "" : path;

            // Do the same thing for the name...
            String name = (String) evt.getEntity().getProperty(ModelElement.ELEMENT_NAME);
            name = name == null ? "" : name;

            // Combine the path and name...
            path = FileUtils.normalizePath(path + "/" + name);

            String rootFolder = (String) evt.getEntity().getProperty(ROOT_FOLDER);

            // A root folder property equal to the literal "rootFolder" is treated as no root
            // folder.
            if ("rootFolder".equals(rootFolder)) {
                rootFolder = null;
            }

            if (rootFolder != null) {
                path = FileUtils.normalizePath(rootFolder + "/" + path);
            }

            IProject findProject = evt.getEntity().getProject();
            findProject = (findProject != null) ? findProject : projectManager.getCurrentProject();

            // See if it is already in use as either a folder or an element...
            Folder folder = findFolderByPath(path, findProject);

            if ((folder != null) && (folder != evt.getEntity())) {
                throw new VetoException("Cannot create a folder with the same name as an existing folder.");
            }
        }
    }

    /**
     * Stamps the type's configured root folder onto the entity when it differs, so addToTree then
     * finds the parent under that folder. Only non-Link ModelElements are added.
     */
    public void entityHasBeenAdded(EntityChangeEvent evt) {
        IModelEntity entity = evt.getEntity();
        String rootFolder = getRootFolder(entity.getTypeId());

        if (rootFolder != null) // Set the root folder on the entity...
         {
            String prop = (String) entity.getProperty(ROOT_FOLDER);

            if ((prop == null) || !prop.equals(rootFolder)) {
                entity.doSetProperty(ROOT_FOLDER, rootFolder);
            }
        }

        if (shouldAddEntity(entity)) {
            addToTree(entity);
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // The source must be an IModelEntity; anything else throws ClassCastException here.
        IModelEntity entity = (IModelEntity) evt.getSource();

        // Normalize the new path and strip any leading /
        if (evt.getPropertyName().equals(ModelElement.ELEMENT_PATH)) {
            // Any path change is normalized and stored again without a leading slash, e.g. a
            // normalized "/a/b" is stored as "a/b".
            String path = FileUtils.normalizePath((String) evt.getNewValue());

            if (path.startsWith("/")) {
                path = path.substring(1, path.length());
            }

            ((IModelEntity) evt.getSource()).doSetProperty(ModelElement.ELEMENT_PATH, path);
        }

        // If the node has anything to do with us, then lets update our model!
        if (shouldShow((IModelEntity) evt.getSource())) {
            if (evt.getPropertyName().equals(ModelElement.ELEMENT_NAME)) {
                if (entity instanceof Folder) {
                    Folder folder = (Folder) entity;
                    // Rename case: the path is unchanged on both sides, and only the old and new
                    // names differ.
                    updateChildPaths(folder, folder.getPath(), (String) evt.getOldValue(), folder.getPath(), (String) evt.getNewValue());
                }
                if (entity instanceof ModelElement) {
                    // The name feeds the sort order, so the parent is re-sorted and its structure
                    // reported, not just the node; a folder too.
                    DefaultMutableTreeNode node = lookupEntityNode((ModelElement) evt.getSource());
                    ((DefaultTreeModel) getTreeModel()).nodeChanged(node);

                    // If it's an element and its name changed, make sure we resort it
                    TreeNode parent = node.getParent();

                    // A node with no parent has nothing to re-sort.
                    if (parent != null) {
                        sortNodeChildren(parent);
                        treeModel.nodeStructureChanged(parent);
                    }
                }
            } else if (evt.getPropertyName().equals(ModelElement.ELEMENT_PATH) || evt.getPropertyName().equals(ROOT_FOLDER)) {
                String rootFolder = getRootFolder((IModelEntity) evt.getSource());

                // The root folder configured for the type overrides a different value on the
                // entity.
                if ((rootFolder != null) && !rootFolder.equals(((IModelEntity) evt.getSource()).getProperty(ROOT_FOLDER))) {
                    ((IModelEntity) evt.getSource()).setProperty(ROOT_FOLDER, rootFolder);
                }

                // Detaches the node, ensures the new folders exist and re-attaches it.
                moveElement(evt);

                if (entity instanceof Folder) {
                    Folder folder = (Folder) entity;
                    // Move case: the name is the same on both sides, and the old and new paths
                    // come from the event.
                    updateChildPaths(folder, (String) evt.getOldValue(), folder.getName(), (String) evt.getNewValue(), folder.getName());
                }
            }
        }
    }

    public void entityHasBeenRemoved(EntityChangeEvent evt) {
        // Only the node is detached; its cache entry stays in entityNodes.
        removeFromTree(evt.getEntity());
    }

    @Override
    public void projectHasBeenOpened(IProject project) {
        try {
            // The finally block resets the flag even when opening throws.
            openingProject = true;
            openProjectEntities(project);
            treeModel.nodeStructureChanged((TreeNode) treeModel.getRoot());
        } finally {
            openingProject = false;
        }
    }

    @Override
    public void projectHasBeenClosed(IProject project) {
        // Detaches the project node, drops both caches for the project and reports one structure
        // change at the root.
        lookupProjectNode(project).removeFromParent();
        projectNodes.remove(project);
        entityNodes.remove(project);
        treeModel.nodeStructureChanged((TreeNode) treeModel.getRoot());
    }

    /**
     * Keeps segments that are not blank after trimming, without trimming them. Example: "a//b/ "
     * split on "/" becomes [a, b].
     */
    protected String[] removeEmptyChunks(String[] chunks) {
        ArrayList list = new ArrayList();

        for (int i = 0; i < chunks.length; i++) {
            if (!chunks[i].trim().equals("")) {
                list.add(chunks[i]);
            }
        }

        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Creates a Folder entity for every part of the path (below the given
     * root folder) that is not yet found in the current project's tree.
     */
    public void ensurePathExists(String path, String rootFolder) {
        // Works on the current project. Starting from the root folder, each segment is appended
        // and looked up, and a folder entity is created through the model manager where nothing is
        // found. Example: path "a/b" under "Models" with nothing present creates super folder
        // Models, then folder a with path sanitizePath(""), then folder b with path
        // sanitizePath("/a"), each with root folder Models. Lookups only find folders that already
        // have tree nodes.
        path = ModelElement.sanitizePath(path);

        String[] chunks = path.split("/");

        if (rootFolder == null) {
            rootFolder = "";
        }

        StringBuffer currentPath = new StringBuffer(rootFolder);
        StringBuffer parentFolderPath = new StringBuffer();
        // One property map is reused; it is cleared before each ordinary folder. The super folder
        // entry carries only its name and the super flag.
        Map folderProperties = new HashMap();

        // The root folder itself is made once, as a super folder at project level.
        if ((rootFolder.length() > 0) && (findObjectByPath(rootFolder, projectManager.getCurrentProject()) == null)) {
            folderProperties.put(ModelElement.ELEMENT_NAME, rootFolder);
            folderProperties.put(Folder.IS_SUPER_FOLDER, Boolean.TRUE);
            modelManager.createEntity(Folder.TYPE_ID, folderProperties);
        }

        for (int i = 0; i < chunks.length; i++) {
            currentPath.append("/");
            currentPath.append(chunks[i]);

            if (findObjectByPath(currentPath.toString(), projectManager.getCurrentProject()) == null) {
                String folderName = chunks[i];

                // Blank segments are skipped. Example: an empty path splits to [""], so "Models/"
                // is looked up, and it resolves to the root folder itself.
                if ((folderName == null) || (folderName.length() == 0)) {
                    continue;
                }

                folderProperties.clear();
                folderProperties.put(ModelElement.ELEMENT_NAME, chunks[i]);
                folderProperties.put(ModelElement.ELEMENT_PATH, ModelElement.sanitizePath(parentFolderPath.toString()));
                folderProperties.put(ROOT_FOLDER, rootFolder);

                modelManager.createEntity(Folder.TYPE_ID, folderProperties);
            }

            // Appended whether or not the folder was created, so later folders get the full parent
            // path.
            parentFolderPath.append("/");
            parentFolderPath.append(chunks[i]);
        }
    }

    /**
     * Ensures the ancestor folders exist, finds the parent node, attaches the entity's cached
     * node, re-sorts the parent, then finds the node's new index by comparing user objects with
     * equals and reports it. Attaching a node that already has a parent moves it, as Swing's
     * insert detaches it first. Exceptions are logged as warnings and not rethrown.
     */
    protected void addToTree(IModelEntity entity) {
        if (entity instanceof Folder) {
            log.trace("ViewProjectTreeElements.addToTree(" + getFullPath(entity) + ")");
        }

        if (shouldShow(entity)) {
            if (log.isTraceEnabled()) {
                log.trace("addToTree     (" + getFullPath(entity) + "/" + entity.getProperty(ModelElement.ELEMENT_NAME) + ")");
            }

            try {
                ensurePathExists((String) entity.getProperty(ModelElement.ELEMENT_PATH), (String) entity.getProperty(ROOT_FOLDER));

                DefaultMutableTreeNode parent = lookupParentNode(entity);

                // Make sure we have a parent...
                if ((parent != null) && parent.getAllowsChildren()) {
                    DefaultMutableTreeNode element = lookupEntityNode(entity);
                    parent.add(element);

                    sortNodeChildren(parent);

                    int idx = 0;
                    Enumeration children = null;

                    // break leaves before ++idx runs, so idx is the index of the match.
                    for (children = parent.children(); children.hasMoreElements(); ++idx) {
                        if (((DefaultMutableTreeNode) children.nextElement()).getUserObject().equals(element.getUserObject())) {
                            break;
                        }
                    }

                    if (!openingProject) {
                        // Skipped during a bulk open, where one nodeStructureChanged replaces the
                        // per-node events.
                        treeModel.nodesWereInserted(parent, new int[] { idx });
                    }
                } else {
                    // A missing parent or a leaf parent leaves the entity out of the tree; only
                    // diagnostics are logged.
                    LogUtils.warn("Error in project tree, parent is null or does not allow children");
                    LogUtils.debug("ProjectTreeElementView.addToTree( " + entity + " )");
                    LogUtils.debug("  - parent=" + parent);

                    if (parent != null) {
                        LogUtils.debug("  - parentUserObject=" + parent.getUserObject());

                        if ((parent.getUserObject() != null) && (parent.getUserObject() instanceof IModelEntity)) {
                            LogUtils.debug("  - puo typeId=" + ((IModelEntity) parent.getUserObject()).getTypeId());
                        }
                    }
                }
            } catch (Exception ex) {
                LogUtils.warn("", ex);
            }
        }
    }

    protected void removeFromTree(Object removed) {
        if (removed instanceof IModelEntity) {
            IModelEntity entity = (IModelEntity) removed;

            if (log.isTraceEnabled()) {
                log.trace("removeFromTree(" + getFullPath(entity) + "/" + entity.getProperty(ModelElement.ELEMENT_NAME) + ")");
            }

            // create is off so removal never builds a node. The cached node stays in entityNodes,
            // so a later addToTree reuses it.
            DefaultMutableTreeNode node = lookupEntityNode((IModelEntity) removed, false);

            if ((node != null) && ((DefaultMutableTreeNode) node.getParent()) != null) {
                // removeNodeFromParent also fires the removal event to tree listeners.
                treeModel.removeNodeFromParent(node);
            }
        }
    }

    protected void moveElement(PropertyChangeEvent evt) {
        // The same cached node is detached and re-added, so a moved folder carries its child nodes
        // along.
        ModelElement entity = (ModelElement) evt.getSource();
        removeFromTree(entity);
        ensurePathExists(entity.getPath(), (String) entity.getProperty(ROOT_FOLDER));
        addToTree(entity);
    }

    /**
     * Builds the folder's old and new full paths as "/path/name", normalized. When they differ and
     * setFolderOnEntities is on, every descendant's path has the old prefix replaced by the new
     * one. Example: folder a at "" renamed to c gives "/a" and "/c"; a child path "a/x" becomes
     * "/a/x", is stripped to "/x", and normalizing "/c//x" and dropping the leading slash gives
     * "c/x".
     */
    protected void updateChildPaths(Folder folder, String oldPathStr, String oldName, String newPathStr, String newName) {
        if (updatingPath) {
            return;
        }

        try {
            updatingPath = true;
            // A null path contributes nothing; otherwise it gets a leading "/".
            oldPathStr = oldPathStr == null ? "" : ("/" + oldPathStr);

            String oldPath = FileUtils.normalizePath(oldPathStr + "/" + oldName);
            newPathStr = newPathStr == null ? "" : ("/" + newPathStr);

            String newPath = FileUtils.normalizePath(newPathStr + "/" + newName);

            if (!oldPath.equals(newPath)) {
                if (setFolderOnEntities) {
                    DefaultMutableTreeNode parent = lookupEntityNode(folder);
                    // Breadth-first from the folder's own node; its first element is the folder
                    // itself and is skipped.
                    Enumeration e = parent.breadthFirstEnumeration();

                    e.nextElement();

                    ModelElement me = null;
                    Map origPaths = new HashMap();
                    String path = null;

                    while (e.hasMoreElements()) {
                        me = (ModelElement) ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
                        // First pass records each descendant's path before any is changed.
                        origPaths.put(me, me.getPath());
                    }

                    e = parent.breadthFirstEnumeration();
                    e.nextElement(); // Skip the folder....

                    while (e.hasMoreElements()) {
                        me = (ModelElement) ((DefaultMutableTreeNode) e.nextElement()).getUserObject();

                        // Skip anything that already has something set on it.
                        if (!me.getPath().equals(origPaths.get(me))) {
                            continue;
                        }

                        path = me.getPath();
                        path = path == null ? "" : path;
                        path = FileUtils.normalizePath("/" + me.getPath());

                        System.out.println("Fixing Path:");
                        System.out.println("  oldPath    - " + oldPath);
                        System.out.println("  newPath    - " + newPath);
                        System.out.println("  childPath  - " + path);
                        // Requires the child's "/"-prefixed path to begin with the old folder
                        // path; its length is cut off as the prefix.
                        path = path.substring(oldPath.length(), path.length());
                        System.out.println("  stripped   - " + path);

                        // Make the path = newPath + path
                        path = FileUtils.normalizePath(newPath + "/" + path);

                        if (path.startsWith("/")) {
                            path = path.substring(1, path.length());
                        }

                        System.out.println("  fixed      - " + path);
                        me.setPath(path);
                    }

                    // Only the folder's direct children are re-sorted before the whole subtree is
                    // reported as changed.
                    sortNodeChildren(parent);
                    treeModel.nodeStructureChanged(parent);
                }
            }
        } finally {
            updatingPath = false;
        }
    }

    /**
     * Filters the project's entities with shouldShow and sorts them by depth so parents come
     * before children. Folders are added first, then the remaining elements; everything is sorted
     * and reported with one structure change. Caller sets openingProject.
     */
    protected void openProjectEntities(IProject project) {
        IModelManager modelManager = (IModelManager) Lookup.get("com.ixleria.designer.platform.model.api.IModelManager");
        DefaultMutableTreeNode projectNode = lookupProjectNode(project);

        List entities = modelManager.getProjectEntities(project);
        List folders = new ArrayList(entities);
        Iterator entityIt = folders.iterator();

        while (entityIt.hasNext()) {
            if (!shouldShow((IModelEntity) entityIt.next())) {
                entityIt.remove();
            }
        }

        Object obj = null;

        // Sort the folders by how far down the tree they are...
        Collections.sort(folders, new FolderDepthComparator());

        // Lets make ourselves a tree...
        IModelEntity entity = null;

        for (entityIt = folders.iterator(); entityIt.hasNext();) {
            entity = (IModelEntity) entityIt.next();

            if (isFolder(entity)) {
                addToTree(entity);
                // Removing each folder after adding it leaves only non-folders for the second
                // pass.
                entityIt.remove(); // Remove the entity so we don't have to check if its a folder again.
            }

            entity = null;
        }

        // Now add our model elements...
        for (entityIt = folders.iterator(); entityIt.hasNext();) {
            entity = (IModelEntity) entityIt.next();

            if (shouldAddEntity(entity)) {
                addToTree(entity);
            }
        }

        recursiveAlphabeticalSort(projectNode);

        // Notify listeners that the whole project node has been updated.
        treeModel.nodeStructureChanged(projectNode);
    }

    protected boolean shouldAddEntity(IModelEntity entity) {
        // Links and entities that are not ModelElements are never added.
        return (entity instanceof ModelElement) && !(entity instanceof Link);
    }

    /**
     * Sorts the children of this node and the children of each of its
     * child nodes with the sort comparator.
     */
    protected void recursiveAlphabeticalSort(TreeNode parent) {
        // Sort the parent...
        sortNodeChildren(parent);

        // Sort the parent's children...
        Enumeration enumeration = parent.children();
        DefaultMutableTreeNode node = null;

        while (enumeration.hasMoreElements()) {
            node = (DefaultMutableTreeNode) enumeration.nextElement();

            // Nodes without children are skipped.
            if (node.getChildCount() != 0) {
                sortNodeChildren(node);
            }
        }
    }

    /**
     * Sorts the children of this node with the sort comparator.
     */
    protected void sortNodeChildren(TreeNode parent) {
        // Snapshots the children into an array, detaches them all, sorts and re-adds them in
        // order. No model events are fired here, so callers report the change themselves.
        DefaultMutableTreeNode[] children = (DefaultMutableTreeNode[]) IteratorUtils.toArray(IteratorUtils.asIterator(parent.children()), DefaultMutableTreeNode.class);

        for (int i = 0; i < children.length; i++) {
            children[i].removeFromParent();
        }

        Arrays.sort(children, sortComparator);

        for (int i = 0; i < children.length; i++) {
            ((DefaultMutableTreeNode) parent).add(children[i]);
        }
    }

    protected boolean shouldShow(IModelEntity entity) {
        // Links and non-ModelElements are hidden, folders are shown, and anything else follows
        // showNonFolders.
        if (entity instanceof Link) {
            return false;
        }

        if (!(entity instanceof ModelElement)) {
            return false;
        }

        boolean result = false;
        result |= isFolder(entity);
        result |= showNonFolders;

        return result;
    }

    public boolean isSetFolderOnEntities() {
        return setFolderOnEntities;
    }

    public boolean isShowNonFolders() {
        return showNonFolders;
    }

    public void setSetFolderOnEntities(boolean setFolderOnEntities) {
        this.setFolderOnEntities = setFolderOnEntities;
    }

    public void setShowNonFolders(boolean showNonFolders) {
        this.showNonFolders = showNonFolders;
    }

    /**
     * Orders entities by the number of non-blank segments in their full path, adding one for
     * non-folders. Example: folder a gives 1, its subfolder b gives 2, and an element inside a
     * gives 3, so both folders come first.
     */
    protected class FolderDepthComparator implements Comparator {
        @Override
        public boolean equals(Object obj) {
            return this == obj;
        }

        public int compare(Object obj1, Object obj2) {
            try {
                if (obj1 == null) {
                    return 1;
                } else if (obj2 == null) {
                    return 1;
                }

                String path = getFullPath((IModelEntity) obj1);
                path = path == null ? "" : path;

                int result1 = segmentCount(path);

                // Bump up the result by 1 so elements are sorted behind folders!
                result1 = isFolder((ModelElement) obj1) ? result1 : result1 + 1;

                path = getFullPath((IModelEntity) obj2);
                path = path == null ? "" : path;

                int result2 = segmentCount(path);

                // Bump up the result by 1 so elements are sorted behind folders!
                result2 = isFolder((ModelElement) obj2) ? result2 : result2 + 1;

                return result1 - result2;
            } catch (Exception ex) {
                LogUtils.error("Error comparing nodes");
                LogUtils.error("  - obj1 = " + obj1);
                LogUtils.error("  - obj1 = " + obj2);
                LogUtils.error("  - error:", ex);

                // Errors are logged and the pair counts as equal.
                return 0;
            }
        }

        /**
         * Counts segments that are not blank after trimming, e.g. "Models//a" counts 2.
         */
        int segmentCount(String path) {
            String[] chunks = path.split("/");
            int count = 0;

            for (int i = 0; i < chunks.length; i++) {
                if (chunks[i].trim().length() != 0) {
                    count++;
                }
            }

            return count;
        }
    }
}
