/*
 * Holds the MAC state of a token: a digest algorithm, a value computed over the document outside a
 * given byte range, and an optional digest of extra bytes. toAsn1Sequence encodes version 0 and
 * the value, adding the extra digest under explicit tag [0] only once calculateMacOverBytes has
 * run.
 */
package com.solvalio.pdf.security.mac;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ContentWriter;

import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.DLTaggedObject;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class MacStateEntry {
	private AlgorithmIdentifier algorithm = null;
	/**
	 * Starts as 64 zero bytes, the size of the SHA3-512 digest MacToken uses, so an encoded length
	 * measured before calculateMacOverRange matches the one after it.
	 */
	private byte[] macValue = new byte[64];
	private byte[] digestOfData = null;

	public MacStateEntry(AlgorithmIdentifier algorithm) {
		this.algorithm = algorithm;
	}

	public DLSequence toAsn1Sequence() {
		if (digestOfData != null) {
			DEROctetString derOctetString = null;

			try {
				derOctetString = new DEROctetString(digestOfData);
			} catch (Exception e) {
			}
			
			return new DLSequence(new ASN1Encodable[] { new ASN1Integer(0),
					new DEROctetString(macValue), new DLTaggedObject(true, 0, derOctetString) });
		} else {
			return new DLSequence(new ASN1Encodable[] { new ASN1Integer(0),
					new DEROctetString(macValue) });
		}
	}

	public void calculateMacOverRange(ContentWriter contentWriter, long startOffset, long endOffset)
			throws PDFException {
		try {
			DigestCalculator digestCalculator = new JcaDigestCalculatorProviderBuilder().build().get(algorithm);
			OutputStream outputStream = digestCalculator.getOutputStream();

			// Digest everything except the bytes between startOffset and endOffset
			contentWriter.writeRange(outputStream, 0, startOffset); 
			// writeRange takes an offset and a count; with startOffset 100, endOffset 250 and
			// length 1000 it digests bytes 0 to 99 and 250 to 999, skipping the 150 bytes in
			// between.
			contentWriter.writeRange(outputStream, endOffset, contentWriter.length() - endOffset);
			
			macValue = digestCalculator.getDigest();
		} catch (OperatorCreationException | IOException e) {
			throw new PDFException("Error calculating MAC", e);
		}
	}

	public void calculateMacOverBytes(byte[] bytes) throws PDFException {
		try {
			DigestCalculator digestCalculator = new JcaDigestCalculatorProviderBuilder().build().get(algorithm);
			OutputStream outputStream = digestCalculator.getOutputStream();
			outputStream.write(bytes);
			
			// Only digestOfData changes here, so after this call toAsn1Sequence gains a third
			// element and its encoding grows.
			digestOfData = digestCalculator.getDigest();
		} catch (OperatorCreationException | IOException e) {
			throw new PDFException("Error calculating MAC", e);
		}
	}


}
