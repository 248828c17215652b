package com.solvalio.v.j.d.c.embeddedfiles;

import com.solvalio.pdf.PDFException;
import com.solvalio.validation.targets.Target;
import com.solvalio.validation.targets.TargetRule;

/**
 * This rule simply requests the embedded file of the target so that it
 * is available to later stages.
 */
public class EmbeddedFileSetupRule implements TargetRule {

	/**
	 * The return value is dropped; the call is made so that later stages find the embedded file
	 * already requested.
	 */
	public void handle(Target target) throws PDFException {
		if (!(target instanceof EmbeddedFileTarget))
			return;

		((EmbeddedFileTarget)target).getEmbeddedFile();
	}

	public Class<? extends Target> getTargetType() {
		return EmbeddedFileTarget.class;
	}

}
