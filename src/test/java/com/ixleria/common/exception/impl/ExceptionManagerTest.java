/*
 * Starts the program with DesignerStart, and a test module plugs Recorder into the exception
 * manager as a listener. Because the program, not the test, creates Recorder, the constructor
 * stores the newest instance in a static field for the test to reach. The test fires one event,
 * removes the listener and fires a second event; only the first event may be recorded.
 */
package com.ixleria.common.exception.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ixleria.workspace.DesignerStart;
import com.ixleria.common.exception.api.EM;
import com.ixleria.common.exception.api.ExceptionEvent;
import com.ixleria.common.exception.api.IExceptionListener;
import com.ixleria.common.exception.api.IExceptionManager;
import com.ixleria.core.application.api.AM;
import com.ixleria.core.directory.Lookup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An exception fired through the exception manager of the started program reaches the listener
 * that a test module plugs into its socket (src/test/resources/modules).
 */
public class ExceptionManagerTest {

    /** The listener the test module configures. */
    public static class Recorder implements IExceptionListener {
        /**
         * Set by the constructor, so a later construction replaces the instance the test inspects.
         */
        static Recorder instance;
        List received = new ArrayList();

        public Recorder() {
            instance = this;
        }

        public void exceptionHappened(ExceptionEvent event) {
            received.add(event);
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        DesignerStart.start("exception-test", "exception");
    }

    @AfterClass
    public static void stop() {
        AM.AM.exit();
    }

    @Test
    public void firedExceptionReachesPluggedListenerUntilRemoved() {
        IExceptionManager em = (IExceptionManager)Lookup.get(IExceptionManager.OID);
        // The manager found through Lookup must be the same object as EM.EM.
        assertSame(em, EM.EM);
        ExceptionEvent event = new ExceptionEvent(4, "failed", new IllegalStateException("x"));
        em.fireExceptionHappened(event);
        em.removeExceptionListener(Recorder.instance);
        // Fired after removal, so this event must not reach the Recorder.
        em.fireExceptionHappened(new ExceptionEvent(new RuntimeException("later")));

        assertEquals(1, Recorder.instance.received.size());
        // The listener must receive the very event object that was fired, not a copy.
        assertSame(event, Recorder.instance.received.get(0));
    }
}
