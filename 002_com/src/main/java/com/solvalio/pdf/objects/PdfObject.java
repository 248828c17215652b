package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.security.StreamCipher;
import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.xml.XmlElement;

import java.io.IOException;
import java.util.Set;

/**
 * Base object for PDF objects, such as strings, numbers and dictionaries.
 * 
 */
public abstract class PdfObject {

	/**
	 * Write the PDF content of this object to the given PDF writer.
	 * @param writer
	 * @param cipher Optional cipher to encrypt object contents
	 * @throws PDFException 
	 */
	public abstract void writeTo(PdfWriter writer, StreamCipher cipher, int objectNumber, int generation) throws IOException, PDFException;
	
	/**
	 * Decrypts this object recursively using the given cipher.
	 * @throws PDFException
	 */
	public void decrypt(StreamCipher cipher, int objectNumber, int generation) throws PDFException {
		// Simple objects don't need decryption.
	}
	
	/**
	 * Encrypts this object recursively using the given cipher.
	 * @throws PDFException
	 */
	public void encrypt(StreamCipher cipher, int objectNumber, int generation) throws PDFException {
		// Simple objects don't need encryption.
	}

	/**
	 * Marks the object as changed. Simple objects keep no mark; dictionaries do.
	 */
	public void markModified() {
	}
	
	/**
	 * Returns true if name is the same as the name represented by this object.
	 * @param name
	 * @return A boolean indicating if name is the same as the name represented by this object.
	 */
	public boolean nameEquals(String name) {
		// These defaults mean the object is not of the asked type. Because of this, 0 or "" cannot
		// be told apart from a real zero or an empty string.
		return false;
	}
	
	public boolean isKeyword(String keyword) {
		return false;
	}
	
	public String asString() {
		return "";
	}
	
	public int intValue() {
		return 0;
	}
	
	public double doubleValue() {
		return 0;
	}
	
	/**
	 * Direct objects resolve to themselves. Reference classes override this to follow their table
	 * or target.
	 */
	public PdfObject resolve() throws PDFException {
		return this;
	}

	/**
	 * Returns the cross reference table that owns this object, or null if the 
	 * object is stand-alone.
	 */
	public ObjectTable getXRef() {
		return null;
	}

	/**
	 * Compares values, not identity. References resolve before comparing.
	 */
	public abstract boolean sameValue(PdfObject o2) throws PDFException;

	/**
	 * Compares values like sameValue, following references on both sides. Dictionaries and arrays
	 * already in visited count as equal, so that cycles such as /Parent chains end.
	 */
	public boolean contentEquals(PdfObject other, Set<PdfObject> visited) throws PDFException {
		return other != null && sameValue(other.resolve());
	}

	/**
	 * An XML element for a dump of the document structure: the element from createDescription,
	 * with the key the object is stored under, if any, and the value as text.
	 */
	public XmlElement describe(String key) throws PDFException {
		XmlElement node = createDescription();
		if (key != null) {
			node.setAttribute("KEY", key);
		}
		node.setText(toString());
		return node;
	}

	/**
	 * An empty element named after the type of object: NAME, STRING, INTEGER and so on.
	 */
	protected XmlElement createDescription() {
		return new XmlElement(getClass().getSimpleName().replaceFirst("^Pdf", "").toUpperCase());
	}
}
