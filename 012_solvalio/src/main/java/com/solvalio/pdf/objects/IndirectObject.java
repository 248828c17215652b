package com.solvalio.pdf.objects;

/**
 * An object of a document as held by an IndirectObjectStore: the wrapped object and its object
 * number. The store keeps one per number, so instances compare by identity.
 */
public abstract class IndirectObject {
	private BaseObject baseObject;
	private int number;
	private IndirectObjectStore store;

	protected IndirectObject(BaseObject baseObject, int number, IndirectObjectStore store) {
		this.baseObject = baseObject;
		this.number = number;
		this.store = store;
	}

	public BaseObject getBaseObject() {
		return baseObject;
	}

	public int getNumber() {
		return number;
	}
}
