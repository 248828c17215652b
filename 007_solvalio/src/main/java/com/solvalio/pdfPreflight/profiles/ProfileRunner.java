package com.solvalio.pdfPreflight.profiles;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfPreflight.ProgressListener;
import com.solvalio.preflight.engine.PreflightReport;
import com.solvalio.preflight.profile.PreflightCallback;

/**
 * Runs a profile's rules over a document, telling a listener how far the run has got.
 */
public class ProfileRunner {

	/**
	 * @param listener may be null.
	 */
	public static PreflightReport run(Profile profile, PdfDocument document, final ProgressListener listener) throws PDFException {
		return run(profile, document, listener, false);
	}

	/**
	 * @param fixing true when the run converts the document, so the rules fix what they find.
	 */
	public static PreflightReport run(Profile profile, PdfDocument document, final ProgressListener listener, boolean fixing) throws PDFException {
		PreflightCallback callback = null;
		if (listener != null) {
			callback = new PreflightCallback() {
				public void progress(int page, int percent, String message) {
					listener.progress(page, percent, message);
				}

				public boolean shouldCancel() {
					return listener.shouldCancel();
				}
			};
		}
		return (PreflightReport) document.validate(profile, callback, fixing);
	}
}
