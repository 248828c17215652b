/*
 * Classifies bytes as whitespace or delimiters, and scans an InputStream for the next significant
 * byte, skipping whitespace and comments while watching for the end-of-file marker. XRefParser
 * uses readNextToken and charClasses to find where its tokens begin.
 */
package com.solvalio.pdf.xref;

import java.io.IOException;
import java.io.InputStream;

public class PDFLexer {
	public final static int TOKEN_EOF = -1;
	public final static String EOF_MARKER = "%%EOF";
	public final static int EOF_MARKER_TOKEN = -2;

	private final static int WHITESPACE = 0x01;
	private final static int DELIMITER = 0x02;
	
	// Character classes: 1 marks whitespace, 2 marks delimiters.
	public static int[] charClasses = new int[256]; 
	
	static {
		charClasses [0] = WHITESPACE;
		charClasses [9] = WHITESPACE;
		charClasses [10] = WHITESPACE;
		charClasses [12] = WHITESPACE;
		charClasses [13] = WHITESPACE;
		charClasses [32] = WHITESPACE;

		charClasses ['%'] = DELIMITER;
		charClasses ['('] = DELIMITER;
		charClasses [')'] = DELIMITER;
		charClasses ['/'] = DELIMITER;
		charClasses ['<'] = DELIMITER;
		charClasses ['>'] = DELIMITER;
		charClasses ['['] = DELIMITER;
		charClasses [']'] = DELIMITER;
		charClasses ['{'] = DELIMITER;
		charClasses ['}'] = DELIMITER;
	}
	
	public static boolean isWhitespace(char ch) {
		return charClasses [ch] == WHITESPACE;
	}

	public static boolean isWhitespaceByte(byte b) {
		return charClasses [b & 0xFF] == WHITESPACE;
	}

	public static boolean isWhitespaceOrDelimiter(byte b) {
		return charClasses [b & 0xFF] != 0;
	}

	/**
	 * Returns the first byte that is neither whitespace nor inside a comment, already consumed
	 * from the stream, or TOKEN_EOF at end of input.
	 */
	public static int readNextToken(InputStream in) throws IOException {
		int q;

		while ( (q = in.read()) != -1) {
			if (q == '%') {
				// ci indexes the next character of EOF_MARKER to match; the leading percent sign
				// is already read, so matching starts at 1, and -1 means this comment can no
				// longer be the marker.
				int ci = 1;
				int b;
				while (true) {
					b = in.read();
					if (ci != -1 && EOF_MARKER.charAt(ci) == b) {
						++ci;
						// The marker is reported as soon as its last character matches, before the
						// rest of the line is read.
						if (ci == EOF_MARKER.length())
							return EOF_MARKER_TOKEN;
					} else
						ci = -1;
	
					if (b == '\r' || b == '\n' || b == -1)
						break;
				} 

				if (b == -1)
					return -1;
			} else {
				if (charClasses [q] != WHITESPACE)
					return q;
			}
		}

		return TOKEN_EOF;
	}
}
