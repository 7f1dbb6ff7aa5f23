/*
 * Keeps an ordered list of Figs as a layer property, with index 0 at the back and the last index
 * at the front. Every edit builds a fresh list and hands it to setContents, which drops entries
 * that are not Figs, points each Fig at this layer and empties the list it replaced. Adding and
 * removing run between will-be and has-been listener notifications, and a will-be result of -1
 * cancels the edit. Painting walks the list from first to last, so later Figs cover earlier ones,
 * while hit testing walks it in reverse so the frontmost Fig wins.
 */
package com.ixleria.designer.platform.diagram.api.layer;

import com.ixleria.designer.platform.diagram.api.graph.IPort;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.presentation.FigGroup;
import com.ixleria.designer.platform.diagram.api.presentation.FigNode;
import com.ixleria.designer.platform.diagram.api.presentation.IFigPainter;
import com.ixleria.logging.LogUtils;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LayerDiagram extends Layer {

  public static String TYPE_ID       = LayerDiagram.class.getName();

  public static String SHORT_TYPE_ID = "LayerDiagram";

  /**
   * Property key under which the Fig list is stored; getContents and setContents read and write
   * it.
   */
  public static String CONTENTS      = SHORT_TYPE_ID + ".contents";

  protected static int _nextLayerNumber  = 1;
  // reused to receive the clip bounds while painting
  private Rectangle clip = new Rectangle();


  public LayerDiagram() {
    // The default name is always built from 1, giving "LayerOne".
    this("Layer" + numberWordFor(1));
  }

  public LayerDiagram(String name) {
    super(name);
  }

  public List getContents() {
    // Returns the stored list itself, so callers see later in-place changes such as the clear done
    // by setContents; with no property set, the shared immutable empty list comes back.
    List result = (List) getProperty(CONTENTS);
    if (result != null) return result;
    return Collections.EMPTY_LIST;
  }

  public void setContents(List contents) {
    // Captured before the property is replaced so that it can be emptied at the end.
    List oldContents = getContents();
    if (contents != null) {
      Fig f = null;
      int s = contents.size();
      for (int i = 0; i < s; i++) {
        f = null;
        try {
          f = (Fig) contents.get(i);
        }
        catch (ClassCastException ex) {
          LogUtils.error("LayerDiagram: setContents(" + contents + ")");
          LogUtils.error("LayerDiagram:   - tried to put a non Fig on a diagram: class=" + contents.get(i).getClass().getName(), ex);
        }
        // A null entry, or one that failed the cast, is removed from the caller's list in place,
        // and s and i step back so the element shifted into slot i is checked next. For example,
        // in [a, x, b] with x not a Fig, x is removed at i=1, and i=1 is then tested again, now
        // holding b.
        if (f == null) {
          contents.remove(i);
          s--;
          i--;
        }
      }
    }
    setProperty(CONTENTS, contents);
    // Every Fig in the stored list is pointed at this layer, including Figs that were already
    // there.
    List newContents = (List) getProperty(CONTENTS);
    if (newContents != null) {
      int s = newContents.size();
      for (int i = 0; i < s; i++) {
        ((Fig) newContents.get(i)).setLayer(this);
      }
    }

    // clear the previous list if it was replaced by a different one
    if ((oldContents != null) && (newContents != oldContents)) {
      // Anyone still holding the old list from getContents sees it emptied; passing the same list
      // instance back skips the clear.
      oldContents.clear();
    }
  }

  

  public static int getNextLayerNumber() {
    return _nextLayerNumber;
  }

  public static void setNextLayerNumber(int nl) {
    _nextLayerNumber = nl;
  }

  /**
   * Spells 1 to 9 as words; any other number yields "Layer " followed by the digits.
   */
  protected static String numberWordFor(int num) {
    switch (num) {
      case 1:
        return "One";
      case 2:
        return "Two";
      case 3:
        return "Three";
      case 4:
        return "Four";
      case 5:
        return "Five";
      case 6:
        return "Six";
      case 7:
        return "Seven";
      case 8:
        return "Eight";
      case 9:
        return "Nine";
    }
    return "Layer " + num;
  }

  public void addFig(Fig f) {
    // A null argument fails the instanceof test and raises the RuntimeException.
    if (!(f instanceof Fig))throw new RuntimeException("argument must be a Fig");
    // A will-be-added listener result of -1 vetoes the add before any list change.
    if (fireFigWillBeAdded(f)==-1) return;
    List contents = getContents();
    List newContents = new ArrayList();
    newContents.addAll(contents);
    // Removing first means a Fig already present moves to the front instead of appearing twice.
    newContents.remove(f);
    newContents.add(f);
    setContents(newContents);
    // startup and endTransaction run only after the Fig is in the list and has this layer set.
    f.startup();
    f.endTransaction();
    fireFigHasBeenAdded(f);
  }

  public void insertAt(Fig f, int index) {
    if (fireFigWillBeAdded(f)==-1) return;
    List contents = getContents();
    List newContents = new ArrayList();
    newContents.addAll(contents);
    newContents.remove(f);
    // The index counts positions after f has been taken out, so [a, b, c] with insertAt(a, 2)
    // gives [b, c, a]; an index beyond the shortened size throws IndexOutOfBoundsException.
    newContents.add(index, f);
    setContents(newContents);
    f.startup();
    f.endTransaction();
    fireFigHasBeenAdded(f);
  }

  public int indexOf(Fig f) {
    return getContents().indexOf(f);
  }

  public void removeFig(Fig f) {
    if (fireFigWillBeRemoved(f)==-1) return;
    doRemoveFig(f);
    fireFigHasBeenRemoved(f);
    // The layer reference is cleared only after the has-been-removed listeners have run, so they
    // still see the Fig's layer.
    f.setLayer(null);
  }

  /**
   * Changes the list without any listener notification or veto; setContents re-points the
   * remaining Figs at this layer.
   */
  public void doRemoveFig(Fig f) {
    List contents = getContents();
    List newContents = new ArrayList();
    newContents.addAll(contents);
    newContents.remove(f);
    setContents(newContents);
    f.endTransaction();
  }

  public void figChanged(Fig f) {
    fireFigHasBeenChanged(f);
  }

  public Fig hit(Rectangle r) {
    List contents = getContents();
    if (contents != null) {
      // Walks from last to first so the frontmost Fig under r is returned; null when nothing is
      // hit.
      for (int i = contents.size() - 1; i >= 0; i--) {
        Fig f = (Fig) contents.get(i);
        if (f.hit(r)) {
          return f;
        }
      }
    }
    return null;
  }

  public void removeAllFigs() {
    // Counts down and re-reads getContents on each pass because every removal installs a new list;
    // a vetoed Fig stays, and the loop moves past it.
    for (int i = getContents().size() - 1; i >= 0; i--) {
      removeFig((Fig) getContents().get(i));
    }
  }

  public FigNode getPortFig(IPort p) {
    // Returns the first FigNode that has a port Fig for p, or null.
    for (Iterator iterator = this.iterator(); iterator.hasNext();) {
      Fig f = (Fig) iterator.next();
      if (f instanceof FigNode) {
        FigNode fn = (FigNode) f;
        if (fn.getPortFig(p) != null) {
          return fn;
        }
      }
    }
    return null;
  }

  public Fig findPresentationFor(Object o) {
    // Returns the first match in back-to-front order, searching each top-level Fig depth-first.
    if (o == null) return null;
    List figs = getContents();
    int size = figs.size();
    Fig returnValue = null;
    Fig f;
    for (int i = 0; i < size; i++) {
      f = findPresentationForHelper(o, (Fig) figs.get(i));
      if (f != null) {
        returnValue = f;
        break;
      }
    }
    return returnValue;
  }

  protected  Fig findPresentationForHelper(Object o, Fig f) {
    Fig returnValue = null;
    if (f.getOwner() == o) {
      returnValue = f;
    }
    else if (f instanceof FigGroup && !(f instanceof FigNode)) {
      FigGroup group = (FigGroup) f;
      List contents = group.getFigs();
      int contentsSize = (contents == null ? 0 : contents.size());
      for (int i = 0; i < contentsSize; i++) {
        Fig fig = (Fig) contents.get(i);
        returnValue = findPresentationForHelper(o, fig);
        if (returnValue != null) {
          break;
        }
      }
    }
    return returnValue;
  }

  public int presentationCountFor(Object o) {
    int returnValue = 0;
    List figs = getContents();
    int size = figs.size();
    for (int i = 0; i < size; i++) {
      returnValue += presentationCountForHelper(o, (Fig) figs.get(i));
    }
    return returnValue;
  }

  /**
   * A Fig owned by o counts once and its children are not examined, so a group owning o whose
   * child also owns o counts 1.
   */
  protected int presentationCountForHelper(Object o, Fig f) {
    int returnValue = 0;
    if (f.getOwner() == o) {
      returnValue = 1;
    }
    else if (f instanceof FigGroup && !(f instanceof FigNode)) {
      FigGroup group = (FigGroup) f;
      List contents = group.getFigs();
      int contentsSize = (contents == null ? 0 : contents.size());
      for (int i = 0; i < contentsSize; i++) {
        Fig fig = (Fig) contents.get(i);
        returnValue += presentationCountForHelper(o, fig);
      }
    }
    return returnValue;
  }


  public void paintContents(Graphics g) {
	  paintContents(g, null);
  }
  
  public void paintContents(Graphics g, IFigPainter painter) {
	  // getClipBounds fills and returns the reused clip rectangle; with no clip set, every Fig is
	  // painted.
	  Rectangle clip = (g.getClip() == null) ? null : g.getClipBounds(this.clip);
    List contents = getContents();
    List<Fig> contentsCopy;
    if (contents != null) {
      // Painting runs while holding the list's monitor, over a copy taken under that lock, in list
      // order so later Figs paint over earlier ones.
      synchronized (contents) {
        contentsCopy = new ArrayList<Fig>(contents);
        for (Fig f:contentsCopy) {
          if (clip == null || f.intersects(clip)) {
            // A supplied painter takes the place of the Fig's own paint call.
            if (painter != null) {
              painter.paint(g, f);
            }
            else {
              f.paint(g); 
            }
          }
        }
      }
    }
    
  }

  /**
   * Like the other order changes, this goes straight to setContents without notification; an f not
   * in the layer is added at the back.
   */
  public void sendToBack(Fig f) {
    List contents = getContents();
    List newContents = new ArrayList();
    newContents.addAll(contents);
    newContents.remove(f);
    newContents.add(0, f);
    setContents(newContents);
  }

  /**
   * An f not already in the layer is appended, without the startup and notification that addFig
   * performs.
   */
  public void bringToFront(Fig f) {
    List contents = getContents();
    List newContents = new ArrayList();
    newContents.addAll(contents);
    newContents.remove(f);
    newContents.add(f);
    setContents(newContents);
  }

  public void sendBackward(Fig f) {
    List contents = getContents();
    int i = contents.indexOf(f);
    if (i == -1 || i == 0) {
      return;
    }
    List newContents = new ArrayList();
    newContents.addAll(contents);
    // Swaps f with its neighbour one step back, so [a, b, c] with sendBackward(c) gives [a, c, b];
    // nothing changes if f is absent or already at the back.
    newContents.set(i, newContents.get(i - 1));
    newContents.set(i - 1, f);
    setContents(newContents);
  }

  public void bringForward(Fig f) {
    List contents = getContents();
    int i = contents.indexOf(f);
    if (i == -1 || i == contents.size() - 1) {
      return;
    }
    List newContents = new ArrayList();
    newContents.addAll(contents);
    // Mirror of sendBackward that swaps f with the next Fig; nothing changes when f is absent or
    // already last.
    newContents.set(i, newContents.get(i + 1));
    newContents.set(i + 1, f);
    setContents(newContents);
  }

  public void bringInFrontOf(Fig toMove, Fig pivot) {
    List contents = getContents();

    final int fromIndex = contents.indexOf(toMove);
    final int toIndex = contents.indexOf(pivot);

    if (fromIndex == -1) {
      return;
    }
    if (toIndex == -1) {
      return;
    }
    // Only a Fig currently behind the pivot is moved; one already in front of it, or the pivot
    // itself, is left alone.
    if (fromIndex >= toIndex) {
      return;
    }

    List newContents = new ArrayList();
    newContents.addAll(contents);
    newContents.remove(toMove);
    // Removing toMove shifts the pivot down one slot, so inserting at the pivot's old index puts
    // toMove just in front of it: [a, b, c, d] with bringInFrontOf(a, c) gives [b, c, a, d].
    newContents.add(toIndex, toMove);
    setContents(newContents);
  }

  /**
   * Reordering fires no listener notifications and allows no veto, unlike addFig and removeFig;
   * position values outside 1 to 4 do nothing.
   */
  public void reorder(Fig f, int position) {
    // 1: to back, 2: to front, 3: one step back, 4: one step forward
    switch (position) {
      case 1:
        sendToBack(f);
        break;
      case 2:
        bringToFront(f);
        break;
      case 3:
        sendBackward(f);
        break;
      case 4:
        bringForward(f);
        break;

    }
  }

}
