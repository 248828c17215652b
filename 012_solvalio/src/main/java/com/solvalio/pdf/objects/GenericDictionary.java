package com.solvalio.pdf.objects;

import com.solvalio.pdf.primitives.ReferenceContainer;

/**
 * Wraps a dictionary; its references are walked by collect and remapReferences.
 */
public class GenericDictionary extends ContainerObject {
	private PdfDictionary dictionary;

	public GenericDictionary(PdfDictionary dictionary) {
		this.dictionary = dictionary;
	}

	@Override
	protected ReferenceContainer getContent() {
		return new ReferenceContainer(dictionary);
	}
}
