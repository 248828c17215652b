package com.solvalio.function;

/**
 * Type 0 evaluation with one input: linear interpolation between the two nearest samples.
 */
public class SampledFunction1D extends SampledFunctionND {

	SampledFunction1D(SampledFunction function) {
		super(function);
	}
}
