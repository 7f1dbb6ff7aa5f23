package com.ixleria.designer.application.element.requirement;

import com.ixleria.designer.application.project.tree.ElementNode;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.ModelElement;
import com.ixleria.designer.platform.model.api.Relationship;
import com.ixleria.designer.platform.model.impl.ModelManagerImpl;
import com.ixleria.ui.tree.BaseNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreeNode;

/**
 * This Tree Node represents Requirements.
 */
public class ReverseLookupRequirementNode extends ElementNode
{
  /**
   * Constructor which takes the parent TreeNode and the user object.
   * @param parent TreeNode
   * @param userObject Object
   */
  public ReverseLookupRequirementNode(TreeNode parent, ModelElement userObject)
  {
    super(parent, userObject);
  }


  /**
   * Overridden to be a leaf only if there are no related requirements.
   * @return boolean
   */
  public boolean isLeaf()
  {
    // Leaf status follows the child count, so a requirement with no matching relationships shows
    // as a leaf.
    return getChildCount() == 0;
  }


  /**
   * Configure the children for this ReverseLookupRequirementNode.
   * The configuration is done by checking whether the current requirement has
   * any Directed Related Requirements; these are found via the Relationship helper.
   */
  public void configureChildren()
  {
    if (children == null)
    {
      children = new ArrayList();
    }

    List newChildren = new ArrayList();
    // Now add each element.
    ModelManagerImpl manager = (ModelManagerImpl)getModelManager();
    Map relMap = manager.getRelationshipHelper().getRelationshipsList();
    // Relationships are keyed by this node's entity oid. A missing entry gives null, which counts
    // as zero relationships.
    List relationships = (List)relMap.get(((IModelEntity)userObject).getOid());
    int size = relationships == null ? 0 : relationships.size();

    ModelElement element = null;
    BaseNode node = null;
    Relationship relationship = null;
    for (int i = 0; i < size; i++)
    {
      relationship = (Relationship)relationships.get(i);
      // Only related-requirements relationships count. The parent id names the element to show as
      // a child.
      if (relationship.getKey().equals("com.ixleria.designer.application.common.form.relatedRequirements"))
      {
        element = (ModelElement) manager.getEntity(relationship.getParentId());
        // An existing child for the same element is reused rather than built again.
        node = getChildNodeForUserObject(element);
        if (node != null)
        {
          newChildren.add(node);
          node = null;
        }
        else
        {
          newChildren.add(new ElementNode(this, element));
        }
      }
    }

    // The child list is replaced as a whole, so earlier children not found again are dropped
    // and shut down.
    children.removeAll(newChildren);
    shutdownChildren(children);
    children = newChildren;


    sort();
  }

}
