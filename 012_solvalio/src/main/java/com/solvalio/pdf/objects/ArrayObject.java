package com.solvalio.pdf.objects;

import com.solvalio.pdf.primitives.ReferenceContainer;

/**
 * Wraps an array; its references are walked by collect and remapReferences.
 */
public class ArrayObject extends ContainerObject {
	private PdfArray array;

	public ArrayObject(PdfArray array) {
		this.array = array;
	}

	@Override
	protected ReferenceContainer getContent() {
		return new ReferenceContainer(array);
	}
}
