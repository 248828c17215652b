package com.solvalio.preflight.visitor.checks;

import com.solvalio.pdf.PDFException;
import com.solvalio.preflight.context.graphics.ExtGStateContext;

/**
 * A check run on each extended graphics state dictionary of the pages' resources.
 */
public interface ExtGStateCheck {
	void check(ExtGStateContext context) throws PDFException;
}
