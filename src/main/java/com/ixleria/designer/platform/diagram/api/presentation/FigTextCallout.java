/*
 * Builds a node from two child figs of equal size: a white rounded rectangle with zero line width,
 * then a FigTextArea above it. Both are created at the origin, and the node is translated once
 * both are added. resume restores the two fields from the loaded child list, and setText and
 * setOwner are passed on to the text area.
 */
package com.ixleria.designer.platform.diagram.api.presentation;

import java.awt.Color;
import java.util.List;

/**
 * FigTextCallout is a text area drawn over a rounded rectangle background.
 */
public class FigTextCallout extends FigNode {
  protected Fig figBackground = null;
  protected FigTextArea figTextArea = null;
  protected int radius = 16;

  // Construction
  public FigTextCallout() {
    FigTextCallout0(0, 0, 0, 0, Color.black, "arial", 13, false);
  }

  public FigTextCallout(int x, int y, int width, int height) {
    FigTextCallout0(x, y, width, height, Color.black, "arial", 13, false);
  }

  protected void FigTextCallout0(int x, int y, int width, int height, Color text_color,
                                String font_name, int font_size, boolean bold) {
    // Initialize size
    setWidth(width);
    setHeight(height);
    // Clears existing children so that running the initialiser again, as resume does when there
    // are no figs, does not stack duplicates.
    removeAll();

    //Initialize background fig
    figBackground = new FigRRect(0, 0, width, height);
    figBackground.setFillColor(new Color(255, 255, 255));
    figBackground.setLineWidth(0);
    addFig(figBackground);

    // Configure the textarea
    figTextArea = new FigTextArea(0, 0, width, height, text_color, font_name, font_size, bold);
    // Turns off style inheritance and removes the border and fill so the background fig supplies
    // the look.
    figTextArea.setInheritStyle(false);
    figTextArea.setLineWidth(0);
    figTextArea.setFilled(false);

    figTextArea.setText("");
    addFig(figTextArea);

    // Children are built at the origin, and the node's translate is applied only after both are
    // added.
    translate(x, y);
  }

  /**
   * After loading, each FigTextArea child is bound to figTextArea and every other child to
   * figBackground, so the last match of each kind wins.
   */
  public boolean resume() {
    if (!_started && super.resume()) {
      List figs = getFigs();
      if (figs == null) {
        FigTextCallout0(0, 0, 0, 0, Color.black, "arial", 13, false);
      } else {
        Object fig = null;
        for (int i = 0; i < figs.size(); i++) {
          Fig child = (Fig) figs.get(i);
          if (child instanceof FigTextArea) {
            figTextArea = (FigTextArea) child;
          } else {
            figBackground = (Fig) child;
          }
        }
      }
    }
    return _started;
  }

  public void setText(String text) {
    figTextArea.setText(text);
  }

  /**
   * The text area gets the same owner as the node.
   */
  public void setOwner(Object owner) {
    super.setOwner(owner);
    figTextArea.setOwner(owner);
  }
}
