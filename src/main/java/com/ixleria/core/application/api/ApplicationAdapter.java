package com.ixleria.core.application.api;

/**
 * An adapter implementation of IApplicationListener
 */
public class ApplicationAdapter implements IApplicationListener {

    /**
     * Do nothing;
     */
    public void applicationHasBeenStarted() {}

    /**
     * Do nothing.
     *
     * @throws VetoException Not thrown by this class, but subclasses may 
     * throw this exception to stop the app from starting.
     */
    public void applicationWillBeStarted() throws VetoException {}

    /**
     * Do nothing.
     *
     * @throws VetoException Not thrown by this class, but subclasses may
     * throw this exception to prevent the application from exiting.
     */
    public void applicationWillBeExited() throws VetoException {}
    
    /**
     * Do nothing.
     */
    public void applicationHasBeenExited() {}
}
