package com.solvalio.docx.layout.indent;

/**
 * Combines the current indentation i with a constraint c; the shown implementations either ignore
 * c or scale it.
 */
public interface IndentOperation {

	/**
	 * Computes the indent n based on current indentation i and some constraint
	 * c.
	 * 
	 * @param i
	 *            current indentation
	 * @param c
	 *            constraint used to compute the indentation
	 * @return the new indentation
	 */
	float compute(float i, float c);
}
