package com.solvalio.pdf.dialogs;

import com.solvalio.pdf.util.Units;

/**
 * The measurement units of the option pages: how many PDF points one unit measures, and the short
 * form shown beside a value.
 */
public class UnitUtil {

	private UnitUtil() {
	}

	/**
	 * Points (1/72 inch) per unit: 72 for inches; 1 for points and unknown units.
	 */
	public static double getUnitFactor(String unitName) {
		return Units.getPointsPerUnit(unitName);
	}

	/**
	 * The short form of the unit, such as "in" for inches.
	 */
	public static String getUnitLabel(String unitName) {
		return Units.getAbbreviation(unitName);
	}
}
