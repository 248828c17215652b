/*
 * Checks that PrintSettings' form-fields-only switch and page-content switch each turn the other
 * off. Also checks that the copy constructor carries over per-page printed areas and the four
 * boolean options.
 */
package com.solvalio.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

class PrintSettingsTest {

	@Test
	void formFieldsOnlyLeavesOutThePageContentAndACopyKeepsTheCurrentViewOfItsPageOnly() {
		// By the check at the end, the four arguments set m_AutoRotate, m_ShrinkToMargins,
		// m_ExpandToMargins and m_CenterInPage, in that order.
		PrintSettings settings = new PrintSettings(true, true, false, false);
		assertFalse(settings.isFormFieldsOnly());

		settings.setFormFieldsOnly(true);
		assertFalse(settings.m_PrintPageContents);
		settings.setPrintPageContents(true);
		assertFalse(settings.isFormFieldsOnly());

		Rectangle2D view = new Rectangle2D.Double(10, 20, 300, 200);
		settings.setPrintedArea(2, view);
		PrintSettings copy = new PrintSettings(settings);
		assertEquals(view, copy.getPrintableRectangle(2));
		// Only page 2 was given an area, so page 1 has none in the copy either.
		assertNull(copy.getPrintableRectangle(1));
		assertTrue(copy.m_AutoRotate && copy.m_ShrinkToMargins && !copy.m_ExpandToMargins && !copy.m_CenterInPage);
	}
}
