package com.ixleria.workspace.export.api;

import com.ixleria.core.application.api.ApplicationException;

/**
* A generic import export exception
*/
public class ImportExportException
    extends ApplicationException
{
    /**
     * Prefix for the failure keys, equal to this class's fully qualified name.
     */
    protected static final String BASE = "com.ixleria.workspace.export.api.ImportExportException";
    /**
     * Each key is BASE plus a suffix, so changing BASE changes both keys.
     */
    public static final String IMPORT_FAILED = BASE + ".importFailed";
    public static final String EXPORT_FAILED = BASE + ".exportFailed";
    public static final String INCORRECT_IMPORT_OBJECT = BASE + ".incorrectImportObject";

    /**
    * Create a new import export exception
    */
    public ImportExportException( String key, Throwable throwable)
    {
        super( key, throwable );
    }

    /**
    * Create a new import export exception
    */
    public ImportExportException( String key, String message )
    {
        super( key, message );
    }
}
