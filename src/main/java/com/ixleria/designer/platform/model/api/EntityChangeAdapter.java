/*
 * Gives empty bodies to six entity-change listener callbacks, so a subclass overrides only those
 * it needs; by default nothing is vetoed and no change is handled.
 */
package com.ixleria.designer.platform.model.api;

import com.ixleria.core.application.api.VetoException;

import java.beans.PropertyChangeEvent;

public class EntityChangeAdapter implements IEntityChangeListener {
    public void entityWillBeAdded(EntityChangeEvent e) throws VetoException {
    }

    public void entityHasBeenAdded(EntityChangeEvent e) {
    }

    public void entityWillBeRemoved(EntityChangeEvent e)
        throws VetoException {
    }

    public void entityHasBeenRemoved(EntityChangeEvent e) {
    }

    public void vetoableChange(PropertyChangeEvent e) throws VetoException {
    }

    public void propertyChange(PropertyChangeEvent e) {
    }
}
