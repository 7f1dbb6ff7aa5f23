package com.ixleria.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers for exceptions.
 */
public class ExceptionUtils {

	/**
	 * Returns the stack trace of the throwable, causes included, as printed by printStackTrace.
	 */
	public static String getStackTraceString(Throwable t) {
		if (t == null)
			return "";
		StringWriter writer = new StringWriter();
		PrintWriter printer = new PrintWriter(writer);
		t.printStackTrace(printer);
		printer.flush();
		return writer.toString();
	}

}
