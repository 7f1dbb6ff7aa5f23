/*
 * Paints a ruler strip along one edge of the diagram, with tick marks and numbers spaced by the
 * chosen unit times the editor's scale. unitLength and ticksPerUnit fix the spacing,
 * paintComponent draws only the ticks inside the clip, and getPreferredSize follows the editor's
 * size so the strip is as long as the scaled canvas.
 */
package com.ixleria.designer.platform.diagram.api.util;

import com.ixleria.designer.platform.diagram.api.editor.Editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JComponent;

/**
 * A ruler for a scroll pane header beside the diagram: ticks and numbers in inches, centimetres
 * or pixels, at the editor's scale.
 */
public class Ruler extends JComponent {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public static final int INCH = 1;
    public static final int CM = 2;
    public static final int PIXEL = 3;

    /** Thickness of the ruler. */
    public static final int SIZE = 20;

    protected int orientation;

    protected int unitOfMeasure = PIXEL;

    protected Editor editor;

    public Ruler(int orientation, Editor editor) {
        this.orientation = orientation;
        this.editor = editor;
        setFont(new Font("SansSerif", Font.PLAIN, 9));
    }

    /**
     * 1 = inch, 2 = cm, 3 = pixel.
     */
    public void setUnitOfMeasure(int unit) {
        unitOfMeasure = unit;
        repaint();
    }

    /**
     * As long as the scaled canvas, SIZE thick.
     */
    public Dimension getPreferredSize() {
        Dimension d = editor.getSize();
        double sc = editor.getScale();
        if (orientation == HORIZONTAL)
            return new Dimension((int) (d.width * sc), SIZE);
        return new Dimension(SIZE, (int) (d.height * sc));
    }

    /**
     * Pixels (before scaling) per numbered unit, and the ticks between two numbers.
     */
    protected double unitLength() {
        int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
        if (unitOfMeasure == INCH)
            return dpi;
        if (unitOfMeasure == CM)
            return dpi / 2.54;
        // In pixel mode a numbered unit is 100 pixels, labelled 0, 100, 200 and so on.
        return 100;
    }

    protected int ticksPerUnit() {
        return unitOfMeasure == INCH ? 8 : 10;
    }

    protected void paintComponent(Graphics g) {
        Rectangle clip = g.getClipBounds();
        if (clip == null)
            clip = new Rectangle(getSize());
        g.setColor(new Color(236, 236, 236));
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
        g.setColor(Color.darkGray);
        // Distance between ticks on screen; at 96 dpi and scale 1 an inch gives 96 / 8 = 12 pixels
        // per tick.
        double step = unitLength() * editor.getScale() / ticksPerUnit();
        int from = orientation == HORIZONTAL ? clip.x : clip.y;
        int to = from + (orientation == HORIZONTAL ? clip.width : clip.height);
        // Starts at the last tick at or before the clip's start, so only visible ticks are drawn.
        int first = (int) (from / step);
        for (int i = first; i * step <= to; i++) {
            int pos = (int) Math.round(i * step);
            // A whole unit gets a long tick, a half unit a medium one and every other step a short
            // one; with inches, 8 ticks per unit make every fourth tick the half-inch mark.
            int len = i % ticksPerUnit() == 0 ? SIZE - 2 : (i % (ticksPerUnit() / 2) == 0 ? SIZE / 2 : SIZE / 4);
            if (orientation == HORIZONTAL)
                g.drawLine(pos, SIZE - 1, pos, SIZE - 1 - len);
            else
                g.drawLine(SIZE - 1, pos, SIZE - 1 - len, pos);
            if (i % ticksPerUnit() == 0) {
                int n = i / ticksPerUnit();
                // For example in pixel mode at scale 1, tick 20 lies at 200 and is labelled 200.
                String label = String.valueOf(unitOfMeasure == PIXEL ? n * 100 : n);
                if (orientation == HORIZONTAL)
                    g.drawString(label, pos + 2, 10);
                else
                    g.drawString(label, 2, pos + 10);
            }
        }
        // The baseline runs along the inner edge at SIZE - 1, where every tick starts.
        if (orientation == HORIZONTAL)
            g.drawLine(clip.x, SIZE - 1, clip.x + clip.width, SIZE - 1);
        else
            g.drawLine(SIZE - 1, clip.y, SIZE - 1, clip.y + clip.height);
    }
}
