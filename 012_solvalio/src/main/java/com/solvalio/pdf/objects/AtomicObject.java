package com.solvalio.pdf.objects;

/**
 * Wraps an object that holds no references: a number, string, name, boolean, null or stream data.
 */
public class AtomicObject implements BaseObject {
	private PdfObject object;

	public AtomicObject(PdfObject object) {
		this.object = object;
	}
}
