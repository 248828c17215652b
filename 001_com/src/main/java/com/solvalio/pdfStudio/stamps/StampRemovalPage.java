package com.solvalio.pdfStudio.stamps;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.PageArtifacts;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A page whose stamps of one kind are to be removed: "Watermark" removes the watermark artifacts,
 * "Header" the header and footer artifacts. Keeps the page's content from before and after, for
 * undo and redo.
 */
public class StampRemovalPage {
	private final OcrDocument page;
	private final Set<String> subtypes;
	private PdfObject before;
	private PdfObject after;

	public StampRemovalPage(OcrDocument page, String tag) {
		this.page = page;
		this.subtypes = "Header".equals(tag) ? new HashSet<String>(Arrays.asList("Header", "Footer")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				: new HashSet<String>(Arrays.asList(tag));
	}

	/**
	 * @return true if the page had such stamps and they were removed
	 */
	boolean remove() throws PDFException {
		before = PageArtifacts.getContents(page);
		if (PageArtifacts.removeArtifacts(page, subtypes)) {
			after = PageArtifacts.getContents(page);
			return true;
		}
		return false;
	}

	void restore() throws PDFException {
		PageArtifacts.setContents(page, before);
	}

	void reapply() throws PDFException {
		PageArtifacts.setContents(page, after);
	}
}
