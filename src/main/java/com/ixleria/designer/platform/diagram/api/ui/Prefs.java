package com.ixleria.designer.platform.diagram.api.ui;

import java.awt.Color;

/**
 * Drawing preferences of the diagrams: the colours of selection handles and rubber bands.
 */
public class Prefs {

    protected Color handleColor = new Color(0, 0, 192);

    protected Color rubberbandColor = Color.darkGray;

    public Prefs() {
    }

    public Color getHandleColor() {
        return handleColor;
    }

    public Color getRubberbandColor() {
        return rubberbandColor;
    }
}
