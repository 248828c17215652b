package com.solvalio.pdf.document;

import com.solvalio.pdf.dialogs.ColorUtil;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;

import java.util.Vector;

/**
 * One entry of a NumberFormat array, read from and written back to PDF dictionaries under the key
 * constants below.
 */
public class PdfNumberFormat {

	private static final String TYPE_NUMBER_FORMAT = "NumberFormat"; //$NON-NLS-1$
	public static final String UNIT_KEY = "U"; //$NON-NLS-1$
	public static final String CONVERSION_KEY = "C"; //$NON-NLS-1$
	public static final String FORMAT_KEY = "F"; //$NON-NLS-1$
	public static final String DECIMAL_KEY = "D"; //$NON-NLS-1$
	public static final String FRACTION_DISPLAY_KEY = "FD"; //$NON-NLS-1$
	public static final String PREFIX_KEY = "PS"; //$NON-NLS-1$
	public static final String SUFFIX_KEY = "SS"; //$NON-NLS-1$

	/**
	 * The dictionary type, always NumberFormat.
	 */
	private String type = TYPE_NUMBER_FORMAT;

	/**
	 * Specifies the label for that unit.
	 */
	private String unit;

	/**
	 * The conversion factor for this unit.
	 */
	private double conversionFactor = 1.0;

	/**
	 * Specifies the format in which the number will be displayed to the user.
	 */
	private String formatString;

	/**
	 * Specifies the precision that the number will be rounded off to for this
	 * unit.
	 */
	private int decimalPlaces = 100;

	/**
	 * Whether the value is displayed as a fraction, stored under the FD key.
	 */
	private boolean fractionDisplay;

	/**
	 * Specifies the prefix text that is to be displayed before the numeric
	 * value.
	 */
	private String prefix;

	/**
	 * Specifies the suffix text that is to be displayed after the numeric
	 * value.
	 */
	private String suffix;

	private PdfNumberFormat() {
	}

	/**
	 * fractionDisplay is true unless the unit is exactly one double-quote character.
	 */
	public PdfNumberFormat(String unit, double conversionFactor, String formatString,
			int decimalPlaces, String prefix, String suffix) {
		this.unit = unit;
		this.conversionFactor = conversionFactor;
		this.formatString = formatString;
		this.decimalPlaces = decimalPlaces;
		this.fractionDisplay = !ColorUtil.isEqual(unit, "\"");
		this.prefix = prefix;
		this.suffix = suffix;
	}

	public static Vector<PdfNumberFormat> readFormats(PdfArray array) throws PDFException {
		Vector<PdfNumberFormat> formats = new Vector<PdfNumberFormat>();

		for (int x = 0; x < array.size(); x++) {
			// Every element must be a dictionary, or the cast throws.
			PdfDictionary rd = (PdfDictionary) array.get(x);

			PdfNumberFormat numberFormat = new PdfNumberFormat();

			// check for type field. If it is there, it should be NumberFormat
			PdfObject typeObject = rd.get("Type"); //$NON-NLS-1$
			// Entries with another Type are skipped, so the result can be shorter than the array
			// and indexes need not line up.
			if (typeObject == null || (typeObject != null && typeObject.nameEquals(TYPE_NUMBER_FORMAT))) {
				// common properties
				numberFormat.type = TYPE_NUMBER_FORMAT;

				// unit label
				PdfObject u = rd.get(UNIT_KEY);
				if (u != null && u instanceof PdfString) {
					numberFormat.unit = ((PdfString) u).getText();
				}

				// conversion factor
				PdfObject c = rd.get(CONVERSION_KEY);
				// Unlike the other keys, this value is not type-checked before conversion.
				numberFormat.conversionFactor = ColorUtil.toDouble(c);
				// format string
				PdfObject f = rd.get(FORMAT_KEY);
				if (f != null && f instanceof PdfName) {
					numberFormat.formatString = ((PdfName) f).toString();
				}

				// precision
				PdfObject d = rd.get(DECIMAL_KEY);
				if (d != null && d instanceof PdfInteger) {
					// The decimal-places default of 100 is kept when D is missing or not an
					// integer.
					numberFormat.decimalPlaces = ColorUtil.toInt(d);
				}

				// fraction display
				PdfObject fd = rd.get(FRACTION_DISPLAY_KEY);
				if (fd != null && fd instanceof PdfBoolean) {
					numberFormat.fractionDisplay = ColorUtil.toBoolean(fd, false);
				}

				// prefix string
				PdfObject ps = rd.get(PREFIX_KEY);
				if (ps != null && ps instanceof PdfString) {
					numberFormat.prefix = ((PdfString) ps).getText();
				} else {
					// A missing prefix or suffix becomes a single space rather than null, so
					// writing the formats back always emits PS and SS.
					numberFormat.prefix = " "; //$NON-NLS-1$
				}

				// suffix string
				PdfObject ss = rd.get(SUFFIX_KEY);
				if (ss != null && ss instanceof PdfString) {
					numberFormat.suffix = ((PdfString) ss).getText();
				} else {
					numberFormat.suffix = " "; //$NON-NLS-1$
				}

				formats.add(numberFormat);
			}

		}
		return formats;
	}

	public static PdfObject writeFormats(Vector<PdfNumberFormat> formats,
			PdfObject numberFormatArray) throws PDFException {
		PdfDictionary numberFormatDictionary = null;
		
		// Anything other than an array is replaced by a new one, so callers must store the
		// returned object.
		if (numberFormatArray == null || !(numberFormatArray instanceof PdfArray)) {
			numberFormatArray = new PdfArray();
		}

		for (int x = 0; x < formats.size(); x++) {
			// reuse an existing dictionary at this position, otherwise append a new one
			PdfObject df = null;
			// A dictionary already at the same index is updated in place. A non-dictionary element
			// there is left alone, and the new dictionary is appended at the end. Array entries
			// beyond formats.size() are never removed.
			if (((PdfArray) numberFormatArray).size() > x) {
				df = ((PdfArray) numberFormatArray).get(x);
				if (df instanceof PdfDictionary) {
					numberFormatDictionary = (PdfDictionary) df;
				} else {
					numberFormatDictionary = new PdfDictionary();
					df = null;
				}
			} else {
				numberFormatDictionary = new PdfDictionary();
			}
			PdfNumberFormat numberFormat = formats.get(x);

			// common properties
			numberFormatDictionary.put("Type", new PdfName(TYPE_NUMBER_FORMAT)); //$NON-NLS-1$

			// unit label
			if (numberFormat.getUnit() != null) {
				numberFormatDictionary.put(UNIT_KEY, new PdfString(numberFormat.getUnit()));
			}

			// conversion factor
			numberFormatDictionary.put(CONVERSION_KEY, new PdfNumber(
					numberFormat.getConversionFactor()));

			// format string
			if (numberFormat.getFormatString() != null) {
				numberFormatDictionary.put(FORMAT_KEY, new PdfName(numberFormat.getFormatString()));
			}

			// precision
			numberFormatDictionary.put(DECIMAL_KEY, new PdfInteger(numberFormat.getDecimalPlaces()));

			// fraction display
			numberFormatDictionary.put(FRACTION_DISPLAY_KEY, new PdfBoolean(
					numberFormat.isFractionDisplay()));

			// prefix string
			if (numberFormat.getPrefix() != null) {
				numberFormatDictionary.put(PREFIX_KEY, new PdfString(numberFormat.getPrefix()));
			}

			// suffix string
			if (numberFormat.getSuffix() != null) {
				numberFormatDictionary.put(SUFFIX_KEY, new PdfString(numberFormat.getSuffix()));
			}

			if (df == null) {
				((PdfArray) numberFormatArray).add(numberFormatDictionary);
			}
		}
		return numberFormatArray;
	}

	public String getType() {
		return type;
	}

	public String getUnit() {
		return unit;
	}

	public double getConversionFactor() {
		return conversionFactor;
	}

	public String getFormatString() {
		return formatString;
	}

	public int getDecimalPlaces() {
		return decimalPlaces;
	}

	public boolean isFractionDisplay() {
		return fractionDisplay;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getSuffix() {
		return suffix;
	}

}
