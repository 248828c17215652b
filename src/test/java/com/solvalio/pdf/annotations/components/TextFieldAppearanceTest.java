/*
 * Two Swing-level tests of FieldLayer, which gives a PageView its field editors. The first types a
 * value into a new text field's editor, commits it, and checks with PDFBox that the saved widget's
 * normal appearance shows the value. The second checks that a view taken out of its window drops
 * its field layer and editors, and rebuilds them when put back, including an editor for a field
 * added in between.
 */
package com.solvalio.pdf.annotations.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfPage;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.forms.TextFieldWidget;
import com.solvalio.pdf.ui.PageView;

/**
 * A text field added as the form designer adds it has no appearance stream; a value typed into
 * its fill-in box and committed is drawn by an appearance stream, which is saved with the file.
 */
public class TextFieldAppearanceTest {

	@TempDir
	Path dir;

	@Test
	public void aValueCommittedInTheFillBoxIsWrittenToTheAppearance() throws Exception {
		File blank = dir.resolve("blank.pdf").toFile();
		try (PDDocument d = new PDDocument()) {
			d.addPage(new PDPage(PDRectangle.LETTER));
			d.save(blank);
		}
		PdfDocument doc = new PdfDocument(blank.getPath(), null);
		PdfPage page = doc.getPage(0);
		TextFieldWidget field = (TextFieldWidget) page.addTextAnnotation("Text1", new Rectangle2D.Double(200, 500, 150, 20));
		WidgetAnnotation widget = (WidgetAnnotation) field.getWidgets().get(0);
		PageView view = new PageView(page);
		FieldLayer.attach(view);
		JTextField box = (JTextField) FieldLayer.of(view).getEditor(widget);
		box.setText("Hello");
		// postActionEvent fires the field's action listeners as pressing Enter would, which
		// commits the value.
		box.postActionEvent();
		File saved = dir.resolve("filled.pdf").toFile();
		doc.saveToFile(saved.getPath());
		try (PDDocument check = PDDocument.load(saved)) {
			PDAnnotationWidget w = (PDAnnotationWidget) check.getPage(0).getAnnotations().get(0);
			assertTrue(w.getNormalAppearanceStream() != null, "the saved widget has a normal appearance");
			String drawn;
			// createInputStream yields the stream's decoded content, so Tj can be searched as
			// text.
			try (java.io.InputStream in = w.getNormalAppearanceStream().getCOSObject().createInputStream()) {
				drawn = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
			}
			assertTrue(drawn.contains("(Hello) Tj"), "the appearance shows the value: " + drawn);
		}
	}

	/** A page view taken out of its window no longer follows its document; put back, it does again. */
	@Test
	public void aViewTakenOffTheScreenLetsGoOfItsDocument() throws Exception {
		// A JFrame needs a display, so the test is skipped when there is none.
		org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		PdfPage page = doc.getPage(0);
		page.addTextAnnotation("Text1", new Rectangle2D.Double(200, 500, 150, 20));
		PageView view = new PageView(page);
		javax.swing.JFrame frame = new javax.swing.JFrame();
		// pack makes the frame and view displayable and remove undoes it, all on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			frame.add(view);
			frame.pack();
			frame.remove(view);
		});
		page.addTextAnnotation("Text2", new Rectangle2D.Double(200, 400, 150, 20));
		// An empty task on the event thread returns only after every event queued before it,
		// including any caused by the added field.
		SwingUtilities.invokeAndWait(() -> { });
		assertNull(FieldLayer.of(view));
		assertEquals(0, view.getComponentCount());
		SwingUtilities.invokeAndWait(() -> frame.add(view));
		// The two editors are for Text1 and for Text2, the field added while the view was off
		// screen.
		assertEquals(2, FieldLayer.of(view).getEditors().size());
		frame.dispose();
	}
}
