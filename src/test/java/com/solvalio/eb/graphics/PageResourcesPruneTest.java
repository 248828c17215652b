/*
 * Checks that pruning a page's unused resources does not strip a font that another page uses when
 * both pages point at one shared font dictionary. twoPages assembles a nine-object PDF as text
 * with a hand-built xref; both pages name font dictionary 7, but the first shows only F1 and the
 * second only F2. The test runs countDocumentResources over the document and then expects page
 * index 1 still to resolve F2.
 */
package com.solvalio.eb.graphics;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.solvalio.document.OcrUtils;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.objects.PdfDictionary;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Removing the resources a page does not use leaves the other pages' resources alone.
 */
public class PageResourcesPruneTest {

	/** Two pages whose resources share one font dictionary; page 1 shows F1, page 2 shows F2. */
	private static byte[] twoPages() {
		String one = "BT /F1 12 Tf 72 700 Td (One) Tj ET\n";
		String two = "BT /F2 12 Tf 72 700 Td (Two) Tj ET\n";
		// Object numbers are array positions plus one, so 7 0 R is the shared font dictionary and
		// 8 and 9 are Helvetica and Courier.
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font 7 0 R >> /Contents 5 0 R >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font 7 0 R >> /Contents 6 0 R >>",
				"<< /Length " + one.length() + " >>\nstream\n" + one + "endstream",
				"<< /Length " + two.length() + " >>\nstream\n" + two + "endstream",
				"<< /F1 8 0 R /F2 9 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Courier >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			// The builder's length before the header is the object's byte offset, because each
			// char here becomes one ISO-8859-1 byte.
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		// The subsection counts objects.length + 1 entries, the free head entry plus one per
		// object: here 10.
		pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			// Classic xref entries are fixed width: a ten-digit offset, a five-digit generation
			// and n.
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	@Test
	public void fontOfAnotherPageStaysWhenItsDictionaryIsShared() throws Exception {
		PdfDocumentReader doc = new PdfDocumentReader(new ByteArrayInputStream(twoPages()), null);
		// Runs over the whole document; if pruning the first page removed F2 from the dictionary
		// both pages share, the assertion below would fail.
		PageResources.countDocumentResources(doc);
		PdfDictionary resources = (PdfDictionary) OcrUtils.getPageDictionary(doc.getPage(1)).get("Resources");
		assertNotNull(((PdfDictionary) resources.get("Font")).get("F2"));
	}
}
