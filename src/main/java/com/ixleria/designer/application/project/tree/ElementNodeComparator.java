/*
 * Orders model elements in a tree. Tree nodes are unwrapped to their user objects; non-folders
 * sort before folders, then by type name (case-sensitive), then by display text ignoring case.
 * Pairs that are not both ModelElements fall back to comparing their string forms.
 */
package com.ixleria.designer.application.project.tree;

import com.ixleria.designer.platform.model.api.Folder;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.ModelElement;
import com.ixleria.logging.LogUtils;
import com.ixleria.ui.tree.TreeUtils;

import java.util.Comparator;

import javax.swing.tree.TreeNode;

public class ElementNodeComparator implements Comparator {

    public int compare(Object obj1, Object obj2) {
        int result = 0;
        try {
            if (obj1 instanceof TreeNode) {
                obj1 = TreeUtils.getUserObject((TreeNode) obj1);
            }
            if (obj2 instanceof TreeNode) {
                obj2 = TreeUtils.getUserObject((TreeNode) obj2);
            }
            if (obj1 instanceof ModelElement && obj2 instanceof ModelElement) {
                ModelElement elem1 = (ModelElement) obj1;
                ModelElement elem2 = (ModelElement) obj2;
                boolean bFolder1 = isFolder(elem1);
                boolean bFolder2 = isFolder(elem2);
                // A folder compared with a non-folder returns 1, so folders come after plain
                // elements in ascending order.
                if (bFolder1 && !bFolder2) {
                    result = 1;
                } else if (!bFolder1 && bFolder2) {
                    result = -1;
                } else {
                    // now order by type name
                    result = elem1.getType().getTypeName().compareTo(elem2.getType().getTypeName());
                    // Only elements of the same type are compared by name; for example, two
                    // elements named "beta" and "Alpha" order Alpha first.
                    if (result == 0) {
                        String name1 = String.valueOf(obj1);
                        String name2 = String.valueOf(obj2);
                        if (name1 == null && name2 == null) {
                            result = 0;
                        } else if (name1 == null) {
                            result = -1;
                        } else if (name2 == null) {
                            result = 1;
                        } else {
                            result = String.CASE_INSENSITIVE_ORDER.compare(name1, name2);
                        }
                    }
                }
            } else {
                // Plain case-sensitive string comparison, where a null operand becomes the text
                // "null" through concatenation.
                result = (obj1 + "").compareTo(obj2 + "");
            }
        } catch (Exception e) {
            // Any exception during comparison is logged and 0 is returned, treating the pair as
            // equal.
            LogUtils.error("Error comparing nodes");

            LogUtils.error("  - obj1 = " + obj1);
            LogUtils.error("  - obj1 = " + obj2);
            LogUtils.error("  - error:",e);
        }
        return result;
    }

    /**
     * Global method used to determine whether or not an entity should be considered a Folder (i.e. a container
     * for model elements).
     *
     * @param entity The model entity to inspect
     * @return <CODE>true</CODE> if the entity is a folder
     */
    public static boolean isFolder(IModelEntity entity) {
        // True for a Folder instance, or for a ModelElement whose type id equals Folder.TYPE_ID,
        // so elements of folder type count as folders even when they are not of the Folder class.
        return (entity instanceof Folder) ||
          (entity instanceof ModelElement &&
           ((ModelElement)entity).getTypeId().equals(Folder.TYPE_ID));
    }

}
