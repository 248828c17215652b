package com.solvalio.pdf.io;

import com.solvalio.pdf.util.PdfByteReader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an input stream one byte ahead, so the next byte can be looked at before it is taken.
 */
public class PeekableInputStream extends PdfByteReader {
	private InputStream in;
	private int next = -2;
	private long position;

	public PeekableInputStream(InputStream in) {
		this.in = in;
	}

	@Override
	public int peek() throws IOException {
		if (next == -2) {
			next = in.read();
		}
		return next;
	}

	@Override
	public int read() throws IOException {
		int c = peek();
		if (c != -1) {
			next = -2;
			position++;
		}
		return c;
	}

	@Override
	public long getPosition() {
		return position;
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
