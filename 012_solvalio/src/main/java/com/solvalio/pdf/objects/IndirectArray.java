/*
 * Holds an ArrayObject in its store under a given object number.
 */
package com.solvalio.pdf.objects;

public class IndirectArray extends IndirectObject {

	public IndirectArray(ArrayObject object, int number, IndirectObjectStore store) {
		super(object, number, store);
	}
}
