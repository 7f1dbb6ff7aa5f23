package com.ixleria.designer.application.project.tree;

import com.ixleria.core.command.api.CM;
import com.ixleria.core.command.api.CommandException;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.Params;
import com.ixleria.designer.platform.model.api.EntityChangeEvent;
import com.ixleria.designer.platform.model.api.Folder;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelManager;
import com.ixleria.ui.tree.TreeUtils;
import com.ixleria.workspace.action.api.ActionItem;
import com.ixleria.workspace.window.api.IWindowManager;
import com.ixleria.workspace.window.api.Option;
import com.ixleria.workspace.window.api.OptionDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Class DeleteElementActionItem
 * is an command element to delete model elements and folders.
 */
public class DeleteElementActionItem extends ActionItem {
    protected String deleteCmd = null;

    public DeleteElementActionItem() {
        super();
        commandId = deleteCmd;
    }

    /**
     * Collects the selected entities and lets entity listeners veto each removal. It then asks the
     * user to confirm and runs the configured delete command with what remains.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        IWindowManager wm = (IWindowManager) Lookup.get("com.ixleria.workspace.window.api.IWindowManager");
        Option dialogResult = null;
        ProjectTree tree;
        // The source is either the ProjectTree itself or a component whose user object is a Params
        // holding the tree under ProjectTree.class; a main-menu item has none and acts on the
        // default project tree.
        if (e.getSource() instanceof ProjectTree) {
            tree = (ProjectTree)e.getSource();
        } else {
            Params params = (Params)getUserObject((Component)e.getSource());
            tree = (ProjectTree)(params != null ? params.get(ProjectTree.class) : Lookup.get(ProjectTree.DEFAULT_PROJECT_TREE));
        }

        // Null when nothing is selected (or there is no tree), in which case the method does nothing.
        TreePath[] paths = tree == null ? null : tree.getTree().getSelectionPaths();

        boolean hasFolders = false;
        if (paths != null && paths.length > 0) {
            // fill list of entities to be removed
            List entities = new ArrayList();
            Object obj = null;
            for (int i = 0; i < paths.length; i++) {
                obj = TreeUtils.getUserObject(paths[i].getLastPathComponent());

                // A selected folder contributes itself and every entity below it. An entity
                // selected both directly and through a folder appears twice.
                if (obj instanceof Folder) {
                    hasFolders = true;
                    // if selected obj is a folder, then check every sub element
                    recursiveAddToList((TreeNode) paths[i].getLastPathComponent(), entities);

                } else if (obj instanceof IModelEntity) {
                    entities.add(obj);
                }
            }

            if (entities.size() > 0) {
                // send entity listeners an "will be removed" event
                IModelManager mm = (IModelManager) Lookup.get("com.ixleria.designer.platform.model.api.IModelManager");
                for (int i = 0; i < entities.size(); i++) {
                    int action = mm.fireEntityWillBeRemoved(new EntityChangeEvent(
                        (IModelEntity)entities.get(i), null, null, null, 110));
                    // A result of -1 or lower vetoes removal. i is stepped back so the element
                    // that moved into slot i is not skipped.
                    if (action <= -1) {
                        // remove entities from selection list
                        entities.remove(i);
                        i--;
                    }
                }
                // if entities are not "kept" by a listener
                if (entities.size() > 0) {
                    // hasFolders may already be true from the selection loop. This pass also
                    // catches folders that came in as descendants.
                    for (int i = 0; i < entities.size(); i++) {
                        if (entities.get(i) instanceof Folder) {
                            hasFolders = true;
                            break;
                        }
                    }
                    if (hasFolders) {
                        dialogResult = OptionDialog.confirmYesNo("folder.delete.text",
                            "folder.delete.title.text", new Object[] {});
                    } else {
                        dialogResult = OptionDialog.confirmYesNo("entities.delete.text",
                            "entities.delete.title.text", new Object[] {});
                    }
    
                    if (dialogResult == OptionDialog.YES) {
                        try {
                            // The same list is passed as both "entities" and "selectedNodes". A
                            // failing command is only logged.
                            CM.CM.execute(deleteCmd,
                                new Params(new Object[] { "entities", entities, "selectedNodes", entities, "actionItem", this }));
                        } catch (CommandException ce) {
                            ce.logException();
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the model entities of the given node and of all its descendants to the list.
     *
     * @param node The node to start from
     * @param list The list that receives the entities
     */
    protected void recursiveAddToList(TreeNode node, List list) {
        // Children are added before the node itself, so descendants come before their folder in
        // the list.
        if (node.getAllowsChildren()) {
            Enumeration children = node.children();
            while (children.hasMoreElements()) {
                recursiveAddToList((TreeNode) children.nextElement(), list);
            }
        }
        if (TreeUtils.getUserObject(node) instanceof IModelEntity) {
            list.add(TreeUtils.getUserObject(node));
        }
    }
    
    public String getDeleteCmd() {
        return deleteCmd;
    }
    
    public void setDeleteCmd(String deleteCmd) {
        this.deleteCmd = deleteCmd;
        commandId = deleteCmd;
    }

}
