/*
 * Validates the catalog's OutputIntents array in stages. The array must exist, one intent must
 * have subtype GTS_PDFX, and that intent needs a non-empty OutputConditionIdentifier. A failure at
 * any of these stages reports one document-level violation (page -1) and ends the check. The later
 * tests on registry name and profile, the Info entry, and the profile's ICC class each report on
 * their own, so one document can collect several of them.
 */
package com.solvalio.pdfx.check;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.preflight.core.PreflightDocument;
import com.solvalio.pdfx.model.PreflightReport;

import java.awt.color.ICC_Profile;

public class OutputIntentCheck implements DocumentCheck
{
	private static final String outputIntentMessage = "Output intent missing"; //$NON-NLS-1$

	public String getDescription()
	{
		return "PDF/X requires that a document defines an output intent."; //$NON-NLS-1$
	}

	public void checkDocument( PreflightDocument document, PreflightReport report ) throws PDFException
	{
		// The cast yields null when the entry is absent, which the next test catches.
		PdfArray outputIntents = (PdfArray) document.catalog.get( "OutputIntents" ); //$NON-NLS-1$

		if( outputIntents == null )
		{
			report.addViolation( outputIntentMessage, "OutputIntent missing", -1 ); //$NON-NLS-1$
			return;
		}

		PdfDictionary outputIntent = null;
		// first look for an output intent with a PDF/X subtype.
		for( int i = 0; i < outputIntents.size(); ++i )
		{
			// Each array element is cast to a dictionary, and its S entry to a name.
			PdfDictionary oi = (PdfDictionary) outputIntents.get( i );
			PdfName subType = (PdfName) oi.get( "S" ); //$NON-NLS-1$
			// Matching ignores case, and the first match wins; any other intents are never
			// examined.
			if( subType != null && subType.getName().equalsIgnoreCase( "GTS_PDFX" ) ) //$NON-NLS-1$
			{
				outputIntent = oi;
				break;
			}
		}

		if( outputIntent == null )
		{
			report.addViolation( outputIntentMessage, "PDF/X output intent missing", -1 ); //$NON-NLS-1$
			return;
		}

		PdfString outCondID = (PdfString) outputIntent.get( "OutputConditionIdentifier" ); //$NON-NLS-1$

		// An empty identifier string counts as missing.
		if( outCondID == null || outCondID.getBytes().length == 0 )
		{
			report.addViolation( outputIntentMessage, "Output Intent -> Output Condition ID missing", -1 ); //$NON-NLS-1$
			return;
		}

		PdfObject registry = outputIntent.get( "RegistryName" ); //$NON-NLS-1$
		PdfObject destProfile = outputIntent.get( "DestOutputProfile" ); //$NON-NLS-1$
		// Either a registry name or an embedded destination profile satisfies this test.
		if( registry == null && destProfile == null )
			report.addViolation( outputIntentMessage, "Output Intent -> Missing registry name or destination output profile", -1 ); //$NON-NLS-1$

		PdfObject info = outputIntent.get( "Info" ); //$NON-NLS-1$
		if( info == null )
			report.addViolation( outputIntentMessage, "Output Intent -> Info entry is missing", -1 ); //$NON-NLS-1$

		// Only a stream value is parsed. A profile of any other type skips the ICC test without a
		// report.
		if( destProfile != null && destProfile instanceof PdfStream )
		{
			PdfStream profile = (PdfStream) destProfile;
			try
			{
				// ICC_Profile.getInstance parses the decoded bytes and throws on data it cannot
				// read as a profile.
				ICC_Profile icc_profile = ICC_Profile.getInstance( profile.getDecodedStream() );
				// The profile's device class must be the output class that printers use; display
				// or input profiles are reported.
				if( icc_profile.getProfileClass() != ICC_Profile.CLASS_OUTPUT )
					report.addViolation( outputIntentMessage, "Output Intent -> Destination Output Profile is not an output ICC profile", -1 ); //$NON-NLS-1$
			}
			catch( Throwable t )
			{
				// Any Throwable from decoding or parsing is turned into this single violation, so
				// the check itself does not fail.
				report.addViolation( outputIntentMessage, "Output Intent -> Invalid ICC Destination Output Profile", //$NON-NLS-1$
						-1 );
			}
		}
	}
}
