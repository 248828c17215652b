/*
 * Base for PDF function types. The dictionary constructor reads Domain and Range into [n][2]
 * arrays of min/max pairs, which subclasses and evaluators use for clamping. Subclasses supply
 * createEvaluator. parseFunction turns a shading's function entry into a single function, or into
 * a MultiOutputFunction built from an array of them, looking each one up through the
 * ResourceContext.
 */
package com.solvalio.function;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.dialogs.ColorUtil;

public abstract class PdfFunction {

	private static final String DOMAIN_KEY = "Domain", RANGE_KEY = "Range";

	/**
	 * One row per input: domain[i][0] is the lower bound and domain[i][1] the upper bound.
	 */
	protected float[][] domain;
	protected float[][] range;

	public PdfFunction() {

	}

	PdfFunction(PdfDictionary dict) throws PDFException {
		// Read in domain and range information
		PdfArray domain = (PdfArray) dict.get(DOMAIN_KEY);
		// Domain has no null check, so it must be present; the PDF array [0 1 0 1] becomes
		// {{0,1},{0,1}}, meaning two inputs.
		this.domain = new float[domain.size() / 2][2];
		for (int i = 0; i < domain.size(); i += 2) {
			this.domain[i / 2][0] = ColorUtil.toFloat(domain.get(i));
			this.domain[i / 2][1] = ColorUtil.toFloat(domain.get(i + 1));
		}

		// Range is optional here, since readRanges returns null when it is absent.
		this.range = readRanges((PdfArray) dict.get(RANGE_KEY));
	}

	public static PdfFunction parseFunction(PdfObject object, ResourceContext res) throws PDFException {
		if (object instanceof PdfDictionary)
			return res.getFunction(object);
		else if (object instanceof PdfArray) {
			// An array entry becomes one function per element, combined into a single
			// MultiOutputFunction.
			PdfArray array = (PdfArray) object;
			PdfFunction[] functions = new PdfFunction[array.size()];

			for (int i = 0; i < functions.length; i++)
				functions[i] = res.getFunction(array.get(i));

			return new MultiOutputFunction(functions);
		} else
			throw new PDFException("Invalid function entry in shading definition: " + object);
	}

	protected float[][] readRanges(PdfArray rangesArray) throws PDFException {
		if (rangesArray != null) {
			float[][] ranges = new float[rangesArray.size() / 2][2];
			for (int i = 0; i < rangesArray.size(); i += 2) {
				ranges[i / 2][0] = ColorUtil.toFloat(rangesArray.get(i));
				ranges[i / 2][1] = ColorUtil.toFloat(rangesArray.get(i + 1));
			}
			return ranges;
		} else
			return null;
	}

	public abstract FunctionEvaluator createEvaluator();

	/**
	 * Needs at least o.length rows in range. Each value is raised to its lower bound and then
	 * lowered to its upper bound, so 1.3 with bounds [0,1] becomes 1.
	 */
	protected void clampToRange(float[] o, float[][] range) {
		for (int i = 0; i < o.length; i++) {
			o[i] = Math.max(o[i], range[i][0]);
			o[i] = Math.min(o[i], range[i][1]);
		}
	}

	/**
	 * @return the range
	 */
	public float[][] getRange() {
		return range;
	}
}
