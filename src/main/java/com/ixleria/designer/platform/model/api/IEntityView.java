package com.ixleria.designer.platform.model.api;

import com.ixleria.beans.IIdentifiable;

/**
 * The EntityView is used for a Tree or other view of Model Elements.
 * 
 */
public interface IEntityView extends IEntityChangeListener, IIdentifiable {

}
