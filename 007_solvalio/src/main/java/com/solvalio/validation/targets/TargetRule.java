package com.solvalio.validation.targets;

import com.solvalio.pdf.PDFException;
import com.solvalio.validation.core.ValidationException;

/**
 * A validation rule run on the targets of one type.
 */
public interface TargetRule {

	void handle(Target target) throws PDFException, ValidationException;

	/**
	 * @return the type of target the rule handles.
	 */
	Class<? extends Target> getTargetType();
}
