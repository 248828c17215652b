/*
 * Implementations return a copy of themselves as a PdfObject.
 */
package com.solvalio.pdf.objects;

public interface PdfCopyable {
	public PdfObject copy();
}
