/*
 * Assembles three ASN.1 attributes for a MAC token: a content type naming PDFMac, an
 * algorithm-protection entry pairing the digest algorithm with HMAC-SHA256, and a message digest
 * of the MAC state's DER encoding. The MacStateEntry is held by reference, so the digest reflects
 * its state at the moment buildAttributes runs, not at construction.
 */
package com.solvalio.pdf.security.mac;

import com.solvalio.pdf.PDFException;

import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.DLSet;
import org.bouncycastle.asn1.DLTaggedObject;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * 
 * Builds the set of Authenticated Attributes of a PDF MAC Token.
 *
 */
public class AuthenticatedAttributesBuilder {
	private MacStateEntry macState;
	private AlgorithmIdentifier digestAlgorithm;
	
	public AuthenticatedAttributesBuilder(MacStateEntry macState, AlgorithmIdentifier digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
		this.macState = macState;
	}

	/**
	 * Each call recomputes all three attributes; IOException from encoding and
	 * OperatorCreationException from an unavailable digest algorithm are both turned into
	 * PDFException.
	 */
	public DLSet buildAttributes() throws PDFException {
		try {
			DLSequence contentTypeAttribute = contentTypeAttribute();
			DLSequence algorithmProtectionAttribute = algorithmProtectionAttribute();
			DLSequence digestAttribute = digestAttribute();
			
			return new DLSet(new ASN1Encodable[] {
					contentTypeAttribute,
					algorithmProtectionAttribute,
					digestAttribute
			});
		} catch (IOException e) {
			throw new PDFException("Error createing Authorized Attributes.", e);
		} catch (OperatorCreationException e) {
			throw new PDFException("Error createing Authorized Attributes.", e);
		}
	}
	
	private DLSequence contentTypeAttribute() {
		return new DLSequence(new ASN1Encodable[] {
			new ASN1ObjectIdentifier("1.2.840.113549.1.9.3"), //contentType
			new DLSet(new ASN1ObjectIdentifier("1.0.32004.1.0")) // PDFMac
		});
	}

	/**
	 * The MAC algorithm sits under implicit tag [2] next to a sequence holding only the digest
	 * algorithm's OID, so neither algorithm carries parameters here.
	 */
	private DLSequence algorithmProtectionAttribute() {
		return new DLSequence(new ASN1Encodable[] {
			new ASN1ObjectIdentifier("1.2.840.113549.1.9.52"), // algorithmProtection
			new DLSet(
					new DLSequence(
							new ASN1Encodable[] {
									new DLSequence(digestAlgorithm.getAlgorithm()),
									new DLTaggedObject(false, 2, new DLSequence(
											new ASN1ObjectIdentifier("1.2.840.113549.2.9") // HmacSHA256
									))
							}))
		});
	}
	
	private DLSequence digestAttribute() throws IOException, OperatorCreationException {
		// The state is hashed with the same digest algorithm given to the constructor, so the
		// algorithm named in the protection attribute is the one actually used here.
		byte[] bytes = macState.toAsn1Sequence().getEncoded("DER");
		DigestCalculator digestCalculator = new JcaDigestCalculatorProviderBuilder().build().get(digestAlgorithm);
		OutputStream outputStream = digestCalculator.getOutputStream();
		outputStream.write(bytes);
		byte[] digest = digestCalculator.getDigest();
		
		return new DLSequence(new ASN1Encodable[] {
			new ASN1ObjectIdentifier("1.2.840.113549.1.9.4"), // messageDigest
			new DLSet(new DEROctetString(digest))
		});		
	}

}
