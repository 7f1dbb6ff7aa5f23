/*
 * A Commons Logging adapter over a log4j Logger that sends trace messages to log4j at Level.TRACE.
 * It passes its own class name as the caller, so log4j location info skips this wrapper.
 */
package com.ixleria.logging;

import org.apache.commons.logging.impl.Log4JLogger;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

@SuppressWarnings("deprecation")
public class CustomLog4jLogger extends Log4JLogger {

	private static final String callerFqcn = CustomLog4jLogger.class.getName();
	/**
	 * True when Level extends Priority, so Level.TRACE can be passed where log4j's log method
	 * takes a Priority.
	 */
	private static final boolean levelIsPriority = Priority.class.isAssignableFrom(Level.class);
	

	public CustomLog4jLogger() {
		super();
	}

	public CustomLog4jLogger(String name) {
		super(name);
	}

	public CustomLog4jLogger(Logger logger) {
		super(logger);
	}
	
	@Override
	public void trace(Object message) {
		if(levelIsPriority) {
			// Trace messages are logged at Level.TRACE, the level isTraceEnabled() tests.
			getLogger().log(callerFqcn, Level.TRACE, message, null);
		} else {
			getLogger().log(callerFqcn, Level.TRACE, message, null);			
		}
	}
	
	@Override
	public void trace(Object message, Throwable t) {
		if(levelIsPriority) {
			// The throwable goes to log4j with the message, so appenders can print its stack
			// trace.
			getLogger().log(callerFqcn, Level.TRACE, message, t);
		} else {
			getLogger().log(callerFqcn, Level.TRACE, message, t);			
		}
	}
	
}
