package com.ixleria.designer.platform.diagram.api.layer;

import static org.junit.Assert.assertEquals;

import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import org.junit.Test;

/**
 * The grid's drop marker is snapped for painting only: repaints between two drag events leave
 * the dragged point where it is. The marker follows a drag in the grid's own editor's scale and
 * goes when the drag leaves.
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

    @Test
    public void dropMarkerFollowsTheDragInItsEditorAndLeavesWithIt() {
        LayerGrid grid = new LayerGrid();
        grid.setScale(2.0);
        new Editor().getLayerManager().addLayer(grid);
        DropTargetDragEvent fig = drag(100, 60, Fig.class);
        grid.dragEnter(fig);
        assertEquals(new Point(50, 30), grid.target);
        grid.dragExit(new DropTargetEvent(fig.getDropTargetContext()));
        // a later drag of something the grid can't take shows no marker
        grid.dragEnter(drag(100, 60, String.class));
        grid.dragOver(drag(120, 80, String.class));
        assertEquals(new Point(-1, -1), grid.target);
    }

    private static DropTargetDragEvent drag(int x, int y, final Class type) {
        DropTarget target = new DropTarget(new JPanel(), null);
        return new DropTargetDragEvent(target.getDropTargetContext(), new Point(x, y), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            public DataFlavor[] getCurrentDataFlavors() {
                return new DataFlavor[] {new DataFlavor(type, type.getName())};
            }
        };
    }
}
