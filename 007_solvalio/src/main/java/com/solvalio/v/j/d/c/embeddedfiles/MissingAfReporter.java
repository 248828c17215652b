package com.solvalio.v.j.d.c.embeddedfiles;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdfPreflight.results.records.BasicResultRecord;
import com.solvalio.validation.model.ValidationContext;

import java.util.Set;

/**
 * AF array handler that simply reports the missing entries to the user as
 * preflight issues.
 */
public class MissingAfReporter implements AfArrayHandler {

	/**
	 * Adds a single result no matter how many file specs are missing. The specs are not listed and
	 * the document is not changed.
	 */
	public void ensureAfEntries(Set<PdfDictionary> fileSpecs, ValidationContext context) {
		context.getResults().addResult(
				new BasicResultRecord("Embedded Files", 
						"AF entry missing for embedded file(s)", 
						-1, true));
	}

}
