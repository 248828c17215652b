/*
 * Holds a generation-zero reference to an object stream and resolves it through the document on
 * each call to getObjectStream. It fails with separate messages when the object is absent or is
 * not a dictionary.
 */
package com.solvalio.pdf.xref;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

public class ObjectStreamLoader {
	private PdfReference reference;
	private CrossRefTable document;

	public ObjectStreamLoader(int objectId, CrossRefTable document) {
		this.reference = new PdfReference(document, objectId, 0);
		this.document = document;
	}

	public PdfDictionary getObjectStream() throws PDFException {
		PdfObject obj = document.getObject(reference);
		if (obj instanceof PdfDictionary)
			return (PdfDictionary) obj;
		if (obj == null)
			throw new PDFException("Missing object stream.");

		throw new PDFException("Invalid object stream.");
	}

	public PdfReference getReference() {
		return reference;
	}
}
