package com.ixleria.designer.platform.diagram.api.selection;

import com.ixleria.core.application.api.NotificationSupport;
import com.ixleria.core.application.api.Notifier;
import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.mode.ModeSelect;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * The selected figs of one editor, in selection order. Every change is reported to the selection
 * listeners. The mouse methods show which cursor a press would act with while the editor is in
 * its select mode: a resize cursor over a handle, the move cursor over a selected fig.
 */
public class SelectionManager {

    protected static final int[] HANDLE_CURSORS = { Cursor.NW_RESIZE_CURSOR, Cursor.N_RESIZE_CURSOR,
            Cursor.NE_RESIZE_CURSOR, Cursor.W_RESIZE_CURSOR, Cursor.E_RESIZE_CURSOR, Cursor.SW_RESIZE_CURSOR,
            Cursor.S_RESIZE_CURSOR, Cursor.SE_RESIZE_CURSOR };

    protected Editor _editor;

    /** The Selection objects. */
    protected List _selections = new ArrayList();

    protected List _listeners = new ArrayList();

    public SelectionManager(Editor editor) {
        _editor = editor;
    }

    ////////////////////////////////////////////////////////////////
    // queries

    /**
     * A new list of the selected figs.
     */
    public List getFigs() {
        List figs = new ArrayList();
        for (int i = 0; i < _selections.size(); i++)
            figs.add(((Selection) _selections.get(i)).getContent());
        return figs;
    }

    /**
     * A new list of the Selection objects.
     */
    public List selections() {
        return new ArrayList(_selections);
    }

    public int size() {
        return _selections.size();
    }

    public boolean containsFig(Fig f) {
        return findSelectionFor(f) != null;
    }

    public Selection findSelectionFor(Fig f) {
        for (int i = 0; i < _selections.size(); i++) {
            Selection s = (Selection) _selections.get(i);
            if (s.getContent() == f)
                return s;
        }
        return null;
    }

    /**
     * The front-most selection whose handles or fig contain the point, or null.
     */
    public Selection findSelectionAt(int x, int y) {
        for (int i = _selections.size() - 1; i >= 0; i--) {
            Selection s = (Selection) _selections.get(i);
            if (s.contains(x, y))
                return s;
        }
        return null;
    }

    /**
     * True if any selected fig is locked.
     */
    public boolean getLocked() {
        for (int i = 0; i < _selections.size(); i++) {
            if (((Fig) ((Selection) _selections.get(i)).getContent()).getLocked())
                return true;
        }
        return false;
    }

    ////////////////////////////////////////////////////////////////
    // changes

    /**
     * Selects only the given fig.
     */
    public void select(Fig f) {
        _selections.clear();
        if (f != null)
            _selections.add(new Selection(f));
        changed();
    }

    /**
     * Selects exactly the figs of the list; an empty list clears the selection.
     */
    public void select(List figs) {
        _selections.clear();
        for (int i = 0; figs != null && i < figs.size(); i++) {
            Object o = figs.get(i);
            if (o instanceof Fig && !containsFig((Fig) o))
                _selections.add(new Selection((Fig) o));
        }
        changed();
    }

    /**
     * Adds the fig to the selection, or takes it out if it is selected.
     */
    public void toggle(Fig f) {
        Selection s = findSelectionFor(f);
        if (s != null)
            _selections.remove(s);
        else
            _selections.add(new Selection(f));
        changed();
    }

    /**
     * Takes the fig out of the selection, if it is selected.
     */
    public void deselect(Fig f) {
        Selection s = findSelectionFor(f);
        if (s != null) {
            _selections.remove(s);
            changed();
        }
    }

    public void deselectAll() {
        if (_selections.isEmpty())
            return;
        _selections.clear();
        changed();
    }

    /**
     * Deletes the selected figs; layer listeners may veto single figs.
     */
    public void delete() {
        List figs = getFigs();
        deselectAll();
        for (int i = 0; i < figs.size(); i++)
            ((Fig) figs.get(i)).delete();
        _editor.damageAll();
    }

    protected void changed() {
        _editor.damageAll();
        fireSelectionChanged();
    }

    ////////////////////////////////////////////////////////////////
    // listeners

    public void addSelectionListener(ISelectionListener l) {
        _listeners.remove(l);
        _listeners.add(l);
    }

    public void removeSelectionListener(ISelectionListener l) {
        _listeners.remove(l);
    }

    public int fireSelectionChanged() {
        final SelectionEvent event = new SelectionEvent(this, getFigs());
        return NotificationSupport.notifyListeners(new Notifier() {
            public void notify(Object o) throws Exception {
                ((ISelectionListener) o).selectionHasBeenChanged(event);
            }
        }, new ArrayList(_listeners), new Object[0]);
    }

    ////////////////////////////////////////////////////////////////
    // painting and cursor

    public void paint(Graphics g) {
        for (int i = 0; i < _selections.size(); i++)
            ((Selection) _selections.get(i)).paint(g);
    }

    protected void updateCursor(MouseEvent e) {
        if (!(_editor.getModeManager().top() instanceof ModeSelect) || _editor.getModeManager().inActionMode())
            return;
        Selection s = findSelectionAt(e.getX(), e.getY());
        int h = s == null ? -1 : s.hitHandle(e.getX(), e.getY());
        if (h >= 0)
            _editor.setCursor(Cursor.getPredefinedCursor(HANDLE_CURSORS[h]));
        else if (s != null && !getLocked())
            _editor.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        else
            _editor.setCursor(Cursor.getDefaultCursor());
    }

    public void mouseClicked(MouseEvent e) {
        updateCursor(e);
    }

    public void mousePressed(MouseEvent e) {
        updateCursor(e);
    }

    public void mouseReleased(MouseEvent e) {
        updateCursor(e);
    }

    public void mouseMoved(MouseEvent e) {
        updateCursor(e);
    }

    public void mouseDragged(MouseEvent e) {
        updateCursor(e);
    }
}
