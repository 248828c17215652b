package com.solvalio.pdf;

import java.io.UnsupportedEncodingException;
import java.util.Date;

/**
 * Document information of a PDF file: the entries of the trailer's Info dictionary (title, author,
 * subject, keywords, creator, producer, creation and modification dates, custom entries), the page
 * count and the XMP metadata stream of the catalog. Subclasses either hold the values read from a
 * file or read and write the dictionaries themselves; dates are stored in PDF date syntax
 * (D:YYYYMMDDHHmmSSOHH'mm').
 */
public abstract class DocumentInfo {

	public abstract String getTitle();

	public abstract void setTitle(String title) throws PDFException;

	public abstract String getAuthor();

	public abstract void setAuthor(String author) throws PDFException;

	public abstract String getSubject();

	public abstract void setSubject(String subject) throws PDFException;

	public abstract String getKeywords();

	public abstract void setKeywords(String keywords) throws PDFException;

	public abstract String getCreator();

	public abstract void setCreator(String creator) throws PDFException;

	public abstract String getProducer();

	public abstract void setProducer(String producer) throws PDFException;

	/**
	 * @return the creation date, or null when the document does not give one
	 */
	public abstract Date getCreationDate();

	/**
	 * @param date the creation date, or null to clear it
	 */
	public abstract void setCreationDate(Date date) throws PDFException;

	/**
	 * @return the date of the last modification, or null when the document does not give one
	 */
	public abstract Date getModDate();

	/**
	 * @param date the date of the last modification, or null to clear it
	 */
	public abstract void setModifiedDate(Date date) throws PDFException;

	public abstract int getPageCount();

	/**
	 * @return the raw XMP metadata, or null when there is none
	 */
	public abstract byte[] getXMPMetadata();

	/**
	 * @return the XMP metadata decoded with the given encoding
	 */
	public abstract String getXMPMetadata(String encoding) throws UnsupportedEncodingException;

	/**
	 * @param xmp the raw XMP metadata, or null to remove it
	 */
	public abstract void setXMPMetadata(byte[] xmp) throws PDFException;

	public abstract void setXMPMetadata(String xmp, String encoding) throws PDFException, UnsupportedEncodingException;

	/**
	 * @return the Trapped entry, or null when it is not given
	 */
	public String getTrapped() {
		return null;
	}

	/**
	 * @return the value of a custom Info entry, or null when it is not given
	 */
	public String getCustomProperty(String name) {
		return null;
	}

	/**
	 * Sets a custom Info entry; a null value removes it.
	 */
	public void setCustomProperty(String name, String value) throws PDFException {
		throw new PDFException("Custom properties cannot be set on this document information: " + name); //$NON-NLS-1$
	}
}
