/*
 * A composite figure that keeps its child figs in a "figs" property, mirrors that list in _figs,
 * and passes lifecycle, style, layer, painting, hit testing and mouse events on to the children.
 * Child positions are kept by layout managers: the inner default layout records each child's edge
 * offsets from the group bounds when the child is added and reapplies them in layoutFig, and an
 * optional custom layout runs after it. Each change to the child list goes through setProperty and
 * then refreshes _figs, so the two stay in step. Layout runs only once the group is started, and
 * setBounds resizes only then, first clamping to the layouts' minimum and maximum sizes.
 */
package com.ixleria.designer.platform.diagram.api.presentation;

import com.ixleria.designer.platform.diagram.api.layer.Layer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FigGroup
    extends Fig
    implements IFigGroup,
               MouseListener,
               MouseMotionListener {
  
  /**
   * Where one child sits relative to the group, measured when it was added. left and top are the
   * distances from the group's left and top edges to the child's. right and bottom are how far the
   * child's right and bottom edges reach past the group's, so they are negative when the child
   * lies inside.
   */
  class Offset {
    Fig fig = null;
    int left = 0;
    int top = 0;
    int right = 0;
    int bottom = 0;
    Object constraint;

    public Offset() {}

    public Offset(Fig fig, int left, int top, int right, int bottom,
                  Object constraint) {
      this.fig = fig;
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
      this.constraint = constraint;
    }

    public String toString() {
      return "offset= " + this.left + ", " + this.top + ", " + this.right +
          ", " + this.bottom;
    }
  }

  /**
   * Keeps one Offset per child and restores those offsets against the group's current bounds.
   * Edges are never recorded. A debugLevel of 3 or more prints each step to standard output
   * through log.
   */
  class LayoutDefault
      implements IFigLayoutManager {
    int debugLevel = 0;
    protected FigGroup _target = null;
    protected List _offsets = null;

    public LayoutDefault(FigGroup target) {
      this._target = target;
    }

    public void addLayoutFig(Fig comp) {
      this.addLayoutFig(comp, null);
    }

    /**
     * A null constraint is stored as is. Each call appends a new Offset, so adding the same fig
     * twice records it twice.
     */
    public void addLayoutFig(Fig comp, Object constraint) {
      if (comp instanceof FigEdge) {
        return;
      }
      if (_offsets == null) {
        _offsets = new ArrayList();
      }
      Offset offset = createOffset(comp, constraint);
      if (this.debugLevel >= 3) {
        log("addLayoutFig(fig, constraints)");
        log("  - offset = " + offset);
      }
      _offsets.add(offset);
    }

    /**
     * Matches by identity and removes only the first matching Offset. A fig that was never added
     * is ignored.
     */
    public void removeLayoutFig(Fig comp) {
      if (_offsets == null) {
        return;
      }
      for (int i = 0; i < _offsets.size(); ++i) {
        Offset offset = (Offset) _offsets.get(i);
        if (offset.fig == comp) {
          _offsets.remove(i);
          return;
        }
      }
    }

    public void removeAllLayoutFigs() {
      if (_offsets != null) {
        _offsets.clear();
      }
    }

    /**
     * Does nothing while the group has no layer, so offsets are applied only to a placed group.
     * Children are placed in the order they were added, each from the same group bounds read once
     * before the loop.
     */
    public void layoutFigGroup(FigGroup figGroup) {
      if (figGroup.getLayer() == null) {
        return;
      }
      int offsetsSize = (_offsets == null) ? 0 : _offsets.size();
      if (offsetsSize < 0) {
        return;
      }
      Rectangle bounds = figGroup.getBounds();
      if (this.debugLevel >= 3) {
        log("layoutFigGroup(figGroup)");
        log("  - origionalBounds: " + bounds);
      }
      //lay out objects in _offsets
      if (offsetsSize < 0) {
        return;
      }
      Offset actualOffset = null;
      Object offset = null;
      for (int i = 0; i < offsetsSize; i++) {
        offset = _offsets.get(i);
        actualOffset = (Offset) offset;
        Fig fig = actualOffset.fig;
        // For a resizable child both edges follow the group. With group bounds (0,0,200,80) and
        // offsets left 10, top 5, right -60, bottom -25, the child gets (10,5,130,50), so its
        // right edge stays 60 short of the group's right edge at 200.
        if (fig.isResizable()) {
          Rectangle figBounds = new Rectangle(bounds.x + actualOffset.left,
                                 bounds.y + actualOffset.top,
                                 bounds.width + (-actualOffset.left +
                                                 actualOffset.right),
                                 bounds.height + (-actualOffset.top +
                                                  actualOffset.bottom));
          if (this.debugLevel >= 3) {
            log(" - resizing bounds:" + figBounds);
          }
          fig.setBounds(figBounds);
        }
        else {
          // A fixed-size child keeps its width and height and only follows the group's top-left
          // corner plus its left and top offsets.
          Rectangle figBounds = new Rectangle(bounds.x + actualOffset.left,
                                 bounds.y + actualOffset.top,
                                 fig.getWidth(), fig.getHeight());
          if (this.debugLevel >= 3) {
            log(" - translating bounds:" + figBounds);
          }
          fig.setBounds(figBounds);
        }
      }
    }

    /**
     * Ignores the target argument and measures the outer group's _figs, each child's x and y taken
     * relative to the group origin. It overwrites the inherited _sharedBounds scratch rectangle on
     * every step.
     */
    public Dimension preferredLayoutSize(Fig target) {
      Dimension size = new Dimension();
      Fig comp = null;
      Rectangle bounds = null;
      int startx = FigGroup.this.getX();
      int starty = FigGroup.this.getY();
      Dimension prefSize = null;
      int countFigs = (_figs == null) ? 0 : _figs.size();
      for (int i = 0; i < countFigs; i++) {
        comp = (Fig) _figs.get(i);
        _sharedBounds = comp.getBounds(_sharedBounds);
        bounds = _sharedBounds;
        prefSize = comp.getPreferredSize();
        //preferred size covers the preferred extent of every fig
        size.width = Math.max(size.width, bounds.x - startx + prefSize.width);
        size.height = Math.max(size.height,
                               bounds.y - starty + prefSize.height);
      }
      return size;
    }

    /**
     * Works like preferredLayoutSize but uses each child's minimum size, so the result is the
     * smallest box that reaches past every child's minimum extent.
     */
    public Dimension minimumLayoutSize(Fig target) {
      Dimension size = new Dimension();
      Fig comp = null;
      Rectangle bounds = null;
      int startx = FigGroup.this.getX();
      int starty = FigGroup.this.getY();
      Dimension minSize = null;
      int countFigs = (_figs == null) ? 0 : _figs.size();
      for (int i = 0; i < countFigs; i++) {
        comp = (Fig) _figs.get(i);
        _sharedBounds = comp.getBounds(_sharedBounds);
        bounds = _sharedBounds;
        minSize = comp.getMinimumSize();
        //minimum size covers the minimum extent of every fig
        size.width = Math.max(size.width, bounds.x - startx + minSize.width);
        size.height = Math.max(size.height,
                               bounds.y - starty + minSize.height);
      }
      return size;
    }

    /**
     * Only children with a positive maximum take part, and the result is the smallest such extent.
     * A width or height of 0 in the result means no limit. Children at relative x 0 with maximum
     * width 80 and at x 10 with maximum width 50 give a width of 60.
     */
    public Dimension maximumLayoutSize(Fig target) {
      Dimension size = new Dimension();
      Fig comp = null;
      int startx = FigGroup.this.getX();
      int starty = FigGroup.this.getY();
      Rectangle bounds = null;
      Dimension maxSize = null;
      int countFigs = (_figs == null) ? 0 : _figs.size();
      for (int i = 0; i < countFigs; i++) {
        comp = (Fig) _figs.get(i);
        _sharedBounds = comp.getBounds(_sharedBounds);
        bounds = _sharedBounds;
        maxSize = comp.getMaximumSize();
        if (maxSize.width > 0) {
          if (size.width <= 0) {
            size.width = bounds.x - startx + maxSize.width; //initial value
          }
          else {
            //smallest maximum width
            size.width = Math.min(size.width,
                                  bounds.x - startx + maxSize.width);
          }
        }
        if (maxSize.height > 0) {
          if (size.height <= 0) {
            size.height = bounds.y - starty + maxSize.height; //initial value
          }
          else {
            //smallest maximum height
            size.height = Math.min(size.height,
                                   bounds.y - starty + maxSize.height);
          }
        }
      }
      return size;
    }

    /**
     * Must run while the group still has the bounds the offsets should refer to. Group
     * (10,10,100,50) and child (20,15,30,20) give left 10, top 5, right -60, bottom -25.
     */
    protected Offset createOffset(Fig comp, Object constraint) {

      Rectangle bounds = this._target.getBounds();
      Rectangle originalBounds = comp.getBounds();

      return new Offset(comp,
                        originalBounds.x - bounds.x, //left
                        originalBounds.y - bounds.y, //top

                        (originalBounds.x + originalBounds.width) -
                        (bounds.x + bounds.width), //right
                        (originalBounds.y + originalBounds.height) -
                        (bounds.y + bounds.height), //bottom

                        constraint);
    }

    protected void log(Object msg) {
      System.out.println("LayoutDefault:" + "    " + msg);
    }

  }

  /**
   * Cached copy of the "figs" property. Every method that changes the property reads it back here
   * right afterwards.
   */
  protected List _figs;
  /**
   * Set while layoutFig runs so that calls to it during the pass return at once.
   */
  protected boolean layingOut = false;
  /**
   * Optional custom layout. When set, it runs after the default layout and gets the figs added
   * with a real constraint.
   */
  protected IFigLayoutManager _layout = null;
  /**
   * Always present. It receives every fig from doSetFigs and each fig added with NO_CONSTRAINT or
   * while no custom layout is set.
   */
  protected IFigLayoutManager _defaultLayout = new LayoutDefault(this);

  /**
   * constraint meaning that the added fig is laid out by the default layout
   * of the group, even if another layout is set
   */
  public static final Object NO_CONSTRAINT = new Object();

  public FigGroup() {
    _figs = new ArrayList();
    FigGroup0();
  }

  /**
   * The given list becomes both _figs and the property. Its figs are not translated, grouped or
   * registered with a layout here.
   */
  public FigGroup(List figs) {
    _figs = figs;
    setProperty("figs", figs);
    FigGroup0();
  }

  public void FigGroup0() {
  }

  /**
   * initializes this fig and all contained figs
   */
  public boolean init() {
    // Children are initialized only when the group's own init succeeds.
    if (super.init()) {
      if (_figs != null) {
        for (int i = 0; i < _figs.size(); i++) {
          ( (Fig) _figs.get(i)).init();
        }
      }
      return true;
    }
    return false;
  }

  /**
   * starts this figGroup and all contained figs.
   */
  public boolean startup() {
    if (isStarted()) {
      return true;
    }
    // Children start before layoutFig runs, because layoutFig returns at once while the group is
    // not started.
    if (super.startup()) {
      if (_figs != null) {
        for (int i = 0; i < _figs.size(); i++) {
          ( (Fig) _figs.get(i)).startup();
        }
      }
      layoutFig();
      return true;
    }
    return false;
  }

  /**
   * shutsdown the figGroup and contained figs
   */
  public boolean shutdown() {
    if (!isStarted()) {
      return true;
    }
    if (super.shutdown()) {
      if (_figs != null) {
        for (int i = 0; i < _figs.size(); i++) {
          ( (Fig) _figs.get(i)).shutdown();
        }
      }
      return true;
    }
    return false;
  }

  /**
   * resumes all figs and fig group
   */
  public boolean resume() {
    // If already started it returns at once. Otherwise the result of super.resume is not checked,
    // the children are resumed anyway, and true is returned.
    if (_started == true) {
      return true;
    }

    super.resume();

    if (_figs != null) {
      for (int i = 0; i < _figs.size(); i++) {
        ( (Fig) _figs.get(i)).resume();
      }
    }

    return true;
  }

  /**
   * Calls the propertyChange() method of all figs in the group
   */
  public void propertyChange(PropertyChangeEvent evt) {
    // Passes the event to every child in list order. The group takes no other action on it.
    if (_figs != null) {
      for (int i = 0; i < _figs.size(); i++) {
        ( (Fig) _figs.get(i)).propertyChange(evt);
      }
    }
  }

  /**
   * if this value is true then style changes (filled, colors, line width) to
   * the group affect the individual figs contained in the group.
   * The default value is true.
   */
  public boolean getApplyStyle() {
    return getBooleanProperty("applyStyle", true);
  }

  public void setApplyStyle(boolean newApplyStyle) {
    // Stored as a property and read by getApplyStyle, which the style setters check before passing
    // a change on to children.
    setProperty("applyStyle", new Boolean(newApplyStyle));
  }

  public Iterator elements() {
    // Iterates the stored property list, or an empty list when none is set.
    return getFigs().iterator();
  }

  public void setLayout(IFigLayoutManager layout) {
    this._layout = layout;
  }

  /**
   * sets the figs, if they are not already absolute, their coords will be translated 
   * this group coords
   */
  public void setFigs(List newFigs) {
    setFigsRelative(newFigs);
  }

  public void setFigsAbsolute(List newFigs) {
    this.doSetFigs(newFigs, true);
  }

  public void setFigsRelative(List newFigs) {
    this.doSetFigs(newFigs, false);
  }

  protected void doSetFigs(List newFigs, boolean absolute) {
    // The input is copied before removeAll clears _figs, so passing the group's own current list
    // still works.
    List list = new ArrayList();
    list.addAll(newFigs);
    removeAll();
    Iterator iterator = list.iterator();
    Fig fig = null;
    int startx = getX();
    int starty = getY();
    while (iterator.hasNext()) {
      fig = (Fig) iterator.next();
      fig.setGroup(this);
      // In relative mode each fig is shifted by the group origin, so a fig at (5,5) in a group at
      // (100,40) ends at (105,45). Absolute mode keeps positions.
      if (!absolute) {
        fig.translate(startx, starty);
      }
      if (isStarted() && !fig.isStarted()) {
        fig.startup();
      }

      // The figs go only to the default layout. Their offsets are taken after any translation,
      // from the group's current bounds.
      _defaultLayout.addLayoutFig(fig);

    }

    setProperty("figs", list);

    _figs = getFigs();
    layoutFig();
  }

  public List getFigs() {
    // When no list is stored, the shared immutable empty list is returned, so callers must not add
    // to the result.
    List figs = (List) getProperty("figs");
    if (figs == null) {
      figs = Collections.EMPTY_LIST;
    }
    return figs;
  }

  public void addFig(Fig fig) {
    this.addFig(fig, NO_CONSTRAINT);
  }
  
  public void addFig(Fig fig, Object constraint) {
    fig.setGroup(this);

    List oldFigs = getFigs();
    // A new list is built each time, so the property receives a new value rather than the same
    // list changed in place.
    List newFigs = new ArrayList();
    newFigs.addAll(oldFigs);
    newFigs.add(fig);

    setProperty("figs", newFigs);

    _figs = getFigs();
    int startx = getX();
    int starty = getY();
    // The fig is always treated as relative to the group and shifted by its origin before its
    // layout offset is recorded.
    fig.translate(startx, starty);
    if (isStarted() && !fig.isStarted()) {
      fig.startup();
    }

    // NO_CONSTRAINT always sends the fig to the default layout. Any other constraint goes to the
    // custom layout when one is set.
    if (_layout != null && constraint != NO_CONSTRAINT) {
      _layout.addLayoutFig(fig, constraint);
    }
    else {
      _defaultLayout.addLayoutFig(fig, constraint);
    }

    layoutFig();
  }

  public void removeAll() {
    // Each child is detached from the group before the list is emptied. Both layouts are then
    // cleared so no stale offsets remain.
    int count = _figs.size();
    for (int i = 0; i < count; i++) {
      ( (Fig) _figs.get(i)).setGroup(null);
    }
    _figs.clear();

    setProperty("figs", _figs);
    _figs = getFigs();

    if (_layout != null) {
      _layout.removeAllLayoutFigs();
    }
    _defaultLayout.removeAllLayoutFigs(); //always use this
    layoutFig();
  }

  public void removeFig(Fig figToRemove) {
    // Figs not in the group are ignored. For members, removal is done on both layouts, and a
    // layout that never held the fig is left unchanged.
    if (!_figs.contains(figToRemove)) {
      return;
    }
    _figs.remove(figToRemove);

    setProperty("figs", _figs);
    _figs = getFigs();

    figToRemove.setGroup(null);

    if (_layout != null) {
      _layout.removeLayoutFig(figToRemove);
    }
    _defaultLayout.removeLayoutFig(figToRemove);
    layoutFig();
  }

  public void delete() {
    //only a plain FigGroup, not a subclass, also deletes its child figs
    List figs = new ArrayList();
    figs.addAll(getFigs());
    boolean subclass = getClass().isAssignableFrom(FigGroup.class);
    super.delete();
    if (subclass) {
      int size = (figs == null) ? 0 : figs.size();
      for (int i = 0; i < size; i++) {
        Fig child = (Fig) figs.get(i);
        child.delete();
      }
    }
  }
  
  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {}

  /**
   * Goes through children in list order and passes the event only to the first one that is a
   * MouseListener and contains the point. The same pattern is used by the other mouse handlers
   * below.
   */
  public void mousePressed(MouseEvent e) {
    Fig fig = null;
    int x = e.getX();
    int y = e.getY();
    for (int i = 0; i < _figs.size(); i++) {
      fig = (Fig) _figs.get(i);
      if (fig instanceof MouseListener && fig.contains(x, y)) {
        ( (MouseListener) fig).mousePressed(e);
        return; //OPTOMIZE: this should check and see if the event was consumed
      }
    }
  }

  public void mouseReleased(MouseEvent e) {
    Fig fig = null;
    int x = e.getX();
    int y = e.getY();
    for (int i = 0; i < _figs.size(); i++) {
      fig = (Fig) _figs.get(i);
      if (fig instanceof MouseListener && fig.contains(x, y)) {
        ( (MouseListener) fig).mouseReleased(e);
        return; //OPTOMIZE: this should check and see if the event was consumed
      }
    }
  }

  public void mouseClicked(MouseEvent e) {
    Fig fig = null;
    int x = e.getX();
    int y = e.getY();
    for (int i = 0; i < _figs.size(); i++) {
      fig = (Fig) _figs.get(i);
      if (fig instanceof MouseListener && fig.contains(x, y)) {
        ( (MouseListener) fig).mouseClicked(e);
        return; //OPTOMIZE: this should check and see if the event was consumed
      }
    }
  }

  public void mouseDragged(MouseEvent e) {
    Fig fig = null;
    int x = e.getX();
    int y = e.getY();
    for (int i = 0; i < _figs.size(); i++) {
      fig = (Fig) _figs.get(i);
      if (fig instanceof MouseMotionListener && fig.contains(x, y)) {
        ( (MouseMotionListener) fig).mouseDragged(e);
        return; //OPTIMIZE: this should check and see if the event was consumed
      }
    }
  }

  public void mouseMoved(MouseEvent e) {
    Fig fig = null;
    int x = e.getX();
    int y = e.getY();
    for (int i = 0; i < _figs.size(); i++) {
      fig = (Fig) _figs.get(i);
      if (fig instanceof MouseMotionListener && fig.contains(x, y)) {
        ( (MouseMotionListener) fig).mouseMoved(e);
        return; //OPTOMIZE: this should check and see if the event was consumed
      }
    }
  }

  /**
   * The group's own value is always set. Children get it only when applyStyle is on, and only
   * those whose inheritStyle is set. The other style setters follow the same rule.
   */
  public void setFilled(boolean filled) {
    super.setFilled(filled);
    if (getApplyStyle()) {
      int size = (_figs == null) ? 0 : _figs.size();
      Fig fig = null;
      for (int i = 0; i < size; i++) {
        fig = (Fig) _figs.get(i);
        if (fig.getInheritStyle()) {
          fig.setFilled(filled);
        }
      }
    }
  }

  /**
   * Reads the last child, which paintChildren draws last. Without children the group's own value
   * is used.
   */
  public boolean getFilled() {
    if (_figs == null || _figs.size() == 0) {
      return super.getFilled();
    }
    Fig fig = (Fig) _figs.get(_figs.size() - 1);
    return fig.getFilled();
  }

  public void setFillColor(Color c) {
    super.setFillColor(c);
    if (getApplyStyle()) {
      int size = (_figs == null) ? 0 : _figs.size();
      Fig fig = null;
      for (int i = 0; i < size; i++) {
        fig = (Fig) _figs.get(i);
        if (fig.getInheritStyle()) {
          fig.setFillColor(c);
        }
      }
    }
  }

  public Color getFillColor() {
    return super.getFillColor();
  }

  public void setLineWidth(int w) {
    super.setLineWidth(w);
    if (getApplyStyle()) {
      int size = (_figs == null) ? 0 : _figs.size();
      Fig fig = null;
      for (int i = 0; i < size; i++) {
        fig = (Fig) _figs.get(i);
        if (fig.getInheritStyle()) {
          fig.setLineWidth(w);
        }
      }
    }
  }

  public int getLineWidth() {
    return super.getLineWidth();
  }

  public void setLineColor(Color c) {
    super.setLineColor(c);
    if (getApplyStyle()) {
      int size = (_figs == null) ? 0 : _figs.size();
      Fig fig = null;
      for (int i = 0; i < size; i++) {
        fig = (Fig) _figs.get(i);
        if (fig.getInheritStyle()) {
          fig.setLineColor(c);
        }
      }
    }
  }

  public Color getLineColor() {
    return super.getLineColor();
  }

  /**
   * changes the layer of this figGroup and all fig's containted within
   */
  public void setLayer(Layer layer) {
    // Returning on the same layer stops the call from being passed down to all children again.
    if (layer == getLayer()) {
      return;
    }
    super.setLayer(layer);
    if (_figs != null) {
      for (int i = 0; i < _figs.size(); i++) {
        ( (Fig) _figs.get(i)).setLayer(layer);
      }
    }
    //lay out the group once it is placed on a layer
    if (layer != null) {
      layoutFig();
    }
  }

  /**
   * if the passed in rectangle hits a fig contained in this group
   * then that fig is hit
   */
  public boolean hit(Rectangle r) {
    // The group counts as hit only when some child is hit, not over empty space inside its bounds.
    return hitFig(r) != null;
  }

  public Fig deepSelect(Rectangle rect) {
    // Any selection inside the group resolves to the group itself, not to the child under the
    // point.
    return this;
  }
  
  public Fig hitFig(Rectangle r) {
    Fig fig = null;
    Fig child = null;
    // Searches from the end of the list, which paintChildren draws last, so the child drawn on top
    // is found first.
    for (int i = _figs.size() - 1; i >= 0; i--) {
      child = (Fig) _figs.get(i);
      if (child.hit(r)) {
        fig = child;
        break;
      }
    }
    return fig;
  }
  
  public List hitFigs(Rectangle r) {
    List figs = new ArrayList();
    Fig child = null;
    // Collects every child that is hit, in the same top-first order as hitFig.
    for (int i = _figs.size() - 1; i >= 0; i--) {
      child = (Fig) _figs.get(i);
      if (child.hit(r)) {
        figs.add(child);
      }
    }
    return figs;
  }
  
  public boolean contains(int x, int y) {
    // A point is tested as a zero-size rectangle, so only a point on a child counts.
    return hitFig(new Rectangle(x, y, 0, 0)) != null;
  }

  
  /**
   * @see com.ixleria.designer.platform.diagram.api.presentation.Fig#isReshapable()
   */
  public boolean isReshapable() {
    return false;
  }

  /**
   * @see com.ixleria.designer.platform.diagram.api.presentation.Fig#isResizable()
   */
  public boolean isResizable() {
    // Being resizable makes a parent's default layout stretch this group along with its own
    // bounds.
    return true;
  }

  /**
   * @see com.ixleria.designer.platform.diagram.api.presentation.Fig#isRotatable()
   */
  public boolean isRotatable() {
    return false;
  }

  
  /**
   * paints only the contained figs; the group draws nothing itself
   */
  public void paint(Graphics g) {
    // A hidden group also hides all of its children, because paintChildren is skipped.
    if (!_displayed) {
      return;
    }
    Graphics2D g2d = (Graphics2D) g;
    paintChildren(g2d);
  }

  /**
   * a fig group acts as a wrapper for a number of other figs and
   * does not draw a background itself
   */
  public void paintBackground(Graphics2D g) {
  }

  public void paintBorder(Graphics2D g) {
  }

  public void paintChildren(Graphics2D g) {
    // Children are drawn in list order, so later figs cover earlier ones.
    int countFigs = _figs.size();
    for (int i = 0; i < countFigs; i++) {
      ( (Fig) _figs.get(i)).paint(g);
    }
  }

  /**
   * return the set of figs which are are visisble in the diagram, figs which
   * have an isDisplayed value of true
   */
  public List getDisplayedFigs() {
    ArrayList displayedFigs = new ArrayList();
    int countFigs = _figs.size();
    Fig fig = null;
    for (int i = 0; i < countFigs; i++) {
      fig = ( (Fig) _figs.get(i));
      if (fig.isDisplayed()) {
        displayedFigs.add(fig);
      }
    }
    return displayedFigs;
  }

  /**
   * handles the creation of a new figGroup by allowing all figs contained
   * within the group to handle createDrag
   */
  public void createDrag(int anchorX, int anchorY,
                         int newX, int newY,
                         int mouseX, int mouseY) {
    // The drag rectangle is normalized so its size is never negative. Anchor (50,40) and mouse
    // (20,70) give (20,40,30,30). Each child then gets the raw drag coordinates.
    int x = Math.min(anchorX, mouseX);
    int y = Math.min(anchorY, mouseY);
    int w = Math.max(anchorX, mouseX) - x;
    int h = Math.max(anchorY, mouseY) - y;
    
    setBounds(x, y, w, h);
    if (_figs != null) {
      for (int i = 0; i < _figs.size(); i++) {
        ( (Fig) _figs.get(i)).createDrag(anchorX, anchorY, newX, newY, mouseX, mouseY);
      }
    }
  }

  /**
   * moves the group if only the position changes, otherwise limits the size
   * to the layout's minimum and maximum and lays the group out again
   */
  public void setBounds(Rectangle r) {

    // Reuses the inherited _sharedBounds scratch rectangle for the current bounds. An unchanged
    // rectangle returns before any work is done.
    _sharedBounds = getBounds(_sharedBounds);
    if (r.equals(_sharedBounds)) {
      return;
    }

    int x, y, w, h;
    x = _sharedBounds.x;
    y = _sharedBounds.y;
    w = _sharedBounds.width;
    h = _sharedBounds.height;

    if (isStarted()) {
      // When only the position changes, the whole group and its children are moved by the
      // difference, with no relayout.
      if (r.width == w && r.height == h) {
        int dx = getX() - r.x;
        int dy = getY() - r.y;

        translate(r.x - getX(), r.y - getY());
      }
      else {
        // The custom layout, when set, supplies the maximum. The minimum is the larger of the two
        // layouts' minimums.
        IFigLayoutManager layout = this._defaultLayout;
        if (this._layout != null) {
          layout = this._layout;
        }

        Dimension minimumSize = this._defaultLayout.minimumLayoutSize(this);
        Dimension minimumSize2 = null;
        if (this._layout != null) {
          minimumSize2 = this._layout.minimumLayoutSize(this);
          minimumSize.width = Math.max(minimumSize.width, 
                                       minimumSize2.width);
          minimumSize.height = Math.max(minimumSize.height, 
                                        minimumSize2.height);
        }        
        // The passed rectangle is changed in place, so the caller sees the clamped size. With a
        // minimum of (40,30), a request of 20 by 100 and a maximum of (0,60), the result is 40 by
        // 60, the zero width meaning no limit.
        r.height = Math.max(r.height, minimumSize.height);
        r.width = Math.max(r.width, minimumSize.width);

        Dimension dimension = layout.maximumLayoutSize(this);
        if (dimension.height > 0) {
          r.height = Math.min(r.height, dimension.height);
        }
        if (dimension.width > 0) {
          r.width = Math.min(r.width, dimension.width);
        }

        // Bounds are applied and the group laid out only if clamping still leaves something
        // changed.
        if (!( (r.x == x) && (r.y == y) && (r.width == w) &&
              (r.height == h))) {
          applyBounds(r);
          layoutFig();
        }
      }
    }
    else {
      // Before startup the bounds are stored directly, without clamping or moving children.
      super.setBounds(r);
    }
  }

  public void layoutFig() {
    // No layout while not started, while a pass is running, or with no children.
    if (!_started || layingOut || _figs == null || _figs.size() == 0) {
      return;
    }
    try {
      // The flag is cleared in the finally block, so an exception does not leave the group unable
      // to lay out again.
      layingOut = true;
      //a plain FigGroup only lays out its nested groups; subclasses are
      //laid out by their layout manager
      if (getClass().isAssignableFrom(FigGroup.class)) {
        List figsList = getFigs();
        int size = (figsList == null) ? 0 : figsList.size();
        Fig fig = null;
        for (int i = 0; i < figsList.size(); i++) {
          fig = (Fig) figsList.get(i);
          if (fig instanceof FigGroup) {
            FigGroup group = (FigGroup) fig;
            group.layoutFig();
          }
        }
      }
      else {
        // The default layout runs first so that the custom layout's placements win for the figs it
        // handles. The group is then resized to fit its children.
        if (this._layout != null) {
          this._defaultLayout.layoutFigGroup(this);
          this._layout.layoutFigGroup(this);
          Rectangle bounds = calcBounds();
          applyBounds(bounds);
        }
        else {
          //no layout set, so the default layout is used
          Dimension d = null;
          this._defaultLayout.layoutFigGroup(this);
          Rectangle bounds = calcBounds();
          applyBounds(bounds);
        }
      }
    }
    finally {
      layingOut = false;
    }
    return;
  }

  /**
   * Starts from a 1x1 box at the group origin and adds each child's bounds, so the result always
   * covers the origin. With origin (10,10) and a child at (20,15,30,20), the result is
   * (10,10,40,25).
   */
  public Rectangle calcBounds() {
    Rectangle bounds = new Rectangle(getX(), getY(), 1, 1);
    List figsList = getFigs();
    int size = (figsList == null) ? 0 : figsList.size();
    Fig fig = null;
    Rectangle figBounds = null;

    for (int i = 0; i < size; i++) {
      fig = (Fig) figsList.get(i);
      figBounds = fig.getBounds(_sharedBounds);
      bounds.add(figBounds);
    }
    return bounds;
  }

  /** Must translate all contained figs if position of group changes */
  public void translate(int dx, int dy) {
    int childCount = _figs.size();
    Fig child = null;
    for (int i = 0; i < childCount; i++) {
      child = (Fig) _figs.get(i);
      // Edges are moved through translateEdge, and every other child through translate.
      if (child instanceof FigEdge) {
        FigEdge edge = (FigEdge) child;
        edge.translateEdge(dx, dy);
      }
      else {
        child.translate(dx, dy);
      }
    }
    // In groups that are not nodes themselves, contained nodes update their edges only after every
    // child has moved, so edges between two moved nodes see both final positions.
    if (!(this instanceof FigNode)) {
      //contained nodes update their edges after moving
      for (int i = 0; i < childCount; i++) {
        child = (Fig) _figs.get(i);
        if (child instanceof FigNode) {
          FigNode node = (FigNode) child;
          node.updateEdges();
        }
      }      
    }
    // The group's own position is moved last, after all of its children.
    super.translate(dx, dy);
  }
}
