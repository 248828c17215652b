package com.solvalio.document;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.bookmarks.BookmarkNode;
import com.solvalio.pdf.actions.GoToAction;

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
		action.setPageNumber(1);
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
}
