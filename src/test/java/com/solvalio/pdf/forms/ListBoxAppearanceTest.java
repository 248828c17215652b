/*
 * Builds a one-page form with PDFBox holding a three-item list box, then reopens the saved file
 * with the library's own document classes and sets the value to "Two" through its field wrapper.
 * After saving again, PDFBox reads the result back to check both the stored value and the widget's
 * normal appearance stream. The stream is read as raw text operators: each option must be shown as
 * a string, and a filled rectangle must fall after the first item and before the chosen one.
 */
package com.solvalio.pdf.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDListBox;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PdfDocument;

/**
 * A list box's value set through the field is saved with an appearance that draws the items,
 * the chosen one on a highlight.
 */
public class ListBoxAppearanceTest {

	@TempDir
	Path dir;

	@Test
	public void theChosenItemIsDrawnHighlighted() throws Exception {
		File file = dir.resolve("list.pdf").toFile();
		try (PDDocument d = new PDDocument()) {
			PDPage page = new PDPage(PDRectangle.LETTER);
			d.addPage(page);
			PDAcroForm form = new PDAcroForm(d);
			d.getDocumentCatalog().setAcroForm(form);
			PDResources dr = new PDResources();
			// The default resources register Helvetica under the name Helv, so the font named in
			// the default appearance string "/Helv 12 Tf" can be found when the appearance is
			// built.
			dr.put(COSName.getPDFName("Helv"), PDType1Font.HELVETICA);
			form.setDefaultResources(dr);
			form.setDefaultAppearance("/Helv 12 Tf 0 g");
			PDListBox list = new PDListBox(form);
			list.setPartialName("List");
			list.setOptions(Arrays.asList("One", "Two", "Three"));
			PDAnnotationWidget w = list.getWidgets().get(0);
			// PDRectangle takes x, y, width and height, so the box is 120 by 60 with its lower
			// left corner at (150, 600); the widget also needs its page and a place in the page's
			// annotations.
			w.setRectangle(new PDRectangle(150, 600, 120, 60));
			w.setPage(page);
			page.getAnnotations().add(w);
			form.getFields().add(list);
			d.save(file);
		}
		PdfDocument doc = new PdfDocument(file.getPath(), null);
		((ListBoxField) ((AcroForm) doc.getForm()).getFieldByName("List")).setValue("Two");
		File saved = dir.resolve("chosen.pdf").toFile();
		doc.saveToFile(saved.getPath());

		try (PDDocument check = PDDocument.load(saved)) {
			PDListBox list = (PDListBox) check.getDocumentCatalog().getAcroForm().getField("List");
			assertEquals(Arrays.asList("Two"), list.getValue());
			String drawn;
			try (java.io.InputStream in = list.getWidgets().get(0).getNormalAppearanceStream().getCOSObject().createInputStream()) {
				// ISO-8859-1 turns each byte into one char, so the operators read exactly as
				// written and string indexes match byte offsets.
				drawn = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
			}
			int two = drawn.indexOf("(Two) Tj");
			assertTrue(drawn.contains("(One) Tj") && two > 0 && drawn.contains("(Three) Tj"), drawn);
			// lastIndexOf(" re f", two) finds the last filled rectangle before "(Two) Tj". If it
			// comes after "(One) Tj", the highlight is painted between the first and second items,
			// directly under Two.
			assertTrue(drawn.lastIndexOf(" re f", two) > drawn.indexOf("(One) Tj"), "Two is drawn on the highlight: " + drawn);
		}
	}
}
