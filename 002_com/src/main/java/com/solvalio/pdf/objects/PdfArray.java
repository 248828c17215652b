package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.security.StreamCipher;
import com.solvalio.pdf.util.ObjectTypeException;
import com.solvalio.pdf.util.PdfWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A PDF array: an ordered list of objects.
 */
public class PdfArray extends PdfContainer implements Iterable<PdfObject> {
	protected ArrayList<PdfObject> elements = new ArrayList<PdfObject>();

	public PdfArray() {
	}

	/**
	 * Returns the element at the index, following a reference to the object it points to. Null
	 * past the end, so a loop may start at size().
	 */
	public PdfObject get(int index) throws PDFException {
		PdfObject value = getRaw(index);
		return value == null ? null : value.resolve();
	}

	/**
	 * Returns the element as stored, without following references; null past the end.
	 */
	public PdfObject getRaw(int index) {
		return index < elements.size() ? elements.get(index) : null;
	}

	/**
	 * Returns the element when it is stored as a reference, else null.
	 */
	public PdfReference getReference(int index) {
		PdfObject value = elements.get(index);
		return value instanceof PdfReference ? (PdfReference) value : null;
	}

	/**
	 * Returns the element, resolved, when it is of the given type; null for the PDF null object.
	 *
	 * @throws ObjectTypeException
	 *             when the element is of another type
	 */
	public <T extends PdfObject> T getAs(int index, Class<T> type) throws PDFException {
		PdfObject value = get(index);
		if (value == null || value instanceof PdfNull) {
			return null;
		}
		if (!type.isInstance(value)) {
			throw new ObjectTypeException("Element " + index + " is not a " + type.getSimpleName() + ": " + value.getClass().getSimpleName());
		}
		return type.cast(value);
	}

	public void add(PdfObject value) {
		elements.add(value);
		link(value);
	}

	public void insert(PdfObject value, int index) {
		elements.add(index, value);
		link(value);
	}

	/**
	 * Adds the value as an indirect object: stored in the table that holds this array when there
	 * is one, otherwise held by a reference of its own.
	 */
	public PdfReference addIndirect(PdfObject value) throws PDFException {
		PdfReference ref = PdfReference.createReference(this, value);
		add(ref);
		return ref;
	}

	/**
	 * Inserts the value at the index as an indirect object, like addIndirect.
	 */
	public PdfReference insertIndirect(PdfObject value, int index) throws PDFException {
		PdfReference ref = PdfReference.createReference(this, value);
		insert(ref, index);
		return ref;
	}

	public void set(int index, PdfObject value) {
		elements.set(index, value);
		link(value);
	}

	private void link(PdfObject value) {
		if (value instanceof Referencable && value.getXRef() == null) {
			((Referencable) value).linkTo(this);
		}
	}

	public PdfObject remove(int index) {
		return elements.remove(index);
	}

	/**
	 * True when an element equals the object; references are equal when their numbers are.
	 */
	public boolean contains(PdfObject value) {
		return elements.contains(value);
	}

	/**
	 * Iterates over the elements as stored.
	 */
	@Override
	public ItemIterator iterator() {
		final Iterator<PdfObject> it = elements.iterator();
		return new ItemIterator() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public PdfObject next() {
				return it.next();
			}

			public void remove() {
				it.remove();
			}
		};
	}

	public int size() {
		return elements.size();
	}

	/**
	 * The index of the first element equal to the value, or -1 when there is none.
	 */
	public int indexOf(PdfObject value) {
		return elements.indexOf(value);
	}

	/**
	 * Copies the list into a new array. Elements are shared, not copied.
	 */
	public PdfObject copy() {
		PdfArray copied = new PdfArray();
		copied.elements = new ArrayList<PdfObject>(elements);
		return copied;
	}

	/**
	 * Replaces each reference found in the map by the reference it maps to, in this array and in
	 * the dictionaries and arrays it holds directly.
	 */
	public void remapReferences(Map<? extends PdfObject, PdfReference> map) {
		for (int i = 0; i < elements.size(); i++) {
			PdfObject value = elements.get(i);
			if (value instanceof PdfReference) {
				PdfReference mapped = map.get(value);
				if (mapped != null) {
					elements.set(i, mapped);
				}
			} else if (value instanceof PdfDictionary) {
				((PdfDictionary) value).remapReferences(map);
			} else if (value instanceof PdfArray) {
				((PdfArray) value).remapReferences(map);
			}
		}
	}

	@Override
	public PdfObject deepCopy() {
		PdfArray copied = (PdfArray) copy();
		for (int i = 0; i < copied.elements.size(); i++) {
			if (copied.elements.get(i) instanceof PdfContainer) {
				PdfContainer value = (PdfContainer) ((PdfContainer) copied.elements.get(i)).deepCopy();
				value.linkTo(copied);
				copied.elements.set(i, value);
			}
		}
		return copied;
	}

	@Override
	public void encrypt(StreamCipher cipher, int objectNumber, int generation) throws PDFException {
		for (PdfObject value : elements) {
			value.encrypt(cipher, objectNumber, generation);
		}
	}

	@Override
	public void decrypt(StreamCipher cipher, int objectNumber, int generation) throws PDFException {
		for (PdfObject value : elements) {
			value.decrypt(cipher, objectNumber, generation);
		}
	}

	/**
	 * Writes "[", the elements separated by spaces, then "]".
	 */
	@Override
	public void writeTo(PdfWriter writer, StreamCipher cipher, int objectNumber, int generation) throws IOException, PDFException {
		writer.write('[');
		for (int i = 0; i < elements.size(); i++) {
			if (i > 0) {
				writer.write(' ');
			}
			elements.get(i).writeTo(writer, cipher, objectNumber, generation);
		}
		writer.write(']');
	}

	@Override
	public boolean contentEquals(PdfObject o2, Set<PdfObject> visited) throws PDFException {
		o2 = o2 == null ? null : o2.resolve();
		if (!(o2 instanceof PdfArray)) {
			return false;
		}
		if (!visited.add(this)) {
			return true;
		}
		PdfArray other = (PdfArray) o2;
		if (other.elements.size() != elements.size()) {
			return false;
		}
		for (int i = 0; i < elements.size(); i++) {
			if (!elements.get(i).contentEquals(other.elements.get(i), visited)) {
				return false;
			}
		}
		visited.remove(this);
		return true;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder("[");
		for (int i = 0; i < elements.size(); i++) {
			if (i > 0) {
				buf.append(' ');
			}
			buf.append(elements.get(i));
		}
		return buf.append(']').toString();
	}
}
