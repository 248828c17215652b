package com.solvalio.function;

/**
 * Type 2 evaluation: output j is C0[j] + x^N * (C1[j] - C0[j]) for the single input x, which is
 * first clamped to the domain. Missing C0 and C1 stand for [0] and [1].
 */
public class ExponentialEvaluator implements FunctionEvaluator {

	private static final double[] DEFAULT_C0 = { 0 }, DEFAULT_C1 = { 1 };

	private ExponentialFunction function;

	ExponentialEvaluator(ExponentialFunction function) {
		this.function = function;
	}

	@Override
	public float[] evaluate(float[] inputs, float[] outputs) {
		double[] c0 = function.c0Values != null ? function.c0Values : DEFAULT_C0;
		double[] c1 = function.c1Values != null ? function.c1Values : DEFAULT_C1;
		double x = inputs[0];
		if (function.domain != null && function.domain.length > 0)
			x = Math.min(Math.max(x, function.domain[0][0]), function.domain[0][1]);

		double xn = Math.pow(x, function.exponent);
		if (outputs == null || outputs.length != c0.length)
			outputs = new float[c0.length];
		for (int j = 0; j < c0.length; j++)
			outputs[j] = (float) (c0[j] + xn * (c1[j] - c0[j]));

		if (function.range != null && function.range.length >= outputs.length)
			function.clampToRange(outputs, function.range);
		return outputs;
	}
}
