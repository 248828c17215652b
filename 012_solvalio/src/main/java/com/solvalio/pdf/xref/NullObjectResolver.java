/*
 * Resolves a reference to no object: lookup, fetch and load always return null, and preload does
 * nothing. The table, encryption and reference arguments are ignored, so any reference mapped to
 * this resolver reads as absent.
 */
package com.solvalio.pdf.xref;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StandardEncryption;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

public class NullObjectResolver implements ObjectResolver {
	@Override
	public void preload(CrossRefTable x, PdfReference r) throws PDFException {
	}

	@Override
	public PdfObject lookup(CrossRefTable x, StandardEncryption standardEncryption, PdfReference r)
			throws PDFException {
		return null;
	}

	@Override
	public PdfObject fetch(CrossRefTable x, StandardEncryption standardEncryption, PdfReference r)
			throws PDFException {
		return null;
	}

	@Override
	public PdfObject load(CrossRefTable x, StandardEncryption standardEncryption, PdfReference r)
			throws PDFException {
		return null;
	}

}
