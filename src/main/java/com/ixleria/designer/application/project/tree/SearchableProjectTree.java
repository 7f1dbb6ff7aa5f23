/*
 * Builds the project tree view with a search bar that can be shown above it, and finds nodes by
 * name prefix as the user types. setupGui configures the tree, its renderer and rename editor, and
 * lays out an empty search row above the scrolling tree. showSearch fills that row with a panel
 * that is created only once, and hideSearch empties it again. Each caret change in the search
 * field runs searchForwards. It searches depth first from the selected node, or from the root,
 * moves on to later siblings and ancestors, and wraps to the root once. The first match is
 * selected and scrolled into view.
 */
package com.ixleria.designer.application.project.tree;

import com.ixleria.ui.components.EdgeBorder;
import com.ixleria.workspace.window.plaf.basic.BasicFocusUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class SearchableProjectTree extends ProjectTree {
    protected JPanel searchPanel;
    protected JPanel searchWrapper;
    protected JTextField textField;
    
    protected void setupGui() {
        super.tree = getWorkspaceTree();
        this.tree.addTreeSelectionListener(getTreeSelectionListener());
        // Three clicks are needed to expand or collapse a node, so a double click does not toggle
        // it.
        this.tree.setToggleClickCount(3);
        this.tree.setRowHeight(20);
        this.tree.setName("com.ixleria.designer.application.project.tree");
        this.tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        this.tree.setRequestFocusEnabled(true);
        // The root is hidden, and root handles still let the top-level nodes be expanded and
        // collapsed.
        this.tree.setRootVisible(false);
        this.tree.setShowsRootHandles(true);
        this.tree.setCellRenderer(new ProjectTreeCellRenderer());
        
        // This editor starts editing only from code, such as a call to startEditingAtPath;
        // editingEnabled decides whether the tree allows editing at all.
        this.tree.setCellEditor(new ProjectTreeElementCellEditor(this.tree, new ProjectTreeCellRenderer()));
        this.tree.setEditable(editingEnabled);
        // When editing is interrupted, for example by a change of selection, the tree calls
        // stopCellEditing, so the typed name is kept instead of discarded.
        this.tree.setInvokesStopCellEditing(true);
        
        super.tree.addKeyListener(super.getKeyListener());
        super.tree.addMouseListener(super.getMouseListener());
        
        super.scrollPane = new JScrollPane(super.tree);
        super.scrollPane.setBorder(null);
        
        searchWrapper = new JPanel();
        searchWrapper.setLayout(new BorderLayout());
        
        JPanel panel = null;
        
        setLayout(new GridBagLayout());
        
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Weight zero keeps the search row at its preferred height, which is zero while the
        // wrapper is empty, so a hidden search bar takes no space and the scroll pane below gets
        // all extra room.
        c.weighty = 0;
        c.weightx = 1;
        add(searchWrapper, c);
        
        c.gridy = 1;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        add(scrollPane, c);
        
        openRootNodes();
    }
    
    public void showSearch() {
        // searchWrapper exists only after setupGui, so showSearch must be called after it;
        // validating the parent makes the new row appear at once.
        searchWrapper.add(getSearchPanel(), BorderLayout.CENTER);
        searchWrapper.getParent().validate();
        
        // The field is cleared for a new search; an empty query makes searchForwards return
        // without changing the selection.
        textField.setText("");
        BasicFocusUtils.findFocus(textField);
        textField.setCaretPosition(0);
    }
    
    public void hideSearch() {
        searchWrapper.removeAll();
        searchWrapper.getParent().validate();
    }
    
    public boolean searchIsVisible() {
        // Returns false before setupGui has created the wrapper.
        return ((searchWrapper != null) && (searchWrapper.getComponentCount() > 0));
    }
    
    protected JPanel getSearchPanel() {
        // The panel and its text field are made once and reused, so the field keeps its single
        // caret listener across show and hide.
        if (searchPanel != null) {
            return searchPanel;
        }
        
        searchPanel = new JPanel();
        searchPanel.setBorder(new EdgeBorder(0, Color.black, 0, Color.black, 1, searchPanel.getBackground().darker(), 0, Color.black));
        searchPanel.setLayout(new GridBagLayout());
        
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(3, 3, 3, 3);
        
        c.weightx = 0;
        
        JLabel l = new JLabel("Search:");
        l.setForeground(Color.black);
        searchPanel.add(l, c);
        
        c.weightx = 1;
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        
        textField = new JTextField();
        searchPanel.add(textField, c);
        
        // Do the search as we type
        textField.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                // This runs on every text change and every caret move. findNext first tests the
                // node it starts from, which is the previous match, so moving the caret without
                // typing keeps the current selection.
                log(textField.getText());
                
                searchForwards();
            }
        });
        
        return searchPanel;
    }
    
    public void searchForwards() {
        boolean wrappedAround = false;
        TreeNode newSel = null;
        
        // With several nodes selected, getSelectionPath gives the first one, and the search starts
        // there.
        TreePath path = tree.getSelectionPath();
        TreeNode currentNode = null;
        if (path != null) {
            currentNode = (TreeNode) path.getLastPathComponent();
        }
        else {
            currentNode = (TreeNode) tree.getModel().getRoot();
        }
        
        TreeNode origin = currentNode;
        
        
        String query = textField.getText() + "";
        query = query.toLowerCase();
        // An empty prefix would match every node, so nothing is done.
        if ("".equals(query)) {
            return;
        }
        
        TreeNode resultNode = null;
        TreeNode parentNode = null;
        
        // Example: siblings A and B, A selected, query "b". findNext searches A's subtree and
        // fails, and the loop moves on to B, which matches. When the node is its parent's last
        // child, the loop moves to the parent and searches that parent's whole subtree again.
        while ((currentNode != null) && (resultNode == null)) {
            resultNode = findNext(currentNode, query, "");
            
            if (resultNode != null) {
                break;
            }
            
            parentNode = currentNode.getParent();
            // A node with no parent, or one reported as its own parent, is the top. The first time
            // it is reached the search restarts at the root; the second time it ends with no
            // result.
            if ((parentNode != null) && (parentNode != currentNode)) {
                if (parentNode.getIndex(currentNode) < (parentNode.getChildCount() - 1)) {
                    // Try the next sibling
                    currentNode = parentNode.getChildAt(parentNode.getIndex(currentNode) + 1);
                }
                else {
                    // Last child, try the parent
                    currentNode = parentNode;
                }
            }
            else {
                if (!wrappedAround) {
                    // Last node, start from the beginning once
                    wrappedAround = true;
                    currentNode = (TreeNode) tree.getModel().getRoot();
                }
                else {
                    currentNode = null;
                }
            }
            
        }
        
        if (resultNode != null) {
            selectNode(resultNode);
            
        }
    }
    
    public TreeNode searchForward(TreeNode currentNode, String query) {
        // Returns the node it is given, unchanged.
        return currentNode;
        
    }
    
    /** Recursively cycle through all the nodes in this tree and get the first that matches the criteria. */
    public TreeNode findNext(TreeNode node, String query, String level) {
        TreeNode result = null;
        
        // Names are lower-cased like the query, so "Order" matches "or"; a null name becomes empty
        // and matches no non-empty query.
        String nodeName = node.toString();
        if (nodeName == null) {
            nodeName = "";
        }
        nodeName = nodeName.toLowerCase();
        
        log(level + "findNext(" + node + "," + query + ")");
        
        // See if we got a match
        if (nodeName.startsWith(query)) {
            // A node that matches returns before its children are looked at, so the result is the
            // first match in pre-order.
            result = node;
            
            log(level + "<- " + node);

            return result;
        }
        
        // Iterate the children
        int childCount = node.getChildCount();
        TreeNode child = null;
        
        for (int i = 0; i < childCount; i++) {
            child = (TreeNode) node.getChildAt(i);
            
            // level grows by three spaces at each depth and only indents the log output.
            result = findNext(child, query, level + "   ");
            if (result != null) {
                break;
            }
        }

        log(level + "<- " + result);
        
        return result;
    }
    
    
    public void searchBackwards() {
    }
    
    public void selectNode(TreeNode node) {
        // Build the path from the root down to the node
        List nodes = new ArrayList();
        
        while (node != null) {
            // Ancestors are added at the front, so the path runs from the root down to the node,
            // as TreePath expects.
            nodes.add(0, node);
            
            node = node.getParent();
        }
        
        
        TreePath path = new TreePath(nodes.toArray());
        
        
        // scrollPathToVisible also expands the node's ancestors, so a match inside a collapsed
        // folder is shown before it is selected.
        super.tree.scrollPathToVisible(path);
        super.tree.setSelectionPath(path);
    }
    
    
    public void log(String message) {
        // Debug output is disabled
    }
}
