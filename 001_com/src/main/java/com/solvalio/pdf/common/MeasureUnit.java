package com.solvalio.pdf.common;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.MeasurementValue;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;

/**
 * One unit of a measurement: a number format of a Measure dictionary (its unit U, the factor C
 * from the unit before it, decimal or fractional display with its denominator, and the texts
 * around the label). The name is the unit's label.
 */
public class MeasureUnit extends MeasurementValue {

	public MeasureUnit(String label, double conversion, String format, int denominator, String labelSpacing, String separator) {
		super(label, conversion, format, denominator, labelSpacing, separator);
	}

	public String getName() {
		return getLabel();
	}

	/**
	 * The unit of a number format dictionary: U, C (1 when missing), F ("D" when missing), D (100
	 * when missing), SS (a space when missing) and RT.
	 */
	public static MeasureUnit fromDictionary(PdfDictionary numberFormat) throws PDFException {
		return new MeasureUnit(getString(numberFormat, "U", ""), numberFormat.get("C") != null ? ColorUtil.toDouble(numberFormat.get("C")) : 1, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				getString(numberFormat, "F", "D"), numberFormat.get("D") != null ? (int) ColorUtil.toDouble(numberFormat.get("D")) : 100, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				getString(numberFormat, "SS", " "), getString(numberFormat, "RT", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	private static String getString(PdfDictionary dictionary, String key, String defaultValue) throws PDFException {
		PdfObject value = dictionary.get(key);
		return value != null ? value.asString() : defaultValue;
	}
}
