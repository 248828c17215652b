package com.solvalio.pdf.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encrypts and decrypts the strings and stream data of one document. PDF keys depend on the
 * number and generation of the object that holds the data, so each call takes both.
 */
public interface StreamCipher {
	public byte[] encrypt(int objnum, int gen, byte[] data);

	public byte[] decrypt(int objnum, int gen, byte[] in) throws IOException;

	public void writeEncrypted(int objnum, int gen, byte[] buf, OutputStream out) throws IOException;

	public int getEncryptedLength(byte[] in);

	public InputStream getDecryptingStream(int objnum, int gen, InputStream objIn);

	public String getName();
}
