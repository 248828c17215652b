/*
 * Holds a wrapped page tree node in its store under an object number.
 */
package com.solvalio.pdf.objects;

public class IndirectPageTreeNode extends IndirectObject {

	public IndirectPageTreeNode(PageTreeNode object, int number, IndirectObjectStore store) {
		super(object, number, store);
	}
}
