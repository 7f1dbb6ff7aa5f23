package com.ixleria.logging;

import java.io.PrintStream;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A log4j appender that writes to the console streams saved by setOut and setErr before
 * System.out and System.err are redirected into logging. Events at ERROR and above go to the
 * saved error stream, the others to the saved output stream. Writing to the saved streams rather
 * than to System.out keeps redirected output from looping back into the loggers.
 */
public class ConsoleAppender extends AppenderSkeleton {

	private static PrintStream out = System.out;

	private static PrintStream err = System.err;

	/**
	 * Sets the stream that events below ERROR are written to.
	 */
	public static void setOut(PrintStream stream) {
		out = stream;
	}

	/**
	 * Sets the stream that ERROR and FATAL events are written to.
	 */
	public static void setErr(PrintStream stream) {
		err = stream;
	}

	protected void append(LoggingEvent event) {
		PrintStream stream = event.getLevel().isGreaterOrEqual(Level.ERROR) ? err : out;
		if (stream == null)
			return;
		synchronized (stream) {
			stream.print(layout == null ? event.getRenderedMessage() + "\n" : layout.format(event));
			if (layout == null || layout.ignoresThrowable()) {
				String[] lines = event.getThrowableStrRep();
				if (lines != null) {
					for (int i = 0; i < lines.length; i++)
						stream.println(lines[i]);
				}
			}
			stream.flush();
		}
	}

	/**
	 * Events are formatted by the layout when one is set.
	 */
	public boolean requiresLayout() {
		return true;
	}

	public void close() {
		closed = true;
	}

}
