/*
 * ImageInfo.copy copies the image header fields and gives the destination new component objects
 * carrying the same metadata, without the sample data. The source's components are left as they
 * were.
 */
package com.solvalio.jpeg2000;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class ImageInfoTest {

	@Test
	void copyGivesOwnComponentsAndLeavesTheSamplesWithTheSource() {
		ImageInfo src = new ImageInfo();
		src.x1 = 4;
		src.y1 = 2;
		src.numComps = 1;
		src.colourSpace = 2;
		ImageComponent comp = new ImageComponent();
		comp.dx = 1;
		comp.dy = 1;
		comp.width = 4;
		comp.height = 2;
		comp.bitDepth = 8;
		comp.signed = 1;
		comp.data = new int[8];
		src.comps = new ImageComponent[] { comp };

		ImageInfo dst = new ImageInfo();
		// The arguments go source first, destination second.
		ImageInfo.copy(src, dst);

		assertEquals(4, dst.x1);
		assertEquals(2, dst.y1);
		assertEquals(2, dst.colourSpace);
		assertNotSame(comp, dst.comps[0]);
		assertEquals(8, dst.comps[0].bitDepth);
		assertEquals(1, dst.comps[0].signed);
		assertEquals(4, dst.comps[0].width);
		// Samples are not carried over: the copied component's data is null even though the source
		// has 8 samples.
		assertNull(dst.comps[0].data);
		// The source array must still hold the original component object.
		assertSame(src.comps[0], comp);
	}
}
