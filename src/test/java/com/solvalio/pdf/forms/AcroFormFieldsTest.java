package com.solvalio.pdf.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PdfDocument;

/**
 * A field added to a document is listed in /Fields by reference, so the reopened form finds it.
 */
public class AcroFormFieldsTest {

	@TempDir
	Path dir;

	@Test
	public void addedSignatureFieldIsFoundAfterSaving() throws Exception {
		File pdf = dir.resolve("field.pdf").toFile();
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		doc.addSignatureField(0, "Sig1", new Rectangle2D.Double(50, 50, 200, 50));
		doc.saveToFile(pdf.getPath());

		AcroForm form = (AcroForm) new PdfDocument(pdf.getPath(), null).getForm();
		assertEquals(1, form.getFields().size());
		assertEquals("Sig1", ((FormField2) form.getFields().get(0)).getFullName());
	}
}
