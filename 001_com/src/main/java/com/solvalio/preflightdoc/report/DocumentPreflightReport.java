package com.solvalio.preflightdoc.report;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.preflight.results.PreflightReport;

/**
 * A preflight report on a document: the document and its information.
 */
public interface DocumentPreflightReport extends PreflightReport {

	PdfDocumentReader getDocument();

	DocumentInfo getDocumentInfo();
}
