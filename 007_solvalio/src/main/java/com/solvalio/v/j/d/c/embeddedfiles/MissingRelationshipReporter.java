package com.solvalio.v.j.d.c.embeddedfiles;

import com.solvalio.pdfPreflight.results.records.BasicResultRecord;

/**
 * Report the missing AFRelationship entry to the user as a preflight error.
 */
public class MissingRelationshipReporter implements MissingRelationshipHandler {

	/**
	 * Only reports; unlike DefaultRelationshipFixer, it leaves the file spec unchanged.
	 */
	public void handleMissingRelationship(EmbeddedFileTarget target) {
		target.getContext().getResults().addResult(
				new BasicResultRecord("Embedded Files", 
						"AFRelationship entry missing", 
						-1, true));
	}

}
