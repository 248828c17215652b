package com.solvalio.pdf.standardfonts;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.pdf.resources.ResourceCategory;

/**
 * The resources of a form XObject; names its content uses and its own Resources lack are looked
 * up in the resources of the page or form that draws it.
 */
public class Resources extends PageResources {

	public Resources(PdfDictionary holder, Resources parent) throws PDFException {
		super(holder, parent);
	}

	/**
	 * @return the name the resources give to the object, in any category, or null.
	 */
	public String getResourceName(PdfReference object) throws PDFException {
		ResourceCategory[] categories = { getXObjects(), getFonts(), getExtGStates(), getColorSpaces(), getPatterns(),
				getShadings(), getProperties() };
		for (ResourceCategory category : categories) {
			String name = category == null ? null : category.getNameOf(object);
			if (name != null) {
				return name;
			}
		}
		return null;
	}
}
