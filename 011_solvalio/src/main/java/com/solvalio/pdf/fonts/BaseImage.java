package com.solvalio.pdf.fonts;

import com.solvalio.pdf.objects.PdfReference;

/**
 * An image resource of a document: the reference to its image stream and the resource context it
 * is decoded through.
 */
public abstract class BaseImage {
	protected ResourceContext context;
	protected PdfReference ref;

	public BaseImage(ResourceContext context, PdfReference ref) {
		this.context = context;
		this.ref = ref;
	}
}
