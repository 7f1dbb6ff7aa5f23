package com.ixleria.common.exception.api;

/**
 * Receivers may mark the event through setHandled.
 */
public interface IExceptionListener{

    /**
     * Invocado cada vez que el EM genere una excepción.
     */
    public void exceptionHappened(ExceptionEvent event);
}
