package com.ixleria.workspace.export.api;

import java.awt.datatransfer.Transferable;
import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;

/**
* Provides an encapsulation of the information necessary to send an import
* or export event
*/
public class ImportExportEvent
{
    /**
     * Target codes for setTarget. Only these three are defined, and setTarget stores any int
     * without checking it.
     */
    public static final int LOCAL_VM_TRANSFERABLES_TARGET = 100;
    public static final int FILE_SYSTEM_TARGET = 200;
    public static final int OTHER_TARGET = 300;

    //
    // Data -----------------------------------------------------------------------------
    //
    protected Map options = new HashMap();
    /**
     * Both stay null until set, so the getters return null when nothing was supplied.
     */
    protected Transferable transferable = null;
    protected Context fileSystemContext = null;
    /**
     * The default 0 matches none of the target constants, so an event whose target was never set
     * names no target.
     */
    protected int target = 0;

    //
    // Accessors ------------------------------------------------------------------------
    //
    public Context getFileSystemContext() { return fileSystemContext; }
    public Transferable getTransferable() { return transferable; }
    public void setFileSystemContext( Context context ) { this.fileSystemContext = context; }
    /**
     * The reference is stored as given, not copied.
     */
    public void setTransferable( Transferable transferable ) { this.transferable = transferable; }

    /**
    * Sets an option for the import or export.
    *
    * @param key   The key for the option
    * @param value The value for the option
    */
    public void setOption( String key, Object value ) { options.put( key, value ); }

    /**
    * Returns the option associated with the key, or null if none exists.
    *
    * @param key The key for the option
    * @return The value for the given key
    */
    public Object getOption( String key ) { return options.get( key ); }

    /**
    * The desired target for the export or import listener
    */
    public int getTarget() { return target; }

    /**
    * Sets the target for the export or import listeners
    */
    public void setTarget( int target ) { this.target = target; }
}
