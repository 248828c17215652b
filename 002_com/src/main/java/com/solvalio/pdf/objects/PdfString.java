package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.security.StreamCipher;
import com.solvalio.pdf.util.PdfWriter;

import java.io.IOException;
import java.util.Arrays;

/**
 * Represents a literal or hex string in the PDF file
 * 
 */
public class PdfString extends PdfObject {
	
	/**
	 * Chars built from bytes hold values 0-255. getBytes and hex output keep only the low 8 bits of
	 * each char.
	 */
	private char [] chars;
	
	public static final int 
		LITERAL_STRING = 0,
		HEX_STRING = 1; 
		
	private int format;
	
	public PdfString(byte [] bytes) {
		chars = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			// The mask keeps bytes 0x80-0xFF as chars 128-255 instead of negative sign-extended
			// values.
			chars[i] = (char)(bytes[i] & 0xff);
		}
		format = LITERAL_STRING;
	}
	
	/**
	 * Bytes as chars 0-255, written in the given format, LITERAL_STRING or HEX_STRING.
	 */
	public PdfString(byte [] bytes, int format) {
		this(bytes);
		this.format = format;
	}

	public PdfString(char [] chars) {
		this.chars = chars;
		format = LITERAL_STRING;
	}
	
	/**
	 * Format stays 0, which is LITERAL_STRING. A null input gives an empty string.
	 */
	public PdfString(String str) {
		if (str != null)
			chars = str.toCharArray();
		else 
			chars = new char[0];
	}

	public PdfString(char[] chars, int format) {
		this.chars = chars;
		this.format = format;
	}

	public char[] getChars() {
		return chars;
	}

	public String getText() {
		return new String(chars);
	}
	
	/**
	 * With decode set, a string that starts with the FE FF byte order mark is read as UTF-16BE
	 * text; otherwise, and without decode, each char is taken as it is.
	 */
	public String getText(boolean decode) {
		if (!decode || chars.length < 2 || chars[0] != 0xFE || chars[1] != 0xFF) {
			return new String(chars);
		}
		StringBuilder buf = new StringBuilder();
		for (int i = 2; i + 1 < chars.length; i += 2) {
			buf.append((char) ((chars[i] & 0xFF) << 8 | (chars[i + 1] & 0xFF)));
		}
		return buf.toString();
	}

	@Override
	public String asString() {
		return new String(chars);
	}


	/**
	 * Only the low byte of each char is kept, so U+0141 becomes 0x41.
	 */
	public byte[] getBytes() {
		byte [] res = new byte[chars.length];
		for (int i = 0; i < res.length; i++) {
			res[i] = (byte)chars[i];
		}
		return res;
	}

	/**
	 * Bytes of a PDF text string: one byte per char when every char is below 256, else UTF-16BE
	 * after the FE FF byte order mark.
	 */
	public static byte[] toBytes(String text) {
		boolean wide = false;
		for (int i = 0; i < text.length() && !wide; i++) {
			wide = text.charAt(i) > 0xFF;
		}
		if (!wide) {
			return new PdfString(text).getBytes();
		}
		byte[] bytes = new byte[2 + text.length() * 2];
		bytes[0] = (byte) 0xFE;
		bytes[1] = (byte) 0xFF;
		for (int i = 0; i < text.length(); i++) {
			bytes[2 + i * 2] = (byte) (text.charAt(i) >> 8);
			bytes[3 + i * 2] = (byte) text.charAt(i);
		}
		return bytes;
	}

	/**
	 * Same as encodeString, from bytes to the bytes of the encoded text.
	 */
	public static byte[] encode(byte[] buf, boolean includeMarkers, boolean hexString) {
		return new PdfString(encodeString(toChars(buf), includeMarkers, hexString)).getBytes();
	}

	/**
	 * Turns bytes into chars 0-255, one per byte.
	 */
	public static char[] toChars(byte[] bytes) {
		return new PdfString(bytes).chars;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof PdfString && Arrays.equals(chars, ((PdfString) obj).chars);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(chars);
	}

	public void writeTo(PdfWriter writer, StreamCipher cipher, int objectNumber, int generation) throws IOException, PDFException {
		char[] data = chars;
		// An object number of -1 turns off encryption even when a crypt context is given.
		if (cipher != null && objectNumber != -1)
			data = new PdfString(cipher.encrypt(objectNumber, generation, getBytes())).chars;
		
		if (format == LITERAL_STRING) {
			writer.write( '('); 
			for (int i = 0; i < data.length; i++) {
				char c = data[i];
				// Delimiters and backslash are escaped so they cannot close the string early.
				// Control chars use their named escapes.
				if (c == '(' || c == ')' || c == '\\') {
					writer.write( '\\');
					writer.write( c);
				} else if ( c == '\n') {
					writer.writeString( "\\n");
				} else if (c == '\r') {
					writer.writeString( "\\r");
				} else if (c == '\t') {
					writer.writeString( "\\t");
				} else if (c == '\b') {
					writer.writeString( "\\b");
				} else if (c == '\f') {
					writer.writeString( "\\f");
				} else {
					writer.write( (byte)c);
				}
			}
			writer.write( ')');
		} else {
			writer.write( '<'); 
			for (int i = 0; i < data.length; i++) {
				int b = data[i] & 0xFF;
				// Pads to two hex digits, so 0x0A is written "0a", not "a". This keeps the digit
				// pairs aligned.
				if (b < 0x10) {
					writer.write( '0');
					writer.writeString( Integer.toHexString(b));
				} else {
					writer.writeString( Integer.toHexString(b));
				}
			}
			writer.write('>');
		}
	}
	
	/**
	 * Uses the same escaping as writeTo but without encryption. Literal chars above 255 are
	 * appended unmasked. A null buffer gives an empty body, which is "()" or "<>" with markers.
	 */
	public static String encodeString(char [] buf, boolean includeMarkers, boolean hexString) {
		StringBuffer out = new StringBuffer();

		if (buf != null) {
			if (hexString) {
				for (int i = 0; i < buf.length; i++) {
					int b = buf[i] & 0xFF;
					if (b < 0x10)
						out.append('0');
					
					out.append(Integer.toHexString(b));
				}
			} else {
				for (int i = 0; i < buf.length; i++) {
					char c = buf[i];
					
					if (c == '(' || c == ')' || c == '\\') {
						out.append('\\');
						out.append(c);
					} else if ( c == '\n') {
						out.append( "\\n");
					} else if (c == '\r') {
						out.append( "\\r");
					} else if (c == '\t') {
						out.append( "\\t");
					} else if (c == '\b') {
						out.append( "\\b");
					} else if (c == '\f') {
						out.append( "\\f");
					} else {
						out.append(c);
					}
				}
			}
		}
		
		if (includeMarkers) {
			if (hexString) {
				out.insert(0, '<');
				out.append('>');
			} else {
				out.insert(0, '(');
				out.append(')');
			}
		}
		
		return out.toString();
	}
	
	@Override
	public void encrypt(StreamCipher cipher, int objectNumber, int generation) throws PDFException {
		// Replaces the chars of this instance with the encrypted ones.
		chars = new PdfString(cipher.encrypt(objectNumber, generation, getBytes())).chars;
	}

	@Override
	public void decrypt(StreamCipher cipher, int objectNumber, int generation) throws PDFException {
		// Replaces the chars of this instance with the decrypted ones.
		try {
			chars = new PdfString(cipher.decrypt(objectNumber, generation, getBytes())).chars;
		} catch (IOException e) {
			throw new PDFException("Error decrypting string: " + e.getMessage(), e);
		}
	}

	/**
	 * Sets the output format, LITERAL_STRING or HEX_STRING.
	 * @param format
	 */
	public void setFormat(int format) {
		this.format = format;
	}

	/**
	 * @see com.solvalio.pdf.objects.PdfObject#sameValue(com.solvalio.pdf.objects.PdfObject)
	 */
	@Override
	public boolean sameValue(PdfObject o2) {
		if (o2 instanceof PdfString) {
			return Arrays.equals(chars, ((PdfString)o2).chars);
		}
		
		return false;
	}
}
