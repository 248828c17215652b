package com.solvalio.xref;

import java.text.DecimalFormat;

/**
 * An in-use entry of a cross-reference table.
 */
public class XrefEntry implements Comparable {
	protected int objectNumber;
	protected int generation;
	protected long offset;

	protected static final DecimalFormat offsetFormat = new DecimalFormat(
			"0000000000");
	protected static final DecimalFormat generationFormat = new DecimalFormat(
			"00000");
	
	public XrefEntry(int objectNumber, int generation, long offset) {
		this.objectNumber = objectNumber;
		this.generation = generation;
		this.offset = offset;
	}

	/**
	 * Compares this object with the specified object for order. Returns a
	 * negative integer, zero, or a positive integer as this object is less
	 * than, equal to, or greater than the specified object.
	 * 
	 * @throws ClassCastException
	 *             if the specified object's type prevents it from being
	 *             compared to this Object.
	 */
	public int compareTo(Object o) {
		if(!( o instanceof XrefEntry))
			throw new ClassCastException();
		XrefEntry entry = (XrefEntry)o;
		
		// Ordered by object number only; the generation is ignored, and equal numbers compare as
		// 0.
		if(getObjectNumber() < entry.getObjectNumber())
			return -1;
		else if(getObjectNumber() > entry.getObjectNumber())
			return 1;
		else
			return 0;
	}

	public long getOffset() {
		return offset;
	}

	public int getObjectNumber() {
		return objectNumber;
	}

	public int getGeneration() {
		return generation;
	}

	/**
	 * offsetBase is added to the stored offset; offset 17 with base 1000 and generation 0 gives
	 * "0000001017 00000 n \n".
	 */
	public String formatEntry(long offsetBase) {
		return offsetFormat.format(offset+offsetBase) + " " + generationFormat.format(generation) + " n \n";
	}
}
