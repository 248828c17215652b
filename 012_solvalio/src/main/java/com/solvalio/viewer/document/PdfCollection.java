package com.solvalio.viewer.document;

import com.solvalio.document.PortfolioInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A document's portfolio (the catalog's Collection dictionary) with the fields of its schema: the
 * columns a portfolio shows for its files.
 */
public class PdfCollection extends PortfolioInfo {
	/**
	 * One schema field: its key in the schema (and in each file's CI dictionary), its name, order,
	 * visibility and subtype (S, D, N for text, date and number; F, Desc, ModDate, CreationDate,
	 * Size, CompressedSize for the file's own data).
	 */
	public static class SchemaField implements Comparable<SchemaField> {
		private final String key;
		private final String name;
		private final String subtype;
		private final int order;
		private final boolean visible;

		public SchemaField(String key, PdfDictionary field) throws PDFException {
			this.key = key;
			PdfObject n = field.get("N"); //$NON-NLS-1$
			this.name = n != null ? n.asString() : key;
			PdfObject st = field.get("Subtype"); //$NON-NLS-1$
			this.subtype = st != null ? st.asString() : null;
			PdfObject o = field.get("O"); //$NON-NLS-1$
			this.order = o != null ? o.intValue() : Integer.MAX_VALUE;
			PdfObject v = field.get("V"); //$NON-NLS-1$
			this.visible = !(v instanceof PdfBoolean) || ((PdfBoolean) v).booleanValue();
		}

		public String getKey() {
			return key;
		}

		public String getName() {
			return name;
		}

		public String getSubtype() {
			return subtype;
		}

		public boolean isVisible() {
			return visible;
		}

		/**
		 * Fields sort by their O entry; fields without one come last.
		 */
		@Override
		public int compareTo(SchemaField o) {
			return Integer.compare(order, o.order);
		}
	}

	private final PdfDictionary collection;

	public PdfCollection(PdfDictionary collection) {
		super(collection);
		this.collection = collection;
	}

	public PdfDictionary getCollectionDictionary() {
		return collection;
	}

	/**
	 * The schema's fields by key; empty when the collection has no Schema.
	 */
	public Hashtable<String, SchemaField> getSchemaFields() throws PDFException {
		Hashtable<String, SchemaField> fields = new Hashtable<String, SchemaField>();
		if (collection.get("Schema") instanceof PdfDictionary) { //$NON-NLS-1$
			PdfDictionary schema = (PdfDictionary) collection.get("Schema"); //$NON-NLS-1$
			for (Enumeration<String> keys = schema.keys(); keys.hasMoreElements();) {
				String key = keys.nextElement();
				if (schema.get(key) instanceof PdfDictionary) {
					fields.put(key, new SchemaField(key, (PdfDictionary) schema.get(key)));
				}
			}
		}
		return fields;
	}
}
