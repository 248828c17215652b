/*
 * Checks that PdfEvent returns the source, page index and data it was built with. Three events go
 * through a listener that only records them, and each is read back in the order it arrived.
 */
package com.solvalio.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.solvalio.pdf.events.EventSource;

class PdfEventTest {

	@Test
	void pageEventsCarryThePageIndexAsTheirValue() {
		EventSource document = new EventSource() {
		};
		List<PdfEvent> seen = new ArrayList<>();
		// The method reference appends each event to seen, so indexes 0 to 2 follow the order of
		// the onEvent calls below.
		PdfEventListener listener = seen::add;
		Object annotation = new Object();

		// As a page fires them: annotation added on page 4, a page inserted at 0, layers changed.
		listener.onEvent(new PdfEvent(document, 8, 4, annotation));
		// The three-argument form carries no data, so getData is expected to return null.
		listener.onEvent(new PdfEvent(document, 3, 0));
		listener.onEvent(new PdfEvent(document, 2, -1));

		assertEquals(4, seen.get(0).getPageIndex());
		assertSame(annotation, seen.get(0).getData());
		assertSame(document, seen.get(0).getSource());
		assertEquals(0, seen.get(1).getPageIndex());
		assertNull(seen.get(1).getData());
		assertEquals(-1, seen.get(2).getPageIndex());
	}
}
