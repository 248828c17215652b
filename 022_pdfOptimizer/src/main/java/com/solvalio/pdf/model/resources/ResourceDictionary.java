package com.solvalio.pdf.model.resources;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;

import java.util.Enumeration;

/**
 * One category of a resources dictionary (XObject, Font ...), read without resolving its
 * references, so callers see which object each name points at.
 */
public class ResourceDictionary {
	private PdfDictionary dict;

	public ResourceDictionary(PdfDictionary dict) {
		this.dict = dict;
	}

	/**
	 * The names, or null when the resources have no such category.
	 */
	public Enumeration<String> keys() {
		return dict == null ? null : dict.keys();
	}

	/**
	 * The value under the name as stored: a reference for an indirect object.
	 */
	public PdfObject get(String key) {
		return dict == null ? null : dict.getRaw(key);
	}

	public void put(String key, PdfObject value) throws PDFException {
		dict.put(key, value);
	}
}
