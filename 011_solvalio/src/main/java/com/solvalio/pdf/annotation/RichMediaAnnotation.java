package com.solvalio.pdf.annotation;

import com.solvalio.pdf.fonts.ResourceContext;

/**
 * The annotation of subtype RichMedia: a rich media annotation (its video, sound or Flash content
 * is not played; the appearance stream the file gives it stands in for it). Like an annotation of
 * an unknown type, it is not edited nor written to XFDF.
 */
public class RichMediaAnnotation extends UnknownAnnotation {

	public RichMediaAnnotation(double pageHeight, ResourceContext resourceContext) {
		super(pageHeight, resourceContext, "RichMedia"); //$NON-NLS-1$
	}
}
