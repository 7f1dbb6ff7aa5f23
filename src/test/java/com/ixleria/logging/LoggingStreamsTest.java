/*
 * Checks that LoggingPrintStream turns printed lines into log records at a level chosen by its
 * number, and that SplitPrintStream copies its output to two streams. consoleLog points
 * ConsoleAppender's static out and err at the two byte buffers and gives a TRACE logger its own
 * appender, so restoreConsole has to run after each test to put the real console streams back.
 */
package com.ixleria.logging;

import static org.junit.Assert.assertEquals;

import com.ixleria.io.SplitPrintStream;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.commons.logging.Log;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.junit.After;
import org.junit.Test;

/**
 * The streams Main puts in place of System.out and System.err, and the split stream used when
 * logging cannot be configured.
 */
public class LoggingStreamsTest {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();

	@After
	public void restoreConsole() {
		ConsoleAppender.setOut(System.out);
		ConsoleAppender.setErr(System.err);
	}

	private Log consoleLog(String name) {
		ConsoleAppender.setOut(new PrintStream(out, true));
		ConsoleAppender.setErr(new PrintStream(err, true));
		ConsoleAppender appender = new ConsoleAppender();
		appender.setLayout(new PatternLayout("%p %c %m%n"));
		Logger logger = Logger.getLogger(name);
		// Dropping inherited appenders and turning off additivity keeps root-logger output out of
		// the buffers, so the asserts see only this appender's lines.
		logger.removeAllAppenders();
		logger.setAdditivity(false);
		logger.addAppender(appender);
		logger.setLevel(Level.TRACE);
		return new CustomLog4jLogFactory().getInstance(name);
	}

	@Test
	public void printedLinesBecomeRecordsAtTheirLevel() {
		Log log = consoleLog("test.streams");
		PrintStream debug = new LoggingPrintStream(log, 2);
		debug.print("one ");
		// The earlier print is held until println ends the line, and the embedded newline stays
		// inside that one record. Per the asserts, 2 gives DEBUG, 1 gives TRACE and 5 gives ERROR,
		// and ERROR goes to err.
		debug.println("record\nof two lines");
		new LoggingPrintStream(log, 1).println("traced");
		new LoggingPrintStream(log, 5).println("failed");

		String n = System.getProperty("line.separator");
		assertEquals("DEBUG test.streams one record\nof two lines" + n + "TRACE test.streams traced" + n, out.toString());
		assertEquals("ERROR test.streams failed" + n, err.toString());
	}

	@Test
	public void splitStreamWritesToBoth() {
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		PrintStream split = new SplitPrintStream(new PrintStream(file), new PrintStream(out));
		split.println("both");
		split.flush();
		// Both targets must hold the same bytes.
		assertEquals(file.toString(), out.toString());
		assertEquals("both" + System.getProperty("line.separator"), out.toString());
	}

}
