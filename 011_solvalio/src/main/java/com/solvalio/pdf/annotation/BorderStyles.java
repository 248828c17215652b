package com.solvalio.pdf.annotation;

import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;

import java.awt.BasicStroke;

/**
 * Border style (BS) dictionaries of annotations.
 */
public class BorderStyles {

	/**
	 * The border style for a stroke: W is the line width, S is /D with the dash array in D for a
	 * dashed stroke, /S (solid) otherwise.
	 */
	public static PdfDictionary toDictionary(BasicStroke stroke) {
		PdfDictionary border = new PdfDictionary();
		border.put("Type", new PdfName("Border"));
		border.put("W", new PdfNumber(stroke.getLineWidth()));

		float[] dashes = stroke.getDashArray();
		if (dashes != null) {
			border.put("S", new PdfName("D"));
			PdfArray dash = new PdfArray();
			for (int i = 0; i < dashes.length; i++) {
				dash.add(new PdfNumber(dashes[i]));
			}
			border.put("D", dash);
		} else {
			border.put("S", new PdfName("S"));
		}
		return border;
	}
}
