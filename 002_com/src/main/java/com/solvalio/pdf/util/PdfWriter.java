package com.solvalio.pdf.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes PDF output to a stream and counts the bytes written, so callers can record the offset
 * of each object for the cross-reference table.
 */
public class PdfWriter extends OutputStream {
	private OutputStream out;
	private long offset;

	public PdfWriter(OutputStream out) {
		this.out = out;
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
		offset++;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		offset += len;
	}

	/**
	 * Writes each character as one byte, so only the low 8 bits of a char are kept.
	 */
	public void writeString(String str) throws IOException {
		byte[] bytes = new byte[str.length()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) str.charAt(i);
		}
		write(bytes, 0, bytes.length);
	}

	/**
	 * Number of bytes written so far.
	 */
	public long getOffset() {
		return offset;
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	@Override
	public void close() throws IOException {
		out.close();
	}
}
