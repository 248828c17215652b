package com.solvalio.graphics.colorspace;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.color.ColorSpace;

import org.junit.jupiter.api.Test;

class PdfColorSpaceTest {

	private static PdfColorSpace over(ColorSpace awt) {
		return new PdfColorSpace() {
			@Override
			public int getNumComponents() {
				return awt.getNumComponents();
			}

			@Override
			public ColorSpace getColorSpace() {
				return awt;
			}
		};
	}

	@Test
	void toRgbPacksOpaqueArgbFromTheAwtSpace() throws Exception {
		PdfColorSpace rgb = over(ColorSpace.getInstance(ColorSpace.CS_sRGB));
		assertEquals(0xffff8000, rgb.toRgb(new float[] { 1f, 0.5f, 0f }));
		assertEquals(0xff000000, rgb.toRgb(new float[] { 0f, 0f, 0f }));
	}
}
