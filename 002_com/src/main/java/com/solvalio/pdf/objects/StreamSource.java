package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.security.StreamCipher;

import java.io.InputStream;

/**
 * The stored, still encoded bytes of a stream. The length is the stream's Length entry; sources
 * that know where their data ends may ignore it.
 */
public interface StreamSource {
	public byte[] readBytes(int length) throws PDFException;

	public InputStream getStream(int length) throws PDFException;

	/**
	 * Sets the cipher that decrypts the data as it is read.
	 */
	public void setDecryptor(StreamCipher decryptor, int objNum, int genNum);
}
