/*
 * Reads an exponential function's exponent N and its optional C0 and C1 output arrays into
 * doubles, after the base constructor has read Domain and Range; ExponentialEvaluator, which
 * receives this object, does the evaluation.
 */
package com.solvalio.function;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.dialogs.ColorUtil;

public class ExponentialFunction extends PdfFunction {

	private static final String C0_KEY = "C0", C1_KEY = "C1", N_KEY = "N";

	double[] c0Values, c1Values;
	double exponent;

	public ExponentialFunction(PdfDictionary functionDictionary) throws PDFException {
		super(functionDictionary);

		// N is read unconditionally, while an absent C0 or C1 leaves its field null.
		exponent = ColorUtil.toDouble(functionDictionary.get(N_KEY));

		PdfArray C0 = (PdfArray) functionDictionary.get(C0_KEY);
		if (C0 != null) {
			c0Values = new double[C0.size()];
			for (int i = 0; i < C0.size(); i++) {
				c0Values[i] = ColorUtil.toDouble(C0.get(i));
			}
		}

		PdfArray C1 = (PdfArray) functionDictionary.get(C1_KEY);
		if (C1 != null) {
			c1Values = new double[C1.size()];
			for (int i = 0; i < C1.size(); i++)
			{
				c1Values[i] = ColorUtil.toDouble(C1.get(i));
			}
		}
	}

	@Override
	public FunctionEvaluator createEvaluator() {
		return new ExponentialEvaluator(this);
	}
}
