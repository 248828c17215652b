package com.solvalio.pdf.fonts;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.resources.PageResources;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The resources the names of one content stream resolve in: the resource dictionary a
 * dictionary holds under its key (Resources for pages, forms and Type 3 fonts, DR for the
 * AcroForm and fields), and the context it is nested in.
 */
public class ParseContext {

	private final PdfDictionary source;
	private final String key;
	private final ParseContext parent;

	public ParseContext(PdfDictionary source) {
		this(source, "Resources", null); //$NON-NLS-1$
	}

	public ParseContext(PdfDictionary source, ParseContext parent) {
		this(source, "Resources", parent); //$NON-NLS-1$
	}

	public ParseContext(PdfDictionary source, String key, ParseContext parent) {
		this.source = source;
		this.key = key;
		this.parent = parent;
	}

	/**
	 * The dictionary holding the resources.
	 */
	public PdfDictionary getSource() {
		return source;
	}

	/**
	 * The resource dictionary; null when the source has none.
	 */
	public PdfDictionary getResources() throws PDFException {
		PdfObject res = source == null ? null : source.get(key);
		return res instanceof PdfDictionary ? (PdfDictionary) res : null;
	}

	/**
	 * The same resources as the renderer and the default appearance read them, read from the
	 * dictionary as it is now, nested in the parent's.
	 */
	public PageResources getPageResources() throws PDFException {
		return new PageResources(source, key, parent == null ? null : parent.getPageResources());
	}

	/**
	 * The fonts of the resource dictionary by resource name, as stored (references are not
	 * followed); empty when there are none.
	 */
	public Map<String, PdfObject> getFontMap() throws PDFException {
		Map<String, PdfObject> fonts = new LinkedHashMap<String, PdfObject>();
		PdfDictionary fontDict = getCategory("Font", false); //$NON-NLS-1$
		if (fontDict != null) {
			for (Enumeration<String> e = fontDict.keys(); e.hasMoreElements();) {
				String name = e.nextElement();
				fonts.put(name, fontDict.getRaw(name));
			}
		}
		return fonts;
	}

	/**
	 * The font dictionary under the resource name, looked up here and then in the enclosing
	 * contexts; null when none has it.
	 */
	public PdfDictionary getFontDict(String name) throws PDFException {
		PdfDictionary fontDict = getCategory("Font", false); //$NON-NLS-1$
		PdfObject font = fontDict == null ? null : fontDict.get(name);
		if (font instanceof PdfDictionary) {
			return (PdfDictionary) font;
		}
		return parent == null ? null : parent.getFontDict(name);
	}

	/**
	 * The resource name the font goes by here, the same object stored under a name counting as
	 * found. A font not yet in the Font dictionary is added
	 * under name, or under the first free name F1, F2... when name is null or taken.
	 */
	public String registerFont(PdfObject font, String name) throws PDFException {
		return register("Font", "F", font, name); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The resource name the form or image goes by here, adding it to the XObject dictionary
	 * under the first free name Fm1, Fm2... when it is not there yet.
	 */
	public String addXObject(PdfObject xobject) throws PDFException {
		return register("XObject", "Fm", xobject, null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private String register(String category, String prefix, PdfObject value, String name) throws PDFException {
		PdfDictionary dict = getCategory(category, true);
		PdfObject target = value.resolve();
		for (Enumeration<String> e = dict.keys(); e.hasMoreElements();) {
			String stored = e.nextElement();
			if (dict.getRaw(stored) == value || dict.get(stored) == target) {
				return stored;
			}
		}
		if (name == null || dict.getRaw(name) != null) {
			int n = 1;
			while (dict.getRaw(prefix + n) != null) {
				n++;
			}
			name = prefix + n;
		}
		dict.put(name, value);
		return name;
	}

	/**
	 * The dictionary of one resource category, e.g. Font; created, with the resource dictionary
	 * itself, when create is set and it is missing.
	 */
	private PdfDictionary getCategory(String category, boolean create) throws PDFException {
		PdfDictionary res = getResources();
		if (res == null) {
			if (!create || source == null) {
				return null;
			}
			res = new PdfDictionary();
			source.put(key, res);
		}
		PdfObject cat = res.get(category);
		if (!(cat instanceof PdfDictionary)) {
			if (!create) {
				return null;
			}
			cat = new PdfDictionary();
			res.put(category, cat);
		}
		return (PdfDictionary) cat;
	}
}
