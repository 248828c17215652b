package com.solvalio.pdf.model.resources;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;

/**
 * A resources dictionary, of a page or of a form.
 */
public class Resources {
	private PdfDictionary dict;

	/**
	 * @param holder
	 *            the dictionary holding the Resources entry: a page or a form XObject.
	 */
	public Resources(PdfDictionary holder) throws PDFException {
		PdfObject res = holder.get("Resources");
		dict = res instanceof PdfDictionary ? (PdfDictionary) res : null;
	}

	private Resources() {
	}

	/**
	 * The resources of a dictionary that is itself a resources dictionary, or none for null.
	 */
	public static Resources of(PdfDictionary resources) {
		Resources res = new Resources();
		res.dict = resources;
		return res;
	}

	public PdfDictionary getDictionary() {
		return dict;
	}

	public ResourceDictionary getXObjects() throws PDFException {
		return getCategory("XObject");
	}

	public ResourceDictionary getFonts() throws PDFException {
		return getCategory("Font");
	}

	public ResourceDictionary getCategory(String name) throws PDFException {
		PdfObject category = dict == null ? null : dict.get(name);
		return new ResourceDictionary(category instanceof PdfDictionary ? (PdfDictionary) category : null);
	}
}
