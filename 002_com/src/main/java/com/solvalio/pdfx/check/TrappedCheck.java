/*
 * Requires the trailer's Info dictionary to hold a Trapped entry whose string form is "true" or
 * "false". A missing Info dictionary, a missing key, or any other value each add one
 * document-level violation (page -1) and end the check.
 */
package com.solvalio.pdfx.check;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.preflight.core.PreflightDocument;
import com.solvalio.pdfx.model.PreflightReport;

public class TrappedCheck implements DocumentCheck
{
	private static final String trappedMessage = "Trapped key not true or false"; //$NON-NLS-1$

	public String getDescription()
	{
		return "PDF/X requires the presence of the Trapped key with either a true or false value."; //$NON-NLS-1$
	}

	public void checkDocument( PreflightDocument document, PreflightReport report ) throws PDFException
	{
		// The cast requires Info, when present, to be a dictionary.
		PdfDictionary docInfo = (PdfDictionary) document.trailer.get( "Info" ); //$NON-NLS-1$

		if( docInfo == null )
		{
			report.addViolation( trappedMessage, "Missing Trapped key: Document info is missing", -1 ); //$NON-NLS-1$
			return;
		}

		PdfObject trapped = docInfo.get( "Trapped" ); //$NON-NLS-1$

		if( trapped == null )
		{
			report.addViolation( trappedMessage, "Missing Trapped key.", -1 ); //$NON-NLS-1$
			return;
		}

		// Both tests use the entry's string form through ColorUtil.isEqual. A value such as
		// Unknown fails both and is quoted in the message.
		if( !ColorUtil.isEqual( trapped.asString(), "false" ) && //$NON-NLS-1$
				!ColorUtil.isEqual( trapped.asString(), "true" ) ) //$NON-NLS-1$
		{
			report.addViolation( trappedMessage, "Invalid trapped key value: " + trapped.asString(), -1 ); //$NON-NLS-1$
			return;
		}
	}
}
