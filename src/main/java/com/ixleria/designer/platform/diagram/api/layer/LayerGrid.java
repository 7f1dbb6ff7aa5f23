/*
 * Paints a background fill and a grid of lines over the whole editor area, with every fourth line
 * darker, and holds no Figs, so content lookups come back empty. As a drop-target listener, it
 * tracks where an acceptable drag is over the diagram. Drag events store the pointer in target, in
 * unscaled coordinates, and request a full repaint. paintContents then draws a box, snapped to a
 * 32 grid, around that point. A target of (-1, -1) means no marker, and dragExit and drop reset it
 * to that.
 */
package com.ixleria.designer.platform.diagram.api.layer;

import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.graph.INode;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.Collections;
import java.util.List;

public class LayerGrid extends Layer implements DropTargetListener {

  private int gridSpacing = 16;

  private boolean snap = false;

  protected Color _primaryLineColor = new Color(220, 220, 220);

  protected int _boldOffset = 25;

  /**
   * Derived once from the default line color during field initialisation, before any constructor
   * body runs, so 220 minus 25 gives 195 per channel even when the four-argument constructor
   * supplies another grid color.
   */
  protected Color _boldLineColor = new Color(_primaryLineColor.getRed() - _boldOffset,
      _primaryLineColor.getGreen() - _boldOffset, _primaryLineColor.getBlue() - _boldOffset);

  protected Color _bgColor = Color.white;

  protected boolean _paintBackground = true;

  private int byteSize = 2;

  private final int charSize = 5;

  public LayerGrid() {
    super("Grid");
  }

  public LayerGrid(Color grid, Color bgColor, int gridSize, boolean showGrid) {
    super("Grid");
    _primaryLineColor = grid;
    _bgColor = bgColor;
    // gridSize must be nonzero because directlyPaintLines divides by the spacing; the last
    // argument is stored in snap.
    gridSpacing = gridSize;
    snap = showGrid;
  }

  @Override
  public List getContents() {
    return Collections.EMPTY_LIST;
  }

  @Override
  public Fig findPresentationFor(Object o) {
    return null;
  }

  @Override
  public synchronized void paintContents(Graphics g) {
    directlyPaintLines(g, _paintBackground);
    // Negative coordinates mean no drag is being tracked, so the marker is skipped.
    if (target.x >= 0 && target.y >= 0) {
      paintTarget(g);
    }
  }

  /**
   * Snaps a copy of the target to a 32 grid and draws a 64x64 box around the snapped point: a
   * faint fill inset by 7 and three nested outlines.
   */
  protected void paintTarget(Graphics g) {
    int size = 32;
    Point p = new Point(target);
    getEditor().snap(p, size);
    Color old = g.getColor();
    g.setColor(new Color(0, 0, 0, 25));
    int x = p.x - size;
    int y = p.y - size;
    int w = 2 * size;
    int h = 2 * size;
    Color c = new Color(0, 0, 0, 25);
    g.setColor(c);
    g.fillRect(x + 7, y + 7, w - 13, h - 13);
    c = new Color(0, 0, 0, 50);
    g.setColor(c);
    g.drawRect(x + 1, y + 1, w - 2, h - 2);
    g.drawRect(x + 2, y + 2, w - 4, h - 4);
    g.drawRect(x + 3, y + 3, w - 6, h - 6);
    g.setColor(old);
  }

  protected Editor getEditor() {
    // Prefers the first editor attached to this layer and falls back to the globally current one.
    if (_editors != null && _editors.size() > 0) return (Editor) _editors.get(0);

    return Globals.getCurrentEditor();
  }

  protected void directlyPaintLines(Graphics g, boolean paintBackground) {
    Dimension d = getEditor().getSize();
    // The bounds always start at the origin, so startX and startY below work out to one spacing
    // before zero.
    bounds.x = 0;
    bounds.y = 0;
    bounds.width = d.width;
    bounds.height = d.height;

    if (paintBackground == true) {
      g.setColor(_bgColor);
      g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    int startX = (bounds.x / gridSpacing) * gridSpacing - gridSpacing;
    int startY = (bounds.y / gridSpacing) * gridSpacing - gridSpacing;
    int lastX = startX;
    int lastY = startY;

    // Example with width 100 and spacing 16: startX is -16 and countX is 8, and the vertical loop
    // stops at i = 2, drawing 7 lines at -16, 0, 16 and so on up to 80.
    int countX = bounds.width / gridSpacing + 2;
    int countY = bounds.height / gridSpacing + 2;

    int maxX = bounds.x + bounds.width;
    int maxY = bounds.y + bounds.height;

    // every fourth line is drawn in the bold color
    int boldCount = 2;
    g.setColor(_primaryLineColor);
    for (int i = countX; i > 1; lastX += gridSpacing, i--) {
      if (boldCount == 3) {
        g.setColor(_boldLineColor);
        g.drawLine(lastX, 0, lastX, maxY);
        g.setColor(_primaryLineColor);
        boldCount = 0;
      }
      else {
        g.drawLine(lastX, 0, lastX, maxY);
        boldCount++;
      }
    }

    boldCount = 2;
    // Unlike the vertical loop, this runs down to i = 1, so countY lines are drawn.
    for (int i = countY; i > 0; lastY += gridSpacing, i--) {
      if (boldCount == 3) {
        g.setColor(_boldLineColor);
        g.drawLine(0, lastY, maxX, lastY);
        g.setColor(_primaryLineColor);
        boldCount = 0;
      }
      else {
        g.drawLine(0, lastY, maxX, lastY);
        boldCount++;
      }
    }
  }

  /**
   * Shows the grid if hidden, hides it otherwise.
   */
  public void adjust() {
    setHidden(!getHidden());
    damageAll();
  }

  public void resetStamp() {
  }

  /**
   * Written by drag callbacks and read while painting; the Point is changed field by field rather
   * than replaced.
   */
  volatile Point target = new Point(-1, -1);

  volatile boolean dragging = false;

  Color overlayColor = new Color(255, 255, 255, 20);

  Rectangle bounds = new Rectangle(0, 0, 0, 0);

  DataFlavor nodeFlavor = new DataFlavor(INode.class, "node");

  protected boolean canDrop(DataFlavor[] flavors) {
    for (int i = 0; i < flavors.length; i++) {
      // Accepts the drag when any offered flavor represents an INode or a Fig, or a subtype of
      // either.
      if (INode.class.isAssignableFrom(flavors[i].getRepresentationClass())) return true;
      if (Fig.class.isAssignableFrom(flavors[i].getRepresentationClass())) return true;
    }
    return false;
  }

  public void dragEnter(DropTargetDragEvent dtde) {
    if (canDrop(dtde.getCurrentDataFlavors())) {
      int x = dtde.getLocation().x;
      int y = dtde.getLocation().y;
      double scale = getEditor().getScale();
      // The pointer location is divided by the editor scale to get diagram coordinates, so x = 200
      // at scale 2.0 gives 100.
      target.x = (int) (x / scale);
      target.y = (int) (y / scale);
      dragging = true;
      getEditor().damageAll();
    }
  }

  public void dragExit(DropTargetEvent dte) {
    // clear the drop target marker
    if (dragging) {
      dragging = false;
      target.x = -1;
      target.y = -1;
      getEditor().damageAll();
    }
  }

  public void dragOver(DropTargetDragEvent dtde) {
    // Updates happen only after dragEnter has accepted the flavors.
    if (dragging) {
      int x = dtde.getLocation().x;
      int y = dtde.getLocation().y;
      double scale = getEditor().getScale();
      target.x = (int) (x / scale);
      target.y = (int) (y / scale);
      getEditor().damageAll();
    }
  }

  public void drop(DropTargetDropEvent dtde) {
    // Only clears the marker and repaints; the dropped data is not read here.
    dragging = false;
    target.x = -1;
    target.y = -1;
    getEditor().damageAll();
  }

  public void dropActionChanged(DropTargetDragEvent dtde) {
  }
}
