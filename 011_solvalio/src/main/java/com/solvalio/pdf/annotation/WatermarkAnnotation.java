package com.solvalio.pdf.annotation;

import com.solvalio.pdf.fonts.ResourceContext;

/**
 * The annotation of subtype Watermark: a watermark annotation, drawn from the appearance stream
 * the file gives it. Like an annotation of an unknown type, it is not edited nor written to XFDF.
 */
public class WatermarkAnnotation extends UnknownAnnotation {

	public WatermarkAnnotation(double pageHeight, ResourceContext resourceContext) {
		super(pageHeight, resourceContext, "Watermark"); //$NON-NLS-1$
	}
}
