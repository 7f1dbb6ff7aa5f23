/*
 * Opens a print preview dialog for a diagram through the workspace window manager. execute fills a
 * missing diagram from the diagram manager's current element and missing options from the print
 * setup. It then asks the window manager for the preview dialog, shows it with resizing turned off
 * and disposes it by its oid. When the diagram, its inner diagram or the options are absent, or
 * any step throws, the error and each input are logged and execute returns null.
 */
package com.ixleria.designer.platform.diagram.api.print;

import com.ixleria.core.command.api.ICommand;
import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.platform.diagram.api.DiagramElement;
import com.ixleria.designer.platform.diagram.api.IDiagramManager;
import com.ixleria.workspace.window.api.IWindowManager;

import javax.swing.JFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CmdPrintPreview implements ICommand {

    public static final String COMMAND_ID = "com.ixleria.designer.platform.diagram.api.IDiagramManager.printPreview";

    /**
     * These fields are only filled while null, so values given through the setters take
     * precedence. The print options persist across execute calls; the diagram is cleared after each
     * run, so the registered command previews the diagram current at that run.
     */
    protected PrintOptions printOptions = null;
    protected DiagramElement diagram = null;
	protected static Log log = LogFactory.getLog(CmdPrintPreview.class);

    public Object execute() {
    	    	
        // Declared outside the try so the catch block can log how far dialog creation got.
        PrintPreviewerWorkspaceDialog dialog = null;

        try {
	    	if (diagram == null) {
	            this.diagram = getCurrentDiagramElement();
	        }
	
	    	if (printOptions == null) {
	            this.printOptions = CmdPrintSetup.getPrintOptions();
	        }

            if ((this.diagram != null) && (this.diagram.getDiagram() != null) &&(this.printOptions != null)) {
                JFrame mainFrame = getWindowManger().getMainFrame();
                // These are passed by position to getDialog: the main frame, an empty string,
                // true, then the diagram and the options.
                Object[] args = {mainFrame, "", new Boolean(true),
                                 this.diagram, this.printOptions};

                dialog = (PrintPreviewerWorkspaceDialog)getWindowManger().getDialog(
                        "com.ixleria.designer.platform.diagram.api.print.PrintPreviewerWorkspaceDialog", null, args);
                dialog.setResizable(false);
                dialog.show();

                getWindowManger().disposeDialog(dialog.getOid());
            } else {

            	// Throwing here sends missing inputs into the same logging as real failures.
            	throw new Exception("Missing value.");
            }
        } catch (Exception e) {
        	log.error("Error initializing print preview. ", e);

        	log.error("  - DiagramElement = " + diagram);
        	// Checked separately because calling getDiagram on a null element inside the catch
        	// would throw again.
        	if (diagram == null) {
            	log.error("  - JDiagram       = null");        		
        	} else {
            	log.error("  - JDiagram       = " + diagram.getDiagram());        		
        	}
        	
        	log.error("  - PrintOptions   = " + printOptions);
        	log.error("  - dialog = " + dialog);        		
        }
        // This line runs on success and on failure alike, so a diagram set by setDiagram serves
        // one run only.
        diagram = null;

        return null;
    }

    protected DiagramElement getCurrentDiagramElement() {
        return ((IDiagramManager)Lookup.get("com.ixleria.designer.platform.diagram.api.IDiagramManager")).getCurrentDiagramElement();
      }

      protected IWindowManager getWindowManger() {
        return ((IWindowManager)Lookup.get("com.ixleria.workspace.window.api.IWindowManager"));
      }

	/**
	 * @return Returns the diagram.
	 */
	public DiagramElement getDiagram() {
		return diagram;
	}	
    
	/**
	 * @return Returns the printOptions.
	 */
	public PrintOptions getPrintOptions() {
		return printOptions;
	}
	
	/**
	 * @param diagram The diagram to set.
	 */
	public void setDiagram(DiagramElement diagram) {
		this.diagram = diagram;
	}	
	
	/**
	 * @param printOptions The printOptions to set.
	 */
	public void setPrintOptions(PrintOptions printOptions) {
		// Options set here stay for every later run; setting null lets the next execute reload
		// them from CmdPrintSetup.
		this.printOptions = printOptions;
	}	
	
}
