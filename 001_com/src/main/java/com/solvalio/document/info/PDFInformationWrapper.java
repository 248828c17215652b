package com.solvalio.document.info;

import com.solvalio.pdf.PDFException;

import java.util.Collection;

/**
 * Document information that lists its custom entries: the Info entries besides the standard ones
 * (Title, Author, Subject, Keywords, Creator, Producer, CreationDate, ModDate, Trapped).
 */
public interface PDFInformationWrapper {

	/**
	 * @return the names of the custom entries
	 */
	Collection<String> getCustomPropertyNames();

	/**
	 * Sets a custom entry; a null value removes it.
	 */
	void setCustomProperty(String name, String value) throws PDFException;
}
