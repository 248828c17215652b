/*
 * A signature verifier with no behaviour of its own; its constructor passes the signature bytes,
 * byte ranges, certificate object and signature dictionary straight to BaseSignatureVerifier.
 */
package com.solvalio.pdf.signature;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfDictionary;

import java.util.Vector;

public class PKCS7Verifier extends BaseSignatureVerifier {

	public PKCS7Verifier(byte[] signatureDigest, Vector<ByteRange> byteRanges, PdfObject certObj, PdfDictionary sigDict)
			throws PDFException {
		super(signatureDigest, byteRanges, certObj, sigDict);
	}

}
