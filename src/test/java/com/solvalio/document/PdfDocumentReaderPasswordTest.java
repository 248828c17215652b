/*
 * Saves a small document to memory, with or without encryption, and reopens it through a password
 * callback. It checks that getOpenPassword returns the user password the file was opened with, and
 * null when the document has no security.
 */
package com.solvalio.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.solvalio.pdf.permissions.PasswordPermissions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/**
 * A document opened with its user password reports that password; an open document without
 * security reports none.
 */
public class PdfDocumentReaderPasswordTest {

	private static byte[] protectedPdf(String userPassword) throws Exception {
		PdfDocumentReader doc = new PdfDocumentReader();
		doc.setPageSize(200, 100);
		// The owner password comes first, then the user password that the reopening test supplies.
		doc.setEncryption("owner-secret", userPassword, new PasswordPermissions(), null, 1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.save(out);
		return out.toByteArray();
	}

	@Test
	public void reportsTheUserPasswordItWasOpenedWith() throws Exception {
		byte[] pdf = protectedPdf("user-secret");
		// The lambda supplies candidate passwords as a String array, and the reader opens the
		// encrypted file with one of them.
		PdfDocumentReader reader = new PdfDocumentReader(new ByteArrayInputStream(pdf), () -> new String[] { "user-secret" });
		assertEquals(1, reader.getPageCount());
		assertEquals("user-secret", reader.getOpenPassword());
	}

	@Test
	public void noPasswordForAnUnprotectedDocument() throws Exception {
		PdfDocumentReader doc = new PdfDocumentReader();
		doc.setPageSize(200, 100);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.save(out);
		// A password is offered here too, so the null result shows an offered password is not
		// reported when the file has no security.
		PdfDocumentReader reader = new PdfDocumentReader(new ByteArrayInputStream(out.toByteArray()), () -> new String[] { "x" });
		assertNull(reader.getOpenPassword());
	}
}
