package com.ixleria.designer.platform.editor.api;

import com.ixleria.beans.IOrderable;
import com.ixleria.beans.IStereotyped;
import com.ixleria.workspace.window.api.IWorkspaceComponent;

import java.awt.Container;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Icon;

/**
 * The editor interface.
 */
public interface IEditor extends IWorkspaceComponent, IStereotyped, IOrderable {

  /**
   * Indicates whether the editor may be applied to the specified
   * subject object.
   */
  public boolean isApplicableFor(Object editedObjects);

  /**
   * Indicates whether the editor may be used as a child editor in 
   * a compound editor.
   */
  public boolean acceptPlacement(IEditor parentEditor);
  
  /**
   * The user interface component that comprises the editor.
   */
  public Container getContainer();

  /**
   * Adds a child editor.
   */
  public void addChildEditor(IEditor childEditor);
  
  /**
   * The model elements that the editor is browsing/editing.
   */
  public Object getEditedObjects();

  /**
   * Sets the subject returned by getEditedObjects.
   */
  public void setEditedObjects(Object object);

  /**
   * Gets the editor priority. This can be used when searching for 
   * editors that are directly applicable to the specified editable 
   * elements, but also outside of the set of applicable editors.
   */
  public int getPriority();
  
  /**
   * Sets the value returned by getPriority.
   */
  public void setPriority(int priority);
  
  /**
   * Sets the value returned by getTypeId.
   */
  public void setTypeId(String typeId);
  
  public String getTypeId(); // editor type name

  public List getChildEditors();

  /**
   * Gets the title associated with this editor. 
   * This is used when updating the tab's title.
   */
  public String getTitle();

  /**
   * A tab title follows this value only if the editor reports the change to its property change
   * listeners.
   */
  public void setTitle(String title);

  /**
   * Gets the icon associated with this editor. 
   * This is used when updating the tab's icon.
   */
  public Icon getIcon();

  /**
   * Sets the icon associated with this editor. 
   */
  public void setIcon(String icon);

  /**
   * Flag indicating whether the editor should be wrapped in
   * a scroll pane.
   */
  public boolean isScrollable();

  /** 
   * Sets the active state of the editor.
   */
  public void setActive(boolean active);
   

  /**
   * EditorWorkspacePanel sets this to true for the selected tab and to false for the tab it
   * leaves.
   */
  public boolean isActive();

  /**
   * EditorWorkspacePanel registers here when updateProperties is set and unregisters when the tab
   * is removed.
   */
  public void addPropertyChangeListener(PropertyChangeListener listener);

  public void removePropertyChangeListener(PropertyChangeListener listener);

}
