package com.solvalio.pdf.dialogs;

/**
 * How a measured value is shown in one unit: the unit's label, the factor that turns the value
 * of the unit before it (or points, for the first) into this unit, decimal ("D") or fractional
 * ("F") display with its denominator, the text between the number and the label, and the text
 * that follows the label when another unit comes after it (for example 5'-6").
 */
public class MeasurementValue {

	private final String label;
	private final double conversion;
	private final String format;
	private final int denominator;
	private final String labelSpacing;
	private final String separator;

	public MeasurementValue(String label, double conversion, String format, int denominator, String labelSpacing, String separator) {
		this.label = label;
		this.conversion = conversion;
		this.format = format;
		this.denominator = denominator;
		this.labelSpacing = labelSpacing;
		this.separator = separator;
	}

	public String getLabel() {
		return label;
	}

	public double getConversion() {
		return conversion;
	}

	public String getFormat() {
		return format;
	}

	public int getDenominator() {
		return denominator;
	}

	public String getLabelSpacing() {
		return labelSpacing;
	}

	public String getSeparator() {
		return separator;
	}
}
