package com.solvalio.function;

import com.solvalio.pdf.PDFException;

/**
 * Evaluates one function for given inputs. An evaluator may keep scratch arrays between calls, so
 * each one serves a single evaluation at a time.
 */
public interface FunctionEvaluator {

	/**
	 * Fills outputs, or a new array when outputs is null or of the wrong length, and returns it.
	 */
	public float[] evaluate(float[] inputs, float[] outputs) throws PDFException;
}
