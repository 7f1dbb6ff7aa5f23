package com.ixleria.designer.platform.model.api;

import com.ixleria.core.application.api.VetoException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;

/**
 * Only the will-be callbacks and vetoableChange declare VetoException, so only they can refuse an
 * add, a remove or a property change before it happens. The has-been callbacks and propertyChange
 * come afterwards and only report.
 */
public interface IEntityChangeListener extends VetoableChangeListener, PropertyChangeListener {

	/**
	 * When Entity Will Be Added
	 * 
	 * @param event
	 */
	public void entityWillBeAdded(EntityChangeEvent event) throws VetoException;

	/**
	 * When Entity Has Been Added
	 * 
	 * @param event
	 */
	public void entityHasBeenAdded(EntityChangeEvent event);

	/**
	 * When Entity Will Be Removed
	 * 
	 * @param event
	 */
	public void entityWillBeRemoved(EntityChangeEvent event) throws VetoException;

	/**
	 * When Entity Has Been Removed
	 * 
	 * @param event
	 */
	public void entityHasBeenRemoved(EntityChangeEvent event);

	/**
	 * When Entity Property Changes in within EntityChangeEvent
	 * 
	 * @param event
	 */
	public void vetoableChange(PropertyChangeEvent event) throws VetoException;

	/**
	 * When Entity Property Changes in within EntityChangeEvent
	 * 
	 * @param event
	 */
	public void propertyChange(PropertyChangeEvent event);

}
