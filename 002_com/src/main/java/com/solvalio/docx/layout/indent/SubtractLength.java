/*
 * Indent operation that subtracts a fixed length in points from the current indent and ignores the
 * constraint.
 */
package com.solvalio.docx.layout.indent;

import com.solvalio.layout.measure.Measure;

/**
 * Reduces indentation by a fixed length
 */
public class SubtractLength implements IndentOperation {

	Measure length;

	public SubtractLength(Measure m) {
		length = m;
	}

	@Override
	public float compute(float i, float c) {
		// No lower bound applies, so the result can drop below zero.
		return i - length.getPointsExact();
	}

}
