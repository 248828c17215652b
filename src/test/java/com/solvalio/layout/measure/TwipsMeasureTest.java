/*
 * TwipsMeasure adds and subtracts half-point and EMU measures and converts the results. A half
 * point is 10 twips and a twip is 635 EMU.
 */
package com.solvalio.layout.measure;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TwipsMeasureTest {

	@Test
	void halfPointsAndEmusAreAddedAndSubtracted() {
		TwipsMeasure twips = new TwipsMeasure(100);
		// 5 half points are 50 twips, so 100 + 50 = 150 and 100 - 50 = -50.
		assertEquals(150, twips.addHalfPoints(new HalfPointMeasure(5)).getTwips());
		assertEquals(-50, twips.subtractHalfPoints(new HalfPointMeasure(5)).getTwips());
		// 50 * 635 EMU is 50 twips, so the sum is 150 twips, read back as 150 * 635 = 95250 EMU.
		assertEquals(150 * 635, twips.addEmu(new EmuMeasure(50 * 635L)).getEmu());
		assertEquals(-50 * 635, twips.subtractEmu(new EmuMeasure(50 * 635L)).getEmu());
		// The other measure types add a TwipsMeasure and give the same totals as the reverse
		// order.
		assertEquals(150, new HalfPointMeasure(5).add(twips).getTwips());
		assertEquals(150 * 635, new EmuMeasure(50 * 635L).add(twips).getEmu());
	}
}
