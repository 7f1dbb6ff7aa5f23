package com.ixleria.designer.application.project;

import com.ixleria.core.application.api.IApplicationListener;
import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.command.api.CM;
import com.ixleria.core.command.api.CommandException;
import com.ixleria.core.command.api.ICommand;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.Params;
import com.ixleria.core.mpc.annotations.LongRunning;
import com.ixleria.core.mpc.annotations.QueueId;
import com.ixleria.core.threads.ThreadManager;
import com.ixleria.util.IconUtils;
import com.ixleria.util.OrderUtils;
import com.ixleria.workspace.action.api.ActionGroup;
import com.ixleria.workspace.action.api.ActionItem;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectListener;
import com.ixleria.workspace.project.api.IProjectManager;
import com.ixleria.workspace.project.impl.CmdOpenProject;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Menu group of recently opened projects, stored in the project manager under
 * OPEN_RECENT_PROPERTY_KEY. On startup it also tries to reopen a recent project.
 */
public class OpenRecentProjectActionGroup extends ActionGroup implements ICommand, IProjectListener, IApplicationListener {

    public static String OPEN_RECENT_PROPERTY_KEY =
        OpenRecentProjectActionGroup.class.getName()+".openRecentList";

    /**
     * The stored value is parsed from its string form; anything unparsable keeps the default of 4.
     */
    public static String MAX_SIZE =
        OpenRecentProjectActionGroup.class.getName()+".maxSize";

    /** 
     * The form of this structure will be a List of List 
     * where each of the child List will have exactly 2 elements
     * The first element will be the label and the second 
     * element will be the full path
     */
    public List recentList= new ArrayList();

    /**
     * False until reorder first runs, so the items are built lazily on first use.
     */
    protected boolean configured = false;


    public OpenRecentProjectActionGroup() {
        reordered = true;
    }

    public void applicationHasBeenStarted() {
        // Deferred twice: first to the event queue, then queued as a long-running command on the
        // "project" queue.
        ThreadManager.invokeLater(new Runnable() {
            public void run() {
                CM.CM.executeLater(OpenRecentProjectActionGroup.this, null);
            }
        });
    }

    // only run if there is no current project and args[0] property is not set
    @LongRunning
    @QueueId(id="project")
    public void execute() {
        IProjectManager pm = (IProjectManager)Lookup.get(IProjectManager.class.getName());
        // Skipped when a project is already open or a command-line project was given, so the
        // command-line listener takes precedence.
        if (pm.getCurrentProject() == null && System.getProperty("args[0]") == null) {
            if (!configured) {
                reorder(null);
            }
            if (recentList != null && recentList.size() > 0) {
                //get the latest
                for (int i=0; i<recentList.size(); i++) {
                    try {
                        String location = (String)((List)recentList.get(i)).get(1);
                        File file = new File(location);
                        if (!file.exists()) {
                            recentList.remove(i);
                            i--;
                            continue;
                        }
                        if (CM.CM.execute(
                            CmdOpenProject.COMMAND_ID,
                            new Params(new Object[] {"location", location})).get(IProject.class) != null) {
                            break;
                        } else {
                            recentList.remove(i);
                            i--;
                        }
                    } catch (CommandException e) {
                        System.out.println("caught exception");
                        e.logException();
                        recentList.remove(i);
                        i--;
                    }
                }
                // The pruned list is stored back and the menu rebuilt from it.
                pm.setProperty(OPEN_RECENT_PROPERTY_KEY, recentList);
                reorder(null);
            }
        }
    }

    /**
     * Rebuilt from the stored list each time, since the listener instances of this class (other
     * objects than the menu's) keep that list current.
     */
    public Iterator getOrderedItems() {
        reorder(null);
        return super.getOrderedItems();
    }

    public void reorder(Object prm) {
        Object ol = null;
        configured = true;
        // Rebuilt from the stored property each time; a missing or non-List value leaves the group
        // empty.
        orderedGroupsAndItems.clear();
        Object list = ((IProjectManager)Lookup.get(
            IProjectManager.class.getName()))
                .getProperty(OPEN_RECENT_PROPERTY_KEY);
        if (list != null && list instanceof List) {
            ol = null;
            recentList = (List)list;
            ol = null;
            for (int i=0; i<recentList.size(); i++) {
                // Each entry is a two-element list: [label, path].
                final List entry = (List)recentList.get(i);
                ActionItem item = new ActionItem() {
                    public void actionPerformed(ActionEvent ae) {
                        try {
                            // Errors from this click are ignored.
                            cm.executeLater("com.ixleria.workspace.project.api.IProjectManager.openProject",
                                new Params(new Object[] {
                                    "location",
                                    this.getProperty("path")}));
                        } catch (Exception e) {}
                    }
                };
                item.setIconImage(IconUtils.getSmallFileIcon((String)entry.get(1)));
                item.setProperty("path", entry.get(1));
                item.setText((String)entry.get(0));
                item.setCommandId(CmdOpenProject.COMMAND_ID);
                orderedGroupsAndItems.add(item);
            }
        }
        orderedGroupsAndItems = OrderUtils.order(orderedGroupsAndItems);
        reordered = true;
        firePropertyChange(id, "?", list);

    }

    protected void addActionItem(IProject project) {
        // get the property
        IProjectManager pm = (IProjectManager)Lookup.get(IProjectManager.class.getName());

        // Default of 4 entries when MAX_SIZE is unset or unparsable.
        int max = 4;
        try {
            max = new Integer(pm.getProperty(MAX_SIZE)+"").intValue();
        } catch (Throwable t) {}
        // The new entry [name, location] is inserted at the front.
        List l = new ArrayList(Arrays.asList(new String[] {project.getName(), project.getLocation()}));
        Object ol = pm.getProperty(OPEN_RECENT_PROPERTY_KEY);
        // get the list
        if (ol == null || !(ol instanceof List)) {
            ol = new ArrayList();
        }

        // add the most recent project
        ((List)ol).add(0, l);
        // reconcile with the new entry
        List newList = fixList(((List)ol), max);
        // save thru the pm
        pm.setProperty(OPEN_RECENT_PROPERTY_KEY, newList);
        reorder(null);
    }

    /**
     * Removes the first later entry whose path equals entry 0's, then trims to max. With max 4,
     * [A, B, A, C, D] becomes [A, B, C, D]. A null path at entry 0 empties the list. A trimmed
     * result is a new list copied from the head of al.
     */
    protected List fixList(List al, int max) {
        String type = null;
        if ((type = (String)((List)al.get(0)).get(1)) == null) {
            al = new ArrayList();
            return al;
        }
        for (int i=1; i<al.size(); i++) {
            // if newly created entry was already in the list then remove it
            if (type.equals(((List)al.get(i)).get(1))) {
                al.remove(i);
                break;
            }
        }
        if (al.size()>max) {
            al = new ArrayList(al.subList(0, max));
        }
        return al;
    }

    public void projectHasBeenCreated(IProject project) {}

    public void projectHasBeenOpened(IProject project) {
        addActionItem(project);
    }

    /**
     * Saving also records the project, moving it to the front of the list.
     */
    public void projectHasBeenSaved(IProject project) {
        addActionItem(project);
    }

    public void applicationHasBeenExited() {
    }

    public void applicationWillBeExited() throws VetoException {
    }

    public void applicationWillBeStarted() throws VetoException {
    }

    public void open(IProject project) {
    }

    public void projectHasBeenClosed(IProject project) {
    }

    public void projectPropertyHasBeenChanged(IProject project, String propertyKey, Object oldValue, Object newValue) {
    }

    public void projectPropertyWillBeChanged(IProject project, String propertyKey, Object oldValue, Object newValue) throws VetoException {
    }

    public void projectWillBeClosed(IProject project) throws VetoException {
    }

    public void projectWillBeCreated(IProject project) throws VetoException {
    }

    public void projectWillBeOpened(IProject project) throws VetoException {
    }

    public void projectWillBeSaved(IProject project) throws VetoException {
    }

    public void save(IProject project) {
    }

    public void saveAs(IProject project) {
    }
}
