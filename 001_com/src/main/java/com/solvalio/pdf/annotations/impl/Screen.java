package com.solvalio.pdf.annotations.impl;

import com.solvalio.pdf.annotation.UnknownAnnotation;
import com.solvalio.pdf.fonts.ResourceContext;

/**
 * A screen annotation (subtype Screen): the area of a page where media is played. It is shown
 * through the appearance the file gives it.
 */
public class Screen extends UnknownAnnotation {

	public Screen(double pageHeight, ResourceContext resourceContext) {
		super(pageHeight, resourceContext, "Screen");
	}
}
