package com.solvalio.v.j.d.c.embeddedfiles;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.validation.core.ValidationException;
import com.solvalio.validation.targets.Target;
import com.solvalio.validation.targets.TargetRule;

/**
 * Rule for detecting the absence of the AFRelationship entry in file spec
 * dictionaries. This entry must be present but may be of a less-restrictive
 * type if desired.
 */
public class MissingRelationshipRule implements TargetRule {

	private MissingRelationshipHandler relationshipHandler;

	public MissingRelationshipRule(MissingRelationshipHandler handler) {
		this.relationshipHandler = handler;
	}

	/**
	 * Only absence triggers the handler, so any AFRelationship value counts as present. The
	 * handler chosen at construction decides whether to report or to repair.
	 */
	public void handle(Target target) throws PDFException, ValidationException {
		if (!(target instanceof EmbeddedFileTarget))
			return;

		EmbeddedFileTarget fileTarget = (EmbeddedFileTarget)target;

		PdfDictionary fileSpec = fileTarget.getFileSpec();
		if (fileSpec.get("AFRelationship") == null)
			relationshipHandler.handleMissingRelationship(fileTarget);
	}

	public Class<? extends Target> getTargetType() {
		return EmbeddedFileTarget.class;
	}

}
