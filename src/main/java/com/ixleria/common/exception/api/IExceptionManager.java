/*
 * Declares a configurable module that registers exception listeners and dispatches events to them,
 * returning an int for each dispatch.
 */
package com.ixleria.common.exception.api;

import com.ixleria.core.module.api.IConfigurableModule;

public interface IExceptionManager extends IConfigurableModule{

    
    /**
     * Equals the interface's fully qualified name and prefixes ADD_EXCEPTION_LISTENER.
     */
    public static final String OID="com.ixleria.common.exception.api.IExceptionManager";
    /**
     * Resolves to "com.ixleria.common.exception.api.IExceptionManager.addExceptionListener".
     */
    public static final String ADD_EXCEPTION_LISTENER=OID+".addExceptionListener";

 

    public void addExceptionListener(IExceptionListener exceptionListener);

    public void removeExceptionListener(IExceptionListener exceptionListener);

    public int fireExceptionHappened(ExceptionEvent exceptionEvent);

}
