package com.ixleria.designer.platform.diagram.api.selection;

import java.util.EventObject;
import java.util.List;

/**
 * Carries the figs selected after a change; the source is the SelectionManager.
 */
public class SelectionEvent extends EventObject {

    protected List selections;

    public SelectionEvent(Object source, List selections) {
        super(source);
        this.selections = selections;
    }

    /**
     * The selected figs, empty when nothing is selected.
     */
    public List getSelections() {
        return selections;
    }
}
