package com.solvalio.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.commands.UnflattenCommand;
import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.pdf.annotation.TextAnnotation;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfStream;

/**
 * A comment without an appearance stream, flattened with unflattening allowed, leaves no drawing
 * on the page once it is unflattened, and the saves and restores of the page's content stay paired.
 */
public class UnflattenNoAppearanceTest {

	/** An operator that builds a path (at the end of a line) or places a form. */
	private static final Pattern DRAWING = Pattern.compile("(?m)\\s(m|l|c|re)$|\\sDo\\s"); //$NON-NLS-1$

	@TempDir
	Path dir;

	private static String content(PdfDocumentReader doc) throws Exception {
		StringBuilder sb = new StringBuilder();
		PdfArray contents = doc.getPage(0).getContentsArray();
		for (int i = 0; i < contents.size(); i++) {
			sb.append(new String(((PdfStream) contents.get(i)).getDecodedBytes(), StandardCharsets.ISO_8859_1));
		}
		return sb.toString();
	}

	private static int operators(String content, String operator) {
		return content.split("(?<!\\S)" + operator + "(?!\\S)", -1).length - 1; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void unflattenLeavesNoDrawingOfACommentWithoutAppearance() throws Exception {
		PdfDocumentReader doc = BlankPage.open(dir, "blank.pdf");
		ResourceContext rc = (ResourceContext) doc.getContentSource();
		TextAnnotation note = new TextAnnotation(792, rc);
		note.setBounds(400, 300, 20, 20);
		note.setContents("No appearance");
		doc.getPage(0).addAnnotation(note);
		SquareAnnotation square = new SquareAnnotation(792, rc);
		square.setBounds(100, 400, 200, 100);
		square.setColor(Color.red);
		square.rebuildAppearance();
		doc.getPage(0).addAnnotation(square);
		assertNull(note.getNormalAppearance());
		assertFalse(DRAWING.matcher(content(doc)).find());

		OcrUtils.flattenAnnotations(doc.getPage(0), true, null, null);
		assertTrue(DRAWING.matcher(content(doc)).find());
		File flat = dir.resolve("flat.pdf").toFile();
		doc.saveToFile(flat.getPath());
		PdfDocumentReader reopened = new PdfDocumentReader(flat.getPath(), null);
		assertEquals(0, reopened.getPage(0).getAnnotations().size());
		new UnflattenCommand(reopened, reopened.getPage(0)).apply();
		File unflat = dir.resolve("unflat.pdf").toFile();
		reopened.saveToFile(unflat.getPath());

		PdfDocumentReader back = new PdfDocumentReader(unflat.getPath(), null);
		assertEquals(2, back.getPage(0).getAnnotations().size());
		// the unregistered copy stamps each save with text; no path or form of the comments stays
		String left = content(back);
		assertFalse(DRAWING.matcher(left).find(), left);
		// each save wraps the page's content in q and Q: none of them went with the comments
		assertEquals(operators(left, "q"), operators(left, "Q"), left);
	}
}
