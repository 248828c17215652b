package com.solvalio.pdf.xfa.text;

import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.fonts.ResourceContext;

/**
 * An annotation of the studio's own kinds, which tells whether it is an area highlight: a
 * highlight drawn over an area of the page rather than over text.
 */
public abstract class AnnotationImpl extends Annotation {

	public AnnotationImpl(double pageHeight, ResourceContext resourceContext) {
		super(pageHeight, resourceContext);
	}

	public abstract boolean isAreaHighlight();
}
