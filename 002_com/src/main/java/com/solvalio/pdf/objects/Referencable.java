package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;

/**
 * An object that can be reached through a reference of its own: it knows the table that holds it
 * and the reference it is stored under.
 */
public interface Referencable {
	/**
	 * The table that holds this object, or null when it is not stored in one.
	 */
	public ObjectTable getXRef();

	public PdfReference getReference();

	/**
	 * Links this object to the one that refers to it.
	 */
	public void linkTo(Referencable parent);

	public void setXRef(ObjectTable xref) throws PDFException;

	public Referencable getParent();
}
