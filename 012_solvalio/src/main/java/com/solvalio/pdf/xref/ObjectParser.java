package com.solvalio.pdf.xref;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.PdfByteReader;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfEof;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfKeyword;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.RawStreamData;
import com.solvalio.pdf.objects.PdfString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Vector;
import java.util.zip.ZipException;

public class ObjectParser {
	
	/**
	 * Reads an indirect object, starting with its "nnn nnn obj" header.
	 * Returns null if the header is not found.
	 */
	public static PdfObject readIndirectObject(PdfByteReader r, CrossRefTable table) throws PDFException{
		// The object and generation numbers in the header are only checked for type here, not
		// compared with any reference; verifyObjectHeader does that comparison.
		PdfObject token1 = readToken(r);
		if (token1 instanceof PdfInteger == false)
			return null;
		
		PdfObject token2 = readToken(r);
		if (token2 instanceof PdfInteger == false)
			return null;
		
		PdfObject token3 = readToken(r); //obj
		if (token3.isKeyword("obj") == false)
			return null;
		
		// A fresh pushback list per call, so tokens looked ahead while parsing one object never
		// leak into the next.
		return readObjectWithRefs(r, new LinkedList<PdfObject>(), table);
	}
	
	public static PdfObject readObject(PdfByteReader r, CrossRefTable table) throws PDFException {
		return readObjectWithRefs(r, new LinkedList<PdfObject>(), table);
	}
	
	
	/**
	 * This will check the object and generation numbers of the object header without parsing anything else.
	 */
	public static void verifyObjectHeader (PdfByteReader r, PdfReference ref) throws PDFException {
		// Only the two numbers are checked; the "obj" keyword after them is not read, so the
		// reader stops just past the generation number.
		LinkedList<PdfObject> tokenList = new LinkedList<PdfObject>();

		// objNo
		PdfObject tok = nextToken(r, tokenList);
		if (tok instanceof PdfInteger == false)
			throw new PDFException("Object Header: Invalid");
		if (((PdfInteger)tok).getValue() != ref.getObjectNumber())
			throw new PDFException("Object Header: Object Number Mismatch");

		// generationNo
		tok = nextToken(r, tokenList);
		if (tok instanceof PdfInteger == false)
			throw new PDFException("Object Header: Invalid");
		if (((PdfInteger)tok).getValue() != ref.getGeneration())
			throw new PDFException("Object Header: Generation Number Mismatch");
	}
		
	/**
	 * Reads one object using tokenList as a pushback queue. An integer needs two tokens of
	 * lookahead to tell "n g R" from plain numbers, and unused lookahead is queued in read order
	 * for the next read. The list is passed down into arrays and dictionaries, so queued tokens
	 * are consumed there first.
	 */
	private static PdfObject readObjectWithRefs(PdfByteReader r, LinkedList<PdfObject> tokenList, CrossRefTable table) throws PDFException {
		PdfObject tok = nextToken(r, tokenList);
		
		if (tok instanceof PdfInteger) {
			PdfObject tok2 = nextToken(r, tokenList);
			
			if (tok2 instanceof PdfInteger) {
				PdfObject tok3 = nextToken(r, tokenList);

				if (tok3.isKeyword("R")) {
					return new PdfReference(table, tok.intValue(), tok2.intValue());
				} else {
					tokenList.add(tok2);
					tokenList.add(tok3);
				}
			} else {
				// Only one token was read past the integer, so only that one is queued.
				tokenList.add(tok2);				
			}

			return tok;
		} else if (tok.isKeyword("<<")) {
			tok = readDictionary(r, tokenList, table);
			
			PdfObject tok2 = nextToken(r, tokenList);

			if (tok2.isKeyword("stream")) {
				// The stream data starts at the reader position just after the "stream" keyword,
				// before its end-of-line.
				RawStreamData stmData = new RawStreamData(table.getReader(), (int) r.getPosition());
				tok = new PdfStream((PdfDictionary)tok, stmData);
			} else {
				tokenList.add(tok2);
			}
		} else if (tok.isKeyword("[")) {
			tok = readArray(r, tokenList, table);
		}
		
		return tok;
	}
	
	private static PdfObject nextToken(PdfByteReader r, LinkedList<PdfObject> tokenList) throws PDFException {
		if (tokenList != null && tokenList.size() > 0) {
			return (PdfObject)tokenList.removeFirst();
		} else {
			return readToken(r);
		}
	}
	
	/**
	 * The lexer's -1 and -2 results come back as PdfEof. Callers treat PdfEof as end of
	 * input. Literal true and false come back as PdfBoolean instead, so the two never mix.
	 */
	public static PdfObject readToken (PdfByteReader r) throws PDFException {

		try {
			int chr = PDFLexer.readNextToken(r);
			if (chr == -1) {
				return new PdfEof(false);
			} else if (chr == -2) {
				return new PdfEof(true);
			}
			
			if ((chr >= '0' && chr <= '9') || chr == '-' || chr == '.' || chr == '+') {
				return readNumber(chr, r);
				
			} else if (chr == '(') {
				return readLiteralString(chr, r);
	
			} else if (chr == '/') {
				return readName(r);
	
			} else if (chr == '[') {
				return new PdfKeyword("[");
	
			} else if (chr == ']') {
				return new PdfKeyword("]");
				
			} else if (chr == '<') {
				int chr2 = r.read();
		
				if (chr2 == '<') {
					return new PdfKeyword("<<");
				} else {
					return readHexString(chr2, r);
				}
				
			} else if (chr == '>') {
				int chr2 = r.read();
	
				if (chr2 == '>') {
					return new PdfKeyword(">>");
				} else {
					throw new PDFException("Illegal character '>'");
				}
			} else if (chr == ')') {
				throw new PDFException("Illegal character '" + chr + "'");
			} else {
				return readKeyword(chr, r);
			}	

		} catch (ZipException zex) {
			throw new ZipStreamException(zex);
		} catch (IOException ie) {
			ie.printStackTrace();
			throw new PDFException("Error reading file.");
		}
	}
	
	/**
	 * Same as readToken except that hex strings go through readCompactHexString.
	 */
	public static PdfObject readDirectToken(PdfByteReader r) throws PDFException {
		try {
			int chr = PDFLexer.readNextToken(r);
			if (chr == -1) {
				return new PdfEof(false);
			} else if (chr == -2) {
				return new PdfEof(true);
			}
			
			if ((chr >= '0' && chr <= '9') || chr == '-' || chr == '.' || chr == '+') {
				return readNumber(chr, r);
				
			} else if (chr == '(') {
				return readLiteralString(chr, r);
	
			} else if (chr == '/') {
				return readName(r);
	
			} else if (chr == '[') {
				return new PdfKeyword("[");
	
			} else if (chr == ']') {
				return new PdfKeyword("]");
				
			} else if (chr == '<') {
				int chr2 = r.read();
		
				if (chr2 == '<') {
					return new PdfKeyword("<<");
				} else {
					return readCompactHexString(chr2, r);
				}
				
			} else if (chr == '>') {
				int chr2 = r.read();
	
				if (chr2 == '>') {
					return new PdfKeyword(">>");
				} else {
					throw new PDFException("Illegal character '>'");
				}
			} else if (chr == ')') {
				throw new PDFException("Illegal character '" + chr + "'");
			} else {
				return readKeyword(chr, r);
			}
		} catch (ZipException zex) {
			throw new ZipStreamException(zex);
		} catch (IOException ie) {
			ie.printStackTrace();
			throw new PDFException("Error reading file.");
		}
	}

	/**
	 * Reads a number whose first character has already been read and is passed in as chr.
	 * Reading stops at the first character that does not belong to the number; a '-' inside
	 * the number is skipped.
	 * 
	 * @param chr first character of the number that has already been read in.
	 * @return PdfInteger if the value is an integer, PdfReal if the value is a floating point.
	 */
	public static PdfObject readNumber(int chr, PdfByteReader input) throws IOException {
		// Examples: "-42" gives -42, "+7" gives 7, "12.5" hands 12 to readReal, and "-.5" gives
		// -0.5.
		boolean negative = false;
		int sum = 0;

		//If we were passed a '-', then we need to set negative to true
		//If we were passed a '.', we need to immediately return real number
		if (chr == '-') {
			negative = true;
		} else if (chr == '.') {
			return readReal(input, sum, negative);
		} else if (chr != '+')
			sum = chr - '0';
		
		while (true) {
			int peek = input.peek();
			if (ColorUtil.isDigit(peek)) {
				input.read();
				sum = sum * 10 + (peek - '0');
			} else if (peek == '.') {
				input.read();
				return readReal(input, sum, negative);
			} else if (peek == '-') {
				input.read();
			} else {
				break;
			}
		}

		// The sign is applied once at the end. readReal receives the flag instead of a negated sum
		// for the same reason.
		if (negative)
			sum = -sum;
		
		return new PdfInteger(sum);
	}

	/**
	 * Any keyword ends the array, not only "]". An end-of-input marker throws instead.
	 */
	private static PdfArray readArray(PdfByteReader r, LinkedList<PdfObject> tokenList, CrossRefTable table) throws PDFException {
		PdfArray array = new PdfArray();
		while (true) {
			PdfObject obj = readObjectWithRefs(r, tokenList, table);
			if (obj instanceof PdfEof)
				throw new PDFException("Unexpected end of file reading dictionary.");
			
			if (obj instanceof PdfKeyword) 
				break;
			
			array.add(obj);
		}
		
		return array;
	}

	private static PdfDictionary readDictionary(PdfByteReader r, LinkedList<PdfObject> tokenList, CrossRefTable table) throws PDFException {

		Vector<PdfObject> objs = new Vector<PdfObject>();
		while (true) {
			PdfObject obj = readObjectWithRefs(r, tokenList, table);
			if (obj instanceof PdfEof)
				throw new PDFException("Unexpected end of file reading dictionary.");
			
			if (obj instanceof PdfKeyword) 
				break;
			
			objs.add(obj);
		}
		
		// Items are paired as key and value. Pairing stops at the first item that is not a name,
		// and a final unpaired item is dropped.
		PdfDictionary dict = new PdfDictionary();
		if (objs.size() > 0) {
			int index = 0;
			while (index + 1 < objs.size()) {
				PdfObject ob = objs.get(index++);
				if (ob instanceof PdfName == false)
					break;
				
				PdfName key = (PdfName)ob;
				ob = objs.get(index++);
				
				dict.put(key.toString(), ob);
			}
		}
		
		return dict;
	}
	
	private static PdfNumber readReal(PdfByteReader input, int whole, boolean posneg) throws IOException {
		// Each further digit is worth a tenth of the previous one. For "0.25", sum goes 0 → 0.2 →
		// 0.25 before the sign is applied.
		double sum = whole;
		double partial = 0.1;  //Next partial place is tenths

		while (true) {
			int peek = input.peek();
			if (peek >= '0' && peek <= '9') {
				input.read();
				sum += partial * (peek - '0');
				partial *= 0.1;
			} else if (peek == '-') {
				input.read();
			} else {
				break;
			}
		}
		
		if (posneg) {
			sum = -sum;
		}
		
		return new PdfNumber(sum);
	}
	
	private static PdfName readName(PdfByteReader input) throws IOException, PDFException {
		// A '#' followed by two hex digits stands for one character
		
		StringBuffer sb = new StringBuffer();

		// Example: "/A#20B" reads as "A B". "#4" followed by a non-hex character stays "#4", and a
		// lone '#' stays '#'.
		int chr = input.peek();
		while ((chr != -1) && (PDFLexer.charClasses[chr] == 0)) {
			input.read();
			
			if (chr == '#') {
				int chr1 = input.peek();
				
				if (ColorUtil.isHexDigit(chr1)) {  //A valid hex string has to be two characters, else it is invalid.
					input.read();
					
					int chr2 = input.peek();
					if (ColorUtil.isHexDigit(chr2)) {
						input.read();
						sb.append((char) ((ColorUtil.hexValue(chr1) << 4) + ColorUtil.hexValue(chr2)));						
					} else {
						sb.append('#');
						sb.append((char) chr1);						
					}
				} else {
					sb.append('#');						
				}
			} else {
				sb.append((char) chr);
			}	
			chr = input.peek();
		}

		return new PdfName(sb.toString());
	}

	private static PdfString readLiteralString(int bracket, PdfByteReader input) throws IOException, PDFException {
		//This only returns the contents of the string, not including the ()
		ByteArrayOutputStream str = new ByteArrayOutputStream();

		// Unescaped "(" and ")" pairs stay in the content. Only the ")" that brings depth back to
		// 0 ends the string.
		int depth = 1; //We need to allow the strings to take matched pairs of ()'s 

		while (true) {
			int chr = input.read();
			int toAdd = -1;

			switch (chr) {
			case -1:
				throw new PDFException("Unterminated string");

			case '(':
				toAdd = chr;
				depth++;
				break;

			case ')':
				depth--;
				if (depth == 0) {
					//the string ended
					return new PdfString(str.toByteArray());
				} else {
					toAdd = chr;
				}
				break;

			case '\\':
				chr = input.read();

				switch (chr) {
				case -1:
					throw new PDFException("Unterminated string");

				case '\n':  //escaping eol's will ignore them
					break;

				case '\r':  //escaping eol's will ignore them
					if (input.peek() == '\n')  //can be \r\n which is still ignored
						input.read();
					break;

				case 'n':
					toAdd = '\n';
					break;

				case 'r':
					toAdd = '\r';
					break;

				case 't':
					toAdd = '\t';
					break;

				case 'b':
					toAdd = '\b';
					break;

				case 'f':
					toAdd = '\f';
					break;

				case '\\':
				case '(':
					//these must have been escaped
					toAdd = chr;
					break;

				case ')':
					// an escaped ')' leaves the nesting depth as it is
					toAdd = chr;
					break;

				case '0': case '1': case '2': case '3': case '4': case '5': case '6': case '7':  // Octal Escape
					int value = chr - '0';
					int chr2 = input.peek();

					if ((chr2 >= '0') && (chr2 <= '7')) {
						chr = input.read();
						value = (value << 3) + (chr2 - '0');

						chr2 = input.peek();
						if ((chr2 >= '0') && (chr2 <= '7')) {
							chr = input.read();
							value = (value << 3) + (chr2 - '0');
						}
					}
					
					// Up to three octal digits are read, for example "\101" gives 65.
					// ByteArrayOutputStream.write keeps only the low 8 bits, so "\777" (511) is
					// stored as 255.
					toAdd = (char) value;
					break;

				default: 
					//Unknown escapes keep the escaped character
					toAdd = chr;
					break;
				}
				break;

			default:
				toAdd = chr;
				break;
			}

			if (toAdd != -1) {
				str.write(toAdd);
			}
		}
	}

	/**
	 * Whitespace between digits is skipped. Each pair of digits forms one byte, for example "<41
	 * 42>" gives 0x41 0x42. A final odd digit becomes the high half of a last byte, so "<A>" gives
	 * 0xA0.
	 */
	private static PdfString readHexString(int chr, PdfByteReader input) throws IOException, PDFException {
		//uses the initial character that is passed in as the first character
		ByteArrayOutputStream str = new ByteArrayOutputStream();
		int count = 0;
		int hexData = 0;

		while (chr != '>') {
			if (chr == -1) {
				throw new PDFException("Unterminated hex string");					
			}
			
			if (PDFLexer.charClasses[chr] == 1) {
				chr = input.read();
				continue;
			}

			hexData <<= 4; 
			
			if (ColorUtil.isHexDigit(chr)) {
				hexData += ColorUtil.hexValue(chr);
			} else {
				throw new PDFException("Illegal character " + chr + " in hex string.");
			}

			count++;
			if (count == 2) {
				str.write(hexData);
				hexData = 0;
				count = 0;
			}

			chr = input.read();
		}

		if (count == 1) {
			str.write(hexData << 4);
		}

		return new PdfString(str.toByteArray(), 1);
	}

	/**
	 * Digits are collected first and converted afterwards. With an odd count, the leading digit
	 * becomes a whole byte by itself, so "<ABC>" gives 0x0A 0xBC, unlike readHexString. An empty
	 * "<>" returns a string built without the flag argument.
	 */
	private static PdfString readCompactHexString(int chr, PdfByteReader input) throws IOException, PDFException {
		//uses the initial character that is passed in as the first character
		ByteArrayOutputStream str = new ByteArrayOutputStream();

		while (chr != '>') {
			if (chr == -1) {
				throw new PDFException("Unterminated hex string");					
			}
			
			if (PDFLexer.charClasses[chr] == 1) {
				chr = input.read();
				continue;
			}

			if (ColorUtil.isHexDigit(chr)) {
				str.write(chr);
			} else {
				throw new PDFException("Illegal character " + chr + " in hex string.");
			}

			chr = input.read();
		}

		byte[] arr = str.toByteArray();
		if (arr.length == 0)
			return new PdfString(new byte[0]);
		
		byte[] result = new byte[arr.length / 2 + arr.length % 2];
		int index = 0;
		int pos;
		
		if (arr.length % 2 == 0) {
			result[index++] = (byte) ((ColorUtil.hexValue(arr[0] & 0xff) << 4) + ColorUtil.hexValue(arr[1] & 0xff));
			pos = 2;
		} else { // odd count: the first digit is the low half of the first byte
			result[index++] = (byte) ColorUtil.hexValue(arr[0] & 0xff);
			pos = 1;
		}
		
		while (index < result.length) {
			result[index] = (byte) ((ColorUtil.hexValue(arr[pos] & 0xff) << 4) + ColorUtil.hexValue(arr[pos + 1] & 0xff));
			pos += 2;
			index++;
		}

		return new PdfString(result, 1);
	}

	private static PdfObject readKeyword(int chr, PdfByteReader input) throws IOException, PDFException {
		StringBuffer sb = new StringBuffer();
		sb.append((char)chr);

		chr = input.peek();
		while ((chr != -1) && (PDFLexer.charClasses[chr] == 0)) {
			input.read();
			sb.append((char)chr);	
			chr = input.peek();
		}
		
		String keyword = sb.toString();
		
		// Matching is by prefix, so any keyword that starts with "true", "false" or "null" yields
		// that value.
		if (keyword.startsWith("true")) {
			return new PdfBoolean(true);
		} else if (keyword.startsWith("false")) {
			return new PdfBoolean(false);
		} else if (keyword.startsWith("null")) {
			return new PdfNull();
		} else {
			return new PdfKeyword(keyword);
		}
	}
}
