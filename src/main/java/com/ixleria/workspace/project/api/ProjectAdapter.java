package com.ixleria.workspace.project.api;

import com.ixleria.core.application.api.VetoException;

/**
 * No-op implementation of every callback, so subclasses override only what they need.
 */
public class ProjectAdapter implements IProjectListener {
	public void projectWillBeCreated(IProject project) throws VetoException {
		// do nothing
	}
	
	public void projectHasBeenCreated(IProject project) {
		// do nothing
	}
	
	public void projectWillBeOpened(IProject project) throws VetoException {
		// do nothing
	}
	
	public void projectHasBeenOpened(IProject project) {
		// do nothing
	}
	
	public void projectWillBeSaved(IProject project) throws VetoException {
		// do nothing
	}
	
	public void projectHasBeenSaved(IProject project) {
		// do nothing
	}
	
	public void projectWillBeClosed(IProject project) throws VetoException {
		// do nothing
	}
	
	public void projectHasBeenClosed(IProject project) {
		// do nothing
	}
	/**
	 * These two overrides drop the VetoException clause, so subclasses overriding them cannot
	 * declare it either.
	 */
	public void projectPropertyWillBeChanged(IProject project, String property, Object oldValue, Object newValue) {
		// do nothing
	}
	
	public void projectPropertyHasBeenChanged(IProject project, String property, Object oldValue, Object newValue) {
		// do nothing
	}
	/**
	 * Does nothing, so an adapter never fails open, save or save-as unless a subclass throws.
	 */
	public void open(IProject project) throws ProjectException {
		// do nothing
	}
	
	public void save(IProject project) throws ProjectException {
		// do nothing
	}
	
	public void saveAs(IProject project) throws ProjectException {
		// do nothing
	}


}
