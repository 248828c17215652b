package com.solvalio.pdf.support;

import com.solvalio.pdf.PDFException;

import java.io.IOException;

/**
 * Splits a PostScript calculator program into tokens: "{" and "}" and operator names as Strings,
 * integers as Integer, other numbers as Double, true and false as Boolean, and an EndOfInput
 * once the program is read. Comments run from % to the end of the line.
 */
public class TokenParser {

	/** Returned once no token is left. */
	public static class EndOfInput {
	}

	private static final EndOfInput END = new EndOfInput();

	public Object nextToken(TokenLexer lexer) throws PDFException {
		try {
			int c = lexer.read();
			while (c != -1 && (isWhitespace(c) || c == '%')) {
				if (c == '%') {
					while (c != -1 && c != '\n' && c != '\r') {
						c = lexer.read();
					}
				}
				c = lexer.read();
			}
			if (c == -1) {
				return END;
			}
			if (c == '{' || c == '}') {
				return String.valueOf((char) c);
			}
			StringBuilder word = new StringBuilder();
			word.append((char) c);
			while (lexer.peek() != -1 && !isWhitespace(lexer.peek()) && lexer.peek() != '{' && lexer.peek() != '}'
					&& lexer.peek() != '%') {
				word.append((char) lexer.read());
			}
			return toToken(word.toString());
		} catch (IOException e) {
			throw new PDFException("Error reading PostScript function", e); //$NON-NLS-1$
		}
	}

	private static Object toToken(String word) {
		if (word.equals("true")) { //$NON-NLS-1$
			return Boolean.TRUE;
		}
		if (word.equals("false")) { //$NON-NLS-1$
			return Boolean.FALSE;
		}
		char first = word.charAt(0);
		if (Character.isDigit(first) || first == '-' || first == '+' || first == '.') {
			try {
				return Integer.valueOf(word.startsWith("+") ? word.substring(1) : word); //$NON-NLS-1$
			} catch (NumberFormatException e) {
				try {
					return Double.valueOf(word);
				} catch (NumberFormatException e2) {
					// not a number, so an operator name
				}
			}
		}
		return word;
	}

	private static boolean isWhitespace(int c) {
		return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f' || c == 0;
	}
}
