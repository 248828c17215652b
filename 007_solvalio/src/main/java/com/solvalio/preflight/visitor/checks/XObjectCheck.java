package com.solvalio.preflight.visitor.checks;

import com.solvalio.pdf.PDFException;
import com.solvalio.preflight.context.xobject.XObjectContext;

/**
 * A check run on each XObject of the pages' resources that is not an image.
 */
public interface XObjectCheck {
	void check(XObjectContext context) throws PDFException;
}
