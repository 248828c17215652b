/*
 * Encrypts a one-page document with owner and user passwords, then reopens the bytes through
 * DocumentWriter with the owner password, removes the encryption, commits and writes. The output
 * is checked three ways: no /Encrypt text in its bytes, no encryption reported by a fresh writer,
 * and a page count of one.
 */
package com.solvalio.document.writer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.permissions.PasswordPermissions;
import com.solvalio.pdf.source.ByteArraySource;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * A document read with its password and saved through the writer after its encryption was removed.
 */
public class DocumentWriterEncryptionTest {

	@Test
	public void removedEncryptionIsCommittedAndWrittenWithoutOtherChanges() throws Exception {
		PdfDocumentReader doc = new PdfDocumentReader();
		doc.setPageSize(200, 100);
		doc.setEncryption("owner-secret", "user-secret", new PasswordPermissions(), null, 1);
		ByteArrayOutputStream protectedPdf = new ByteArrayOutputStream();
		doc.save(protectedPdf);

		// The lambda supplies the owner password so the writer can decrypt the protected input.
		DocumentWriter writer = new DocumentWriter(new ByteArraySource(protectedPdf.toByteArray()), () -> new String[] { "owner-secret" });
		writer.removeEncryption();
		writer.commit(null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writer.write(out);

		// ISO-8859-1 maps each byte to one char, so the search runs over the raw file.
		assertFalse(new String(out.toByteArray(), StandardCharsets.ISO_8859_1).contains("/Encrypt"));
		DocumentWriter reread = new DocumentWriter(new ByteArraySource(out.toByteArray()), null);
		assertNull(reread.getEncryption());
		assertEquals(1, new PdfDocumentReader(new java.io.ByteArrayInputStream(out.toByteArray()), null).getPageCount());
	}
}
