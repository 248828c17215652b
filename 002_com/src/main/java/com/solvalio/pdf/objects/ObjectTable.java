package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;

/**
 * The cross-reference table of a document: it holds the indirect objects that references point
 * to.
 */
public interface ObjectTable {
	/**
	 * Returns the object stored under the reference, or null when there is none.
	 */
	public PdfObject getObject(PdfReference ref) throws PDFException;

	/**
	 * Stores the object under a new object number and returns its reference.
	 */
	public PdfReference addObject(PdfObject obj) throws PDFException;

	/**
	 * Stores the object under the given reference, replacing what was there.
	 */
	public void putObject(PdfReference ref, PdfObject obj);
}
