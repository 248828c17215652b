package com.solvalio.pdfProcess;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.OcrUtils;
import com.solvalio.document.PageItems;
import com.solvalio.editing.ContentEditor;
import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfObject;

/**
 * Writes the content of a page whose objects were edited, and takes such changes back.
 */
public final class PageContentWriter {

	private PageContentWriter() {
	}

	/**
	 * Ends the edits of the page's content: its items and its rendering are read again from the
	 * content as written.
	 */
	public static void writeContent(OcrDocument page) throws PDFException {
		PageItems.forget(page);
		OcrUtils.refresh(page);
	}

	/**
	 * An edit that puts the page's Contents entry back as it was before a change (undo) and as it
	 * is now (redo).
	 */
	public static UndoEdit contentsEdit(OcrDocument page, PdfObject before) {
		return new ContentEditor.ContentsEdit(null, page, before);
	}
}
