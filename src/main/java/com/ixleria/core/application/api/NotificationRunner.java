/*
 * Wraps one notification pass as a Runnable so NotificationSupport can run it on the event thread
 * through invokeAndWait, then read the outcome from getResult.
 */
package com.ixleria.core.application.api;

import java.util.List;

/**
 * Really simple class for encapsulating the ability to relay messages into an
 * event thread.
 */
class NotificationRunner implements Runnable {

    Notifier notifier = null;
    List listeners = null;
    Object[] args = null;
    boolean throwVeto = false;
    int result;
    
    public NotificationRunner(Notifier notifier, List list, boolean t, Object[] ar) {
        this.notifier = notifier;
        this.listeners = list;
        this.throwVeto = t;
        this.args = ar;
    }

    public void run() {
        try {
            // Passes false for the event-thread flag so this call notifies the listeners directly.
            result = NotificationSupport.notifyListeners(notifier, listeners, false, throwVeto, args);
        }
        catch (Throwable t) {
            t.printStackTrace();
            // A veto thrown when throwVeto is set lands here too and becomes ERROR, not VETO.
            result = NotificationSupport.ERROR;
        }
    }

    public int getResult() { return result; }
}
