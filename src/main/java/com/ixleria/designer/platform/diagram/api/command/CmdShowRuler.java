package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.util.Ruler;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows the rulers of a diagram, or hides them when they are shown. The horizontal ruler is the
 * column header of the diagram's scroll pane, the vertical ruler its row header, and the upper
 * left corner holds a button labelled with the unit that runs CmdChangeRulerUnitsOfMeasure.
 */
public class CmdShowRuler extends Cmd {

    /**
     * When set, this editor is used instead of the current one.
     */
    protected Editor editor = null;

    public CmdShowRuler() {
        super("ShowRuler");
    }

    public void doIt() {
        final Editor ed = getEditor();
        if (ed == null || ed.getDiagram() == null) return;
        JScrollPane scrollPane = ed.getDiagram().getScrollPane();
        if (scrollPane == null) return;
        if (isShown(scrollPane)) {
            scrollPane.setColumnHeader(null);
            scrollPane.setRowHeader(null);
            scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, null);
        } else {
            scrollPane.setColumnHeaderView(new Ruler(Ruler.HORIZONTAL, ed));
            scrollPane.setRowHeaderView(new Ruler(Ruler.VERTICAL, ed));
            final CmdChangeRulerUnitsOfMeasure changeUnits = new CmdChangeRulerUnitsOfMeasure();
            changeUnits.setEditor(ed);
            JButton button = new JButton("px");
            button.setMargin(new Insets(0, 0, 0, 0));
            button.setFocusable(false);
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    changeUnits.doIt();
                }
            });
            JPanel corner = new JPanel(new BorderLayout());
            corner.add(button, BorderLayout.CENTER);
            scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, corner);
        }
        ed.getDiagram().validate();
    }

    /**
     * @return true when the scroll pane shows the rulers
     */
    public static boolean isShown(JScrollPane scrollPane) {
        return scrollPane.getColumnHeader() != null && scrollPane.getColumnHeader().getView() instanceof Ruler;
    }

    public void undoIt() {
        doIt();
    }

    public Editor getEditor() {
        return editor == null ? super.getEditor() : editor;
    }

    public void setEditor(Editor e) {
        editor = e;
    }
}
