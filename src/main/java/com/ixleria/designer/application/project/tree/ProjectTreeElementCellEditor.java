/*
 * Lets a node of the project tree be renamed in place. The outer editor agrees to edit only when
 * it is started with no event, as startEditingAtPath does. Its real editor is an EntityCellEditor
 * around a text field. When that editor's component is requested, it records the node and, if the
 * node's user object is a ModelElement, that element and its name. Ending the edit writes the
 * typed text into the element with setName and sets the element back as the node's user object.
 * Losing focus or releasing Enter stops editing on the tree, which commits the edit rather than
 * cancelling it.
 */
package com.ixleria.designer.application.project.tree;

import com.ixleria.designer.platform.model.api.Folder;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.ModelElement;
import com.ixleria.ui.tree.TreeUtils;
import com.ixleria.workspace.window.plaf.basic.BasicFocusUtils;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeNode;

/*
 * Custom cell editor for the Elements Tree.
 * 
 */
public class ProjectTreeElementCellEditor extends DefaultTreeCellEditor {
    /**
     * The tree given to the constructor, kept so the inner editor's isCellEditable and
     * determineOffset can reach it.
     */
    protected JTree _tree = null;
    
    // ------------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------------
	/**
	* Constructor.
	*/
	public ProjectTreeElementCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
        super(tree, renderer);
        
        _tree = tree;
    }
    
    // convenience method allows inner classes access
    // to the outer tree
    protected JTree getTree() {
        return _tree;
    }

    
    /**
     * Only permit edits that are started without an event, e.g. by
     * startEditingAtPath.
     */
    public boolean isCellEditable(EventObject event) {
        // A mouse click or key press arrives as a non-null event, so it never starts an edit here;
        // editing begins only from code.
        return (event == null);
    }
    
    // ------------------------------------------------------------------------
    // DefaultTreeCellEditor overrides
    // ------------------------------------------------------------------------
    /**
     * Override DefaultTreeCellEditor's createTreeCellEditor so that it
     *	returns an object which can be used to handle details of edit.
     */
    protected TreeCellEditor createTreeCellEditor() {
        Border border = UIManager.getBorder("Tree.editorBorder");
        // DefaultTextField takes the look-and-feel's tree editor border, so the field looks like
        // the standard tree editor; EntityCellEditor turns the typed text into a renamed element.
        DefaultCellEditor editor = new EntityCellEditor(new DefaultTreeCellEditor.DefaultTextField(border));

        return editor;
    }
    
    /**
	* Takes the editing icon from the tree's current renderer.
    */
    protected void determineOffset(JTree tree, Object value,
		boolean isSelected, boolean expanded,
		boolean leaf, int row) {
		super.determineOffset(tree, value, isSelected, expanded, leaf, row);

		// Rendering the cell again through the tree's current renderer gives the icon chosen for
		// this node, so the editor shows that icon instead of the default folder or leaf icon.
		Component parentComponent = getTree().getCellRenderer().getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, true);
		if (parentComponent instanceof JLabel) {
			if (parentComponent.isEnabled()) {
				editingIcon = ((JLabel) parentComponent).getIcon();
			}
			else {
				// A disabled label shows its disabled icon, so the editor makes the same choice.
				editingIcon = ((JLabel) parentComponent).getDisabledIcon();
			}
		}

		/*
		 * Add in a small constant to place the text field over the right position.
		 */
		offset += 3;
	}
    
    // ------------------------------------------------------------------------
    // TreeCellEditor implementation
    // ------------------------------------------------------------------------
    /**
     * A DefaultCellEditor in which we can manipulate the node, and which
     * ignores consumed mouse events when deciding whether to start editing.
     */
    class EntityCellEditor extends DefaultCellEditor {
        /**
         * The node and element of the current edit; originalName holds the name from before the
         * edit, and enterListener is kept so the next edit can remove it.
         */
        TreeNode treeNode = null;
        ModelElement element = null;
        String originalName = null;
        KeyAdapter enterListener = null;
        
        public EntityCellEditor(JTextField component) {
            super(component);
            // With a count of one, the click check that ends the inner isCellEditable accepts a
            // single click.
            setClickCountToStart(1);
            
            component.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                }
                
                // Leaving the field commits through the tree's stopEditing instead of dropping the
                // typed text, and the repaint redraws the cell once the editor is gone.
                public void focusLost(FocusEvent e) {
                    ProjectTreeElementCellEditor.this.tree.stopEditing();
                    ProjectTreeElementCellEditor.this.tree.repaint();
                }
            });
        }
        
        /**
         * We must prevent this from working too hard.
         */
        public boolean shouldSelectCell(EventObject anEvent)
        {
            // Always OK to do selection
            if (anEvent == null)
                return true;
            
            boolean ret = super.shouldSelectCell(anEvent);
            
            BasicFocusUtils.findFocus(getComponent());
            return ret;
        }
        
        public Component getTreeCellEditorComponent(JTree tree, Object value,
        boolean isSelected, boolean expanded, boolean leaf, int row) {
            // Only a TreeNode value updates the recorded node, and a user object that is not a
            // ModelElement leaves element as it was.
            if (value instanceof TreeNode) {
                this.treeNode = (TreeNode) value;
                Object uo = TreeUtils.getUserObject(treeNode);
                
                if (uo instanceof ModelElement) {
                    this.element = (ModelElement) uo;
                    originalName = element.getName();
                }
            }
            // DefaultCellEditor fills the text field with the tree's text for the value and
            // returns the same field for every edit.
            Component component = super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
            
            // Listen for the enter key
            component.removeKeyListener(enterListener);
            enterListener =
            new KeyAdapter() {
                public void keyReleased(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        tree.stopEditing();
                        BasicFocusUtils.findFocus(tree);
                    }
                }
            };
            component.addKeyListener(enterListener);
            
            return component;
        }
        
        public boolean isCellEditable(EventObject event) {
            Object uo = null;
            // With no selection there is nothing to edit. A selected DefaultMutableTreeNode must
            // hold a non-null IModelEntity that is not a super folder. Selected nodes of other
            // types skip these checks and go on to the event test.
            if (_tree.getSelectionPath() != null) {
                if (_tree.getSelectionPath().getLastPathComponent() instanceof DefaultMutableTreeNode) {
                    uo = ((DefaultMutableTreeNode) _tree.getSelectionPath().getLastPathComponent()).getUserObject();
                    if (uo == null) {
                        return false;
                    }
                    
                    if (!(uo instanceof IModelEntity)) {
                        return false;
                    }
                    
                    if ((uo instanceof Folder) && ((Folder) uo).isSuperFolder()) {
                        return false;
                    }
                }
            }
            else {
                return false;
            }
            
            // Don't allow a consumed mouse event to take us into edit mode
            if (event instanceof MouseEvent) {
                // A click that a listener has already consumed may not open the editor.
                if (((MouseEvent) event).isConsumed())
                    return false;
            }
                
            
            // With a click count of one, a mouse event needs just one click and any other event is
            // accepted.
            return super.isCellEditable(event);
        }
        
        
        public void cancelCellEditing() {
            // Only the node is cleared; the element keeps its old name, since setName is called
            // only from getCellEditorValue.
            this.treeNode = null;
            super.cancelCellEditing();
        }
        
        /**
         * Allows us to return the user object for the value
         */
        public Object getCellEditorValue() {
        	// The field's text becomes the element's new name, and the element itself, not the
        	// text, is returned as the edited value; typing "Orders" over "Order" leaves the
        	// element named "Orders".
        	String name = (String) super.getCellEditorValue();
        	if (element != null) {
        	    element.setName(name);
        	}

            return element;
        }
        
        public boolean stopCellEditing() {
            boolean ret;
            ret = true;
            // Always accepts the edit and puts the recorded element back as the node's user
            // object; it does not call the superclass, so no editing-stopped event is fired here.
            TreeUtils.setUserObject(treeNode, element);
            return ret;
        }
        

    }
}
