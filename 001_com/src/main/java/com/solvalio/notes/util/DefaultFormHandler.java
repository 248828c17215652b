/*
 * Answers form queries from the reader given at construction and flattens one page's annotations
 * into its content; the viewer is only held for getViewer.
 */
package com.solvalio.notes.util;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.OcrUtils;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.FormHandler;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.forms.AcroForm;

/**
 * The form handler a NotesViewer makes for each document it shows: the document's own AcroForm.
 */
public class DefaultFormHandler implements FormHandler {

	private final NotesViewer viewer;
	private final PdfDocumentReader document;

	public DefaultFormHandler(NotesViewer viewer, PdfDocumentReader document) {
		this.viewer = viewer;
		this.document = document;
	}

	public NotesViewer getViewer() {
		return viewer;
	}

	@Override
	public AcroForm getAcroForm() {
		return document.getAcroForm();
	}

	@Override
	public boolean hasSignatureField() {
		AcroForm form = getAcroForm();
		// A document with no AcroForm has no signature field.
		return form != null && form.hasSignatureField();
	}

	@Override
	public void flattenPage(int pageIndex) throws PDFException {
		// The reader's pages must be OcrDocument here; another page type throws
		// ClassCastException.
		OcrDocument page = (OcrDocument) document.getPage(pageIndex);
		// The page is redrawn and the document marked modified only when flattening returned
		// something, so a page with nothing to flatten leaves the document unmodified.
		if (OcrUtils.flattenAnnotations(page, false, null, null).size() > 0) {
			OcrUtils.refreshPage(page);
			document.setModified(true);
		}
	}
}
