/*
 * Contract for turning a reference in a cross-reference table into an object: a preload step, plus
 * three retrieval methods that also receive the document's standard encryption.
 */
package com.solvalio.pdf.xref;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StandardEncryption;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

public interface ObjectResolver {
	public void preload(CrossRefTable x, PdfReference r) throws PDFException;
	public PdfObject lookup(CrossRefTable x, StandardEncryption standardEncryption, PdfReference r) throws PDFException;
	public PdfObject fetch(CrossRefTable x, StandardEncryption standardEncryption, PdfReference r) throws PDFException;
	public PdfObject load(CrossRefTable x, StandardEncryption standardEncryption, PdfReference r) throws PDFException;
}
