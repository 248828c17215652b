package com.solvalio.pdf.forms;

import com.solvalio.pdf.dialogs.ColorUtil;

/**
 * Parses XFA measurements.
 */
public class MeasurementParser extends XfaForm {

	public static String MM = "mm";
	public static String INCH = "in";
	public static String CM = "cm";
	public static String PT = "pt";

	/**
	 *  Parses an xml measurement attribute into millimeters. 
	 *       
	 * @param m measurement
	 * @return measure value in millimeters
	 */
	public static double parseToMillimeters(String m) {
		// Leading digits and dots form the number: "10mm" gives 10, "2cm" 20, "72pt" 25.4, and
		// "1in" or "1" 25.4. Input not starting with a digit or dot gives 0.
		if (m != null) {
			int i = 0;
			while(i < m.length() && (Character.isDigit(m.charAt(i)) || m.charAt(i) == '.')) {
				i++;
			}
			if (i > 0) {
				double value = ColorUtil.toDouble(m.substring(0, i));
				if ( i < m.length() ) {
					String unit = m.substring(i);
					if (unit.toLowerCase().startsWith(MM)) {
						return value;
					}
					if (m.indexOf(CM) > 0) {
						return value * 10;
					}
					if (m.indexOf(PT) > 0) {
						return value * 25.4 / 72;
					}
				}
				//by default value is in inches
				return value * 25.4;
			}
		}
		return 0;
	}
}
