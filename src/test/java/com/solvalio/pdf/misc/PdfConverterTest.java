/*
 * Converts an 80 by 20 rectangle at (100, 200) into a PDF rect array under a rotation and back. At
 * 90 degrees the centre (140, 210) stays put and the sides swap, giving origin (130, 170) and size
 * 20 by 80. At 360 nothing changes, so entry 3 is the top, 200 + 20 = 220.
 */
package com.solvalio.pdf.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.objects.PdfArray;

class PdfConverterTest {

	@Test
	void aTurnedWidgetRectKeepsItsCentreAndSwapsItsSidesAtAQuarterTurn() throws Exception {
		Rectangle2D field = new Rectangle2D.Double(100, 200, 80, 20);

		PdfArray turned = PdfConverter.toPdfRectArray(field, 90);
		assertEquals(new Rectangle2D.Double(130, 170, 20, 80), PdfConverter.toRectangle(turned));

		PdfArray whole = PdfConverter.toPdfRectArray(field, 360);
		assertEquals(100, ColorUtil.toDouble(whole.get(0)));
		assertEquals(220, ColorUtil.toDouble(whole.get(3)));
	}
}
