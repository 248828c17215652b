/*
 * Runs a preflight profile over a caller-supplied document and returns the report, stamped with a
 * version label and the run's duration. verify hands the document straight to ProfileRunner.run.
 * convert first prepares the document in a fixed order: it optionally clears usage rights, checks
 * that the document may be changed, then removes signatures or stops. Both read PDFPreflight's
 * static version state at call time.
 */
package com.solvalio.pdfPreflight.runner;

import com.solvalio.document.PdfDocument;
import com.solvalio.base.SignatureUtils;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.document.PermissionChecks;
import com.solvalio.pdf.document.MessageBundle;
import com.solvalio.pdfPreflight.PDFPreflight;
import com.solvalio.pdfPreflight.ProgressListener;
import com.solvalio.pdfPreflight.profiles.ConversionProfile;
import com.solvalio.pdfPreflight.profiles.Profile;
import com.solvalio.pdfPreflight.profiles.ProfileRunner;
import com.solvalio.pdfPreflight.profiles.VerificationProfile;
import com.solvalio.preflight.result.PreflightResult;
import com.solvalio.preflight.result.ResultInfo;
import com.solvalio.preflight.engine.PreflightReport;

import java.io.IOException;

/**
 * Same steps as PDFPreflight.verifyDocument and convertDocument, but for any PdfDocument. Keep
 * both in step.
 */
public class PreflightRunner { //runs verification and conversion on a document
	public static PreflightResult verify(PdfDocument doc,
				VerificationProfile verificationProfile,
				ProgressListener progressListener) throws PDFException, IOException {
		// The label carries the demo suffix unless PDFPreflight's static version index equals the
		// full-license value when this runs.
		ResultInfo preflightReport = new ResultInfo("Solvalio " + PDFPreflight.getVersion()); //$NON-NLS-1$
		
		long t = System.currentTimeMillis();
		
		PreflightReport result = ProfileRunner.run((Profile)verificationProfile, doc, progressListener);
		
		// Only the profile run is timed, in milliseconds; a start of 1000 and an end of 1250
		// record 250.
		preflightReport.setDuration(System.currentTimeMillis() - t);
		result.setInfo(preflightReport);
		return result;
	}
	
	
	public static PreflightResult convert(PdfDocument document, ConversionProfile conversionProfile,
				ProgressListener progressListener) throws PDFException, IOException {
		// Clearing happens before the permission check, so the check sees the document after its
		// usage rights are removed.
		if (((Profile)conversionProfile).getConversionOptions().isClearUsageRights()) {

			document.clearUsageRights (); //clear the usage rights if this option is selected

		
		}
		
		PermissionChecks.ensureCanChangeDocument (document);
		
		if (SignatureUtils.hasSignatures(document)) {
			if (!((Profile)conversionProfile).getConversionOptions().isClearSignatures()) {
				// This throws before any profile runs, but usage rights may already have been
				// cleared by then.
				throw new PDFException (MessageBundle.messages.getString("PreflightSignatureException"));
			} else {
				SignatureUtils.removeSignatures(document);
			}
		}
		
		
		ResultInfo preflightReport = new ResultInfo("Solvalio " + PDFPreflight.getVersion()); //$NON-NLS-1$
						
		
		long t = System.currentTimeMillis();
		
		// The trailing true is the only difference from the call in verify.
		PreflightReport result = ProfileRunner.run((Profile)conversionProfile, document, progressListener, true);
		
		preflightReport.setDuration(System.currentTimeMillis() - t);
		result.setInfo(preflightReport);
		return result;
	}
		
}
