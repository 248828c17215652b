package com.solvalio.notes.tools;

import com.solvalio.annotation.tool.MeasureDialog;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.dialogs.MeasurementValue;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.xfa.text.MeasurementContent;

import java.util.Vector;

/**
 * The scale of the measure dialog written into a measuring annotation as its Measure dictionary:
 * the scale text (R) and number formats for the X axis, the Y axis when calibrated apart, the
 * distances shown (D) and the areas (A), each with its unit (U), its factor (C), its format (F)
 * and the denominator of fractions (D).
 */
final class MeasureScale {

	private MeasureScale() {
	}

	static void apply(Annotation annotation, MeasureDialog dialog) throws PDFException {
		MeasurementContent content = new MeasurementContent();
		dialog.writeMeasurement(content);
		PdfDictionary measure = new PdfDictionary();
		measure.put("Type", new PdfName("Measure")); //$NON-NLS-1$ //$NON-NLS-2$
		measure.put("Subtype", new PdfName("RL")); //$NON-NLS-1$ //$NON-NLS-2$
		measure.put("R", new PdfString(content.getLabel())); //$NON-NLS-1$
		measure.put("X", formats(content.getPrimaryValues())); //$NON-NLS-1$
		if (content.getSecondaryValues() != null) {
			measure.put("Y", formats(content.getSecondaryValues())); //$NON-NLS-1$
		}
		measure.put("D", formats(content.getAlternateValues())); //$NON-NLS-1$
		measure.put("A", formats(content.getAreaValues())); //$NON-NLS-1$
		annotation.getDictionary().put("Measure", measure); //$NON-NLS-1$
	}

	private static PdfArray formats(Vector values) {
		PdfArray array = new PdfArray();
		for (Object v : values) {
			MeasurementValue value = (MeasurementValue) v;
			PdfDictionary format = new PdfDictionary();
			format.put("Type", new PdfName("NumberFormat")); //$NON-NLS-1$ //$NON-NLS-2$
			format.put("U", new PdfString(value.getLabel())); //$NON-NLS-1$
			format.put("C", new PdfNumber(value.getConversion())); //$NON-NLS-1$
			format.put("F", new PdfName(value.getFormat())); //$NON-NLS-1$
			format.put("D", new PdfNumber(value.getDenominator())); //$NON-NLS-1$
			array.add(format);
		}
		return array;
	}
}
