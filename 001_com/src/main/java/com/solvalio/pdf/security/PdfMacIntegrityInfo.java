/*
 * Parses DER bytes into an ASN.1 sequence at construction and reads the MAC value from it on
 * demand; construction fails with IOException unless the top-level object is a sequence.
 */
package com.solvalio.pdf.security;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * Class which wraps the PDFMacIntegrityInfo structure, a sequence whose
 * second element holds the MAC value.
 *
 */
public class PdfMacIntegrityInfo {

	private ASN1Sequence sequence;
	
	public PdfMacIntegrityInfo(byte[] bytes) throws IOException {
		ASN1Primitive primitive = ASN1Primitive.fromByteArray(bytes);

		if (primitive instanceof ASN1Sequence)
			sequence = (ASN1Sequence) primitive;

		if (sequence == null) {
			throw new IOException("Couldn't parse PDFMacIntegrityInfo");
		}
	}

	public byte[] getMacValue() {
		ASN1Encodable[] elements = sequence.toArray();

		// Returns null when the sequence has fewer than two elements or the second is not an octet
		// string, for example a one-element sequence.
		if (elements.length > 1 && elements[1] instanceof ASN1OctetString) {
			ASN1OctetString asn1OctetString = (ASN1OctetString) elements[1];
			return asn1OctetString.getOctets();
		}
		return null;
	}
}
