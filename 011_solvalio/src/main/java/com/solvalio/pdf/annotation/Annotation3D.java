package com.solvalio.pdf.annotation;

import com.solvalio.pdf.fonts.ResourceContext;

/**
 * The annotation of subtype 3D: a 3D annotation (its 3D artwork is not shown; the appearance
 * stream the file gives it stands in for it). Like an annotation of an unknown type, it is not
 * edited nor written to XFDF.
 */
public class Annotation3D extends UnknownAnnotation {

	public Annotation3D(double pageHeight, ResourceContext resourceContext) {
		super(pageHeight, resourceContext, "3D"); //$NON-NLS-1$
	}
}
