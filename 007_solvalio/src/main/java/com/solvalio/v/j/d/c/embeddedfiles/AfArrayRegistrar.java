package com.solvalio.v.j.d.c.embeddedfiles;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.validation.core.ValidationException;
import com.solvalio.validation.model.ValidationContext;

import java.util.Set;

/**
 * AF array handler that does the registration work by adding the file specs
 * to the AF array of the document catalog.
 */
public class AfArrayRegistrar implements AfArrayHandler {

	/**
	 * An empty set returns before the catalog is touched, so no empty AF array is ever created.
	 */
	public void ensureAfEntries(Set<PdfDictionary> fileSpecs, ValidationContext context)
			throws PDFException, ValidationException {
		if (fileSpecs.isEmpty())
			return;

		// Add the array if it doesn't already exist
		PdfDictionary catalog = context.getDocument().catalog;
		PdfObject afEntry = catalog.get("AF");
		if (afEntry == null) {
			afEntry = new PdfArray();
			catalog.put("AF", afEntry);
		}

		// Make sure what we get is in fact an array
		if (!(afEntry instanceof PdfArray))
			throw new ValidationException("Bad AF entry in document, may be corrupt?");

		PdfArray afArray = (PdfArray)afEntry;
		// Appends references without checking existing entries, so a spec passed again gains a
		// second entry.
		for (PdfDictionary fileSpec : fileSpecs)
			afArray.add(fileSpec.toReference());
	}

}
