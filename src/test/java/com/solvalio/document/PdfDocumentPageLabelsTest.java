/*
 * Builds a three-page document, adds a /PageLabels number tree to its catalog by hand, saves and
 * reopens it. It then checks each page's label and the lookup from a label back to a page index.
 */
package com.solvalio.document;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;

/**
 * Page labels: the /PageLabels tree of a saved document labels the pages of the reopened one.
 */
public class PdfDocumentPageLabelsTest {

	@TempDir
	Path dir;

	@Test
	public void pageLabelsSurviveSaveAndReopen() throws Exception {
		File pdf = dir.resolve("labels.pdf").toFile();
		PdfDocument doc = new PdfDocument();
		for (int i = 0; i < 3; i++) {
			doc.addBlankPage(612, 792);
		}
		// pages 0 and 1 in lower-case roman, page 2 on in decimals from 1
		PdfDictionary roman = new PdfDictionary();
		roman.put("S", new PdfName("r"));
		PdfDictionary decimal = new PdfDictionary();
		decimal.put("S", new PdfName("D"));
		// Nums pairs a starting page index with a label dictionary, and each range runs until the
		// next start, so 0 covers pages 0 and 1 and 2 covers page 2 on.
		PdfArray nums = new PdfArray();
		nums.add(new PdfInteger(0));
		nums.add(roman);
		nums.add(new PdfInteger(2));
		nums.add(decimal);
		PdfDictionary tree = new PdfDictionary();
		tree.put("Nums", nums);
		doc.getCatalog().put("PageLabels", tree);
		doc.saveToFile(pdf.getPath());

		PdfDocument reopened = new PdfDocument(pdf.getPath(), null);
		// Numbering restarts with each range, so page 1 is the second roman numeral and page 2
		// starts again at 1 in decimal.
		assertEquals("i", reopened.getPageLabel(0));
		assertEquals("ii", reopened.getPageLabel(1));
		assertEquals("1", reopened.getPageLabel(2));
		// Lookup by label returns the zero-based page index.
		assertEquals(2, reopened.getPageIndexByLabel("1"));
	}
}
