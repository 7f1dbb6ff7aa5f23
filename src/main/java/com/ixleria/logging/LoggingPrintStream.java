package com.ixleria.logging;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.commons.logging.Log;

/**
 * A PrintStream whose text becomes log records. Text is collected until a write ends with a line
 * break; the collected text, without that final break, is then logged as one record at the level
 * given (1 trace, 2 debug, 3 info, 4 warn, 5 error, 6 fatal). So println(x) gives one record per
 * call even when x spans several lines. Blank records are dropped.
 */
public class LoggingPrintStream extends PrintStream {

	/**
	 * @param log the log that receives the records
	 * @param level the level of the records, 1 (trace) to 6 (fatal)
	 */
	public LoggingPrintStream(Log log, int level) {
		super(new LogOutputStream(log, level), true);
	}

	private static class LogOutputStream extends OutputStream {

		private final Log log;

		private final int level;

		private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		LogOutputStream(Log log, int level) {
			this.log = log;
			this.level = level;
		}

		public synchronized void write(int b) {
			buffer.write(b);
			if (b == '\n')
				emit();
		}

		public synchronized void write(byte[] b, int off, int len) {
			buffer.write(b, off, len);
			if (len > 0 && b[off + len - 1] == '\n')
				emit();
		}

		public synchronized void close() {
			emit();
		}

		private void emit() {
			String text = buffer.toString();
			buffer.reset();
			int end = text.length();
			while (end > 0 && (text.charAt(end - 1) == '\n' || text.charAt(end - 1) == '\r'))
				end--;
			if (text.substring(0, end).trim().length() > 0)
				LogUtils.logAtLevel(log, level, text.substring(0, end), null);
		}
	}

}
