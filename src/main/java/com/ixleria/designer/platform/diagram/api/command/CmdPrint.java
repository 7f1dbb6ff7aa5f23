package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.platform.diagram.api.IDiagramManager;
import com.ixleria.designer.platform.diagram.api.print.CmdPrintDiagram;
import com.ixleria.designer.platform.diagram.api.print.CmdPrintSetup;

/**
 * Prints the current diagram as the printDiagram command does; doPageSetup opens the print setup
 * dialog, whose Page Setup button chooses the page format of the shared print options.
 */
public class CmdPrint extends Cmd {

    public CmdPrint() {
        super("Print");
    }

    public void doIt() {
        IDiagramManager dm = (IDiagramManager) Lookup.get(IDiagramManager.OID);
        new CmdPrintDiagram().execute(dm.getCurrentDiagramElement());
    }

    public void doPageSetup() {
        new CmdPrintSetup().execute();
    }

    public void undoIt() {
    }
}
