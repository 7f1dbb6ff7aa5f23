/*
 * Orders project tree nodes by the kind of their user object, then by display text. Nodes are
 * first unwrapped to user objects and ranked, and only equal ranks fall back to a case-insensitive
 * comparison of their toString values.
 */
package com.ixleria.designer.application.project.tree;

import com.ixleria.designer.platform.model.api.Folder;
import com.ixleria.logging.LogUtils;
import com.ixleria.ui.tree.BaseNode;
import com.ixleria.workspace.project.api.IProject;

import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class DesignerNodeComparator implements Comparator {

    public int compare(Object obj1, Object obj2) {
        int result = 0;
        try {
            obj1 = getUserObject(obj1);
            obj2 = getUserObject(obj2);

            int rank1 = rank(obj1);
            int rank2 = rank(obj2);
            if (rank1 != rank2) {
                result = compareRank(rank1, rank2);
            } else {
                // rank is the same so compare on string display
                if (obj1 == null) {
                    obj1 = "";
                } else {
                    obj1 = obj1.toString();
                }
                if (obj2 == null) {
                    obj2 = "";
                } else {
                    obj2 = obj2.toString();
                }

                result = String.CASE_INSENSITIVE_ORDER.compare(obj1 + "", obj2 + "");
            }
        } catch (Exception e) {
            // Any exception is logged and the method returns 0, so the two nodes count as equal.
            LogUtils.error("Error comparing nodes");

            LogUtils.error("  - obj1 = " + obj1);
            LogUtils.error("  - obj1 = " + obj2);
            LogUtils.error("  - error:",e);
        }
        return result;
    }

    protected int compareRank(int rank1, int rank2) {
        if (rank1 > rank2) {
            return 1;
        } else if (rank2 > rank1) {
            return -1;
        } else {
            return 0;
        }
    }

    protected int rank(Object obj) {
        // Starts from the char '0' (48) and ORs in a flag: a project gives 116, a folder 58,
        // anything else 48. In ascending order, plain elements therefore come first, then folders,
        // then projects.
        int result = '0';
        if (obj instanceof IProject) {
            result |= 100;
        } else if (obj instanceof Folder) {
            result |= 10;
        }

        return result;
    }

    /**
     * Only tree nodes yield a user object. Any other argument, or a tree node of neither type,
     * becomes null and later compares as an empty string.
     */
    protected Object getUserObject(Object nodeObj) {
        Object userObject = null;
        if (nodeObj instanceof TreeNode) {
            if (nodeObj instanceof DefaultMutableTreeNode) {
                userObject = ((DefaultMutableTreeNode)nodeObj).getUserObject();
            } else if (nodeObj instanceof BaseNode) {
                userObject = ((BaseNode)nodeObj).getUserObject();
            }
        }
        return userObject;
    }
}
