/*
 * Assembles a form from views and controllers that the form manager resolves by id, wires them to
 * each other and to the models, and places the views' root components in one panel. init()
 * resolves viewIds and controllerIds and hands the controller list to every view. startup() runs
 * once: it copies the form's properties to views and controllers, builds the panel and starts the
 * controllers with the views. setModels() appends the form itself and pushes the models to the
 * controllers, so it reaches them only when called after init().
 */
package com.ixleria.designer.platform.form.api;

import com.ixleria.beans.IConfigurable;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.plugin.api.DefaultConfigurable;
import com.ixleria.logging.LogUtils;
import com.ixleria.util.StringUtils;
import com.ixleria.workspace.window.api.WorkspacePanel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.JPanel;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.ListUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BaseForm extends DefaultConfigurable implements IForm {

    protected String        oid     = null;
    boolean                 started = false;
    /*
     * *********************** Base form instance members
     * ...................................................
     */
    protected JPanel        root    = null;
    /**
     * Models shared with the controllers; after setModels() the form itself is the last entry.
     */
    protected List          models  = null;
    protected List          controllers = null;
    protected List          controllerIds = null;

    protected List          views    = null;
    protected List          viewIds  = null;
    protected ActionMap     actionMap  = new ActionMap();

    protected static Log    log     = LogFactory.getLog(BaseForm.class.getName());
    /**
     * Looked up once per instance, when the form is constructed; every view and controller is
     * resolved and disposed through it.
     */
    protected IFormManager   formManager = (IFormManager) Lookup.get(IFormManager.class.getName());

    /**
     * Views must exist before the controller list is handed to them, so the steps run in this
     * order; viewIds and controllerIds must be set beforehand.
     */
    public boolean init() {
        retrieveViews();
        retrieveControllers();
        setControllersOnViews();
        return true;
    }

    public boolean startup() {
        if (!started) {
            started = true;
            // Properties reach views and controllers before addComponents() asks each view for its
            // root component, which BaseFormView builds on first request from its PANEL_ID
            // property.
            copyProperties();
            addComponents();
            // Since setModels() always adds the form, any call to it makes this true; a form whose
            // models were never set shows its views without starting controllers. A failed
            // controller start clears started, so the next startup() repeats every step.
            if (models != null && !models.isEmpty()) {
                started &= startControllers();
            }
        }
        return started;
    }

    /**
     * Disposes controllers before views, then clears each list; the disposal loops iterate
     * controllers and views directly, so init() must have run first.
     */
    public boolean shutdown() {
        boolean goodShutdown = true;

        // orderly dispose of the form controllers...
        goodShutdown &= disposeControllers();

        // dispose of the views...
        goodShutdown &= disposeViews();

        if (models != null) {
            models.clear();
            models = null;
        }

        if (controllers != null) {
            controllers.clear();
            controllers = null;
        }

        if (controllerIds != null) {
            controllerIds.clear();
            controllerIds = null;
        }

        if (views != null) {
            views.clear();
            views = null;
        }

        if (viewIds != null) {
            viewIds.clear();
        }
        if (actionMap != null) {
            actionMap.clear();
            actionMap = null;
        }
        return goodShutdown;
    }

    /** IForm method... */
    public ActionMap getActionMap() {
        return actionMap;
    }

    /** Base method... */
    public void setControllers(List controllers) {
        this.controllers = new ArrayList(controllers);
    }

    /** Base method... */
    public List getControllers() {
        // Returns a fixed-size view of the live list: callers can replace entries, which the form
        // then sees, but cannot add or remove.
        return ListUtils.fixedSizeList(controllers);
    }

    /** Base method... */
    public void setControllerIds(List controllerIds) {
        this.controllerIds = new ArrayList(controllerIds);
    }

    /** Base method... */
    public List getControllerIds() {
        return ListUtils.fixedSizeList(controllerIds);
    }

    public void addController(IFormController controller) {
        controllers.add(controller);
    }

    public void removeController(IFormController controller) {
        // List.remove drops only the first match, so it is repeated until the controller no longer
        // occurs.
        while (controllers.remove(controller))
            ;
    }

    /** Base method... */
    public void setViews(List views) {
        this.views = new ArrayList(views);
    }

    /** Base method... */
    public List getViews() {
        return ListUtils.fixedSizeList(views);
    }

    /**
     * Views are searched in retrieval order and the first whose component map holds the name wins;
     * no match, or no views, gives null.
     */
    public Component getComponent(String name) {
        int i, size = 0;

        size = this.views == null ? 0 : this.views.size();
        for (i = 0; i < size; i++) {
            if (((IFormView) this.views.get(i)).getComponents().get(name) != null) {
                return (Component) ((IFormView) this.views.get(i)).getComponents().get(name);
            }
        }
        return null;
    }

    /** Base method... */
    public void setViewIds(List viewIds) {
        this.viewIds = new ArrayList(viewIds);
    }

    /** Base method... */
    public List getViewIds() {
        return ListUtils.fixedSizeList(viewIds);
    }

    /** Base method... */
    public void setModels(List models) {
        this.models = new ArrayList(models);
        // The form is appended after the caller's models, e.g. [a, b] becomes [a, b, form], which
        // lets controllers dispatch action methods to the form.
        this.models.add(this);
        setModelsOnControllers();
    }

    /** Base method... */
    public List getModels() {
        return ListUtils.fixedSizeList(models);
    }

    /** Base method... */
    public Component getComponent() {
        return root;
    }

    protected void copyProperties() {
        if (properties != null) {
            // One properties object is set on every element of the union of views and controllers,
            // so an object present in both lists is configured once.
            CollectionUtils.forAllDo(CollectionUtils.union(this.views, this.controllers), new Closure() {
                public void execute(Object o) {
                    ((IConfigurable) o).setProperties(properties);
                }
            });
        }
    }

    protected void retrieveViews() {
        this.views = new ArrayList();
        CollectionUtils.forAllDo(this.viewIds, new Closure() {
            IFormView formView = null;

            public void execute(Object o) {
                // An id the manager cannot resolve is logged and skipped, so views can end up
                // shorter than viewIds.
                this.formView = formManager.getFormView(o.toString());
                if (this.formView != null) {
                    this.formView.setForm(BaseForm.this);
                    views.add(this.formView);
                }
                else {
                    LogUtils.warn("Form View is null: " + o);
                }
            }
        });
    }

    protected void retrieveControllers() {
        this.controllers = new ArrayList();
        CollectionUtils.forAllDo(this.controllerIds, new Closure() {
            public void execute(Object o) {
                // Every controller id must resolve, since a null result fails on setForm.
                IFormController fc = formManager.getFormController(o.toString());
                fc.setForm(BaseForm.this);
                controllers.add(fc);
            }
        });
    }

    protected void setModelsOnControllers() {
        if (controllers != null) {
            // With no models yet, setModels() creates [form] and calls back into this method,
            // which pushes the list once; the loop below then pushes it again, so each controller
            // receives setModels() twice.
            if (models == null) {
                setModels(new ArrayList());
            }
            for (Iterator iter = controllers.iterator(); iter.hasNext();) {
                IFormController controller = (IFormController) iter.next();
                controller.setModels(models);
            }
        }
    }

    protected void setControllersOnViews() {
        if (views != null) {
            for (Iterator iter = views.iterator(); iter.hasNext();) {
                IFormView view = (IFormView) iter.next();
                view.setControllers(controllers);
            }
        }
    }

    public boolean startControllers() {
        boolean goodStartup = true;
        IFormController controller = null;

        // loop through the form controllers and do orderly initialization...
        for (Iterator cIter = this.controllers.iterator(); cIter.hasNext();) {
            controller = (IFormController) cIter.next();
            // Views are set before startup() because the controller's default startup binds its
            // listeners to the views' root components; every controller is started even after one
            // fails, and any failure makes the result false.
            controller.setViews(this.views);
            goodStartup &= controller.startup();
        }
        return goodStartup;
    }

    protected boolean disposeControllers() {
        boolean ok = true;
        Iterator iter = this.controllers.iterator();
        while (iter.hasNext()) {

            formManager.dispose((IFormController) iter.next());
        }
        return ok;
    }

    protected boolean disposeViews() {
        boolean ok = true;
        Iterator iter = this.views.iterator();
        while (iter.hasNext()) {

            formManager.dispose((IFormView) iter.next());
        }
        return ok;
    }

    protected void addComponents() {
        // The panel is created only if no root exists yet; view roots are then added in view
        // order.
        if (this.root == null) {
            this.root = new WorkspacePanel();
        }

        CollectionUtils.forAllDo(this.views, new Closure() {
            IFormView formView = null;

            public void execute(Object o) {
                this.formView = (IFormView) o;
                root.add(this.formView.getRootComponent());
            }
        });
    }

    // generated Java Bean property baseImpls...
    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    /** Override for debugging detail */
    public String toString() {
        StringBuffer sb;
        Object[] keys;

        sb = new StringBuffer("");
        sb.append("\r\n+-----------------------------");

        sb.append("\r\n|IForm: " + this.getClass().getName());
        sb.append("\r\n|  oid    =" + oid);
        sb.append("\r\n|");
        sb.append("\r\n+-----");
        sb.append("\r\n|  actions:");
        if (actionMap != null) {
            keys = actionMap.keys();
            if (keys != null) {
                for (int i = 0; i < keys.length; i++) {
                    sb.append("\r\n|    ");
                    sb.append(keys[i]);
                    sb.append(" = ");
                    sb.append(actionMap.get(keys[i]));
                }
            }
        }

        if (models != null) {
            sb.append("\r\n+-----");
            sb.append("\r\n|  models:");
            for (int i = 0; i < models.size(); i++) {
                sb.append("\r\n|     model[" + i + "]: ");

                // The form sits among its own models, so forms and editors are printed by class
                // name only; calling their toString() here would recurse.
                if (models.get(i) instanceof IForm || models.get(i) instanceof FormEditor) {
                    sb.append(StringUtils.replaceAll(models.get(i).getClass().getName(), "\r\n",
                            "\r\n|              "));
                }
                else {
                    sb.append(StringUtils.replaceAll(models.get(i).toString(), "\r\n", "\r\n|              "));
                }
            }
        }

        if (controllers != null) {
            sb.append("\r\n+-----");
            sb.append("\r\n|  controllers:");
            for (int i = 0; i < controllers.size(); i++) {
                sb.append("\r\n|     controller[" + i + "]: ");
                sb.append(StringUtils.replaceAll(controllers.get(i).toString(), "\r\n", "\r\n|                   "));
            }
        }

        if (views != null) {
            sb.append("\r\n+-----");
            sb.append("\r\n|  views:");
            for (int i = 0; i < views.size(); i++) {
                sb.append("\r\n|     view[" + i + "]: ");
                sb.append(StringUtils.replaceAll(views.get(i).toString(), "\r\n", "\r\n|              "));
            }
        }

        sb.append("\r\n+-----");
        return sb.toString();
    }
}
