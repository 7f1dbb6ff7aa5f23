package com.ixleria.designer.platform.diagram.api.layer;

import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.util.Collections;
import java.util.List;

/**
 * The layer named "PageBreaks": dashed lines where the printable area of the default page ends,
 * at 72 points per inch. It starts hidden; adjust shows or hides it. It is not printed.
 */
public class LayerPageBreaks extends Layer {

    protected Color _lineColor = new Color(160, 160, 200);

    protected transient PageFormat _pageFormat;

    public LayerPageBreaks() {
        super("PageBreaks");
        setHidden(true);
    }

    public List getContents() {
        return Collections.EMPTY_LIST;
    }

    public Fig findPresentationFor(Object o) {
        return null;
    }

    protected PageFormat getPageFormat() {
        if (_pageFormat == null)
            _pageFormat = PrinterJob.getPrinterJob().defaultPage();
        return _pageFormat;
    }

    public void paintContents(Graphics g) {
        if (getEditors() == null || getEditors().isEmpty())
            return;
        Dimension d = ((Editor) getEditors().get(0)).getSize();
        int pw = (int) getPageFormat().getImageableWidth();
        int ph = (int) getPageFormat().getImageableHeight();
        if (pw <= 0 || ph <= 0)
            return;
        Graphics2D g2 = (Graphics2D) g;
        Stroke old = g2.getStroke();
        g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 6, 4 }, 0));
        g2.setColor(_lineColor);
        for (int x = pw; x < d.width; x += pw)
            g2.drawLine(x, 0, x, d.height);
        for (int y = ph; y < d.height; y += ph)
            g2.drawLine(0, y, d.width, y);
        g2.setStroke(old);
    }

    /**
     * Page breaks guide the drawing on screen only.
     */
    public void print(Graphics g) {
    }

    /**
     * Shows the page breaks if hidden, hides them otherwise.
     */
    public void adjust() {
        setHidden(!getHidden());
        damageAll();
    }
}
