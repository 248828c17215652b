package com.solvalio.pdf.model.resources;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

/**
 * An image XObject of the document, by its reference.
 */
public class ImageEntry {
	private PdfReference ref;

	public ImageEntry(PdfReference ref) {
		this.ref = ref;
	}

	public PdfReference getReference() {
		return ref;
	}

	public PdfObject getObject() throws PDFException {
		return ref.resolve();
	}
}
