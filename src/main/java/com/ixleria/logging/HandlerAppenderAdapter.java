package com.ixleria.logging;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Base for a log target under log4j: getAppender() gives a log4j Appender that passes its
 * records to doPublish with a level name ("FATAL", "ERROR", "WARN", "INFO", "DEBUG", "TRACE") and the
 * matching LogUtils level number (6 down to 1).
 */
public abstract class HandlerAppenderAdapter {

	private final Appender appender = new AppenderSkeleton() {
		protected void append(LoggingEvent event) {
			int priority = getPriority(event.getLevel());
			Throwable t = event.getThrowableInformation() == null ? null : event.getThrowableInformation().getThrowable();
			doPublish(LEVEL_NAMES[priority - 1], priority, Thread.currentThread().getId(), event.getMessage(), t);
		}

		public boolean requiresLayout() {
			return HandlerAppenderAdapter.this.requiresLayout();
		}

		public void close() {
			closed = true;
		}
	};

	private static final String[] LEVEL_NAMES = { "TRACE", "DEBUG", "INFO", "WARN", "ERROR", "FATAL" };

	/**
	 * Receives one record.
	 * 
	 * @param level the level name, "FATAL" to "TRACE"
	 * @param priority the level number, 6 (fatal) to 1 (trace)
	 * @param thread the id of the thread that logged the record
	 * @param message the message
	 * @param throwable the throwable logged with the message, or null
	 */
	public abstract void doPublish(String level, int priority, long thread, Object message, Throwable throwable);

	/**
	 * Whether the log4j side wants a layout; false here.
	 */
	public boolean requiresLayout() {
		return false;
	}

	/**
	 * Returns the log4j side; add it to a log4j logger.
	 */
	public Appender getAppender() {
		return appender;
	}

	private static int getPriority(Level level) {
		if (level.isGreaterOrEqual(Level.FATAL))
			return LogUtils.FATAL;
		if (level.isGreaterOrEqual(Level.ERROR))
			return LogUtils.ERROR;
		if (level.isGreaterOrEqual(Level.WARN))
			return LogUtils.WARN;
		if (level.isGreaterOrEqual(Level.INFO))
			return LogUtils.INFO;
		if (level.isGreaterOrEqual(Level.DEBUG))
			return LogUtils.DEBUG;
		return LogUtils.TRACE;
	}

}
