package com.ixleria.core.application.api;

import com.ixleria.core.threads.ThreadManager;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A class used to delegate notifications to listeners.  It calls the listeners in order
 * and stops at the first one that vetoes or throws an exception.
 */
public class NotificationSupport {

    /**
     * A completed run returns the number of listeners notified rather than SUCCESS, so any
     * non-negative result means success and 0 means a null or empty list.
     */
    public static final int SUCCESS = 0;
    public static final int VETO = -1;
    public static final int ERROR = -2;

    protected static Log log = LogFactory.getLog(NotificationSupport.class.getName());
    /**
     * Shared by every notification in the process and overwritten by each failure or veto; a
     * successful run never clears them.
     */
    protected static volatile Exception lastException = null;
    protected static volatile VetoException lastVeto = null;
    
    /**
     * Notify listeners of an event in the event thread.
     */
    public static int notifyListenersInEventThread(Notifier notifier, List list, Object... args) {
        try {
            return notifyListeners(notifier, list, true, false, args);
        } catch (VetoException e) {
            // Equal to VETO.
            return -1;
        }
    }

    /**
     * Notify listeners of an event.  If a listener throws an exception or vetoes, the execution
     * will stop and the remaining listeners will not be notified.
     */
    public static int notifyListeners(Notifier notifier, List list, Object... args) {
        try {
            return notifyListeners(notifier, list, false, false, args);
        } catch (VetoException e) {
            return -1;
        }
    }

    /**
     * Notifies listeners, but throws the veto exception if they exist.
     */
    public static int notifyListenersThrowVeto(Notifier notifier, List list, Object... args) throws VetoException {
        return notifyListeners(notifier, list, false, true, args);
    }
    
    /**
     * Notifies listeners of a change.  If an exception is thrown, the execution will stop,
     * and all listeners will not be notified.  If a veto is returned it will abort the execution,
     * and the rest of the listeners will not be notified.  The result of the notifications is returned as an int.
     */
    public static int notifyListeners(Notifier notifier, List list, boolean inEventThread, boolean throwVeto, Object... args) throws VetoException {
        // A null list counts as success with nothing notified.
        if (list == null) { return SUCCESS; }

        // Off the event thread the whole loop is run there and this call blocks until it finishes;
        // a dispatch failure is logged at debug level and reported as ERROR.
        if (inEventThread && !ThreadManager.isEventThread()) {
            try {
                NotificationRunner r = new NotificationRunner(notifier, list, throwVeto, args);
                ThreadManager.invokeAndWait("event", r);
                return r.getResult();
            }
            catch (Exception e) {
                log.debug("Error notifying in system thread:", e);
                return ERROR;
            }
        }
        else {
            for (int i=0; i < list.size(); i++) {
                // call each listener, stopping if an exception is thrown
                try {
                    // With no arguments the single-argument notify is used.
                    if (args == null || args.length == 0) {
                        notifier.notify(list.get(i));
                    } else {
                        notifier.notify(list.get(i), args);
                    }
                }
                catch (VetoException ve) {
                    // A veto stops the loop, so later listeners are not notified.
                    log.debug(list.get(i) + "vetoed action");
                    lastVeto = ve;
                    if (throwVeto) {
                        throw ve;
                    }
                    return VETO;
                }
                catch (Exception e) {
                    (new ApplicationException(
                        ApplicationException.UNCHECKED_EXCEPTION,
                        ApplicationException.LISTENER_EXCEPTION, 
                        new Object[] { new Integer(i), list.get(i), args }, e)).logException();
                    // Any other exception is logged with the listener's index, the listener and
                    // the arguments, and stops the loop.
                    setLastException(e);
                    return ERROR;
                }
            }
        }
        return list.size();
    }

    public static Exception getLastException() { return lastException; }
    public static void setLastException(Exception ex) { lastException = ex; }
    public static VetoException getLastVeto() { return lastVeto; }
    public static void setLastVeto(VetoException ve) { lastVeto = ve; }
    
}
