/*
 * Wraps a key for a MAC token. The constructor derives a 32-byte key-encryption key with
 * HKDF-SHA256 from the input key material and salt, uses it as an AES key to wrap the given key,
 * and keeps only the wrapped bytes. toRecipientInfoSet later places those bytes in an ASN.1
 * recipient structure.
 */
package com.solvalio.pdf.security.mac;

import java.io.UnsupportedEncodingException;

import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.DLSet;
import org.bouncycastle.asn1.DLTaggedObject;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.bouncycastle.operator.GenericKey;
import org.bouncycastle.operator.OperatorException;
import org.bouncycastle.operator.jcajce.JceSymmetricKeyWrapper;

public class MacRecipientInfo {

	private static final ASN1ObjectIdentifier recipientOid = new ASN1ObjectIdentifier("1.0.32004.1.1");
	private static final ASN1ObjectIdentifier wrapAlgorithmOid = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.45");
	
	private byte[] wrappedKey;


	public MacRecipientInfo(byte[] keyToWrap, byte[] ikm, byte[] salt)
			throws UnsupportedEncodingException, OperatorException {

		HKDFBytesGenerator keyGenerator = new HKDFBytesGenerator(new SHA256Digest());
		// The info string PDFMAC binds the derived bytes to this use; the same ikm and salt with
		// another info string would give a different key.
		HKDFParameters params = new HKDFParameters(ikm, salt, "PDFMAC".getBytes("UTF-8"));
		keyGenerator.init(params);
	
		byte[] kek = new byte[32];
		keyGenerator.generateBytes(kek, 0, 32);
		SecretKeySpec key = new SecretKeySpec(kek, "AES");

		JceSymmetricKeyWrapper keyWrapper = new JceSymmetricKeyWrapper(key);
		// The GenericKey takes the wrapper's own algorithm identifier, so it matches the AES key
		// the wrapper was built with; wrapping failures surface as OperatorException.
		wrappedKey = keyWrapper.generateWrappedKey(new GenericKey(keyWrapper.getAlgorithmIdentifier(), keyToWrap));
	}

	public DLSet toRecipientInfoSet() {
		ASN1Integer asn1Integer = new ASN1Integer(0);
		DLTaggedObject dlTaggedObject = new DLTaggedObject(false, 0, new DLSequence(recipientOid));
		DLSequence keyEncryptionAlg = new DLSequence(new ASN1Encodable[] { wrapAlgorithmOid });
		DEROctetString encryptedKey = new DEROctetString(wrappedKey);
		
		DLSequence rinfoKek = new DLSequence(new ASN1Encodable[] { asn1Integer, dlTaggedObject, keyEncryptionAlg,
				encryptedKey });		
		
		// Version 0, the implicitly tagged recipient OID, the wrap algorithm and the wrapped key
		// form one sequence, which goes into the set under implicit tag [3].
		return new DLSet(new DLTaggedObject(false, 3, rinfoKek));
	}
}
