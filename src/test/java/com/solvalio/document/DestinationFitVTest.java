/*
 * Saves documents built in memory to a temporary folder, reopens them and checks their
 * destinations. The first test writes a bookmark whose GoTo action uses fit type 3 with a left
 * edge of 100, then reads both values back. The second puts a link on the first of three pages
 * pointing at the third page. It then deletes the middle page of the reopened file and checks that
 * the link's /Dest is still an array.
 */
package com.solvalio.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.bookmarks.BookmarkNode;
import com.solvalio.pdf.actions.GoToAction;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;

/**
 * FitV destinations: the one operand of /FitV is the left edge, as written, and is read back as
 * the left edge.
 */
public class DestinationFitVTest {

	@TempDir
	Path dir;

	@Test
	public void fitVLeftSurvivesSaveAndReopen() throws Exception {
		File pdf = dir.resolve("fitv.pdf").toFile();
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		BookmarkNode bookmark = (BookmarkNode) ((BookmarkNode) doc.createOutlines()).addChildBookmark("Fit height");
		GoToAction action = new GoToAction(doc.getPage(0));
		// Page numbers given to the action count from 1, while getPage counts from 0.
		action.setPageNumber(1);
		// The class treats fit type 3 as /FitV, and setLeft supplies its one operand.
		action.setFitType(3);
		action.setLeft(100);
		bookmark.addAction(action);
		doc.saveToFile(pdf.getPath());

		PdfDocument reopened = new PdfDocument(pdf.getPath(), null);
		BookmarkNode read = (BookmarkNode) ((BookmarkNode) reopened.getOutlineRoot()).getChildBookmarkAt(0);
		GoToAction view = (GoToAction) read.getActions().get(0);
		assertEquals(3, view.getFitType());
		assertEquals(100, view.getLeft());
	}

	@Test
	public void deletingAPageKeepsLinksToOtherPages() throws Exception {
		File pdf = dir.resolve("links.pdf").toFile();
		PdfDocument doc = new PdfDocument();
		for (int i = 0; i < 3; i++) {
			doc.addBlankPage(612, 792);
		}
		PdfArray dest = new PdfArray();
		// The destination holds a reference to the page dictionary rather than a copy, so it is
		// saved as a reference to that page.
		dest.add(doc.getPage(2).getPageDictionary().getReference());
		dest.add(new PdfName("Fit"));
		PdfDictionary link = new PdfDictionary();
		link.put("Subtype", new PdfName("Link"));
		link.put("Dest", dest);
		PdfArray annots = new PdfArray();
		annots.add(link);
		doc.getPage(0).getPageDictionary().put("Annots", annots);
		doc.saveToFile(pdf.getPath());

		PdfDocument reopened = new PdfDocument(pdf.getPath(), null);
		// Removing index 1 leaves the former third page at index 1, and the link on page 0 must
		// still hold a destination array.
		reopened.removePage(1);
		PdfDictionary kept = (PdfDictionary) ((PdfArray) reopened.getPage(0).getPageDictionary().get("Annots")).get(0);
		// The message shows the actual /Dest value if the check fails.
		assertTrue(kept.get("Dest") instanceof PdfArray, String.valueOf(kept.get("Dest")));
	}
}
