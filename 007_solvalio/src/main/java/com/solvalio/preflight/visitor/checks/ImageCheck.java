package com.solvalio.preflight.visitor.checks;

import com.solvalio.pdf.PDFException;
import com.solvalio.preflight.context.xobject.ImageContext;
import com.solvalio.preflight.core.PreflightException;

/**
 * A check run on each image XObject of the pages' resources.
 */
public interface ImageCheck {
	void check(ImageContext context) throws PreflightException, PDFException;
}
