/*
 * Something that can check itself, throwing an exception when the check fails.
 */
package com.solvalio.parser;

import com.solvalio.pdf.PDFException;
import com.solvalio.preflight.core.PreflightException;

public interface Validatable {
	void validate () throws PreflightException, PDFException ;
}
