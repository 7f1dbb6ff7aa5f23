package com.ixleria.core.application.api;

/**
 * Class used to notify listeners of an event.
 */
public abstract class Notifier<T> {

    /**
     * Notifies a single listener.
     */
    public void notify(T listener) throws Exception {}
    /**
     * Notifies a single listener with arguments; without arguments it
     * delegates to <code>notify(listener)</code>.
     */
    public void notify(T listener, Object... args) throws Exception {
        // Only the no-argument case is forwarded; a subclass that uses arguments must override
        // this overload.
        if (args == null || args.length == 0) {
            notify(listener);
        }
    }

}
