/*
 * Callbacks for a project's life cycle. Creation, opening, saving, closing and each property
 * change get a will-be method before the step and a has-been method after it. The open, save and
 * saveAs hooks may throw ProjectException. ProjectAdapter implements every method as a no-op.
 */
package com.ixleria.workspace.project.api;

public interface IProjectListener {
	/**
	 * Only the will-be methods declare VetoException; the has-be methods declare no checked
	 * exception.
	 */
	public void projectWillBeCreated(IProject project) throws com.ixleria.core.application.api.VetoException;
	public void projectHasBeenCreated(IProject project);
	public void projectWillBeOpened(IProject project) throws com.ixleria.core.application.api.VetoException;
	public void projectHasBeenOpened(IProject project);
	public void projectWillBeSaved(IProject project) throws com.ixleria.core.application.api.VetoException;
	public void projectHasBeenSaved(IProject project);
	public void projectWillBeClosed(IProject project) throws com.ixleria.core.application.api.VetoException;
	public void projectHasBeenClosed(IProject project);
	public void projectPropertyWillBeChanged(IProject project, String key, Object oldValue, Object newValue) throws com.ixleria.core.application.api.VetoException;
	public void projectPropertyHasBeenChanged(IProject project, String key, Object oldValue, Object newValue);
	public void open(IProject project) throws ProjectException;
	public void save(IProject project) throws ProjectException;
	public void saveAs(IProject project) throws ProjectException;
}
