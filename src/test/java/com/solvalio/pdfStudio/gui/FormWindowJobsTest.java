/*
 * Checks that a calculate script set on a text field survives saving. A blank letter page is made
 * and saved with PDFBox, then opened with the editor's PdfDocument, where three text fields are
 * added. A FieldChangeRecord applies the script the way the properties dialog would. The saved
 * file is then read back with PDFBox, separately from the editor, to find the script on the field.
 */
package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfPage;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.forms.TextFieldWidget;
import com.solvalio.pdfStudio.undo.FieldChangeRecord;

/**
 * The form designer's jobs as the field properties dialog makes them.
 */
public class FormWindowJobsTest {

	@TempDir
	Path dir;

	/**
	 * A total set on the Calculate tab is saved as the field's calculate script, so the saved
	 * form still adds its fields when it is opened again.
	 */
	@Test
	public void aCalculationSetInThePropertiesIsSavedWithTheField() throws Exception {
		File blank = dir.resolve("blank.pdf").toFile();
		// The try block closes the PDFBox document, so the file is fully written before
		// PdfDocument opens it.
		try (PDDocument d = new PDDocument()) {
			d.addPage(new PDPage(PDRectangle.LETTER));
			d.save(blank);
		}
		PdfDocument doc = new PdfDocument(blank.getPath(), null);
		PdfPage page = doc.getPage(0);
		page.addTextAnnotation("A", new Rectangle2D.Double(200, 500, 150, 20));
		page.addTextAnnotation("B", new Rectangle2D.Double(200, 470, 150, 20));
		// A and B are the fields the script adds up; only Total gets the change.
		TextFieldWidget total = (TextFieldWidget) page.addTextAnnotation("Total", new Rectangle2D.Double(200, 440, 150, 20));
		Vector<JavaScriptAction> scripts = new Vector<JavaScriptAction>();
		scripts.add(new JavaScriptAction("AFSimple_Calculate(\"SUM\", new Array (\"A\", \"B\"));")); //$NON-NLS-1$
		Map<String, Object> changes = new HashMap<String, Object>();
		changes.put("CalculateActions", scripts); //$NON-NLS-1$
		// The changes map is keyed by property name: CalculateActions carries the script list, and
		// execute applies it to the field's first widget.
		new FieldChangeRecord((WidgetAnnotation) total.getWidgets().get(0), null, 0, false, changes).execute();
		File saved = dir.resolve("calc.pdf").toFile();
		doc.saveToFile(saved.getPath());
		try (PDDocument check = PDDocument.load(saved)) {
			PDField field = check.getDocumentCatalog().getAcroForm().getField("Total"); //$NON-NLS-1$
			// getC is the field's calculate action among its additional actions; it must be a
			// JavaScript action for the sum to run.
			assertTrue(field.getActions() != null && field.getActions().getC() instanceof PDActionJavaScript,
					"the saved field has a calculate script");
			assertTrue(((PDActionJavaScript) field.getActions().getC()).getAction().contains("AFSimple_Calculate(\"SUM\""), //$NON-NLS-1$
					"the script sums the fields");
		}
	}
}
