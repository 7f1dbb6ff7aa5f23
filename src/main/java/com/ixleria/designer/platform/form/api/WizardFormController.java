/*
 * Form controller that shows one JPanel at a time inside the component named "wizard". setupWizard
 * collects every JPanel among the content view's components, keyed by name, and gives the wizard
 * container a BorderLayout. setPanel swaps the chosen panel into the center and writes its key
 * into each model's "panel" property. startup shows the "start" panel, and handleSetPanel switches
 * to the panel named by the event's source component.
 */
package com.ixleria.designer.platform.form.api;

import com.ixleria.beans.IReflectiveBean;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JPanel;

public class WizardFormController extends BeanFormController{
	public static final String WIZARD_KEY = "wizard";
	protected Map panels = null;
	protected String currentPanel = null;

	public WizardFormController() {
		super();
	}

	/**
	 * @return boolean
	 */
	public boolean startup() {
		if(started){
			return true;
		}
		else if(super.startup()){
			setPanel("start");
			return true;
		}
		return false;
	}
	public void setPanel(String key){
		if(panels == null){
			setupWizard();
			
		}
		// Compares against the raw key, prefix included, so "target_step2" and "step2" count as
		// different panels.
		if(key.equals(currentPanel)){
			return;
		}
		this.currentPanel = key;
		// component names may carry a "target_" prefix in front of the panel key
		if(key.startsWith("target_")){
			// For example "target_step2" becomes "step2".
			key = key.substring("target_".length(),key.length());
		}
		Container wizard = (Container)getComponent(WIZARD_KEY);
		wizard.removeAll();
		wizard.add((Component)panels.get(key),BorderLayout.CENTER);
		wizard.validate();
		wizard.repaint();
		Iterator models = getModels().iterator();
		while(models.hasNext()){
			IReflectiveBean model = (IReflectiveBean)models.next();
			model.setProperty("panel",key);
		}

	}
	public void handleSetPanel(ActionEvent event){
		if(panels == null){
			setupWizard();
			
		}
		if(event.getSource() instanceof Component){
			setPanel(((Component)event.getSource()).getName());
		}
	}
	protected void setupWizard(){
		panels = new HashMap();
		// Assumes the form is a ThreePanelForm; the panels come only from its content view.
		Map components = ((ThreePanelForm)getForm()).getContentView().getComponents();
		Iterator keys = components.keySet().iterator();
		while(keys.hasNext()){
			String key = (String)keys.next();
			if(components.get(key) instanceof JPanel){
				panels.put(key,components.get(key));
			}
		}
		((Container)getComponent(WIZARD_KEY)).removeAll();
		((Container)getComponent(WIZARD_KEY)).setLayout(new BorderLayout());
	}
}
