/*
 * Walks the content of each page and records, for every resources dictionary, the names its
 * content draws in each category. It then removes each entry of the listed categories that no walk
 * recorded. Names from all pages are gathered before any entry is removed, so a dictionary shared
 * by several pages or forms keeps every name any of them uses. A dictionary reached by a walk that
 * failed is left whole.
 */
package com.solvalio.optimize.content;

import com.solvalio.logging.Logger;
import com.solvalio.optimize.OptimizerPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdfOptimizer.core.OptimizerDocument;

import java.awt.geom.AffineTransform;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Removes the entries of resources dictionaries that no content drawn with them names. The
 * objects they pointed at are then left out when the document is written, if nothing else uses
 * them.
 */
public class ResourceCleaner {
	/**
	 * Only these categories are pruned; any other entry of a resources dictionary stays.
	 */
	private static final String[] CATEGORIES = { "XObject", "Font", "ExtGState", "ColorSpace", "Pattern", "Shading",
			"Properties" };

	/**
	 * @return the number of resource entries removed.
	 */
	public static int removeUnused(OptimizerDocument doc) {
		// Keyed by object identity, so each dictionary instance keeps its own name sets however
		// PdfDictionary defines equals.
		final IdentityHashMap<PdfDictionary, Map<String, Set<String>>> used = new IdentityHashMap<PdfDictionary, Map<String, Set<String>>>();
		// A resources dictionary drawn by content that could not be read is left alone.
		Set<PdfDictionary> unread = Collections.newSetFromMap(new IdentityHashMap<PdfDictionary, Boolean>());

		for (int i = 0; i < doc.getPageCount(); i++) {
			OptimizerPage page = doc.getPage(i);
			PdfDictionary resources = null;
			// Holds only the dictionaries reached by this page's walk, so a failure marks just
			// those, not dictionaries seen on earlier pages.
			final Set<PdfDictionary> touched = Collections.newSetFromMap(new IdentityHashMap<PdfDictionary, Boolean>());
			try {
				resources = page.getResourcesDictionary();
				// The page's own dictionary gets an entry even when its content names nothing, so
				// all its entries in the listed categories are then removed.
				if (resources != null && !used.containsKey(resources)) {
					used.put(resources, new HashMap<String, Set<String>>());
				}
				PageImageFinder.walk(page, new PageImageFinder.ContentVisitor() {
					public void image(PdfStream image, AffineTransform ctm) {
					}

					public void uses(PdfDictionary res, String category, String name) {
						if (res == null) {
							return;
						}
						touched.add(res);
						Map<String, Set<String>> names = used.get(res);
						if (names == null) {
							names = new HashMap<String, Set<String>>();
							used.put(res, names);
						}
						Set<String> set = names.get(category);
						if (set == null) {
							set = new HashSet<String>();
							names.put(category, set);
						}
						set.add(name);
					}
				});
			} catch (PDFException e) {
				Logger.log(e);
				if (resources != null) {
					unread.add(resources);
				}
				// The walk stopped part way, so its names are incomplete, and pruning by them
				// could drop entries the unread content uses.
				unread.addAll(touched);
			}
		}

		int count = 0;
		// Only dictionaries some walk reached are pruned; resources of a form that no content
		// draws keep all their entries.
		for (Map.Entry<PdfDictionary, Map<String, Set<String>>> entry : used.entrySet()) {
			if (unread.contains(entry.getKey())) {
				continue;
			}
			for (String category : CATEGORIES) {
				try {
					PdfObject dict = entry.getKey().get(category);
					if (!(dict instanceof PdfDictionary)) {
						continue;
					}
					Set<String> names = entry.getValue().get(category);
					// The keys are copied first, so removing inside the loop does not disturb the
					// enumeration. Example: Font holds F1 and F2 and the content used only F1, so
					// F2 is removed and count rises by 1.
					for (String key : Collections.list(((PdfDictionary) dict).keys())) {
						if (names == null || !names.contains(key)) {
							((PdfDictionary) dict).remove(key);
							count++;
						}
					}
				} catch (PDFException e) {
					// A failure in one category is logged and the other categories are still
					// pruned; entries already removed stay removed and counted.
					Logger.log(e);
				}
			}
		}
		return count;
	}
}
