package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.designer.platform.diagram.api.JDiagram;
import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.util.Ruler;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * This command is used to change the units of measure on the horizontal and vertical rulers of an editor's
 * diagram. It cycles px, in, cm and updates the switch button text.
 */
public class CmdChangeRulerUnitsOfMeasure extends Cmd {
    Ruler verticalRuler = null;
    Ruler horizontalRuler = null;
    JButton switchButton = null;
    /**
     * When set, this editor overrides the current one; see getEditor.
     */
    Editor editor = null;

    public CmdChangeRulerUnitsOfMeasure() {
        super();
    }

    /**
     * The main busines logic that affects the change.
     *
     * @see com.ixleria.designer.platform.diagram.api.command.Cmd#doIt()
     */
    public void doIt () {
        // This goes through the overridden getEditor, so an editor given to setEditor wins.
        Editor editor = getEditor ();
        if (editor != null) {
            JDiagram diagram = editor.getDiagram ();
            JScrollPane scrollPane = diagram.getScrollPane ();

            // The rulers and button are looked up on the first run, and again when the button held
            // is not this diagram's (a command following the current editor). Only the button is
            // tested, so rulers left unset stay null.
            if (switchButton == null || !SwingUtilities.isDescendingFrom (switchButton, scrollPane)) {
                horizontalRuler = (Ruler) scrollPane.getColumnHeader ().getView ();
                verticalRuler = (Ruler) scrollPane.getRowHeader ().getView ();
                // This expects the upper-left corner to be a JPanel whose first child is the
                // button; any other layout throws here.
                switchButton = (JButton) ((JPanel) scrollPane.getCorner (JScrollPane.UPPER_LEFT_CORNER)).getComponent (0);
            }

            // The button text holds the state and cycles px, in, cm, px. Any other text leaves the
            // rulers unchanged, but validate still runs.
            String text = switchButton.getText ();
            if ("px".equals (text)) {
                switchButton.setText ("in");
                horizontalRuler.setUnitOfMeasure (1);
                verticalRuler.setUnitOfMeasure (1);
            } else if ("in".equals (text)) {
                switchButton.setText ("cm");
                horizontalRuler.setUnitOfMeasure (2);
                verticalRuler.setUnitOfMeasure (2);
            } else if ("cm".equals (text)) {
                switchButton.setText ("px");
                horizontalRuler.setUnitOfMeasure (3);
                verticalRuler.setUnitOfMeasure (3);
            }

            // The diagram is laid out again so the rulers show the new units.
            diagram.validate ();
        }
    }

    /**
     * @see com.ixleria.designer.platform.diagram.api.command.Cmd#undoIt()
     */
    public void undoIt () {
    }

    /**
     * @see com.ixleria.designer.platform.diagram.api.command.Cmd#getEditor()
     */
    public Editor getEditor () {
        return (editor == null ? super.getEditor () : editor);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // accessors

    /**
     * Retrieve the horizontal ruler.
     *
     * @return Ruler The horizontal ruler.
     */
    public Ruler getHorizontalRuler () {
        return horizontalRuler;
    }

    /**
     * Retrieve the switch button that displays the current units.
     *
     * @return JButton The switch units button.
     */
    public JButton getSwitchButton () {
        return switchButton;
    }

    /**
     * Retrieve the vertical ruler.
     *
     * @return Ruler The vertical ruler.
     */
    public Ruler getVerticalRuler () {
        return verticalRuler;
    }

    /**
     * Set the editor that contains ruler information.
     *
     * @param e The editor that contains the components we will modify.
     */
    public void setEditor (Editor e) {
        editor = e;
    }

    /**
     * Set the horizontal ruler.
     *
     * @param newHorizontalRuler
     */
    public void setHorizontalRuler (Ruler newHorizontalRuler) {
        horizontalRuler = newHorizontalRuler;
    }

    /**
     * Set the switch button that displays the current units of the rulers.
     *
     * @param newSwitchButton JButton
     */
    public void setSwitchButton (JButton newSwitchButton) {
        switchButton = newSwitchButton;
    }

    /**
     * Set the vertical ruler.
     *
     * @param newVerticalRuler Ruler The vertical ruler.
     */
    public void setVerticalRuler (Ruler newVerticalRuler) {
        verticalRuler = newVerticalRuler;
    }

}
