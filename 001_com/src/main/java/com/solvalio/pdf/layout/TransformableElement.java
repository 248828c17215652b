/*
 * Layout element tied to a PDF page source and an affine transform, with an id and a combine step.
 */
package com.solvalio.pdf.layout;

import com.solvalio.pdf.source.PdfPageSource;

import java.awt.geom.AffineTransform;

public interface TransformableElement extends LayoutElement {
	
	PdfPageSource getResource();
	
	LayoutElement combine(TransformableElement less);
	
	AffineTransform getTransform();
	
	long getId();

}
