package com.solvalio.function;

/**
 * Type 0 evaluation with any number of inputs. Each input is clamped to its domain, encoded onto
 * the sample grid, and the outputs are interpolated linearly between the surrounding samples along
 * every input, then decoded and clamped to the range.
 */
public class SampledFunctionND implements FunctionEvaluator {

	protected SampledFunction function;
	private int outputCount;
	private int[] strides;

	SampledFunctionND(SampledFunction function) {
		this.function = function;
		outputCount = function.range.length;
		strides = new int[function.sizes.length];
		// The first input varies fastest in the sample table.
		int stride = outputCount;
		for (int i = 0; i < strides.length; i++) {
			strides[i] = stride;
			stride *= function.sizes[i];
		}
	}

	@Override
	public float[] evaluate(float[] inputs, float[] outputs) {
		int m = function.sizes.length;
		int[] base = new int[m];
		double[] frac = new double[m];

		for (int i = 0; i < m; i++) {
			double x = Math.min(Math.max(inputs[i], function.domain[i][0]), function.domain[i][1]);
			double e = interpolate(x, function.domain[i][0], function.domain[i][1],
					function.encodeRanges[i][0], function.encodeRanges[i][1]);
			e = Math.min(Math.max(e, 0), function.sizes[i] - 1);
			base[i] = (int) Math.floor(e);
			if (base[i] >= function.sizes[i] - 1) {
				base[i] = Math.max(function.sizes[i] - 1, 0);
				frac[i] = 0;
			} else {
				frac[i] = e - base[i];
			}
		}

		if (outputs == null || outputs.length != outputCount)
			outputs = new float[outputCount];

		for (int j = 0; j < outputCount; j++) {
			double value = 0;
			// Every corner of the cell around the point contributes by the product of its weights.
			for (int corner = 0; corner < (1 << m); corner++) {
				double weight = 1;
				int index = j;
				for (int i = 0; i < m; i++) {
					boolean upper = (corner & (1 << i)) != 0;
					if (upper) {
						if (frac[i] == 0) {
							weight = 0;
							break;
						}
						weight *= frac[i];
						index += (base[i] + 1) * strides[i];
					} else {
						weight *= 1 - frac[i];
						index += base[i] * strides[i];
					}
				}
				if (weight != 0)
					value += weight * sample(index);
			}
			double d = interpolate(value, 0, function.maxSample,
					function.decodeRanges[j][0], function.decodeRanges[j][1]);
			outputs[j] = (float) d;
		}

		function.clampToRange(outputs, function.range);
		return outputs;
	}

	/**
	 * Reads sample number index from the packed, high-bit-first sample data. Samples past the end
	 * of the data read as 0.
	 */
	protected long sample(int index) {
		int bits = function.bitsPerSample;
		long bitPos = (long) index * bits;
		long value = 0;
		for (int b = 0; b < bits; b++, bitPos++) {
			int byteIndex = (int) (bitPos >> 3);
			int bit = 0;
			if (byteIndex < function.samples.length)
				bit = (function.samples[byteIndex] >> (7 - (int) (bitPos & 7))) & 1;
			value = (value << 1) | bit;
		}
		return value;
	}

	protected static double interpolate(double x, double xmin, double xmax, double ymin, double ymax) {
		if (xmax == xmin)
			return ymin;
		return ymin + (x - xmin) * (ymax - ymin) / (xmax - xmin);
	}
}
