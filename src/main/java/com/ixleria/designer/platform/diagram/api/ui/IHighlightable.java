package com.ixleria.designer.platform.diagram.api.ui;

import java.beans.PropertyChangeListener;

/**
 * Components which implement this interface can be
 * highlighted and will display themselves accordingly
 */
public interface IHighlightable {

  /**
   * Switches highlighting on or off; getHighlight reports the current state.
   */
  public void setHighlight(boolean highlight);

  public boolean getHighlight();


  public void addPropertyChangeListener(PropertyChangeListener listener);
  public void removePropertyChangeListener(PropertyChangeListener listener);
}
