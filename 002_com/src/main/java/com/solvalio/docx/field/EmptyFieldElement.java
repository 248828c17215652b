package com.solvalio.docx.field;

import com.solvalio.docx.paragraph.RunElement;

/**
 * An implementation of FieldElement that has no impact on the run it is
 * applied to.
 */
public class EmptyFieldElement implements FieldElement {

	@Override
	public void accept(RunElement run) {
		// intentionally empty
	}

}
