package com.ixleria.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A PrintStream that writes everything to two streams: a file stream and the console.
 */
public class SplitPrintStream extends PrintStream {

	/**
	 * @param file the first target, usually a file
	 * @param console the second target, usually the original console stream
	 */
	public SplitPrintStream(PrintStream file, PrintStream console) {
		super(split(file, console), true);
	}

	private static OutputStream split(final OutputStream first, final OutputStream second) {
		return new OutputStream() {
			public void write(int b) throws IOException {
				first.write(b);
				second.write(b);
			}

			public void write(byte[] b, int off, int len) throws IOException {
				first.write(b, off, len);
				second.write(b, off, len);
			}

			public void flush() throws IOException {
				first.flush();
				second.flush();
			}

			public void close() throws IOException {
				// The console stays open; only the file is closed.
				first.close();
			}
		};
	}

}
