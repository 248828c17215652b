package com.solvalio.pdf.support;

import com.solvalio.pdf.PDFException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A filter over one stream's data: its decoded length, its decoded bytes, and the stream's data
 * written as it is stored.
 */
public abstract class StreamFilter {
	public abstract int getLength() throws PDFException, IOException;

	public abstract byte[] decode() throws PDFException, IOException;

	public abstract void writeTo(OutputStream out) throws IOException;
}
