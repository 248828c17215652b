package com.solvalio.pdf.primitives;

import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * The references that a dictionary or array holds, directly or inside the dictionaries and arrays
 * it holds directly. The objects the references point to are not entered.
 */
public class ReferenceContainer {
	private PdfObject content;

	public ReferenceContainer(PdfObject content) {
		this.content = content;
	}

	/**
	 * The references as found when this is called, in the order of the entries.
	 */
	public ReferenceIterator getReferences() {
		List<ReferenceEntry> found = new ArrayList<ReferenceEntry>();
		collect(content, found);
		return new ReferenceIterator(found.iterator());
	}

	private static void collect(PdfObject obj, List<ReferenceEntry> found) {
		if (obj instanceof PdfDictionary) {
			PdfDictionary dict = (PdfDictionary) obj;
			for (Enumeration<String> keys = dict.keys(); keys.hasMoreElements();) {
				String key = keys.nextElement();
				if (dict.getRaw(key) instanceof PdfReference) {
					found.add(new ReferenceEntry(dict, key, -1));
				} else {
					collect(dict.getRaw(key), found);
				}
			}
		} else if (obj instanceof PdfArray) {
			PdfArray array = (PdfArray) obj;
			for (int i = 0; i < array.size(); i++) {
				if (array.getRaw(i) instanceof PdfReference) {
					found.add(new ReferenceEntry(array, null, i));
				} else {
					collect(array.getRaw(i), found);
				}
			}
		}
	}

	public static class ReferenceIterator {
		private Iterator<ReferenceEntry> entries;

		ReferenceIterator(Iterator<ReferenceEntry> entries) {
			this.entries = entries;
		}

		public boolean hasNext() {
			return entries.hasNext();
		}

		public ReferenceEntry next() {
			return entries.next();
		}
	}

	/**
	 * One place that holds a reference: a dictionary key or an array index.
	 */
	public static class ReferenceEntry {
		private PdfObject holder;
		private String key;
		private int index;

		ReferenceEntry(PdfObject holder, String key, int index) {
			this.holder = holder;
			this.key = key;
			this.index = index;
		}

		public PdfReference getReference() {
			return (PdfReference) (key != null ? ((PdfDictionary) holder).getRaw(key) : ((PdfArray) holder).getRaw(index));
		}

		public void setReference(PdfReference ref) {
			set(ref);
		}

		/**
		 * Puts the null object where the reference was.
		 */
		public void clear() {
			set(new PdfNull());
		}

		private void set(PdfObject value) {
			if (key != null) {
				((PdfDictionary) holder).put(key, value);
			} else {
				((PdfArray) holder).set(index, value);
			}
		}
	}
}
