package com.solvalio.pdfPreflight.runner;

import com.solvalio.base.BaseDocument;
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
import com.solvalio.pdfPreflight.results.PreflightResults;
import com.solvalio.pdfPreflight.results.details.ProcessingInfo;
import com.solvalio.validation.core.PreflightResultsImpl;
import com.solvalio.validation.core.DocumentContext;

import java.io.IOException;

/**
 * Same steps as PDFPreflight.verifyDocument and convertDocument, but for any BaseDocument. Keep
 * both in step.
 */
public class PreflightRunner { //runs verification and conversion on a document
	public static PreflightResults verify(BaseDocument doc,
				VerificationProfile verificationProfile,
				ProgressListener progressListener) throws PDFException, IOException {
		ProcessingInfo preflightReport = new ProcessingInfo("Solvalio " + PDFPreflight.getVersion()); //$NON-NLS-1$
		
		long t = System.currentTimeMillis();
		
		PreflightResultsImpl result = ProfileRunner.run((Profile)verificationProfile, new DocumentContext(doc), progressListener);
		
		preflightReport.setElapsedTime(System.currentTimeMillis() - t);
		result.setProcessingInfo(preflightReport);
		return result;
	}
	
	
	public static PreflightResults convert(BaseDocument document, ConversionProfile conversionProfile,
				ProgressListener progressListener) throws PDFException, IOException {
		// Order matters: clear usage rights, then check change permission, then deal with
		// signatures, then run.
		if (((Profile)conversionProfile).getConversionOptions().isClearUsageRights()) {

			document.clearUsageRights (); //clear the usage rights if this option is selected

		
		}
		
		PermissionChecks.ensureCanChangeDocument (document);
		
		// Signed documents are refused unless the profile allows clearing. Removal changes the
		// document even if the later run fails.
		if (SignatureUtils.hasSignatures(document)) {
			if (!((Profile)conversionProfile).getConversionOptions().isClearSignatures()) {
				throw new PDFException (MessageBundle.messages.getString("PreflightSignatureException"));
			} else {
				SignatureUtils.removeSignatures(document);
			}
		}
		
		
		// The version label comes from the shared state in PDFPreflight, so it shows demo text
		// until a key is set.
		ProcessingInfo preflightReport = new ProcessingInfo("Solvalio " + PDFPreflight.getVersion()); //$NON-NLS-1$
						
		
		long t = System.currentTimeMillis();
		
		PreflightResultsImpl result = ProfileRunner.run((Profile)conversionProfile, new DocumentContext(document), progressListener);
		
		preflightReport.setElapsedTime(System.currentTimeMillis() - t);
		result.setProcessingInfo(preflightReport);
		return result;
	}
		
}
