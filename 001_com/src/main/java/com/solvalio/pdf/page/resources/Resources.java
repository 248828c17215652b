package com.solvalio.pdf.page.resources;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.resources.PageResources;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The resources of a page, with its categories as prunable ResourceCategory objects. One
 * instance is kept per page dictionary until clearCache drops it.
 */
public class Resources extends PageResources {

	private static final Map<PdfDictionary, Resources> cache = Collections.synchronizedMap(new WeakHashMap<PdfDictionary, Resources>());

	public Resources(PdfDictionary holder) throws PDFException {
		super(holder);
	}

	/**
	 * The resources of the page, made on first use and kept until clearCache.
	 */
	public static Resources forPage(PdfDictionary page) throws PDFException {
		Resources resources = cache.get(page);
		if (resources == null) {
			resources = new Resources(page);
			cache.put(page, resources);
		}
		return resources;
	}

	/**
	 * Drops the kept resources of the page, so they are read again on next use.
	 */
	public static void clearCache(PdfDictionary page) {
		cache.remove(page);
	}

	/**
	 * A copy of a resource dictionary whose category dictionaries are copies too, so entries can
	 * be removed from the copy without touching the original. The resources themselves are
	 * shared.
	 */
	public static PdfDictionary copyDictionary(PdfDictionary resources) throws PDFException {
		PdfDictionary copy = new PdfDictionary();
		for (String key : Collections.list(resources.keys())) {
			PdfObject value = resources.get(key);
			if (value instanceof PdfDictionary) {
				PdfDictionary category = new PdfDictionary();
				PdfDictionary source = (PdfDictionary) value;
				for (String name : Collections.list(source.keys())) {
					category.put(name, source.getRaw(name));
				}
				copy.put(key, category);
			} else {
				copy.put(key, resources.getRaw(key));
			}
		}
		return copy;
	}

	/**
	 * Reads the categories from the given resource dictionary.
	 */
	public void setDictionary(PdfDictionary resources) throws PDFException {
		setResources(resources);
	}

	private ResourceCategory category(String key, String prefix) {
		PdfDictionary dict = null;
		try {
			PdfDictionary resources = getResources();
			PdfObject value = resources == null ? null : resources.get(key);
			if (value instanceof PdfDictionary) {
				dict = (PdfDictionary) value;
			}
		} catch (PDFException e) {
			dict = null;
		}
		return new ResourceCategory(dict, key, prefix);
	}

	@Override
	public ResourceCategory getFonts() {
		return category("Font", "f"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public ResourceCategory getXObjects() {
		return category("XObject", "xo"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public ResourceCategory getColorSpaces() {
		return category("ColorSpace", "cs"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public ResourceCategory getExtGStates() {
		return category("ExtGState", "GS"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public ResourceCategory getPatterns() {
		return category("Pattern", "P"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public ResourceCategory getProperties() {
		return category("Properties", "PR"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public ResourceCategory getShadings() {
		return category("Shading", "sh"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
