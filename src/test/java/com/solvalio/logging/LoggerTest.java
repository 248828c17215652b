/*
 * Logger.logError is checked for writing the context it is given ahead of the exception's stack
 * trace on System.err.
 */
package com.solvalio.logging;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class LoggerTest {

	@Test
	void errorWithContextNamesItBeforeTheStackTrace() {
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The stream is captured with autoflush on so all output is in the buffer before it is
		// read. The finally block restores the real stream even if logging throws.
		System.setErr(new PrintStream(buf, true));
		try {
			Logger.logError(new IllegalStateException("bad xref"), "sample.pdf");
		} finally {
			System.setErr(err);
		}
		String text = buf.toString();
		int name = text.indexOf("sample.pdf");
		// Both texts must be present, and the context name must come first.
		assertTrue(name >= 0 && name < text.indexOf("IllegalStateException: bad xref"), text);
	}
}
