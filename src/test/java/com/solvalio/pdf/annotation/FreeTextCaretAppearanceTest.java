package com.solvalio.pdf.annotation;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.BlankPage;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStream;

/**
 * A free text and a caret placed as the editor places them (appearance built, added to the page,
 * the text typed afterwards) are saved with appearance streams other viewers draw: the free text's
 * shows its text in the DA font, the caret's fills the caret shape in its colour.
 */
public class FreeTextCaretAppearanceTest {

	@TempDir
	Path dir;

	private static String normal(Annotation a) throws Exception {
		PdfDictionary ap = (PdfDictionary) a.getDictionary().get("AP");
		assertNotNull(ap, a.getSubtype() + " has no AP");
		return new String(((PdfStream) ap.get("N")).getDecodedBytes(), "ISO-8859-1");
	}

	@Test
	public void freeTextAndCaretAreSavedWithTheirAppearance() throws Exception {
		PdfDocumentReader doc = BlankPage.open(dir, "in.pdf");
		ResourceContext context = (ResourceContext) doc.getContentSource();

		FreeTextAnnotation text = new FreeTextAnnotation(0, context);
		text.setBounds(100, 100, 200, 40);
		text.rebuildAppearance();
		doc.getPage(0).addAnnotation(text);
		text.setContents("Hello there");
		text.invalidate();
		CaretAnnotation caret = new CaretAnnotation(0, "", 10, context);
		caret.setColor(Color.blue);
		caret.setBounds(300, 300, 20, 20);
		caret.rebuildAppearance();
		doc.getPage(0).addAnnotation(caret);

		File out = dir.resolve("out.pdf").toFile();
		doc.saveToFile(out.getPath());
		Vector<?> saved = new PdfDocumentReader(out.getPath(), null).getPage(0).getAnnotations();

		Annotation savedText = (Annotation) saved.get(0);
		assertTrue(savedText.getDictionary().getString("DA").contains("Helv 12 Tf"), savedText.getDictionary().getString("DA"));
		String stream = normal(savedText);
		assertTrue(stream.contains("(Hello there) Tj"), stream);
		String caretStream = normal((Annotation) saved.get(1));
		assertTrue(caretStream.contains("0 0 1 rg"), caretStream);
		assertTrue(caretStream.contains(" c") && caretStream.contains("f"), caretStream);
	}
}
