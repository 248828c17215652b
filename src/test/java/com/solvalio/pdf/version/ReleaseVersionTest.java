/*
 * Runs ReleaseVersion.main with System.out swapped for an in-memory stream and restores the stream
 * in finally, even if main throws. The trimmed output is compared: "version.patch" with no
 * arguments, and the version alone with one argument.
 */
package com.solvalio.pdf.version;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ReleaseVersionTest {

	private static String run(String... args) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			ReleaseVersion.main(args);
		} finally {
			System.setOut(old);
		}
		return out.toString().trim();
	}

	@Test
	void printsFullVersionWithoutArgumentsAndShortOneWithAnArgument() {
		assertEquals(ReleaseVersion.version + "." + ReleaseVersion.patch, run());
		assertEquals(ReleaseVersion.version, run("short"));
	}
}
