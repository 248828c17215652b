/*
 * Checks the sRGB to CIE XYZ conversion and its inverse: white must land on the D65 white point,
 * mid gray on its expected XYZ, and mid gray must come back within 0.002.
 */
package com.solvalio.colorspace;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class CieColorSpaceBaseTest {

	@Test
	void sRgbWhiteAndMidGrayMapToD65XyzAndBack() {
		float[] xyz = new float[3];
		CieColorSpaceBase.rgbToXyz(1f, 1f, 1f, xyz);
		assertArrayEquals(CieColorSpaceBase.whitePointD65, xyz, 0.001f);

		// sRGB 0.5 is 0.214 in linear light, so its luminance Y is 0.214.
		CieColorSpaceBase.rgbToXyz(0.5f, 0.5f, 0.5f, xyz);
		assertArrayEquals(new float[] { 0.2034f, 0.2140f, 0.2331f }, xyz, 0.001f);

		float[] rgb = new float[3];
		// The round trip starts from the computed XYZ, so it tests xyzToRgb as the inverse of
		// rgbToXyz.
		CieColorSpaceBase.xyzToRgb(xyz[0], xyz[1], xyz[2], rgb);
		assertArrayEquals(new float[] { 0.5f, 0.5f, 0.5f }, rgb, 0.002f);
	}
}
