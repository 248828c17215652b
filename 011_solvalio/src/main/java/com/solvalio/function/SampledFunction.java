/*
 * Reads a sampled function's sample bytes together with its Size, BitsPerSample, Encode and Decode
 * entries, filling in defaults for Encode and Decode, and picks an evaluator specialized by input
 * count.
 */
package com.solvalio.function;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.dialogs.ColorUtil;

public class SampledFunction extends PdfFunction {

	private static final String SIZE_KEY = "Size", BITS_KEY = "BitsPerSample", ENCODE_KEY = "Encode", DECODE_KEY = "Decode";

	int[] sizes;
	int bitsPerSample;
	/**
	 * Largest value a sample can hold: 8 bits give 255, and 32 bits give 4294967295, which needs a
	 * long.
	 */
	long maxSample;
	float[][] encodeRanges;
	float[][] decodeRanges;
	byte[] samples;

	public SampledFunction(PdfStream functionStream) throws PDFException {
		super(functionStream);

		samples = functionStream.getDecodedBytes();

		// Read sampled function dictionary entries
		PdfArray sizes = (PdfArray) functionStream.get(SIZE_KEY);
		this.sizes = new int[sizes.size()];
		for (int i = 0; i < sizes.size(); i++)
			this.sizes[i] = ColorUtil.toInt(sizes.get(i));

		bitsPerSample = ColorUtil.toInt(functionStream.get(BITS_KEY));

		// Max allowable value in samples stream
		maxSample = (long) Math.pow(2, bitsPerSample) - 1;

		// Encode and decode values are necessary for interpolation. Missing
		// ones get default values.
		encodeRanges = readRanges((PdfArray) functionStream.get(ENCODE_KEY));
		// Default Encode maps each input onto its full sample grid, so Size [21] gives {0, 20}.
		if (encodeRanges == null) {
			encodeRanges = new float[this.sizes.length][2];
			for (int i = 0; i < this.sizes.length; i++) {
				encodeRanges[i][0] = 0;
				encodeRanges[i][1] = this.sizes[i] - 1;
			}
		}

		decodeRanges = readRanges((PdfArray) functionStream.get(DECODE_KEY));
		// Without Decode, the Range array itself is reused, so both fields point at the same rows.
		if (decodeRanges == null)
			decodeRanges = range;
	}

	@Override
	public FunctionEvaluator createEvaluator() {
		// One input uses the 1D evaluator, two use the 2D one, and any other count uses the
		// general N-dimensional one.
		if (this.domain.length == 1)
			return new SampledFunction1D(this);
		else if (this.domain.length == 2)
			return new SampledFunction2D(this);
		else
			return new SampledFunctionND(this);
	}
}
