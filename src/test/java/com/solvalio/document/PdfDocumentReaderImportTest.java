package com.solvalio.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.pdf.annotation.Annotation;

/**
 * The annotation import of the program's document returns what it added to the pages, as the
 * comment import's undo step reads it: triples of annotation, page index and top-level flag.
 */
public class PdfDocumentReaderImportTest {

	@TempDir
	Path dir;

	private static final String FDF = "%FDF-1.2\n" //$NON-NLS-1$
			+ "1 0 obj\n<< /FDF << /Annots [2 0 R 3 0 R] >> >>\nendobj\n" //$NON-NLS-1$
			+ "2 0 obj\n<< /Type /Annot /Subtype /Text /Page 1 /Rect [100 100 120 120] /NM (note1) /Contents (first) >>\nendobj\n" //$NON-NLS-1$
			+ "3 0 obj\n<< /Type /Annot /Subtype /Text /Page 1 /Rect [200 200 220 220] /NM (note2) /Contents (second) >>\nendobj\n" //$NON-NLS-1$
			+ "trailer\n<< /Root 1 0 R >>\n%%EOF\n"; //$NON-NLS-1$

	private PdfDocumentReader twoPages() throws Exception {
		PdfDocumentReader doc = new PdfDocumentReader();
		doc.addBlankPage(612, 792);
		doc.addBlankPage(612, 792);
		return doc;
	}

	@Test
	public void fdfImportReturnsTheAnnotationsItAdded() throws Exception {
		PdfDocumentReader doc = twoPages();
		File fdf = dir.resolve("notes.fdf").toFile(); //$NON-NLS-1$
		Files.write(fdf.toPath(), FDF.getBytes(StandardCharsets.ISO_8859_1));

		int before = doc.getPage(1).getAnnotations().size();
		Vector triples = doc.importFDF(fdf.getPath());

		assertEquals(6, triples.size());
		assertEquals(before + 2, doc.getPage(1).getAnnotations().size());
		// neither note answers another: both are top-level
		assertTrue(triples.contains(Boolean.TRUE) && !triples.contains(Boolean.FALSE));
		for (int i = 0; i < triples.size(); i += 3) {
			Annotation annot = (Annotation) triples.get(i);
			assertTrue(doc.getPage(1).getAnnotations().contains(annot));
			assertEquals(Integer.valueOf(1), triples.get(i + 1));
			// the page the annotation went to is the one it answers for
			assertSame(doc.getPage(1), annot.getPageRef());
			assertEquals(Boolean.valueOf(!annot.isReplyTo()), triples.get(i + 2));
		}
	}

	@Test
	public void importFromDocumentCopiesTheOtherDocumentsAnnotations() throws Exception {
		PdfDocumentReader src = twoPages();
		File fdf = dir.resolve("notes.fdf").toFile(); //$NON-NLS-1$
		Files.write(fdf.toPath(), FDF.getBytes(StandardCharsets.ISO_8859_1));
		src.importFDF(fdf.getPath());
		File pdf = dir.resolve("src.pdf").toFile(); //$NON-NLS-1$
		src.saveToFile(pdf.getPath());

		PdfDocumentReader opened = new PdfDocumentReader(pdf.getPath(), null);
		PdfDocumentReader doc = twoPages();
		Vector triples = doc.importFromDocument(opened);

		assertEquals(6, triples.size());
		assertEquals(2, doc.getPage(1).getAnnotations().size());
		assertEquals(0, doc.getPage(0).getAnnotations().size());
	}
}
