package com.ixleria.core.application.api;

/**
 * Define an interface for receiving notifications when the application
 * is started and exited.
 *
 */
public interface IApplicationListener {

    /**
     * Notification that the application has fully started.
     */
    public void applicationHasBeenStarted();

    /**
     * Notification that the application will be started but all
     * modules have not been instantiated.  This call can be used
     * to validate some components, but not components that are linked with
     * other components that have not been started.
     *
     * @throws VetoException Exceptions thrown by this method will veto
     * the user from starting the application.
     */
    public void applicationWillBeStarted() throws VetoException;

    /**
     * Notification that the application will be exited.  This call
     * can be used to veto the application from exiting.
     *
     * @throws VetoException Exceptions thrown by this method will veto
     * the user from exiting the application.
     */
    public void applicationWillBeExited() throws VetoException;
    
    /**
     * Notification that the application has been exited.  This call
     * should not be used to validate an exit.
     */
    public void applicationHasBeenExited();
}
