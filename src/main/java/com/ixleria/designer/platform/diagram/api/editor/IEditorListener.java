package com.ixleria.designer.platform.diagram.api.editor;

import com.ixleria.designer.platform.diagram.api.presentation.Fig;

import java.awt.event.MouseEvent;

/**
 * Listener interface for the mouse entering and exiting a fig.
 */
public interface IEditorListener {
  /**
   * Called when mouse enters a fig.
   */
  public void mouseEntered(MouseEvent e, Fig f);
   /**
   * Called when mouse exits a fig.
   */
  public void mouseExited(MouseEvent e, Fig f);
}
