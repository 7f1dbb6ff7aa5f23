/*
 * Paints a 16 by 10 pixel icon filled with one colour and outlined in black; forColor keeps one
 * instance per colour in a static map and hands the same one out again.
 */
package com.ixleria.designer.platform.diagram.api.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

/**
 * A small icon filled with one colour and outlined in black.
 */
public class Swatch implements Icon {

    protected static Map swatches = new HashMap();

    protected Color color;

    protected Swatch(Color color) {
        this.color = color;
    }

    /**
     * The swatch of the colour; one instance per colour.
     */
    public static synchronized Icon forColor(Color c) {
        Icon icon = (Icon) swatches.get(c);
        if (icon == null) {
            icon = new Swatch(c);
            swatches.put(c, icon);
        }
        return icon;
    }

    public void paintIcon(Component comp, Graphics g, int x, int y) {
        g.setColor(color);
        g.fillRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
        g.setColor(Color.black);
        // drawRect covers one pixel more than its width and height, so width minus one keeps the
        // outline inside the 16 by 10 area.
        g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
    }

    public int getIconWidth() {
        return 16;
    }

    public int getIconHeight() {
        return 10;
    }
}
