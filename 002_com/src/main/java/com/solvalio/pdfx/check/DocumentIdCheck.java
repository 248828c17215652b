/*
 * Reports a document-level violation (page -1) when the trailer has no ID entry. The value of the
 * entry and its form are not examined.
 */
package com.solvalio.pdfx.check;

import com.solvalio.pdf.PDFException;
import com.solvalio.preflight.core.PreflightDocument;
import com.solvalio.pdfx.model.PreflightReport;

public class DocumentIdCheck implements DocumentCheck
{
	private static final String documentIdMessage = "Document ID missing"; //$NON-NLS-1$

	public String getDescription()
	{
		return "PDF/X requires that a document specify a document ID."; //$NON-NLS-1$
	}

	public void checkDocument( PreflightDocument document, PreflightReport report ) throws PDFException
	{
		// Presence alone satisfies this check.
		if( document.trailer.get( "ID" ) == null ) //$NON-NLS-1$
		{
			report.addViolation( documentIdMessage, "Document ID missing.", -1 ); //$NON-NLS-1$
			return;
		}
	}
}
