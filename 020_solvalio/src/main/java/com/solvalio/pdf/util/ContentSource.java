package com.solvalio.pdf.util;

import com.solvalio.pdf.PDFException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Where the bytes of an embedded file come from: memory, a file on disk or a PDF stream.
 */
public interface ContentSource {
	/**
	 * The file's bytes, decoded.
	 */
	public byte[] getBytes() throws IOException, PDFException;

	public InputStream getInputStream() throws IOException, PDFException;
}
