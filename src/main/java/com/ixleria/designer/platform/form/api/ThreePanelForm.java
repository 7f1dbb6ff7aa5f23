/*
 * Lays out a form as a header, a content area and a button bar stacked vertically in a
 * GridBagLayout. retrieveViews asks the form manager for each configured view id and sorts the
 * views into the three slots by their type's stereotype. Any slot left empty falls back to a
 * default view id. addComponents then puts each view's root component into its panel and builds a
 * new root; it dereferences all three views, so it expects retrieveViews to have filled every
 * slot.
 */
package com.ixleria.designer.platform.form.api;

import com.ixleria.ui.components.EdgeBorder;
import com.ixleria.workspace.window.api.WorkspacePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Iterator;

public class ThreePanelForm extends BaseForm{
	protected String headerViewId = "view.threePanelForm.header";
	protected String buttonBarViewId = "view.threePanelForm.buttonBar";
	protected String contentViewId = "view.threePanelForm.content";
	protected IFormView headerView = null;
	protected IFormView buttonBarView = null;
	protected IFormView contentView = null;
	protected WorkspacePanel header = new WorkspacePanel();
	protected WorkspacePanel buttonBar = new WorkspacePanel();
	protected WorkspacePanel content = new WorkspacePanel();
	/**
	 * Static, so one set of constraints built in the static block is shared by every instance.
	 */
	protected static GridBagConstraints headerGbc = null;
	protected static GridBagConstraints buttonBarGbc = null;
	protected static GridBagConstraints contentGbc = null;
	
	static{
		headerGbc = new GridBagConstraints();
		headerGbc.anchor = GridBagConstraints.NORTH;
		headerGbc.fill = GridBagConstraints.HORIZONTAL;
		headerGbc.gridheight = 1;
		headerGbc.gridwidth = 1;
		headerGbc.gridx = 0;
		headerGbc.gridy = 0;
		headerGbc.weightx = 1;
		headerGbc.weighty = 0;
		contentGbc = new GridBagConstraints();
		contentGbc.anchor = GridBagConstraints.NORTHWEST;
		contentGbc.fill = GridBagConstraints.BOTH;
		contentGbc.gridheight = 1;
		contentGbc.gridwidth = 1;
		contentGbc.gridx = 0;
		contentGbc.gridy = 1;
		contentGbc.weightx = 1;
		// Content gets weight 10 while the header and button bar get 0, so all extra vertical
		// space goes to the content row.
		contentGbc.weighty = 10;
		buttonBarGbc = new GridBagConstraints();
		buttonBarGbc.anchor = GridBagConstraints.SOUTH;
		buttonBarGbc.fill = GridBagConstraints.HORIZONTAL;
		buttonBarGbc.gridheight = 1;
		buttonBarGbc.gridwidth = 1;
		buttonBarGbc.gridx = 0;
		buttonBarGbc.gridy = 2;
		buttonBarGbc.weightx = 1;
		buttonBarGbc.weighty = 0;

	}
	protected void addComponents(){
		content.removeAll();
		content.add(contentView.getRootComponent());
		header.removeAll();
		header.add(headerView.getRootComponent());
		header.setBorder(new EdgeBorder(0,null,0,null,1,content.getBackground().darker(),0,null));
		buttonBar.removeAll();
		buttonBar.add(buttonBarView.getRootComponent());
		buttonBar.setBorder(new EdgeBorder(1,content.getBackground().darker(),0,null,0,null,0,null));

		// A fresh root is built on each call, replacing any earlier one.
		root = new WorkspacePanel();
		root.setLayout(new GridBagLayout());
		root.add(header,headerGbc);
		root.add(content,contentGbc);
		root.add(buttonBar,buttonBarGbc);
	}
	
	protected void retrieveViews(){
		views = new ArrayList();
		if(viewIds != null){
			for(Iterator i = viewIds.iterator(); i.hasNext();){
				// Concatenating with an empty string turns any id into a String; a null id becomes
				// "null".
				IFormView view = formManager.getFormView(i.next()+"");
				if(view != null){
					FormViewType type = formManager.getViewType(view.getTypeId());
					boolean added = false;
					// Stereotypes are checked in order header, buttonBar, content, so a view typed
					// as both header and content fills only the header slot. A later view with the
					// same stereotype replaces the earlier one in its slot, but both stay in
					// views.
					if(type.isStereotype("header")){
						headerViewId = view.getTypeId();
						headerView = view;
						added = true;
					}
					else if(type.isStereotype("buttonBar")){
						buttonBarView = view;
						buttonBarViewId = view.getTypeId();
						added = true;
					}
					else if(type.isStereotype("content")){
						contentView = view;
						contentViewId = view.getTypeId();
						added = true;
					}
					// Views with none of the three stereotypes are dropped and never bound to this
					// form.
					if(added){
						views.add(view);
						view.setForm(this);
					}
				}				
			}
		}
		// fall back to the default views for any panel left unassigned
		if(headerView == null){
			// Fallback views are neither added to views nor given setForm.
			headerView = formManager.getFormView(headerViewId);
		}
		if(buttonBarView == null){
			buttonBarView = formManager.getFormView(buttonBarViewId);
		}
		if(contentView == null){
			contentView = formManager.getFormView(contentViewId);
		}
	}

	public ThreePanelForm() {
		super();
	}
	/**
	 * @return Returns the contentView.
	 */
	public IFormView getContentView() {
		return contentView;
	}
	/**
	 * @return Returns the headerView.
	 */
	public IFormView getHeaderView() {
		return headerView;
	}
	/**
	 * @return Returns the headerViewId.
	 */
	public String getHeaderViewId() {
		return headerViewId;
	}
}
