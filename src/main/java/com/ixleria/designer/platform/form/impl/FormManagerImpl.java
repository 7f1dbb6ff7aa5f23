package com.ixleria.designer.platform.form.impl;

import com.ixleria.beans.IIdentifiable;
import com.ixleria.beans.ILifecycle;
import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.core.plugin.api.Plugin;
import com.ixleria.core.plugin.api.TypedObject;
import com.ixleria.core.plugin.rules.IxleriaObjectCreateRule;
import com.ixleria.core.plugin.rules.PluginObjectCreatedRule;
import com.ixleria.core.plugin.rules.PluginRuleSet;
import com.ixleria.designer.platform.form.api.BaseForm;
import com.ixleria.designer.platform.form.api.BaseFormView;
import com.ixleria.designer.platform.form.api.FormControllerType;
import com.ixleria.designer.platform.form.api.FormType;
import com.ixleria.designer.platform.form.api.FormViewType;
import com.ixleria.designer.platform.form.api.IForm;
import com.ixleria.designer.platform.form.api.IFormController;
import com.ixleria.designer.platform.form.api.IFormManager;
import com.ixleria.designer.platform.form.api.IFormView;
import com.ixleria.util.UuidUtils;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSet;

/**
 * The form manager. Form, view and controller types come from the addForm, addFormView and
 * addFormController sockets; each getForm, getFormView and getFormController call makes a new
 * instance of its type, with the type's properties and a fresh oid. The instances it made are held
 * until disposed, so disposing one twice, or null, does nothing.
 */
public class FormManagerImpl extends DefaultModule implements IFormManager {

    protected Map formTypes = new HashMap();
    protected Map viewTypes = new HashMap();
    protected Map controllerTypes = new HashMap();

    /** The forms made and not disposed, in order. */
    protected List forms = new ArrayList();

    /** The views and controllers made or taken in and not disposed. */
    protected Set parts = Collections.newSetFromMap(new IdentityHashMap());

    public FormManagerImpl() {
        super();
        setOid(OID);
        socketIds.add(ADD_VIEW_SOCKET_ID);
        socketIds.add(ADD_CONTROLLER_SOCKET_ID);
        socketIds.add(ADD_FORM_SOCKET_ID);
    }

    // ------------------------------------------------------------------ forms

    public IForm getForm(String id, Object[] models) {
        return getForm(id, models, null);
    }

    /**
     * Makes the form of the type (a BaseForm unless the type names a class), gives it the type's
     * view ids, controller ids and properties, initialises it, adds the controllers given and then
     * the models. The form is not started. Returns null for an unknown type.
     */
    public IForm getForm(String id, Object[] models, IFormController[] controllers) {
        FormType type = (FormType) formTypes.get(id);
        if (type == null) {
            log.error("Unknown form type " + id);
            return null;
        }
        IForm form = null;
        try {
            form = type.getTypeClass() == null && type.getXml() == null
                ? new BaseForm() : (IForm) type.getInstance(null);
            if (form == null) {
                log.error("Can't create form of type " + id);
                return null;
            }
            BeanUtils.copyProperties(form, type);
        }
        catch (Exception e) {
            log.error("Can't create form of type " + id, e);
            return null;
        }
        form.setOid(createOid(id));
        forms.add(form);

        form.init();
        for (int i = 0; controllers != null && i < controllers.length; i++) {
            if (controllers[i] != null) {
                controllers[i].setForm(form);
                form.addController(controllers[i]);
                parts.add(controllers[i]);
            }
        }
        form.setModels(models == null ? new ArrayList() : Arrays.asList(models));
        return form;
    }

    /**
     * Makes a form over a panel built by the caller: the panel is the form's one view and stays
     * where the caller put it, the controller is its one controller and the model its model. The
     * form is not started.
     */
    public IForm getForm(Object model, Container panel, IFormController controller) {
        BaseFormView view = new BaseFormView(panel);
        view.setOid(createOid("view"));
        PanelForm form = new PanelForm(panel, view, controller);
        form.setOid(createOid("form"));
        parts.add(view);
        parts.add(controller);
        forms.add(form);
        form.setModels(Collections.singletonList(model));
        return form;
    }

    public List getAllForms() {
        return new ArrayList(forms);
    }

    public void addFormType(FormType formType) {
        formTypes.put(formType.getTypeId(), formType);
    }

    // ------------------------------------------------------------------ views and controllers

    public FormViewType getViewType(String id) {
        return (FormViewType) viewTypes.get(id);
    }

    public void addFormViewType(FormViewType formViewType) {
        viewTypes.put(formViewType.getTypeId(), formViewType);
    }

    /**
     * @return a new view of the type with the type's properties (such as panelId), or null for an
     *         unknown type
     */
    public IFormView getFormView(String id) {
        IFormView view = (IFormView) newInstance(getViewType(id), id);
        if (view != null) {
            view.setTypeId(id);
            parts.add(view);
        }
        return view;
    }

    public void addFormControllerType(FormControllerType formControllerType) {
        controllerTypes.put(formControllerType.getTypeId(), formControllerType);
    }

    /**
     * @return a new, initialised controller of the type, or null for an unknown type
     */
    public IFormController getFormController(String id) {
        IFormController controller = (IFormController) newInstance((TypedObject) controllerTypes.get(id), id);
        if (controller != null) {
            controller.setTypeId(id);
            controller.init();
            parts.add(controller);
        }
        return controller;
    }

    protected Object newInstance(TypedObject type, String id) {
        if (type == null) {
            log.error("Unknown form part type " + id);
            return null;
        }
        try {
            Object o = type.getInstance(null);
            BeanUtils.copyProperties(o, type);
            ((IIdentifiable) o).setOid(createOid(id));
            return o;
        }
        catch (Exception e) {
            log.error("Can't create form part of type " + id, e);
            return null;
        }
    }

    protected String createOid(String id) {
        return id + ":" + UuidUtils.createOid();
    }

    // ------------------------------------------------------------------ dispose

    public void dispose(IForm form) {
        if (form != null && forms.remove(form)) {
            form.shutdown();
        }
    }

    public void dispose(IFormView formView) {
        if (formView != null && parts.remove(formView) && formView instanceof ILifecycle) {
            ((ILifecycle) formView).shutdown();
        }
    }

    public void dispose(IFormController formController) {
        if (formController != null && parts.remove(formController)) {
            formController.shutdown();
        }
    }

    /**
     * A form over a panel the caller has placed: adding components leaves the panel where it is.
     */
    protected static class PanelForm extends BaseForm {
        protected Container panel;

        PanelForm(Container panel, IFormView view, IFormController controller) {
            this.panel = panel;
            view.setForm(this);
            views = new ArrayList(Collections.singletonList(view));
            viewIds = new ArrayList();
            controllers = new ArrayList();
            controllerIds = new ArrayList();
            if (controller != null) {
                controller.setForm(this);
                controllers.add(controller);
            }
            setControllersOnViews();
        }

        protected void addComponents() {
        }

        public Component getComponent() {
            return panel;
        }
    }

    // ------------------------------------------------------------------ plugin host

    /**
     * <code>&lt;formView typeId="" typeClass=""&gt;</code>, <code>&lt;formController typeId=""
     * typeClass=""&gt;</code> and <code>&lt;form typeId="" typeClass=""&gt;</code>; inside them
     * <code>&lt;stereotype&gt;name&lt;/stereotype&gt;</code>, <code>&lt;property name="" value=""/&gt;</code>,
     * and for forms <code>&lt;view id=""/&gt;</code> and <code>&lt;controller id=""/&gt;</code>.
     */
    public RuleSet getParserRules(String socketId) {
        if (ADD_VIEW_SOCKET_ID.equals(socketId)) {
            return new TypeRuleSet("formView", FormViewType.class);
        }
        if (ADD_CONTROLLER_SOCKET_ID.equals(socketId)) {
            return new TypeRuleSet("formController", FormControllerType.class);
        }
        if (ADD_FORM_SOCKET_ID.equals(socketId)) {
            return new TypeRuleSet("form", FormType.class);
        }
        log.error("getParserRules() - unknown socket " + socketId);
        return null;
    }

    public void addPlugin(Plugin plugin) {
        Object o = plugin.getPluginObject();
        if (ADD_VIEW_SOCKET_ID.equals(plugin.getSocketId()) && o instanceof FormViewType) {
            addFormViewType((FormViewType) o);
        }
        else if (ADD_CONTROLLER_SOCKET_ID.equals(plugin.getSocketId()) && o instanceof FormControllerType) {
            addFormControllerType((FormControllerType) o);
        }
        else if (ADD_FORM_SOCKET_ID.equals(plugin.getSocketId()) && o instanceof FormType) {
            addFormType((FormType) o);
        }
        else {
            log.error("addPlugin() - can't take " + o + " on " + plugin.getSocketId());
        }
    }

    public void removePlugin(Plugin plugin) {
        Object o = plugin.getPluginObject();
        if (o instanceof FormViewType) {
            viewTypes.remove(((FormViewType) o).getTypeId());
        }
        else if (o instanceof FormControllerType) {
            controllerTypes.remove(((FormControllerType) o).getTypeId());
        }
        else if (o instanceof FormType) {
            formTypes.remove(((FormType) o).getTypeId());
        }
    }

    protected static class TypeRuleSet extends PluginRuleSet {
        protected String element;
        protected Class defaultClass;

        TypeRuleSet(String element, Class defaultClass) {
            this.element = element;
            this.defaultClass = defaultClass;
        }

        public void addRuleInstances(Digester digester) {
            String pattern = "*/" + element;
            digester.addRule(pattern, new IxleriaObjectCreateRule(defaultClass));
            digester.addSetProperties(pattern);
            digester.addCallMethod(pattern + "/stereotype", "addStereotype", 0);
            digester.addCallMethod(pattern + "/property", "setProperty", 2);
            digester.addCallParam(pattern + "/property", 0, "name");
            digester.addCallParam(pattern + "/property", 1, "value");
            digester.addCallMethod(pattern + "/view", "addViewId", 1);
            digester.addCallParam(pattern + "/view", 0, "id");
            digester.addCallMethod(pattern + "/controller", "addControllerId", 1);
            digester.addCallParam(pattern + "/controller", 0, "id");
            digester.addRule(pattern, new PluginObjectCreatedRule());
        }
    }
}
