package com.solvalio.xref;

/**
 * A free entry of a cross-reference table. In place of an offset it holds the number of the next
 * free object, so the free entries form a chain starting at object 0.
 */
public class FreeXrefEntry extends XrefEntry {
	protected int nextFree;

	public FreeXrefEntry(int objectNumber, int generation) {
		super(objectNumber, generation, 0);
	}

	public int getNextFree() {
		return nextFree;
	}

	public void setNextFree(int nextFree) {
		this.nextFree = nextFree;
	}

	/**
	 * The next free number is written unchanged, offsetBase does not apply to it; object 0 with
	 * generation 65535 at the end of the chain gives "0000000000 65535 f \n".
	 */
	public String formatEntry(long offsetBase) {
		return offsetFormat.format(nextFree) + " " + generationFormat.format(generation) + " f \n";
	}
}
