package com.solvalio.pdf.common;

import com.solvalio.pdf.util.Units;

import java.util.List;
import java.util.Vector;

/**
 * The measurement unit lists of the dialogs: the unit names kept in the settings and the labels
 * shown for them, in the same order.
 */
public class UnitUtils {

	public static final Vector<String> units = Units.UNIT_NAMES;

	public static final List<String> unitLabels = Units.UNIT_LABELS;

	private UnitUtils() {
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
