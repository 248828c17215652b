/*
 * Checks that a HoverButton sends its click command, with itself as source, to its click
 * listeners, and sends nothing once disabled.
 */
package com.solvalio.pdfStudio.ui2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class HoverButtonTest {

	@Test
	void clickSendsTheCommandToTheClickListenersOnlyWhileEnabled() {
		HoverButton button = new HoverButton("Open");
		List<ActionEvent> events = new ArrayList<ActionEvent>();
		button.setClickCommand("Open");
		button.addClickListener(events::add);

		// One click at (1, 1) inside the button. The same event serves for entering and clicking.
		MouseEvent click = new MouseEvent(button, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false);
		// The click follows an enter, as it would from the mouse.
		button.mouseEntered(click);
		button.mouseClicked(click);
		assertEquals(1, events.size());
		assertEquals("Open", events.get(0).getActionCommand());
		assertEquals(button, events.get(0).getSource());

		// Once disabled, the same click must add no event, so the count stays 1.
		button.setEnabled(false);
		button.mouseClicked(click);
		assertEquals(1, events.size());
	}
}
