package com.solvalio.font;

import java.util.Arrays;

/**
 * A codespacerange entry: the codes from start to end, each codeLength bytes long. While a CMap
 * is read it also holds one mapped value per code, -1 for a code with none.
 */
public class CodeSpaceRange extends CidRange {

	private final int codeLength;

	/**
	 * Mapped value per code, indexed by code - start; null before startMapping and after
	 * clearMappings.
	 */
	int[] mappings;

	public CodeSpaceRange(long start, long end, int codeLength) {
		super(start, end, 0);
		this.codeLength = codeLength;
	}

	public int getCodeLength() {
		return codeLength;
	}

	/**
	 * @return the number of codes in the range
	 */
	public int getSize() {
		return (int) (end - start + 1);
	}

	/**
	 * Marks every code of the range unmapped.
	 */
	public void startMapping() {
		mappings = new int[getSize()];
		Arrays.fill(mappings, -1);
	}

	public boolean hasMappings() {
		return mappings != null;
	}

	public void setMapping(int index, int value) {
		mappings[index] = value;
	}

	/**
	 * @return the value mapped to the code at start + index, -1 if none
	 */
	public long getMapping(int index) {
		return mappings[index];
	}

	public void clearMappings() {
		mappings = null;
	}
}
