package com.solvalio.core.model;

import com.solvalio.optimize.OptimizerPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.resources.PageResources;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Finds the resources that the appearances of a page's form field widgets draw with.
 */
public class WidgetResourceFinder {

	/**
	 * The resources of every appearance stream of the page's widgets: normal, rollover and down,
	 * and each state of those that have states. Appearances without resources are left out.
	 */
	public static List<PageResources> findWidgetResources(OptimizerPage page) throws PDFException {
		List<PageResources> found = new ArrayList<PageResources>();
		PdfObject annots = page.getDictionary().get("Annots");
		if (!(annots instanceof PdfArray)) {
			return found;
		}
		for (int i = 0; i < ((PdfArray) annots).size(); i++) {
			PdfObject annot = ((PdfArray) annots).get(i);
			if (!(annot instanceof PdfDictionary) || ((PdfDictionary) annot).get("Subtype") == null
					|| !((PdfDictionary) annot).get("Subtype").nameEquals("Widget")) {
				continue;
			}
			PdfObject ap = ((PdfDictionary) annot).get("AP");
			if (!(ap instanceof PdfDictionary)) {
				continue;
			}
			for (Enumeration<String> keys = ((PdfDictionary) ap).keys(); keys.hasMoreElements();) {
				PdfObject appearance = ((PdfDictionary) ap).get(keys.nextElement());
				if (appearance instanceof PdfStream) {
					addResources((PdfStream) appearance, found);
				} else if (appearance instanceof PdfDictionary) {
					PdfDictionary states = (PdfDictionary) appearance;
					for (Enumeration<String> names = states.keys(); names.hasMoreElements();) {
						PdfObject state = states.get(names.nextElement());
						if (state instanceof PdfStream) {
							addResources((PdfStream) state, found);
						}
					}
				}
			}
		}
		return found;
	}

	private static void addResources(PdfStream appearance, List<PageResources> found) throws PDFException {
		if (appearance.get("Resources") instanceof PdfDictionary) {
			found.add(new PageResources(appearance));
		}
	}
}
