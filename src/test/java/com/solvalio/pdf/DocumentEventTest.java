/*
 * Passes two DocumentEvents to a recording listener and checks that type, page index and object
 * come back as given. The cases include a page index of -1 and an event built without an object.
 */
package com.solvalio.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class DocumentEventTest {

	@Test
	void listenersGetTypePageAndObjectAsFired() {
		List<DocumentEvent> seen = new ArrayList<>();
		// seen::add can stand in for IDocumentListener because that is a single-method interface.
		// Events land in seen in call order.
		IDocumentListener listener = seen::add;
		Vector<Object> widgets = new Vector<>();

		listener.documentChanged(new DocumentEvent(null, 12, 3, widgets));
		listener.documentChanged(new DocumentEvent(null, 5, -1));

		assertEquals(12, seen.get(0).getEventType());
		assertEquals(3, seen.get(0).getPageIndex());
		assertSame(widgets, seen.get(0).getObject());
		// Handlers test the object with instanceof; an event made without one must not pass.
		assertEquals(5, seen.get(1).getEventType());
		assertEquals(-1, seen.get(1).getPageIndex());
		assertFalse(seen.get(1).getObject() instanceof Vector);
	}
}
