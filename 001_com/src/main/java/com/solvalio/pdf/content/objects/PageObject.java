package com.solvalio.pdf.content.objects;

import com.solvalio.pdf.PDFException;

/**
 * An object on a page that the user selects, copies and duplicates: an annotation or a form
 * field's widget.
 */
public abstract class PageObject {

	/**
	 * A copy of the object, not yet on a page.
	 */
	public abstract PageObject duplicate() throws PDFException;

	/**
	 * Readies a copy made by duplicate to be put on a page.
	 */
	public abstract void initialize() throws PDFException;

	/**
	 * The name of the object's kind that titles show, such as "Circle".
	 */
	public abstract String getTypeName();

	/**
	 * Whether the object is the strike-out half of a replace-text edit (a strike-out and the
	 * inserted text).
	 */
	public boolean isTextReplacement() {
		return false;
	}
}
