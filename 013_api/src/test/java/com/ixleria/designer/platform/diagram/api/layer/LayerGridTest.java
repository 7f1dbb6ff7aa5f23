package com.ixleria.designer.platform.diagram.api.layer;

import static org.junit.Assert.assertEquals;

import com.ixleria.designer.platform.diagram.api.editor.Editor;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * The grid's drop marker is snapped for painting only: repaints between two drag events leave
 * the dragged point where it is.
 */
public class LayerGridTest {

    @Test
    public void dropMarkerStaysPutOverRepaints() {
        LayerGrid grid = new LayerGrid();
        grid.addEditor(new Editor());
        grid.target.setLocation(100, 70);
        Graphics g = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).getGraphics();
        grid.paintContents(g);
        grid.paintContents(g);
        assertEquals(new Point(100, 70), grid.target);
    }
}
