package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.graph.IEdge;
import com.ixleria.designer.platform.diagram.api.graph.IGraphFactory;
import com.ixleria.designer.platform.diagram.api.graph.IGraphModel;
import com.ixleria.designer.platform.diagram.api.graph.IMutableGraphModel;
import com.ixleria.designer.platform.diagram.api.graph.INode;
import com.ixleria.designer.platform.diagram.api.mode.ModePlace;

import java.awt.event.MouseEvent;

/**
 * This class provides the create behavior for placing nodes on a diagram
 * through a <code>ModePlace</code>.
 */
public class CmdCreateNode extends Cmd implements IGraphFactory {
////////////////////////////////////////////////////////////////
// constants

    /**
     * The default node class.
     */
    public static Class DEFAULT_NODE_CLASS = INode.class;

////////////////////////////////////////////////////////////////
// instance variables

    /** The node for this creation command */
    protected Object node = null;
    /** The name of the node's class */
    protected String nodeClass = null;
    /** The x position of the mouse */
    protected double xMouse = -1;
    /** The y position of the mouse */
    protected double yMouse = -1;
    /** The sticky flag */
    protected boolean sticky = false;
    /** The graph model */
    protected IGraphModel graphModel = null;
    /** The editor */
    protected Editor editor = null;

////////////////////////////////////////////////////////////////
// constructors
    
    /**
     * The default constructor.
     */
    public CmdCreateNode() {
    }

    /**
     * Sets up a new <code>ModePlace</code> with this command as its factory
     * and makes it the current mode. If a mouse position has been set, a
     * press and release at that position are sent to the mode so the node is
     * placed right away. Does nothing if the graph model is not mutable.
     */
    public void doIt() {
        // Each run takes the set editor, else the current one, and that editor's graph model.
        Editor editor = getEditor();
        if (editor != null) graphModel = editor.getGraphModel();

        // With a model that is not mutable, the command ends before any mode change.
        if (!(graphModel instanceof IMutableGraphModel)) return;
        
        setProperty("graphModel", graphModel);
        ModePlace mp = new ModePlace(this);
        mp.setEditor(editor);
        Globals.setMode(mp, sticky);

        // The -1 defaults mean no position. Both coordinates must be positive, so a point with x
        // or y of 0 is not replayed.
        if (xMouse > 0 && yMouse > 0) {
            // Screen coordinates are divided by the scale and truncated. For example, 250 at scale
            // 2.0 gives 125.
            int x = (int) (xMouse / editor.getScale());
            int y = (int) (yMouse / editor.getScale());
            MouseEvent me1 = new MouseEvent(editor.getJComponent(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON1_MASK, x, y, 1, false);
            // The release carries the same point as the press, with a timestamp one millisecond
            // later.
            MouseEvent me2 = new MouseEvent(editor.getJComponent(), MouseEvent.MOUSE_RELEASED, System.currentTimeMillis() + 1, MouseEvent.BUTTON1_MASK, x, y, 1, false);
            // The press and release go straight to the mode, in order, without passing through the
            // event queue.
            mp.mousePressed(me1);
            mp.mouseReleased(me2);
        }
    }

    /**
     * @see com.ixleria.designer.platform.diagram.api.command.Cmd#undoIt()
     */
    public void undoIt() {
        System.out.println("undo is not implemented");
    }
    ///////////////////////////////////////////////////////////////////////////
    // instance methods

    /**
     * Answers the reciever's graph model.
     *
     * @return IGraphModel
     */
    public IGraphModel makeGraphModel () {
        return getGraphModel ();
    }

    /**
     * This command creates no edges.
     *
     * @return null
     */
    public IEdge makeEdge () {
        return null;
    }

    /**
     * Creates the node: the set node, or a new instance of the node class.
     * Objects that are not an <code>INode</code> are wrapped by the graph
     * model.
     * @return The created node, or null
     */
    public INode makeNode () {
        // A node set through setNode takes precedence. nodeClass is instantiated only when no node
        // was set.
        Object node = this.node;
        
        if (node == null && nodeClass != null) {
            try {
                // The class needs a public no-argument constructor. A failure prints a trace and
                // leaves node null.
                node = Class.forName (nodeClass).newInstance ();
            } catch (Exception ex) {
                ex.printStackTrace ();
            }
        }
        
        // If its not an INode, then it may be an actual UMLElement from the model which needs to be wrapped
        if (!(node instanceof INode) && graphModel != null) {
            // A null node also reaches createNodeFor when a graph model is present.
            node = graphModel.createNodeFor (node);
        }
        
        // Anything that is still not an INode, including what createNodeFor returned, becomes
        // null, so the cast below cannot fail.
        if (!(node instanceof INode)) {
            node = null;
        }

        return (INode) node;
    }


    //////////////////////////////////////////////////////////////////
    // accessors
    
    /**
     * Answers the set editor, or the current editor if none was set.
     */
    public Editor getEditor () {
        // The current editor is looked up on each call, not stored.
        return editor != null ? editor : Globals.getCurrentEditor ();
    }
    
    /**
     * Gets the graph model this creation command uses.
     *
     * @return The graph model
     */
    public IGraphModel getGraphModel() {
        return graphModel;
    }

    /**
     * Retrieves the <code>Object</code> contained in the node field.
     *
     * @return
     */
    public Object getNode() {
        return node;
    }

    /**
     * Answers the class name
     *
     * @return
     */
    public Object getNodeClass() {
        return nodeClass;
    }

    /**
     * inspector, answers whether the sticky flag is set.
     *
     * @return boolean
     */
    public boolean isSticky() {
        return sticky;
    }

    /**
     * Sets the editor this creation command draws in.
     *
     * @param editor The editor to set
     */
    public void setEditor (Editor editor) {
        this.editor = editor;
    }

    /**
     * Specifies what graph model this creation command uses.
     *
     * @param graphModel The graph model to use.
     */
    public void setGraphModel (IGraphModel graphModel) {
        this.graphModel = graphModel;
    }

    /**
     * Sets the <code>Object</code> conatined in the node field.
     *
     * @param node
     */
    public void setNode(Object node) {
        this.node = node;
    }

    /**
     * Mutator for the name of the node's class
     *
     * @param nodeClass The node's class name
     */
    public void setNodeClass(String nodeClass) {
        this.nodeClass = nodeClass;
    }

    /**
     * Sets the flag passed to the mode that keeps it armed.
     *
     * @param flag The flag
     */
    public void setSticky(boolean flag) {
        this.sticky = flag;
    }

    /**
     * @return
     */
    public double getXMouse() {
        return xMouse;
    }

    /**
     * @return
     */
    public double getYMouse() {
        return yMouse;
    }

    /**
     * @param d
     */
    public void setXMouse(double d) {
        xMouse = d;
    }

    /**
     * @param d
     */
    public void setYMouse(double d) {
        yMouse = d;
    }
}
