/*
 * Tests that usage rights held in the catalog's /Perms /UR3 entry are seen when a saved file is
 * reopened, and that the secure library's clearUsageRights removes them. Each test builds a
 * one-page document in memory, puts a /Perms dictionary with a UR3 dictionary and its /Reference
 * array into the catalog, saves it to the JUnit temporary directory and reopens it. The first test
 * then passes the file through SecureDocument, saves a second copy and checks that both
 * usageRights and /Perms are gone.
 */
package com.solvalio.document;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.secure.SecureDocument;

/**
 * The secure library's clearUsageRights removes the usage rights (/Perms /UR3) a document opens with.
 */
public class UsageRightsClearTest {

	@TempDir
	Path dir;

	@Test
	public void clearedUsageRightsAreGoneFromTheSavedDocument() throws Exception {
		File pdf = dir.resolve("rights.pdf").toFile();
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		PdfDictionary params = new PdfDictionary();
		PdfArray form = new PdfArray();
		form.add(new PdfName("FillIn"));
		params.put("Form", form);
		PdfDictionary reference = new PdfDictionary();
		reference.put("TransformMethod", new PdfName("UR3"));
		reference.put("TransformParams", params);
		PdfArray references = new PdfArray();
		references.add(reference);
		PdfDictionary ur3 = new PdfDictionary();
		ur3.put("Reference", references);
		PdfDictionary perms = new PdfDictionary();
		perms.put("UR3", ur3);
		doc.getCatalog().put("Perms", perms);
		doc.saveToFile(pdf.getPath());
		// Proves the rights are present before clearing, so the null results below come from
		// clearUsageRights and not from a file that never held them.
		assertNotNull(new PdfDocument(pdf.getPath(), null).usageRights);

		SecureDocument secure = new SecureDocument(pdf.getPath(), null);
		secure.clearUsageRights();
		File cleared = dir.resolve("cleared.pdf").toFile();
		secure.saveToFile(cleared.getPath());
		PdfDocument reopened = new PdfDocument(cleared.getPath(), null);
		assertNull(reopened.usageRights);
		// The whole /Perms entry must be gone, not only the UR3 part that usageRights reads.
		assertNull(reopened.getCatalog().get("Perms"));
	}

	@Test
	public void usageRightsHeldByAnIndirectReferenceAreRead() throws Exception {
		File pdf = dir.resolve("indirect.pdf").toFile();
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		PdfArray references = new PdfArray();
		PdfDictionary ur3 = new PdfDictionary();
		ur3.put("Reference", references);
		PdfDictionary perms = new PdfDictionary();
		perms.put("UR3", ur3);
		doc.getCatalog().put("Perms", perms);
		PdfDictionary reference = new PdfDictionary();
		reference.put("TransformMethod", new PdfName("UR3"));
		reference.put("TransformParams", new PdfDictionary());
		// Added with addIndirect after the array is already inside the UR3 dictionary, so the
		// saved /Reference array holds an object reference that the reader has to resolve.
		references.addIndirect(reference);
		doc.saveToFile(pdf.getPath());

		assertNotNull(new PdfDocument(pdf.getPath(), null).usageRights);
	}
}
