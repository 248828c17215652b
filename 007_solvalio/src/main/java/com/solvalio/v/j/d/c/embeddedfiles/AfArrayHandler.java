/*
 * Callback for file specs found in no AF array; implementations either append them to the
 * catalog's AF array or report them.
 */
package com.solvalio.v.j.d.c.embeddedfiles;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.validation.core.ValidationException;
import com.solvalio.validation.model.ValidationContext;

import java.util.Set;

public interface AfArrayHandler {

	public void ensureAfEntries(Set<PdfDictionary> fileSpecs, ValidationContext context) 
			throws PDFException, ValidationException;

}
