/*
 * Holds a wrapped page dictionary in its store under an object number.
 */
package com.solvalio.pdf.objects;

public class IndirectPageObject extends IndirectObject {

	public IndirectPageObject(PageObject object, int number, IndirectObjectStore store) {
		super(object, number, store);
	}
}
