package com.ixleria.workspace.export.api;

import com.ixleria.core.application.api.VetoException;

/**
* A listener that provides a way to be notified of Import and export activity.
*/
public interface IImportExportListener
{
    /**
    * Called when the export is about to be run.
    */
    public void exportWillBeRun( ImportExportEvent event )
        throws VetoException;

    /**
    * Actually performs the export
    */
    public void doExport( ImportExportEvent event );

    /**
    * Called when the export has completed
    */
    public void exportHasBeenRun( ImportExportEvent event );

    /**
    * Called when the import is about to be run
    */
    public void importWillBeRun( ImportExportEvent event )
        throws VetoException;

    /**
    * Actually performs the import
    */
    public void doImport( ImportExportEvent event );

    /**
    * Called when the import has completed
    */
    public void importHasBeenRun( ImportExportEvent event );
}
