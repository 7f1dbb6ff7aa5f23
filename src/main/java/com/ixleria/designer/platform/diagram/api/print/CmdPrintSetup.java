/*
 * Builds one set of print options from the default page of the platform's printer job, landscape
 * with half-inch margins, and keeps it in a static cache. CmdPrintDiagram and CmdPrintPreview read
 * it through getPrintOptions. Execute passes that same object to a setup dialog over the main
 * frame.
 */
package com.ixleria.designer.platform.diagram.api.print;

import com.ixleria.core.command.api.ICommand;
import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.platform.diagram.api.DiagramElement;
import com.ixleria.designer.platform.diagram.api.IDiagramManager;
import com.ixleria.workspace.window.api.WM;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;

import javax.swing.JFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CmdPrintSetup implements ICommand {

    // Cached print options, created on first use.
    private static PrintOptions cachedPrintOptions  = null;
	protected static Log log = LogFactory.getLog(CmdPrintSetup.class);

    public Object execute() {
        // Fetching through getPrintOptions rather than the field makes the first setup call create
        // the options if no print has done so yet.
        PrintOptions printOptions = getPrintOptions();

            // The dialog is only shown when print options could be created.
            if ((printOptions != null)) {
                JFrame mainFrame = WM.WM.getMainFrame();
                Object[] args = {mainFrame, "", new Boolean(true), 
                                 printOptions};

                PrintSetupWorkspaceDialog dialog = (PrintSetupWorkspaceDialog)WM.WM.getDialog("diagram.printSetup", null, args);
                dialog.setResizable(false);
                dialog.show();
                // Disposal runs once show has returned.
                WM.WM.disposeDialog(dialog.getOid());
            }

        return null;
    }

    protected DiagramElement getCurrentDiagramElement() {
        return ((IDiagramManager)Lookup.get("com.ixleria.designer.platform.diagram.api.IDiagramManager")).getCurrentDiagramElement();
      }

    /**
     * Every caller gets the same instance, so changes made to it are seen by all later prints and
     * previews.
     */
    protected static PrintOptions getPrintOptions() {
    	
        // If creation fails, the value stays null and creation is retried on the next call.
        if (cachedPrintOptions == null) {

            PrinterJob printerJob = PrinterJob.getPrinterJob();
            if (printerJob != null) {
                PageFormat pageFormat = printerJob.defaultPage();
                // A page with zero width or height is treated like a missing format: an error is
                // logged and null is returned.
                if ((pageFormat != null) && (pageFormat.getHeight() > 0) && (pageFormat.getWidth() > 0)) {
                    pageFormat.setOrientation(PageFormat.LANDSCAPE);
                    Paper paper = pageFormat.getPaper();
                    // With a null paper nothing is cached and nothing is logged.
                    if (paper != null) {
                        // Half-inch margins on each side; 72 units = 1 inch
                        paper.setImageableArea(36, 36, paper.getWidth() - (2 * 36), paper.getHeight() - (2 * 36));
                        pageFormat.setPaper(paper);
                        // Once set, the cache is never rebuilt, so later changes to the default
                        // page are not picked up.
                        cachedPrintOptions = new PrintOptions(pageFormat);
                    }
                } else {
                    log.error("Unable to get PageFormat from PrinterJob");
                }
            } else {
                log.error("Unable to getPrintJob");
            }
        }
        return cachedPrintOptions;
    } // getPrintOptions

}
