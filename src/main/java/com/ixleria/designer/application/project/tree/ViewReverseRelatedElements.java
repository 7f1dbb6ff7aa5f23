/*
 * Mirrors, as a Swing tree model, the entities whose type id is in entityTypeIds and the folders
 * lying under a folder named rootFolder below a project, taking each parent from the shared
 * project tree view. Model events reach changed through propertyChange, which moves, refreshes or
 * re-adds nodes. add filters entities, add0 inserts them once createPath has built any missing
 * ancestors, and remove drops the entity's own node. Lookups match user objects by identity:
 * findNode returns the first depth-first match and findAll returns every match, since one entity
 * can appear as its own node and as related children elsewhere.
 */
package com.ixleria.designer.application.project.tree;

import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.platform.model.api.EntityViewAdapter;
import com.ixleria.designer.platform.model.api.Folder;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelManager;
import com.ixleria.designer.platform.model.api.ITreeEntityView;
import com.ixleria.designer.platform.model.api.ModelElement;
import com.ixleria.ui.tree.BaseNode;
import com.ixleria.ui.tree.TreeUtils;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectManager;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/**
 * Tree view of the entities of the supported types found under the root folder of the project tree.
 */
public abstract class ViewReverseRelatedElements extends EntityViewAdapter implements ITreeEntityView
{
  /**
   * This instance field is declared before view, so it is already set when view's initializer
   * looks it up.
   */
  protected String VIEW_PROJECT_TREE_ELEMENTS_OID = "com.ixleria.designer.application.project.tree.viewProjectTreeElements";

  /** tree model so the rest of the tree updates */
  protected DefaultTreeModel treeModel = null;

  /** root node of the treemodel */
  protected BaseNode root = null;

  /** relationship property names we listen to */
  protected List relationshipKeys = new ArrayList();

  /** list of model entities typeids we support */
  protected List entityTypeIds = new ArrayList();

  /** reusable project tree view */
  protected ViewProjectTreeElements view = (ViewProjectTreeElements) Lookup.get(VIEW_PROJECT_TREE_ELEMENTS_OID);

  /** root folder we look under */
  protected String rootFolder = null;


  /**
   * createRootNode runs before any subclass field initializers, so an implementation cannot rely
   * on its own fields. If a project is already open, the open handler is replayed so the tree
   * fills at once.
   */
  public ViewReverseRelatedElements()
  {
    this.root = createRootNode();
    this.treeModel = new DefaultTreeModel(root);

    this.entityTypeIds.add("com.ixleria.designer.application.modules.requirement.model.Requirement");
    this.relationshipKeys.add("com.ixleria.designer.application.common.form.relatedRequirements");
    this.rootFolder = "Requirements";

    IProjectManager m = (IProjectManager) Lookup.get("com.ixleria.workspace.project.api.IProjectManager");
    if (m.getCurrentProject() != null)
    {
      projectHasBeenOpened(m.getCurrentProject());
    }
  }

  /**
   * Supported entity types are always added, folders only when includeFolder accepts them, and
   * anything else is ignored.
   */
  protected void add(IModelEntity e)
  {
    if (entityTypeIds.contains(e.getTypeId()))
    {
      add0(e);
    }
    else if (e instanceof Folder)
    {
      if (includeFolder((Folder)e))
      {
        add0(e);
      }
    }    
  }

  /**
   * Walks the folder's path in the shared view and returns true if a node after a project node is
   * labelled rootFolder, so the root folder itself and everything under it qualify. Example:
   * project, Requirements, Drafts gives true, while project, Docs gives false. A null path has
   * length 0 and gives false.
   */
  protected boolean includeFolder(Folder c)
  {
    TreeNode [] path = TreeUtils.getPath(view.lookupEntityNode(c));

    int p = path == null ? 0 : path.length;
    boolean b = false;

    for (int i=0; i<p; ++i)
    {
      if (((DefaultMutableTreeNode)path[i]).getUserObject() instanceof IProject)
      {
        for (int j=i+1; j<p; ++j)
        {
          if (rootFolder.equals(path[j].toString()))
          {
            b = true;
            break;
          }
        }
      }
    }

    return b;
  }

  /**
   * createPath calls back into add0 for each missing ancestor, so ancestors are inserted top-down
   * before e.
   */
  protected void add0(IModelEntity e)
  {
    DefaultMutableTreeNode pn = view.lookupParentNode(e);

    // create path up top
    createPath(pn);

    // see if already exists
    TreeNode root_ = findNode(TreeUtils.getUserObject(pn));

    // If the parent node is found, only the new child is announced; otherwise the whole root is
    // rebuilt.
    try
    {
      if (root_ instanceof BaseNode)
      {
        ((BaseNode)root_).refresh();
        // the entity's own node, not a copy shown as a related child of an earlier node
        BaseNode n = ((BaseNode)root_).getChildNodeForUserObject(e);

        treeModel.nodesWereInserted(root_, new int [] { root_.getIndex(n) });
      }
      else
      {
        this.root.refresh();
        treeModel.nodeStructureChanged(root);
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();

      try
      {
        // failsafe
        treeModel.nodeStructureChanged(root);
      }
      catch (Exception ex1)
      {
      }
    }
  }

  /**
   * Recurses to the top first, then adds each ancestor whose user object is a model entity not yet
   * in this tree. It stops at null, at an ancestor already present, or at a non-entity such as the
   * project node.
   */
  protected void createPath(TreeNode pn)
  {
    if (pn == null)
    {
      return;
    }

    TreeNode root2_ = findNode(TreeUtils.getUserObject(pn));
    if (root2_ == null && TreeUtils.getUserObject(pn) instanceof IModelEntity)
    {
      createPath(pn.getParent());
      add0((IModelEntity) TreeUtils.getUserObject(pn));
    }
  }

  protected void remove(IModelEntity e)
  {
    // The entity's own node sits under a folder or the root; copies shown as related children do not.
    TreeNode n = null;
    List all = findAll(e);
    for (int i = 0; i < all.size() && n == null; ++i)
    {
      TreeNode c = (TreeNode) all.get(i);
      if (c.getParent() == root || TreeUtils.getUserObject(c.getParent()) instanceof Folder)
      {
        n = c;
      }
    }
    // If no occurrence sits under the root or a folder, the first depth-first match is used
    // instead.
    if (n == null)
    {
      n = findNode(e);
    }

    if (n != null)
    {
      // do a remove
      try
      {
        if (n instanceof BaseNode)
        {
          TreeNode p = n.getParent();
          // The index is taken before refresh, because once the parent rebuilds its children the
          // removed node has no position left to report.
          int idx = p.getIndex(n);

          ((BaseNode)p).refresh();

          treeModel.nodesWereRemoved(p, new int [] {idx}, new Object [] {n});
        }
        else
        {
          treeModel.nodeChanged(n.getParent());
        }
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        
        try
        {
          // failsafe
          treeModel.nodeStructureChanged(root);
        }
        catch (Exception ex1)
        {
        }
      }
    }
  }

  /**
   * The three checks below are independent, so one event can trigger several of them. The early
   * return for an untracked entity also skips the relationship and folder checks.
   */
  protected void changed(PropertyChangeEvent evt)
  {
    // we want to be sure we listen to this so we know when the external paths are removed and deleted from tree...
    if (entityTypeIds.contains(((IModelEntity) evt.getSource()).getTypeId()))
    {
      if (findNode(evt.getSource()) == null)
      {
        return; // not in the tree, so ignore
      }
      if (evt.getPropertyName().equals(ModelElement.ELEMENT_PATH))
      {
        // remove and re-add
        remove((IModelEntity) evt.getSource());
        add((IModelEntity) evt.getSource());
      }
      else
      {
        List l = findAll(evt.getSource());
        for (int i = 0; i < l.size(); ++i)
        {
          if (l.get(i) instanceof BaseNode)
          {
            ((BaseNode) l.get(i)).refresh();
          }

          treeModel.nodeStructureChanged((TreeNode) l.get(i));
        }
      }
    }

    // The related entity comes from the new value, or from the old value when a link was removed.
    // It may be an entity or an oid, and every node showing it is refreshed.
    if (relationshipKeys.contains(evt.getPropertyName()))
    {
      Object newKey = evt.getNewValue();
      if (newKey == null)
      {
        newKey = evt.getOldValue();
      }

      if (newKey instanceof IModelEntity)
      {
        newKey = ((IModelEntity) newKey).getOid();
      }

      IModelManager m = (IModelManager) Lookup.get("com.ixleria.designer.platform.model.api.IModelManager");
      IModelEntity mm = m.getEntity(newKey + "");

      List l = findAll(mm);
      for (int i = 0; i < l.size(); ++i)
      {
        if (l.get(i) instanceof BaseNode)
        {
          ((BaseNode) l.get(i)).refresh();
        }

        treeModel.nodeStructureChanged((TreeNode) l.get(i));
      }
    }

    // folders under the root folder are removed and re-added
    if (evt.getSource() instanceof Folder)
    {
      if (includeFolder((Folder) evt.getSource()))
      {
        remove((IModelEntity) evt.getSource());
        add((IModelEntity) evt.getSource());
      }
    }
  }

  /**
   * Opening, closing or switching projects each refresh the root and fire a structure change for
   * the whole tree.
   */
  public void projectHasBeenOpened( IProject p )
  {
    super.projectHasBeenOpened(p);

    // load everything that needs to be loaded
    root.refresh();
    treeModel.nodeStructureChanged(root);
  }

  public void projectHasBeenClosed( IProject p )
  {
    super.projectHasBeenClosed(p);

    // need to blank out tree
    root.refresh();
    treeModel.nodeStructureChanged(root);
  }

  public void projectPropertyHasBeenChanged( IProject p, String name, Object oldValue, Object newValue )
  {
    super.projectPropertyHasBeenChanged(p, name, oldValue, newValue);

    if ("com.ixleria.workspace.project.api.IProjectManager.currentProject".equals(name))
    {
      // reload the tree
      root.refresh();
      treeModel.nodeStructureChanged(root);
    }
  }

  protected BaseNode findNode(Object key)
  {
    return findNode0(key, root);
  }

  /**
   * Depth-first pre-order search using ==, so an equal but distinct object is not found. Each
   * child is cast to BaseNode.
   */
  protected BaseNode findNode0(Object key, BaseNode n)
  {
    if (n == null)
    {
      return null;
    }

    if (n.getUserObject() == key)
    {
      return n;
    }
    else
    {
      BaseNode f = null;

      int p = n.getChildCount();
      for (int i = 0; i < p; ++i)
      {
        f = findNode0(key, (BaseNode) n.getChildAt(i));
        if (f != null)
        {
          break;
        }
      }

      return f;
    }
  }

  protected List findAll(Object key)
  {
    return findAll0(key, root, new ArrayList());
  }

  /**
   * Appends every node in the subtree whose user object is key, also by identity, into l and
   * returns it; TreeUtils lets it work on any TreeNode.
   */
  protected List findAll0(Object key, TreeNode n, List l)
  {
    if (n == null)
    {
      return l;
    }

    if (TreeUtils.getUserObject(n) == key)
    {
      l.add(n);
    }

    int p = n.getChildCount();
    for (int i = 0; i < p; ++i)
    {
      l = findAll0(key, n.getChildAt(i), l);
    }

    return l;
  }

  protected abstract BaseNode createRootNode();

  public TreeModel getTreeModel()
  {
    return treeModel;
  }

  /**
   * Exceptions from changed are printed and swallowed, so they do not propagate back to whoever
   * fired the event.
   */
  public void propertyChange(PropertyChangeEvent e)
  {
    try
    {
      changed(e);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public List getAllSubelements( Folder f )
  {
    return null;
  }
}
