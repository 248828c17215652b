package com.solvalio.function;

import com.solvalio.pdf.PDFException;

/**
 * An array of functions taken as one: every function gets the same inputs, and their outputs are
 * placed one after the other, in array order.
 */
public class MultiOutputFunction extends PdfFunction {

	private PdfFunction[] functions;

	public MultiOutputFunction(PdfFunction[] functions) {
		this.functions = functions;
	}

	@Override
	public FunctionEvaluator createEvaluator() {
		final FunctionEvaluator[] evaluators = new FunctionEvaluator[functions.length];
		for (int i = 0; i < functions.length; i++)
			evaluators[i] = functions[i].createEvaluator();

		return new FunctionEvaluator() {
			private float[][] parts = new float[evaluators.length][];

			@Override
			public float[] evaluate(float[] inputs, float[] outputs) throws PDFException {
				int count = 0;
				for (int i = 0; i < evaluators.length; i++) {
					parts[i] = evaluators[i].evaluate(inputs, parts[i]);
					count += parts[i].length;
				}
				if (outputs == null || outputs.length != count)
					outputs = new float[count];
				int pos = 0;
				for (int i = 0; i < parts.length; i++) {
					System.arraycopy(parts[i], 0, outputs, pos, parts[i].length);
					pos += parts[i].length;
				}
				return outputs;
			}
		};
	}
}
