package com.solvalio.ab.b;

import com.solvalio.ab.PreflightNotifier;
import com.solvalio.ab.c.PreflightConversionProfile;
import com.solvalio.ab.c.PreflightVerificationProfile;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfPreflight.PDFPreflight;
import com.solvalio.pdfPreflight.runner.PreflightRunner;
import com.solvalio.preflight.engine.PreflightReport;
import com.solvalio.preflight.report.DocumentPreflightJob;
import com.solvalio.preflight.report.PreflightJob;
import com.solvalio.preflight.results.PreflightRunInfo;

import java.io.IOException;
import java.util.Date;

/**
 * Runs the preflight engine on a document: verify checks it against a profile, convert converts it.
 */
public class DocumentPreflight {

	private DocumentPreflight() {
	}

	/**
	 * Verifies the document against the profile.
	 */
	public static PreflightJob verify(PdfDocumentReader document, PreflightVerificationProfile profile, PreflightNotifier notifier) throws PDFException, IOException {
		Date start = new Date();
		PreflightReport report = (PreflightReport) PreflightRunner.verify(document, profile, notifier);
		return new DocumentPreflightJob(document, profile, report, runInfo(start));
	}

	/**
	 * Converts the document in place to the profile's standard; save it afterwards to keep the
	 * changes.
	 */
	public static PreflightJob convert(PdfDocumentReader document, PreflightConversionProfile profile, PreflightNotifier notifier) throws PDFException, IOException {
		Date start = new Date();
		PreflightReport report = (PreflightReport) PreflightRunner.convert(document, profile, notifier);
		return new DocumentPreflightJob(document, profile, report, runInfo(start));
	}

	private static PreflightRunInfo runInfo(Date start) {
		return new PreflightRunInfo("Solvalio " + PDFPreflight.getVersion(), start, System.currentTimeMillis() - start.getTime()); //$NON-NLS-1$
	}
}
