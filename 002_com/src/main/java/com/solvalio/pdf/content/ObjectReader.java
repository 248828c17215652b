package com.solvalio.pdf.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.PeekableInputStream;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEof;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfKeyword;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.util.PdfByteReader;
import com.solvalio.pdf.xref.PDFLexer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

/**
 * Reads the objects of a content stream, a CMap or an appearance string: syntax without indirect
 * objects. Operators come back as keywords and the end of the data as PdfEof.
 */
public class ObjectReader {

	/**
	 * Reads the next object; arrays and dictionaries are read whole. Objects in pending, when
	 * given, are taken before anything is read from the input.
	 */
	public static PdfObject readObject(PdfByteReader in, LinkedList<PdfObject> pending) throws PDFException {
		PdfObject tok = pending != null && !pending.isEmpty() ? pending.removeFirst() : readToken(in);

		if (tok.isKeyword("[")) {
			PdfArray array = new PdfArray();
			for (PdfObject item = readObject(in, pending); !item.isKeyword("]"); item = readObject(in, pending)) {
				if (item instanceof PdfEof) {
					throw new PDFException("Unexpected end of data reading array.");
				}
				array.add(item);
			}
			return array;
		} else if (tok.isKeyword("<<")) {
			PdfDictionary dict = new PdfDictionary();
			for (PdfObject key = readObject(in, pending); !key.isKeyword(">>"); key = readObject(in, pending)) {
				PdfObject value = key instanceof PdfName ? readObject(in, pending) : key;
				if (value instanceof PdfEof) {
					throw new PDFException("Unexpected end of data reading dictionary.");
				} else if (value == key || value.isKeyword(">>")) {
					throw new PDFException("Dictionary entry without name and value: " + key);
				}
				dict.put(((PdfName) key).getName(), value);
			}
			return dict;
		}
		return tok;
	}

	/**
	 * Returns the number of q operators minus the number of Q operators. A positive result means
	 * saves are left open, and a negative one means more restores than saves.
	 */
	public static int getSaveNestingDepth(InputStream data) throws PDFException {
		PeekableInputStream pin = new PeekableInputStream(data);

		PdfObject obj = ObjectReader.readObject(pin, null);

		int depth = 0;
		while (!(obj instanceof PdfEof)) {
			if (obj.isKeyword("q")) {
				depth++;
			} else if (obj.isKeyword("Q")) {
				depth--;
			}
			obj = ObjectReader.readObject(pin, null);
		}
		return depth;
	}

	/**
	 * Reads one token: a number, string, name, boolean, null, or a keyword for operators and the
	 * delimiters [ ] { } &lt;&lt; &gt;&gt;.
	 */
	public static PdfObject readToken(PdfByteReader in) throws PDFException {
		try {
			int c = PDFLexer.readNextToken(in);
			switch (c) {
			case PDFLexer.TOKEN_EOF:
				return new PdfEof(false);
			case PDFLexer.EOF_MARKER_TOKEN:
				return new PdfEof(true);
			case '/':
				return new PdfName(readName(in));
			case '(':
				return new PdfString(readLiteralString(in));
			case '[':
			case ']':
			case '{':
			case '}':
				return new PdfKeyword(String.valueOf((char) c));
			case '<':
				if (in.peek() == '<') {
					in.read();
					return new PdfKeyword("<<");
				}
				return new PdfString(readHexString(in), PdfString.HEX_STRING);
			case '>':
				if (in.read() == '>') {
					return new PdfKeyword(">>");
				}
				throw new PDFException("Illegal character '>'");
			case ')':
				throw new PDFException("Illegal character ')'");
			}

			StringBuilder word = new StringBuilder().append((char) c);
			while (in.peek() != -1 && PDFLexer.charClasses[in.peek()] == 0) {
				word.append((char) in.read());
			}
			return toObject(word.toString());
		} catch (IOException e) {
			throw new PDFException("Error reading PDF data: " + e.getMessage(), e);
		}
	}

	/**
	 * Integers become PdfInteger and other numbers PdfNumber; a '-' after the first character of a
	 * number is skipped.
	 */
	private static PdfObject toObject(String word) {
		char first = word.charAt(0);
		if ((first >= '0' && first <= '9') || first == '-' || first == '+' || first == '.') {
			String number = first + word.substring(1).replace("-", "");
			try {
				if (number.indexOf('.') < 0) {
					return new PdfInteger(Integer.parseInt(number));
				}
			} catch (NumberFormatException e) {
				// too large for an int, read below as a real number
			}
			try {
				return new PdfNumber(Double.parseDouble(number));
			} catch (NumberFormatException e) {
				// not a number: an operator
			}
		}
		if (word.equals("true") || word.equals("false")) {
			return new PdfBoolean(word.equals("true"));
		} else if (word.equals("null")) {
			return new PdfNull();
		}
		return new PdfKeyword(word);
	}

	/**
	 * '#' followed by two hex digits stands for one character.
	 */
	private static String readName(PdfByteReader in) throws IOException {
		StringBuilder name = new StringBuilder();
		while (in.peek() != -1 && PDFLexer.charClasses[in.peek()] == 0) {
			int c = in.read();
			if (c == '#' && Character.digit(in.peek(), 16) >= 0) {
				int first = in.read();
				if (Character.digit(in.peek(), 16) >= 0) {
					c = (Character.digit(first, 16) << 4) + Character.digit(in.read(), 16);
				} else {
					name.append('#');
					c = first;
				}
			}
			name.append((char) c);
		}
		return name.toString();
	}

	/**
	 * Balanced parentheses belong to the string. Escapes: \n \r \t \b \f \( \) \\, up to three
	 * octal digits, and a backslash before an end of line, which drops the end of line.
	 */
	private static byte[] readLiteralString(PdfByteReader in) throws IOException, PDFException {
		ByteArrayOutputStream str = new ByteArrayOutputStream();
		int depth = 1;
		while (true) {
			int c = in.read();
			switch (c) {
			case -1:
				throw new PDFException("Unterminated string");
			case '(':
				depth++;
				break;
			case ')':
				if (--depth == 0) {
					return str.toByteArray();
				}
				break;
			case '\\':
				c = in.read();
				switch (c) {
				case -1:
					throw new PDFException("Unterminated string");
				case 'n':
					c = '\n';
					break;
				case 'r':
					c = '\r';
					break;
				case 't':
					c = '\t';
					break;
				case 'b':
					c = '\b';
					break;
				case 'f':
					c = '\f';
					break;
				case '\r':
					if (in.peek() == '\n') {
						in.read();
					}
					continue;
				case '\n':
					continue;
				default:
					if (c >= '0' && c <= '7') {
						c -= '0';
						for (int i = 0; i < 2 && in.peek() >= '0' && in.peek() <= '7'; i++) {
							c = (c << 3) + in.read() - '0';
						}
					}
				}
				break;
			}
			str.write(c);
		}
	}

	/**
	 * White space between digits is skipped; a last single digit is read as if followed by 0.
	 */
	private static byte[] readHexString(PdfByteReader in) throws IOException, PDFException {
		ByteArrayOutputStream str = new ByteArrayOutputStream();
		int high = -1;
		for (int c = in.read(); c != '>'; c = in.read()) {
			if (c == -1) {
				throw new PDFException("Unterminated hex string");
			} else if (PDFLexer.charClasses[c] == 1) {
				continue;
			}
			int digit = Character.digit(c, 16);
			if (digit < 0) {
				throw new PDFException("Illegal character " + c + " in hex string.");
			}
			if (high < 0) {
				high = digit;
			} else {
				str.write((high << 4) + digit);
				high = -1;
			}
		}
		if (high >= 0) {
			str.write(high << 4);
		}
		return str.toByteArray();
	}
}
