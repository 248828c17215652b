package com.solvalio.pdf.markup.shapes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.solvalio.pdf.common.MeasureUnit;

/**
 * The text of a measurement in feet and inches, as the sum on the status bar shows it.
 */
public class MeasurementTextTest {

	@Test
	public void inchesThatRoundToAFootCarryIntoTheFeet() {
		MeasureUnit feet = new MeasureUnit("ft", 1, "D", 100, " ", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		MeasureUnit inches = new MeasureUnit("in", 12, "D", 100, " ", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("2 ft 0 in", MeasurableShape.formatMeasurement(1.9999, Arrays.asList(feet, inches))); //$NON-NLS-1$
	}
}
