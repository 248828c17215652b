package com.solvalio.pdfOptimizer.core;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.model.resources.ResourceDictionary;
import com.solvalio.pdf.model.resources.Resources;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Finds fonts that are the same object written more than once and points every use at the first.
 */
public class FontMerger {
	private List<PdfReference> fonts;

	private List<PdfReference> candidates = new ArrayList<PdfReference>();

	private Hashtable<PdfReference, PdfReference> mappings = new Hashtable<PdfReference, PdfReference>();

	/**
	 * @param fonts
	 *            the references of the document's font dictionaries.
	 */
	public FontMerger(List fonts) {
		this.fonts = new ArrayList<PdfReference>();
		for (Object font : fonts) {
			if (font instanceof PdfReference) {
				this.fonts.add((PdfReference) font);
			}
		}
	}

	/**
	 * Takes the fonts that resolve to font dictionaries.
	 */
	public void collect() throws PDFException {
		for (PdfReference ref : fonts) {
			if (ref.resolve() instanceof PdfDictionary) {
				candidates.add(ref);
			}
		}
	}

	/**
	 * Maps each font whose whole content equals an earlier one's to that earlier font.
	 */
	public void findDuplicates() throws PDFException {
		for (int x = 0; x < candidates.size(); x++) {
			PdfContainer font1 = (PdfContainer) candidates.get(x).resolve();
			for (int y = x + 1; y < candidates.size(); y++) {
				if (font1.contentEquals(candidates.get(y).resolve(), new HashSet<PdfObject>())) {
					mappings.put(candidates.get(y), candidates.get(x));
					candidates.remove(y);
					y--;
				}
			}
		}
	}

	/**
	 * Points the font resources of the pages, and of the forms they draw, at the kept fonts.
	 * 
	 * @return the number of fonts merged into another.
	 */
	public int merge(OptimizerDocument doc) throws PDFException {
		if (mappings.isEmpty()) {
			return 0;
		}
		IdentityHashMap<PdfDictionary, Boolean> visited = new IdentityHashMap<PdfDictionary, Boolean>();
		for (int i = 0; i < doc.getPageCount(); i++) {
			merge(doc.getPage(i).getResourcesDictionary(), visited);
		}
		return mappings.size();
	}

	private void merge(PdfDictionary resources, IdentityHashMap<PdfDictionary, Boolean> visited) throws PDFException {
		if (resources == null || visited.put(resources, Boolean.TRUE) != null) {
			return;
		}
		Resources res = Resources.of(resources);
		ResourceDictionary fontDict = res.getFonts();
		if (fontDict.keys() != null) {
			for (String key : Collections.list(fontDict.keys())) {
				PdfObject value = fontDict.get(key);
				if (mappings.containsKey(value)) {
					fontDict.put(key, mappings.get(value));
				}
			}
		}
		ResourceDictionary xobjects = res.getXObjects();
		if (xobjects.keys() != null) {
			for (String key : Collections.list(xobjects.keys())) {
				PdfObject value = xobjects.get(key);
				PdfObject xobj = value == null ? null : value.resolve();
				if (xobj instanceof PdfStream && ((PdfStream) xobj).get("Resources") instanceof PdfDictionary) {
					merge((PdfDictionary) ((PdfStream) xobj).get("Resources"), visited);
				}
			}
		}
	}
}
