package com.solvalio.pdf.f;

import com.solvalio.n.DebugConfig;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.h.PdfWriter;
import com.solvalio.pdf.k.CryptContext;
import com.solvalio.pdf.l.XRefTable;

import java.io.IOException;

public class PdfReference extends PdfObject implements Referencable {
	private int objectNumber;
	private int generationNumber;
	private XRefTable xref;
	
	public PdfReference(XRefTable xref, int objectNumber, int generationNumber) {
		this.objectNumber = objectNumber;
		this.generationNumber = generationNumber;
		this.xref = xref;
	}
	
	/**
	 * Returns null when the xref table gives nothing. Otherwise the result is resolved again, so a
	 * reference to a reference ends at a direct object.
	 */
	public PdfObject resolve() throws PDFException {
		PdfObject obj = xref.resolveReference(this);
		if (obj == null)
			return null;
		
		return obj.resolve();
	}
	
	public String toString() {
		return objectNumber + " " + generationNumber + " R";
	}

	/**
	 * @see com.solvalio.pdf.f.PdfObject#asInt()
	 */
	@Override
	public int asInt() {
		// A failure to resolve is logged and read as 0, the same value the base class uses for
		// non-numbers.
		try {
			return resolve().asInt();
		} catch (PDFException ex) {
			DebugConfig.logException(ex);
		}
		
		return 0;
	}

	/**
	 * @see com.solvalio.pdf.f.PdfObject#asDouble()
	 */
	@Override
	public double asDouble() {
		try {
			return resolve().asDouble();
		} catch (PDFException ex) {
			DebugConfig.logException(ex);
		}
		
		return 0;
	}

	public void writeTo(PdfWriter writer, CryptContext cryptContext, int start, int end) throws IOException {
		writer.writeString(objectNumber + " " + generationNumber + " R");
	}

	/**
	 * @see com.solvalio.pdf.f.Referencable#getXRef()
	 */
	public XRefTable getXRef() {
		return xref;
	}

	/**
	 * @see com.solvalio.pdf.f.Referencable#asReference()
	 */
	public PdfReference asReference() {
		return this;
	}
	
	/**
	 * With no owner table, the object is wrapped in a HeadlessReference. A Referencable already in
	 * the owner's table reuses its own reference. Anything else is added as a new entry, including
	 * objects from another table.
	 */
	public static PdfReference createReference(Referencable ownerObj, PdfObject obj) throws PDFException {
		XRefTable xref = ownerObj.getXRef();
		
		if (xref == null)
			// Without an owner xref the object is wrapped in a headless reference.
			return new HeadlessReference(obj);
		
		if (obj instanceof Referencable) {
			if (obj.getXRef() != xref)
				return xref.addObject(obj);
			else
				return ((Referencable)obj).asReference();
		}

		return xref.addObject(obj);
	}

	@Override
	public int hashCode() {
		// Matches equals, which compares only object and generation numbers. The xref table is not
		// part of identity, so equal numbers from different tables compare equal.
		return objectNumber ^ generationNumber;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PdfReference) {
			PdfReference r = (PdfReference)obj;
			return r.objectNumber == objectNumber && r.generationNumber == generationNumber;
		}
		
		return false;
	}

	/**
	 * @see com.solvalio.pdf.f.Referencable#linkTo(com.solvalio.pdf.f.Referencable)
	 */
	public void linkTo(Referencable parent) {
	}

	public void store(PdfObject obj) {
		xref.storeObject(this, obj);
	}
	
	public int getObjectNumber() {
		return objectNumber;
	}
	
	public int getGenerationNumber() {
		return generationNumber;
	}

	/**
	 * @see com.solvalio.pdf.f.Referencable#setXRef(com.solvalio.pdf.l.XRefTable)
	 */
	public void setXRef(XRefTable xref) throws PDFException {
	}

	/**
	 * @see com.solvalio.pdf.f.Referencable#getParent()
	 */
	public Referencable getParent() {
		return null;
	}

	/**
	 * @see com.solvalio.pdf.f.PdfObject#sameValue(com.solvalio.pdf.f.PdfObject)
	 */
	@Override
	public boolean sameValue(PdfObject o2) throws PDFException {
		// Both sides are resolved, so a reference matches a direct object with the same value.
		if (o2 instanceof PdfReference) {
			o2 = o2.resolve();
		}
		
		return resolve().sameValue(o2);
	}
}
