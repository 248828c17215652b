/*
 * Runs the SecureCli command line twice on a one-page file written to a temporary folder: first to
 * add open and permissions passwords, then to clear them using the current passwords. Between the
 * runs the locked output is checked. It must fail to open without a password, open with the user
 * password, report both passwords and keep its one page. The cleared file must have no security
 * handler left.
 */
package com.solvalio.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.StringArrayHolder;
import com.solvalio.secure.SecureDocument;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command line tool encrypts a PDF with open and permissions passwords and removes them again.
 */
public class SecureCliTest {

	@TempDir
	Path dir;

	@Test
	public void encryptsWithPasswordsAndClearsThem() throws Exception {
		File in = dir.resolve("in.pdf").toFile();
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		doc.saveToFile(in.getPath());
		File locked = dir.resolve("locked").toFile();
		File open = dir.resolve("open").toFile();

		// "-dir" names the output folder and the output keeps the input's file name, which is why
		// the result is looked up as in.pdf inside it.
		SecureCli.main(new String[] { "-silent", "-overwrite", "-dir", locked.getPath(), "-setopenpwd", "user1",
				"-setpermpwd", "owner1", "-ap", in.getPath() });

		File out = new File(locked, "in.pdf");
		// Opening with a null password holder has to throw PDFException.
		assertThrows(PDFException.class, () -> new PdfDocument(out.getPath(), null));
		PdfDocument encrypted = new PdfDocument(out.getPath(), new StringArrayHolder("user1"));
		assertTrue(encrypted.hasOpenPassword());
		assertTrue(encrypted.hasPermissionsPassword());
		assertEquals(1, encrypted.getEncryptionType());
		assertEquals(1, encrypted.getPageCount());

		// Clearing needs both current passwords, and the output goes to a separate folder so the
		// locked file can serve as input.
		SecureCli.main(new String[] { "-silent", "-overwrite", "-dir", open.getPath(), "-security", "clear",
				"-curropenpwd", "user1", "-currpermpwd", "owner1", out.getPath() });

		assertFalse(new PdfDocument(new File(open, "in.pdf").getPath(), null).hasSecurityHandler());
		assertTrue(SecureDocument.getVersionString().endsWith(" - Demo Version"));
	}
}
