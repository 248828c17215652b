/*
 * Checks that GraphicsState.copy gives the saved state its own ctm and cropBox, so scaling the
 * live matrix and resizing the live box in place leave the copy at translate(10, 20) and 612 by
 * 792.
 */
package com.solvalio.graphics.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

class GraphicsStateTest {

	@Test
	void aSavedCopyKeepsItsMatrixAndBoxWhenTheLiveStateChanges() {
		GraphicsState live = new GraphicsState();
		live.ctm.translate(10, 20);
		live.cropBox = new Rectangle2D.Double(0, 0, 612, 792);

		GraphicsState saved = live.copy();
		// Both changes mutate the live objects in place, so they would show in saved if copy
		// shared them.
		live.ctm.scale(2, 2);
		live.cropBox.setRect(0, 0, 100, 100);

		assertEquals(AffineTransform.getTranslateInstance(10, 20), saved.ctm);
		assertEquals(new Rectangle2D.Double(0, 0, 612, 792), saved.cropBox);
		assertEquals(2, live.ctm.getScaleX(), 0);
	}
}
