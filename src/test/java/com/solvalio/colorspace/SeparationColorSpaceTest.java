package com.solvalio.colorspace;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvalio.function.ExponentialFunction;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.render.color.DeviceRGB;

import org.junit.jupiter.api.Test;

/**
 * A red spot colour: its tint transform runs from white at tint 0 to red at tint 1 in DeviceRGB.
 */
class SeparationColorSpaceTest {

	private static PdfArray numbers(double... values) {
		PdfArray array = new PdfArray();
		for (double v : values) {
			array.add(new PdfNumber(v));
		}
		return array;
	}

	@Test
	void tintsGoThroughTheTransformIntoTheAlternateSpace() throws Exception {
		PdfDictionary function = new PdfDictionary();
		function.put("FunctionType", new PdfNumber(2));
		function.put("Domain", numbers(0, 1));
		function.put("C0", numbers(1, 1, 1));
		function.put("C1", numbers(1, 0, 0));
		function.put("N", new PdfNumber(1));
		SeparationColorSpace spot = new SeparationColorSpace("Red", DeviceRGB.getInstance(), new ExponentialFunction(function));

		assertEquals(1, spot.getNumComponents());
		assertEquals(0xffff0000, spot.toRgb(new float[] { 1f }));
		assertEquals(0xffffffff, spot.toRgb(new float[] { 0f }));

		// 2-bit samples 0..3 are tints 0, 1/3, 2/3 and 1: green and blue fall 255, 170, 85, 0.
		int[] argb = new int[4];
		spot.writeArgbInts(new int[] { 0, 1, 2, 3 }, 4, 1, 2, argb, 0);
		assertArrayEquals(new int[] { 0xffffffff, 0xffffaaaa, 0xffff5555, 0xffff0000 }, argb);

		// /All paints every colorant: full tint is black; /None paints nothing.
		ExponentialFunction transform = new ExponentialFunction(function);
		assertEquals(0xff000000, new SeparationColorSpace("All", DeviceRGB.getInstance(), transform).toRgb(new float[] { 1f }));
		assertEquals(0, new SeparationColorSpace("None", DeviceRGB.getInstance(), transform).toRgb(new float[] { 1f }));
	}
}
