package com.solvalio.pdf.objects;

/**
 * An indirect reference to a stream object (a content stream, form or image) in a document's
 * object table. It resolves, compares and writes as any other reference.
 */
public class PdfContentStream extends PdfReference {

	/**
	 * The object table of a reference, seen as the owner of the objects it holds.
	 */
	public static class Owner {

		private final ObjectTable table;

		Owner(ObjectTable table) {
			this.table = table;
		}

		public ObjectTable getTable() {
			return table;
		}

		/**
		 * Lets go of the object the reference points to: the table holds null under it from now
		 * on, so the object is neither kept nor written.
		 */
		public void release(PdfReference reference) {
			if (table != null) {
				table.putObject(reference, new PdfNull());
			}
		}
	}

	public PdfContentStream(ObjectTable xref, int objectNumber, int generationNumber) {
		super(xref, objectNumber, generationNumber);
	}

	/**
	 * The object table the reference belongs to.
	 */
	public Owner getOwner() {
		return new Owner(getXRef());
	}
}
