package com.solvalio.function;

import com.solvalio.pdf.PDFException;

/**
 * Type 3 evaluation: the clamped input picks the sub-function whose Bounds interval holds it, is
 * mapped from that interval onto the sub-function's Encode pair, and the sub-function's outputs
 * are returned.
 */
public class StitchingEvaluator implements FunctionEvaluator {

	private StitchingFunction function;
	private FunctionEvaluator[] evaluators;
	private float[] subInput = new float[1];

	StitchingEvaluator(StitchingFunction function) {
		this.function = function;
		evaluators = new FunctionEvaluator[function.subFunctions.length];
	}

	@Override
	public float[] evaluate(float[] inputs, float[] outputs) throws PDFException {
		double d0 = function.domain[0][0], d1 = function.domain[0][1];
		double x = Math.min(Math.max(inputs[0], d0), d1);

		double[] bounds = function.bounds;
		int k = 0;
		while (k < bounds.length && x >= bounds[k])
			k++;
		// The top of the domain belongs to the last interval.
		if (k == bounds.length && k > 0 && x == d1 && bounds[k - 1] == d1)
			k--;
		if (k >= evaluators.length)
			k = evaluators.length - 1;

		double lower = k == 0 ? d0 : bounds[k - 1];
		double upper = k == bounds.length ? d1 : bounds[k];
		double e0 = function.encode[2 * k], e1 = function.encode[2 * k + 1];
		double t = upper == lower ? e0 : e0 + (x - lower) * (e1 - e0) / (upper - lower);

		if (evaluators[k] == null)
			evaluators[k] = function.subFunctions[k].createEvaluator();
		subInput[0] = (float) t;
		outputs = evaluators[k].evaluate(subInput, outputs);

		if (function.range != null && function.range.length >= outputs.length)
			function.clampToRange(outputs, function.range);
		return outputs;
	}
}
