/*
 * Holds an AtomicObject in its store under a given object number.
 */
package com.solvalio.pdf.objects;

public class IndirectAtomicObject extends IndirectObject {

	public IndirectAtomicObject(AtomicObject object, int number, IndirectObjectStore store) {
		super(object, number, store);
	}
}
