/*
 * Implements the Bouncy Castle DigestCalculator for SHA-1 by buffering everything written to the
 * output stream and hashing that buffer only when getDigest is called.
 */
package com.solvalio.pdf.security;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.operator.DigestCalculator;

public class Sha1DigestCalculator implements DigestCalculator {

	private ByteArrayOutputStream outputBuffer;
	
	public Sha1DigestCalculator() {
		outputBuffer = new ByteArrayOutputStream();
	}
	
	@Override
	public AlgorithmIdentifier getAlgorithmIdentifier() {
		return new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1);
	}

	@Override
	public OutputStream getOutputStream() {
		return outputBuffer;
	}

	@Override
	public byte[] getDigest() {
		byte[] bs = outputBuffer.toByteArray();
		// Resetting after the copy makes each getDigest start a fresh digest, so bytes written
		// before one call never reach the next; the result is 20 bytes.
		outputBuffer.reset();
		
		Digest d = new SHA1Digest();
		d.update(bs, 0, bs.length);
		
		byte[] result = new byte[d.getDigestSize()];
		d.doFinal(result, 0);
		return result;
	}

}
