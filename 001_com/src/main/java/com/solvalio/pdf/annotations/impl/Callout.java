package com.solvalio.pdf.annotations.impl;

import com.solvalio.pdf.annotation.FreeTextAnnotation;
import com.solvalio.pdf.fonts.ResourceContext;

/**
 * A callout: free text in a box with a line pointing at a place on the page (intent FreeTextCallout).
 */
public class Callout extends FreeTextAnnotation {

	public Callout(String text, ResourceContext resourceContext) {
		super(text, resourceContext);
		setIntent("FreeTextCallout");
	}
}
