/*
 * Tree folder node for requirements that wraps each model entity it contains as a
 * ReverseLookupNode keyed by the related-requirements relationship. Besides taking a folder
 * directly, one constructor resolves the folder from a path in the current project before handing
 * it to the superclass.
 */
package com.ixleria.designer.application.element.requirement;

import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.application.project.tree.FolderNode;
import com.ixleria.designer.application.project.tree.ReverseLookupNode;
import com.ixleria.designer.application.project.tree.ViewProjectTreeElements;
import com.ixleria.designer.platform.model.api.Folder;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.workspace.project.api.IProjectManager;

import javax.swing.tree.TreeNode;

public class RequirementsFolderNode extends FolderNode
{  
  public RequirementsFolderNode()
  {
  }

  public RequirementsFolderNode(TreeNode parent, Folder folder)
  {
    super(parent, folder);    
  }
  
  public RequirementsFolderNode(TreeNode parent,
                                String path,
                                Object object)
  {
    // Resolves the folder by searching the tree-elements view from Lookup for the given path,
    // scoped to the project manager's current project; the cast assumes the element at that path
    // is a Folder.
    this(parent, 
				 (Folder) ((ViewProjectTreeElements)Lookup.get("com.ixleria.designer.application.project.tree.viewProjectTreeElements"))
							.findElementByPath(path, 
																 ((IProjectManager) Lookup.get("com.ixleria.workspace.project.api.IProjectManager")).getCurrentProject()),
         object);    
  }
  
  public RequirementsFolderNode(TreeNode parent, 
                             Folder folder, 
                             Object userObject)
  {
    super(parent, folder, userObject);    
  }  
  
  protected TreeNode createElementChild(IModelEntity entity)
  {
    // Every entity under this folder becomes a ReverseLookupNode parented to this node and tied to
    // the related-requirements key.
    return new ReverseLookupNode(this, entity, "com.ixleria.designer.application.common.form.relatedRequirements");
  }
}
