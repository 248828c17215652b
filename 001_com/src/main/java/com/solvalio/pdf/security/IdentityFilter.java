/*
 * Passes data through unchanged for every StreamCipher operation: object and generation numbers
 * are ignored, encrypt and decrypt return the very array given, the decrypting stream is the input
 * stream itself, and the encrypted length equals the input length.
 */
package com.solvalio.pdf.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IdentityFilter implements StreamCipher {

	@Override
	public void writeEncrypted(int objnum, int gen, byte[] buf, OutputStream out) throws IOException {
		out.write(buf);
	}

	@Override
	public byte[] decrypt(int objnum, int gen, byte[] in) throws IOException {
		return in;
	}

	@Override
	public byte[] encrypt(int objnum, int gen, byte[] data) {
		return data;
	}

	@Override
	public int getEncryptedLength(byte[] in) {
		return in.length;
	}

	@Override
	public String getName() {
		return "Identity";
	}

	@Override
	public InputStream getDecryptingStream(int objnum, int gen, InputStream objIn) {
		return objIn;
	}

}
