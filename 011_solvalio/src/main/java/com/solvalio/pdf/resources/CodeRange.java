/*
 * Represents an inclusive range of codes from start to end, carrying a character and an index,
 * ordered by start alone.
 */
package com.solvalio.pdf.resources;

public class CodeRange implements Comparable<CodeRange> {
	int start, end;
	char character;
	int index;
	
	public int getLength() {
		// Both bounds count, so start 5 and end 7 give 3.
		return end - start + 1;
	}
	
	@Override
	public int compareTo(CodeRange that) {
		if (that == null)
			throw new NullPointerException();
		
		if (that.start > start)
			return -1;
		
		if (that.start < start)
			return 1;
		
		return 0;
	}
}
