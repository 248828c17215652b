package com.solvalio.v.j.d.c.embeddedfiles;

import com.solvalio.pdf.objects.PdfName;

/**
 * Fix missing AFRelationship entries by adding the least-restricted entry
 * available.
 */
public class DefaultRelationshipFixer implements MissingRelationshipHandler {

	/**
	 * Writes Unspecified into the file spec itself, changing the document being checked.
	 */
	public void handleMissingRelationship(EmbeddedFileTarget target) {
		target.getFileSpec().put("AFRelationship", new PdfName("Unspecified"));
	}

}
