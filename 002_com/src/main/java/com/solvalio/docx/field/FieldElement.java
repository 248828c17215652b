package com.solvalio.docx.field;

import com.solvalio.docx.paragraph.RunElement;

/**
 * This interface models the types of Field elements that can be parsed and
 * applied to RunElement objects.
 */
public interface FieldElement {
	/**
	 * Applies this field's effect to the run; implementations may do nothing.
	 */
	public void accept(RunElement run);
}
