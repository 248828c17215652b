/*
 * Holds the wrapped document catalog in its store under an object number.
 */
package com.solvalio.pdf.objects;

public class IndirectCatalogObject extends IndirectObject {

	public IndirectCatalogObject(CatalogObject object, int number, IndirectObjectStore store) {
		super(object, number, store);
	}
}
