/*
 * Prints a diagram on a background thread through one PrinterJob that is kept in a static field
 * and shared by every instance. execute takes the given diagram, or the diagram manager's current
 * one when the argument is null. It then starts a thread that works under a class-wide lock. That
 * thread names the job after the diagram and wraps the diagram and the print setup's options in a
 * DiagramPrinter. It prints only if the user confirms the print dialog.
 */
package com.ixleria.designer.platform.diagram.api.print;

import com.ixleria.core.command.api.ICommand;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.annotations.InputNames;
import com.ixleria.core.threads.ThreadManager;
import com.ixleria.designer.platform.diagram.api.DiagramElement;
import com.ixleria.designer.platform.diagram.api.IDiagramManager;
import com.ixleria.logging.LogUtils;

import java.awt.print.PrinterJob;

public class CmdPrintDiagram implements ICommand {

    public static final String COMMAND_ID = "com.ixleria.designer.platform.diagram.api.IDiagramManager.printDiagram";
    /**
     * Task that does the printing.
     */
    private Runnable task = null;
    // Cached print job, reused between prints.
    public static PrinterJob printJob = null;
    

	@InputNames(names="diagram")
    public Object execute(DiagramElement diagram) {
        DiagramElement diagramPrint = diagram;
        if (diagram != null) {
        	diagramPrint = diagram;
        } else {
        	diagramPrint = getCurrentDiagramElement();
        }
        if (diagramPrint != null) {
            
            // A final copy is needed because the anonymous Runnable can only capture final locals,
            // and diagramPrint is reassigned above.
            final DiagramElement diagramFinal = diagramPrint;
            task = new Runnable() {
                public void run() {
                    try {
                        // One print at a time uses the shared job.
                        synchronized (CmdPrintDiagram.class) {
                        // Reuse the cached print job.
                        if (printJob == null) {
                            printJob = PrinterJob.getPrinterJob();
                        }
                        printJob.setJobName("Diagram - " + diagramFinal.getName());

                        PrintOptions printOptions = CmdPrintSetup.getPrintOptions();
                        // Without print options no dialog appears and nothing is printed.
                        if (printOptions != null) {
                            DiagramPrinter printer = new DiagramPrinter(diagramFinal, printOptions);
                            printJob.setPageable(printer);

                            if (printJob.printDialog()) {
                                // this actally sends the job to the Printer.
                                printJob.print();
                            }
                        }
                        }
                    } catch (Throwable e) {
                        // Any failure, errors included, ends in a warning log rather than escaping
                        // the thread.
                        LogUtils.warn(e.getMessage(), e);
                    }
                }
            };

            // Running on its own thread lets execute return null at once instead of blocking on
            // the dialog or the print.
            ThreadManager.newThread(task).start();
        }
        return null;
    }

    protected DiagramElement getCurrentDiagramElement() {
    	
        return ((IDiagramManager) Lookup.get("com.ixleria.designer.platform.diagram.api.IDiagramManager")).getCurrentDiagramElement();
    }
}
