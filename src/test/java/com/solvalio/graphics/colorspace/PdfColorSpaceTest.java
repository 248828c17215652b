/*
 * Checks PdfColorSpace conversions: over wraps an AWT ColorSpace in a minimal subclass so toRgb
 * can be tested on plain sRGB, and an IndexedColorSpace over a three-entry palette is checked for
 * ARGB ints and byte output.
 */
package com.solvalio.graphics.colorspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.color.ColorSpace;
import java.awt.image.IndexColorModel;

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
		// Alpha is always ff; 1 becomes ff, 0.5 rounds to 80 and 0 stays 00.
		assertEquals(0xffff8000, rgb.toRgb(new float[] { 1f, 0.5f, 0f }));
		assertEquals(0xff000000, rgb.toRgb(new float[] { 0f, 0f, 0f }));
	}

	@Test
	void indexedSamplesPickTheirPaletteEntries() throws Exception {
		// Three entries of three bytes each: black, red and blue.
		byte[] rgbs = { 0, 0, 0, (byte) 255, 0, 0, 0, 0, (byte) 255 };
		PdfColorSpace indexed = new IndexedColorSpace(new IndexColorModel(8, 3, rgbs, 0, false), null, rgbs);
		int[] argb = new int[2];
		// Samples 2 and 1 pick blue and red.
		indexed.writeArgbInts(new int[] { 2, 1 }, 2, 1, 8, argb, 0);
		assertEquals(0xff0000ff, argb[0]);
		assertEquals(0xffff0000, argb[1]);
		byte[] xyz = new byte[6];
		indexed.writeBytes(new int[] { 2, 0 }, 2, 1, 8, xyz, 0, false);
		assertTrue(xyz[2] > 0);
	}
}
