/*
 * Reads a stitching function: its sub-functions, built through the shared FunctionFactory so
 * referenced ones are cached, plus flat Bounds and Encode arrays; StitchingEvaluator does the
 * evaluation.
 */
package com.solvalio.function;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.dialogs.ColorUtil;

public class StitchingFunction extends PdfFunction {

	private static final String FUNCTIONS_KEY = "Functions", BOUNDS_KEY = "Bounds", ENCODE_KEY = "Encode";

	PdfFunction[] subFunctions;
	double[] bounds;
	double[] encode;

	public StitchingFunction(PdfDictionary dict, FunctionFactory factory) throws PDFException {
		super(dict);

		// Read in the sub-functions
		PdfArray functionArray = (PdfArray) dict.get(FUNCTIONS_KEY);
		// Functions, Bounds and Encode have no null checks, so all three must be present.
		subFunctions = new PdfFunction[functionArray.size()];
		for (int i = 0; i < functionArray.size(); i++)
			subFunctions[i] = factory.getFunction(functionArray.get(i));

		// Load bounds and encode info
		PdfArray boundsArray = (PdfArray) dict.get(BOUNDS_KEY);
		bounds = new double[boundsArray.size()];
		for (int i = 0; i < boundsArray.size(); i++)
			bounds[i] = ColorUtil.toDouble(boundsArray.get(i));

		PdfArray encodeArray = (PdfArray) dict.get(ENCODE_KEY);
		// Encode stays a flat list of numbers and is not split into min/max rows as Domain is.
		encode = new double[encodeArray.size()];
		for (int i = 0; i < encodeArray.size(); i++)
			encode[i] = ColorUtil.toDouble(encodeArray.get(i));
	}

	@Override
	public FunctionEvaluator createEvaluator() {
		return new StitchingEvaluator(this);
	}
}
