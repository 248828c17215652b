/*
 * Adds one result record to the target's context for each EmbeddedStreamTarget, which
 * EmbeddedFileMimeRule publishes when a file stream lacks a Subtype name.
 */
package com.solvalio.v.j.d.c.embeddedfiles;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfPreflight.results.records.BasicResultRecord;
import com.solvalio.validation.core.ValidationException;
import com.solvalio.validation.targets.Target;
import com.solvalio.validation.targets.TargetRule;

/**
 * Report the missing MIME type to the user on a per-embedded file stream
 * basis.
 */
public class MissingMimeTypeReporter implements TargetRule {

	public void handle(Target target) throws PDFException, ValidationException {
		// Other target types are ignored, even though getTargetType already names the stream
		// target.
		if (!(target instanceof EmbeddedStreamTarget))
			return;

		((EmbeddedStreamTarget)target).getContext().getResults().addResult(
				new BasicResultRecord("Embedded Files", 
						"Embedded File Stream missing MIME type entry", 
						-1, true));
	}

	public Class<? extends Target> getTargetType() {
		return EmbeddedStreamTarget.class;
	}

}
