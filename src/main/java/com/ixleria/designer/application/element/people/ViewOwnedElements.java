/*
 * Reverse-related view that lists the model entities owned by persons, personnel roles and groups
 * through the owner and owner-supervisor relationships. The constructor builds the root node and
 * tree model and registers the entity types and relationship keys. It loads the tree at once when
 * a project is already open. The root's configureChildren rebuilds its single child, an
 * OwnerFolderNode over the project's People catalogue, which turns each element into a
 * reverse-lookup node.
 */
package com.ixleria.designer.application.element.people;

import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.application.project.tree.DesignerNode;
import com.ixleria.designer.application.project.tree.ViewReverseRelatedElements;
import com.ixleria.ui.tree.BaseNode;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectManager;

import java.util.ArrayList;

import javax.swing.tree.DefaultTreeModel;

/**
 * View of all model entities which are owned by people/group/roles.
 */
public class ViewOwnedElements extends ViewReverseRelatedElements
{

    public ViewOwnedElements()
    {
        super();
        // The root must exist before the tree model, which wraps it.
        root = createRootNode();
        treeModel = new DefaultTreeModel(root);
        // These three type ids restrict the view to persons, roles and groups.
        entityTypeIds.add("com.ixleria.designer.application.modules.person.model.person");
        entityTypeIds.add("com.ixleria.designer.application.modules.personnelRole.model.personnelRole");
        entityTypeIds.add("com.ixleria.designer.application.modules.group.model.group");
        // Both keys are the ones OwnerFolderNode adds to each reverse-lookup child.
        relationshipKeys.add("com.ixleria.designer.application.common.form.owner");
        relationshipKeys.add("com.ixleria.designer.application.common.form.ownerSupervisor");
        rootFolder = "People";
        IProjectManager projectManager = (IProjectManager) Lookup.get(IProjectManager.class.getName());

        // Without a current project the tree is left unloaded here.
        if (projectManager.getCurrentProject() != null)
        {
            projectHasBeenOpened(projectManager.getCurrentProject());
        }
    }

    /**
     * Create the BaseNode derived class which will be used
     * as the root node for this plugin
     */
    protected BaseNode createRootNode()
    {
        // Overriding this swaps in the owner-specific root whose only child is the People folder.
        return new OwnerTreeRootNode();
    }

    /**
     * The root node for a plugin
     */
    public static class OwnerTreeRootNode extends DesignerNode
    {

        public OwnerTreeRootNode()
        {
            super(null, "root");
        }

        /**
         * Add the People folder of the current project
         */
        public void configureChildren()
        {
            // Existing children are shut down before the list is replaced, so their resources are
            // released before the rebuild.
            if (children != null)
            {
                shutdownChildren(children);
                children = new ArrayList();
            }
            children = new ArrayList();
            IProject project = getProjectManager().getCurrentProject();
            // With no open project the root keeps an empty child list.
            if (project != null)
            {
                // The catalogue path "People" is resolved inside OwnerFolderNode, and the project
                // is passed as the real parent.
                children.add(new OwnerFolderNode(this, "People", project));
            }
            sort();
        }
    }
}
