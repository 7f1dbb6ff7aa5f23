/*
 * Shows the entities of workspace projects in a Swing tree panel. The panel builds the tree in its
 * constructor but installs no model until startup. installTreeModel then takes the model from a
 * view found by class name or id, or else from a model class name or lookup id, and doSetTreeModel
 * registers both tree and panel as model listeners. Selecting or clicking a row makes its project
 * current. Right-click opens a popup menu named from the panel oid, double-click opens editors and
 * Delete runs an action item. Drag and drop passes entities to node drop handlers, importing them
 * first when they come from another project.
 */
package com.ixleria.designer.application.project.tree;

import com.ixleria.beans.ILifecycle;
import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.command.api.ICommandManager;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.Params;
import com.ixleria.core.threads.FutureRunnable;
import com.ixleria.core.threads.ThreadManager;
import com.ixleria.designer.application.editor.CmdOpenEditorInIde;
import com.ixleria.designer.platform.diagram.api.DiagramElement;
import com.ixleria.designer.platform.model.api.EntityTransferable;
import com.ixleria.designer.platform.model.api.Folder;
import com.ixleria.designer.platform.model.api.IEntityChangeListener;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelManager;
import com.ixleria.designer.platform.model.api.ITreeEntityView;
import com.ixleria.designer.platform.model.api.ImportUtils;
import com.ixleria.designer.platform.model.api.ModelElement;
import com.ixleria.logging.LogUtils;
import com.ixleria.ui.tree.TreeUtils;
import com.ixleria.ui.util.UIUtils;
import com.ixleria.workspace.action.api.ActionItem;
import com.ixleria.workspace.action.api.ActionItemPopupMenu;
import com.ixleria.workspace.action.api.IActionItemManager;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectListener;
import com.ixleria.workspace.project.api.IProjectManager;
import com.ixleria.workspace.project.api.IProjectMember;
import com.ixleria.workspace.project.api.ProjectException;
import com.ixleria.workspace.window.api.IWindowManager;
import com.ixleria.workspace.window.api.WM;
import com.ixleria.workspace.window.api.WorkspacePanel;
import com.ixleria.workspace.window.api.WorkspaceTree;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Listens to entity changes only to repaint on resource changes, and to its own tree model to
 * expand and select the nodes an event names.
 */
public class ProjectTree extends WorkspacePanel implements
      IEntityChangeListener,
      TreeModelListener {

   /**
    * Suffixes appended to the panel oid to name popup menus; for a panel with oid X and a selected
    * project, getPopupMenu builds the menu "X.projectRightClick".
    */
   public final static String PROJECT_RIGHT_CLICK      = ".projectRightClick";
   public final static String ELEMENT_RIGHT_CLICK      = ".elementRightClick";
   public final static String FOLDER_RIGHT_CLICK       = ".folderRightClick";
   public final static String ROOT_FOLDER_RIGHT_CLICK  = ".rootFolderRightClick";
   public final static String EMPTY_RIGHT_CLICK        = ".emptyRightClick";
   /** The oid of the main window's project tree. */
   public final static String DEFAULT_PROJECT_TREE     = "com.ixleria.designer.application.project.tree.defaultProjectTree";

   
   /**
    * Resolved through Lookup in the constructor; the panel joins modelManager as an entity
    * listener there and leaves it in shutdown.
    */
   protected IModelManager modelManager      = null;
   protected ICommandManager commandManager  = null;
   protected IProjectManager projectManager  = null;
   
   protected WorkspaceTree tree         = null;
   protected JScrollPane scrollPane     = null;

   /**
    * A class name wins over an id in installTreeModel. A view made from the class name is added to
    * and removed from modelManager by this panel, while a view found by id is only borrowed.
    */
   protected String viewId          = null;
   protected String viewClassName   = null;
   
   /**
    * Used only when no view yields a model; their setters store the value without reinstalling.
    */
   protected String treeModelId         = null;
   protected String treeModelClassName  = null;
   
   /**
    * The currently installed view and model; uninstallTreeModel sets both back to null.
    */
   protected ITreeEntityView view  = null;
   protected TreeModel treeModel       = null;
   
   /**
    * editingEnabled, dragEnabled and dropEnabled are also pushed to the tree by their setters;
    * autoExpand is read only when a model is set or the model reports a structure change.
    */
   protected boolean rightClickEnabled  = true;
   protected boolean editingEnabled     = true;
   protected boolean doubleClickEnabled = true;
   protected boolean dropEnabled        = false;
   protected boolean dragEnabled        = true;
   protected boolean autoExpand         = false;

   /**
    * Each listener is created once by its getter and then reused.
    */
   protected TreeSelectionListener selectionListener  = null;
   protected KeyListener keyListener                  = null;
   protected DropTargetListener                       dropListener                       = null;
   protected MouseListener                            mouseListener                      = null;

   
   /**
    * Services are resolved before setupGui, because the listeners set up there use projectManager;
    * no model is shown until startup.
    */
   public ProjectTree() {
      commandManager = (ICommandManager) Lookup.get("com.ixleria.core.command.api.ICommandManager");
      modelManager = (IModelManager) Lookup.get("com.ixleria.designer.platform.model.api.IModelManager");
      modelManager.addEntityChangeListener(this);

      projectManager = (IProjectManager) Lookup.get("com.ixleria.workspace.project.api.IProjectManager");
      
      this.setupGui();
   }

   /**
    * Starts up the panel and installs the tree model.
    */
   public boolean startup() {
      // The model is installed only after the superclass startup succeeds; on false the tree stays
      // empty.
      if (super.startup()) {
         this.installTreeModel();
         return true;
      }
      return false;
   }
   
   /**
    * Shuts down panel.
    */
   public boolean shutdown() {
      // Listeners and the model are released only when the superclass shutdown succeeds.
      if (super.shutdown()) {
         this.uninstallTreeModel();
         modelManager.removeEntityChangeListener(this);
         return true;
      }
      return false;
   }
   
   /**
    * One grid cell with fill BOTH and weight 1.0 in both directions lets the scroll pane take all
    * the panel space.
    */
   protected void setupGui() {
      //setup layout      
      GridBagConstraints constraints = null;
      constraints = new GridBagConstraints();
      constraints.fill = GridBagConstraints.BOTH;
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.weightx = 1.0;
      constraints.weighty = 1.0;
      constraints.gridheight = 1;
      constraints.gridwidth = 1;

      this.setLayout(new GridBagLayout());

      // getWorkspaceTree creates the tree with its drag-and-drop hooks on first use.
      tree = this.getWorkspaceTree();
      tree.addTreeSelectionListener(this.getTreeSelectionListener());
     
      // Three clicks toggle a node, so a double-click opens editors without also expanding or
      // collapsing it.
      tree.setToggleClickCount(3);
      tree.setRowHeight(20);
      tree.setName("com.ixleria.designer.application.project.tree");
      
      //setup selection model
      tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
      tree.setRequestFocusEnabled(true);

      //setup tree
      tree.setRootVisible(false);
      // With the root hidden, root handles give the top-level nodes their expand controls.
      tree.setShowsRootHandles(true);
      
      //create custom renderer on editor
      tree.setCellRenderer(new ProjectTreeCellRenderer());
      // The editor gets its own renderer instance, separate from the one the tree paints with.
      tree.setCellEditor(new ProjectTreeElementCellEditor(tree, new ProjectTreeCellRenderer()));
      tree.setEditable(this.editingEnabled);
      // If editing is interrupted, for instance by a selection change, the edit is committed
      // through stopCellEditing rather than dropped.
      tree.setInvokesStopCellEditing(true);
      
      //setup listeners
      tree.addKeyListener(getKeyListener());
      tree.addMouseListener(getMouseListener());
      
      scrollPane = new JScrollPane(tree);
      scrollPane.setBorder(null);
      
      this.add(scrollPane, constraints);
      this.openRootNodes();
   }
   
   /**
    * Before setupGui has made the scroll pane, such as during superclass construction, the border
    * goes to the panel itself.
    */
   public void setBorder(Border border) {
      if (scrollPane != null) {
         scrollPane.setBorder(border);
      }
      else {
         super.setBorder(border);
      }
   }

   /**
    * Resolves a model in this order: view class name, view id, model class name, model id. The old
    * model is uninstalled first, so view is null on entry; a failed reflective creation is logged
    * and leaves view or model null, letting the next fallback apply. Example: with viewClassName
    * unset, viewId "v" and treeModelId "m", the view from modelManager is used, and "m" is looked
    * up only when that view returns a null model.
    */
   protected void installTreeModel() {
      this.uninstallTreeModel();

      TreeModel model = null;
      
      if (viewClassName != null) {
         try {
            view = (ITreeEntityView) Class.forName(viewClassName).newInstance();
         }
         catch (Exception e) {
            LogUtils.error("Error creating view.", e);
         }
         // A view created here is registered with modelManager and, when it is a project listener,
         // with projectManager; uninstallTreeModel undoes both while viewClassName is set.
         if (view != null) {
            modelManager.addView(view);
            if (view instanceof IProjectListener) {
               projectManager.addProjectListener((IProjectListener) view);
            }
         }
      }
      else if (viewId != null) {
         view = (ITreeEntityView) modelManager.getView(viewId);
      }
      
      if (view != null) {
         // The view is started before its tree model is read.
         if (view instanceof ILifecycle) {
            ((ILifecycle) view).startup();
         }
         model = view.getTreeModel();
      }
      
      if (model == null) {
         if (this.treeModelClassName != null) {
            try {
               model = (TreeModel) Class.forName(this.treeModelClassName).newInstance();
            }
            catch (Exception e) {
               LogUtils.error("Error creating treeModel.", e);
            }
         }
         else if (treeModelId != null) {
            model = (TreeModel) Lookup.get(this.treeModelId);
         }
      }
      
      // Runs for a model from any source, including a view; uninstallTreeModel undoes both steps.
      if (model instanceof ILifecycle) {
         ((ILifecycle) model).startup();
      }
      if (model instanceof IProjectListener) {
         projectManager.addProjectListener((IProjectListener) model);
      }
      
      // If nothing resolves, treeModel stays null and the tree is left as it was.
      if (model != null) {
         this.doSetTreeModel(model);
      }
   }
   
   /**
    * Reverses installTreeModel: detaches panel and tree from the model, unregisters and shuts down
    * model and view as needed, then clears both fields. A lifecycle view is shut down whether it
    * came from a class name or an id. Calling it again with nothing installed does nothing.
    */
   protected void uninstallTreeModel() {
      if (treeModel != null) {
         treeModel.removeTreeModelListener(this);
         if (tree != null) {
            treeModel.removeTreeModelListener(tree);
         }
         if (treeModel instanceof IProjectListener) {
            projectManager.removeProjectListener((IProjectListener) treeModel);
         }
         if (treeModel instanceof ILifecycle) {
            ((ILifecycle) treeModel).shutdown();
         }
      }

      if (this.viewClassName != null && view != null) {
         modelManager.removeView(view);
         if (view instanceof IProjectListener) {
            projectManager.removeProjectListener((IProjectListener) view);
         }
      }
      
      if (view instanceof ILifecycle) {
         ((ILifecycle) view).shutdown();
      }
      view = null;

      treeModel = null;
   }
   
   /**
    * Acts only after startup, so setters called earlier just store their values for startup to
    * use.
    */
   protected void updateView() {
      if (this._started) {
         this.installTreeModel();
         this.validate();
         this.openRootNodes();         
      }
   }

   /**
    * With the root hidden, row 0 is the first top-level node, so only that node is expanded.
    */
   public void openRootNodes() {
      if (tree != null) {
         tree.expandRow(0);         
      }
   }

   /**
    * Each time the panel is shown again, the first top-level node is expanded.
    */
   public void setVisible(boolean visible) {
      super.setVisible(visible);
      if (visible) {
         this.openRootNodes();
      }
   }
   
   public void expandAll() {
      if (tree != null) {
         expandAll(tree, true);
      }
   }

   /**
    * The model root must be a TreeNode, because the cast fails otherwise.
    */
   public void expandAll(JTree tree, boolean expand) {
      TreeNode root = (TreeNode) tree.getModel().getRoot();
   
      // Traverse tree from root
      expandRecursive(tree, new TreePath(root), expand);
   }

   /**
    * Depth-first: every child path is handled before its parent. For root→A→B, the expand calls
    * run on [root,A,B], then [root,A], then [root].
    */
   private void expandRecursive(JTree tree, TreePath parent, boolean expand) {
      // Traverse children
      TreeNode node = (TreeNode) parent.getLastPathComponent();
      if (node.getChildCount() >= 0) {
         for (Enumeration e = node.children(); e.hasMoreElements();) {
            TreeNode n = (TreeNode) e.nextElement();
            TreePath path = parent.pathByAddingChild(n);
            expandRecursive(tree, path, expand);
         }
      }
   
      // Expansion or collapse must be done bottom-up
      if (expand) {
         tree.expandPath(parent);
      }
      else {
         tree.collapsePath(parent);
      }
   }

   /**
    * Only the resource property triggers a repaint; every other property is ignored.
    */
   public void propertyChange(PropertyChangeEvent evt) {
      if (ModelElement.RESOURCE_KEY.equals(evt.getPropertyName())) {
         this.repaint();
      }
   }
   
   public String getViewId() {
      return viewId;
   }

   /**
    * Once started, the model is reinstalled at once.
    */
   public void setViewId(String id) {
      viewId = id;
      this.updateView();
   }
   
   /**
    * Uninstalling before the field changes lets uninstallTreeModel still see the old class name,
    * so a view created from it is removed from modelManager even when the new value is null.
    */
   public void setViewClassName(String viewClassName) {
      if (this._started) {
         this.uninstallTreeModel();
      }
      this.viewClassName = viewClassName;
      this.updateView();
   }
   
   public String getViewClassName() {
      return this.viewClassName;
   }
   
   /**
    * Drops the current view and model, then installs the given model directly. Unlike
    * installTreeModel, it neither starts the model nor registers it as a project listener.
    */
   public void setTreeModel(TreeModel treeModel) {
      if (this.treeModel != null) {
         this.uninstallTreeModel();
      }
      this.doSetTreeModel(treeModel);
   }
   
   /**
    * Listeners are removed before they are added, so installing the same model twice leaves one
    * registration each. Setting a null model first makes the tree reset and notify its UI even
    * when the same instance is passed again. A null model is stored but leaves the tree showing
    * its previous model.
    */
   public void doSetTreeModel(TreeModel treeModel) {
      this.treeModel = treeModel;
      if (this.treeModel != null) {
         this.treeModel.removeTreeModelListener(tree);
         this.treeModel.addTreeModelListener(tree);

         this.treeModel.removeTreeModelListener(this);
         this.treeModel.addTreeModelListener(this);
         
         tree.setModel(null);
         tree.setModel(this.treeModel);
               
         this.openRootNodes();
      }
      
      if (autoExpand && tree != null) {
         this.expandAll();
      }
   }

   public TreeModel getTreeModel() {
      return this.treeModel;
   }
   
   public String getTreeModelClassName() {
      return treeModelClassName;
   }

   public String getTreeModelId() {
      return treeModelId;
   }

   public void setTreeModelClassName(String treeModelClassName) {
      this.treeModelClassName = treeModelClassName;
   }

   public void setTreeModelId(String treeModelId) {
      this.treeModelId = treeModelId;
   }

   /**
    * Returns the user object of the first selected path, or null when nothing is selected.
    */
   public Object getSelectedObject() {
      TreePath path = tree.getSelectionPath();
      if (path != null) {
         return TreeUtils.getUserObject(path.getLastPathComponent());
      }
      return null;
   }

   /**
    * Returns a new list with one user object per selected path, empty when nothing is selected;
    * callers may change it freely.
    */
   public java.util.List getSelectedObjects() {
      List selectedObjects = new ArrayList();
      TreePath[] paths = tree.getSelectionPaths();
      for (int i = 0; paths != null && i < paths.length; i++) {
         selectedObjects.add(TreeUtils.getUserObject(paths[i].getLastPathComponent()));
      }
      return selectedObjects;
   }

   public JTree getTree() {
      return tree;
   }

   public boolean isEditingEnabled() {
      return editingEnabled;
   }

   public boolean isRightClickEnabled() {
      return rightClickEnabled;
   }

   public void setEditingEnabled(boolean editingEnabled) {
      this.editingEnabled = editingEnabled;
      if (tree != null) {
         tree.setEditable(this.editingEnabled);
      }
   }

   public void setRightClickEnabled(boolean rightClickEnabled) {
      this.rightClickEnabled = rightClickEnabled;
   }

   public boolean isDoubleClickEnabled() {
      return doubleClickEnabled;
   }

   public void setDoubleClickEnabled(boolean doubleClickEnabled) {
      this.doubleClickEnabled = doubleClickEnabled;
   }
   
   public boolean isDragEnabled() {
      return dragEnabled;
   }
   
   public boolean isDropEnabled() {
      return dropEnabled;
   }
   
   /**
    * The tree already exists by now, because the constructor creates it in setupGui.
    */
   public void setDragEnabled(boolean dragEnabled) {
      this.dragEnabled = dragEnabled;
      tree.setDragEnabled(dragEnabled);
   }

   public void setDropEnabled(boolean dropEnabled) {
      this.dropEnabled = dropEnabled;
      tree.setDropEnabled(dropEnabled);
   }
   
   /**
    * Takes effect at the next model install or structure change, not right away.
    */
   public void setAutoExpand(boolean autoExpand) {
      this.autoExpand = autoExpand;
   }

   /**
    * Returns the tree, creating it on the first call as a WorkspaceTree whose drag-and-drop hooks
    * are implemented against this panel.
    */
   protected WorkspaceTree getWorkspaceTree() {
      if (tree == null) {
         tree = new WorkspaceTree() {
            
            // Accepts a drag when any offered flavor represents IModelEntity or one of its
            // subtypes.
            protected boolean doIsDragAcceptable(DropTargetDragEvent dtde) {
               DataFlavor[] flavors = dtde.getCurrentDataFlavors();
               for (int i = 0; i < flavors.length; i++) {
                  if (IModelEntity.class.isAssignableFrom(flavors[i].getRepresentationClass())) {
                     return true;
                  }
               }
               return false;
            }
            
            // Drops are ignored unless the panel allows them. The data of each List flavor is
            // passed to dropNodes, and any Throwable is printed.
            public void doDrop(DropTargetDropEvent dtde) {
               int action = 0;

               if (ProjectTree.this.dropEnabled) {
                  try {
                     Transferable transferable = dtde.getTransferable();
      
                     DataFlavor[] flavors = transferable.getTransferDataFlavors();
      
                     for (int i = 0; i < flavors.length; i++) {
                        if (List.class.isAssignableFrom(flavors[i].getRepresentationClass())) {
                           dropNodes((List) transferable.getTransferData(flavors[i]), dtde);
                        }
                     }
                  }
                  catch (Throwable throwable) {
                     throwable.printStackTrace();
                     action |= DnDConstants.ACTION_NONE;
                  }
               }
            }
   
            // Ignores selectionPath and packages the whole selection, keeping only user objects
            // that are model entities. Returns null when nothing is selected or when
            // EntityTransferable rejects the list.
            public Transferable doCreateDragTransferable(TreePath selectionPath) {
               List list = new ArrayList();
               EntityTransferable transferable = null;
               
               TreePath[] paths = this.getSelectionPaths();
               if (paths != null && paths.length > 0) {
                  List nodes = new ArrayList();
                  for (int i = 0; i < paths.length; i++) {
                     Object object = paths[i].getLastPathComponent();
                     if (object instanceof TreeNode) {
                        object = TreeUtils.getUserObject(object);
                     }
                     if (object instanceof IModelEntity) {
                        list.add(object);
                     }
                  }
                  try {
                     transferable = new EntityTransferable(list);
                  }
                  catch (InvalidDnDOperationException e) {
                     e.printStackTrace();
                  }
               }
               
               return transferable;
            }
   
            public void doDragDropEnd(DragSourceDropEvent dsde) {
            }
            
            // Finds the node under the drop point and derives the target project from a project,
            // an entity's project or a DesignerNode. Every dropped item must be an IModelEntity
            // for the project check. Returns false when no node is under the pointer.
            protected boolean dropNodes(List selectedNodes, DropTargetDropEvent dtde) {
               boolean success = true;
               TreePath targetPath = tree.getPathForLocation(dtde.getLocation().x, dtde.getLocation().y);
               if (targetPath == null) {
                  return false;
               }

               // Resolve the drop target
               Object targetObject = targetPath.getLastPathComponent();
               Object target = TreeUtils.getUserObject(targetObject);

               if (target != null) {
                  IProject targetProject = null;
                  
                  if (target instanceof IProject) {
                     targetProject = (IProject) target;
                  }
                  else if (target instanceof IModelEntity) {
                     targetProject = ((IModelEntity) target).getProject();
                  }
                  else if (targetObject instanceof DesignerNode) {
                     targetProject = ((DesignerNode) targetObject).getProject();
                  }
   
                  if (targetProject != null) {
                     IProjectManager projectManager = (IProjectManager) Lookup.get("com.ixleria.workspace.project.api.IProjectManager");
                     projectManager.setCurrentProject(targetProject);
                  
                     // Check whether any node belongs to another project
                     boolean needsImport = false;
                     // One entity from another project is enough to send the whole list through an
                     // import.
                     for (int i = 0; i < selectedNodes.size(); i++) {
                        IModelEntity entity = (IModelEntity) selectedNodes.get(i);
                        if (entity.getProject() != targetProject) {
                           needsImport = true;
                           break;
                        }
                     }
   
                     if (needsImport) {
                        // The imported list is filtered in place, so it must be mutable. Stepping
                        // i back after a removal keeps the next item: for [a, b, c] with only b
                        // outside the project, b is removed at i=1, i returns to 0, and then c is
                        // checked at index 1.
                        selectedNodes = ImportUtils.importGraph(selectedNodes, targetProject);
                        
                        for (int i = 0; i < selectedNodes.size(); i++) {
                           Object obj = selectedNodes.get(i);
                           
                           if (obj instanceof IModelEntity) {
                              IModelEntity entity = (IModelEntity) obj;
                              if (entity.getProject() != targetProject) {
                                 selectedNodes.remove(i);
                                 i--;
                              }

                           }
                        }
                     }
   
                     projectManager.setCurrentProject(targetProject);
                     // Each item is dropped on its own, and an exception from one is printed
                     // without stopping the rest.
                     for (int i = 0; i < selectedNodes.size(); i++) {
                        try {
                           Object source = selectedNodes.get(i);
                           // Drop each node onto the target node
                           if (targetPath != null) {
                              success = success | dropNode(source, targetPath, dtde);
                           }
                        }
                        catch (Exception exception) {
                           exception.printStackTrace();
                        }
                     }
                  }
               }
               return success;
            }
            
            /**
             * Drops an object onto the node at the given path through a node drop handler.
             * 
             * @param object Dropped object.
             */
            protected boolean dropNode(Object object, TreePath dropPath, DropTargetDropEvent dtde) {
               // Only model elements are dropped, and never onto themselves or their descendants.
               // A node's own drop handler takes priority over the view's, and without either the
               // drop returns false.
               if (!(object instanceof ModelElement) ) {
                  return false;
               }
               
               if (isNodeParent(object, dropPath)) {
                  return false;
               }

               ModelElement entity = (ModelElement) object;
               
               Object targetUserObject = dropPath.getLastPathComponent();
               Object source = TreeUtils.getUserObject(dropPath.getLastPathComponent());

               if (targetUserObject instanceof INodeDropHandler) {
                  return ((INodeDropHandler) targetUserObject).dropNode(object, dropPath, dtde);
               }
               else if (ProjectTree.this.view instanceof INodeDropHandler){
                  return ((INodeDropHandler) ProjectTree.this.view).dropNode(object, dropPath, dtde);
               }

               return false;
            }
            
            // Compares by identity against every user object on the path, including the target
            // itself. Dragging F onto F/sub finds F and returns true.
            protected boolean isNodeParent(Object object, TreePath dropPath) {
               Object[] ancestors = dropPath.getPath();
               for (int i = 0; i < ancestors.length; i++) {
                  Object source = TreeUtils.getUserObject(ancestors[i]);
                  if (source == object) {
                     return true;
                  }
               }
               return false;
            }
   
         };
         // The panel's setting reaches the tree, which starts without drags.
         tree.setDragEnabled(dragEnabled);
      }
      // The same tree instance is returned on every later call.
      return tree;
   }

   protected TreeSelectionListener getTreeSelectionListener() {
      if (selectionListener == null) {
         selectionListener = new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent evt) {
               // getPath is the first changed path; a path that was just deselected is skipped.
               TreePath path = evt.getPath();
               
               if (path != null && evt.isAddedPath()) {
                  Object obj = TreeUtils.getUserObject(path.getLastPathComponent());
                  
                  // Projects are checked before members, so a node that is both makes itself the
                  // current project.
                  if (obj instanceof IProject) {
                     projectManager.setCurrentProject((IProject)obj);
                  }
                  else if (obj instanceof IProjectMember) {
                     projectManager.setCurrentProject(((IProjectMember)obj).getProject());
                  }
               }   
            }
         };
      }
      return selectionListener;
   }

   protected KeyListener getKeyListener() {
      if (keyListener == null) {
         keyListener = new KeyAdapter() {
            // Releasing Delete runs the "entity.delete" action item if one is registered. Any
            // exception is logged.
            public void keyReleased(KeyEvent e) {
               if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                  try {
                     IActionItemManager iam = (IActionItemManager) Lookup.get("com.ixleria.workspace.action.api.IActionItemManager");
                     ActionItem ai = iam.getActionItem("entity.delete");
                     
                     if (ai != null) {
                        // The panel is passed as the event source, so the delete action can reach
                        // this tree.
                        ai.actionPerformed(new ActionEvent(ProjectTree.this, 0, "com.ixleria.designer.platform.model.api.IModelManager.deleteEntity"));
                     }
                  } catch (Exception ex) {
                     LogUtils.error("Error deleting entity.", ex);
                  }
               }

            }
         };
      }
      return keyListener;
   }

   protected MouseListener getMouseListener() {
      if (mouseListener == null) {
         mouseListener = new MouseAdapter() {
            // row is -1 when the click misses every row. A click on any row whose user object
            // belongs to a project makes that project current, before the right-click and
            // double-click handling.
            public void mouseClicked(MouseEvent e) {
               int row = tree.getRowForLocation(e.getX(), e.getY());
               if (row >= 0) {
                  TreePath selPath = tree.getPathForRow(row);
                  if (selPath != null) {
                     Object obj = TreeUtils.getUserObject(selPath.getLastPathComponent());
                     
                     if (obj instanceof IProjectMember) {
                        IProject project = ((IProjectMember) obj).getProject();
                        if (project != null) {
                           projectManager.setCurrentProject(project);
                        }
                     }

                  }
               }

               if (rightClickEnabled && e.getClickCount() == 1 && UIUtils.isRightClick(e)) {
                  // Right-clicking an unselected row replaces the selection with it, while
                  // right-clicking inside an existing multiple selection keeps all of it for the
                  // menu.
                  if (!tree.isRowSelected(row)) {
                     tree.setSelectionRow(row);
                  }
                  
                  handleRightClick(e);
                  e.consume();
               }
               else if (doubleClickEnabled && e.getClickCount() == 2) {
                  TreePath path = tree.getSelectionPath();
                  // Needs a row under the pointer and a selection, which handleDoubleClick relies
                  // on when it reads the selection paths.
                  if (row != -1 && path != null) {
                     handleDoubleClick(e);
                     e.consume();
                  }
               }
            }

         };
      }
      return mouseListener;
   }

   /**
    * Shows the menu chosen by getPopupMenu at the click point, converted into the main frame
    * content pane. The menu gets its parameters only when a node is selected.
    */
   protected void handleRightClick(MouseEvent event) {
      ActionItemPopupMenu pm = null;
      Object selectedNode = this.getSelectedObject();
      
      pm = getPopupMenu(event, selectedNode);

      if (pm != null) {            
         if (selectedNode != null && pm instanceof ActionItemPopupMenu) {
            ((ActionItemPopupMenu) pm).reorder(selectedNode);
      
            // Example: with project P and entities e1 and e2 selected, P comes first and the
            // parameters hold selectedObject P, selectedObjects [P, e1, e2] and entities [e1, e2];
            // with P and e1 only, entities is left out.
            Params p = new Params(new Object[] {"projectTree", this} );
            p.put("selectedObject", selectedNode);

            List selectedList = this.getSelectedObjects();
            if (selectedList.size() > 1) {
               p.put("selectedObjects", selectedList);
            }            
            
            if (selectedNode instanceof IModelEntity) {
               p.put("entity", selectedNode);
            }
            
            if (selectedList.size() > 1) {
               // A fresh list is fetched, so removing non-entities here leaves selectedList
               // untouched.
               List selectedEntities = this.getSelectedObjects();
               
               for (int i = 0; selectedEntities != null && i < selectedEntities.size(); i++) {
      
                  if (!(selectedEntities.get(i) instanceof IModelEntity)) {
                     selectedEntities.remove(i);
                     i--;
                  }
               }
      
               if (selectedEntities.size() > 1) {
                  p.put("entities", selectedEntities);
               }
            }
               
            ((ActionItemPopupMenu) pm).setUserObject(p);
         }
         JFrame mainFrame = (JFrame)((IWindowManager)Lookup.get("com.ixleria.workspace.window.api.IWindowManager")).getMainFrame();

         Point point = SwingUtilities.convertPoint(tree, event.getPoint(), mainFrame.getContentPane());

         pm.show(mainFrame.getContentPane(), (int)point.getX(), (int)point.getY());
      }
   }
   
   /**
    * The menu depends on the current selection, not on event or target. Folder is tested before
    * IProject and IModelEntity, so a folder never gets those menus, and a super folder gets the
    * root folder menu.
    */
   protected ActionItemPopupMenu getPopupMenu(MouseEvent event, Object target) {
      ActionItemPopupMenu actionMenu = null;
      
      Object userObject = this.getSelectedObject();

      if (tree.getSelectionCount() == 0) { //nothing selected
         //set up the menu to use
         actionMenu = new ActionItemPopupMenu(oid + EMPTY_RIGHT_CLICK);
      }
      else if (userObject instanceof Folder) { //folder
         if (((Folder) userObject).isSuperFolder()) {
            //set up the menu to use
            actionMenu = new ActionItemPopupMenu(oid + ROOT_FOLDER_RIGHT_CLICK);
         }
         else {
            //set up the menu to use
            actionMenu = new ActionItemPopupMenu(oid + FOLDER_RIGHT_CLICK);
         }
      }      
      else if (userObject instanceof IProject) {   //project
         //set up the menu to use
         actionMenu = new ActionItemPopupMenu(oid + PROJECT_RIGHT_CLICK);
      }
      else if (userObject instanceof IModelEntity) { //element
         //set up the menu to use
         actionMenu = new ActionItemPopupMenu(oid + ELEMENT_RIGHT_CLICK);
      }
      else { // any other selection
         //set up the menu to use
         actionMenu = new ActionItemPopupMenu(oid + EMPTY_RIGHT_CLICK);
      }

      return actionMenu;
   }
   
   /**
    * Opens editors for the selected model elements, skipping folders. The mouse listener calls it
    * only when a selection exists.
    */
   protected void handleDoubleClick(MouseEvent evt) {
      TreePath[] selectionPaths = tree.getSelectionPaths();
      final ArrayList selectedElements = new ArrayList();
      
      Object node;
      
      for (int i = 0; i < selectionPaths.length; i++) {
         node = TreeUtils.getUserObject(selectionPaths[i].getLastPathComponent());
         if (node instanceof ModelElement && !(node instanceof Folder)) {
            selectedElements.add(node);
         }
      }

      try {
         // For the main window tree, editors open on a background task while GUI input is
         // suspended; done() resumes that input.
         if (DEFAULT_PROJECT_TREE.equals(this.oid)) {
            
            // Suspend GUI input until the editors have been opened.
            WM.WM.suspendGuiInput();

            FutureRunnable futureRunnable = new FutureRunnable("background", "event") {
               public void done() {
                  WM.WM.resumeGuiInput();
               }

               // Each get() waits for that open to finish before the next starts. Exceptions from
               // opening are logged here.
               public Object doWork() {
                  try
                  {
                     // Open the default editor
                     CmdOpenEditorInIde.openEditor(selectedElements, null, ProjectTree.this, evt).get();
                     
                     // For a single diagram element also open the property pane editor
                     if (selectedElements.size() == 1 && (selectedElements.get(0) instanceof DiagramElement)) {
                        CmdOpenEditorInIde.openEditor(selectedElements, "com.ixleria.designer.propertyPaneEditorWorkspacePanel", ProjectTree.this, evt).get();               
                     }

                  }
                  catch (Exception ex)
                  {
                     LogUtils.error("Error opening editor.", ex);
                  }

                  return null;
               }
            };

            // Queued, so this method returns before any editor has opened.
            ThreadManager.invokeLater(futureRunnable);

         } else {

            //pass the raw entities instead of the actual tree nodes to the CmdOpenEditor
            CmdOpenEditorInIde.openEditor(selectedElements, null, this, evt);
         }
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }


   }

   /**
    * Expands and selects the changed nodes; insertions and removals are ignored.
    */
   public void treeNodesChanged (TreeModelEvent evt)
   {
      this.expand(evt);
   }

   public void treeNodesInserted(javax.swing.event.TreeModelEvent treeModelEvent) {
   }

   public void treeNodesRemoved(javax.swing.event.TreeModelEvent treeModelEvent) {
   }
   
   /**
    * With autoExpand the whole tree opens; otherwise only the nodes the event names.
    */
   public void treeStructureChanged(javax.swing.event.TreeModelEvent evt) {
      if (autoExpand && tree != null) {
         this.expandAll();
      }
      else if (tree != null) {
         this.expand(evt);
      }
   }

   /**
    * Example: path [root, P] with children [a, b] expands and selects [root, P, b]. Then the event
    * path itself is expanded and selected, and because setSelectionPath replaces the selection,
    * [root, P] stays selected whenever the event carries a path.
    */
   protected void expand(TreeModelEvent evt) {
      
      Object[] children = evt.getChildren();
      if (children != null && children.length > 0) {
         Object[] path = evt.getPath();
         Object[] pathBase = new Object[path.length + 1];
         
         System.arraycopy(path, 0, pathBase, 0, path.length);
         
         pathBase[pathBase.length - 1] = children[children.length - 1];
         
         TreePath tp = new TreePath(pathBase);
         tree.expandPath(tp);
         tree.setSelectionPath(tp);
      }
      if (evt.getTreePath() != null) {
         tree.expandPath(evt.getTreePath());
         tree.setSelectionPath(evt.getTreePath());
      }
   }
   
   
   /**
    * The entity callbacks do nothing and veto nothing; propertyChange is the only entity
    * notification this panel acts on.
    */
   public void entityHasBeenAdded(com.ixleria.designer.platform.model.api.EntityChangeEvent entityChangeEvent) {
   }
   
   public void entityHasBeenRemoved(com.ixleria.designer.platform.model.api.EntityChangeEvent entityChangeEvent) {
   }
   
   public void entityWillBeAdded(com.ixleria.designer.platform.model.api.EntityChangeEvent entityChangeEvent) throws com.ixleria.core.application.api.VetoException {
   }
   
   public void entityWillBeRemoved(com.ixleria.designer.platform.model.api.EntityChangeEvent entityChangeEvent) throws com.ixleria.core.application.api.VetoException {
   }
   
   public void vetoableChange(java.beans.PropertyChangeEvent propertyChangeEvent) throws com.ixleria.core.application.api.VetoException {
   }


   /**
    * These project callbacks have empty bodies and act on nothing.
    */
   public void projectHasBeenClosed(IProject project) {
   }

   public void projectHasBeenOpened(IProject project) {
   }

   /**
    * open, save and saveAs do nothing here and throw no ProjectException.
    */
   public void open(IProject project) throws ProjectException {
   }

   public void projectHasBeenCreated(IProject project) {
   }
   
   public void projectHasBeenSaved(IProject project) {
   }

   public void projectPropertyHasBeenChanged(com.ixleria.workspace.project.api.ProjectPropertyChangeEvent event) {
   }

   public void projectPropertyWillBeChanged(com.ixleria.workspace.project.api.ProjectPropertyChangeEvent event) throws VetoException {
   }

   public void projectWillBeClosed(IProject project) throws VetoException {
   }
   
   public void projectWillBeCreated(IProject project) throws VetoException {
   }

   public void projectWillBeOpened(IProject project) throws VetoException {
   }

   public void projectWillBeSaved(IProject project) throws VetoException {
   }

   public void save(IProject project) throws ProjectException {
   }

   public void saveAs(IProject project) throws ProjectException {
   }

   
}
