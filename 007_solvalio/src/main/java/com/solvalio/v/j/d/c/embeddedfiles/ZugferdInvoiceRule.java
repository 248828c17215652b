/*
 * Checks the invoice file spec stored under the name ZUGFeRD-invoice.xml in the catalog's
 * EmbeddedFiles name tree, adding one result record per problem. It checks the spec's
 * AFRelationship and its F and UF names. It also checks the EF dictionary and the MIME subtype of
 * its streams, then requires the catalog AF array to list the same spec. An ObjectTypeException
 * raised while reading these entries ends the check with a single syntax record.
 */
package com.solvalio.v.j.d.c.embeddedfiles;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.util.NameTreeUtil;
import com.solvalio.pdf.util.ObjectTypeException;
import com.solvalio.pdfPreflight.results.records.BasicResultRecord;
import com.solvalio.preflight.core.PreflightException;
import com.solvalio.preflight.context.DocumentContext;
import com.solvalio.preflight.rules.AbstractRule;
import com.solvalio.preflight.visitor.RuleVisitor;
import com.solvalio.preflight.visitor.checks.DocumentCheck;

public class ZugferdInvoiceRule extends AbstractRule implements DocumentCheck {

	public String getName() {
		return "Embedded ZUGFeRD Invoice"; //$NON-NLS-1$
	}

	public String getRuleId() {
		return "PDFA-3 6.8"; //$NON-NLS-1$
	}

	public void accept(RuleVisitor visitor) {
		visitor.visit(this);
	}

	public void check(DocumentContext document) throws PDFException, PreflightException {
		PdfDictionary catalog = document.getDocument().catalog;

		try {
			PdfDictionary invoiceSpec = null;
			PdfDictionary names = catalog.getAs("Names", PdfDictionary.class);
			// With no Names dictionary or no EmbeddedFiles tree, nothing is reported at all.
			// invoiceSpec then stays null, so the AF check below is skipped as well.
			if (names != null) {
				PdfDictionary filesTree = names.getAs("EmbeddedFiles", PdfDictionary.class);
				if (filesTree != null) {
					PdfObject invoice = NameTreeUtil.findNamedEntry(filesTree, "ZUGFeRD-invoice.xml"); //$NON-NLS-1$
					// A missing entry, or one that is not a dictionary, is reported as a missing
					// invoice file.
					if (invoice instanceof PdfDictionary) {
						invoiceSpec = (PdfDictionary)invoice;

						// An absent AFRelationship and any value other than Alternative are
						// reported with separate messages.
						PdfName relationship = invoiceSpec.getAs("AFRelationship", PdfName.class);
						if (relationship != null) {
							if (!relationship.getName().equals("Alternative")) {
								document.getResults().add(new BasicResultRecord("Embedded ZUGFeRD Invoice", 
										"Invoice file spec's AFRelationship should be Alternative, not: " + relationship.getName(), //$NON-NLS-1$
										-1, true));
							}
						} else {
							document.getResults().add(new BasicResultRecord("Embedded ZUGFeRD Invoice", 
									"Invoice file spec's AFRelationship not specified (must be \"Alternative\")", -1, true)); //$NON-NLS-1$
						}

						PdfString fileName = invoiceSpec.getAs("F", PdfString.class);
						// The F string must be present and match the invoice name exactly; UF
						// below is tested the same way.
						if (fileName == null || !fileName.getText().equals("ZUGFeRD-invoice.xml")) //$NON-NLS-1$
							document.getResults().add(new BasicResultRecord("Embedded ZUGFeRD Invoice", 
									"Invoice file spec's F entry must be ZUGFeRD-invoice.xml", -1, true)); //$NON-NLS-1$

						PdfString unicodeName = invoiceSpec.getAs("UF", PdfString.class);
						if (unicodeName == null || !unicodeName.getText().equals("ZUGFeRD-invoice.xml")) //$NON-NLS-1$
							document.getResults().add(new BasicResultRecord("Embedded ZUGFeRD Invoice", 
									"Invoice file spec's UF entry must be ZUGFeRD-invoice.xml", -1, true)); //$NON-NLS-1$

						PdfDictionary efDict = invoiceSpec.getAs("EF", PdfDictionary.class);
						if (efDict == null) {
							document.getResults().add(new BasicResultRecord("Embedded ZUGFeRD Invoice", 
									"File spec dictionary is missing embedded files dictionary", -1, true)); //$NON-NLS-1$
						} else {
							// An EF dictionary without an F stream is reported, and the subtype
							// test for F is skipped.
							PdfStream fileStream = efDict.getAs("F", PdfStream.class);
							if (fileStream == null) {
								document.getResults().add(new BasicResultRecord("Embedded ZUGFeRD Invoice", 
										"File stream dictionary is missing F entry", -1, true)); //$NON-NLS-1$
							} else {
								PdfName subtype = fileStream.getAs("Subtype", PdfName.class);
								// Subtype must be the name text/xml; an absent or different name
								// is reported.
								if (subtype == null || !subtype.nameEquals("text/xml")) { //$NON-NLS-1$
									document.getResults().add(new BasicResultRecord("Embedded ZUGFeRD Invoice", 
											"File stream subtype must be the MIME type 'text/xml'", -1, true)); //$NON-NLS-1$
								}
							}

							// The UF stream is optional. Only when it is present must its subtype
							// also be text/xml, and it uses the same message as F.
							PdfStream unicodeStream = efDict.getAs("UF", PdfStream.class);
							if (unicodeStream != null) {
								PdfName subtype = unicodeStream.getAs("Subtype", PdfName.class);
								if (subtype == null || !subtype.nameEquals("text/xml")) { //$NON-NLS-1$
									document.getResults().add(new BasicResultRecord("Embedded ZUGFeRD Invoice", 
											"File stream subtype must be the MIME type 'text/xml'", -1, true)); //$NON-NLS-1$
								}
							}
						}
					} else {
						document.getResults().add(new BasicResultRecord("Embedded ZUGFeRD Invoice", 
								"Embedded invoice file is missing", -1, true)); //$NON-NLS-1$
					}
				}
			}

			// Runs whenever a spec dictionary was found, even if earlier checks reported problems
			// with it.
			if (invoiceSpec != null) {
				PdfArray afArray = catalog.getAs("AF", PdfArray.class);
				boolean containsInvoiceSpec = false;
				if (afArray != null) {
					for (PdfObject afEntry : afArray) {
						// Each AF entry is resolved and compared by identity with the spec from
						// the name tree, so the array must point to that same object, not an equal
						// copy.
						if (afEntry.resolve() == invoiceSpec) {
							containsInvoiceSpec = true;
							break;
						}
					}
				}

				if (! containsInvoiceSpec) {
					document.getResults().add(new BasicResultRecord("Embedded ZUGFeRD Invoice", 
							"Missing AF entry for filespec in document Catalog", -1, true)); //$NON-NLS-1$
				}
			}
		} catch (ObjectTypeException ex) {
			// The exception is logged, and the document gets one record whose last argument is
			// false, unlike the true used by the other records.
			Logger.log(new RuntimeException(ex));
			document.getResults().add(new BasicResultRecord("Embedded ZUGFeRD Invoice", 
					"There is a syntactic error in the structure of the ZUGFeRD file spec", -1, false)); //$NON-NLS-1$
		}
	}

}
