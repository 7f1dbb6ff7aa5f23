/*
 * Keeps one shared list of import export listeners and turns six import and export hooks into
 * calls on those listeners. The add, remove and plugin methods change the list under its own lock.
 * Each fire method wraps one listener method in a Notifier and hands it to fire, which snapshots
 * the list and lets NotificationSupport make the calls. Plugins reach the list only through the
 * one export listener socket.
 */
package com.ixleria.workspace.export.impl;

import com.ixleria.core.application.api.NotificationSupport;
import com.ixleria.core.application.api.Notifier;
import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.core.plugin.api.Plugin;
import com.ixleria.core.plugin.rules.SimplePluginRuleSet;
import com.ixleria.workspace.export.api.IExportManager;
import com.ixleria.workspace.export.api.IImportExportListener;
import com.ixleria.workspace.export.api.ImportExportEvent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.digester.RuleSet;

/**
* The import and export manager module: keeps the import export listeners, which come through
* addImportExportListener or as &lt;importExportListener className=".."/&gt; plugins, and passes
* each import and export event to them in the order they were added. The fire methods return the
* number of listeners notified, NotificationSupport.VETO when one vetoed and
* NotificationSupport.ERROR when one threw; either stops the notification.
*/
public class ExportManagerImpl
    extends DefaultModule
    implements IExportManager
{
    /**
     * A raw list of IImportExportListener. Every read and write, the snapshot in fire included,
     * synchronizes on this list itself, so any code that touches it must lock it too. Listeners
     * are notified in the order they were added.
     */
    protected List listeners = new ArrayList();

    public void addImportExportListener( IImportExportListener listener )
    {
        synchronized( listeners )
        {
            // Duplicates are judged by equals, so adding the same listener twice leaves one entry,
            // and that listener is notified once per event.
            if( !listeners.contains( listener ) )
            {
                listeners.add( listener );
            }
        }
    }

    public void removeImportExportListener( IImportExportListener listener )
    {
        synchronized( listeners )
        {
            listeners.remove( listener );
        }
    }

    /**
    * Notifies a copy of the listeners, so that they may add or remove listeners meanwhile.
    */
    protected int fire( Notifier notifier )
    {
        List copy;
        synchronized( listeners )
        {
            // The lock is held only while copying, not while listeners run. A listener added or
            // removed during a notification takes effect from the next fire on, not in the current
            // one.
            copy = new ArrayList( listeners );
        }
        return NotificationSupport.notifyListeners( notifier, copy );
    }

    public int fireExportWillBeRun( final ImportExportEvent event )
    {
        // The event parameter is final so the anonymous Notifier can capture it, and the same
        // event object reaches every listener.
        return fire( new Notifier()
        {
            // Only the two will-be-run notifiers declare throws Exception, so exportWillBeRun and
            // importWillBeRun are the listener calls that may throw checked exceptions out to
            // NotificationSupport.
            public void notify( Object listener ) throws Exception
            {
                ( (IImportExportListener) listener ).exportWillBeRun( event );
            }
        } );
    }

    public int fireDoExport( final ImportExportEvent event )
    {
        return fire( new Notifier()
        {
            public void notify( Object listener )
            {
                ( (IImportExportListener) listener ).doExport( event );
            }
        } );
    }

    public int fireExportHasBeenRun( final ImportExportEvent event )
    {
        return fire( new Notifier()
        {
            public void notify( Object listener )
            {
                ( (IImportExportListener) listener ).exportHasBeenRun( event );
            }
        } );
    }

    public int fireImportWillBeRun( final ImportExportEvent event )
    {
        return fire( new Notifier()
        {
            public void notify( Object listener ) throws Exception
            {
                ( (IImportExportListener) listener ).importWillBeRun( event );
            }
        } );
    }

    public int fireDoImport( final ImportExportEvent event )
    {
        return fire( new Notifier()
        {
            public void notify( Object listener )
            {
                ( (IImportExportListener) listener ).doImport( event );
            }
        } );
    }

    public int fireImportHasBeenRun( final ImportExportEvent event )
    {
        return fire( new Notifier()
        {
            public void notify( Object listener )
            {
                ( (IImportExportListener) listener ).importHasBeenRun( event );
            }
        } );
    }

    /**
    * Parses &lt;importExportListener className=".."/&gt; plugins.
    */
    public RuleSet getParserRules( String socketId )
    {
        // Any other socket id is logged and gets null, so no rules are offered for it.
        if( ADD_EXPORT_LISTENER_SOCKET_ID.equals( socketId ) )
        {
            return new SimplePluginRuleSet( "importExportListener", null );
        }
        log.error( "getParserRules() - received an invalid socketId: " + socketId );
        return null;
    }

    public void addPlugin( Plugin plugin )
    {
        if( ADD_EXPORT_LISTENER_SOCKET_ID.equals( plugin.getSocketId() ) )
        {
            // The plugin object is cast, so one that is not an IImportExportListener fails here
            // with a ClassCastException before the list changes.
            addImportExportListener( (IImportExportListener) plugin.getPluginObject() );
        }
        else
        {
            log.error( "addPlugin() - received an invalid socketId: " + plugin.getSocketId() );
        }
    }

    public void removePlugin( Plugin plugin )
    {
        if( ADD_EXPORT_LISTENER_SOCKET_ID.equals( plugin.getSocketId() ) )
        {
            // Removal goes by equals. A listener that was never added, or was already removed,
            // leaves the list as it was.
            removeImportExportListener( (IImportExportListener) plugin.getPluginObject() );
        }
        else
        {
            log.error( "removePlugin() - received an invalid socketId: " + plugin.getSocketId() );
        }
    }
}
