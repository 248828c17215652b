package com.solvalio.pdf.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.PeekableInputStream;

import java.io.IOException;

/**
 * Byte-level pieces of reading a content stream: white space and delimiters, and skipping a string or
 * a dictionary from its first byte, reading past inline image data. Shared by the content stream scanners.
 */
public final class ContentLexer {

	private ContentLexer() {
	}

	public static boolean isWhite(int c) {
		return c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == '\f' || c == 0;
	}

	public static boolean isDelimiter(int c) {
		return c == '(' || c == ')' || c == '<' || c == '>' || c == '[' || c == ']' || c == '{' || c == '}'
				|| c == '/' || c == '%';
	}

	public static int skipString(byte[] d, int i) {
		int depth = 0;
		while (i < d.length) {
			byte b = d[i];
			if (b == '\\') {
				i += 2;
				continue;
			}
			if (b == '(') {
				depth++;
			} else if (b == ')') {
				depth--;
				if (depth == 0) {
					return i + 1;
				}
			}
			i++;
		}
		return i;
	}

	public static int skipDictionary(byte[] d, int i) {
		int depth = 0;
		while (i < d.length) {
			if (d[i] == '(') {
				i = skipString(d, i);
				continue;
			}
			if (d[i] == '<' && i + 1 < d.length && d[i + 1] == '<') {
				depth++;
				i += 2;
				continue;
			}
			if (d[i] == '>' && i + 1 < d.length && d[i + 1] == '>') {
				depth--;
				i += 2;
				if (depth == 0) {
					return i;
				}
				continue;
			}
			i++;
		}
		return i;
	}

	/**
	 * Reads the data of an inline image up to and with its EI operator.
	 *
	 * @param message the message of the PDFException thrown if the data cannot be read
	 */
	public static void skipInlineImage(PeekableInputStream in, String message) throws PDFException {
		try {
			int prev = in.read();
			int c;
			while ((c = in.read()) != -1) {
				if (c == 'E' && isWhite(prev) && in.peek() == 'I') {
					in.read();
					int next = in.peek();
					if (next == -1 || isWhite(next))
						return;
				}
				prev = c;
			}
		} catch (IOException e) {
			throw new PDFException(message);
		}
	}
}
