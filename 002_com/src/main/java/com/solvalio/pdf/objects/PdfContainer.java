package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Base of dictionaries and arrays: objects that hold other objects. Each keeps the table that
 * stores it and the object that refers to it, so it can be reached through a reference.
 */
public abstract class PdfContainer extends PdfObject implements Referencable {
	/**
	 * Iterates over the objects a container holds, as stored.
	 */
	public interface ItemIterator extends Iterator<PdfObject> {
	}

	private ObjectTable xref;
	private Referencable parent;

	/**
	 * A copy that shares the values it holds.
	 */
	public abstract PdfObject copy();

	/**
	 * A copy in which the dictionaries and arrays held directly are copied too; references are
	 * kept as they are, so the objects they point to are shared.
	 */
	public abstract PdfObject deepCopy();

	/**
	 * Replaces each reference found in the map by the reference it maps to.
	 */
	public abstract void remapReferences(Map<? extends PdfObject, PdfReference> map);

	/**
	 * Dictionaries match on the same keys with values of the same value, in any order; arrays on
	 * the same length with elements of the same value in order. See contentEquals.
	 */
	@Override
	public boolean sameValue(PdfObject o2) throws PDFException {
		return contentEquals(o2, new HashSet<PdfObject>());
	}

	/**
	 * The table this container is stored in, or the one of the object that holds it.
	 */
	@Override
	public ObjectTable getXRef() {
		return xref != null ? xref : parent != null ? parent.getXRef() : null;
	}

	@Override
	public void setXRef(ObjectTable xref) {
		this.xref = xref;
	}

	/**
	 * The reference of the indirect object this container belongs to: the reference it was
	 * linked to, or the one of the container that holds it. Null when it is not linked.
	 */
	@Override
	public PdfReference getReference() {
		return parent == null ? null : parent.getReference();
	}

	@Override
	public void linkTo(Referencable parent) {
		this.parent = parent;
	}

	@Override
	public Referencable getParent() {
		return parent;
	}
}
