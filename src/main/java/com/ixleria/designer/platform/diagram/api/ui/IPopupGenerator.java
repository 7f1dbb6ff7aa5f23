package com.ixleria.designer.platform.diagram.api.ui;

import java.awt.event.MouseEvent;
import java.util.List;

/**
 * The idea of this interface is that the components which will require
 * pop up menu generation will get access to this method that produces
 * a list with an action for each popup item
 *
 */
public interface IPopupGenerator {

  /**
   * Returns one action per popup item for the given mouse event.
   */
  public List getPopUpActions(MouseEvent evt);
}
