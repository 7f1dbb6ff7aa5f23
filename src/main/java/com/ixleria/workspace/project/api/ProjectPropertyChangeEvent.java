/*
 * A PropertyChangeEvent for a project property that adds a state-change code and keeps its own
 * settable key and values.
 */
package com.ixleria.workspace.project.api;

import java.beans.PropertyChangeEvent;

public class ProjectPropertyChangeEvent extends PropertyChangeEvent{
	public static final int NO_STATE_CHANGE = 0; // property had value and still hasn't 
	public static final int PROPERTY_ADDED = 1;  // new property added
	public static final int PROPERTY_CHANGED = 2;  // property's value changed
	public static final int PROPERTY_REMOVED = 3;  // existing property removed
		
	protected String key = null;
	protected Object oldValue = null;
	protected Object newValue = null;
	protected int stateChange; 
	
	/**
	 * The constructor takes newValue before oldValue, but passes them to super in
	 * PropertyChangeEvent's order, old then new.
	 */
	public ProjectPropertyChangeEvent(IProject project, String key, Object newValue, Object oldValue, int stateChange) {
		super(project, key, oldValue, newValue);
		this.key = key;
		this.newValue = newValue;
		this.oldValue = oldValue;
		this.stateChange = stateChange;		
	}

	public IProject getProject() {return (IProject) super.getSource();}
	public String getKey() {return key;}
	/**
	 * These getters read this class's fields, so after a setter runs they differ from what super
	 * still holds. For example, getPropertyName() keeps the constructor key after setKey.
	 */
	public Object getNewValue() {return newValue;}
	public Object getOldValue() {return oldValue;}
	public int getStateChange() {return stateChange;}
	
	public void setKey(String key) {this.key = key;} 	
	public void setNewValue(Object newValue) {this.newValue = newValue;}
	public void setOldValue(Object oldValue) {this.oldValue = oldValue;}
	public void setStateChange( int stateChange) {this.stateChange = stateChange;}
}
