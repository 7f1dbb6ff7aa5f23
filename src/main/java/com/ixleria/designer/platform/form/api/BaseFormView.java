package com.ixleria.designer.platform.form.api;

import com.ixleria.beans.ILifecycle;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.plugin.api.DefaultConfigurable;
import com.ixleria.util.UuidUtils;
import com.ixleria.workspace.window.api.IWindowManager;
import com.ixleria.workspace.window.impl.WindowManagerImpl;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BaseFormView provides a default instance members and concrete methods for some
 * of the features required by interface com.ixleria.designer.platform.form.api.IFormView
 * The best practice for the Form View implementation author is to extend
 * BaseFormView.
 *
 */
public class BaseFormView extends DefaultConfigurable implements ILifecycle, IFormView {
    // Display and utility members -------------------------------------------
    public static final String   PANEL_ID = "panelId";
    protected String             typeId   = null;

    // local instance members ------------------------------------------------
    protected IForm              parentForm       = null;
    protected List               controlers       = null;
    protected String                    oid              = null;
    protected String					panelOid         = null; 
    protected Component                   rootComponent    = null;

    // Constructors ----------------------------------------------------------
    public BaseFormView() {
        super();
    }

    /**
     * A given root skips lazy creation in getRootComponent.
     */
    public BaseFormView(Component root) {
        this();
        rootComponent = root;
    }


    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setForm(IForm form) {
        this.parentForm = form;
    }

    public Component getRootComponent() {
    	if (rootComponent == null) {
    		prepareRootComponent();
    	}
        return rootComponent;
    }


    /**
     * Returns the available components, keyed by String OID. This default implementation
     * follows two strategies: [1] if the rootComponent itself aquired an OID, it is returned
     * [2] if the rootComponent is a Container, then this Container and all its child widgets are
     * returned by their defined OID. Override for any alternate or more fine grained control
     * over the components available for view bindings.
     */
    public Map getComponents() {

        // Reads the field directly, so the root must already exist through getRootComponent or the
        // constructor.
        Map comps = new HashMap();

        if (rootComponent instanceof Container) {
            comps = getComponentsFromContainer((Container) rootComponent);
        }
        else if (rootComponent.getName() != null) {
            comps.put(rootComponent.getName(), rootComponent);
        }
        
        // try to get comps from IddComponent instantiate via an IDD Panel
        if (panelOid != null) {
        	// The registered window manager must be WindowManagerImpl, or the cast throws.
        	WindowManagerImpl twm = (WindowManagerImpl) Lookup.get(IWindowManager.class.getName());
        	Map iddComps = twm.getIddComponents(panelOid);
        	if (iddComps != null) {
        		// Panel components are added last, so they replace container components with the
        		// same name.
        		comps.putAll(iddComps);
        	}
        }
        
        return comps;
    }


    /**
     * Returns the components in a container keyed by the component name
     */
    protected Map getComponentsFromContainer(Container container) {
        // A named child is taken whole and its children are not searched; only unnamed containers
        // are descended. Example: a root "r" holding panel "p" with field "f" gives {r, p}. A
        // later duplicate name overwrites an earlier one.
        Map comps = new HashMap();

        if (container.getName() != null) {
            comps.put(container.getName(), container);
        }

        Component[] tmp = container.getComponents();

        for (int i = 0; i < tmp.length; i++) {
            if (tmp[i].getName() != null) {
                comps.put(tmp[i].getName(), tmp[i]);
            }
            else if (tmp[i] instanceof Container) {
                comps.putAll(getComponentsFromContainer((Container) tmp[i]));
            }
        }
        return comps;
    }

    /**
     * A plain Container is the default root. With PANEL_ID set, the window manager's panel
     * replaces it and panelOid is recorded for component lookup and for shutdown. Without it,
     * panelOid stays null.
     */
    protected void prepareRootComponent() {
    	if (rootComponent == null) {
    		rootComponent = new Container();
    		
    		//if this view should manually render an IDD panel
    		if (getProperty(PANEL_ID) != null) {
    			
    			//get panel from window manager
    			IWindowManager wm = (IWindowManager) 
    				Lookup.get(IWindowManager.class.getName());
    			panelOid = generatePanelOid();

    			rootComponent = wm.getPanel(
    				getProperty(PANEL_ID).toString(), panelOid);
    		}
    	}
    }
    
    protected String generatePanelOid() {
    	String oid = getOid();
		String viewId = (oid == null) ? typeId : oid;
		// Example: oid null and typeId "orders" give "viewpanel:viewOid=orders;panelOid=" plus a
		// new oid, so each call names a distinct panel.
		return "viewpanel:viewOid=" + viewId + ";panelOid=" + UuidUtils.createOid();
    }

    /* Required lifecycle methods stubbed... */
    public void addPropertyChangeListener(PropertyChangeListener component) {}
    /**
     * Copied. A null argument throws.
     */
    public void setControllers(List listeners) { controlers = new ArrayList(listeners); }
    public boolean init() { return true; }
    
    public boolean shutdown() {
    	//get window manager and dispose any IDD-generated window contents
    	IWindowManager wm = (IWindowManager)
    		Lookup.get(IWindowManager.class.getName());
    	wm.disposePanel(panelOid);
    	
		//clear root component (if there is one)
		if (rootComponent instanceof Container) {
			wm.disposePanel((Container) rootComponent);
    		rootComponent = null;
		}
    		
    	//clear controllers
        if (controlers != null) { 
        	controlers.clear(); 
        }
        return true; 
    }
    
    public boolean startup() { return true; }

    public String getTypeId() { return typeId; }
    public void setTypeId(String typeId) { this.typeId = typeId; }

    public String toString() {
        return super.toString() + " : " + "oid=" + oid;
    }
}
