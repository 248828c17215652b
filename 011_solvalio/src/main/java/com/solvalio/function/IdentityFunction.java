/*
 * Gives an evaluator that copies its inputs to its outputs unchanged.
 */
package com.solvalio.function;

/**
 * The Identity function: every output equals its input.
 */
public class IdentityFunction extends PdfFunction {

	@Override
	public FunctionEvaluator createEvaluator() {
		return new FunctionEvaluator() {
			@Override
			public float[] evaluate(float[] inputs, float[] outputs) {
				// A null or wrong-length array is replaced, so the output count always equals the
				// input count.
				if (outputs == null || outputs.length != inputs.length)
					outputs = new float[inputs.length];
				System.arraycopy(inputs, 0, outputs, 0, inputs.length);
				return outputs;
			}
		};
	}
}
