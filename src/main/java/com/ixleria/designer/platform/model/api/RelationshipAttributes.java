/*
 * Decorates an entity with attributes that belong to a single related entity, the one stored under
 * getRelationshipKey(). The decorator listens to that related entity and passes its property
 * changes on to its own listeners. It marks itself deleted once the related entity is removed or
 * can no longer be found. resume() must run before change forwarding starts for a relationship set
 * earlier.
 */
package com.ixleria.designer.platform.model.api;

import com.ixleria.core.application.api.NotificationSupport;
import com.ixleria.core.application.api.Notifier;
import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.command.api.ICommandManager;
import com.ixleria.core.command.impl.CommandManagerImpl;
import com.ixleria.core.directory.Lookup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public abstract class RelationshipAttributes extends EntityDecoratorAdapter
  implements IEntityChangeListener {
	
  /**
   * Guards resume() so the listener is registered at most once, however often resume is called.
   */
  boolean resumed = false;
  
  public RelationshipAttributes() {}
	
  /**
   * Registers on the current related entity, if there is one. A later change of the relationship
   * is handled by setRelationship instead.
   */
  public boolean resume() {
    if (resumed) {
      return(true);
    }
    IModelEntity relationshipEntity = getRelationship(getRelationshipKey());
    if (relationshipEntity != null) {
      relationshipEntity.addEntityChangeListener(this);
    }
    resumed = true;
    return(true);
  }
	
  public abstract String getRelationshipKey();
  
  public IModelEntity getRelationshipEntity() {
    if (isDeleted()) return null;
    
    // A missing related entity schedules deletion instead of marking it at once, so the caller
    // still gets null back this time.
    IModelEntity relationshipEntity = getRelationship(getRelationshipKey());
    if (relationshipEntity == null) {
      needToDelete();
    }
    return getRelationship(getRelationshipKey());
  }
  
  public IModelEntity setRelationship(String key, IModelEntity value) {
    if (isDeleted()) return null;
    // Only the tracked key moves the listener from the old related entity to the new one. Any
    // other key is passed straight to the superclass.
    if (key.equals(getRelationshipKey())) {
      // remove "old" listener and add "new" listener
      IModelEntity oldRelation = getRelationship(key);
      if (oldRelation != null) {
        oldRelation.removeEntityChangeListener(this);
      }
      value.addEntityChangeListener(this);
    }
    return super.setRelationship(key, value);
  }
  
  /**
   * Defers markDeleted() through the command manager's executeLater rather than changing the
   * deleted state while the current call is still running.
   */
  protected void needToDelete() {
    ICommandManager commandManager =
      (ICommandManager) Lookup.get("com.ixleria.core.command.api.ICommandManager"); 
    ((CommandManagerImpl) commandManager).executeLater(new Object() {
      public void execute() { markDeleted(); }
    }, null);
  }
  
  public void entityWillBeAdded(EntityChangeEvent changeEvent) throws VetoException {}
  public void entityWillBeRemoved(EntityChangeEvent changeEvent) throws VetoException {}
  
  public void propertyChange(PropertyChangeEvent changeEvent) {    
    if (isDeleted()) return;
    
    IModelEntity relationshipEntity = getRelationshipEntity();
  
    if (relationshipEntity == null) {
      return;
    }
    // Skips events raised by this decorator or by other relationship attributes, so changes are
    // not passed back and forth between decorators.
    if (changeEvent.getSource() == this) {
      return;  // you don't get change events for yourself
    }
    if (changeEvent.getSource() instanceof RelationshipAttributes) {
      return;  // ignore changes from other relationship attributes
    }
    fireEntityHasBeenChanged((EntityChangeEvent) changeEvent);
  }
  
  /**
   * Returns the result of NotificationSupport.notifyListeners, or 0 when there is no listener
   * list.
   */
  public int fireEntityHasBeenChanged(final EntityChangeEvent changeEvent) {
    List listeners = getPropertyChangeListeners();
    if (listeners != null) {
      return NotificationSupport.notifyListeners(new Notifier() {
        public void notify(Object listener) throws Exception  {
          ((PropertyChangeListener)listener).propertyChange(changeEvent);
        }
      }, listeners, new Object[0]);
    }
    return(0);
  }
	
  public void vetoableChange(PropertyChangeEvent changeEvent) throws VetoException {
  }

  public void entityHasBeenAdded(EntityChangeEvent changeEvent) {}
  
  public void entityHasBeenRemoved(EntityChangeEvent changeEvent) {
    if (isDeleted()) return;
    // Deletes this decorator when the removed entity is its related entity, or when the related
    // entity is already gone or deleted.
    if (changeEvent.getEntity() == getRelationshipEntity() ||
        getRelationshipEntity() == null ||
        getRelationshipEntity().isDeleted()) {
      markDeleted();
    }
  }
}
