package com.solvalio.function;

/**
 * Type 0 evaluation with two inputs: bilinear interpolation between the four nearest samples.
 */
public class SampledFunction2D extends SampledFunctionND {

	SampledFunction2D(SampledFunction function) {
		super(function);
	}
}
