package com.solvalio.pdf.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

/**
 * A document at the level of its objects: an object it holds can be replaced by another under the
 * same reference, so everything that refers to it sees the new one.
 */
public interface Document2 {

	/**
	 * Puts replacement in the place of the object reference points to.
	 */
	void replaceObject(PdfReference reference, PdfObject replacement) throws PDFException;
}
