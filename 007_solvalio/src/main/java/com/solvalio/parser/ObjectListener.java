/*
 * Callback that receives a PdfObject with the reporter for parser errors, and may throw
 * PDFException.
 */
package com.solvalio.parser;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfObject;

public interface ObjectListener {

	public void accept(PdfObject pdfObject, ErrorReporter parserErrorReporter) throws PDFException;

}
