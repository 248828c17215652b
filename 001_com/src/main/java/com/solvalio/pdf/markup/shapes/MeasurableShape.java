package com.solvalio.pdf.markup.shapes;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.ShapeAnnotation;
import com.solvalio.pdf.common.MeasureUnit;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Vector;

/**
 * The shape of an annotation that measures (a dimension line, polyline or polygon with a Measure
 * dictionary): its distance units (the D number formats, else those of the X axis) and area units
 * (the A number formats), and the text of a value in a list of units.
 */
public abstract class MeasurableShape extends MarkupShape {

	protected MeasurableShape(ShapeAnnotation annotation) {
		super(annotation);
	}

	protected ShapeAnnotation getShapeAnnotation() {
		return (ShapeAnnotation) getAnnotation();
	}

	/**
	 * The units lengths are given in, first unit first; null without a Measure dictionary.
	 */
	public Vector<MeasureUnit> getDistanceUnits() {
		Vector<MeasureUnit> units = getUnits("D"); //$NON-NLS-1$
		return units != null ? units : getUnits("X"); //$NON-NLS-1$
	}

	/**
	 * The units areas are given in, first unit first; null when the Measure dictionary has none.
	 */
	public Vector<MeasureUnit> getAreaUnits() {
		return getUnits("A"); //$NON-NLS-1$
	}

	/**
	 * The factor of the first distance unit from the units of the X axis; 1 without distance
	 * units of their own.
	 */
	protected double getDistanceConversion() {
		Vector<MeasureUnit> units = getUnits("D"); //$NON-NLS-1$
		return units != null ? units.get(0).getConversion() : 1;
	}

	/**
	 * The factor of the first area unit from the square of the X axis units; 1 without one.
	 */
	protected double getAreaConversion() {
		Vector<MeasureUnit> units = getAreaUnits();
		return units != null && !units.isEmpty() ? units.get(0).getConversion() : 1;
	}

	/**
	 * Whether the annotation carries a Measure dictionary.
	 */
	protected boolean hasMeasure() {
		return getMeasure() != null;
	}

	private PdfDictionary getMeasure() {
		PdfDictionary dictionary = getAnnotation().getDictionary();
		if (dictionary == null) {
			return null;
		}
		try {
			PdfObject measure = dictionary.get("Measure"); //$NON-NLS-1$
			return measure instanceof PdfDictionary ? (PdfDictionary) measure : null;
		} catch (PDFException e) {
			// an unreadable Measure counts as none
			return null;
		}
	}

	private Vector<MeasureUnit> getUnits(String key) {
		PdfDictionary measure = getMeasure();
		if (measure == null) {
			return null;
		}
		try {
			PdfObject formats = measure.get(key);
			if (!(formats instanceof PdfArray) || ((PdfArray) formats).size() == 0) {
				return null;
			}
			Vector<MeasureUnit> units = new Vector<MeasureUnit>();
			for (int i = 0; i < ((PdfArray) formats).size(); i++) {
				PdfObject format = ((PdfArray) formats).get(i);
				if (format instanceof PdfDictionary) {
					units.add(MeasureUnit.fromDictionary((PdfDictionary) format));
				}
			}
			return units.isEmpty() ? null : units;
		} catch (PDFException e) {
			return null;
		}
	}

	/**
	 * The text of a value given in the first unit of the list. Each unit but the last takes the
	 * whole part and passes the rest on, converted by the next unit's factor; the last is written
	 * as a decimal with as many places as its denominator has zeros (D, 100 gives two) or, with
	 * format F, as a fraction of its denominator. Each number is followed by the label spacing and
	 * the label, and each unit but the last by its separator (a space when it has none). With
	 * [ft, in (C 12)], 1.5 gives "1 ft 6 in".
	 */
	public static String formatMeasurement(double value, List units) {
		if (units == null || units.isEmpty()) {
			return new DecimalFormat("0.##").format(value); //$NON-NLS-1$
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < units.size(); i++) {
			MeasureUnit unit = (MeasureUnit) units.get(i);
			if (i > 0) {
				value = value * unit.getConversion();
				MeasureUnit previous = (MeasureUnit) units.get(i - 1);
				if (previous.getSeparator() == null || previous.getSeparator().length() == 0) {
					text.append(' ');
				}
			}
			if (i < units.size() - 1) {
				double whole = Math.floor(value);
				if (carries(value - whole, units, i)) {
					whole++;
				}
				text.append((long) whole);
				value = Math.max(0, value - whole);
			} else {
				text.append(formatNumber(value, unit));
			}
			if (unit.getLabel() != null && unit.getLabel().length() > 0) {
				text.append(unit.getLabelSpacing() != null ? unit.getLabelSpacing() : " ").append(unit.getLabel()); //$NON-NLS-1$
			}
			if (i < units.size() - 1 && unit.getSeparator() != null) {
				text.append(unit.getSeparator());
			}
		}
		return text.toString();
	}

	private static boolean carries(double rest, List units, int index) {
		double factor = 1;
		for (int j = index + 1; j < units.size(); j++) {
			factor *= ((MeasureUnit) units.get(j)).getConversion();
		}
		// the rest carries when the last unit writes it as a whole next unit
		MeasureUnit last = (MeasureUnit) units.get(units.size() - 1);
		return factor > 0 && formatNumber(rest * factor, last).equals(formatNumber(factor, last));
	}

	private static String formatNumber(double value, MeasureUnit unit) {
		int denominator = unit.getDenominator() > 0 ? unit.getDenominator() : 100;
		if ("F".equals(unit.getFormat())) { //$NON-NLS-1$
			long whole = (long) Math.floor(value);
			long numerator = Math.round((value - whole) * denominator);
			if (numerator == denominator) {
				whole++;
				numerator = 0;
			}
			return numerator == 0 ? Long.toString(whole) : whole + " " + numerator + "/" + denominator; //$NON-NLS-1$ //$NON-NLS-2$
		}
		int places = 0;
		for (int d = denominator; d >= 10; d /= 10) {
			places++;
		}
		StringBuilder pattern = new StringBuilder("0"); //$NON-NLS-1$
		if (places > 0) {
			pattern.append('.');
			for (int i = 0; i < places; i++) {
				pattern.append('#');
			}
		}
		return new DecimalFormat(pattern.toString()).format(value);
	}
}
