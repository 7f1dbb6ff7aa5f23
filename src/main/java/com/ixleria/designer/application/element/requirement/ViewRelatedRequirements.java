/*
 * Tree view that shows requirements through reverse relationships. The constructor builds a
 * RequirementsTreeRootNode and a tree model around it, and limits the inherited filters to the
 * Requirement entity type and the related-requirements key. If a project is already open, it runs
 * the project-opened handling at once. Each configureChildren call on the root rebuilds its
 * children.
 */
package com.ixleria.designer.application.element.requirement;

import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.application.project.tree.DesignerNode;
import com.ixleria.designer.application.project.tree.ViewReverseRelatedElements;
import com.ixleria.ui.tree.BaseNode;
import com.ixleria.workspace.project.api.IProjectManager;

import java.util.ArrayList;

import javax.swing.tree.DefaultTreeModel;

public class ViewRelatedRequirements extends ViewReverseRelatedElements
{

  // Builds the root node and model.
  public ViewRelatedRequirements()
  {
    // The root is created first because the tree model is built around it.
    root = createRootNode();
    treeModel = new DefaultTreeModel(root);
    entityTypeIds.add("com.ixleria.designer.application.modules.requirement.model.Requirement");
    relationshipKeys.add("com.ixleria.designer.application.common.form.relatedRequirements");
    rootFolder = "Requirements";
	  IProjectManager projectManager = (IProjectManager)Lookup.get("com.ixleria.workspace.project.api.IProjectManager");
	  // This populates the view at once when a project is already current; with none, nothing is
	  // loaded here.
	  if (projectManager.getCurrentProject() != null)
	  {
		projectHasBeenOpened(projectManager.getCurrentProject());
	  }
  }
  
	/**
	 * Creates the root node.
	 * @return BaseNode
	 */
  protected BaseNode createRootNode()
	{
	  return new RequirementsTreeRootNode();
	}
  
  public static class RequirementsTreeRootNode extends DesignerNode
	{
		public RequirementsTreeRootNode()
		{
			super(null,"root");
		}
		
		public void configureChildren()
		{
			// Old children are shut down before the list is replaced; on the first call the list
			// is null, so there is nothing to shut down.
			if (children != null)
			{
				shutdownChildren(children);
			}
			children = new ArrayList();

			IProjectManager manager = (IProjectManager)Lookup.get("com.ixleria.workspace.project.api.IProjectManager");
			// With no current project the root keeps an empty child list; otherwise it gets
			// exactly one Requirements folder node.
			if (manager.getCurrentProject() != null)
			{
				children.add(new RequirementsFolderNode(this, 
																								"Requirements",
																								manager.getCurrentProject() ));
			}
			sort();
		}
	}
	
}
