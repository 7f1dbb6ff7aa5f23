package com.ixleria.designer.platform.model.api;

/**
 * Interface for Model Entity Decorator that delegates to a Model Entity
 *
 * @see IModelEntity
 */
public interface IModelEntityDecorator extends IModelEntity {

	/**
	 * Sets the entity that this decorator's IModelEntity calls delegate to.
	 */
	public void setModelEntity(IModelEntity entity);

	public IModelEntity getModelEntity();

}
