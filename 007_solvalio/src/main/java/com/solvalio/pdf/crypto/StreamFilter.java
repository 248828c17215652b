package com.solvalio.pdf.crypto;

import com.solvalio.pdf.PDFException;

/**
 * Turns a range of a stream's raw bytes into the bytes it stands for (for example by decrypting them).
 */
public interface StreamFilter {

	/**
	 * @return the filtered bytes of the length bytes of data from offset.
	 */
	byte[] apply(int offset, int length, byte[] data) throws PDFException;
}
