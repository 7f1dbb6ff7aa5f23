package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.core.command.api.CommandException;
import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.workspace.action.api.ActionItem;

import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

/**
 * This class represents the abstract superclass of diagram commands.
 * It extends <code>ActionItem</code> and keeps a static registry of
 * commands.
 *
 * @see com.ixleria.workspace.action.api.ActionItem
 */
public abstract class Cmd extends ActionItem implements Serializable {
////////////////////////////////////////////////////////////////
// instance variables
    
    /** The arguments for this command object */
    protected Map _args;
    /** The classname of the xml buffer that describes this command*/
    protected String _resource;
    
    /** A registry for commands. */
    private static Vector registry = new Vector();
    
    /**
     * Contructor.
     *
     * @param name The name of this command
     */
    protected Cmd(String name) {
        id = name;
    }
    
    /**
     * Contructor.
     */
    protected Cmd() {
    }
    
    /**
     * Calls <code>shouldBeEnabled()</code> and register's thier answer with
     * the superclass.
     */
    public void updateEnabled() {
        // shouldBeEnabled is asked on every update, so a subclass can tie enablement to the
        // editor's current state; a configured enable expression must hold as well.
        setEnabled(shouldBeEnabled() && (enableExpression == null || enableExpression.evaluate(this)));
    }
    
    /**
     * Executed from updateEnabled. Inheriting classes may override this to
     * process thier internal enabling, default is true;
     */
    public boolean shouldBeEnabled() {
        return true;
    }
    
    
    /**
     * Specifies the xml resource file that contains the DOM that represents
     * the command.
     *
     * @param resourceName The classname of the resource
     */
    public void setResource(String resourceName) {
        _resource = resourceName;
    }
    
    /**
     * Answers the xml resource that represents the command.
     *
     * @return The resource name
     */
    public String getResource() {
        return _resource;
    }
    
    /**
     * Retrieves a named parameter from the properties of this command.
     * @param name The parameter name
     * @param def The default value.
     * @return The value of the named parameter, or if it was not set, the default.
     */
    protected Object getParameter(String name, Object def) {
        Object arg = getProperty (name);
        // A property set to null cannot be told apart from one never set; both give the default.
        return (arg != null ? arg : def);
    }
    
    /**
     * Checks to see if the named property is set.
     * @param name The name of the parameter.
     * @return True if it contains the parameter, false otherwise.
     */
    protected boolean containsParameter (String name) {
        // The same rule as getParameter applies: a parameter counts as present only when its value
        // is non-null.
        return getProperty (name) != null;
    }
    
    /**
     * Executes the current command with the specified arguments. The argument
     * map is kept as is if it is not null, then doIt() is called.
     * @param args The arguments to pass into the command.
     */
    public void execute (Map args) {
        // A null map keeps the arguments from the previous call instead of clearing them.
        if (args != null) {
            _args = args;
        }
        
        // doIt runs whether or not new arguments were given.
        doIt();
    }
    
    /**
     * Returns this command's arguments map. Note that the map is not a copy
     * and may be manipulated.
     * @return Map The map of argument pairs.
     */
    public Object getArguments() {
        return _args;
    }
    
    /**
     * Returns the id of this command.
     */
    public String getCommandId() {
        return id;
    }
    
    /**
     * Answers an info URL built from the class name.
     * @return String
     */
    public String about() {
        return "http://www.vendor.example" + getClass().getName();
    }
    
    /**
     * Executes this command through the command manager if the current
     * diagram supports it, then updates the properties.
     *
     * @see com.ixleria.workspace.action.api.ActionItem
     */
    public void actionPerformed(ActionEvent e) {
        try {
            // The command manager is used only when an editor is current and its diagram accepts
            // this command; otherwise nothing executes.
            if (diagramSupportsOperation())
                cm.execute(this);
        } catch (CommandException ex) {
            // A CommandException is logged, not rethrown, so updateProperties below still runs.
            ex.logException();
        }
        // This runs whether the command was executed, skipped, or failed with a CommandException.
        updateProperties();
    }

    /** Determines if the currently focused diagram supports this operation.
     *
     *  @return <code>boolean</code> Flag indicating whether the operation should occur.
     */
    public boolean diagramSupportsOperation () {
        boolean support = false;
        // Having no current editor counts as unsupported.
        Editor editor = getEditor ();
        if (editor != null) {
            support = editor.getDiagram ().operationIsSupported (this);
        }
        
        return support;
    }
    
    /**
     * This method should be overriden by subclasses. Typically they would get
     * the current <code>Editor</code>, perform some work, and exit.
     */
    public abstract void doIt();
    
    /**
     * This method should be overriden by subclasses to undo the work done
     * in doIt().
     */
    public abstract void undoIt();
    
    /**
     * Helper method to qet the current editor.
     *
     * @return Editor
     */
    protected Editor getEditor () {
        // This is looked up on every call, so it follows whichever editor is current now, not the
        // one current at construction. Subclasses override it to pin an editor.
        return Globals.getCurrentEditor ();
    }
    //////////////////////////////////////////////////////////////////////////
    // implementation of Registry for commands
    
    /**
     * Enumerates all of the commands
     *
     * @return Enumeration
     */
    public static Enumeration registeredCmds() { return registry.elements(); }
    
    /**
     * Registers a command in the static command registry.
     * @param command The command to register.
     */
    public static void register(Cmd command) { registry.addElement(command); }
    
    /**
     * Retreives the command object at a specified index.
     * @param index The index to look for.
     * @return Cmd The command at the specified index.
     */
    public static Cmd cmdAtIndex(int index) {
        // An index outside 0 to size-1 throws ArrayIndexOutOfBoundsException. The registry is
        // static, so it is shared by every command.
        return (Cmd) registry.elementAt(index);
    }
}
