package com.ixleria.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static logging for code without a logger of its own. Main fills the three logs once logging is
 * configured; until then (or when Main did not run) the LogUtils logger is fetched on first use.
 * Levels are numbered 1 (trace) to 6 (fatal).
 */
public class LogUtils {

	public static final int TRACE = 1;
	public static final int DEBUG = 2;
	public static final int INFO = 3;
	public static final int WARN = 4;
	public static final int ERROR = 5;
	public static final int FATAL = 6;

	private static final String[] LEVEL_NAMES = { "TRACE", "DEBUG", "INFO", "WARN", "ERROR", "FATAL" };

	/** The general log used by the level methods. */
	public static Log log = null;

	/** The log whose records go to the console only. */
	public static Log console = null;

	/** The log whose records go to the log file only. */
	public static Log logFile = null;

	private static Log getLog() {
		if (log == null)
			log = LogFactory.getLog(LogUtils.class);
		return log;
	}

	/**
	 * Returns the level number (1 trace to 6 fatal) of a level name, ignoring case; INFO for an
	 * unknown name.
	 */
	public static int getLevelInt(String level) {
		for (int i = 0; i < LEVEL_NAMES.length; i++) {
			if (LEVEL_NAMES[i].equalsIgnoreCase(level))
				return i + 1;
		}
		return INFO;
	}

	/**
	 * Logs the message at the numbered level (1 trace to 6 fatal; lower counts as trace, higher as
	 * fatal).
	 */
	static void logAtLevel(Log target, int level, Object message, Throwable t) {
		switch (level) {
			case TRACE:
				target.trace(message, t);
				break;
			case DEBUG:
				target.debug(message, t);
				break;
			case INFO:
				target.info(message, t);
				break;
			case WARN:
				target.warn(message, t);
				break;
			case ERROR:
				target.error(message, t);
				break;
			default:
				if (level < TRACE)
					target.trace(message, t);
				else
					target.fatal(message, t);
		}
	}

	public static void trace(Object message) {
		getLog().trace(message);
	}

	public static void trace(Object message, Throwable t) {
		getLog().trace(message, t);
	}

	public static void debug(Object message) {
		getLog().debug(message);
	}

	public static void debug(Object message, Throwable t) {
		getLog().debug(message, t);
	}

	public static void info(Object message) {
		getLog().info(message);
	}

	public static void info(Object message, Throwable t) {
		getLog().info(message, t);
	}

	public static void warn(Object message) {
		getLog().warn(message);
	}

	public static void warn(Object message, Throwable t) {
		getLog().warn(message, t);
	}

	public static void error(Object message) {
		getLog().error(message);
	}

	public static void error(Object message, Throwable t) {
		getLog().error(message, t);
	}

	/**
	 * Writes the message to the log file only, at info level.
	 */
	public static void logToFile(Object message) {
		logToFile(message, null);
	}

	/**
	 * Writes the message and throwable to the log file only, at info level.
	 */
	public static void logToFile(Object message, Throwable t) {
		(logFile != null ? logFile : getLog()).info(message, t);
	}

}
