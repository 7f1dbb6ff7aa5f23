package com.ixleria.workspace.export.api;

import com.ixleria.core.module.api.IConfigurableModule;

/**
* An import and export manager provides a way to move configuration items
* into and out of the application.
*/
public interface IExportManager
    extends IConfigurableModule
{
    /**
     * Module identifier. The socket id and namespace below are built from it, so changing it
     * changes both.
     */
    public static final String OID = "com.ixleria.workspace.export.api.IExportManager";

    /**
     * The suffix matches the addImportExportListener method name declared below.
     */
    public static final String ADD_EXPORT_LISTENER_SOCKET_ID = OID + ".addImportExportListener"; // Parameter type: IImportExportListener
    /**
     * The namespace is a fixed prefix followed by the OID.
     */
    public static final String ADD_EXPORT_LISTENER_NAMESPACE = "http://www.vendor.example/" + OID;

    /**
    * Add an import export listener
    */
    public void addImportExportListener( IImportExportListener listener );

    /**
    * Remove an import export listener
    */
    public void removeImportExportListener( IImportExportListener listener );

    /**
    * Fire export will be run
    */
    public int fireExportWillBeRun( ImportExportEvent event );

    /**
    * Fire do export
    */
    public int fireDoExport( ImportExportEvent event );

    /**
    * Fire export has been run
    */
    public int fireExportHasBeenRun( ImportExportEvent event );

    /**
    * Fire import will be run
    */
    public int fireImportWillBeRun( ImportExportEvent event );

    /**
    * Fire do import
    */
    public int fireDoImport( ImportExportEvent event );

    /**
    * Fire import has been run
    */
    public int fireImportHasBeenRun( ImportExportEvent event );
}
