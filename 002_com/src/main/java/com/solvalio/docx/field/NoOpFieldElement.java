package com.solvalio.docx.field;

import com.solvalio.docx.paragraph.RunElement;

/**
 * FieldElement implementation for Field types that have no effect on the run,
 * such as the PAGE field.
 */
public class NoOpFieldElement implements FieldElement {

	@Override
	public void accept(RunElement run) {
		// Intentionally empty. NoOp
	}

}
