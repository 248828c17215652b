package com.solvalio.pdf.support;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the bytes of a PostScript calculator program one at a time, with one byte of look-ahead.
 */
public class TokenLexer {

	private InputStream in;
	private int next = -2;

	public TokenLexer(InputStream in) {
		this.in = in;
	}

	/**
	 * @return the next byte without taking it, or -1 at the end.
	 */
	public int peek() throws IOException {
		if (next == -2) {
			next = in != null ? in.read() : -1;
		}
		return next;
	}

	public int read() throws IOException {
		int c = peek();
		next = -2;
		return c;
	}
}
