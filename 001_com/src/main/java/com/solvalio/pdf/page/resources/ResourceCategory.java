package com.solvalio.pdf.page.resources;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * One category of a resource dictionary (Font, XObject, ...), read by name and pruned by the
 * objects its entries refer to.
 */
public class ResourceCategory extends com.solvalio.pdf.resources.ResourceCategory {

	public ResourceCategory(PdfDictionary category, String dictKey, String defaultPrefix) {
		super(category, dictKey, defaultPrefix);
	}

	/**
	 * @return the entry under the name as it is stored (a reference stays a reference), or null.
	 */
	public PdfObject get(String name) throws PDFException {
		return lookupResource(name);
	}

	/**
	 * @return the objects the entries refer to; direct entries are left out. Null when the
	 *         category has no dictionary.
	 */
	public Collection<PdfReference> getObjects() {
		return getResourceObjects();
	}

	/**
	 * Removes every entry that refers to the object.
	 */
	public void remove(PdfReference object) throws PDFException {
		Enumeration<String> names = getNames();
		List<String> matching = new ArrayList<String>();
		if (names != null) {
			for (String name : Collections.list(names)) {
				if (object.equals(lookupResource(name))) {
					matching.add(name);
				}
			}
		}
		for (String name : matching) {
			removeByName(name);
		}
		removeResource(object);
	}
}
