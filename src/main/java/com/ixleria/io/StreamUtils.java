package com.ixleria.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for streams.
 */
public class StreamUtils {

	private static final int BUFFER_SIZE = 8192;

	/**
	 * Reads the stream to its end and closes it.
	 * 
	 * @throws IOException when the stream is null or cannot be read
	 */
	public static byte[] read2Array(InputStream in) throws IOException {
		if (in == null)
			throw new IOException("No stream to read.");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		pipe(in, out, true, true, null);
		return out.toByteArray();
	}

	/**
	 * Copies everything from in to out, telling the listener (if any) the running total after each
	 * chunk. The streams are closed afterwards, even on failure, as the flags ask.
	 * 
	 * @throws IOException when either stream is null or the copy fails
	 */
	public static void pipe(InputStream in, OutputStream out, boolean closeIn, boolean closeOut, IStreamListener listener) throws IOException {
		try {
			if (in == null || out == null)
				throw new IOException("Can't pipe " + in + " to " + out);
			byte[] buffer = new byte[BUFFER_SIZE];
			int total = 0;
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				total += count;
				if (listener != null)
					listener.updateTotal(total);
			}
			out.flush();
		} finally {
			try {
				if (closeIn && in != null)
					in.close();
			} finally {
				if (closeOut && out != null)
					out.close();
			}
		}
	}

}
