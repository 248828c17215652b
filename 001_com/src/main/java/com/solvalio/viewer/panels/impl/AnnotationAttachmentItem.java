package com.solvalio.viewer.panels.impl;

import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.annotation.Annotation;

/**
 * An entry of the attachments panel for a file carried by a file attachment annotation on a page.
 */
public class AnnotationAttachmentItem extends AttachmentItem {

	private final Annotation annotation;
	private final int pageIndex;

	public AnnotationAttachmentItem(IEmbeddedFile file, Annotation annotation, int pageIndex) {
		super(file);
		this.annotation = annotation;
		this.pageIndex = pageIndex;
	}

	public Annotation getAnnotation() {
		return annotation;
	}

	/**
	 * The 0-based index of the annotation's page.
	 */
	public int getPageIndex() {
		return pageIndex;
	}
}
