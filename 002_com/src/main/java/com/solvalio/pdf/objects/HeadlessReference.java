/*
 * Stands in for a reference when the owner has no cross-reference table.
 * PdfReference.createReference wraps the object here, and resolve goes straight to the held target
 * instead of doing a table lookup. Writing always fails, store keeps nothing, and two instances
 * are equal only when they hold the very same target object.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.security.StreamCipher;
import com.solvalio.pdf.util.PdfWriter;

import java.io.IOException;

public class HeadlessReference extends PdfReference {
	private PdfObject target;

	public HeadlessReference(PdfObject target) {
		// The table is null and both numbers are 0, so resolve, store and toString are overridden
		// to avoid the table-based versions.
		super(null, 0, 0);
		this.target = target;
		
		if (this.target instanceof Referencable)
			((Referencable)this.target).linkTo(this);
		
	}

	public PdfObject resolve() throws PDFException {
		return target.resolve();
	}
	
	public String toString() {
		return new StringBuffer("HRef ->").append(target.toString()).toString();
	};

	public void writeTo(PdfWriter writer, StreamCipher cipher, int start, int end) throws IOException {
		throw new IOException("Headless references can not be written.");
	}

	/**
	 * @see com.solvalio.pdf.objects.PdfReference#getXRef()
	 */
	public ObjectTable getXRef() {
		return null;
	}

	@Override
	public int hashCode() {
		return target.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof HeadlessReference) {
			// Compares by identity, not by sameValue: wrappers of two equal but distinct objects
			// differ.
			return target == ((HeadlessReference)obj).target;
		}
		
		return false;
	}

	/**
	 * @see com.solvalio.pdf.objects.PdfReference#store(com.solvalio.pdf.objects.PdfObject)
	 */
	@Override
	public void store(PdfObject obj) {
		// We won't be saving anything back to the XRef table
		// since there is none.
	}
	
	public PdfObject getTarget() {
		return target;
	}

	void setTarget(PdfObject obj) {
		target = obj;
	}
}
