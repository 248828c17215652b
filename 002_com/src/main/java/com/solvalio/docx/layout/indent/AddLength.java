/*
 * Indent operation that adds a fixed length, converted to points, to the current indent and
 * ignores the constraint.
 */
package com.solvalio.docx.layout.indent;

import com.solvalio.layout.measure.Measure;

/**
 * Increases indentation by a fixed length
 */
public class AddLength implements IndentOperation {

	Measure length;

	public AddLength(Measure m) {
		length = m;
	}

	@Override
	public float compute(float i, float c) {
		// 12700 EMU make one point, so a length of 127000 EMU with i = 5 gives 15.
		return length.getEmuExact() / 12700f + i;
	}

}
