/*
 * Holds a wrapped signature dictionary in its store under an object number.
 */
package com.solvalio.pdf.objects;

public class IndirectSignatureDictionary extends IndirectObject {

	public IndirectSignatureDictionary(SignatureDictionary object, int number, IndirectObjectStore store) {
		super(object, number, store);
	}
}
