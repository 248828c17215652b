package com.solvalio.preflight.visitor.checks;

import com.solvalio.pdf.PDFException;
import com.solvalio.preflight.context.DocumentContext;
import com.solvalio.preflight.core.PreflightException;

/**
 * A check run once on the whole document.
 */
public interface DocumentCheck {
	void check(DocumentContext context) throws PDFException, PreflightException;
}
