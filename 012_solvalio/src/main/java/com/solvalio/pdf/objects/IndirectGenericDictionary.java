/*
 * Holds a GenericDictionary in its store under a given object number.
 */
package com.solvalio.pdf.objects;

public class IndirectGenericDictionary extends IndirectObject {

	public IndirectGenericDictionary(GenericDictionary object, int number, IndirectObjectStore store) {
		super(object, number, store);
	}
}
