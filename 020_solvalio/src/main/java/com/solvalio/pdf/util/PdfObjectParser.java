package com.solvalio.pdf.util;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.PDFException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Provides functionality for parsing PDF objects
 * from a {@link PdfByteReader}
 */
public class PdfObjectParser {

	/**
	 * The end of file character
	 */
	public static final int EOF = -1;
	
	/**
	 * Table of character classifications: 1 for whitespace, 2 for delimiters
	 * and 0 for regular characters.
	 */
	private static int[] CHAR_CLASSES;
	
	static {
		// Indexed by byte value 0 to 255, which covers everything read() returns apart from EOF.
		// EOF is always checked before a lookup.
		CHAR_CLASSES = new int[256];
		
		// Values are bit flags: 1 marks whitespace and 2 marks a delimiter. '%' is handled as a
		// comment start before this table is consulted.
		CHAR_CLASSES['\0'] |= 1; // whitespace
		CHAR_CLASSES['\t'] |= 1; // whitespace
		CHAR_CLASSES['\n'] |= 1; // whitespace
		CHAR_CLASSES['\f'] |= 1; // whitespace
		CHAR_CLASSES['\r'] |= 1; // whitespace
		CHAR_CLASSES[' ' ] |= 1; // whitespace

		CHAR_CLASSES['%' ] |= 2; // delimiter
		CHAR_CLASSES['(' ] |= 2; // delimiter
		CHAR_CLASSES[')' ] |= 2; // delimiter
		CHAR_CLASSES['/' ] |= 2; // delimiter
		CHAR_CLASSES['<' ] |= 2; // delimiter
		CHAR_CLASSES['>' ] |= 2; // delimiter
		CHAR_CLASSES['[' ] |= 2; // delimiter
		CHAR_CLASSES[']' ] |= 2; // delimiter
		CHAR_CLASSES['{' ] |= 2; // delimiter
		CHAR_CLASSES['}' ] |= 2; // delimiter
	}
	
	/**
	 * Marker class that represents EOF
	 */
	public class EofMarker {};
	
	/**
	 * Parse a PDF object from the given content stream.
	 * 
	 * @param in the {@link PdfByteReader} to read from
	 * @return the next PDF token
	 */
	public Object parseObject(PdfByteReader in) throws PDFException {
		try {
			int c = skipCommentsAndWhitespace(in);
			
			// A leading digit, minus or dot starts a number, and a brace or '[' becomes a
			// one-character string. Anything else, including other delimiters, starts a keyword.
			if (c == EOF)
				return new EofMarker( );
			else if ((c >= '0' && c <= '9') || (c == '-') || (c == '.'))
				return parseNumber(c, in);
			else if ((c == '{') || (c == '}') || (c == '['))
				return String.valueOf((char)c);
			else
				return parseKeyword(c, in);
		} catch (IOException e) {
			throw new PDFException("Error reading file.");
		}
	}
	
	/**
	 * Parse a keyword from the character file and return it.
	 * 
	 * @param ch the first character of the keyword
	 * @param in the stream to read the keyword from
	 * @return the keyword
	 */
	private Object parseKeyword(int ch, PdfByteReader in) throws IOException {
		// The first character is kept whatever its class, so "/Name" stays whole. Reading stops at
		// whitespace, a delimiter or EOF, which is only peeked and left in the stream.
		StringBuffer sb = new StringBuffer();
		sb.append((char)ch);
		
		int next;
		while ((next = in.peek()) != EOF) {
			if (CHAR_CLASSES[next] != 0) {
				break;
			}
			
			//it's a regular character, consume it
			in.read();
			sb.append((char)next);
		}
		
		String retval = sb.toString();
		if (retval.startsWith("true"))
			return Boolean.TRUE;
		if (retval.startsWith("false"))
			return Boolean.FALSE;
		
		return retval;
	}

	/**
	 * Parse a number of some kind from the file and return it.
	 * 
	 * @param firstChar the first character of the integer
	 * @param in the stream to read from
	 * @return the parsed value, as an {@link Integer} or {@link Double}
	 */
	private Number parseNumber(int firstChar, PdfByteReader in) throws IOException {
		// A lone "-" yields Integer 0. For "-1.5", the digit 1 is gathered, the dot is consumed,
		// the fraction adds 0.5 and the sign is applied last.
		boolean sign = false;
		int intPart = 0;
		if (firstChar == '-')
			sign = true;
		else if (firstChar == '.')
			return parseFraction(in, intPart, sign);
		else
			intPart = firstChar - '0';
		
		int next;
		while (ColorUtil.isDigit(next = in.peek( ))) {
			in.read( );
			intPart = intPart * 10 + (next - '0');
		}
			
		if (next == '.') {
			//parse the remaining fraction
			in.read();
			return parseFraction(in, intPart, sign);
		} else {
			//looks like an integer
			if (sign)
				intPart = -intPart;
			return new Integer(intPart);
		}
	}
	
	/**
	 * Each digit is weighted by a falling power of ten: ".25" gives 0.2 + 0.05.
	 */
	private Double parseFraction(PdfByteReader in, int intPart, boolean sign) throws IOException {
		//it's a real, 
		double retval = intPart;
		double posistion = 0.1;
		int next;
		while (ColorUtil.isDigit((char)(next = in.peek( )))) {
			in.read( );
			retval += posistion * (next - '0');
			posistion *= .1;
		}
		
		if (sign)
			retval = -retval;
		
		return new Double(retval);
	}
	
	/**
	 * Reads input from the stream, discarding whitespace and comments
	 * until it either finds the next token or reaches the end of the stream.
	 * 
	 * @param in the stream to read from
	 * @return the next token or {@link #EOF}
	 * @throws IOException
	 */
	private int skipCommentsAndWhitespace(InputStream in) throws IOException {
		int ch;
		boolean inComment = false;
		
		// A comment runs from '%' to the next CR or LF. The returned non-whitespace byte has
		// already been consumed.
		while ((ch = in.read()) != EOF) {
			if (inComment) {
				if ((ch == '\n') || (ch == '\r'))
					inComment = false;	
			} else if (ch == '%') {
				inComment = true;
			} else if (CHAR_CLASSES[ch] != 1) {
				// not whitespace
				return ch;
			}
		}
		
		return EOF;
	}
}
