/*
 * Builds a PDF MAC token as DER. A random 32-byte key authenticates a set of attributes with
 * HMAC-SHA256, those attributes carry a digest of the MacStateEntry, and the key itself is wrapped
 * through MacRecipientInfo using the security handler's key bytes and its KDFSalt. Each getEncoded
 * rebuilds the whole structure from the current state. Callers size a placeholder with
 * getEncodedLength, run updateMacRange over the written file, then take the final getEncoded.
 */
package com.solvalio.pdf.security.mac;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.security.EncryptionKey;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.DLSet;
import org.bouncycastle.asn1.DLTaggedObject;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.OperatorException;

public class MacToken {
	private static final ASN1ObjectIdentifier authenticatedDataOid = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.1.2"); // CMSAuthenticatedData
	private static final ASN1ObjectIdentifier macAlgorithmOid = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.10"); // SHA3-512
	private static final ASN1ObjectIdentifier hmacSha256Oid = new ASN1ObjectIdentifier("1.2.840.113549.2.9"); // HMacSHA256
	private static final ASN1ObjectIdentifier recipientOid = new ASN1ObjectIdentifier("1.0.32004.1.0"); // PDFMac
	public static final ASN1ObjectIdentifier tokenTypeOid = new ASN1ObjectIdentifier("1.0.32004.1.2");
	
	private EncryptionKey securityHandler;
	private MacRecipientInfo kdfRecipientInfo;
	/**
	 * Random per token and fixed for its lifetime; it keys the HMAC and is the key
	 * MacRecipientInfo wraps.
	 */
	private byte[] macKey = null;
 	private AuthenticatedAttributesBuilder recipientInfoBuilder;
 	/**
 	 * Shared with recipientInfoBuilder, so updateMacRange changes show up in the next attributes
 	 * built.
 	 */
 	private MacStateEntry macState;	

	public MacToken(EncryptionKey securityHandler) {
		this.securityHandler = securityHandler;
		SecureRandom random = new SecureRandom();
		
		macKey = new byte[32];
		random.nextBytes(macKey);	
	
		AlgorithmIdentifier algoritm = new AlgorithmIdentifier(macAlgorithmOid);
		macState = new MacStateEntry(algoritm);
		// State and attributes share one SHA3-512 identifier, so the state digest and the
		// protection attribute agree.
		recipientInfoBuilder = new AuthenticatedAttributesBuilder(macState, algoritm);	
	}	
	
	public long getEncodedLength() throws IOException, PDFException {
		// Runs the full build, key wrapping and HMAC included, so it throws PDFException when no
		// KDFSalt string is present.
		return getEncoded().length;
	}
	
	/**
	 * Must run before the final getEncoded, whose attributes digest the resulting state.
	 */
	public void updateMacRange(ContentWriter contentWriter, long startOffset, long endOffset) throws PDFException {
		macState.calculateMacOverRange(contentWriter, startOffset, endOffset);
	}
	
	/**
	 * Adds the optional extra digest to the state, making later encodings longer than earlier
	 * ones.
	 */
	public void updateMacBytes(byte[] bytes) throws PDFException {		
		macState.calculateMacOverBytes( bytes);
	}

	/**
	 * Prints PdfString encodings of one two-integer sequence under implicit tag [3] and explicit
	 * tag [4], to compare the tagging forms.
	 */
	public static void main(String[] args) throws IOException {
		ASN1Integer asn1Integer = new ASN1Integer(8L);
		ASN1Integer asn1Integer2 = new ASN1Integer(9L);
		
		DLSequence sequence = new DLSequence(new ASN1Encodable[] {asn1Integer, asn1Integer2});
		DLTaggedObject dlTaggedObject = new DLTaggedObject(false, 3, sequence);
		DLTaggedObject dlTaggedObject2 = new DLTaggedObject(true, 4, sequence);
		
		System.out.println(PdfString.encodeString(PdfString.toChars(dlTaggedObject.getEncoded()), false, true));
		System.out.println(PdfString.encodeString(PdfString.toChars(dlTaggedObject2.getEncoded()), false, true));
	} 
	

	private ASN1Encodable buildTokenContent() throws PDFException, IOException, InvalidKeyException, NoSuchAlgorithmException {
		ASN1Integer asn1Integer = new ASN1Integer(0);
		DLSet recipientInfo = getRecipientInfo().toRecipientInfoSet();
		DLSequence digestAlgorithm = buildAlgorithmSet();
		
		DLTaggedObject kdfTag = buildKdfTag();
		DLSequence encapContentInfo = buildKeyInfo();
		DLTaggedObject recipients = buildRecipientsTag();
		DEROctetString mac	= computeHmac();
		
		// Order is version 0, recipient set, digest algorithm, tagged KDF algorithm, encapsulated
		// content, authenticated attributes, then the MAC.
		DLSequence sequence = new DLSequence(new ASN1Encodable[] { asn1Integer, recipientInfo, digestAlgorithm,
				kdfTag, encapContentInfo, recipients, mac });
		// Explicit [0] is the content field of the enclosing ContentInfo built in getEncoded.
		return new DLTaggedObject(true, 0, sequence);
	}
	
	private DEROctetString computeHmac() throws PDFException, IOException, NoSuchAlgorithmException, InvalidKeyException {
		// buildAttributes runs here and again in buildRecipientsTag; with the state unchanged
		// between them, the HMAC covers exactly the attributes written.
		DLSet sortedEntries = recipientInfoBuilder.buildAttributes();
		byte[] bytes = sortedEntries.getEncoded("DER");

		SecretKeySpec key = new SecretKeySpec(macKey, "AES");
		Mac hmac = Mac.getInstance("HmacSHA256");
		hmac.init(key);
		// HmacSHA256 output is 32 bytes for any input, keeping the token length steady across
		// calls.
		byte[] result = hmac.doFinal(bytes);

		return new DEROctetString(result);
	}

	private DLTaggedObject buildRecipientsTag() throws PDFException {
		return new DLTaggedObject(false, 2, recipientInfoBuilder.buildAttributes());
	}

	private DLSequence buildKeyInfo() throws IOException {
		DLSequence macStateSequence = macState.toAsn1Sequence();
		// The state's DER sequence goes in an octet string under the same PDFMac OID the
		// contentType attribute names.
		DEROctetString taggedContent = new DEROctetString(macStateSequence);
		DLTaggedObject taggedObject = new DLTaggedObject(true, 0, taggedContent);
		DLSequence sequence = new DLSequence(new ASN1Encodable[] { recipientOid, taggedObject });
		
		return sequence;
	}

	private DLTaggedObject buildKdfTag() {
		return new DLTaggedObject(1, macAlgorithmOid);
	}

	private DLSequence buildAlgorithmSet() {
		return new DLSequence(new ASN1Encodable[] { hmacSha256Oid });
	}

	public byte[] getEncoded() throws PDFException {
		try {
			DLSequence sequence = new DLSequence(new ASN1Encodable[] { authenticatedDataOid, buildTokenContent() });
			return sequence.getEncoded();
		} catch (IOException | InvalidKeyException | NoSuchAlgorithmException e) {
			throw new PDFException("Error creating PDF MAC token", e);
		}
	}

	private MacRecipientInfo getRecipientInfo() throws PDFException {
		if (kdfRecipientInfo == null) {
			// The salt must be a PdfString in the encrypt dictionary; with the handler's key bytes
			// as input key material it feeds the HKDF in MacRecipientInfo.
			PdfObject one = securityHandler.getEncryptDictionary().get("KDFSalt");

			if (one instanceof PdfString) {
				try {
					return new MacRecipientInfo(macKey, securityHandler.getKeyBytes(),
							((PdfString) one).getBytes());
				} catch (UnsupportedEncodingException | OperatorException e) {
					throw new PDFException("Error generating PDF MAC RecipientInfo object", e);
				}
			} else {
				throw new PDFException("Missing KDFSalt");
			}
		} else {
			return kdfRecipientInfo;
		}
	}
}
