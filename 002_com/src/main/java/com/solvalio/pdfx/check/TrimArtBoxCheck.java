/*
 * Walks every page and reports it when its dictionary has neither a TrimBox nor an ArtBox, or has
 * both. Exactly one of the two passes. Pages are reported by a 1-based number (i + 1).
 */
package com.solvalio.pdfx.check;

import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.preflight.core.PreflightDocument;
import com.solvalio.pdfx.model.PreflightPage;
import com.solvalio.pdfx.model.PreflightReport;

public class TrimArtBoxCheck implements DocumentCheck
{
	private static final String missingBoxMessage = "TrimBox or ArtBox missing"; //$NON-NLS-1$
	private static final String bothBoxesMessage = "Both TrimBox and ArtBox are present"; //$NON-NLS-1$

	public String getDescription()
	{
		return "PDF/X requires that all pages define either a TrimBox or a BleedBox."; //$NON-NLS-1$
	}

	public void checkDocument( PreflightDocument document, PreflightReport report )
	{
		for( int i = 0; i < document.pages.size(); ++i )
		{
			PreflightPage theP = (PreflightPage) document.pages.get( i );

			// The boxes are read through lookup on the page dictionary, and only presence is
			// tested, not the rectangle values.
			PdfObject trimBox = theP.dictionary.lookup( "TrimBox" ); //$NON-NLS-1$
			PdfObject artBox = theP.dictionary.lookup( "ArtBox" ); //$NON-NLS-1$

			if( trimBox == null && artBox == null )
			{
				report.addViolation( missingBoxMessage, "Missing Trim and Art box.", i + 1 ); //$NON-NLS-1$
				// Continuing here means a page gets at most one violation.
				continue;
			}
			if( trimBox != null && artBox != null )
			{
				report.addViolation( bothBoxesMessage, "Both TrimBox and ArtBox are not allowed to be present", i + 1 ); //$NON-NLS-1$ 
				continue;
			}
		}
	}
}
