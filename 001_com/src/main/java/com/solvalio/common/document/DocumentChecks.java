package com.solvalio.common.document;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.viewer.document.WatermarkCheck;

/**
 * The document checks of the export commands: those of pdf.common, and whether what is written
 * from a document carries the demo watermark.
 */
public class DocumentChecks extends com.solvalio.pdf.common.DocumentChecks {

	/**
	 * @return true if output written from the document gets the demo watermark (an unregistered
	 *         copy), so the user is told before it is written.
	 */
	public static boolean isProtected(PdfDocumentReader doc) {
		return WatermarkCheck.isRequired(doc);
	}
}
