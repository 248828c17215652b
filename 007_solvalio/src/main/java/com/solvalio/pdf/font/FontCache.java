/*
 * Reuses the CachedFont built for a font dictionary until clear is called: getOrCreate returns the
 * stored entry on a hit, and otherwise builds one with the shared DocumentContext and stores it
 * under that dictionary.
 */
package com.solvalio.pdf.font;

import com.solvalio.engine.content.CachedFont;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;

import java.util.Hashtable;

/*
 * Caches one entry per dictionary.
 */
public class FontCache {
	private Hashtable<PdfDictionary, CachedFont> entries;
	private DocumentContext loader;

	public FontCache(DocumentContext loader) {
		this.entries = new Hashtable<PdfDictionary, CachedFont>();
		this.loader = loader;
	}

	/*
	 * Get/create a cache entry for the font dictionary
	 */
	public CachedFont getOrCreate(PdfDictionary fontDict, PdfResources resources) throws PDFException {
		CachedFont cacheEntry = entries.get(fontDict);
		if (cacheEntry != null) {
			return cacheEntry;
		}

		// The resources argument matters only when the entry is first built; later calls for the
		// same dictionary return this entry whatever resources they pass.
		cacheEntry = new CachedFont(fontDict, resources, loader);

		this.entries.put(fontDict, cacheEntry);

		return cacheEntry;
	}

	public void clear() {
		entries.clear();
	}
}
