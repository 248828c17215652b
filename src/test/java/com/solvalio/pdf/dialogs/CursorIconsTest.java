package com.solvalio.pdf.dialogs;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Cursor;
import java.awt.Point;

import org.junit.jupiter.api.Test;

class CursorIconsTest {

	@Test
	void aCursorWithoutItsImageFallsBackToTheDefaultCursor() {
		// the three point tool asks for Crosshair, which has no image among the resources
		assertSame(Cursor.getDefaultCursor(), CursorIcons.createResourceCursor("Crosshair", 24, new Point(10, 10))); //$NON-NLS-1$
	}
}
