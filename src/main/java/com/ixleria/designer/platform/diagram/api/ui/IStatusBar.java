package com.ixleria.designer.platform.diagram.api.ui;

/**
 * Interface that define the behaviour of any object that will use a
 * status coming from an editor
 */
public interface IStatusBar {


  /**
   * Displays the given status text coming from an editor.
   */
  public void showStatus(String text);

}
