package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.security.StreamCipher;
import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.pdf.dialogs.ColorUtil;

import java.io.IOException;

/**
 * <code>PdfName</code> is the internal represendation of a name within a PDF
 * file.
 */
public class PdfName extends PdfObject {
	/**
	 * The string representation of this name object.
	 */
	private String value;

	/**
	 * Construct a new name with the specified string value.
	 * 
	 * @param v
	 *            the string value of this name.
	 */
	public PdfName(String v) {
		value = v;
	}

	/**
	 * Return this name's string value.
	 */
	public String getName() {
		return value;
	}

	/**
	 * Override to test for the equality of this object to the specified
	 * object.
	 * 
	 * @param obj
	 *            <code>PdfName</code> object to test for equality.
	 * @return true if the given object's string value is equivalent to this
	 *         object's string value.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof PdfName))
			return false;
		// Two names are equal when their strings are equal, which matches hashCode.
		return value.equals(((PdfName) obj).value);
	}

	/**
	 * Returns this object's hashCode identity.
	 */
	@Override
	public int hashCode() {
		return value.hashCode();
	}

	/**
	 * Returns this object's string representation.
	 */
	@Override
	public String toString() {
		return value;
	}

	@Override
	public String asString() {
		return value;
	}

	/**
	 * Write out this <code>PdfName</code> object into the PDF file.
	 */
	@Override
	public void writeTo(PdfWriter pw, StreamCipher cipher, int objectNumber, int generation) throws IOException, PDFException {
		writeEscaped(pw, value);
	   }

	/**
	 * Writes the name in PDF syntax: a leading '/' (byte 47), then each character, with whitespace
	 * and delimiters as '#' plus two hex digits. For example "A B#" is written as "/A#20B#23". '#'
	 * must itself be escaped, or a reader would take the next two characters as a hex code. An
	 * empty name writes only "/".
	 */
	public static void writeEscaped(PdfWriter pw, String name) throws IOException {
		pw.write(47); // /

	    for (int j = 0 ; j < name.length (); j++)
	    {	    	
	    	char c = name.charAt(j);
	    	switch (c) {
	    	
	    	
	    	case '\0':
	    		pw.writeString("#00");
	    		break;
	    		
	    	case '\f':
	    		pw.writeString("#0C");
	    		break;
	    		
	    	case '\t':
	    		pw.writeString("#09");
	    		break;
	    		
	    	case '\n':
	    		pw.writeString("#0A");
	    		break;
	    		
			case '\r':
				pw.writeString("#0D");
	    		break;
	    		
	    	//space
			case ' ':
				pw.writeString("#20");
				break;
				
	    	//#
			case '#':
				pw.writeString("#23");
				break;
				
	    	//%
			case '%':
				pw.writeString("#25");
				break;

				
			case '(':
				pw.writeString("#28");
				break;
				
			case ')':
				pw.writeString("#29");
				break;
				
			case '/':
				pw.writeString("#2F");
				break;
				
			case '<':
				pw.writeString("#3C");
				break;
				
			case '>':
				pw.writeString("#3E");
				break;
				
			case '[':
				pw.writeString("#5B");
				break;
				
			case ']':
				pw.writeString("#5D");
				break;
				
			case '{':
				pw.writeString("#7B");
				break;
				
			case '}':
				pw.writeString("#7D");
				break;
				
				
			// Any character not listed, including other control characters, goes out unescaped
			// through write(c).
			default:
				pw.write(c);
	    	}
	    	
	    }
	}
	
	/**
	 * Compares the name with the string, ignoring case.
	 */
	public boolean matches(String str) {
		return value.equalsIgnoreCase(str);
	}
	
	/**
	 * True when the name's text is the string, in any case.
	 */
	@Override
	public boolean nameEquals(String str) {
		return value.equalsIgnoreCase(str);
	}
	
	@Override
	public boolean sameValue (PdfObject obj) {
		// Only a PdfName can match; any other PdfObject gives false even if its string is the
		// same.
		if (obj instanceof PdfName) {
			return value.equals(((PdfName)obj).value);
		}
		
		return false;
	}
}
