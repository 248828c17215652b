/*
 * Resolves to an object already held in memory: lookup, fetch and load all return that same object
 * whatever table, encryption or reference they get, and preload does nothing. FDFDocument.write
 * throws unless every entry of its object table is one of these.
 */
package com.solvalio.pdf.xref;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StandardEncryption;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

public class DirectObjectResolver implements ObjectResolver {
	public PdfObject object;

	public DirectObjectResolver(PdfObject object) {
		this.object = object;
	}

	@Override
	public PdfObject lookup(CrossRefTable x, StandardEncryption standardEncryption, PdfReference r)
			throws PDFException {
		return object;
	}

	public PdfObject getObject() {
		return object;
	}

	@Override
	public void preload(CrossRefTable x, PdfReference r) throws PDFException {
	}

	@Override
	public PdfObject fetch(CrossRefTable x, StandardEncryption standardEncryption, PdfReference r)
			throws PDFException {
		return this.lookup(x, standardEncryption, r);
	}

	@Override
	public PdfObject load(CrossRefTable x, StandardEncryption standardEncryption, PdfReference r)
			throws PDFException {
		return this.lookup(x, standardEncryption, r);
	}
}
