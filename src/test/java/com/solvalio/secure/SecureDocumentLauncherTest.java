/*
 * Runs the key request launcher's command-line entry with its server-info and key-validation
 * options while capturing standard output. It then checks the printed reports, that activating the
 * same key fails, and that the version string marks a demo build.
 */
package com.solvalio.secure;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * The key request launcher of the library: no licence server is configured and no key is accepted.
 */
public class SecureDocumentLauncherTest {

	@Test
	public void serverInfoReportsNoLicenseServerAndKeysAreRefused() {
		PrintStream saved = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush makes each printed line reach the buffer as it is written, so toString later
		// sees all of it.
		System.setOut(new PrintStream(out, true));
		try {
			SecureDocument.SecureDocumentLauncher.main(new String[] { "-serverinfo" });
			SecureDocument.SecureDocumentLauncher.main(new String[] { "-validatekey", "ABCD-1234" });
		} finally {
			// Restored in finally, so a main that throws does not leave later tests writing into
			// this buffer.
			System.setOut(saved);
		}

		String text = out.toString();
		assertTrue(text.contains("Product: jPDFSecure"));
		assertTrue(text.contains("No license server is configured."));
		assertTrue(text.contains("The key is not valid for jPDFSecure"));
		assertFalse(SecureDocument.activateLicense("ABCD-1234"));
		assertTrue(SecureDocument.getVersionString().endsWith(" - Demo Version"));
	}
}
