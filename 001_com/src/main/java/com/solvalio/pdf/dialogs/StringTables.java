package com.solvalio.pdf.dialogs;

import com.solvalio.pdf.util.Units;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * The value lists the option pages offer with the labels they show: the measurement units and
 * the page layouts (1 a single page, 2 facing pages).
 */
public class StringTables {

	public static final Vector<String> unitCodes = Units.UNIT_NAMES;

	public static final List<String> unitLabels = Units.UNIT_LABELS;

	public static final List<String> pageLayoutLabels = Arrays.asList(LabelBundle.lookup.getString("SinglePage"), //$NON-NLS-1$
			LabelBundle.lookup.getString("FacingPage")); //$NON-NLS-1$

	private StringTables() {
	}

	/**
	 * The short form of a unit shown beside the unit list, such as "in" for inches.
	 */
	public static String describeUnit(String unitCode) {
		return Units.getAbbreviation(unitCode);
	}
}
