package com.ixleria.designer.platform.diagram.api.command;

/**
 * CmdArray is the command object for aligning selected figs
 * to the center of the linear sequence and also distributing them.
 * The direction of linearization is given by the orientation: VERTICAL
 * arranges the figs vertically, anything else horizontally.  Note to reuse
 * the distribution types in CmdDistribute, we have to use the
 * opposite types in CmdAlign.  For example, for vertical alignment we should
 * align to horizontal center and for horizontal alignment we should align to
 * vertical center.
 *
 * @see CmdAlign
 * @see CmdDistribute
 */
public class CmdArray extends Cmd {

    public static String VERTICAL = "VERTICAL";
    public static String HORIZONTAL = "HORIZONTAL";

    /**
     * Any value other than VERTICAL, including null, lays the figs out horizontally.
     */
    public String orientation = null;

    public CmdArray() {
    }

    public void doIt() {

        CmdDistribute dist = new CmdDistribute();
        // Both helpers are run directly rather than through the command manager. They have no
        // "figs" property, so they act on the current selection.
        CmdAlign align = new CmdAlign();

        if (VERTICAL.equals(orientation)) {
            align.setAlignment("ALIGN_H_CENTERS");
            dist.setDistributionType("V_CENTERS");
        } else {
            align.setAlignment("ALIGN_V_CENTERS");
            dist.setDistributionType("H_CENTERS");
        }
        // Alignment runs first, so distribution spreads figs that already share the cross-axis
        // centre.
        align.doIt();
        dist.doIt();
    }

    public void undoIt() {
    }

    /**
     * Returns the orientation, can be VERTICAL or HORIZONTAL
     * @return the orientation
     */
    public String getOrientation() {
        return orientation;
    }

    /**
     * Sets the desired orientation.
     * @param orientation CmdArray.VERTICAL or CmdArray.HORIZONTAL
     */
    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }
}
