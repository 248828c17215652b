package com.solvalio.xref;

/**
 * An entry of a cross-reference stream for an object stored in an object stream (type 2): the
 * number of the object stream and the object's index within it. Such objects have generation 0.
 */
public class XRefCompressedEntry extends XrefEntry {
	protected int objectStreamNumber;
	protected int indexInStream;

	public XRefCompressedEntry(int objectNumber, int objectStreamNumber, int indexInStream) {
		super(objectNumber, 0, 0);
		this.objectStreamNumber = objectStreamNumber;
		this.indexInStream = indexInStream;
	}

	public int getObjectStreamNumber() {
		return objectStreamNumber;
	}

	public int getIndexInStream() {
		return indexInStream;
	}
}
