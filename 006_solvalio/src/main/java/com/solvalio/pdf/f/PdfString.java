package com.solvalio.pdf.f;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.h.PdfWriter;
import com.solvalio.pdf.k.CryptContext;

import java.io.IOException;
import java.util.Arrays;

/**
 * Represents a literal or hex string in the PDF file
 * 
 */
public class PdfString extends PdfObject {
	
	/**
	 * Chars built from bytes hold values 0-255. toBytes and hex output keep only the low 8 bits of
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

	public String toText() {
		return new String(chars);
	}
	
	@Override
	public String asString() {
		return new String(chars);
	}


	/**
	 * Only the low byte of each char is kept, so U+0141 becomes 0x41.
	 */
	public byte[] toBytes() {
		byte [] res = new byte[chars.length];
		for (int i = 0; i < res.length; i++) {
			res[i] = (byte)chars[i];
		}
		return res;
	}

	public void writeTo(PdfWriter writer, CryptContext cryptContext, int objectNumber, int generation) throws IOException, PDFException {
		char[] data = chars;
		// An object number of -1 turns off encryption even when a crypt context is given.
		if (cryptContext != null && objectNumber != -1)
			data = cryptContext.getCipher().encrypt(objectNumber, generation, chars);
		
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
	public void decrypt(CryptContext cryptContext, int objectNumber, int generation) throws PDFException {
		// Replaces the chars of this instance with the decrypted ones.
		chars = cryptContext.getCipher().decrypt(objectNumber, generation, chars);
	}

	/**
	 * Sets the output format, LITERAL_STRING or HEX_STRING.
	 * @param format
	 */
	public void setFormat(int format) {
		this.format = format;
	}

	/**
	 * @see com.solvalio.pdf.f.PdfObject#sameValue(com.solvalio.pdf.f.PdfObject)
	 */
	@Override
	public boolean sameValue(PdfObject o2) {
		if (o2 instanceof PdfString) {
			return Arrays.equals(chars, ((PdfString)o2).chars);
		}
		
		return false;
	}
}
