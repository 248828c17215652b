package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;

import java.util.Enumeration;
import java.util.Map;

/**
 * The cross-reference table of a document: it holds the indirect objects that references point
 * to.
 */
public interface ObjectTable {
	/**
	 * Returns the object stored under the reference, or null when there is none.
	 */
	public PdfObject getObject(PdfReference ref) throws PDFException;

	/**
	 * Stores the object under a new object number and returns its reference.
	 */
	public PdfReference addObject(PdfObject obj) throws PDFException;

	/**
	 * Stores the object under the given reference, replacing what was there.
	 */
	public void putObject(PdfReference ref, PdfObject obj);

	/**
	 * Copies an object of another document, stored there under ref, into this table and returns
	 * its reference here; the objects it refers to are copied the same way. The map holds, by
	 * their reference in the other document, the objects already copied or matched to objects of
	 * this table; they are not copied again, and each copy is added to it.
	 */
	public default PdfReference copyObject(PdfReference ref, PdfObject obj, Map<? super PdfReference, PdfReference> map) throws PDFException {
		PdfReference copied = map.get(ref);
		if (copied == null) {
			PdfObject copy = obj instanceof PdfContainer ? ((PdfContainer) obj).deepCopy() : obj;
			copied = addObject(copy);
			map.put(ref, copied);
			copyReferences(copy, map);
		}
		return copied;
	}

	private void copyReferences(PdfObject obj, Map<? super PdfReference, PdfReference> map) throws PDFException {
		if (obj instanceof PdfDictionary) {
			PdfDictionary dict = (PdfDictionary) obj;
			for (Enumeration<String> keys = dict.keys(); keys.hasMoreElements();) {
				String key = keys.nextElement();
				PdfObject value = dict.getRaw(key);
				if (value instanceof PdfReference) {
					dict.put(key, copyObject((PdfReference) value, value.resolve(), map));
				} else {
					copyReferences(value, map);
				}
			}
		} else if (obj instanceof PdfArray) {
			PdfArray array = (PdfArray) obj;
			for (int i = 0; i < array.size(); i++) {
				if (array.getRaw(i) instanceof PdfReference) {
					array.set(i, copyObject((PdfReference) array.getRaw(i), array.get(i), map));
				} else {
					copyReferences(array.getRaw(i), map);
				}
			}
		}
	}
}
