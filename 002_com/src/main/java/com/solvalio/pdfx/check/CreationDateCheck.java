/*
 * Reports a document-level violation (page -1) when the trailer has no Info dictionary, or the
 * dictionary has no CreationDate entry. Only the entry's presence is tested, not the form of the
 * date.
 */
package com.solvalio.pdfx.check;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.preflight.core.PreflightDocument;
import com.solvalio.pdfx.model.PreflightReport;

public class CreationDateCheck implements DocumentCheck
{
	private static final String creationDateMessage = "Document creation date missing"; //$NON-NLS-1$

	public String getDescription()
	{
		return "PDF/X requires that a document specify the date it was created."; //$NON-NLS-1$
	}

	public void checkDocument( PreflightDocument document, PreflightReport report ) throws PDFException
	{
		// The cast requires Info, when present, to be a dictionary.
		PdfDictionary docInfo = (PdfDictionary) document.trailer.get( "Info" ); //$NON-NLS-1$

		if( docInfo == null )
		{
			report.addViolation( creationDateMessage, "Document creation date missing: Document info is missing", -1 ); //$NON-NLS-1$
			return;
		}

		if( docInfo.get( "CreationDate" ) == null ) //$NON-NLS-1$
		{
			report.addViolation( creationDateMessage, "Document creation date missing.", -1 ); //$NON-NLS-1$
			return;
		}
	}
}
