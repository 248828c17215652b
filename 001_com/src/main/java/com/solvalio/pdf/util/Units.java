package com.solvalio.pdf.util;

import com.solvalio.pdf.dialogs.Localizer;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * The measurement units the dialogs offer, by name ("Inches", "Centimeters", "Millimeters",
 * "Points"), with their abbreviations and their size in PDF points.
 */
public class Units {

	public static final Vector<String> UNIT_NAMES = new Vector<String>(Arrays.asList("Inches", "Centimeters", "Millimeters", "Points")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/**
	 * The labels the unit lists show, in the order of UNIT_NAMES.
	 */
	public static final List<String> UNIT_LABELS = UNIT_NAMES;

	private Units() {
	}

	/**
	 * The short form of the unit, such as "in" for inches.
	 */
	public static String getAbbreviation(String unitName) {
		return Localizer.bundle.getString(unitName + "Abbrev"); //$NON-NLS-1$
	}

	/**
	 * How many PDF points (1/72 inch) one unit measures; 1 for points and unknown units.
	 */
	public static double getPointsPerUnit(String unitName) {
		if ("Inches".equals(unitName)) { //$NON-NLS-1$
			return 72;
		} else if ("Centimeters".equals(unitName)) { //$NON-NLS-1$
			return 72 / 2.54;
		} else if ("Millimeters".equals(unitName)) { //$NON-NLS-1$
			return 72 / 25.4;
		}
		return 1;
	}
}
