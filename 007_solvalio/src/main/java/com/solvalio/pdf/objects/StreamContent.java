package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StreamFilter;

import java.io.InputStream;

/**
 * Where a stream's data comes from, with the filter (such as decryption) its bytes are read through.
 */
public interface StreamContent {

	byte[] getBytes(int filterType) throws PDFException;

	InputStream getInputStream(int filterType) throws PDFException;

	/**
	 * Reads the range of length bytes from offset through the filter from now on.
	 */
	void setFilter(StreamFilter filter, int offset, int length);
}
