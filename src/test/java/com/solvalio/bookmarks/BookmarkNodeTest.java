/*
 * Builds a minimal one-page PDF in memory whose outline holds a single bookmark, loads it through
 * OptimizerDocument, and checks the bookmark tree it exposes. The first test checks that the root
 * and its child keep their outline dictionaries and that the child shows its title. The second
 * adds a child under that bookmark, closes it and reads the /Count written into its dictionary.
 */
package com.solvalio.bookmarks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.solvalio.pdf.source.ByteArraySource;
import com.solvalio.pdfOptimizer.core.OptimizerDocument;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class BookmarkNodeTest {

	/**
	 * Objects are numbered from 1 in array order, so object 4 is the outline root and object 5 its
	 * only item.
	 */
	private static byte[] pdfWithOutlines() {
		String[] objs = {
				"<< /Type /Catalog /Pages 2 0 R /Outlines 4 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >>",
				"<< /Type /Outlines /First 5 0 R /Last 5 0 R /Count 1 >>",
				"<< /Title (Intro) /Parent 4 0 R /Dest [3 0 R /Fit] >>" };
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		// The subsection "0 6" covers free entry 0 plus the five objects, matching /Size 6 in the
		// trailer.
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objs.length; i++) {
			// Each object's offset is the buffer length before it is appended, padded to the ten
			// digits a fixed-width xref entry needs.
			xref.append(String.format("%010d 00000 n \n", sb.length()));
			sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		// The xref table starts where the last object ends, and startxref points there.
		int start = sb.length();
		sb.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		// ISO-8859-1 writes each char as one byte, so offsets counted in chars are also byte
		// offsets.
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	@Test
	void outlineNodesLoadedByTheDocumentKeepTheirDictionaries() throws Exception {
		OptimizerDocument doc = new OptimizerDocument(new ByteArraySource(pdfWithOutlines()), null);
		BookmarkNode root = (BookmarkNode) doc.getRootBookmark();
		assertNotNull(root.getDictionary());
		BookmarkNode intro = (BookmarkNode) root.getChildAt(0);
		assertEquals("Intro", intro.toString());
		assertNotNull(intro.getDictionary());
	}

	@Test
	void closingABookmarkStoresItsCountNegated() throws Exception {
		OptimizerDocument doc = new OptimizerDocument(new ByteArraySource(pdfWithOutlines()), null);
		BookmarkNode intro = (BookmarkNode) ((BookmarkNode) doc.getRootBookmark()).getChildAt(0);
		intro.addChildBookmark("Details");
		// With one child added, closing stores the count of 1 as -1, the sign marking the item
		// closed.
		intro.setOpen(false);
		assertEquals("-1", String.valueOf(intro.getDictionary().get("Count")));
	}
}
