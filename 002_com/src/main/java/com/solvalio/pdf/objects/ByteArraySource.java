/*
 * Serves stream bytes held in memory, decrypting them with the cipher that setDecryptor sets,
 * keyed by the object and generation numbers given with it. Until a cipher is set, the bytes come
 * back as held.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.security.StreamCipher;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream data held in memory.
 */
public class ByteArraySource implements StreamSource {
	private byte[] data;
	private StreamCipher decryptor;
	private int objNum;
	private int genNum;

	public ByteArraySource(byte[] data) {
		this.data = data;
	}

	@Override
	public byte[] readBytes(int length) throws PDFException {
		// With no cipher, the held array itself is returned, whatever length is asked for.
		if (decryptor == null) {
			return data;
		}
		// An IOException from the cipher is rethrown as a PDFException that keeps it as the cause.
		try {
			return decryptor.decrypt(objNum, genNum, data);
		} catch (IOException e) {
			throw new PDFException("Error decrypting stream: " + e.getMessage(), e);
		}
	}

	@Override
	public InputStream getStream(int length) throws PDFException {
		if (decryptor == null) {
			return new ByteArrayInputStream(data);
		}
		return decryptor.getDecryptingStream(objNum, genNum, new ByteArrayInputStream(data));
	}

	@Override
	public void setDecryptor(StreamCipher decryptor, int objNum, int genNum) {
		this.decryptor = decryptor;
		this.objNum = objNum;
		this.genNum = genNum;
	}
}
