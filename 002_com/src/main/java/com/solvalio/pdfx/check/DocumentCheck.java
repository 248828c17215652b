/*
 * Contract for checks that look at the document as a whole, such as trailer or catalog entries,
 * and add their findings to the report.
 */
package com.solvalio.pdfx.check;

import com.solvalio.pdf.PDFException;
import com.solvalio.preflight.core.PreflightDocument;
import com.solvalio.pdfx.model.PreflightReport;

public interface DocumentCheck extends PdfxCheck
{
	public abstract void checkDocument( PreflightDocument document, PreflightReport report ) throws PDFException;
}
