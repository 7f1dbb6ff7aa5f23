package com.ixleria.common.exception.impl;

import com.ixleria.common.exception.api.ExceptionEvent;
import com.ixleria.common.exception.api.IExceptionListener;
import com.ixleria.common.exception.api.IExceptionManager;
import com.ixleria.core.application.api.NotificationSupport;
import com.ixleria.core.application.api.Notifier;
import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.core.plugin.api.Plugin;
import com.ixleria.core.plugin.impl.ObjectLookupRule;
import com.ixleria.core.plugin.rules.PluginObjectCreatedRule;
import com.ixleria.core.plugin.rules.SimplePluginRuleSet;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSet;

/**
 * The exception manager module: keeps the exception listeners, which come through
 * addExceptionListener or as plugins on the socket IExceptionManager.ADD_EXCEPTION_LISTENER,
 * and passes every fired exception event to them.
 */
public class ExceptionManagerImpl extends DefaultModule implements IExceptionManager{

    protected List exceptionListeners=new ArrayList();

    public void addExceptionListener(IExceptionListener exceptionListener){
        synchronized(exceptionListeners){
            if(!exceptionListeners.contains(exceptionListener)){
                exceptionListeners.add(exceptionListener);
            }
        }
    }

    public void removeExceptionListener(IExceptionListener exceptionListener){
        synchronized(exceptionListeners){
            exceptionListeners.remove(exceptionListener);
        }
    }

    /**
     * Notifies the listeners in the order they were added, on the calling thread.
     *
     * @return the number of listeners notified, or NotificationSupport.ERROR when a listener threw
     */
    public int fireExceptionHappened(final ExceptionEvent exceptionEvent){
        List listeners;
        synchronized(exceptionListeners){
            // a copy, so listeners may add or remove themselves while being notified
            listeners=new ArrayList(exceptionListeners);
        }
        return NotificationSupport.notifyListeners(new Notifier(){
            public void notify(Object listener) throws Exception{
                ((IExceptionListener)listener).exceptionHappened(exceptionEvent);
            }
        }, listeners);
    }

    /**
     * Parses &lt;exceptionListener className="..." [oid="..."]/&gt; plugins.
     */
    public RuleSet getParserRules(String socketId){
        if(ADD_EXCEPTION_LISTENER.equals(socketId)){
            return new SimplePluginRuleSet("exceptionListener", null){
                public void addRuleInstances(Digester digester){
                    // oid="..." reuses a listener already in Lookup, e.g. one that is also a project listener
                    digester.addRule("*/exceptionListener", new ObjectLookupRule(null));
                    digester.addSetProperties("*/exceptionListener");
                    digester.addRule("*/exceptionListener", new PluginObjectCreatedRule());
                }
            };
        }
        log.error("getParserRules() - received an invalid socketId: "+socketId);
        return null;
    }

    public void addPlugin(Plugin plugin){
        if(ADD_EXCEPTION_LISTENER.equals(plugin.getSocketId())){
            addExceptionListener((IExceptionListener)plugin.getPluginObject());
        }else{
            log.error("addPlugin() - received an invalid socketId: "+plugin.getSocketId());
        }
    }

    public void removePlugin(Plugin plugin){
        if(ADD_EXCEPTION_LISTENER.equals(plugin.getSocketId())){
            removeExceptionListener((IExceptionListener)plugin.getPluginObject());
        }else{
            log.error("removePlugin() - received an invalid socketId: "+plugin.getSocketId());
        }
    }
}
