/*
 * Does nothing with any event and names no event type, returning null.
 */
package com.solvalio.parser;

import com.solvalio.pdf.PDFException;
import com.solvalio.preflight.events.Event;
import com.solvalio.preflight.events.Listener;

public class NullListener implements Listener {

	@Override
	public void handle(Event evt) throws PDFException {}

	@Override
	public Class<? extends Event> getEventType() {
		return null;
	}

}
