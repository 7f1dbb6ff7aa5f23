/*
 * A lifecycle-managed property change listener that is bound to a model entity through setEntity.
 */
package com.ixleria.designer.platform.model.api;

import com.ixleria.beans.ILifecycle;

import java.beans.PropertyChangeListener;

public interface IEntityAwareModel extends ILifecycle, PropertyChangeListener {

	public void setEntity(IModelEntity modelEntity);

}
