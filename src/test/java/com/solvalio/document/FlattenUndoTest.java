package com.solvalio.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.commands.FlattenCommand;
import com.solvalio.pdf.annotation.FreeTextAnnotation;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfStream;

/**
 * A page whose content is one stream (not an array) gets its content and its comment back when
 * the flattening of the comment is undone, and the page's items are read again from it.
 */
public class FlattenUndoTest {

	@TempDir
	Path dir;

	private static String text(OcrDocument page) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Object t : PageItems.collectText(page)) {
			sb.append(t).append('|');
		}
		return sb.toString();
	}

	@Test
	public void undoOfFlattenPutsBackSingleStreamContent() throws Exception {
		PdfDocumentReader doc = BlankPage.open(dir, "blank.pdf");
		OcrDocument page = doc.getPage(0);
		// marking the first text operator rewrites the page's content as one stream
		PageItems.markTextOperators(page, Collections.singleton(Integer.valueOf(0)), "/Span <<>> BDC"); //$NON-NLS-1$
		assertTrue(page.getPageDictionary().get("Contents") instanceof PdfStream); //$NON-NLS-1$
		ResourceContext rc = (ResourceContext) doc.getContentSource();
		FreeTextAnnotation remark = new FreeTextAnnotation(792, rc);
		remark.setBounds(100, 400, 250, 40);
		remark.setContents("Typed remark"); //$NON-NLS-1$
		remark.rebuildAppearance();
		page.addAnnotation(remark);
		String before = text(page);
		String items = PageItems.collect(page).toString();
		assertTrue(before.length() > 0);

		// as the Flatten Comments dialog does for each page
		Vector<FlattenCommand> commands = OcrUtils.flattenAnnotations(page, false, null, null);
		assertEquals(0, page.getAnnotations().size());
		// the flattened remark is read as an item of the page
		assertTrue(text(page).contains("Typed remark"), text(page)); //$NON-NLS-1$
		for (int i = commands.size() - 1; i >= 0; i--) {
			commands.get(i).undo();
		}
		assertEquals(items, PageItems.collect(page).toString());
		assertEquals(1, page.getAnnotations().size());

		File saved = dir.resolve("undone.pdf").toFile();
		doc.saveToFile(saved.getPath());
		OcrDocument back = new PdfDocumentReader(saved.getPath(), null).getPage(0);
		List<?> annots = back.getAnnotations();
		assertEquals(1, annots.size());
		assertTrue(text(back).startsWith(before), text(back));
	}
}
