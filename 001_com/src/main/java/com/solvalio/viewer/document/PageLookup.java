package com.solvalio.viewer.document;

import com.solvalio.document.PageImpl;
import com.solvalio.pdf.objects.PdfDictionary;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Finds the page object of a page dictionary, as an annotation's P entry names it. The pages of
 * the documents the program opens register themselves; a page that is no longer used drops out.
 */
public class PageLookup {

	private static final Map<PdfDictionary, WeakReference<PageImpl>> pages = Collections
			.synchronizedMap(new WeakHashMap<PdfDictionary, WeakReference<PageImpl>>());

	private PageLookup() {
	}

	public static void register(PdfDictionary pageDict, PageImpl page) {
		if (pageDict != null) {
			pages.put(pageDict, new WeakReference<PageImpl>(page));
		}
	}

	/**
	 * @return the page of the dictionary, or null when it is no registered page's
	 */
	public static PageImpl findPage(PdfDictionary pageDict) {
		WeakReference<PageImpl> page = pageDict == null ? null : pages.get(pageDict);
		return page == null ? null : page.get();
	}
}
