package com.ixleria.designer.platform.diagram.api.selection;

/**
 * Told whenever the selection of a diagram changes.
 */
public interface ISelectionListener {

    public void selectionHasBeenChanged(SelectionEvent event);
}
