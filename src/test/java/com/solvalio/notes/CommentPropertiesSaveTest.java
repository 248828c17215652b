package com.solvalio.notes;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.BlankPage;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.components.AnnotationPropertiesDialog;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;

/**
 * A comment of a saved and reopened document, given a new look as the Properties dialog's OK gives
 * it, is saved with an appearance stream of its own that draws the new look.
 */
public class CommentPropertiesSaveTest {

	@TempDir
	Path dir;

	@Test
	public void newLookOfReopenedCommentIsSavedInItsOwnStream() throws Exception {
		PdfDocumentReader doc = BlankPage.open(dir, "first.pdf");
		SquareAnnotation square = new SquareAnnotation(792, (ResourceContext) doc.getContentSource());
		square.setBounds(100, 100, 200, 100);
		doc.getPage(0).addAnnotation(square);
		File second = dir.resolve("second.pdf").toFile();
		doc.saveToFile(second.getPath());

		PdfDocumentReader reopened = new PdfDocumentReader(second.getPath(), null);
		Annotation comment = (Annotation) reopened.getPage(0).getAnnotations().get(0);
		assertNull(comment.getDictionary().get("AP"));
		new AnnotationPropertiesDialog.Look(Color.green, null, 3, 1f).apply(comment);
		File third = dir.resolve("third.pdf").toFile();
		reopened.saveToFile(third.getPath());

		Annotation saved = (Annotation) new PdfDocumentReader(third.getPath(), null).getPage(0).getAnnotations().get(0);
		PdfDictionary ap = (PdfDictionary) saved.getDictionary().get("AP");
		assertTrue(ap.getRaw("N") instanceof PdfReference, String.valueOf(ap.getRaw("N")));
		assertNotEquals(saved.getDictionary().getReference(), ap.getRaw("N"));
		String stream = new String(((PdfStream) ap.get("N")).getDecodedBytes(), StandardCharsets.ISO_8859_1);
		assertTrue(stream.contains("0 1 0 RG"), stream);
		assertTrue(stream.contains("3 w"), stream);
	}
}
