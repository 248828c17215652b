package com.solvalio.pdf.objects;

import com.solvalio.n.DebugConfig;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.security.StreamCipher;
import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.pdf.xref.CrossRefTable;

import java.io.IOException;
import java.util.Set;

public class PdfReference extends PdfObject implements Referencable {
	private int objectNumber;
	private int generationNumber;
	private ObjectTable xref;
	
	public PdfReference(ObjectTable xref, int objectNumber, int generationNumber) {
		this.objectNumber = objectNumber;
		this.generationNumber = generationNumber;
		this.xref = xref;
	}
	
	/**
	 * Returns null when the xref table gives nothing. Otherwise the result is resolved again, so a
	 * reference to a reference ends at a direct object.
	 */
	public PdfObject resolve() throws PDFException {
		PdfObject obj = xref.getObject(this);
		if (obj == null)
			return null;
		
		return obj.resolve();
	}
	
	public String toString() {
		return objectNumber + " " + generationNumber + " R";
	}

	/**
	 * @see com.solvalio.pdf.objects.PdfObject#intValue()
	 */
	@Override
	public int intValue() {
		// A failure to resolve is logged and read as 0, the same value the base class uses for
		// non-numbers.
		try {
			PdfObject obj = resolve();
			if (obj != null)
				return obj.intValue();
		} catch (PDFException ex) {
			DebugConfig.logException(ex);
		}
		
		return 0;
	}

	/**
	 * @see com.solvalio.pdf.objects.PdfObject#doubleValue()
	 */
	@Override
	public double doubleValue() {
		try {
			PdfObject obj = resolve();
			if (obj != null)
				return obj.doubleValue();
		} catch (PDFException ex) {
			DebugConfig.logException(ex);
		}
		
		return 0;
	}

	public void writeTo(PdfWriter writer, StreamCipher cipher, int start, int end) throws IOException {
		writer.writeString(objectNumber + " " + generationNumber + " R");
	}

	/**
	 * @see com.solvalio.pdf.objects.Referencable#getXRef()
	 */
	public ObjectTable getXRef() {
		return xref;
	}

	/**
	 * @see com.solvalio.pdf.objects.Referencable#getReference()
	 */
	public PdfReference getReference() {
		return this;
	}
	
	/**
	 * With no owner table, the object is wrapped in a HeadlessReference. A Referencable already in
	 * the owner's table reuses its own reference. Anything else is added as a new entry, including
	 * objects from another table and objects held directly inside an object of the table (whose
	 * reference would be their holder's).
	 */
	public static PdfReference createReference(Referencable ownerObj, PdfObject obj) throws PDFException {
		ObjectTable xref = ownerObj.getXRef();
		
		if (xref == null)
			// Without an owner xref the object is wrapped in a headless reference.
			return new HeadlessReference(obj);
		
		if (obj instanceof Referencable) {
			if (obj.getXRef() != xref)
				// an object of another document brings along the objects it refers to
				return xref instanceof CrossRefTable ? ((CrossRefTable) xref).addObjectWithRefs(obj) : xref.addObject(obj);
			else if (((Referencable) obj).getParent() instanceof PdfReference)
				return ((Referencable)obj).getReference();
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
	 * Whether other points to the same object: the same object and generation numbers, as equals.
	 */
	public boolean matches(PdfReference other) {
		return equals(other);
	}

	/**
	 * @see com.solvalio.pdf.objects.Referencable#linkTo(com.solvalio.pdf.objects.Referencable)
	 */
	public void linkTo(Referencable parent) {
	}

	public void store(PdfObject obj) {
		xref.putObject(this, obj);
	}
	
	public int getObjectNumber() {
		return objectNumber;
	}
	
	public int getGeneration() {
		return generationNumber;
	}

	/**
	 * @see com.solvalio.pdf.objects.Referencable#setXRef(com.solvalio.pdf.objects.ObjectTable)
	 */
	public void setXRef(ObjectTable xref) throws PDFException {
	}

	/**
	 * @see com.solvalio.pdf.objects.Referencable#getParent()
	 */
	public Referencable getParent() {
		return null;
	}

	/**
	 * @see com.solvalio.pdf.objects.PdfObject#sameValue(com.solvalio.pdf.objects.PdfObject)
	 */
	@Override
	public boolean sameValue(PdfObject o2) throws PDFException {
		// Both sides are resolved, so a reference matches a direct object with the same value.
		if (o2 instanceof PdfReference) {
			o2 = o2.resolve();
		}
		
		PdfObject target = resolve();
		return target != null && target.sameValue(o2);
	}

	/**
	 * Compares the objects both sides point to.
	 */
	@Override
	public boolean contentEquals(PdfObject other, Set<PdfObject> visited) throws PDFException {
		PdfObject target = resolve();
		other = other == null ? null : other.resolve();
		return target == null ? other == null : target.contentEquals(other, visited);
	}
}
