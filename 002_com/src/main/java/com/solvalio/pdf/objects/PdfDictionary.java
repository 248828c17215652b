package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.security.StreamCipher;
import com.solvalio.pdf.util.ObjectTypeException;
import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.xml.XmlElement;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A PDF dictionary. Keys are stored as spelled, so /CA and /ca are two entries; a lookup whose
 * spelling matches no key falls back to a key that differs only in case. Entries keep the order
 * in which they were first added.
 */
public class PdfDictionary extends PdfContainer {
	/**
	 * Values by key.
	 */
	protected LinkedHashMap<String, PdfObject> entries = new LinkedHashMap<String, PdfObject>();
	/**
	 * Key spelling by key.
	 */
	protected LinkedHashMap<String, String> keys = new LinkedHashMap<String, String>();

	private boolean modified;

	private boolean rawMode;

	public PdfDictionary() {
	}

	/**
	 * Returns the value stored under the key, following a reference to the object it points to.
	 * Returns null when the key is absent.
	 */
	public PdfObject get(String key) throws PDFException {
		PdfObject value = entries.get(slot(key));
		if (value == null) {
			return null;
		}
		return rawMode ? value : value.resolve();
	}

	/**
	 * Like get, for callers that do not handle a PDFException: a value that cannot be read counts
	 * as absent, and null is returned.
	 */
	public PdfObject lookup(String key) {
		try {
			return get(key);
		} catch (PDFException e) {
			return null;
		}
	}

	/**
	 * In raw mode, get returns the values as stored, like getRaw, without following references.
	 */
	public void setRawMode(boolean rawMode) {
		this.rawMode = rawMode;
	}

	/**
	 * Returns the value as stored, without following references.
	 */
	public PdfObject getRaw(String key) {
		return entries.get(slot(key));
	}

	/**
	 * The stored key a lookup of this spelling finds: the key itself when stored, else a stored key
	 * that differs only in case.
	 */
	private String slot(String key) {
		if (entries.containsKey(key)) {
			return key;
		}
		for (String stored : entries.keySet()) {
			if (stored.equalsIgnoreCase(key)) {
				return stored;
			}
		}
		return key;
	}

	/**
	 * Returns the value under the key, resolved, when it is of the given type; null when the key
	 * is absent or holds the PDF null object.
	 *
	 * @throws ObjectTypeException
	 *             when the value is of another type
	 */
	public <T extends PdfObject> T getAs(String key, Class<T> type) throws PDFException {
		PdfObject value = get(key);
		if (value == null || value instanceof PdfNull) {
			return null;
		}
		if (!type.isInstance(value)) {
			throw new ObjectTypeException("Entry " + key + " is not a " + type.getSimpleName() + ": " + value.getClass().getSimpleName());
		}
		return type.cast(value);
	}

	/**
	 * Returns the reference stored under the key, or null when the key is absent or holds a
	 * direct object.
	 */
	public PdfReference getReference(String key) {
		PdfObject value = getRaw(key);
		return value instanceof PdfReference ? (PdfReference) value : null;
	}

	/**
	 * Returns the text of the value under the key: the string of a string or name, the number
	 * as text. Null when the key is absent.
	 */
	public String getString(String key) throws PDFException {
		PdfObject value = get(key);
		return value == null ? null : value.asString();
	}

	/**
	 * Stores the value under the key. A null value removes the key.
	 */
	public void put(String key, PdfObject value) {
		if (value == null) {
			remove(key);
			return;
		}
		entries.put(key, value);
		keys.put(key, key);
		if (value instanceof Referencable && value.getXRef() == null) {
			((Referencable) value).linkTo(this);
		}
		markModified();
	}

	/**
	 * The same as put: stores the value under the key, a null value removes the key.
	 */
	public void set(String key, PdfObject value) {
		put(key, value);
	}

	/**
	 * Stores a copy of the value, made with deepCopy, so the two can change apart. References in
	 * it are kept as they are.
	 */
	public void putCopy(String key, PdfObject value) {
		put(key, value instanceof PdfContainer ? ((PdfContainer) value).deepCopy() : value);
	}

	/**
	 * Adds the entries of the source that this dictionary lacks; where both hold a dictionary under
	 * a key, those are merged the same way. What is added is copied, with each reference found in
	 * the map replaced by the one it maps to.
	 */
	public void mergeFrom(PdfDictionary source, Map<? extends PdfObject, PdfReference> map) throws PDFException {
		for (String lower : source.entries.keySet()) {
			PdfObject value = source.entries.get(lower);
			PdfObject current = entries.containsKey(lower) ? get(lower) : null;
			if (current == null) {
				if (value instanceof PdfContainer) {
					value = ((PdfContainer) value).deepCopy();
					((PdfContainer) value).remapReferences(map);
				} else if (map.get(value) != null) {
					value = map.get(value);
				}
				put(source.keys.get(lower), value);
			} else if (current instanceof PdfDictionary && value.resolve() instanceof PdfDictionary) {
				((PdfDictionary) current).mergeFrom((PdfDictionary) value.resolve(), map);
			}
		}
	}

	/**
	 * Makes the objects this dictionary refers to its own: each reference, other than those under
	 * the excluded key, is replaced by a reference to a copy of its object, added to the table
	 * that holds the object. The same is done inside the copies. The map holds the copies made so
	 * far by original reference, so that an object is copied once.
	 */
	public void remapReferences(Map<? super PdfReference, PdfReference> map, String excludedKey) throws PDFException {
		copyReferenced(this, map, excludedKey);
	}

	private static void copyReferenced(PdfObject obj, Map<? super PdfReference, PdfReference> map, String excludedKey) throws PDFException {
		if (obj instanceof PdfDictionary) {
			for (Map.Entry<String, PdfObject> entry : ((PdfDictionary) obj).entries.entrySet()) {
				if (!entry.getKey().equals(excludedKey)) {
					entry.setValue(copyTarget(entry.getValue(), map, excludedKey));
				}
			}
		} else if (obj instanceof PdfArray) {
			PdfArray array = (PdfArray) obj;
			for (int i = 0; i < array.size(); i++) {
				array.elements.set(i, copyTarget(array.elements.get(i), map, excludedKey));
			}
		}
	}

	private static PdfObject copyTarget(PdfObject value, Map<? super PdfReference, PdfReference> map, String excludedKey) throws PDFException {
		if (!(value instanceof PdfReference)) {
			copyReferenced(value, map, excludedKey);
			return value;
		}
		PdfReference copied = map.get(value);
		if (copied == null) {
			PdfObject target = value.resolve();
			PdfObject copy = target instanceof PdfContainer ? ((PdfContainer) target).deepCopy() : target;
			copied = PdfReference.createReference((PdfReference) value, copy);
			map.put((PdfReference) value, copied);
			copyReferenced(copy, map, excludedKey);
		}
		return copied;
	}

	/**
	 * Stores the value as an indirect object: in the table that holds this dictionary when there
	 * is one, otherwise held by a reference of its own. The key gets the reference.
	 */
	public PdfReference putIndirect(String key, PdfObject value) throws PDFException {
		PdfReference ref = PdfReference.createReference(this, value);
		put(key, ref);
		return ref;
	}

	/**
	 * Removes all entries.
	 */
	public void clear() {
		entries.clear();
		keys.clear();
		markModified();
	}

	public void remove(String key) {
		String stored = slot(key);
		if (entries.remove(stored) != null) {
			markModified();
		}
		keys.remove(stored);
	}

	/**
	 * The keys, in the order their entries were added, as last spelled.
	 */
	public Enumeration<String> keys() {
		return Collections.enumeration(keys.values());
	}

	/**
	 * The values as stored, in the order of their keys.
	 */
	public Enumeration<PdfObject> elements() {
		return Collections.enumeration(entries.values());
	}

	/**
	 * An object that stands for this dictionary when tracking visited objects: its reference
	 * when it is stored as an indirect object, else the dictionary itself.
	 */
	public Object identity() {
		PdfReference ref = getReference();
		return ref != null ? ref : this;
	}

	public int size() {
		return entries.size();
	}

	public void markModified() {
		modified = true;
	}

	/**
	 * Copies the entries into a new dictionary that is linked to nothing. Values are shared, not
	 * copied.
	 */
	public PdfObject copy() {
		PdfDictionary copied = new PdfDictionary();
		copied.entries = new LinkedHashMap<String, PdfObject>(entries);
		copied.keys = new LinkedHashMap<String, String>(keys);
		return copied;
	}

	/**
	 * Replaces each reference found in the map by the reference it maps to, in this dictionary
	 * and in the dictionaries and arrays it holds directly.
	 */
	public void remapReferences(Map<? extends PdfObject, PdfReference> map) {
		for (Map.Entry<String, PdfObject> entry : entries.entrySet()) {
			PdfObject value = entry.getValue();
			if (value instanceof PdfReference) {
				PdfReference mapped = map.get(value);
				if (mapped != null) {
					entry.setValue(mapped);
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
		PdfDictionary copied = (PdfDictionary) copy();
		for (Map.Entry<String, PdfObject> entry : copied.entries.entrySet()) {
			if (entry.getValue() instanceof PdfContainer) {
				PdfContainer value = (PdfContainer) ((PdfContainer) entry.getValue()).deepCopy();
				value.linkTo(copied);
				entry.setValue(value);
			}
		}
		return copied;
	}

	@Override
	public void encrypt(StreamCipher cipher, int objectNumber, int generation) throws PDFException {
		for (PdfObject value : entries.values()) {
			value.encrypt(cipher, objectNumber, generation);
		}
	}

	@Override
	public void decrypt(StreamCipher cipher, int objectNumber, int generation) throws PDFException {
		for (PdfObject value : entries.values()) {
			value.decrypt(cipher, objectNumber, generation);
		}
	}

	/**
	 * Writes "<<", then each key as a name followed by its value, then ">>". References are
	 * written as references, not as the objects they point to.
	 */
	@Override
	public void writeTo(PdfWriter writer, StreamCipher cipher, int objectNumber, int generation) throws IOException, PDFException {
		writer.writeString("<<");
		Iterator<String> it = entries.keySet().iterator();
		while (it.hasNext()) {
			String lower = it.next();
			PdfName.writeEscaped(writer, keys.get(lower));
			writer.write(' ');
			entries.get(lower).writeTo(writer, cipher, objectNumber, generation);
			if (it.hasNext()) {
				writer.write(' ');
			}
		}
		writer.writeString(">>");
	}

	/**
	 * Whether other holds the same entries with the same values, following references.
	 */
	public boolean isEqualTo(PdfDictionary other) throws PDFException {
		return contentEquals(other, new java.util.HashSet<PdfObject>());
	}

	@Override
	public boolean contentEquals(PdfObject o2, Set<PdfObject> visited) throws PDFException {
		o2 = o2 == null ? null : o2.resolve();
		if (!(o2 instanceof PdfDictionary)) {
			return false;
		}
		if (!visited.add(this)) {
			return true;
		}
		PdfDictionary other = (PdfDictionary) o2;
		if (other.entries.size() != entries.size()) {
			return false;
		}
		for (String lower : entries.keySet()) {
			PdfObject otherValue = other.entries.get(lower);
			if (otherValue == null || !entries.get(lower).contentEquals(otherValue, visited)) {
				return false;
			}
		}
		visited.remove(this);
		return true;
	}

	/**
	 * The entries are described as child elements.
	 */
	@Override
	public XmlElement describe(String key) throws PDFException {
		XmlElement node = createDescription();
		if (key != null) {
			node.setAttribute("KEY", key);
		}
		for (String lower : entries.keySet()) {
			node.addChild(entries.get(lower).describe(keys.get(lower)));
		}
		return node;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder("<<");
		for (String lower : entries.keySet()) {
			buf.append('/').append(keys.get(lower)).append(' ').append(entries.get(lower)).append(' ');
		}
		return buf.append(">>").toString();
	}
}
