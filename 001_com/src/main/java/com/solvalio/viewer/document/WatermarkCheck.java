package com.solvalio.viewer.document;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdfStudio.gui.StudioApp;

/**
 * Tells whether a document saved by this copy of the program gets the demo watermark, so that the
 * user is told before saving (WatermarkSaveDialog).
 */
public class WatermarkCheck {

	/**
	 * @return true if the program runs as a trial, unregistered copy: the saved pages of the
	 *         document then carry the demo watermark.
	 */
	public static boolean isRequired(PdfDocumentReader doc) {
		return StudioApp.isTrialVersion();
	}
}
