/*
 * Reads a JPEG header through ImageInfo.read and checks that a JFIF density given per centimetre
 * is reported in dots per inch.
 */
package com.solvalio.graphics.image;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class ImageInfoTest {

	@Test
	void jfifDensityPerCentimetreIsGivenInDotsPerInch() throws Exception {
		byte[] jpeg = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, 1, 2,
				0, 118, 0, 59, 0, 0, (byte) 0xFF, (byte) 0xC0, 0, 11 };
		ImageInfo.ImageInfoEntry entry = ImageInfo.read(new ByteArrayInputStream(jpeg));
		// Adding 0.5 before the int cast rounds to the nearest whole value.
		assertEquals(300, (int) (entry.width + 0.5));
		assertEquals(150, (int) (entry.height + 0.5));
	}
}
